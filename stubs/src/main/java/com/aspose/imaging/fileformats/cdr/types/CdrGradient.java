package com.aspose.imaging.fileformats.cdr.types;

import com.aspose.imaging.system.collections.Generic.List;

/**
 * Stand-in for the imaging library's CorelDRAW gradient, written from the calls in 003_com: its
 * type (1 linear, 2 radial, 3 conical, 4 square), angle, centre and edge offsets, mid point,
 * mode and stops.
 */
public class CdrGradient {
    private List<CdrGradientStop> stops = new List<CdrGradientStop>();
    private double angle;
    private int centerXOffset;
    private int centerYOffset;
    private int edgeOffset;
    private double midPoint;
    private int mode;
    private int type;

    public List<CdrGradientStop> getStops() {
        return stops;
    }

    public void setStops(List<CdrGradientStop> value) {
        stops = value;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double value) {
        angle = value;
    }

    public int getCenterXOffset() {
        return centerXOffset;
    }

    public void setCenterXOffset(int value) {
        centerXOffset = value;
    }

    public int getCenterYOffset() {
        return centerYOffset;
    }

    public void setCenterYOffset(int value) {
        centerYOffset = value;
    }

    public int getEdgeOffset() {
        return edgeOffset;
    }

    public void setEdgeOffset(int value) {
        edgeOffset = value;
    }

    public double getMidPoint() {
        return midPoint;
    }

    public void setMidPoint(double value) {
        midPoint = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) {
        mode = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int value) {
        type = value;
    }
}
