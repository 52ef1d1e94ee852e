/*
 * Declares MapiFragmentScanner as a public class with no fields or methods.
 */
package com.jalnotor.engine.deep;

public class MapiFragmentScanner {}
