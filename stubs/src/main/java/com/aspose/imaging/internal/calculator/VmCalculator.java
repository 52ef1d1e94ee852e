package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's VmCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class VmCalculator extends UnavailableCalculator {

    public VmCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable setGlobalOperator() {
        return unavailable("setglobal");
    }

    public Runnable currentGlobalOperator() {
        return unavailable("currentglobal");
    }
}
