package com.aspose.imaging.internal.drawing;

import com.aspose.imaging.RectangleF;

/**
 * Stand-in for the imaging library's linear gradient brush: a gradient across a rectangle at an
 * angle (degrees).
 */
public class LinearGradientBrush extends GradientBrush {
    private final RectangleF rectangle;
    private final double angle;
    private final boolean angleScalable;

    public LinearGradientBrush(RectangleF rectangle, double angle, boolean angleScalable) {
        this.rectangle = rectangle;
        this.angle = angle;
        this.angleScalable = angleScalable;
    }

    public RectangleF getRectangle() {
        return rectangle;
    }

    public double getAngle() {
        return angle;
    }

    public boolean isAngleScalable() {
        return angleScalable;
    }
}
