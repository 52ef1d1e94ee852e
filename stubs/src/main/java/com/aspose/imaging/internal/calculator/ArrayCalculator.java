package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's ArrayCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class ArrayCalculator extends UnavailableCalculator {

    public ArrayCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable openArrayOperator() {
        return unavailable("[");
    }

    public Runnable closeArrayOperator() {
        return unavailable("]");
    }

    public Runnable arrayOperator() {
        return unavailable("array");
    }

    public Runnable lengthOperator() {
        return unavailable("length");
    }

    public Runnable getOperator() {
        return unavailable("get");
    }

    public Runnable putOperator() {
        return unavailable("put");
    }

    public Runnable getIntervalOperator() {
        return unavailable("getinterval");
    }

    public Runnable putIntervalOperator() {
        return unavailable("putinterval");
    }

    public Runnable aloadOperator() {
        return unavailable("aload");
    }

    public Runnable astoreOperator() {
        return unavailable("astore");
    }

    public Runnable copyOperator() {
        return unavailable("copy");
    }

    public Runnable forAllOperator() {
        return unavailable("forall");
    }

    public Runnable packedArrayOperator() {
        return unavailable("packedarray");
    }

    public Runnable setPackingOperator() {
        return unavailable("setpacking");
    }

    public Runnable currentPackingOperator() {
        return unavailable("currentpacking");
    }
}
