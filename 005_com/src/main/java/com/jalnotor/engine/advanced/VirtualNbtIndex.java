/*
 * Builds and queries an in-memory tree of recovered node records keyed by positive descriptor id,
 * and keeps nodes without a usable id in a separate orphan list. Nodes enter through addNode,
 * which merges a record whose id is already present into a new combined record and files the id
 * under its parent in a sorted parent-to-children map. fromCandidates turns strong page-scan
 * candidates into synthetic nodes by matching keywords in the page text and grouping pages by file
 * offset. Most queries return new lists sorted by descending confidence, then ascending descriptor
 * id.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory virtual recovery index.
 *
 * This does not modify the PST.
 * It is a parser-side reconstruction layer that organizes recovered node,
 * block and candidate information into a temporary searchable structure.
 */
public class VirtualNbtIndex {

    /**
     * Holds only nodes with a descriptor id above zero, so containsNode and findNode never match
     * zero or negative ids; a repeated id holds the merged record rather than the one last added.
     */
    private final Map<Long, RecoveredNodeContext> nodesByDescriptorId;
    /**
     * Maps a parent id to its child ids, kept sorted ascending and without duplicates; the parent
     * id need not be present in nodesByDescriptorId.
     */
    private final Map<Long, List<Long>> parentToChildren;
    /**
     * Nodes whose descriptor id is zero or negative; they are never merged or deduplicated, so
     * adding the same orphan twice stores it twice.
     */
    private final List<RecoveredNodeContext> orphanNodes;

    public VirtualNbtIndex() {
        this.nodesByDescriptorId = new HashMap<>();
        this.parentToChildren = new HashMap<>();
        this.orphanNodes = new ArrayList<>();
    }

    /**
     * Null input is ignored; non-positive ids go to the orphan list, and positive ids are stored
     * or merged and then linked to their parent.
     */
    public void addNode(RecoveredNodeContext node) {
        if (node == null) {
            return;
        }

        if (node.getDescriptorId() <= 0) {
            orphanNodes.add(node);
            // Keeps the orphan list in the same confidence-then-id order the queries use.
            sortNodes(orphanNodes);
            return;
        }

        RecoveredNodeContext existing = nodesByDescriptorId.get(node.getDescriptorId());
        if (existing == null) {
            nodesByDescriptorId.put(node.getDescriptorId(), node);
        } else {
            // The stored record is passed first, so its non-empty ids and text hints win over the
            // incoming one, and a new object replaces it in the map.
            RecoveredNodeContext merged = merge(existing, node);
            nodesByDescriptorId.put(node.getDescriptorId(), merged);
        }

        // Read back from the map because after a merge the stored object is the merged copy, not
        // the argument.
        RecoveredNodeContext finalNode = nodesByDescriptorId.get(node.getDescriptorId());
        // Only a positive parent id is linked; the parent itself does not have to be indexed yet.
        if (finalNode.getParentDescriptorId() > 0) {
            parentToChildren.computeIfAbsent(finalNode.getParentDescriptorId(), k -> new ArrayList<>());
            List<Long> children = parentToChildren.get(finalNode.getParentDescriptorId());
            if (!children.contains(finalNode.getDescriptorId())) {
                children.add(finalNode.getDescriptorId());
                children.sort(Long::compareTo);
            }
        }
    }

    /**
     * Non-positive ids return null straight away, because such nodes live only in the orphan list
     * and cannot be looked up.
     */
    public RecoveredNodeContext findNode(long descriptorId) {
        if (descriptorId <= 0L) {
            return null;
        }
        return nodesByDescriptorId.get(descriptorId);
    }

    public boolean containsNode(long descriptorId) {
        return nodesByDescriptorId.containsKey(descriptorId);
    }

    /**
     * A keyed node counts as a root when its parent id is unset or names a node missing from the
     * index; every orphan is added too, and the combined list is sorted once.
     */
    public List<RecoveredNodeContext> getRootCandidates() {
        List<RecoveredNodeContext> roots = new ArrayList<>();

        for (RecoveredNodeContext node : nodesByDescriptorId.values()) {
            if (node == null) {
                continue;
            }

            long parentId = node.getParentDescriptorId();
            if (parentId <= 0L || !nodesByDescriptorId.containsKey(parentId)) {
                roots.add(node);
            }
        }

        roots.addAll(orphanNodes);
        sortNodes(roots);
        return roots;
    }

