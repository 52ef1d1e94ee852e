package com.aspose.imaging;

/**
 * Stand-in for the imaging library's ARGB colour value, written from the calls in 003_com. The
 * empty colour differs from transparent black only by its flag, as op_Equality tells.
 */
public class Color {
    private int argb;
    private boolean known;

    public Color() {
        this(0, false);
    }

    private Color(int argb, boolean known) {
        this.argb = argb;
        this.known = known;
    }

    public static Color fromArgb(int red, int green, int blue) {
        return new Color(0xFF000000 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF), true);
    }

    public static Color fromArgb(int alpha, int red, int green, int blue) {
        return new Color((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF), true);
    }

    public static Color getEmpty() {
        return new Color();
    }

    public static Color getBlack() {
        return fromArgb(0, 0, 0);
    }

    public static Color getWhite() {
        return fromArgb(255, 255, 255);
    }

    public static boolean op_Equality(Color a, Color b) {
        return a.argb == b.argb && a.known == b.known;
    }

    public int getA() {
        return argb >>> 24;
    }

    public int getR() {
        return (argb >> 16) & 0xFF;
    }

    public int getG() {
        return (argb >> 8) & 0xFF;
    }

    public int getB() {
        return argb & 0xFF;
    }

    public int toArgb() {
        return argb;
    }

    public Color Clone() {
        return new Color(argb, known);
    }

    /** Copies this value into target. */
    public void CloneTo(Color target) {
        target.argb = argb;
        target.known = known;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color && op_Equality(this, (Color) obj);
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
