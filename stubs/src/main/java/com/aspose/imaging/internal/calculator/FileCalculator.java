package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's FileCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class FileCalculator extends UnavailableCalculator {

    public FileCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable filterOperator() {
        return unavailable("filter");
    }

    public Runnable readOperator() {
        return unavailable("read");
    }

    public Runnable readStringOperator() {
        return unavailable("readstring");
    }

    public Runnable flushFileOperator() {
        return unavailable("flushfile");
    }

    public Runnable currentFileOperator() {
        return unavailable("currentfile");
    }

    public Runnable readLineOperator() {
        return unavailable("readline");
    }

    public Runnable tokenOperator() {
        return unavailable("token");
    }

    public Runnable statusOperator() {
        return unavailable("status");
    }

    public Runnable readHexStringOperator() {
        return unavailable("readhexstring");
    }
}
