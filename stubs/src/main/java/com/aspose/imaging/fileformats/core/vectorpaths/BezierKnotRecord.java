package com.aspose.imaging.fileformats.core.vectorpaths;

import com.aspose.imaging.PointF;

/**
 * Stand-in for the imaging library's Bezier knot record of a PSD path (selectors 1, 2, 4 and 5):
 * three points (the control point before the knot, the knot, the control point after it), each
 * stored as vertical then horizontal 8.24 fixed-point numbers relative to the document size.
 */
public class BezierKnotRecord extends VectorPathRecord {
    private static final double ONE = 1 << 24;

    private PointF[] pathPoints;

    public BezierKnotRecord(short type, byte[] data) {
        super(type, data);
        pathPoints = new PointF[3];
        for (int i = 0; i < 3; i++) {
            float y = (float) (readInt(data, i * 8) / ONE);
            float x = (float) (readInt(data, i * 8 + 4) / ONE);
            pathPoints[i] = new PointF(x, y);
        }
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public PointF[] getPathPoints() {
        return pathPoints.clone();
    }

    public void setPathPoints(PointF[] value) {
        if (value == null || value.length != 3) {
            throw new IllegalArgumentException("A Bezier knot has three points.");
        }
        pathPoints = value.clone();
    }

    @Override
    public byte[] getData() {
        byte[] data = new byte[RECORD_SIZE - 2];
        for (int i = 0; i < 3; i++) {
            writeInt(data, i * 8, (int) Math.round(pathPoints[i].getY() * ONE));
            writeInt(data, i * 8 + 4, (int) Math.round(pathPoints[i].getX() * ONE));
        }
        return data;
    }
}
