package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's ResourceCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class ResourceCalculator extends UnavailableCalculator {

    public ResourceCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable defineResourceOperator() {
        return unavailable("defineresource");
    }

    public Runnable undefineResourceOperator() {
        return unavailable("undefineresource");
    }

    public Runnable findResourceOperator() {
        return unavailable("findresource");
    }

    public Runnable resourceStatusOperator() {
        return unavailable("resourcestatus");
    }

    public Runnable resourceForAllOperator() {
        return unavailable("resourceforall");
    }
}
