/*
 * Holds PageCandidate objects in three collections and routes each add by its normalized block id.
 * Any id that normalizes to zero sends the candidate to the unassigned list rather than dropping
 * it. Inside each list, a candidate is rejected when the same instance or a candidate with the
 * same file offset is already present. Lookups read the exact map first and fall back to the
 * approximate map only when no exact list exists, returning read-only views. normalizeBlockId is
 * static, and SubNodeTreeParser keys its own lookup map with it, so both agree on which raw ids
 * are the same block.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Organizes candidate pages by normalized block id.
 *
 * - Exact, approximate and unassigned pages are kept apart
 * - Page lists are kept sorted in natural order
 *
 * This class does not validate pages; it only organizes candidates.
 */
public class VirtualBbtIndex {

    /**
     * Main index: blockId -> candidate pages
     * Multiple pages may exist for same blockId.
     */
    private final Map<Long, List<PageCandidate>> blockIdToPages;

    /**
     * Approximate map: blockId -> pages with an inferred block id.
     * Used only when no exact match exists.
     */
    private final Map<Long, List<PageCandidate>> approximateBlockIdToPages;

    /**
     * Unassigned pages: pages without a usable blockId.
     */
    private final List<PageCandidate> unassignedPages;

    /**
     * All three collections start empty and only grow; no method removes a page, and the lists
     * leave the class only as read-only views.
     */
    public VirtualBbtIndex() {
        this.blockIdToPages = new HashMap<>();
        this.approximateBlockIdToPages = new HashMap<>();
        this.unassignedPages = new ArrayList<>();
    }

    /* ==========================================================
       ADD / MUTATION
       ========================================================== */

    public void add(long blockId, PageCandidate candidate) {
        // A null candidate is ignored without error.
        if (candidate == null) {
            return;
        }

        long normalizedBlockId = normalizeBlockId(blockId);
        // Ids made only of flag bits or the sign bit, such as 3 or Long.MIN_VALUE, normalize to 0
        // and end up unassigned.
        if (normalizedBlockId == 0L) {
            addUnassigned(candidate);
            return;
        }

        // Raw ids 8, 9, 10 and 11 all normalize to 8 and share one list.
        addToMap(blockIdToPages, normalizedBlockId, candidate);
    }

    /**
     * A block id may be present in both maps at once; the approximate list is consulted only when
     * the exact map has no list for that id.
     */
    public void addApproximate(long blockId, PageCandidate candidate) {
        if (candidate == null) {
            return;
        }

        long normalizedBlockId = normalizeBlockId(blockId);
        if (normalizedBlockId == 0L) {
            addUnassigned(candidate);
            return;
        }

        addToMap(approximateBlockIdToPages, normalizedBlockId, candidate);
    }

    /**
     * The offset check runs across the whole unassigned list, so two pages at one offset never
     * both appear here.
     */
    public void addUnassigned(PageCandidate candidate) {
        if (candidate == null) {
            return;
        }

        boolean added = addIfAbsent(unassignedPages, candidate);
        if (added) {
            sortPages(unassignedPages);
        }
    }

    /**
     * Each candidate goes through addUnassigned, so duplicates inside the batch itself are also
     * dropped.
     */
    public void addAllAsUnassigned(List<PageCandidate> candidates) {
        if (candidates == null) {
            return;
        }

        for (PageCandidate candidate : candidates) {
            addUnassigned(candidate);
        }
    }

    /* ==========================================================
       LOOKUP
       ========================================================== */

    public List<PageCandidate> findByBlockId(long blockId) {
        // Example: with exact pages for 36 and approximate pages for 40, a lookup of 41 normalizes
        // to 40 and returns the approximate list.
        long normalizedBlockId = normalizeBlockId(blockId);
        if (normalizedBlockId == 0L) {
            return Collections.emptyList();
        }

        List<PageCandidate> pages = blockIdToPages.get(normalizedBlockId);
        if (pages == null || pages.isEmpty()) {
            pages = approximateBlockIdToPages.get(normalizedBlockId);
            if (pages == null || pages.isEmpty()) {
                return Collections.emptyList();
            }
        }

        // A read-only view of the live list, so pages added later show through it.
        return Collections.unmodifiableList(pages);
    }

    /**
     * Returns the first page in natural order, or null when the id has no pages in either map.
     */
    public PageCandidate findBestByBlockId(long blockId) {
        List<PageCandidate> pages = findByBlockId(blockId);
        if (pages.isEmpty()) {
            return null;
        }

        return pages.get(0);
    }

    /**
     * True when either map has the id as a key, matching what findByBlockId can reach.
     */
    public boolean containsBlock(long blockId) {
        long normalizedBlockId = normalizeBlockId(blockId);
        if (normalizedBlockId == 0L) {
            return false;
        }

        return blockIdToPages.containsKey(normalizedBlockId)
                || approximateBlockIdToPages.containsKey(normalizedBlockId);
    }

    /* ==========================================================
       SIZE / STATS
       ========================================================== */

    public boolean isEmpty() {
        // True only when all three collections are empty.
        return blockIdToPages.isEmpty()
                && approximateBlockIdToPages.isEmpty()
                && unassignedPages.isEmpty();
    }

