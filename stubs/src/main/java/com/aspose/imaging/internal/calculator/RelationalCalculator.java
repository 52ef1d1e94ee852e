package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's RelationalCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class RelationalCalculator extends UnavailableCalculator {

    public RelationalCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable gtOperator() {
        return unavailable("gt");
    }

    public Runnable geOperator() {
        return unavailable("ge");
    }

    public Runnable ltOperator() {
        return unavailable("lt");
    }

    public Runnable leOperator() {
        return unavailable("le");
    }

    public Runnable eqOperator() {
        return unavailable("eq");
    }

    public Runnable neOperator() {
        return unavailable("ne");
    }

    public Runnable andOperator() {
        return unavailable("and");
    }

    public Runnable orOperator() {
        return unavailable("or");
    }

    public Runnable xorOperator() {
        return unavailable("xor");
    }

    public Runnable notOperator() {
        return unavailable("not");
    }

    public Runnable trueOperator() {
        return unavailable("true");
    }

    public Runnable falseOperator() {
        return unavailable("false");
    }

    public Runnable bitShiftOperator() {
        return unavailable("bitshift");
    }
}
