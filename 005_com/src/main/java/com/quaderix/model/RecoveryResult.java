/*
 * Holds the outcome of a recovery run in seven lists, five of RecoveredItem and two of
 * RecoveredNodeContext, and derives counts and verdicts from their sizes. Strong counts are
 * recovered plus deleted items, weak counts are search-root plus lost-and-found items, and the
 * total is the two added together. Callers fill the lists through the getters, and every count
 * method reads the current sizes each time it is called.
 */
package com.quaderix.model;

import com.jalnotor.engine.advanced.RecoveredNodeContext;

import java.util.ArrayList;
import java.util.List;

public class RecoveryResult {
    private final List<RecoveredItem> recoveredItems = new ArrayList<>();
    private final List<RecoveredItem> deletedItems = new ArrayList<>();
    private final List<RecoveredItem> searchRootItems = new ArrayList<>();
    private final List<RecoveredItem> lostAndFoundItems = new ArrayList<>();
    /**
     * Skipped items are kept apart; no count or verdict below reads this list.
     */
    private final List<RecoveredItem> skippedItems = new ArrayList<>();
    private final List<RecoveredNodeContext> structuredFolderNodes = new ArrayList<>();
    private final List<RecoveredNodeContext> structuredMessageNodes = new ArrayList<>();

    /**
     * Returns the backing list itself rather than a copy, so adding to it changes this result.
     */
    public List<RecoveredItem> getRecoveredItems() {
        return recoveredItems;
    }

    public List<RecoveredItem> getDeletedItems() {
        return deletedItems;
    }

    public List<RecoveredItem> getSearchRootItems() {
        return searchRootItems;
    }

    public List<RecoveredItem> getLostAndFoundItems() {
        return lostAndFoundItems;
    }

    public List<RecoveredItem> getSkippedItems() {
        return skippedItems;
    }


    public List<RecoveredNodeContext> getStructuredFolderNodes() {
        return structuredFolderNodes;
    }

    public List<RecoveredNodeContext> getStructuredMessageNodes() {
        return structuredMessageNodes;
    }

    public int getStrongRecoveredCount() {
        return recoveredItems.size() + deletedItems.size();
    }

    public int getWeakRecoveredCount() {
        return searchRootItems.size() + lostAndFoundItems.size();
    }

    public int getTotalRecoveredCount() {
        return recoveredItems.size()
                + deletedItems.size()
                + searchRootItems.size()
                + lostAndFoundItems.size();
    }

    /**
     * Needs at least three strong items: two recovered plus one deleted gives 3 and passes, while
     * weak items alone never count toward it.
     */
    public boolean hasEnoughValidItems() {
        return getStrongRecoveredCount() >= 3;
    }

    public boolean isOnlyWeakRecovery() {
        return getStrongRecoveredCount() == 0 && getWeakRecoveredCount() > 0;
    }

    public boolean isCompletelyInvalid() {
        return getTotalRecoveredCount() == 0;
    }
}
