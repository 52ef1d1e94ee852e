package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Color;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's interface of what can be rotated, flipped, resized and
 * cropped, written from its implementer LayerTransformer in 003_com.
 */
public interface ITransformable {
    void applyRotateFlip(int rotationMode);

    void applyResize(int width, int height, int interpolationType);

    void applyResize(double xDpi, double yDpi, int interpolationType);

    void applyRotate(float angle, boolean expand, Color backgroundColor);

    void applyCrop(Rectangle rect);
}
