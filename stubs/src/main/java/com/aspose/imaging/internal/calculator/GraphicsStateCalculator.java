package com.aspose.imaging.internal.calculator;

import com.aspose.imaging.internal.interpreter.Interpreter;

/**
 * Plain stand-in for the imaging library's GraphicsStateCalculator: a PostScript interpreter would outgrow all
 * of its callers, so each operator it hands to OperatorTables refuses to run
 * (NotSupportedException naming the operator).
 */
public class GraphicsStateCalculator extends UnavailableCalculator {

    public GraphicsStateCalculator(Interpreter interpreter) {
        super(interpreter);
    }

    public Runnable saveOperator() {
        return unavailable("save");
    }

    public Runnable restoreOperator() {
        return unavailable("restore");
    }

    public Runnable gsaveOperator() {
        return unavailable("gsave");
    }

    public Runnable grestoreOperator() {
        return unavailable("grestore");
    }

    public Runnable grestoreAllOperator() {
        return unavailable("grestoreall");
    }

    public Runnable clipSaveOperator() {
        return unavailable("clipsave");
    }

    public Runnable clipRestoreOperator() {
        return unavailable("cliprestore");
    }

    public Runnable setLineCapOperator() {
        return unavailable("setlinecap");
    }

    public Runnable currentLineCapOperator() {
        return unavailable("currentlinecap");
    }

    public Runnable setLineJoinOperator() {
        return unavailable("setlinejoin");
    }

    public Runnable currentLineJoinOperator() {
        return unavailable("currentlinejoin");
    }

    public Runnable setMiterLimitOperator() {
        return unavailable("setmiterlimit");
    }

    public Runnable setStrokeAdjustOperator() {
        return unavailable("setstrokeadjust");
    }

    public Runnable currentStrokeAdjustOperator() {
        return unavailable("currentstrokeadjust");
    }

    public Runnable currentMiterLimitOperator() {
        return unavailable("currentmiterlimit");
    }

    public Runnable setDashOperator() {
        return unavailable("setdash");
    }

    public Runnable currentDashOperator() {
        return unavailable("currentdash");
    }

    public Runnable setColorSpaceOperator() {
        return unavailable("setcolorspace");
    }

    public Runnable currentColorSpaceOperator() {
        return unavailable("currentcolorspace");
    }

    public Runnable setTransferOperator() {
        return unavailable("settransfer");
    }

    public Runnable currentTransferOperator() {
        return unavailable("currenttransfer");
    }

    public Runnable setColorTransferOperator() {
        return unavailable("setcolortransfer");
    }

    public Runnable currentColorTransferOperator() {
        return unavailable("currentcolortransfer");
    }

    public Runnable setBlackGenerationOperator() {
        return unavailable("setblackgeneration");
    }

    public Runnable currentBlackGenerationOperator() {
        return unavailable("currentblackgeneration");
    }

    public Runnable setUnderColorRemovalOperator() {
        return unavailable("setundercolorremoval");
    }

    public Runnable currentUnderColorRemovalOperator() {
        return unavailable("currentundercolorremoval");
    }

    public Runnable setFlatOperator() {
        return unavailable("setflat");
    }

    public Runnable currentFlatOperator() {
        return unavailable("currentflat");
    }

    public Runnable setOverprintOperator() {
        return unavailable("setoverprint");
    }

    public Runnable currentOverprintOperator() {
        return unavailable("currentoverprint");
    }

    public Runnable setColorOperator() {
        return unavailable("setcolor");
    }

    public Runnable currentColorOperator() {
        return unavailable("currentcolor");
    }

    public Runnable setGrayOperator() {
        return unavailable("setgray");
    }

    public Runnable currentGrayOperator() {
        return unavailable("currentgray");
    }

    public Runnable setRgbColorOperator() {
        return unavailable("setrgbcolor");
    }

    public Runnable currentRgbColorOperator() {
        return unavailable("currentrgbcolor");
    }

    public Runnable setCmykColorOperator() {
        return unavailable("setcmykcolor");
    }

    public Runnable currentCmykColorOperator() {
        return unavailable("currentcmykcolor");
    }

    public Runnable setScreenOperator() {
        return unavailable("setscreen");
    }

    public Runnable currentScreenOperator() {
        return unavailable("currentscreen");
    }

    public Runnable setHalftoneOperator() {
        return unavailable("sethalftone");
    }

    public Runnable currentHalftoneOperator() {
        return unavailable("currenthalftone");
    }
}
