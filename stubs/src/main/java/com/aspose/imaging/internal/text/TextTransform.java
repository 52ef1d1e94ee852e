package com.aspose.imaging.internal.text;

import com.aspose.imaging.internal.stock.PointF;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Stand-in for the transform of a text path, written from PolygonBuilder: an affine matrix over
 * java.awt.geom.AffineTransform.
 */
public class TextTransform {
    private final AffineTransform matrix;

    public TextTransform(AffineTransform matrix) {
        this.matrix = new AffineTransform(matrix);
    }

    public PointF transformPoint(PointF point) {
        Point2D result = matrix.transform(new Point2D.Float(point.getX(), point.getY()), null);
        return new PointF((float) result.getX(), (float) result.getY());
    }

    public double getScaleX() {
        return matrix.getScaleX();
    }

    public double getShearY() {
        return matrix.getShearY();
    }
}
