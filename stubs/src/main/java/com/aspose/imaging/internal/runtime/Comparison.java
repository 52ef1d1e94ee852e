package com.aspose.imaging.internal.runtime;

import java.util.Comparator;

/**
 * Stand-in for the imaging library's Comparison delegate (.NET Comparison&lt;T&gt;): a comparator.
 */
public interface Comparison<T> extends Comparator<T> {
}
