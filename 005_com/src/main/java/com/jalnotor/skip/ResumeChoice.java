/*
 * Three options a user can pick when an earlier export exists.
 */
package com.jalnotor.skip;

public enum ResumeChoice {
    CONTINUE,
    START_FRESH,
    CANCEL
}