    /**
     * Counts distinct block ids in the exact map, not pages.
     */
    public int getAssignedBlockCount() {
        return blockIdToPages.size();
    }

    public int getApproximateBlockCount() {
        return approximateBlockIdToPages.size();
    }

    public int getUnassignedCount() {
        return unassignedPages.size();
    }

    /* ==========================================================
       EXPORT
       ========================================================== */

    public List<PageCandidate> getUnassignedPages() {
        // A live read-only view, not a copy.
        return Collections.unmodifiableList(unassignedPages);
    }

    /**
     * Sorted block ids from both exact and approximate maps.
     */
    public List<Long> getAllKnownBlockIds() {
        // An id found in both maps appears once, and the result is a new list in ascending order.
        TreeSet<Long> ids = new TreeSet<Long>();
        ids.addAll(blockIdToPages.keySet());
        ids.addAll(approximateBlockIdToPages.keySet());
        return new ArrayList<Long>(ids);
    }

    /* ==========================================================
       MERGE
       ========================================================== */

    public void merge(VirtualBbtIndex other) {
        // Pages are re-added through the public add methods, so the offset duplicate rule and
        // sorting apply and pages keep their exact, approximate or unassigned kind.
        if (other == null) {
            return;
        }

        for (Map.Entry<Long, List<PageCandidate>> entry : other.blockIdToPages.entrySet()) {
            long blockId = entry.getKey();
            List<PageCandidate> pages = entry.getValue();

            for (PageCandidate page : pages) {
                this.add(blockId, page);
            }
        }

        for (Map.Entry<Long, List<PageCandidate>> entry : other.approximateBlockIdToPages.entrySet()) {
            long blockId = entry.getKey();
            List<PageCandidate> pages = entry.getValue();

            for (PageCandidate page : pages) {
                this.addApproximate(blockId, page);
            }
        }

        for (PageCandidate page : other.unassignedPages) {
            this.addUnassigned(page);
        }
    }

    /* ==========================================================
       STATIC FACTORY HELPERS
       ========================================================== */

    public static VirtualBbtIndex fromCandidates(List<PageCandidate> candidates) {
        // Every candidate becomes unassigned whatever it holds; none is matched to a block id
        // here.
        VirtualBbtIndex index = new VirtualBbtIndex();
        if (candidates == null) {
            return index;
        }

        index.addAllAsUnassigned(candidates);
        return index;
    }

    /* ==========================================================
       INTERNAL HELPERS
       ========================================================== */

    private void addToMap(
            Map<Long, List<PageCandidate>> targetMap,
            long normalizedBlockId,
            PageCandidate candidate
    ) {
        // Creates the list for an id on first use, so every stored list holds at least one page.
        List<PageCandidate> pages = targetMap.get(normalizedBlockId);
        if (pages == null) {
            pages = new ArrayList<PageCandidate>();
            targetMap.put(normalizedBlockId, pages);
        }

        boolean added = addIfAbsent(pages, candidate);
        if (added) {
            sortPages(pages);
        }
    }

    /**
     * The first candidate at an offset wins, even if a later one would sort ahead of it. Null
     * entries in the list are skipped.
     */
    private boolean addIfAbsent(List<PageCandidate> pages, PageCandidate candidate) {
        if (candidate == null) {
            return false;
        }

        long newOffset = candidate.getFileOffset();

        for (PageCandidate existing : pages) {
            if (existing == candidate) {
                return false;
            }

            if (existing != null && existing.getFileOffset() == newOffset) {
                return false;
            }
        }

        pages.add(candidate);
        return true;
    }

    /**
     * Normalization:
     * - clears the sign bit if set
     * - clears 2 low flag bits
     */
    public static long normalizeBlockId(long rawBlockId) {
        // Example: raw 47 (0x2F) becomes 44, and raw -8 becomes 0x7FFFFFFFFFFFFFF8. The result is
        // never negative, and applying it twice gives the same value.
        if (rawBlockId == 0L) {
            return 0L;
        }

        long normalized = rawBlockId;

        // clear the sign bit
        if (normalized < 0) {
            normalized = normalized & 0x7FFFFFFFFFFFFFFFL;
        }

        // low 2 bits are flags
        normalized = normalized & ~3L;

        // After the sign bit is cleared only 0 can fail this check, as for raw ids 1 to 3.
        if (normalized <= 0L) {
            return 0L;
        }

        return normalized;
    }

    /**
     * Ordering comes from PageCandidate's own compareTo; List.sort is stable, so equal pages keep
     * their insertion order.
     */
    private void sortPages(List<PageCandidate> pages) {
        pages.sort(Comparator.naturalOrder());
    }

    /* ==========================================================
       DEBUG / TOSTRING
       ========================================================== */

    @Override
    public String toString() {
        // Reports only the sizes of the three collections, not their contents.
        return "VirtualBbtIndex{"
                + "assignedBlocks=" + blockIdToPages.size()
                + ", approximateBlocks=" + approximateBlockIdToPages.size()
                + ", unassignedPages=" + unassignedPages.size()
                + '}';
    }
}