    /**
     * Resolves the stored child ids to node objects and re-sorts them by confidence, so the result
     * order can differ from the ascending id order of the map entry.
     */
    public List<RecoveredNodeContext> getChildren(long parentDescriptorId) {
        List<Long> childIds = parentToChildren.get(parentDescriptorId);
        if (childIds == null || childIds.isEmpty()) {
            // The empty list is returned for unknown parents and parents whose child list is
            // empty.
            return Collections.emptyList();
        }

        List<RecoveredNodeContext> result = new ArrayList<>();
        for (Long childId : childIds) {
            RecoveredNodeContext child = nodesByDescriptorId.get(childId);
            if (child != null) {
                result.add(child);
            }
        }

        sortNodes(result);
        return result;
    }

    public List<RecoveredNodeContext> getAllNodes() {
        List<RecoveredNodeContext> nodes = new ArrayList<>(nodesByDescriptorId.values());
        sortNodes(nodes);
        return nodes;
    }

    public List<RecoveredNodeContext> getOrphanNodes() {
        List<RecoveredNodeContext> copy = new ArrayList<>(orphanNodes);
        sortNodes(copy);
        return copy;
    }

    public boolean isEmpty() {
        return nodesByDescriptorId.isEmpty() && orphanNodes.isEmpty();
    }

    /**
     * Counts keyed nodes plus orphan entries, so a duplicated orphan is counted each time it was
     * added.
     */
    public int size() {
        return nodesByDescriptorId.size() + orphanNodes.size();
    }

    /**
     * Both ids must be positive and the child must already be indexed, otherwise nothing changes.
     */
    public void attachChild(long parentDescriptorId, long childDescriptorId) {
        if (parentDescriptorId <= 0L || childDescriptorId <= 0L) {
            return;
        }

        RecoveredNodeContext child = nodesByDescriptorId.get(childDescriptorId);
        if (child == null) {
            return;
        }

        // Rewrites the child's parent link in place on the stored object.
        child.setParentDescriptorId(parentDescriptorId);

        parentToChildren.computeIfAbsent(parentDescriptorId, k -> new ArrayList<>());
        List<Long> children = parentToChildren.get(parentDescriptorId);

        if (!children.contains(childDescriptorId)) {
            children.add(childDescriptorId);
            children.sort(Long::compareTo);
        }

        // The parent's own child list is updated only if the parent is indexed; the map entry
        // above is recorded either way.
        RecoveredNodeContext parent = nodesByDescriptorId.get(parentDescriptorId);
        if (parent != null) {
            parent.addChildDescriptorId(childDescriptorId);
        }
    }

    /**
     * A node qualifies through its likely-folder flag or through any of four node type strings,
     * matched exactly and case-sensitively.
     */
    public List<RecoveredNodeContext> getLikelyFolderNodes() {
        List<RecoveredNodeContext> result = new ArrayList<>();
        for (RecoveredNodeContext node : nodesByDescriptorId.values()) {
            if (node == null) {
                continue;
            }
            if (node.isLikelyFolder()
                    || "FOLDER".equals(node.getNodeType())
                    || "SEARCH_ROOT".equals(node.getNodeType())
                    || "TOP_OF_STORE".equals(node.getNodeType())
                    || "DELETED_ITEMS".equals(node.getNodeType())) {
                result.add(node);
            }
        }
        sortNodes(result);
        return result;
    }

    public List<RecoveredNodeContext> getLikelyMessageNodes() {
        List<RecoveredNodeContext> result = new ArrayList<>();
        for (RecoveredNodeContext node : nodesByDescriptorId.values()) {
            if (node == null) {
                continue;
            }
            if (node.isLikelyMessage() || "MESSAGE".equals(node.getNodeType())) {
                result.add(node);
            }
        }
        sortNodes(result);
        return result;
    }

    /**
     * Keyed nodes from the other index go through addNode, so an id present in both is merged with
     * this index's record taking precedence; orphans are appended without merging.
     */
    public void merge(VirtualNbtIndex other) {
        if (other == null) {
            return;
        }

        for (RecoveredNodeContext node : other.nodesByDescriptorId.values()) {
            addNode(node);
        }

        for (RecoveredNodeContext orphan : other.orphanNodes) {
            addNode(orphan);
        }
    }

