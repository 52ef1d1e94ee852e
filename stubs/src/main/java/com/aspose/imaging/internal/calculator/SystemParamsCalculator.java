package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's SystemParamsCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class SystemParamsCalculator extends UnavailableCalculator {

    public SystemParamsCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable setSystemParamsOperator() {
        return unavailable("setsystemparams");
    }

    public Runnable currentSystemParamsOperator() {
        return unavailable("currentsystemparams");
    }

    public Runnable setUserParamsOperator() {
        return unavailable("setuserparams");
    }

    public Runnable currentUserParamsOperator() {
        return unavailable("currentuserparams");
    }
}
