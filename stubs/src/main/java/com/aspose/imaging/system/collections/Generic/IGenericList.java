package com.aspose.imaging.system.collections.Generic;

/**
 * Stand-in for the imaging library's IList&lt;T&gt; shim: an indexed list.
 */
public interface IGenericList<T> extends IGenericEnumerable<T> {
    int size();

    T get_Item(int index);

    void addItem(T item);
}
