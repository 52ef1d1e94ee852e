package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's PatternCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class PatternCalculator extends UnavailableCalculator {

    public PatternCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable makePatternOperator() {
        return unavailable("makepattern");
    }

    public Runnable setPatternOperator() {
        return unavailable("setpattern");
    }
}
