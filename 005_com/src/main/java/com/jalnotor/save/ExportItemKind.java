package com.jalnotor.save;

/**
 * Kind of item being exported.
 */
public enum ExportItemKind {
    /**
     * PstSaveFilterCriteria.acceptsKind maps each constant to one include flag.
     */
    EMAIL,
    CALENDAR,
    TASK,
    NOTE,
    CONTACT
}
