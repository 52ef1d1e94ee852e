/*
 * Builds a RecoveredMailboxIndex of folders and messages from a RecoveryResult. build copies the
 * skipped-item count, removes duplicates from each of the three input lists with extractModels,
 * and then adds folders in a fixed order: search root, deleted items, a top-of-store root with one
 * child per recognised folder name, numbered synthetic folders, and Lost & Found. Each recovered
 * message is named by RecoveredFolderClassifier and passed through normalizeDisplayFolder and
 * isKnownFolder. Messages with no known folder are split by hasMeaningfulCore between synthetic
 * buckets and Lost & Found. Synthetic folders are picked by hash and may stay empty; every other
 * folder is added only when it has messages.
 */
package com.jalnotor.builder;

import com.quaderix.model.EmailModel;
import com.quaderix.model.RecoveredItem;
import com.quaderix.model.RecoveryResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RecoveryTreeBuilder {

    /**
     * Fixed ids of the root folders. Ids of child folders under the top-of-store root are derived
     * from ID_TOP_OF_STORE in buildChildFolderId.
     */
    public static final String ID_SEARCH_ROOT = "root_search_root";
    public static final String ID_TOP_OF_STORE = "root_top_of_store";
    public static final String ID_DELETED_ITEMS = "root_deleted_items";
    public static final String ID_LOST_FOUND = "root_lost_found";

    /**
     * A null result yields an empty index with no folders, not an exception.
     */
    public RecoveredMailboxIndex build(RecoveryResult result) {
        RecoveredMailboxIndex index = new RecoveredMailboxIndex();
        if (result == null) {
            return index;
        }

        // A null skipped list counts as zero.
        index.setSkippedItemCount(result.getSkippedItems() == null ? 0 : result.getSkippedItems().size());

        // Duplicates are removed within each list only, so a message present in both the
        // search-root and recovered lists is placed in both folders.
        List<EmailModel> searchRootItems = extractModels(result.getSearchRootItems());
        List<EmailModel> deletedItems = extractModels(result.getDeletedItems());
        List<EmailModel> strongItems = extractModels(result.getRecoveredItems());

        if (!searchRootItems.isEmpty()) {
            RecoveredFolderNode searchRoot = new RecoveredFolderNode(
                    ID_SEARCH_ROOT,
                    "",
                    "Search Root",
                    "SEARCH_ROOT",
                    true,
                    0.70d
            );
            // The folder is registered before items are added under its id. Every later block
            // keeps the same order.
            index.addFolder(searchRoot, true);
            index.addItemsToFolder(ID_SEARCH_ROOT, searchRootItems);
        }

        if (!deletedItems.isEmpty()) {
            RecoveredFolderNode deletedRoot = new RecoveredFolderNode(
                    ID_DELETED_ITEMS,
                    "",
                    "Deleted Items",
                    "DELETED_ITEMS",
                    true,
                    0.85d
            );
            index.addFolder(deletedRoot, true);
            index.addItemsToFolder(ID_DELETED_ITEMS, deletedItems);
        }

        // Phân loại item còn lại
        Map<String, List<EmailModel>> knownFolders = new LinkedHashMap<String, List<EmailModel>>();
        List<EmailModel> unknownStrong = new ArrayList<EmailModel>();
        List<EmailModel> lostFound = new ArrayList<EmailModel>();

        // Null entries are skipped, so they land in no folder.
        for (EmailModel model : strongItems) {
            if (model == null) {
                continue;
            }

            String classified = RecoveredFolderClassifier.classify(model);
            // Normalising before the known-folder check lets a classifier answer like "sent"
            // become "Sent Items" and match. A blank answer becomes "Recovered Items", which is
            // not known, so that message goes on to the score test.
            classified = normalizeDisplayFolder(classified);

            if (isKnownFolder(classified)) {
                // The map key is the normalised name with its original casing. The LinkedHashMap
                // keeps first-seen order, and child folders are created in that order.
                addMapItem(knownFolders, classified, model);
                continue;
            }

            // Unknown-folder messages with at least two content signals go to synthetic buckets;
            // the rest go to Lost & Found.
            if (hasMeaningfulCore(model)) {
                unknownStrong.add(model);
            } else {
                lostFound.add(model);
            }
        }

        // Top of store theo tên folder rõ ràng
        if (!knownFolders.isEmpty()) {
            RecoveredFolderNode topRoot = new RecoveredFolderNode(
                    ID_TOP_OF_STORE,
                    "",
                    "Top Of Personal Folder",
                    "TOP_OF_STORE",
                    true,
                    0.82d
            );
            index.addFolder(topRoot, true);

            for (Map.Entry<String, List<EmailModel>> entry : knownFolders.entrySet()) {
                String folderName = entry.getKey();
                List<EmailModel> folderItems = entry.getValue();

                // For example, "Sent Items" gives the id "root_top_of_store_sent_items".
                String childId = buildChildFolderId(ID_TOP_OF_STORE, folderName);
                RecoveredFolderNode child = new RecoveredFolderNode(
                        childId,
                        ID_TOP_OF_STORE,
                        folderName,
                        "REAL_HINT",
                        true,
                        0.76d
                );
                index.addFolder(child, false);
                index.addItemsToFolder(childId, folderItems);
            }
        }

        // Synthetic buckets
        if (!unknownStrong.isEmpty()) {
            // For example, 30 messages give 2 buckets and 100 give 3.
            int bucketCount = computeSyntheticBucketCount(unknownStrong.size());
            // All bucket folders are created before the next loop, because that loop adds messages
            // by folder id. Bucket numbers run from 1 to bucketCount.
            for (int bucket = 1; bucket <= bucketCount; bucket++) {
                String folderId = "synthetic_folder_" + bucket;
                String displayName = "Folder #" + bucket;

                RecoveredFolderNode synthetic = new RecoveredFolderNode(
                        folderId,
                        "",
                        displayName,
                        "SYNTHETIC",
                        true,
                        0.60d
                );
                index.addFolder(synthetic, true);
            }

            for (EmailModel model : unknownStrong) {
                // The bucket depends only on the message's key, so equal keys always share a
                // folder.
                int bucket = computeSyntheticBucket(model, bucketCount);
                String folderId = "synthetic_folder_" + bucket;
                index.addItemToFolder(folderId, model);
            }
        }

        if (!lostFound.isEmpty()) {
            RecoveredFolderNode lostFoundRoot = new RecoveredFolderNode(
                    ID_LOST_FOUND,
                    "",
                    "Lost & Found",
                    "LOST_FOUND",
                    true,
                    0.55d
            );
            index.addFolder(lostFoundRoot, true);
            index.addItemsToFolder(ID_LOST_FOUND, lostFound);
        }

        return index;
    }

    /**
     * Keeps the first EmailModel for each buildKey value and preserves input order. A null list, a
     * null item or an item without an email contributes nothing.
     */
    private List<EmailModel> extractModels(List<RecoveredItem> items) {
        List<EmailModel> result = new ArrayList<EmailModel>();
        Set<String> seen = new LinkedHashSet<String>();

        if (items == null) {
            return result;
        }

        for (RecoveredItem item : items) {
            if (item == null || item.getEmail() == null) {
                continue;
            }
            EmailModel model = item.getEmail();
            String key = buildKey(model);
            // Set.add returns false for a key already seen, so later copies are dropped.
            if (seen.add(key)) {
                result.add(model);
            }
        }

        return result;
    }

    private void addMapItem(Map<String, List<EmailModel>> map,
                            String folderName,
                            EmailModel model) {
        List<EmailModel> list = map.get(folderName);
        if (list == null) {
            list = new ArrayList<EmailModel>();
            map.put(folderName, list);
        }
        list.add(model);
    }

    /**
     * Lower-cases the name and turns spaces and both slash kinds into underscores.
     */
    private String buildChildFolderId(String parentId, String folderName) {
        return parentId + "_" + folderName.toLowerCase(Locale.ENGLISH)
                .replace(' ', '_')
                .replace('/', '_')
                .replace('\\', '_');
    }

    /**
     * The comparison is trimmed and ignores case. "deleted items" is on the list, so classified
     * deleted messages go under the top-of-store root, not under ID_DELETED_ITEMS.
     */
    private boolean isKnownFolder(String folderName) {
        String f = safe(folderName).toLowerCase(Locale.ENGLISH);
        return "inbox".equals(f)
                || "sent items".equals(f)
                || "drafts".equals(f)
                || "calendar".equals(f)
                || "contacts".equals(f)
                || "tasks".equals(f)
                || "notes".equals(f)
                || "deleted items".equals(f);
    }

    /**
     * Maps singular or short names to the display names isKnownFolder accepts, comparing without
     * case. Any other non-blank name is returned trimmed but unchanged.
     */
    private String normalizeDisplayFolder(String folderName) {
        String f = safe(folderName);
        if (f.isEmpty()) {
            return "Recovered Items";
        }
        if ("sent".equalsIgnoreCase(f)) {
            return "Sent Items";
        }
        if ("deleted".equalsIgnoreCase(f)) {
            return "Deleted Items";
        }
        if ("contact".equalsIgnoreCase(f)) {
            return "Contacts";
        }
        if ("task".equalsIgnoreCase(f)) {
            return "Tasks";
        }
        if ("note".equalsIgnoreCase(f)) {
            return "Notes";
        }
        return f;
    }

    /**
     * Scores five signals and needs two. For example, subject "(Recovered Message)" with a sender
     * and a date scores 2 and passes. The same message without a date scores 1 and goes to Lost &
     * Found.
     */
    private boolean hasMeaningfulCore(EmailModel model) {
        if (model == null) {
            return false;
        }

        String subject = safe(model.getSubject());
        String from = safe(model.getFrom());
        String date = safe(model.getDate());
        // The body is stripped of markup first, so tags alone cannot reach the length threshold.
        String body = stripHtml(safe(model.getBody()));
        String messageClass = safe(model.getMessageClass());

        int score = 0;
        if (!subject.isEmpty() && !subject.equalsIgnoreCase("(Recovered Message)")
                && !subject.equalsIgnoreCase("(Recovered Email)")) {
            score++;
        }
        if (!from.isEmpty()) {
            score++;
        }
        if (!date.isEmpty()) {
            score++;
        }
        if (!messageClass.isEmpty() && messageClass.toLowerCase(Locale.ENGLISH).startsWith("ipm.")) {
            score++;
        }
        // The 40-character minimum applies to the text after stripping and trimming.
        if (body.length() >= 40) {
            score++;
        }

        return score >= 2;
    }

    /**
     * Ranges: 1–25 messages give 1 bucket, 26–75 give 2, and more than 75 give 3.
     */
    private int computeSyntheticBucketCount(int itemCount) {
        if (itemCount <= 0) {
            return 0;
        }
        if (itemCount <= 25) {
            return 1;
        }
        if (itemCount <= 75) {
            return 2;
        }
        return 3;
    }

    /**
     * With one bucket no hashing is done.
     */
    private int computeSyntheticBucket(EmailModel model, int bucketCount) {
        if (bucketCount <= 1) {
            return 1;
        }

        String fingerprint = buildKey(model);
        int hash = Math.abs(fingerprint.hashCode());
        // Maps the hash into 1..bucketCount. For example, hash 7 with 3 buckets gives 7 % 3 + 1 =
        // 2.
        return (hash % bucketCount) + 1;
    }

    /**
     * Six trimmed header fields joined by "|". The body is not part of the key, so messages that
     * differ only in body count as duplicates.
     */
    private String buildKey(EmailModel model) {
        return safe(model.getSubject()) + "|" +
                safe(model.getFrom()) + "|" +
                safe(model.getTo()) + "|" +
                safe(model.getDate()) + "|" +
                safe(model.getMessageClass()) + "|" +
                safe(model.getFolder());
    }

    /**
     * Tags become spaces so that words on either side stay apart. Only &nbsp; and &amp; are
     * decoded, and runs of whitespace collapse to one space.
     */
    private String stripHtml(String text) {
        if (text == null) {
            return "";
        }
        // The flags make the tag match ignore case and span line breaks, so a tag split across
        // lines is still removed.
        return text.replaceAll("(?is)<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    /**
     * Null becomes "", and any other value is trimmed, so callers can test with isEmpty and
     * compare directly.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
