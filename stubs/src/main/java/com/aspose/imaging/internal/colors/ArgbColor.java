package com.aspose.imaging.internal.colors;

/**
 * Stand-in for the imaging library's ARGB colour of drawn figures, written from PolygonBuilder.
 * CLOSE_PATH_COLOR is the stroke colour that asks for a contour to be closed (opaque magenta
 * here, as a marker colour).
 */
public class ArgbColor {
    public static final ArgbColor CLOSE_PATH_COLOR = new ArgbColor(0xFFFF00FF);

    private final int argb;

    public ArgbColor(int argb) {
        this.argb = argb;
    }

    public static boolean isEqual(ArgbColor a, ArgbColor b) {
        return a == b || a != null && b != null && a.argb == b.argb;
    }

    public int toArgb() {
        return argb;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ArgbColor && ((ArgbColor) obj).argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
