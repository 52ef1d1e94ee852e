package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's PageCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class PageCalculator extends UnavailableCalculator {

    public PageCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable showPageOperator() {
        return unavailable("showpage");
    }

    public Runnable copyPageOperator() {
        return unavailable("copypage");
    }

    public Runnable setPageDeviceOperator() {
        return unavailable("setpagedevice");
    }

    public Runnable currentPageDeviceOperator() {
        return unavailable("currentpagedevice");
    }

    public Runnable nullDeviceOperator() {
        return unavailable("nulldevice");
    }
}
