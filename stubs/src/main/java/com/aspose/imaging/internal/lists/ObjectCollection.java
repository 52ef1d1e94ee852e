package com.aspose.imaging.internal.lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Stand-in for the imaging library's untyped object collection (.NET ArrayList).
 */
public class ObjectCollection implements Iterable<Object> {
    private final ArrayList<Object> items;

    public ObjectCollection(Object... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    @Override
    public Iterator<Object> iterator() {
        return items.iterator();
    }
}
