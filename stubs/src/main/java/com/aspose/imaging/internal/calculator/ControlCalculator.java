package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's ControlCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class ControlCalculator extends UnavailableCalculator {

    public ControlCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable execOperator() {
        return unavailable("exec");
    }

    public Runnable ifOperator() {
        return unavailable("if");
    }

    public Runnable ifElseOperator() {
        return unavailable("ifelse");
    }

    public Runnable forOperator() {
        return unavailable("for");
    }

    public Runnable repeatOperator() {
        return unavailable("repeat");
    }

    public Runnable loopOperator() {
        return unavailable("loop");
    }

    public Runnable exitOperator() {
        return unavailable("exit");
    }

    public Runnable stopOperator() {
        return unavailable("stop");
    }

    public Runnable stoppedOperator() {
        return unavailable("stopped");
    }

    public Runnable countExecStackOperator() {
        return unavailable("countexecstack");
    }

    public Runnable execStackOperator() {
        return unavailable("execstack");
    }

    public Runnable quitOperator() {
        return unavailable("quit");
    }

    public Runnable startOperator() {
        return unavailable("start");
    }
}
