package com.aspose.imaging.system.collections.Generic;

/**
 * Stand-in for the imaging library's IEnumerable shim: something that gives an iterator.
 */
public interface IGenericEnumerable<T> extends Iterable<T> {
}
