package com.aspose.imaging.internal.rasterfilters;

import com.aspose.imaging.IColorPalette;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.layertransform.Layer;
import com.aspose.imaging.internal.raster.IRasterCanvas;
import com.aspose.imaging.system.IDisposable;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the imaging library's layer canvas: a new ARGB raster that pixels are saved into
 * by rectangle and that a layer then takes as its raster. Layers hold ARGB pixels, so the
 * palette and pixel storage are only checked to say so.
 */
public class LayerCanvas implements IRasterCanvas, IDisposable {
    private BufferedImage image;

    public LayerCanvas(int width, int height, IColorPalette palette, int pixelStorage) {
        if (palette != null || pixelStorage != 0) {
            throw new UnsupportedOperationException("Only ARGB layers without a palette are supported.");
        }
        image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    }

    /** Starts the canvas for the layer: nothing of it is carried over, the canvas is filled afresh. */
    public LayerCanvas initializeFrom(Layer layer) {
        return this;
    }

    public BufferedImage getImage() {
        return image;
    }

    @Override
    public void saveArgb32Pixels(Rectangle rectangle, int[] argb) {
        image.setRGB(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight(), argb, 0,
                rectangle.getWidth());
    }

    @Override
    public void dispose() {
        image = null;
    }
}
