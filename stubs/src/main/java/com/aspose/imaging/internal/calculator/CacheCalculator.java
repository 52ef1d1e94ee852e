package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's CacheCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class CacheCalculator extends UnavailableCalculator {

    public CacheCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable cacheStatusOperator() {
        return unavailable("cachestatus");
    }
}
