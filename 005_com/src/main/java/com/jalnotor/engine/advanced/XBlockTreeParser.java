/*
 * Rebuilds one logical byte buffer from a file by walking a tree of blocks. BbtEntry lists are
 * grouped by normalized block id into an index that holds up to eight ranked candidates per id,
 * and each block is read from the first candidate whose bytes look useful. A block whose aligned
 * 4-byte words match indexed ids and whose bytes are mostly non-printable is treated as a
 * reference block, and its children are resolved depth-first in order. Any other block is appended
 * as payload with trailing zeroes trimmed. A shared visited set, a depth limit and a 16 MiB output
 * cap bound the walk, and the assemblers report failure as an empty array.
 */
package com.jalnotor.engine.advanced;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * XBlockTreeParser
 *
 * Purpose:
 * - Rebuild logical node-data buffers when a dataBlockId points to an XBlock/reference block.
 * - Recursively resolve nested reference blocks until only useful payload blocks remain.
 */
public class XBlockTreeParser {

    /**
     * A candidate whose byteCount exceeds this limit is skipped in readBestBlockBytes, not
     * truncated.
     */
    private static final int MAX_SINGLE_BLOCK_READ = 4 * 1024 * 1024;
    /**
     * Once the output reaches this cap, recursion stops writing and still reports success, so the
     * result can end partway through a payload.
     */
    private static final int MAX_ASSEMBLED_NODE_BYTES = 16 * 1024 * 1024;
    /**
     * The root is at depth 0 and only depth greater than 8 is rejected, so nine levels are
     * processed.
     */
    private static final int MAX_RECURSION_DEPTH = 8;
    /**
     * Counts distinct blocks across the whole assembly, because one visited set is shared by every
     * branch.
     */
    private static final int MAX_VISITED_BLOCKS = 2048;
    /**
     * extractChildBlockIds stops scanning after this many distinct matches.
     */
    private static final int MAX_CHILD_BLOCKS_PER_NODE = 256;
    /**
     * buildBbtIndex keeps only this many of the best-ranked entries per block id.
     */
    private static final int MAX_CANDIDATES_PER_BLOCK = 8;

    // Highest confidence first, then largest byte count, then lowest file offset.
    private static final Comparator<BbtEntry> BBT_SORTER = Comparator
            .comparingDouble(BbtEntry::getConfidence).reversed()
            .thenComparing(Comparator.comparingInt(BbtEntry::getByteCount).reversed())
            .thenComparingLong(BbtEntry::getFileOffset);

    /**
     * Assemble node data from a recovered node context.
     */
    public byte[] assembleNodeData(File pstFile, RecoveredNodeContext node, List<BbtEntry> bbtEntries) {
        if (pstFile == null || !pstFile.exists() || node == null) {
            return new byte[0];
        }

        // The index is rebuilt on every call, so callers assembling many nodes can use the
        // overload that takes a prebuilt index.
        HashMap<Long, List<BbtEntry>> bbtIndex = buildBbtIndex(bbtEntries);
        return assembleNodeData(pstFile, node, bbtIndex);
    }

    /**
     * Assemble node data using a prebuilt BBT index.
     */
    public byte[] assembleNodeData(File pstFile, RecoveredNodeContext node, HashMap<Long, List<BbtEntry>> bbtIndex) {
        if (pstFile == null || !pstFile.exists() || node == null || bbtIndex == null || bbtIndex.isEmpty()) {
            return new byte[0];
        }

        // The data block tree is tried first, and the subnode block is used only when it yields
        // nothing.
        long dataBlockId = VirtualBbtIndex.normalizeBlockId(node.getDataBlockId());
        if (dataBlockId > 0) {
            byte[] assembled = assembleFromRootBlock(pstFile, dataBlockId, bbtIndex);
            if (assembled.length > 0) {
                return assembled;
            }
        }

        long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(node.getSubNodeBlockId());
        // An equal subnode id is skipped because it would repeat the walk that just failed.
        if (subNodeBlockId > 0 && subNodeBlockId != dataBlockId) {
            byte[] assembled = assembleFromRootBlock(pstFile, subNodeBlockId, bbtIndex);
            if (assembled.length > 0) {
                return assembled;
            }
        }

        return new byte[0];
    }

    /**
     * Assemble payload from a root block id using a simple BBT list.
     */
    public byte[] assembleFromRootBlock(File pstFile, long rootBlockId, List<BbtEntry> bbtEntries) {
        if (pstFile == null || !pstFile.exists() || rootBlockId <= 0) {
            return new byte[0];
        }

        HashMap<Long, List<BbtEntry>> bbtIndex = buildBbtIndex(bbtEntries);
        return assembleFromRootBlock(pstFile, rootBlockId, bbtIndex);
    }