    /**
     * Only strong candidates whose page text looks like a folder or a message become nodes; a null
     * list yields an empty index.
     */
    public static VirtualNbtIndex fromCandidates(List<PageCandidate> candidates) {
        VirtualNbtIndex index = new VirtualNbtIndex();
        if (candidates == null) {
            return index;
        }

        long syntheticDescriptorBase = 1000L;

        for (PageCandidate candidate : candidates) {
            if (candidate == null) {
                continue;
            }

            if (!candidate.isStrongCandidate()) {
                continue;
            }

            // Lower-cased with Locale.ROOT so the keyword checks below are case-insensitive
            // regardless of the default locale.
            String ascii = toAscii(candidate.getPageBytes()).toLowerCase(Locale.ROOT);

            // Each of the five checks adds at most one, so the count ranges from zero to five; for
            // example a page with "subject:" and an "@" scores 2 and is message-like.
            int messageSignals = 0;
            if (ascii.contains("subject:")) messageSignals++;
            if (ascii.contains("from:")) messageSignals++;
            if (ascii.contains("date:")) messageSignals++;
            if (ascii.contains("@")) messageSignals++;
            if (ascii.contains("ipm.note") || ascii.contains("ipm.appointment") || ascii.contains("ipm.contact") || ascii.contains("ipm.task")) messageSignals++;

            boolean folderLike = ascii.contains("inbox")
                    || ascii.contains("deleted")
                    || ascii.contains("search root")
                    || ascii.contains("top of personal folders")
                    || ascii.contains("calendar")
                    || ascii.contains("contacts")
                    || ascii.contains("tasks");

            // Two signals are required, so a page whose only signal is an "@" is not treated as a
            // message.
            boolean messageLike = messageSignals >= 2;

            if (!folderLike && !messageLike) {
                continue;
            }

            // Pages in the same 16384-byte window of the file share one synthetic node; for
            // example offset 81920 gives group 5 and id 1005.
            long descriptorGroup = candidate.getFileOffset() / 16384L;
            long syntheticDescriptorId = syntheticDescriptorBase + descriptorGroup;
            // Mantener padres cerca de los descriptores sintéticos creados a partir de 1000.
            // El parent es 1000 más un múltiplo de 8 para agrupar bloques cercanos;
            // un nodo nunca debe apuntarse a sí mismo como padre.
            long syntheticParentId = descriptorGroup < 4L
                    ? 0L
                    : syntheticDescriptorBase + ((descriptorGroup / 8L) * 8L);
            // Worked cases: group 5 gives parent 1000; groups 0 to 3 get no parent; group 8
            // computes 1008, its own id, and so falls back to 0.
            if (syntheticParentId == syntheticDescriptorId) {
                syntheticParentId = 0L;
            }

            // A later page in the same window updates the node already in the index instead of
            // creating a new one.
            RecoveredNodeContext node = index.findNode(syntheticDescriptorId);
            if (node == null) {
                node = new RecoveredNodeContext();
                node.setDescriptorId(syntheticDescriptorId);
                node.setParentDescriptorId(syntheticParentId);
                node.setRecoveredFromPageScan(true);
                node.setConfidence(candidate.getConfidence());
                node.setStructured(true);
            } else {
                // Confidence only rises: the node keeps the best score of all its pages.
                node.setConfidence(Math.max(node.getConfidence(), candidate.getConfidence()));
            }

            node.addSourcePage(candidate);

            // The first page that supplies bytes is kept as raw data; later pages only add source
            // references.
            if (node.getRawData().length == 0) {
                node.setRawData(candidate.getPageBytes());
            }

            // When a page is both folder-like and message-like, the message branch wins.
            if (messageLike) {
                node.setLikelyMessage(true);
                node.setNodeType("MESSAGE");
                node.setMessageClassHint(extractMessageClass(ascii));
                if (safe(node.getDisplayNameHint()).trim().isEmpty()) {
                    node.setDisplayNameHint("Recovered Message");
                }
            } else if (folderLike) {
                node.setLikelyFolder(true);
                node.setNodeType("FOLDER");
                // The checks run in a fixed order, so a page mentioning both "inbox" and
                // "calendar" is named Inbox.
                if (ascii.contains("inbox")) {
                    node.setDisplayNameHint("Inbox");
                } else if (ascii.contains("deleted")) {
                    node.setDisplayNameHint("Deleted Items");
                } else if (ascii.contains("search root")) {
                    node.setDisplayNameHint("Search Root");
                } else if (ascii.contains("calendar")) {
                    node.setDisplayNameHint("Calendar");
                } else if (ascii.contains("contacts")) {
                    node.setDisplayNameHint("Contacts");
                } else if (ascii.contains("tasks")) {
                    node.setDisplayNameHint("Tasks");
                } else {
                    if (safe(node.getDisplayNameHint()).trim().isEmpty()) {
                        node.setDisplayNameHint("Recovered Folder");
                    }
                }
            }

            node.inferFlagsFromHints();
            // addNode finds the same id already stored and replaces it with a merged copy built
            // from this updated node.
            index.addNode(node);
        }

        return index;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static long inferSyntheticParentId(PageCandidate candidate) {
        if (candidate == null) {
            return 0L;
        }

        long syntheticDescriptorId = 1000L + (candidate.getFileOffset() / 512L);
        if (candidate.getFileOffset() < 4096L) {
            return 0L;
        }

        long bucket = (syntheticDescriptorId / 32L);
        return bucket * 32L;
    }

    /**
     * Message keywords are checked before any folder name, and each matched branch returns early
     * with its own confidence boost.
     */
    private static void inferNodeTypeFromCandidate(RecoveredNodeContext node, PageCandidate candidate) {
        if (node == null || candidate == null) {
            return;
        }

        String ascii = toAscii(candidate.getPageBytes()).toLowerCase(Locale.ROOT);

        if (ascii.contains("ipm.note") || ascii.contains("subject") || ascii.contains("from")) {
            node.setLikelyMessage(true);
            node.setNodeType("MESSAGE");
            node.setMessageClassHint(extractMessageClass(ascii));
            node.setDisplayNameHint("Recovered Message");
            node.boostConfidence(0.15);
            node.setStructured(true);
            return;
        }

        if (ascii.contains("inbox")) {
            node.setLikelyFolder(true);
            node.setNodeType("FOLDER");
            node.setDisplayNameHint("Inbox");
            node.boostConfidence(0.12);
            return;
        }

        if (ascii.contains("deleted")) {
            node.setLikelyFolder(true);
            node.setNodeType("DELETED_ITEMS");
            node.setDisplayNameHint("Deleted Items");
            node.setDeletedLike(true);
            node.boostConfidence(0.12);
            return;
        }

        if (ascii.contains("search root")) {
            node.setLikelyFolder(true);
            node.setNodeType("SEARCH_ROOT");
            node.setDisplayNameHint("Search Root");
            node.boostConfidence(0.12);
            return;
        }

        // With no keyword match, the page type decides: type 1 is treated as a folder and any
        // other value as a message.
        if (candidate.getPageType() == 1) {
            node.setLikelyFolder(true);
            node.setNodeType("FOLDER");
            node.setDisplayNameHint("Recovered Folder");
            node.boostConfidence(0.08);
        } else {
            node.setLikelyMessage(true);
            node.setNodeType("MESSAGE");
            node.setDisplayNameHint("Recovered Message");
            node.boostConfidence(0.05);
        }

        node.inferFlagsFromHints();
    }

    /**
     * The first match in this order wins, so text containing both "ipm.note" and "ipm.task" yields
     * IPM.Task; an empty string means no class was found.
     */
    private static String extractMessageClass(String asciiLower) {
        if (asciiLower.contains("ipm.appointment")) {
            return "IPM.Appointment";
        }
        if (asciiLower.contains("ipm.contact")) {
            return "IPM.Contact";
        }
        if (asciiLower.contains("ipm.task")) {
            return "IPM.Task";
        }
        if (asciiLower.contains("ipm.note")) {
            return "IPM.Note";
        }
        return "";
    }

    /**
     * Each byte outside printable ASCII 32 to 126 becomes a space, so the output length equals the
     * input length and binary data cannot join two keywords.
     */
    private static String toAscii(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            int value = b & 0xFF;
            if (value >= 32 && value <= 126) {
                sb.append((char) value);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Builds a new record instead of changing either argument; positive ids and non-empty hints
     * come from the first argument when present, with the second filling the gaps.
     */
    private RecoveredNodeContext merge(RecoveredNodeContext first, RecoveredNodeContext second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }

        RecoveredNodeContext merged = new RecoveredNodeContext();
        merged.setDescriptorId(first.getDescriptorId() > 0 ? first.getDescriptorId() : second.getDescriptorId());
        merged.setParentDescriptorId(first.getParentDescriptorId() > 0 ? first.getParentDescriptorId() : second.getParentDescriptorId());
        merged.setDataBlockId(first.getDataBlockId() > 0 ? first.getDataBlockId() : second.getDataBlockId());
        merged.setSubNodeBlockId(first.getSubNodeBlockId() > 0 ? first.getSubNodeBlockId() : second.getSubNodeBlockId());

        merged.setNodeType(preferText(first.getNodeType(), second.getNodeType(), "UNKNOWN"));
        merged.setFolderHint(preferText(first.getFolderHint(), second.getFolderHint(), ""));
        merged.setDisplayNameHint(preferText(first.getDisplayNameHint(), second.getDisplayNameHint(), ""));
        merged.setMessageClassHint(preferText(first.getMessageClassHint(), second.getMessageClassHint(), ""));

        // Confidence takes the higher score, and each flag is set if either record sets it.
        merged.setConfidence(Math.max(first.getConfidence(), second.getConfidence()));
        merged.setStructured(first.isStructured() || second.isStructured());
        merged.setRecoveredFromDescriptor(first.isRecoveredFromDescriptor() || second.isRecoveredFromDescriptor());
        merged.setRecoveredFromPageScan(first.isRecoveredFromPageScan() || second.isRecoveredFromPageScan());
        merged.setDeletedLike(first.isDeletedLike() || second.isDeletedLike());
        merged.setLikelyFolder(first.isLikelyFolder() || second.isLikelyFolder());
        merged.setLikelyMessage(first.isLikelyMessage() || second.isLikelyMessage());

        // The longer raw buffer is kept; on equal length the first record's wins.
        byte[] preferredRaw = first.getRawData().length >= second.getRawData().length
                ? first.getRawData()
                : second.getRawData();
        merged.setRawData(preferredRaw);

        // Blocks, source pages and child ids from both records are added to the merged copy, first
        // before second.
        merged.addDataBlocks(first.getDataBlocks());
        merged.addDataBlocks(second.getDataBlocks());
        merged.addSourcePages(first.getSourcePages());
        merged.addSourcePages(second.getSourcePages());

        for (Long childId : first.getChildDescriptorIds()) {
            merged.addChildDescriptorId(childId);
        }
        for (Long childId : second.getChildDescriptorIds()) {
            merged.addChildDescriptorId(childId);
        }

        merged.inferFlagsFromHints();
        return merged;
    }

    /**
     * A first value equal to the fallback counts as empty, so for example "UNKNOWN" from the
     * stored node yields to "FOLDER" from the other; if both are blank the fallback is returned.
     */
    private String preferText(String first, String second, String fallback) {
        if (first != null && !first.trim().isEmpty() && !fallback.equals(first)) {
            return first;
        }
        if (second != null && !second.trim().isEmpty()) {
            return second;
        }
        return fallback;
    }

    /**
     * Sorts in place: higher confidence first, and equal confidence ordered by ascending
     * descriptor id, which keeps results stable across calls.
     */
    private void sortNodes(List<RecoveredNodeContext> nodes) {
        nodes.sort(Comparator
                .comparingDouble(RecoveredNodeContext::getConfidence).reversed()
                .thenComparingLong(RecoveredNodeContext::getDescriptorId));
    }

    @Override
    public String toString() {
        // Reports counts only: keyed nodes, parent ids that have child lists, and orphan entries.
        return "VirtualNbtIndex{"
                + "nodes=" + nodesByDescriptorId.size()
                + ", parents=" + parentToChildren.size()
                + ", orphans=" + orphanNodes.size()
                + "}";
    }
}
