/*
 * Rebuilds descriptor nodes from scanned page candidates by running two page parsers over each
 * usable page, pooling their descriptor and block entries, and then turning descriptors into
 * scored node contexts. Block entries are grouped by normalized block id so that each node can
 * look up its data and sub-node blocks. A node's confidence grows through a series of boosts:
 * source page kind, block matches, parent links and name hints. Node kind is taken from folder or
 * message flags, and later from hint text. Nodes below the keep thresholds are dropped. The
 * survivors are linked to their parents, refined by name hints, and returned with the pooled
 * entries.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * High-level recovery engine.
 *
 * <p>Pipeline:
 * pages -> candidates -> nodes -> parent-child linking -> traversal hints
 */
public class DescriptorRecoveryEngine {

    /**
     * One instance of each parser is held here and shared by every recover call made on this
     * engine.
     */
    private final NbtPageParser nbtPageParser = new NbtPageParser();
    private final BbtPageParser bbtPageParser = new BbtPageParser();

    /**
     * Main recovery entry.
     *
     * @param candidates page candidates
     * @param fileLength pst file length, passed on to the BBT page parser
     */
    public DescriptorRecoveryResult recover(List<PageCandidate> candidates, long fileLength) {
        // Null or empty input gives the shared empty result, and the parsers are never invoked.
        if (candidates == null || candidates.isEmpty()) {
            return DescriptorRecoveryResult.empty();
        }

        // From here on, the filtered list is used both for parsing and for mapping descriptors
        // back to their source pages.
        List<PageCandidate> usableCandidates = filterUsableCandidates(candidates);
        if (usableCandidates.isEmpty()) {
            return DescriptorRecoveryResult.empty();
        }

        List<DescriptorEntry> descriptorEntries = new ArrayList<>();
        List<BbtEntry> bbtEntries = new ArrayList<>();

        for (PageCandidate page : usableCandidates) {
            if (page == null) {
                continue;
            }

            // Both parsers run on every usable page, since pages are not split by kind first; a
            // parser that returns null or an empty list simply contributes nothing.
            List<DescriptorEntry> parsedDescriptors = nbtPageParser.parse(page);
            if (parsedDescriptors != null && !parsedDescriptors.isEmpty()) {
                descriptorEntries.addAll(parsedDescriptors);
            }

            List<BbtEntry> parsedBbtEntries = bbtPageParser.parse(page, fileLength);
            if (parsedBbtEntries != null && !parsedBbtEntries.isEmpty()) {
                bbtEntries.addAll(parsedBbtEntries);
            }
        }

        // Deduplication must come before map building and node creation, so that each later step
        // sees only usable entries with a non-zero id.
        descriptorEntries = deduplicateDescriptors(descriptorEntries);
        bbtEntries = deduplicateBbtEntries(bbtEntries);

        HashMap<Long, List<BbtEntry>> bbtMap = buildBbtMap(bbtEntries);
        List<RecoveredNodeContext> nodes = toRecoveredNodes(descriptorEntries, bbtMap, usableCandidates);

        return new DescriptorRecoveryResult(descriptorEntries, bbtEntries, nodes);
    }

    /**
     * Keep only pages that have real signal.
     */
    private List<PageCandidate> filterUsableCandidates(List<PageCandidate> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return Collections.emptyList();
        }

        List<PageCandidate> usable = new ArrayList<>();
        for (PageCandidate candidate : candidates) {
            if (candidate == null) {
                continue;
            }

            if (candidate.isStrongCandidate()
                    || candidate.isUsableCandidate()
                    || candidate.hasPayload()) {
                usable.add(candidate);
            }
        }

