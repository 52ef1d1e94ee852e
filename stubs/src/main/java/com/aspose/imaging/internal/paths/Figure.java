package com.aspose.imaging.internal.paths;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging library's path figure: a list of shapes.
 */
public class Figure {
    private final List<RectangleShape> shapes = new ArrayList<>();

    public void addShape(RectangleShape shape) {
        shapes.add(shape);
    }

    public RectangleShape[] getShapes() {
        return shapes.toArray(new RectangleShape[0]);
    }
}
