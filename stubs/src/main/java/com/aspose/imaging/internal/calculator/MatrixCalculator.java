package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's MatrixCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class MatrixCalculator extends UnavailableCalculator {

    public MatrixCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable matrixOperator() {
        return unavailable("matrix");
    }

    public Runnable initMatrixOperator() {
        return unavailable("initmatrix");
    }

    public Runnable identMatrixOperator() {
        return unavailable("identmatrix");
    }

    public Runnable defaultMatrixOperator() {
        return unavailable("defaultmatrix");
    }

    public Runnable currentMatrixOperator() {
        return unavailable("currentmatrix");
    }

    public Runnable setMatrixOperator() {
        return unavailable("setmatrix");
    }

    public Runnable translateOperator() {
        return unavailable("translate");
    }

    public Runnable scaleOperator() {
        return unavailable("scale");
    }

    public Runnable rotateOperator() {
        return unavailable("rotate");
    }

    public Runnable concatOperator() {
        return unavailable("concat");
    }

    public Runnable concatMatrixOperator() {
        return unavailable("concatmatrix");
    }

    public Runnable transformOperator() {
        return unavailable("transform");
    }

    public Runnable dTransformOperator() {
        return unavailable("dtransform");
    }

    public Runnable iTransformOperator() {
        return unavailable("itransform");
    }

    public Runnable idTransformOperator() {
        return unavailable("idtransform");
    }

    public Runnable invertMatrixOperator() {
        return unavailable("invertmatrix");
    }
}
