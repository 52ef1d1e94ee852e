package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's MiscCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class MiscCalculator extends UnavailableCalculator {

    public MiscCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable bindOperator() {
        return unavailable("bind");
    }

    public Runnable versionOperator() {
        return unavailable("version");
    }

    public Runnable productOperator() {
        return unavailable("product");
    }

    public Runnable nullOperator() {
        return unavailable("null");
    }
}
