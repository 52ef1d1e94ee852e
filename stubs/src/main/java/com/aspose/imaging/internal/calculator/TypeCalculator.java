package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's TypeCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class TypeCalculator extends UnavailableCalculator {

    public TypeCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable typeOperator() {
        return unavailable("type");
    }

    public Runnable cvlitOperator() {
        return unavailable("cvlit");
    }

    public Runnable cvxOperator() {
        return unavailable("cvx");
    }

    public Runnable cvrOperator() {
        return unavailable("cvr");
    }

    public Runnable cvsOperator() {
        return unavailable("cvs");
    }

    public Runnable cviOperator() {
        return unavailable("cvi");
    }

    public Runnable cvnOperator() {
        return unavailable("cvn");
    }

    public Runnable xcheckOperator() {
        return unavailable("xcheck");
    }

    public Runnable rcheckOperator() {
        return unavailable("rcheck");
    }

    public Runnable wcheckOperator() {
        return unavailable("wcheck");
    }

    public Runnable executeOnlyOperator() {
        return unavailable("executeonly");
    }

    public Runnable readOnlyOperator() {
        return unavailable("readonly");
    }

    public Runnable noAccessOperator() {
        return unavailable("noaccess");
    }
}
