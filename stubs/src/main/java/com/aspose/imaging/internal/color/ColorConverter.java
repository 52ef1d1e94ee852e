package com.aspose.imaging.internal.color;

/**
 * Stand-in for the imaging library's colour-space converter, written from the calls in 003_com:
 * sRGB (0..255) to and from CIE XYZ (D65 white, Y of white = 1) and XYZ to and from CIE L*a*b*
 * (L 0..100). Results go to the one-element arrays; the last argument (the white point) is not
 * used, D65 always applies.
 */
public final class ColorConverter {
    private static final double WHITE_X = 0.95047;
    private static final double WHITE_Y = 1.0;
    private static final double WHITE_Z = 1.08883;

    private ColorConverter() {
    }

    private static double toLinear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static byte fromLinear(double linear) {
        double c = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
        long value = Math.round(c * 255.0);
        return (byte) Math.max(0, Math.min(255, value));
    }

    public static void rgbToXyz(int r, int g, int b, double[] x, double[] y, double[] z, int whitePoint) {
        double lr = toLinear(r);
        double lg = toLinear(g);
        double lb = toLinear(b);
        x[0] = 0.4124564 * lr + 0.3575761 * lg + 0.1804375 * lb;
        y[0] = 0.2126729 * lr + 0.7151522 * lg + 0.0721750 * lb;
        z[0] = 0.0193339 * lr + 0.1191920 * lg + 0.9503041 * lb;
    }

    public static void xyzToRgb(double x, double y, double z, byte[] r, byte[] g, byte[] b, int whitePoint) {
        r[0] = fromLinear(3.2404542 * x - 1.5371385 * y - 0.4985314 * z);
        g[0] = fromLinear(-0.9692660 * x + 1.8760108 * y + 0.0415560 * z);
        b[0] = fromLinear(0.0556434 * x - 0.2040259 * y + 1.0572252 * z);
    }

    private static double labF(double t) {
        return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16) / 116;
    }

    private static double labInverse(double f) {
        double cube = f * f * f;
        return cube > 216.0 / 24389.0 ? cube : (116 * f - 16) / (24389.0 / 27.0);
    }

    public static void xyzToLab(double x, double y, double z, double[] l, double[] a, double[] b, int whitePoint) {
        double fx = labF(x / WHITE_X);
        double fy = labF(y / WHITE_Y);
        double fz = labF(z / WHITE_Z);
        l[0] = 116 * fy - 16;
        a[0] = 500 * (fx - fy);
        b[0] = 200 * (fy - fz);
    }

    public static void labToXyz(double l, double a, double b, double[] x, double[] y, double[] z, int whitePoint) {
        double fy = (l + 16) / 116;
        x[0] = WHITE_X * labInverse(fy + a / 500);
        y[0] = WHITE_Y * labInverse(fy);
        z[0] = WHITE_Z * labInverse(fy - b / 200);
    }
}
