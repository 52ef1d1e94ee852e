/*
 * Declares a public class with no fields or methods.
 */
package com.jalnotor.engine.advanced;

public class UnicodeBbtPageParser {

}
