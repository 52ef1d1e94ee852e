package com.aspose.imaging.internal.paths;

import com.aspose.imaging.RectangleF;

/**
 * Stand-in for the imaging library's rectangle shape of a path figure.
 */
public class RectangleShape {
    private final RectangleF rectangle;

    public RectangleShape(RectangleF rectangle) {
        this.rectangle = rectangle;
    }

    public RectangleF getRectangle() {
        return rectangle;
    }
}
