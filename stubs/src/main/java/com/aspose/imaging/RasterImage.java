package com.aspose.imaging;

import com.aspose.imaging.internal.loading.LoadingContext;
import com.aspose.imaging.internal.pixelprocessing.IArgb32PixelSaver;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Stand-in for the imaging library's RasterImage, written from the calls in 003_com: the pixels
 * live in a java.awt BufferedImage (TYPE_INT_ARGB); loadArgb32Pixels and saveArgb32Pixels read
 * and write a rectangle of them, row by row. A rectangle outside the image is refused. Every
 * image is decoded by ImageIO, which is the one raster format (RASTER_FORMAT) this stand-in
 * registers.
 */
public class RasterImage extends Image implements IArgb32PixelSaver {
    /** The file format code of the images ImageIO decodes. */
    public static final long RASTER_FORMAT = 512L;

    private BufferedImage pixels;
    private StreamContainer dataStreamContainer;
    private LoadingContext loadingContext;

    protected RasterImage(BufferedImage source) {
        if (source.getType() == BufferedImage.TYPE_INT_ARGB) {
            pixels = source;
        } else {
            pixels = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
            pixels.getGraphics().drawImage(source, 0, 0, null);
            ColorModel model = source.getColorModel();
            if (model.getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
                // Grey levels as the file stores them: drawing takes grey as linear and lightens it.
                for (int y = 0; y < source.getHeight(); y++) {
                    for (int x = 0; x < source.getWidth(); x++) {
                        float[] c = model.getNormalizedComponents(source.getRaster().getDataElements(x, y, null), null, 0);
                        int alpha = model.hasAlpha() ? Math.round(c[1] * 255) : 255;
                        pixels.setRGB(x, y, alpha << 24 | Math.round(c[0] * 255) * 0x010101);
                    }
                }
            }
        }
    }

    /** The pixels themselves (subclasses that transform them). */
    protected BufferedImage getPixelImage() {
        return pixels;
    }

    /** Replaces the pixels, for instance by a transformed copy (subclasses only). */
    protected void replacePixels(BufferedImage image) {
        pixels = image;
    }

    @Override
    public int getWidth() {
        return pixels.getWidth();
    }

    @Override
    public int getHeight() {
        return pixels.getHeight();
    }

    public long getFileFormat() {
        return RASTER_FORMAT;
    }

    /** Keeps the container the image was decoded from. */
    public void setDataStreamContainer(StreamContainer container) {
        dataStreamContainer = container;
    }

    /** Keeps the loading context the image was loaded under. */
    public void applyLoadingContext(LoadingContext context, boolean replace) {
        if (loadingContext == null || replace) {
            loadingContext = context;
        }
    }

    public Rectangle getBounds() {
        return new Rectangle(0, 0, pixels.getWidth(), pixels.getHeight());
    }

    public int[] loadArgb32Pixels(Rectangle rectangle) {
        checkInside(rectangle);
        int w = rectangle.getWidth();
        int h = rectangle.getHeight();
        int[] result = new int[w * h];
        if (w > 0 && h > 0) {
            pixels.getRGB(rectangle.getX(), rectangle.getY(), w, h, result, 0, w);
        }
        return result;
    }

    @Override
    public void saveArgb32Pixels(Rectangle rectangle, int[] argb) {
        checkInside(rectangle);
        int w = rectangle.getWidth();
        int h = rectangle.getHeight();
        if (argb.length < w * h) {
            throw new IllegalArgumentException("pixels: " + argb.length + " values for " + w + "x" + h);
        }
        if (w > 0 && h > 0) {
            pixels.setRGB(rectangle.getX(), rectangle.getY(), w, h, argb, 0, w);
        }
    }

    private void checkInside(Rectangle rectangle) {
        if (rectangle.getWidth() < 0 || rectangle.getHeight() < 0
                || !Rectangle.intersect(getBounds(), rectangle).equals(rectangle)) {
            throw new IllegalArgumentException("Rectangle " + rectangle + " is outside the image bounds "
                    + getBounds());
        }
    }
}
