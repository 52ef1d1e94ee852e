package com.aspose.imaging.internal.shapes;

import com.aspose.imaging.internal.figures.FigureStyle;
import com.aspose.imaging.internal.geometry.Vertex;

/**
 * Stand-in for the imaging library's polygon entity, written from PolygonBuilder: the points of
 * one contour and its figure's style; one index per point.
 */
public class PolygonEntity extends ShapeEntity {
    private Vertex[] points = new Vertex[0];
    private FigureStyle style;

    public Vertex[] getPoints() {
        return points;
    }

    public void setPoints(Vertex[] value) {
        points = value;
    }

    public FigureStyle getStyle() {
        return style;
    }

    public void setStyle(FigureStyle value) {
        style = value;
    }

    @Override
    public int getIndexCount() {
        return points.length;
    }
}
