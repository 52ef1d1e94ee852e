package com.aspose.imaging.internal.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the imaging library's list of floats.
 */
public class FloatList {
    private final List<Float> items = new ArrayList<>();

    public FloatList(float... values) {
        for (float value : values) {
            items.add(value);
        }
    }

    public void add(float value) {
        items.add(value);
    }

    public float get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
