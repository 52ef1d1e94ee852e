/*
 * Recovery levels; RecoveryContext starts at STANDARD and substitutes it for null.
 */
package com.jalnotor.engine;

public enum RecoveryMode {
    STANDARD,
    ADVANCED,
    DEEP
}
