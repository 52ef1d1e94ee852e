package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's drawing colour, written from the calls in 003_com: an ARGB
 * value. paletteColor0 and paletteColor1 are the two entries of the default 1-bit palette
 * (black and white) that a colour map replaces.
 */
public final class Color {
    public static final Color paletteColor0 = new Color(0xFF000000);
    public static final Color paletteColor1 = new Color(0xFFFFFFFF);

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromArgb(int argb) {
        return new Color(argb);
    }

    public int toArgb() {
        return argb;
    }

    public int getA() {
        return (argb >>> 24) & 0xFF;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color && ((Color) obj).argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("Color[#%08X]", argb);
    }
}
