package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.IColorPalette;
import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IPartialRawDataLoader;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.RawDataSettings;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.pixelprocessing.IPaletteArgb32PixelLoader;

/**
 * Stand-in for the imaging library's cache data loader, written from CachedPixelLoader:
 * createLoader gives an in-memory ARGB32 store the size of the image's bounds, which pixels are
 * saved into and loaded back from. It holds pixels only, so it offers no raw data.
 */
public class CacheDataLoader {

    public IPaletteArgb32PixelLoader createLoader(RasterImage image) {
        return new MemoryPixelStore(image.getBounds());
    }

    private static final class MemoryPixelStore implements IPaletteArgb32PixelLoader {
        private final Rectangle bounds;
        private final int[] pixels;
        private IColorPalette palette;

        MemoryPixelStore(Rectangle bounds) {
            this.bounds = bounds;
            this.pixels = new int[bounds.getWidth() * bounds.getHeight()];
        }

        @Override
        public IColorPalette getPalette() {
            return palette;
        }

        @Override
        public void setPalette(IColorPalette value) {
            palette = value;
        }

        @Override
        public boolean isRawDataAvailable() {
            return false;
        }

        @Override
        public RawDataSettings getRawDataSettings() {
            return null;
        }

        @Override
        public void loadRawData(Rectangle rectangle, RawDataSettings settings, IPartialRawDataLoader dataLoader) {
            throw new NotSupportedException("The pixel cache holds no raw data.");
        }

        @Override
        public void loadPartialArgb32Pixels(Rectangle rectangle, IPartialArgb32PixelLoader dataLoader) {
            checkInside(rectangle);
            int w = rectangle.getWidth();
            int[] part = new int[w * rectangle.getHeight()];
            for (int y = 0; y < rectangle.getHeight(); y++) {
                System.arraycopy(pixels, offset(rectangle.getX(), rectangle.getY() + y), part, y * w, w);
            }
            dataLoader.process(rectangle, part);
        }

        @Override
        public void saveArgb32Pixels(Rectangle rectangle, int[] part) {
            checkInside(rectangle);
            int w = rectangle.getWidth();
            for (int y = 0; y < rectangle.getHeight(); y++) {
                System.arraycopy(part, y * w, pixels, offset(rectangle.getX(), rectangle.getY() + y), w);
            }
        }

        private int offset(int x, int y) {
            return (y - bounds.getY()) * bounds.getWidth() + x - bounds.getX();
        }

        private void checkInside(Rectangle rectangle) {
            if (!Rectangle.intersect(bounds, rectangle).equals(rectangle)) {
                throw new IllegalArgumentException("Rectangle " + rectangle + " is outside the cached area " + bounds);
            }
        }
    }
}
