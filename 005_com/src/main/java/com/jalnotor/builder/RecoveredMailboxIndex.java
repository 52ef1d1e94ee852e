/*
 * Holds a recovered mailbox as folder nodes keyed by id, one item list per folder, and the ordered
 * top-level folder ids. Callers add folders, then add items by folder id, and adding an item keeps
 * the node's item count equal to its list size. LinkedHashMaps keep folders and items in insertion
 * order, and getAllRecoveredItems flattens every folder's list, dropping repeats by a lowercased
 * key.
 */
package com.jalnotor.builder;

import com.quaderix.model.EmailModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class RecoveredMailboxIndex {

    private final Map<String, RecoveredFolderNode> foldersById = new LinkedHashMap<>();
    private final Map<String, List<EmailModel>> folderItemsById = new LinkedHashMap<>();
    private final List<String> topLevelFolderIds = new ArrayList<>();

    /**
     * Set by callers and only stored here, clamped to zero; it is not computed from the lists.
     */
    private int skippedItemCount;

    public void addFolder(RecoveredFolderNode node, boolean topLevel) {
        // Nodes that are null or have a blank id are ignored.
        if (node == null || isBlank(node.getFolderId())) return;

        // The first node registered for an id wins, and a later node with the same id is not
        // stored, although its topLevel flag still adds the id and its parent id still links it.
        if (!foldersById.containsKey(node.getFolderId())) {
            foldersById.put(node.getFolderId(), node);
        }

        if (topLevel && !topLevelFolderIds.contains(node.getFolderId())) {
            topLevelFolderIds.add(node.getFolderId());
        }

        if (!folderItemsById.containsKey(node.getFolderId())) {
            folderItemsById.put(node.getFolderId(), new ArrayList<>());
        }

        // The parent is linked only if it is already registered, so parents must be added before
        // their children; otherwise the child keeps its parent id but is missing from the parent's
        // child list.
        if (!isBlank(node.getParentFolderId())) {
            RecoveredFolderNode parent = foldersById.get(node.getParentFolderId());
            if (parent != null) {
                parent.addChildFolderId(node.getFolderId());
            }
        }
    }

    public void addItemToFolder(String folderId, EmailModel model) {
        if (isBlank(folderId) || model == null) return;

        List<EmailModel> items = folderItemsById.get(folderId);
        // Items may target an id with no registered folder; a list is created for it, but no node
        // count is updated and the id is not top-level.
        if (items == null) {
            items = new ArrayList<>();
            folderItemsById.put(folderId, items);
        }

        items.add(model);

        RecoveredFolderNode node = foldersById.get(folderId);
        if (node != null) {
            // The count is set from the list size rather than incremented, so node and list stay
            // in step.
            node.setItemCount(items.size());
        }
    }

    public void addItemsToFolder(String folderId, List<EmailModel> models) {
        if (models == null || models.isEmpty()) return;

        for (EmailModel model : models) {
            addItemToFolder(folderId, model);
        }
    }

    public RecoveredFolderNode getFolder(String folderId) {
        return foldersById.get(folderId);
    }

    public Map<String, RecoveredFolderNode> getFoldersById() {
        return Collections.unmodifiableMap(foldersById);
    }

    public List<String> getTopLevelFolderIds() {
        return Collections.unmodifiableList(topLevelFolderIds);
    }

    public List<EmailModel> getFolderItems(String folderId) {
        List<EmailModel> items = folderItemsById.get(folderId);
        if (items == null) return Collections.emptyList();
        return Collections.unmodifiableList(items);
    }

    /**
     * Returns a new read-only map whose values are read-only views of the live lists, so later
     * item additions show through it but folders added later do not appear.
     */
    public Map<String, List<EmailModel>> getFolderItemsById() {
        Map<String, List<EmailModel>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<EmailModel>> entry : folderItemsById.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Walks folders in insertion order and keeps the first item per key; because the key includes
     * the item's folder field, the same message stored with two different folder names is counted
     * twice.
     */
    public List<EmailModel> getAllRecoveredItems() {
        List<EmailModel> result = new ArrayList<>();
        LinkedHashSet<String> seen = new LinkedHashSet<>();

        for (List<EmailModel> items : folderItemsById.values()) {
            if (items == null) continue;
            for (EmailModel model : items) {
                if (model == null) continue;
                String key = buildKey(model);
                if (seen.add(key)) {
                    result.add(model);
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds the deduplicated list on each call, so the cost grows with the total item count.
     */
    public int getTotalRecoveredCount() {
        return getAllRecoveredItems().size();
    }

    public int getSkippedItemCount() {
        return skippedItemCount;
    }

    public void setSkippedItemCount(int skippedItemCount) {
        this.skippedItemCount = Math.max(0, skippedItemCount);
    }

    private String buildKey(EmailModel model) {
        return safe(model.getSubject()) + "|" +
                safe(model.getFrom()) + "|" +
                safe(model.getTo()) + "|" +
                safe(model.getDate()) + "|" +
                safe(model.getMessageClass()) + "|" +
                safe(model.getFolder());
    }

    private String safe(String value) {
        return value == null ? "" : value.trim().toLowerCase();
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
