/*
 * A value object: equal planes have equal size and thresholds.
 */
package aspose.pcl.color;

import java.util.Arrays;

/**
 * One plane of a dither matrix (ESC *m#W): its size and cell thresholds.
 */
public class PixelPlane implements Cloneable {
    private final short width;
    private final short height;
    private final byte[] pixels;

    public PixelPlane(short width, short height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    @Override
    public Object clone() {
        // Copies the thresholds, so a clone never shares this plane's array.
        return new PixelPlane(width, height, pixels.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PixelPlane)) return false;
        PixelPlane other = (PixelPlane) o;
        return width == other.width && height == other.height && Arrays.equals(pixels, other.pixels);
    }

    @Override
    public int hashCode() {
        // Mixes width, height and thresholds, matching equals.
        return 31 * (31 * width + height) + Arrays.hashCode(pixels);
    }
}
