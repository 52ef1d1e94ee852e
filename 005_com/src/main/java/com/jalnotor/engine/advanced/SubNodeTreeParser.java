/*
 * Rebuilds a node's bytes from a PST file by walking a tree of blocks that starts at a sub-node
 * root block id. It looks up each block through an index of candidate file locations keyed by
 * normalized block id. The public entry points normalize the id, build or accept that index, open
 * the file read-only and start a depth-first resolver. The resolver shares one output stream and
 * one visited set across the whole walk. A block whose aligned 32-bit words match indexed ids and
 * whose content is mostly non-printable is treated as a reference block, and its children are
 * resolved in order; any other block has its zero-trimmed payload appended. Limits on depth,
 * visited blocks, read size and output size bound the work, and a failed walk yields an empty
 * array.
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

public class SubNodeTreeParser {

    /**
     * Per-candidate read cap (4 MiB); an entry claiming more bytes is skipped, not truncated.
     */
    private static final int MAX_SINGLE_BLOCK_READ = 4_194_304;
    /**
     * Output cap (16 MiB); the resolver truncates the last payload and stops adding once the
     * stream reaches this size.
     */
    private static final int MAX_ASSEMBLED_NODE_BYTES = 16_777_216;

    /**
     * The root is resolved at depth 0, so up to nine levels of blocks can be read before a deeper
     * branch returns false.
     */
    private static final int MAX_RECURSION_DEPTH = 8;
    private static final int MAX_VISITED_BLOCKS = 2048;
    private static final int MAX_CHILD_BLOCKS = 256;
    private static final int MAX_CANDIDATES_PER_BLOCK = 8;
    /**
     * Minimum length of a data block's payload after leading and trailing zero bytes are removed;
     * shorter blocks contribute nothing.
     */
    private static final int MIN_PAYLOAD_BLOCK_SIZE = 24;

    // Highest confidence first, then largest block, then lowest file offset.
    private static final Comparator<BbtEntry> BBT_SORTER = Comparator
            .comparingDouble(BbtEntry::getConfidence).reversed()
            .thenComparing(Comparator.comparingInt(BbtEntry::getByteCount).reversed())
            .thenComparingLong(BbtEntry::getFileOffset);

    /**
     * Rejects a non-positive raw sub-node id before paying for the index build; the map overload
     * checks again after normalization.
     */
    public byte[] assembleNodeData(File pstFile, RecoveredNodeContext node, List<BbtEntry> bbtEntries) {
        if (pstFile == null || !pstFile.exists() || node == null) {
            return new byte[0];
        }

        if (node.getSubNodeBlockId() <= 0) {
            return new byte[0];
        }

        HashMap<Long, List<BbtEntry>> bbtIndex = buildBbtIndex(bbtEntries);
        return assembleNodeData(pstFile, node, bbtIndex);
    }

    public byte[] assembleNodeData(File pstFile, RecoveredNodeContext node, HashMap<Long, List<BbtEntry>> bbtIndex) {
        if (pstFile == null || !pstFile.exists() || node == null) {
            return new byte[0];
        }

        if (bbtIndex == null || bbtIndex.isEmpty()) {
            return new byte[0];
        }

        // Normalization happens before the positivity check, so a raw id that normalizes to zero
        // or below yields an empty result.
        long subNodeRootBlockId = VirtualBbtIndex.normalizeBlockId(node.getSubNodeBlockId());
        if (subNodeRootBlockId <= 0) {
            return new byte[0];
        }

        return assembleFromSubNodeRoot(pstFile, subNodeRootBlockId, bbtIndex);
    }

    public byte[] assembleFromSubNodeRoot(File pstFile, long subNodeRootBlockId, List<BbtEntry> bbtEntries) {
        if (pstFile == null || !pstFile.exists() || subNodeRootBlockId <= 0) {
            return new byte[0];
        }

        HashMap<Long, List<BbtEntry>> bbtIndex = buildBbtIndex(bbtEntries);
        return assembleFromSubNodeRoot(pstFile, subNodeRootBlockId, bbtIndex);
    }

    public byte[] assembleFromSubNodeRoot(File pstFile, long subNodeRootBlockId, HashMap<Long, List<BbtEntry>> bbtIndex) {
        long normalizedRoot = VirtualBbtIndex.normalizeBlockId(subNodeRootBlockId);
        if (pstFile == null || !pstFile.exists() || normalizedRoot <= 0) {
            return new byte[0];
        }

        if (bbtIndex == null || bbtIndex.isEmpty()) {
            return new byte[0];
        }

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            // Starts the buffer at 64 KiB; it grows as payloads are written, up to the output cap.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(64 * 1024, MAX_ASSEMBLED_NODE_BYTES));
            Set<Long> visited = new HashSet<>();

            boolean ok = resolveSubNodeRecursive(raf, normalizedRoot, bbtIndex, out, visited, 0);
            if (!ok) {
                return new byte[0];
            }

            // Only trailing zeros of the whole assembly are trimmed; zeros between concatenated
            // payloads stay.
            return trimTrailingZeroes(out.toByteArray());
        } catch (OutOfMemoryError oom) {
            System.out.println("SubNodeTreeParser OOM-safe stop for blockId=" + normalizedRoot + ": " + oom.getMessage());
            return new byte[0];
        } catch (Exception e) {
            System.out.println("SubNodeTreeParser failed: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Returns true when this block or any descendant wrote data, or when the output cap was
     * reached. Returns false for a block that is unreadable, too deep, already visited or empty.
     */
    private boolean resolveSubNodeRecursive(
            RandomAccessFile raf,
            long blockId,
            HashMap<Long, List<BbtEntry>> bbtIndex,
            ByteArrayOutputStream out,
            Set<Long> visited,
            int depth
    ) {
        if (blockId <= 0 || raf == null || bbtIndex == null || out == null || visited == null) {
            return false;
        }

        if (depth > MAX_RECURSION_DEPTH) {
            return false;
        }

        if (visited.size() >= MAX_VISITED_BLOCKS) {
            return false;
        }

        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(blockId);
        // The id is marked visited before its bytes are read, so a cycle or a block referenced
        // twice is processed once; the repeat reference returns false.
        if (normalizedBlockId <= 0 || !visited.add(normalizedBlockId)) {
            return false;
        }

        byte[] blockBytes = readBestBlockBytes(raf, normalizedBlockId, bbtIndex);
        if (blockBytes.length == 0) {
            return false;
        }

        // Children are extracted first, but a block is only treated as a reference block if the
        // ratio test also passes; otherwise it is appended as data even if it contains ids.
        List<Long> childBlockIds = extractChildBlockIds(blockBytes, bbtIndex);
        if (looksLikeSubNodeReferenceBlock(blockBytes, childBlockIds)) {
            boolean anyChildResolved = false;

            for (Long childId : childBlockIds) {
                if (childId == null || childId <= 0) {
                    continue;
                }

                boolean childOk = resolveSubNodeRecursive(raf, childId, bbtIndex, out, visited, depth + 1);
                anyChildResolved = anyChildResolved || childOk;

                // Once the cap is hit, remaining siblings are abandoned and the branch reports
                // success.
                if (out.size() >= MAX_ASSEMBLED_NODE_BYTES) {
                    return true;
                }
            }

            return anyChildResolved;
        }

        byte[] payload = extractPayload(blockBytes);
        if (payload.length == 0) {
            return false;
        }

        // Example: with 16,777,200 bytes already written and a 100-byte payload, remaining is 16,
        // so only the first 16 bytes are appended.
        int remaining = MAX_ASSEMBLED_NODE_BYTES - out.size();
        if (remaining <= 0) {
            return true;
        }

        if (payload.length > remaining) {
            out.write(payload, 0, remaining);
            return true;
        }

        out.write(payload, 0, payload.length);
        return true;
    }

    /**
     * Scans every 4-byte-aligned word rather than parsing entry records. A word counts as a child
     * only if its normalized value is a key in the index. Ids keep their order of first
     * appearance, duplicates are dropped, and at most MAX_CHILD_BLOCKS are collected.
     */
    private List<Long> extractChildBlockIds(byte[] bytes, HashMap<Long, List<BbtEntry>> bbtIndex) {
        if (bytes == null || bytes.length < 8 || bbtIndex == null || bbtIndex.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<Long> ids = new ArrayList<>();
        HashSet<Long> seen = new HashSet<>();

        for (int off = 0; off + 4 <= bytes.length; off += 4) {
            long candidate = readUInt32LE(bytes, off);
            candidate = VirtualBbtIndex.normalizeBlockId(candidate);
            if (candidate <= 0) {
                continue;
            }

            if (bbtIndex.containsKey(candidate)) {
                if (seen.add(candidate)) {
                    ids.add(candidate);
                }
            }

            if (ids.size() >= MAX_CHILD_BLOCKS) {
                break;
            }
        }

        return ids.isEmpty() ? Collections.emptyList() : ids;
    }

    /**
     * Example: a 40-byte block with 3 indexed ids and 6 printable bytes has ratio 0.15, below
     * 0.20, so it is a reference block. With only 2 ids it also needs printable under 0.12 and
     * zeros over 0.08.
     */
    private boolean looksLikeSubNodeReferenceBlock(byte[] bytes, List<Long> childBlockIds) {
        if (bytes == null || bytes.length == 0 || childBlockIds == null || childBlockIds.isEmpty()) {
            return false;
        }

        double printableRatio = computePrintableRatio(bytes);
        double zeroRatio = computeZeroRatio(bytes);
        int childCount = childBlockIds.size();

        if (childCount >= 3 && printableRatio < 0.20) {
            return true;
        }

        if (childCount >= 2 && printableRatio < 0.12 && zeroRatio > 0.08) {
            return true;
        }

        return false;
    }

    /**
     * Example: 30 bytes with 4 leading and 6 trailing zeros leave 20 bytes, under the 24-byte
     * minimum, so an empty payload is returned and the block counts as failed.
     */
    private byte[] extractPayload(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return new byte[0];
        }

        int start = 0;
        while (start < bytes.length && bytes[start] == 0) {
            start++;
        }

        int end = bytes.length;
        while (end > start && bytes[end - 1] == 0) {
            end--;
        }

        if (end <= start) {
            return new byte[0];
        }

        int len = end - start;
        if (len < MIN_PAYLOAD_BLOCK_SIZE) {
            return new byte[0];
        }

        byte[] trimmed = new byte[len];
        System.arraycopy(bytes, start, trimmed, 0, len);
        return trimmed;
    }

    /**
     * Unusable entries and ids normalizing to zero are skipped. Entries with the same offset and
     * byte count are merged, keeping the higher confidence.
     */
    private HashMap<Long, List<BbtEntry>> buildBbtIndex(List<BbtEntry> bbtEntries) {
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

            boolean duplicate = false;
            for (int i = 0; i < list.size(); i++) {
                BbtEntry existing = list.get(i);
                if (existing == null) {
                    continue;
                }

                if (existing.getFileOffset() == entry.getFileOffset()
                        && existing.getByteCount() == entry.getByteCount()) {
                    duplicate = true;
                    if (entry.getConfidence() > existing.getConfidence()) {
                        list.set(i, entry);
                    }
                    break;
                }
            }

            if (!duplicate) {
                list.add(entry);
            }

            // Sorting after every insert keeps each list ranked, so trimming to
            // MAX_CANDIDATES_PER_BLOCK always discards the lowest-ranked entries.
            list.sort(BBT_SORTER);
            if (list.size() > MAX_CANDIDATES_PER_BLOCK) {
                list.subList(MAX_CANDIDATES_PER_BLOCK, list.size()).clear();
            }
        }

        return index;
    }

    /**
     * Tries candidates in index order and returns the first read that passes looksUseful. If none
     * pass, it returns the longest non-useful read, or an empty array. A failed seek or read moves
     * on to the next candidate.
     */
    private byte[] readBestBlockBytes(
            RandomAccessFile raf,
            long blockId,
            HashMap<Long, List<BbtEntry>> bbtIndex
    ) {
        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(blockId);
        if (normalizedBlockId == 0 || raf == null || bbtIndex == null) {
            return new byte[0];
        }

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

            // Example: offset 1000, size 200 and a file length of 1100 clip the read to 100 bytes.
            if (offset + (long) size > fileLength) {
                size = (int) Math.max(0, fileLength - offset);
                if (size <= 0) {
                    continue;
                }
            }

            try {
                byte[] data = new byte[size];
                raf.seek(offset);
                // A single read may return fewer bytes than requested; only the filled prefix is
                // kept.
                int read = raf.read(data);
                if (read <= 0) {
                    continue;
                }

                byte[] candidate;
                if (read < size) {
                    candidate = new byte[read];
                    System.arraycopy(data, 0, candidate, 0, read);
                } else {
                    candidate = data;
                }

                candidate = trimTrailingZeroes(candidate);
                if (candidate.length == 0) {
                    continue;
                }

                if (!looksUseful(candidate)) {
                    if (candidate.length > best.length) {
                        best = candidate;
                    }
                    continue;
                }

                return candidate;
            } catch (Exception ignored) {
            }
        }

        return best;
    }

    /**
     * Any block of 64 bytes or more passes. A shorter block needs at least min(16, length/2)
     * printable ASCII bytes, so a 20-byte block needs 10.
     */
    private boolean looksUseful(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }

        if (data.length >= 64) {
            return true;
        }

        int printable = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 0x20 && c <= 0x7E) {
                printable++;
            }
        }

        return printable >= Math.min(16, data.length / 2);
    }

    /**
     * Returns the same array when there is nothing to trim; an all-zero input becomes an empty
     * array.
     */
    private byte[] trimTrailingZeroes(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }

        int end = data.length;
        while (end > 0 && data[end - 1] == 0) {
            end--;
        }

        if (end == data.length) {
            return data;
        }

        byte[] trimmed = new byte[end];
        System.arraycopy(data, 0, trimmed, 0, end);
        return trimmed;
    }

    /**
     * Assembles an unsigned little-endian 32-bit value; an out-of-range offset gives 0, which
     * callers skip as a non-positive id.
     */
    private long readUInt32LE(byte[] bytes, int offset) {
        if (bytes == null || offset < 0 || offset + 4 > bytes.length) {
            return 0;
        }

        return ((long) bytes[offset] & 0xFF)
                | (((long) bytes[offset + 1] & 0xFF) << 8)
                | (((long) bytes[offset + 2] & 0xFF) << 16)
                | (((long) bytes[offset + 3] & 0xFF) << 24);
    }

    private double computePrintableRatio(byte[] data) {
        if (data == null || data.length == 0) {
            return 0.0;
        }

        int printable = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 0x20 && c <= 0x7E) {
                printable++;
            }
        }

        return printable / (double) data.length;
    }

    /**
     * An empty array counts as all zeros, unlike the printable ratio, which reports 0.0.
     */
    private double computeZeroRatio(byte[] data) {
        if (data == null || data.length == 0) {
            return 1.0;
        }

        int zero = 0;
        for (byte b : data) {
            if (b == 0) {
                zero++;
            }
        }

        return zero / (double) data.length;
    }
}
