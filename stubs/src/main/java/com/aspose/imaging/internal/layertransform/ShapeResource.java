package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.internal.drawing.Matrix;

/**
 * Stand-in for the imaging library's shape resource: a layer whose shape has a placement matrix.
 */
public interface ShapeResource {
    Matrix getMatrix();

    void setMatrix(Matrix value);
}
