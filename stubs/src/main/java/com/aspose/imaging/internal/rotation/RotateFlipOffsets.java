package com.aspose.imaging.internal.rotation;

import com.aspose.imaging.Point;
import com.aspose.imaging.coreexceptions.ImageException;

/**
 * Stand-in for the imaging library's rotate-flip offsets, written from the calls in 003_com. A
 * rotate-flip mode (.NET RotateFlipType, 0 to 15; modes 8 to 15 repeat 0 to 7 in another order)
 * maps a point (x, y) as below; compute gives the shift that brings the turned area
 * (0, 0, width, height) back to the origin.
 * <pre>
 * 0/14 (x, y)   1/15 (-y, x)   2/12 (-x, -y)   3/13 (y, -x)
 * 4/10 (-x, y)  5/11 (y, x)    6/8  (x, -y)    7/9  (-y, -x)
 * </pre>
 */
public final class RotateFlipOffsets {
    private RotateFlipOffsets() {
    }

    /** The mode among 0 to 7 that maps points as the given one does. */
    public static int normalize(int rotationMode) {
        switch (rotationMode) {
            case 0: case 14: return 0;
            case 1: case 15: return 1;
            case 2: case 12: return 2;
            case 3: case 13: return 3;
            case 4: case 10: return 4;
            case 5: case 11: return 5;
            case 6: case 8: return 6;
            case 7: case 9: return 7;
            default: throw new ImageException("Unsupported rotate flip operation.");
        }
    }

    /** The point (x, y) turned by the mode, as {x', y'}. */
    public static double[] map(double x, double y, int rotationMode) {
        switch (normalize(rotationMode)) {
            case 1: return new double[] {-y, x};
            case 2: return new double[] {-x, -y};
            case 3: return new double[] {y, -x};
            case 4: return new double[] {-x, y};
            case 5: return new double[] {y, x};
            case 6: return new double[] {x, -y};
            case 7: return new double[] {-y, -x};
            default: return new double[] {x, y};
        }
    }

    public static Point compute(int width, int height, int rotationMode) {
        switch (normalize(rotationMode)) {
            case 1: return new Point(height, 0);
            case 2: return new Point(width, height);
            case 3: return new Point(0, width);
            case 4: return new Point(width, 0);
            case 6: return new Point(0, height);
            case 7: return new Point(height, width);
            default: return new Point(0, 0);
        }
    }
}