    /**
     * Main recursive assembler.
     */
    public byte[] assembleFromRootBlock(File pstFile, long rootBlockId, HashMap<Long, List<BbtEntry>> bbtIndex) {
        // The id is normalized before validation, so an id whose normalized form is zero or
        // negative is rejected.
        long normalizedRootBlockId = VirtualBbtIndex.normalizeBlockId(rootBlockId);
        if (pstFile == null || !pstFile.exists() || normalizedRootBlockId <= 0 || bbtIndex == null || bbtIndex.isEmpty()) {
            return new byte[0];
        }

        // One file handle serves the whole recursion and is closed by try-with-resources.
        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(64 * 1024, MAX_ASSEMBLED_NODE_BYTES));
            // The shared set ends cycles and makes a block referenced by two parents contribute
            // its bytes only once.
            Set<Long> visited = new HashSet<>();

            boolean ok = resolveBlockRecursive(
                    raf,
                    normalizedRootBlockId,
                    bbtIndex,
                    out,
                    visited,
                    0
            );

            // False means no block in the tree contributed payload.
            if (!ok) {
                return new byte[0];
            }

            // A payload cut at the cap can end in zeroes that were interior in the full block, so
            // the result is trimmed again.
            return trimTrailingZeroes(out.toByteArray());

        } catch (OutOfMemoryError oom) {
            System.out.println("XBlockTreeParser OOM-safe stop for blockId=" + normalizedRootBlockId + ": " + oom.getMessage());
            return new byte[0];
        } catch (Exception e) {
            System.out.println("XBlockTreeParser failed: " + e.getMessage());
            return new byte[0];
        }
    }

    // ------------------------------------------------------------
    // Recursive resolver
    // ------------------------------------------------------------

    private boolean resolveBlockRecursive(RandomAccessFile raf,
                                          long blockId,
                                          HashMap<Long, List<BbtEntry>> bbtIndex,
                                          ByteArrayOutputStream out,
                                          Set<Long> visited,
                                          int depth) {

        if (blockId <= 0 || raf == null || bbtIndex == null || out == null || visited == null) {
            return false;
        }
        // Exceeding the depth makes only this branch fail; the parent can still succeed through
        // its siblings.
        if (depth > MAX_RECURSION_DEPTH) {
            return false;
        }
        if (visited.size() >= MAX_VISITED_BLOCKS) {
            return false;
        }

        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(blockId);
        // add returns false for a repeat, so a second reference to the same block fails and
        // nothing is appended twice.
        if (normalizedBlockId <= 0 || !visited.add(normalizedBlockId)) {
            return false;
        }

        byte[] blockBytes = readBestBlockBytes(raf, normalizedBlockId, bbtIndex);
        if (blockBytes.length == 0) {
            return false;
        }

        // Any aligned word equal to an indexed id counts, so ordinary payload can yield child ids;
        // the text-density test below filters those blocks.
        List<Long> childBlockIds = extractChildBlockIds(blockBytes, bbtIndex);
        // A reference block's own bytes are never written, only the output of its descendants.
        if (looksLikeReferenceBlock(blockBytes, childBlockIds)) {
            boolean anyChildResolved = false;

            for (Long childBlockId : childBlockIds) {
                if (childBlockId == null || childBlockId <= 0) {
                    continue;
                }

                boolean childOk = resolveBlockRecursive(
                        raf,
                        childBlockId,
                        bbtIndex,
                        out,
                        visited,
                        depth + 1
                );

                // A failed child does not stop the loop: if child A fails and child B succeeds,
                // the result is true.
                anyChildResolved = anyChildResolved || childOk;

                // Remaining children are skipped once the cap is hit, and true is returned because
                // the output already holds data.
                if (out.size() >= MAX_ASSEMBLED_NODE_BYTES) {
                    return true;
                }
            }

            return anyChildResolved;
        }

        byte[] payload = blockBytes;
        payload = trimTrailingZeroes(payload);

        if (payload.length == 0) {
            return false;
        }

        // Example: with 16,777,000 bytes written, remaining is 16,777,216 minus 16,777,000, which
        // is 216, so only the first 216 bytes of a 1,000-byte payload are written.
        int remaining = MAX_ASSEMBLED_NODE_BYTES - out.size();
        if (remaining <= 0) {
            // This returns true with nothing written; it happens only when the output is already
            // at the cap.
            return true;
        }

        if (payload.length > remaining) {
            out.write(payload, 0, remaining);
            return true;
        }

        out.write(payload, 0, payload.length);
        return true;
    }

    // ------------------------------------------------------------
    // Child block extraction
    // ------------------------------------------------------------

    private List<Long> extractChildBlockIds(byte[] bytes, HashMap<Long, List<BbtEntry>> bbtIndex) {
        // Fewer than 8 bytes, which is two words, yields no children.
        if (bytes == null || bytes.length < 8 || bbtIndex == null || bbtIndex.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<Long> ids = new ArrayList<>();
        HashSet<Long> seen = new HashSet<>();

        // Only 4-byte-aligned offsets 0, 4, 8 and so on are read, so a trailing 1 to 3 bytes are
        // ignored.
        for (int off = 0; off + 4 <= bytes.length; off += 4) {
            long candidate = VirtualBbtIndex.normalizeBlockId(readUInt32LE(bytes, off));
            if (candidate <= 0) {
                continue;
            }

            // The seen set keeps first-occurrence order and drops repeats, so an id that appears
            // twice is resolved once, at its first position.
            if (bbtIndex.containsKey(candidate) && seen.add(candidate)) {
                ids.add(candidate);
            }

            if (ids.size() >= MAX_CHILD_BLOCKS_PER_NODE) {
                break;
            }
        }

        return ids.isEmpty() ? Collections.emptyList() : ids;
    }

    private boolean looksLikeReferenceBlock(byte[] bytes, List<Long> childBlockIds) {
        if (bytes == null || bytes.length == 0 || childBlockIds == null || childBlockIds.isEmpty()) {
            return false;
        }

        double printableRatio = computePrintableRatio(bytes);
        double zeroRatio = computeZeroRatio(bytes);
        int childCount = childBlockIds.size();

        // Reference blocks usually have many 4-byte block ids and low textual density.
        if (childCount >= 3 && printableRatio < 0.18) {
            return true;
        }

        // With only two children, the block must have almost no text and more than 10% zero bytes
        // to count as a reference block.
        if (childCount >= 2 && printableRatio < 0.10 && zeroRatio > 0.10) {
            return true;
        }

        return false;
    }

    // ------------------------------------------------------------
    // Index and reading helpers
    // ------------------------------------------------------------

    private HashMap<Long, List<BbtEntry>> buildBbtIndex(List<BbtEntry> bbtEntries) {
        // A mutable map is returned even for null or empty input, so callers never receive null.
        HashMap<Long, List<BbtEntry>> index = new HashMap<>();
        if (bbtEntries == null || bbtEntries.isEmpty()) {
            return index;
        }

        for (BbtEntry entry : bbtEntries) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(entry.getBlockId());
            if (normalizedBlockId == 0) {
                continue;
            }

            List<BbtEntry> list = index.computeIfAbsent(normalizedBlockId, k -> new ArrayList<>(2));

            // Entries with the same offset and byteCount are duplicates; the higher-confidence one
            // is kept, and on a tie the existing one stays.
            int duplicateIndex = -1;
            for (int i = 0; i < list.size(); i++) {
                BbtEntry existing = list.get(i);
                if (existing != null && existing.getFileOffset() == entry.getFileOffset()
                        && existing.getByteCount() == entry.getByteCount()) {
                    duplicateIndex = i;
                    break;
                }
            }

            if (duplicateIndex >= 0) {
                if (entry.getConfidence() > list.get(duplicateIndex).getConfidence()) {
                    list.set(duplicateIndex, entry);
                }
            } else {
                list.add(entry);
            }

            // Sorting after each insertion lets the truncation drop the lowest-ranked entries; a
            // ninth entry ranked below the other eight is removed at once.
            list.sort(BBT_SORTER);
            if (list.size() > MAX_CANDIDATES_PER_BLOCK) {
                list.subList(MAX_CANDIDATES_PER_BLOCK, list.size()).clear();
            }
        }

        return index;
    }

    private byte[] readBestBlockBytes(RandomAccessFile raf,
                                      long blockId,
                                      HashMap<Long, List<BbtEntry>> bbtIndex) {
        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(blockId);
        if (normalizedBlockId == 0 || raf == null || bbtIndex == null) {
            return new byte[0];
        }

        // Candidates are in BBT_SORTER order, so ranking decides which copy of a block is read.
        List<BbtEntry> candidates = bbtIndex.get(normalizedBlockId);
        if (candidates == null || candidates.isEmpty()) {
            return new byte[0];
        }

        long fileLength;
        try {
            fileLength = raf.length();
        } catch (Exception e) {
            return new byte[0];
        }

        byte[] best = new byte[0];

        for (BbtEntry entry : candidates) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long offset = entry.getFileOffset();
            int size = entry.getByteCount();

            if (size <= 0 || size > MAX_SINGLE_BLOCK_READ || offset < 0 || offset >= fileLength) {
                continue;
            }
            // Example: offset 1000, size 500 and file length 1200 clamp the size to 200.
            if (offset + size > fileLength) {
                size = (int) Math.max(0, fileLength - offset);
            }
            if (size <= 0) {
                continue;
            }

            try {
                byte[] data = new byte[size];
                raf.seek(offset);
                // A single read call can return fewer bytes than requested, so the bytes actually
                // read are copied into a shorter array.
                int read = raf.read(data);
                if (read <= 0) {
                    continue;
                }

                byte[] candidate = data;
                if (read < data.length) {
                    candidate = new byte[read];
                    System.arraycopy(data, 0, candidate, 0, read);
                }

                candidate = trimTrailingZeroes(candidate);
                if (candidate.length == 0) {
                    continue;
                }

                // The first useful candidate wins at once; otherwise the longest non-empty
                // candidate seen is kept as a fallback.
                if (looksUseful(candidate)) {
                    return candidate;
                }

                if (candidate.length > best.length) {
                    best = candidate;
                }

            } catch (Exception ignored) {
            }
        }

        return best;
    }

    private boolean looksUseful(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }

        // Any block of 64 or more bytes counts as useful regardless of its content.
        if (data.length >= 64) {
            return true;
        }

        int printable = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                printable++;
            }
        }
        // Example: a 20-byte block needs min(16, 10), which is 10 printable ASCII bytes, while a
        // 1-byte block needs 0 and always passes.
        return printable >= Math.min(16, data.length / 2);
    }

    // ------------------------------------------------------------
    // Low-level helpers
    // ------------------------------------------------------------

    private long readUInt32LE(byte[] bytes, int offset) {
        // Out-of-range reads give 0, which callers skip as no id.
        if (bytes == null || offset < 0 || offset + 4 > bytes.length) {
            return 0L;
        }
        // Little-endian: bytes 01 00 00 00 give 1, and masking with 0xFFL keeps the value
        // unsigned, from 0 to 4294967295.
        return (bytes[offset] & 0xFFL)
                | ((bytes[offset + 1] & 0xFFL) << 8)
                | ((bytes[offset + 2] & 0xFFL) << 16)
                | ((bytes[offset + 3] & 0xFFL) << 24);
    }

    private double computePrintableRatio(byte[] data) {
        if (data == null || data.length == 0) {
            return 0.0;
        }

        int printable = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                printable++;
            }
        }
        // Printable means ASCII 32 through 126, the same range that looksUseful uses.
        return (double) printable / (double) data.length;
    }

    private double computeZeroRatio(byte[] data) {
        if (data == null || data.length == 0) {
            // Empty input gives 1.0 here but 0.0 for the printable ratio; looksLikeReferenceBlock
            // never passes empty input.
            return 1.0;
        }

        int zero = 0;
        for (byte b : data) {
            if (b == 0) {
                zero++;
            }
        }
        return (double) zero / (double) data.length;
    }

    private byte[] trimTrailingZeroes(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        int end = data.length;
        // Example: {5,0,7,0,0} stops at end 3 and gives {5,0,7}, so interior zeroes are kept; an
        // all-zero array becomes empty.
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }
        if (end == data.length) {
            // With nothing to trim, the same array is returned rather than a copy.
            return data;
        }

        byte[] trimmed = new byte[end];
        System.arraycopy(data, 0, trimmed, 0, end);
        return trimmed;
    }

    // ------------------------------------------------------------
    // Optional convenience helper
    // ------------------------------------------------------------

    public String debugSummary(File pstFile, long rootBlockId, List<BbtEntry> bbtEntries) {
        // The index is built here, so knownBlocks counts the distinct normalized ids that have
        // usable entries.
        HashMap<Long, List<BbtEntry>> index = buildBbtIndex(bbtEntries);
        byte[] assembled = assembleFromRootBlock(pstFile, rootBlockId, index);
        return "XBlockTreeParser{"
                + "rootBlockId=" + rootBlockId
                + ", knownBlocks=" + index.size()
                + ", assembledBytes=" + assembled.length
                + "}";
    }
}
