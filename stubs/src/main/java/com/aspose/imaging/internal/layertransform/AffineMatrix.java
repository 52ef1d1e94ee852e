package com.aspose.imaging.internal.layertransform;

/**
 * Stand-in for the imaging library's affine matrix of shape resources: the same work as
 * {@link MatrixBuilder}, about an integer origin.
 */
public class AffineMatrix extends MatrixBuilder {
    public AffineMatrix(int originX, int originY) {
        super(originX, originY);
    }
}
