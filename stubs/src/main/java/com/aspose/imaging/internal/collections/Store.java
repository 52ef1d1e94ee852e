package com.aspose.imaging.internal.collections;

/**
 * Plain stand-in for the PostScript interpreter's resource store, which only the (plain)
 * calculators would use: it holds nothing.
 */
public class Store<T> {
}
