package com.aspose.imaging.fileformats.cdr.objects;

import com.aspose.imaging.fileformats.cdr.types.CdrColor;
import com.aspose.imaging.internal.collections.FloatList;

/**
 * Stand-in for the imaging library's CorelDRAW outline: line type (1 none), width in document
 * units, colour and dash pattern.
 */
public class CdrOutline {
    private int lineType;
    private double lineWidth;
    private CdrColor color;
    private FloatList dashPattern;

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int value) {
        lineType = value;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double value) {
        lineWidth = value;
    }

    public CdrColor getColor() {
        return color;
    }

    public void setColor(CdrColor value) {
        color = value;
    }

    public FloatList getDashPattern() {
        return dashPattern;
    }

    public void setDashPattern(FloatList value) {
        dashPattern = value;
    }
}
