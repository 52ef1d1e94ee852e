package com.aspose.imaging.internal.collections;

import java.util.Arrays;

/**
 * Stand-in for the imaging library's growable list of doubles.
 */
public class DoubleList {
    private double[] items;
    private int size;

    public DoubleList() {
        this(8);
    }

    public DoubleList(int capacity) {
        items = new double[Math.max(1, capacity)];
    }

    public void add(double value) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = value;
    }

    public double get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + " out of " + size);
        }
        return items[index];
    }

    public double[] toArray() {
        return Arrays.copyOf(items, size);
    }

    public void sort() {
        Arrays.sort(items, 0, size);
    }
}
