package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.drawing.Matrix;
import com.aspose.imaging.internal.rotation.RotateFlipOffsets;

import java.awt.geom.AffineTransform;

/**
 * Stand-in for the imaging library's matrix builder, written from the calls in 003_com: it
 * applies a rotate-flip (the point mapping of {@link RotateFlipOffsets}), a rotation (degrees,
 * clockwise) or a resize (by divisors) to a matrix, about the origin point given, or, without
 * the origin, to the matrix's linear part only (its shift is kept).
 */
public class MatrixBuilder {
    private final double originX;
    private final double originY;
    private boolean useOrigin;
    private Matrix matrix = new Matrix();

    public MatrixBuilder(double originX, double originY) {
        this(originX, originY, true);
    }

    public MatrixBuilder(double originX, double originY, boolean useOrigin) {
        this.originX = originX;
        this.originY = originY;
        this.useOrigin = useOrigin;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix value) {
        matrix = value;
    }

    public void setUseOrigin(boolean value) {
        useOrigin = value;
    }

    public void applyRotateFlip(int rotationMode) {
        double[] ex = RotateFlipOffsets.map(1, 0, rotationMode);
        double[] ey = RotateFlipOffsets.map(0, 1, rotationMode);
        apply(new AffineTransform(ex[0], ex[1], ey[0], ey[1], 0, 0));
    }

    public void applyRotate(float angle, boolean expand, Color backgroundColor) {
        apply(AffineTransform.getRotateInstance(Math.toRadians(angle)));
    }

    public void applyResize(double xDivisor, double yDivisor, int interpolationType) {
        apply(AffineTransform.getScaleInstance(1 / xDivisor, 1 / yDivisor));
    }

    private void apply(AffineTransform change) {
        AffineTransform current = matrix.toAffineTransform();
        if (useOrigin) {
            AffineTransform about = AffineTransform.getTranslateInstance(originX, originY);
            about.concatenate(change);
            about.translate(-originX, -originY);
            current.preConcatenate(about);
        } else {
            double dx = current.getTranslateX();
            double dy = current.getTranslateY();
            current.preConcatenate(change);
            current.setTransform(current.getScaleX(), current.getShearY(), current.getShearX(), current.getScaleY(), dx, dy);
        }
        matrix = Matrix.fromAffineTransform(current);
    }
}
