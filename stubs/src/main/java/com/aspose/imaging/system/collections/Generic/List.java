package com.aspose.imaging.system.collections.Generic;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the imaging library's generic list (.NET List&lt;T&gt;), written from the calls in
 * 003_com: an ArrayList with the .NET member names. Ranges are given as index and count.
 */
public class List<T> implements IGenericList<T> {
    private final java.util.List<T> items;

    public List() {
        items = new ArrayList<>();
    }

    public List(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public List(Iterable<T> source) {
        items = new ArrayList<>();
        for (T item : source) {
            items.add(item);
        }
    }

    private List(java.util.List<T> items, boolean view) {
        this.items = items;
    }

    /** A list over the given Java list: changes made through either are seen by both. */
    public static <T> List<T> fromJava(java.util.List<T> items) {
        return new List<T>(items, true);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get_Item(int index) {
        return items.get(index);
    }

    public void set_Item(int index, T value) {
        items.set(index, value);
    }

    @Override
    public void addItem(T item) {
        items.add(item);
    }

    public void addRange(Iterable<T> source) {
        for (T item : source) {
            items.add(item);
        }
    }

    public void addRange(T[] source) {
        for (T item : source) {
            items.add(item);
        }
    }

    public void insertItem(int index, T item) {
        items.add(index, item);
    }

    public void insertRange(int index, Iterable<T> source) {
        ArrayList<T> inserted = new ArrayList<>();
        for (T item : source) {
            inserted.add(item);
        }
        items.addAll(index, inserted);
    }

    public List<T> getRange(int index, int count) {
        return new List<T>((Iterable<T>) items.subList(index, index + count));
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public void removeRange(int index, int count) {
        items.subList(index, index + count).clear();
    }

    /** Sorts the items in place (a stable sort). */
    public void sort(java.util.Comparator<? super T> comparison) {
        items.sort(comparison);
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }

    public T[] toArray(T[] template) {
        return items.toArray(template);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
