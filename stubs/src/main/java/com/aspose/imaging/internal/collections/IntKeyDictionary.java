package com.aspose.imaging.internal.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the imaging library's dictionary with int keys, written from the calls in
 * 003_com.
 */
public class IntKeyDictionary {
    private final Map<Integer, Object> entries = new HashMap<>();

    public boolean containsKey(int key) {
        return entries.containsKey(key);
    }

    public void put(int key, Object value) {
        entries.put(key, value);
    }
}
