/*
 * Enumerates eight recovery source type constants; no behavior is attached here.
 */
package com.quaderix.model;

public enum RecoverySourceType {
    DESCRIPTOR,
    BLOCK,
    ADVANCED_STRUCTURED,
    PAGE_ORPHAN,
    TEXT_FALLBACK,
    RAW_CARVE,
    LIBPST_FOLDER,
    ASPOSE_FOLDER
}
