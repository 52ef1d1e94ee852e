package com.aspose.imaging.internal.dictionaries;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the imaging library's dictionary keyed by int; a key may hold null.
 */
public class IntDictionary<T> {
    private final Map<Integer, T> map = new HashMap<>();

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public T get(int key) {
        if (!map.containsKey(key)) {
            throw new IllegalArgumentException("The given key '" + key + "' was not present in the dictionary.");
        }
        return map.get(key);
    }

    public void set(int key, T value) {
        map.put(key, value);
    }
}
