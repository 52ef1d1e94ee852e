/*
 * Mutable record for one folder in a rebuilt mailbox tree, holding its id, parent id, display
 * name, type label, item count, a confidence value, a synthetic flag and the ids of its children.
 * Every string is trimmed and null is stored as the empty string, so the text getters never return
 * null. Children are held as ids rather than node references, so finding them needs a lookup by
 * id, as RecoveredMailboxIndex does with its map.
 */
package com.jalnotor.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecoveredFolderNode {

    public static final String TYPE_SEARCH_ROOT = "SEARCH_ROOT";
    public static final String TYPE_TOP_OF_STORE = "TOP_OF_STORE";
    public static final String TYPE_DELETED_ITEMS = "DELETED_ITEMS";
    public static final String TYPE_LOST_FOUND = "LOST_FOUND";
    public static final String TYPE_SYNTHETIC = "SYNTHETIC";
    public static final String TYPE_REAL_HINT = "REAL_HINT";

    /**
     * Only the id is final; it is the key RecoveredMailboxIndex stores the node under, while every
     * other field may change after construction.
     */
    private final String folderId;
    private String parentFolderId;
    private String displayName;
    private String folderType;
    private int itemCount;
    /**
     * Stored as given, with no range check.
     */
    private double confidence;
    private boolean synthetic;

    private final List<String> childFolderIds = new ArrayList<>();

    public RecoveredFolderNode(
            String folderId,
            String parentFolderId,
            String displayName,
            String folderType,
            boolean synthetic,
            double confidence
    ) {
        this.folderId = safe(folderId);
        this.parentFolderId = safe(parentFolderId);
        this.displayName = safe(displayName);
        this.folderType = safe(folderType);
        this.synthetic = synthetic;
        this.confidence = confidence;
        this.itemCount = 0;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = safe(parentFolderId);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = safe(displayName);
    }

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = safe(folderType);
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Negative counts clamp to zero, so -3 stores 0.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = Math.max(0, itemCount);
    }

    /**
     * Adds one without the clamp that setItemCount applies.
     */
    public void incrementItemCount() {
        this.itemCount++;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    /**
     * Read-only view over the live list: later addChildFolderId calls show through it, but callers
     * cannot change it.
     */
    public List<String> getChildFolderIds() {
        return Collections.unmodifiableList(childFolderIds);
    }

    /**
     * Trims the id, ignores blank ids and skips duplicates, keeping first-insertion order; the
     * contains check is a linear scan.
     */
    public void addChildFolderId(String childFolderId) {
        String id = safe(childFolderId);
        if (id.isEmpty()) return;
        if (!childFolderIds.contains(id)) {
            childFolderIds.add(id);
        }
    }

    private String safe(String value) {
        return value == null ? "" : value.trim();
    }

    @Override
    public String toString() {
        return "RecoveredFolderNode{" +
                "folderId='" + folderId + '\'' +
                ", parentFolderId='" + parentFolderId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", folderType='" + folderType + '\'' +
                ", itemCount=" + itemCount +
                ", confidence=" + confidence +
                ", synthetic=" + synthetic +
                ", childFolderIds=" + childFolderIds +
                '}';
    }
}
