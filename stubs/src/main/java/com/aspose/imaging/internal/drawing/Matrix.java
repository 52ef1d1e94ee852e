package com.aspose.imaging.internal.drawing;

import java.awt.geom.AffineTransform;

/**
 * Stand-in for the imaging library's 3x2 affine matrix (GDI+ Matrix), over java.awt.geom: the
 * elements m11, m12, m21, m22, offsetX, offsetY; translate prepends (order 0) or appends
 * (order 1) the translation.
 */
public class Matrix {
    private final AffineTransform transform;

    public Matrix() {
        transform = new AffineTransform();
    }

    public Matrix(float m11, float m12, float m21, float m22, float dx, float dy) {
        transform = new AffineTransform(m11, m12, m21, m22, dx, dy);
    }

    /** A copy of the matrix over the given transform. */
    public static Matrix fromAffineTransform(AffineTransform transform) {
        Matrix result = new Matrix();
        result.transform.setTransform(transform);
        return result;
    }

    /** A copy of the transform. */
    public AffineTransform toAffineTransform() {
        return new AffineTransform(transform);
    }

    @Override
    public Matrix clone() {
        return fromAffineTransform(transform);
    }

    /** A copy of the matrix followed by a shift by the offset. */
    public Matrix translate(com.aspose.imaging.internal.geometry.PointD offset) {
        Matrix result = clone();
        result.transform.preConcatenate(AffineTransform.getTranslateInstance(offset.getX(), offset.getY()));
        return result;
    }

    public void translate(float dx, float dy, int order) {
        AffineTransform translation = AffineTransform.getTranslateInstance(dx, dy);
        if (order == 1) {
            transform.preConcatenate(translation);
        } else {
            transform.concatenate(translation);
        }
    }

    public float getM11() {
        return (float) transform.getScaleX();
    }

    public float getM12() {
        return (float) transform.getShearY();
    }

    public float getM21() {
        return (float) transform.getShearX();
    }

    public float getM22() {
        return (float) transform.getScaleY();
    }

    public float getOffsetX() {
        return (float) transform.getTranslateX();
    }

    public float getOffsetY() {
        return (float) transform.getTranslateY();
    }
}
