package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's StackCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class StackCalculator extends UnavailableCalculator {

    public StackCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable popOperator() {
        return unavailable("pop");
    }

    public Runnable exchOperator() {
        return unavailable("exch");
    }

    public Runnable dupOperator() {
        return unavailable("dup");
    }

    public Runnable copyOperator() {
        return unavailable("copy");
    }

    public Runnable indexOperator() {
        return unavailable("index");
    }

    public Runnable rollOperator() {
        return unavailable("roll");
    }

    public Runnable clearOperator() {
        return unavailable("clear");
    }

    public Runnable countOperator() {
        return unavailable("count");
    }

    public Runnable markOperator() {
        return unavailable("mark");
    }

    public Runnable clearToMarkOperator() {
        return unavailable("cleartomark");
    }

    public Runnable countToMarkOperator() {
        return unavailable("counttomark");
    }
}
