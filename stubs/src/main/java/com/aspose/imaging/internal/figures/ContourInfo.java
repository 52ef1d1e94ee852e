package com.aspose.imaging.internal.figures;

import com.aspose.imaging.internal.geometry.Vertex;
import com.aspose.imaging.internal.text.TextPath;

/**
 * Stand-in for the imaging library's contour of a drawn figure, written from Contour and
 * PolygonBuilder: its points (or a text path for text), whether it is closed, and its line width.
 */
public class ContourInfo {
    private final Vertex[] points;
    private final boolean closed;
    private final float lineWidth;
    private final TextPath textPath;

    public ContourInfo(Vertex[] points, boolean closed, float lineWidth, TextPath textPath) {
        this.points = points;
        this.closed = closed;
        this.lineWidth = lineWidth;
        this.textPath = textPath;
    }

    public Vertex[] getPoints() {
        return points;
    }

    public boolean isClosed() {
        return closed;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public TextPath getTextPath() {
        return textPath;
    }
}
