package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.PointF;
import com.aspose.imaging.fileformats.core.vectorpaths.BezierKnotRecord;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.colordata.AbstractVectorPathData;
import com.aspose.imaging.internal.rotation.RotateFlipOffsets;

/**
 * Stand-in for the imaging library's warp rotator, written from the calls in 003_com: turns the
 * Bezier knots of a layer's vector path with the layer. The knots are relative to the document
 * (0 to 1 on each axis), so each one is turned about the centre (0.5, 0.5); the width and height
 * are kept for the caller's record only.
 */
public class WarpRotator {
    private final AbstractVectorPathData pathData;
    private final int width;
    private final int height;

    public WarpRotator(AbstractVectorPathData pathData, int width, int height) {
        this.pathData = pathData;
        this.width = width;
        this.height = height;
    }

    public void applyRotateFlip(int rotationMode) {
        for (VectorPathRecord record : pathData.getPaths()) {
            if (record instanceof BezierKnotRecord) {
                BezierKnotRecord knot = (BezierKnotRecord) record;
                PointF[] points = knot.getPathPoints();
                for (int i = 0; i < points.length; i++) {
                    double[] turned = RotateFlipOffsets.map(points[i].getX() - 0.5, points[i].getY() - 0.5, rotationMode);
                    points[i] = new PointF((float) (turned[0] + 0.5), (float) (turned[1] + 0.5));
                }
                knot.setPathPoints(points);
            }
        }
    }
}
