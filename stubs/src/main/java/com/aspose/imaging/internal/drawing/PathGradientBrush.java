package com.aspose.imaging.internal.drawing;

import com.aspose.imaging.PointF;
import com.aspose.imaging.internal.paths.GraphicsPath;

/**
 * Stand-in for the imaging library's path gradient brush: a gradient from a centre point out to
 * the outline of a path.
 */
public class PathGradientBrush extends GradientBrush {
    private final GraphicsPath path;
    private final PointF centerPoint;

    public PathGradientBrush(GraphicsPath path, PointF centerPoint) {
        this.path = path;
        this.centerPoint = centerPoint;
    }

    public GraphicsPath getPath() {
        return path;
    }

    public PointF getCenterPoint() {
        return centerPoint;
    }
}
