package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's FontCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class FontCalculator extends UnavailableCalculator {

    public FontCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable stringWidthOperator() {
        return unavailable("stringwidth");
    }

    public Runnable defineFontOperator() {
        return unavailable("definefont");
    }

    public Runnable findFontOperator() {
        return unavailable("findfont");
    }

    public Runnable scaleFontOperator() {
        return unavailable("scalefont");
    }

    public Runnable makeFontOperator() {
        return unavailable("makefont");
    }

    public Runnable setFontOperator() {
        return unavailable("setfont");
    }

    public Runnable selectFontOperator() {
        return unavailable("selectfont");
    }
}
