/*
 * Backs entries with a LinkedHashMap, so iteration follows insertion order and a null key is
 * accepted; the capacity argument is ignored. Enumeration yields new KeyValuePair objects, and
 * getValues returns a copy whose iterator's dispose does nothing.
 */
package com.aspose.imaging.system.collections.Generic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the imaging library's generic dictionary (.NET Dictionary&lt;K,V&gt;): entries in
 * insertion order. addItem refuses a key that is already present, and get_Item a key that is
 * missing; set_Item adds or replaces.
 */
public class Dictionary<K, V> implements IGenericEnumerable<KeyValuePair<K, V>> {
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>();

    public Dictionary() {
    }

    public Dictionary(int capacity) {
    }

    public void addItem(K key, V value) {
        if (entries.containsKey(key)) {
            throw new IllegalArgumentException("An item with the same key has already been added. Key: " + key);
        }
        entries.put(key, value);
    }

    public V get_Item(K key) {
        if (!entries.containsKey(key)) {
            throw new IllegalArgumentException("The given key '" + key + "' was not present in the dictionary.");
        }
        return entries.get(key);
    }

    public void set_Item(K key, V value) {
        entries.put(key, value);
    }

    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    public int size() {
        return entries.size();
    }

    /** A copy of the values; its iterator can be disposed (IDisposable), as .NET enumerators are. */
    public java.util.List<V> getValues() {
        return new ArrayList<V>(entries.values()) {
            @Override
            public Iterator<V> iterator() {
                Iterator<V> inner = super.iterator();
                return new DisposableIterator<V>(inner);
            }
        };
    }

    private static final class DisposableIterator<V> implements Iterator<V>, com.aspose.imaging.system.IDisposable {
        private final Iterator<V> inner;

        DisposableIterator(Iterator<V> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return inner.hasNext();
        }

        @Override
        public V next() {
            return inner.next();
        }

        @Override
        public void dispose() {
        }
    }

    @Override
    public Iterator<KeyValuePair<K, V>> iterator() {
        Iterator<Map.Entry<K, V>> inner = entries.entrySet().iterator();
        return new Iterator<KeyValuePair<K, V>>() {
            @Override
            public boolean hasNext() {
                return inner.hasNext();
            }

            @Override
            public KeyValuePair<K, V> next() {
                Map.Entry<K, V> entry = inner.next();
                return new KeyValuePair<>(entry.getKey(), entry.getValue());
            }
        };
    }
}
