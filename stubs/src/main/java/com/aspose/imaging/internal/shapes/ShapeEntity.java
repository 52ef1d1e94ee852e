package com.aspose.imaging.internal.shapes;

import com.aspose.imaging.internal.entities.Entity;

/**
 * Stand-in for the imaging library's shape entity, written from PolygonBuilder: it takes up
 * getIndexCount() consecutive indices from its first index on.
 */
public abstract class ShapeEntity extends Entity {
    private int firstIndex;

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int value) {
        firstIndex = value;
    }

    public abstract int getIndexCount();
}
