/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package com.jalnotor.engine.advanced;

public class LocalDescriptorParser {
}
