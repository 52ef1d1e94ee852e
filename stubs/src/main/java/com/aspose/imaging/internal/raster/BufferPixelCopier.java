package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;
import com.aspose.imaging.internal.rotateflip.RotateFlipBuffer;

/**
 * Stand-in for the imaging library's buffer-to-canvas pixel copier: each part of the area is
 * copied from the turned pixels of the buffer to the canvas.
 */
public class BufferPixelCopier implements IRectangleProcessor {
    private final RotateFlipBuffer buffer;
    private final IRasterCanvas canvas;
    private final int width;
    private final int height;

    public BufferPixelCopier(RotateFlipBuffer buffer, IRasterCanvas canvas, int width, int height) {
        if (buffer.getWidth() != width || buffer.getHeight() != height) {
            throw new IllegalArgumentException("The buffer is " + buffer.getWidth() + "x" + buffer.getHeight()
                    + ", the canvas " + width + "x" + height + ".");
        }
        this.buffer = buffer;
        this.canvas = canvas;
        this.width = width;
        this.height = height;
    }

    @Override
    public void process(Rectangle rectangle) {
        canvas.saveArgb32Pixels(rectangle, buffer.loadPixels(rectangle));
    }
}
