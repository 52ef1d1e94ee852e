package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's StringCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class StringCalculator extends UnavailableCalculator {

    public StringCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable stringOperator() {
        return unavailable("string");
    }

    public Runnable lengthOperator() {
        return unavailable("length");
    }

    public Runnable getOperator() {
        return unavailable("get");
    }

    public Runnable putOperator() {
        return unavailable("put");
    }

    public Runnable getIntervalOperator() {
        return unavailable("getinterval");
    }

    public Runnable putIntervalOperator() {
        return unavailable("putinterval");
    }

    public Runnable copyOperator() {
        return unavailable("copy");
    }

    public Runnable forAllOperator() {
        return unavailable("forall");
    }

    public Runnable anchorSearchOperator() {
        return unavailable("anchorsearch");
    }

    public Runnable searchOperator() {
        return unavailable("search");
    }

    public Runnable tokenOperator() {
        return unavailable("token");
    }
}
