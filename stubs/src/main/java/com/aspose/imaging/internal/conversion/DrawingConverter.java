package com.aspose.imaging.internal.conversion;

import com.aspose.imaging.PointF;
import com.aspose.imaging.RectangleF;

/**
 * Stand-in for the imaging library's converter from the public geometry to the drawing layer's:
 * both use float rectangles and points, so values are copied; wrap modes are the GDI+ numbers
 * (0 tile .. 4 clamp) and pass unchanged.
 */
public final class DrawingConverter {
    private DrawingConverter() {
    }

    public static RectangleF toRectangle(RectangleF rectangle) {
        return new RectangleF(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }

    public static PointF toPoint(PointF point) {
        return new PointF(point.getX(), point.getY());
    }

    public static int toWrapMode(int wrapMode) {
        if (wrapMode < 0 || wrapMode > 4) {
            throw new IllegalArgumentException("Unknown wrap mode " + wrapMode);
        }
        return wrapMode;
    }
}
