package com.aspose.imaging.internal.resources;

import com.aspose.imaging.Color;

/**
 * Stand-in for the imaging library's colour stop of a PSD gradient: a colour at a location
 * (0 to 4096) with the mid point (percent) towards the next stop.
 */
public class ColorStop {
    private final Color color;
    private final int location;
    private final int midpoint;

    public ColorStop(Color color, int location, int midpoint) {
        this.color = color;
        this.location = location;
        this.midpoint = midpoint;
    }

    public Color getColor() {
        return color;
    }

    public int getLocation() {
        return location;
    }

    public int getMidpoint() {
        return midpoint;
    }
}
