package com.aspose.imaging.internal.paths;

import com.aspose.imaging.RectangleF;
import com.aspose.imaging.internal.drawing.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the imaging library's graphics path: a list of figures.
 */
public class GraphicsPath {
    private final List<Figure> figures = new ArrayList<>();

    public GraphicsPath(Figure[] figures) {
        if (figures != null) {
            this.figures.addAll(Arrays.asList(figures));
        }
    }

    /** A path of one figure holding the rectangle. Its callers give no transform; one is refused. */
    public static GraphicsPath fromRectangle(RectangleF rectangle, Matrix transform) {
        if (transform != null) {
            throw new UnsupportedOperationException("A transformed rectangle path is not supported.");
        }
        Figure figure = new Figure();
        figure.addShape(new RectangleShape(rectangle));
        return new GraphicsPath(new Figure[] {figure});
    }

    public void addFigure(Figure figure) {
        figures.add(figure);
    }

    public Figure[] getFigures() {
        return figures.toArray(new Figure[0]);
    }
}
