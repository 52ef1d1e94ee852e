package com.aspose.imaging.internal.gradientdata;

/**
 * Stand-in for the imaging library's opacity stop of a PSD gradient: an opacity (percent) at a
 * location (0 to 4096) with the mid point (percent) towards the next stop.
 */
public class OpacityStop {
    private final double opacity;
    private final int location;
    private final int midpoint;

    public OpacityStop(double opacity, int location, int midpoint) {
        this.opacity = opacity;
        this.location = location;
        this.midpoint = midpoint;
    }

    public double getOpacity() {
        return opacity;
    }

    public int getLocation() {
        return location;
    }

    public int getMidpoint() {
        return midpoint;
    }
}
