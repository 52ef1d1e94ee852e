package com.aspose.imaging.internal.memory;

/**
 * Stand-in for the imaging library's fixed-size list of ints from its memory allocator.
 */
public interface IntList {
    int get(int index);

    void set(int index, int value);

    int size();

    void close();
}
