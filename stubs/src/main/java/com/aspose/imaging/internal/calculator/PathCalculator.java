package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's PathCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class PathCalculator extends UnavailableCalculator {

    public PathCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable currentPointOperator() {
        return unavailable("currentpoint");
    }

    public Runnable moveToOperator() {
        return unavailable("moveto");
    }

    public Runnable rMoveToOperator() {
        return unavailable("rmoveto");
    }

    public Runnable lineToOperator() {
        return unavailable("lineto");
    }

    public Runnable rLineToOperator() {
        return unavailable("rlineto");
    }

    public Runnable arcOperator() {
        return unavailable("arc");
    }

    public Runnable curveToOperator() {
        return unavailable("curveto");
    }

    public Runnable fillOperator() {
        return unavailable("fill");
    }

    public Runnable rectFillOperator() {
        return unavailable("rectfill");
    }

    public Runnable eoFillOperator() {
        return unavailable("eofill");
    }

    public Runnable shFillOperator() {
        return unavailable("shfill");
    }

    public Runnable strokeOperator() {
        return unavailable("stroke");
    }

    public Runnable setLineWidthOperator() {
        return unavailable("setlinewidth");
    }

    public Runnable newPathOperator() {
        return unavailable("newpath");
    }

    public Runnable closePathOperator() {
        return unavailable("closepath");
    }

    public Runnable charPathOperator() {
        return unavailable("charpath");
    }

    public Runnable imageOperator() {
        return unavailable("image");
    }

    public Runnable colorImageOperator() {
        return unavailable("colorimage");
    }

    public Runnable imageMaskOperator() {
        return unavailable("imagemask");
    }

    public Runnable showOperator() {
        return unavailable("show");
    }

    public Runnable aShowOperator() {
        return unavailable("ashow");
    }

    public Runnable widthShowOperator() {
        return unavailable("widthshow");
    }

    public Runnable aWidthShowOperator() {
        return unavailable("awidthshow");
    }

    public Runnable xShowOperator() {
        return unavailable("xshow");
    }

    public Runnable yShowOperator() {
        return unavailable("yshow");
    }

    public Runnable xyShowOperator() {
        return unavailable("xyshow");
    }

    public Runnable cShowOperator() {
        return unavailable("cshow");
    }

    public Runnable clipPathOperator() {
        return unavailable("clippath");
    }

    public Runnable initClipOperator() {
        return unavailable("initclip");
    }

    public Runnable clipOperator() {
        return unavailable("clip");
    }

    public Runnable setBBoxOperator() {
        return unavailable("setbbox");
    }

    public Runnable pathBBoxOperator() {
        return unavailable("pathbbox");
    }

    public Runnable eoClipOperator() {
        return unavailable("eoclip");
    }

    public Runnable rectClipOperator() {
        return unavailable("rectclip");
    }
}
