package com.aspose.imaging.internal.vectorshapes;

/**
 * Stand-in for the imaging library's vector origin shape: its optional bounding box and optional
 * key points (x, y pairs).
 */
public class OriginShape {
    private final ShapeBox box;
    private final double[] keyPoints;

    public OriginShape(ShapeBox box, double[] keyPoints) {
        this.box = box;
        this.keyPoints = keyPoints;
    }

    public boolean hasBox() {
        return box != null;
    }

    public ShapeBox getBox() {
        return box;
    }

    public boolean hasKeyPoints() {
        return keyPoints != null;
    }

    public double[] getKeyPoints() {
        return keyPoints;
    }
}
