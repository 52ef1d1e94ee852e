/*
 * Declares a public class in the export package with no fields or methods of its own.
 */
package com.jalnotor.export;

public class RecoveredPstWriter {
}