        usable.sort(Comparator.naturalOrder());
        return usable;
    }

    /**
     * Deduplicate descriptor entries.
     *
     * <p>Safe composite key:
     * descriptorId + parentId + dataBlockId + subNodeBlockId + sourcePageOffset + recordOffset
     */
    private List<DescriptorEntry> deduplicateDescriptors(List<DescriptorEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }

        Map<String, DescriptorEntry> bestByCompositeKey = new LinkedHashMap<>();

        for (DescriptorEntry entry : entries) {
            // Ids of zero, and ids that normalize to zero, are skipped, so every surviving entry
            // has a positive descriptor id.
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long descriptorId = normalizeDescriptorId(entry.getDescriptorId());
            if (descriptorId == 0L) {
                continue;
            }

            long parentId = normalizeDescriptorId(entry.getParentDescriptorId());
            long dataBlockId = VirtualBbtIndex.normalizeBlockId(entry.getDataBlockId());
            long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(entry.getSubNodeBlockId());
            long sourceOffset = normalizeOffset(entry.getSourcePageOffset());
            // A negative record offset is clamped to 0, so negative and zero record offsets share
            // one key.
            int recordOffset = Math.max(0, entry.getRecordOffsetInPage());

            // Page and record offsets are part of the key, so the same descriptor found on two
            // pages stays as two entries here. They are only merged later, in toRecoveredNodes,
            // whose key leaves offsets out.
            String compositeKey = descriptorId + "|" + parentId + "|" + dataBlockId + "|"
                    + subNodeBlockId + "|" + sourceOffset + "|" + recordOffset;

            DescriptorEntry existing = bestByCompositeKey.get(compositeKey);
            if (existing == null || isBetterDescriptor(entry, existing)) {
                bestByCompositeKey.put(compositeKey, entry);
            }
        }

        List<DescriptorEntry> result = new ArrayList<>(bestByCompositeKey.values());
        result.sort(Comparator
                .comparingLong((DescriptorEntry e) -> normalizeDescriptorId(e.getDescriptorId()))
                .thenComparing(Comparator.comparingDouble(DescriptorEntry::getConfidence).reversed())
                .thenComparingLong(e -> normalizeOffset(e.getSourcePageOffset()))
                .thenComparingInt(DescriptorEntry::getRecordOffsetInPage));

        return result;
    }

    /**
     * Keep usable BBT entries with a non-zero block id, sorted by block id and then by confidence (highest first).
     */
    private List<BbtEntry> deduplicateBbtEntries(List<BbtEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }

        List<BbtEntry> result = new ArrayList<>();

        for (BbtEntry entry : entries) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(entry.getBlockId());
            if (normalizedBlockId == 0L) {
                continue;
            }

            result.add(entry);
        }

        result.sort(Comparator
                .comparingLong((BbtEntry e) -> VirtualBbtIndex.normalizeBlockId(e.getBlockId()))
                .thenComparing(Comparator.comparingDouble(BbtEntry::getConfidence).reversed()));

        return result;
    }

    /**
     * Groups usable entries by normalized block id, skipping id 0, and sorts each group by
     * confidence with the highest first, so the first element of a group is its strongest entry.
     */
    private HashMap<Long, List<BbtEntry>> buildBbtMap(List<BbtEntry> entries) {
        HashMap<Long, List<BbtEntry>> map = new HashMap<>();

        for (BbtEntry entry : entries) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(entry.getBlockId());
            if (normalizedBlockId == 0L) {
                continue;
            }

            map.computeIfAbsent(normalizedBlockId, k -> new ArrayList<>()).add(entry);
        }

        for (List<BbtEntry> list : map.values()) {
            list.sort(Comparator.comparingDouble(BbtEntry::getConfidence).reversed());
        }

        return map;
    }

    /**
     * Each step depends on the one before it: the source page and block hints set flags and
     * boosts, inferNodeKind reads the folder and message flags, and shouldKeepNode reads the
     * resulting confidence. Nodes are merged by key, then linked to parents, then refined by name
     * hints, and finally sorted by confidence descending with ties broken by ascending descriptor
     * id.
     */
    private List<RecoveredNodeContext> toRecoveredNodes(List<DescriptorEntry> descriptorEntries,
                                                        HashMap<Long, List<BbtEntry>> bbtMap,
                                                        List<PageCandidate> candidates) {
        if (descriptorEntries == null || descriptorEntries.isEmpty()) {
            return Collections.emptyList();
        }

        Map<Long, PageCandidate> sourcePageByOffset = buildPageOffsetMap(candidates);
        Map<String, RecoveredNodeContext> bestNodeByCompositeKey = new LinkedHashMap<>();

        for (DescriptorEntry descriptor : descriptorEntries) {
            if (descriptor == null || !descriptor.isUsable()) {
                continue;
            }

            RecoveredNodeContext node = new RecoveredNodeContext();
            node.setDescriptorId(normalizeDescriptorId(descriptor.getDescriptorId()));
            node.setParentDescriptorId(normalizeDescriptorId(descriptor.getParentDescriptorId()));
            node.setDataBlockId(VirtualBbtIndex.normalizeBlockId(descriptor.getDataBlockId()));
            node.setSubNodeBlockId(VirtualBbtIndex.normalizeBlockId(descriptor.getSubNodeBlockId()));
            node.setRecoveredFromDescriptor(true);
            node.setStructured(true);
            // Starting from the descriptor's confidence, each positive id adds 0.01; for example,
            // 0.30 with both ids set becomes 0.32 before any page or block boosts.
            node.setConfidence(descriptor.getConfidence());

            if (node.getDescriptorId() > 0L) {
                node.boostConfidence(0.01);
            }
            if (node.getParentDescriptorId() > 0L) {
                node.boostConfidence(0.01);
            }

            attachSourcePage(node, descriptor, sourcePageByOffset);
            attachBlockHints(node, bbtMap);
            inferNodeKind(node);
            node.absorbClassificationEvidence();

            if (!shouldKeepNode(node)) {
                continue;
            }

            String key = buildRecoveredNodeKey(node);
            RecoveredNodeContext existing = bestNodeByCompositeKey.get(key);

            // The first node with a key is kept. Later nodes with the same key only add their
            // evidence to it and can raise its confidence to their own if theirs is higher; they
            // never lower it.
            if (existing == null) {
                bestNodeByCompositeKey.put(key, node);
            } else {
                existing.mergeEvidenceFrom(node);
                existing.absorbClassificationEvidence();
                if (node.getConfidence() > existing.getConfidence()) {
                    existing.setConfidence(node.getConfidence());
                }
            }
        }

        List<RecoveredNodeContext> nodes = new ArrayList<>(bestNodeByCompositeKey.values());

        linkParentChildRelationships(nodes);
        refineRootsAndSystemFolders(nodes);

        nodes.sort(Comparator
                .comparingDouble(RecoveredNodeContext::getConfidence)
                .reversed()
                .thenComparingLong(RecoveredNodeContext::getDescriptorId));

        return nodes;
    }

    /**
     * Several nodes can share one descriptor id, because the node key also includes the parent and
     * block ids. The id map keeps the highest-confidence node for each id, and on a tie the first
     * one seen wins. Only that node receives child ids.
     */
    private void linkParentChildRelationships(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        Map<Long, RecoveredNodeContext> byId = new HashMap<>();
        for (RecoveredNodeContext node : nodes) {
            if (node == null || node.getDescriptorId() <= 0L) {
                continue;
            }

            RecoveredNodeContext existing = byId.get(node.getDescriptorId());
            if (existing == null || node.getConfidence() > existing.getConfidence()) {
                byId.put(node.getDescriptorId(), node);
            }
        }

        for (RecoveredNodeContext node : nodes) {
            if (node == null) {
                continue;
            }

            long parentId = normalizeDescriptorId(node.getParentDescriptorId());
            if (parentId <= 0L) {
                continue;
            }

            RecoveredNodeContext parent = byId.get(parentId);
            // A node that names itself as its parent is not linked to itself.
            if (parent == null || parent == node) {
                continue;
            }

            parent.addChildDescriptorId(node.getDescriptorId());

            // A parent not already marked as a message becomes a folder and gains 0.08 for each
            // child linked. For example, a parent with three children gains 0.24 in this pass.
            if (!parent.isLikelyMessage()) {
                parent.setLikelyFolder(true);
                if ("UNKNOWN".equals(parent.getNodeType())) {
                    parent.setNodeType("FOLDER");
                }
                parent.boostConfidence(0.08);
                parent.inferFlagsFromHints();
            }
        }
    }

    /**
     * Lightweight traversal hints for common folder naming.
     *
     * <p>Not a full tree engine.
     */
    private void refineRootsAndSystemFolders(List<RecoveredNodeContext> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        for (RecoveredNodeContext node : nodes) {
            if (node == null) {
                continue;
            }

            // The three hints are lower-cased and joined with spaces, so a match is
            // case-insensitive and may span two hints.
            String hints = lower(node.getDisplayNameHint()) + " "
                    + lower(node.getFolderHint()) + " "
                    + lower(node.getMessageClassHint());

            if (!node.hasParentLink()) {
                if (hints.contains("search root")) {
                    node.setNodeType("SEARCH_ROOT");
                    node.setLikelyFolder(true);
                    node.boostConfidence(0.05);
                } else if (hints.contains("top of store") || hints.contains("top of personal folders")) {
                    node.setNodeType("TOP_OF_STORE");
                    node.setLikelyFolder(true);
                    node.boostConfidence(0.05);
                }
            }

            if (hints.contains("deleted")) {
                node.setNodeType("DELETED_ITEMS");
                node.setLikelyFolder(true);
                node.boostConfidence(0.04);
            }

            node.inferFlagsFromHints();
            node.absorbClassificationEvidence();
        }
    }

    /**
     * When several candidates share one file offset, the one that sorts first by compareTo wins.
     * Negative offsets are skipped, so descriptors whose source offset is negative never match a
     * page.
     */
    private Map<Long, PageCandidate> buildPageOffsetMap(List<PageCandidate> candidates) {
        Map<Long, PageCandidate> pageByOffset = new HashMap<>();
        if (candidates == null) {
            return pageByOffset;
        }

        for (PageCandidate candidate : candidates) {
            if (candidate == null) {
                continue;
            }

            long offset = normalizeOffset(candidate.getFileOffset());
            if (offset < 0L) {
                continue;
            }

            PageCandidate existing = pageByOffset.get(offset);
            if (existing == null || candidate.compareTo(existing) < 0) {
                pageByOffset.put(offset, candidate);
            }
        }

        return pageByOffset;
    }

    private void attachSourcePage(RecoveredNodeContext node,
                                  DescriptorEntry descriptor,
                                  Map<Long, PageCandidate> sourcePageByOffset) {
        if (node == null || descriptor == null || sourcePageByOffset == null || sourcePageByOffset.isEmpty()) {
            return;
        }

        long sourceOffset = normalizeOffset(descriptor.getSourcePageOffset());
        if (sourceOffset < 0L) {
            return;
        }

        PageCandidate page = sourcePageByOffset.get(sourceOffset);
        if (page == null) {
            return;
        }

        node.addSourcePage(page);

        // Index-like pages are checked first, so a page that is both index-like and data-like
        // gives only the 0.03 boost.
        if (page.isIndexLike()) {
            node.boostConfidence(0.03);
        } else if (page.isDataLike()) {
            node.boostConfidence(0.02);
        }

        // The placeholder is set only when no display name is present, so a real name is never
        // overwritten.
        if (page.isDenseTextLike() && isBlank(node.getDisplayNameHint())) {
            node.setDisplayNameHint("Recovered Text/Data Node");
        }
    }

    private void attachBlockHints(RecoveredNodeContext node, HashMap<Long, List<BbtEntry>> bbtMap) {
        if (node == null || bbtMap == null || bbtMap.isEmpty()) {
            return;
        }

        long dataBlockId = VirtualBbtIndex.normalizeBlockId(node.getDataBlockId());
        long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(node.getSubNodeBlockId());
        // A zero id maps to an empty list, and an id missing from the map yields null. Both count
        // as having no block, and bestBbtConfidence returns 0.0 for either.
        List<BbtEntry> dataEntries = dataBlockId == 0L ? Collections.emptyList() : bbtMap.get(dataBlockId);
        List<BbtEntry> subNodeEntries = subNodeBlockId == 0L ? Collections.emptyList() : bbtMap.get(subNodeBlockId);

        boolean hasDataBlock = dataEntries != null && !dataEntries.isEmpty();
        boolean hasSubNodeBlock = subNodeEntries != null && !subNodeEntries.isEmpty();

        double dataBoost = bestBbtConfidence(dataEntries);
        double subBoost = bestBbtConfidence(subNodeEntries);

        if (hasDataBlock && hasSubNodeBlock) {
            node.boostConfidence(0.12 + Math.min(0.10, (dataBoost + subBoost) / 2.0 * 0.20));
        } else if (hasDataBlock || hasSubNodeBlock) {
            // With one block whose best confidence is 0.2, the boost is 0.06 + 0.03 = 0.09. From a
            // confidence of 0.4 upward, the extra part is capped at 0.06, so the boost is at most
            // 0.12.
            node.boostConfidence(0.06 + Math.min(0.06, Math.max(dataBoost, subBoost) * 0.15));
        }

        // A sub-node block alone marks the node as a folder, and a data block alone marks it as a
        // message; with both present, neither flag is set.
        if (hasSubNodeBlock && !hasDataBlock) {
            node.setLikelyFolder(true);
            if (isBlank(node.getFolderHint())) {
                node.setFolderHint("Recovered Folder");
            }
        } else if (hasDataBlock && !hasSubNodeBlock) {
            node.setLikelyMessage(true);
            if (isBlank(node.getMessageClassHint())) {
                node.setMessageClassHint("IPM.Note");
            }
        } else if (hasDataBlock && hasSubNodeBlock) {
            node.boostConfidence(0.03);
        }
    }

    /**
     * The folder flag takes precedence over the message flag. Within folders, the deleted check
     * runs first, then the search root check, then the top-of-store check, and any other folder
     * becomes FOLDER.
     */
    private void inferNodeKind(RecoveredNodeContext node) {
        if (node == null) {
            return;
        }

        if (node.isLikelyFolder()) {
            if (node.isDeletedLike()) {
                node.setNodeType("DELETED_ITEMS");
            } else if (containsHint(node, "search root")) {
                node.setNodeType("SEARCH_ROOT");
            } else if (containsHint(node, "top of store") || containsHint(node, "top of personal folders")) {
                node.setNodeType("TOP_OF_STORE");
            } else {
                node.setNodeType("FOLDER");
            }

            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Folder");
            }
        } else if (node.isLikelyMessage()) {
            node.setNodeType("MESSAGE");

            if (isBlank(node.getDisplayNameHint())) {
                node.setDisplayNameHint("Recovered Message");
            }

            if (isBlank(node.getMessageClassHint())) {
                node.setMessageClassHint("IPM.Note");
            }
        } else {
            node.setNodeType("UNKNOWN");
        }

        node.inferFlagsFromHints();
    }

    /**
     * A node needs a positive descriptor id. It is then kept if it is strong or usable, or has
     * structure with at least 0.20 confidence, or has typed hints with at least 0.18, or otherwise
     * has at least 0.40.
     */
    private boolean shouldKeepNode(RecoveredNodeContext node) {
        if (node == null) {
            return false;
        }

        if (node.getDescriptorId() <= 0L) {
            return false;
        }

        boolean hasStructure = node.getDataBlockId() > 0L
                || node.getSubNodeBlockId() > 0L
                || !node.getSourcePages().isEmpty()
                || node.hasChildren();

        if (node.isStrongNode() || node.isUsableNode()) {
            return true;
        }

        if (hasStructure && node.getConfidence() >= 0.20) {
            return true;
        }

        if (node.hasTypedHints() && node.getConfidence() >= 0.18) {
            return true;
        }

        return node.getConfidence() >= 0.40;
    }

    /**
     * Offsets are not part of this key, so descriptor entries that differ only in the page they
     * came from collapse into one node.
     */
    private String buildRecoveredNodeKey(RecoveredNodeContext node) {
        long descriptorId = normalizeDescriptorId(node.getDescriptorId());
        long parentId = normalizeDescriptorId(node.getParentDescriptorId());
        long dataBlockId = VirtualBbtIndex.normalizeBlockId(node.getDataBlockId());
        long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(node.getSubNodeBlockId());
        return descriptorId + "|" + parentId + "|" + dataBlockId + "|" + subNodeBlockId;
    }

    /**
     * The entry with more signals wins. On equal signals, the higher confidence wins, and after
     * that the smaller source offset. A full tie returns false, so the entry already stored is
     * kept.
     */
    private boolean isBetterDescriptor(DescriptorEntry current, DescriptorEntry existing) {
        if (existing == null) {
            return true;
        }

        int currentSignals = descriptorSignalCount(current);
        int existingSignals = descriptorSignalCount(existing);

        if (currentSignals != existingSignals) {
            return currentSignals > existingSignals;
        }

        if (current.getConfidence() != existing.getConfidence()) {
            return current.getConfidence() > existing.getConfidence();
        }

        return normalizeOffset(current.getSourcePageOffset()) < normalizeOffset(existing.getSourcePageOffset());
    }

    /**
     * Counts present fields, from 0 to 6. A non-negative source offset counts, including 0, but a
     * record offset counts only when it is above 0.
     */
    private int descriptorSignalCount(DescriptorEntry entry) {
        int score = 0;
        if (entry == null) {
            return score;
        }

        if (normalizeDescriptorId(entry.getDescriptorId()) > 0L) {
            score++;
        }
        if (normalizeDescriptorId(entry.getParentDescriptorId()) > 0L) {
            score++;
        }
        if (VirtualBbtIndex.normalizeBlockId(entry.getDataBlockId()) > 0L) {
            score++;
        }
        if (VirtualBbtIndex.normalizeBlockId(entry.getSubNodeBlockId()) > 0L) {
            score++;
        }
        if (normalizeOffset(entry.getSourcePageOffset()) >= 0L) {
            score++;
        }
        if (entry.getRecordOffsetInPage() > 0) {
            score++;
        }
        return score;
    }

    /**
     * The result is never below 0.0, because entries whose confidence is 0.0 or negative leave the
     * starting value unchanged.
     */
    private double bestBbtConfidence(List<BbtEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return 0.0;
        }

        double best = 0.0;
        for (BbtEntry entry : entries) {
            if (entry != null && entry.getConfidence() > best) {
                best = entry.getConfidence();
            }
        }
        return best;
    }

    private boolean containsHint(RecoveredNodeContext node, String token) {
        if (node == null || isBlank(token)) {
            return false;
        }

        String all = lower(node.getDisplayNameHint()) + " "
                + lower(node.getFolderHint()) + " "
                + lower(node.getMessageClassHint());

        return all.contains(token.toLowerCase());
    }

    private String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }

    /**
     * Zero stays zero, and a negative id has its sign bit cleared. For example, -1 becomes
     * 0x7FFFFFFFFFFFFFFF, while Long.MIN_VALUE masks to 0 and so comes back as 0.
     */
    private long normalizeDescriptorId(long rawDescriptorId) {
        if (rawDescriptorId == 0L) {
            return 0L;
        }

        long normalized = rawDescriptorId;
        if (normalized < 0L) {
            normalized = normalized & 0x7FFFFFFFFFFFFFFFL;
        }

        return normalized <= 0L ? 0L : normalized;
    }

    /**
     * Every negative offset becomes -1, so all invalid offsets compare and key as the same value.
     */
    private long normalizeOffset(long offset) {
        return offset < 0L ? -1L : offset;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Recovery output bundle.
     */
    public static class DescriptorRecoveryResult {

        private final List<DescriptorEntry> descriptorEntries;
        private final List<BbtEntry> bbtEntries;
        private final List<RecoveredNodeContext> recoveredNodes;

        public DescriptorRecoveryResult(List<DescriptorEntry> descriptorEntries,
                                        List<BbtEntry> bbtEntries,
                                        List<RecoveredNodeContext> recoveredNodes) {
            // A null list is replaced by an empty list, so the getters and toString never see
            // null.
            this.descriptorEntries = descriptorEntries == null ? Collections.emptyList() : descriptorEntries;
            this.bbtEntries = bbtEntries == null ? Collections.emptyList() : bbtEntries;
            this.recoveredNodes = recoveredNodes == null ? Collections.emptyList() : recoveredNodes;
        }

        public static DescriptorRecoveryResult empty() {
            return new DescriptorRecoveryResult(Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        }

        public List<DescriptorEntry> getDescriptorEntries() {
            return descriptorEntries;
        }

        public List<BbtEntry> getBbtEntries() {
            return bbtEntries;
        }

        public List<RecoveredNodeContext> getRecoveredNodes() {
            return recoveredNodes;
        }

        /**
         * The result is empty only when all three lists are empty; a result that has block entries
         * but no nodes is not empty.
         */
        public boolean isEmpty() {
            return descriptorEntries.isEmpty() && bbtEntries.isEmpty() && recoveredNodes.isEmpty();
        }

        /**
         * This is the size of the recovered node list, which by construction holds only nodes that
         * passed shouldKeepNode.
         */
        public int getUsableNodeCount() {
            return recoveredNodes == null ? 0 : recoveredNodes.size();
        }

        @Override
        public String toString() {
            return "DescriptorRecoveryResult{"
                    + "descriptorEntries=" + descriptorEntries.size()
                    + ", bbtEntries=" + bbtEntries.size()
                    + ", recoveredNodes=" + recoveredNodes.size()
                    + '}';
        }
    }
}
