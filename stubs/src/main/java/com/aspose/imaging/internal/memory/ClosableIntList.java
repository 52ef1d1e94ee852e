package com.aspose.imaging.internal.memory;

/**
 * Stand-in for the imaging library's allocated int list: a zero-filled int array of a fixed size,
 * released by close.
 */
public class ClosableIntList implements IntList {
    private int[] items;

    ClosableIntList(long size) {
        if (size < 0 || size > Integer.MAX_VALUE - 8) {
            throw new OutOfMemoryError("Cannot allocate " + size + " ints");
        }
        items = new int[(int) size];
    }

    @Override
    public int get(int index) {
        return items[index];
    }

    @Override
    public void set(int index, int value) {
        items[index] = value;
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public void close() {
        items = new int[0];
    }
}
