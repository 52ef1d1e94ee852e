/*
 * Immutable pair of an entry id string and a display name, both fixed at construction and only
 * read back; nulls are kept as given.
 */
package com.quaderix.model;

public class AsposeFolderRef {
    private final String entryId;
    private final String displayName;

    public AsposeFolderRef(String entryId, String displayName) {
        this.entryId = entryId;
        this.displayName = displayName;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
