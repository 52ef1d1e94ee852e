/*
 * Reads the bytes of a recovered node from a file by looking up its block ids in an index of
 * BbtEntry lists, keyed by normalized block id and ordered best-first. The List overload builds
 * that index and delegates to the map overload. The map overload reads the data block, then the
 * sub-node block, and probes nearby ids only when neither yields bytes. For each block id,
 * candidate entries are tried in index order. The first block that passes a size/printable check
 * wins; otherwise the longest non-empty read is used. Trailing zero bytes are stripped, and any
 * failure yields an empty array instead of an exception.
 */
package com.jalnotor.engine.advanced;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NodeDataAssembler {

    /**
     * Upper bound on one entry's byte count: 4 * 1024 * 1024 = 4,194,304 bytes. Entries claiming
     * more are skipped rather than allocated.
     */
    private static final int MAX_SINGLE_BLOCK_READ = 4 * 1024 * 1024;

    /**
     * Rebuilds the index on every call. When assembling many nodes, call buildBbtIndex once and
     * use the map overload.
     */
    public byte[] assembleNodeData(File file, RecoveredNodeContext node, List<BbtEntry> bbtEntries) {
        if (file == null || !file.exists() || node == null) {
            return new byte[0];
        }

        HashMap<Long, List<BbtEntry>> index = buildBbtIndex(bbtEntries);
        return assembleNodeData(file, node, index);
    }

    public byte[] assembleNodeData(File file, RecoveredNodeContext node, HashMap<Long, List<BbtEntry>> bbtIndex) {
        if (file == null || !file.exists() || node == null || bbtIndex == null) {
            return new byte[0];
        }

        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean wroteAny = false;

            // Index keys are produced by the same normalizeBlockId call, so lookups must use
            // normalized ids too. Zero or less after normalization means the block is not read.
            long dataBlockId = VirtualBbtIndex.normalizeBlockId(node.getDataBlockId());
            long subNodeBlockId = VirtualBbtIndex.normalizeBlockId(node.getSubNodeBlockId());

            if (dataBlockId > 0L) {
                byte[] bytes = readBestBlockBytes(raf, dataBlockId, bbtIndex);
                if (bytes.length > 0) {
                    out.write(bytes);
                    wroteAny = true;
                }
            }

            // An equal sub-node id is skipped so the same block's bytes are not appended twice.
            if (subNodeBlockId > 0L && subNodeBlockId != dataBlockId) {
                byte[] bytes = readBestBlockBytes(raf, subNodeBlockId, bbtIndex);
                if (bytes.length > 0) {
                    out.write(bytes);
                    wroteAny = true;
                }
            }

            // Nothing found for the exact ids: try neighbouring block ids around the data block.
            if (!wroteAny && dataBlockId > 0L) {
                // Probes ids in steps of 4, never below 4. For example, dataBlockId 100 tries 92,
                // 96, 100, 104 and 108, and only the first id that yields bytes is appended.
                for (long candidate = Math.max(4L, dataBlockId - 8); candidate <= dataBlockId + 8; candidate += 4) {
                    byte[] bytes = readBestBlockBytes(raf, candidate, bbtIndex);
                    if (bytes.length > 0) {
                        out.write(bytes);
                        wroteAny = true;
                        break;
                    }
                }
            }

            byte[] assembled = out.toByteArray();
            // Each block was already trimmed, so this only matters when the last append ends in
            // zeros. An empty stream gives an empty array.
            return trimTrailingZeroes(assembled);
        } catch (Exception ex) {
            // Any exception (I/O included) is printed to stdout and reported as an empty array,
            // the same result as "no data found".
            System.out.println("NodeDataAssembler failed: " + ex.getMessage());
            return new byte[0];
        }
    }

    /**
     * Skips null, unusable and zero-id entries. Within one block id, an entry with the same file
     * offset and byte count as one already kept is dropped. Null or empty input returns an empty
     * map, never null.
     */
    public HashMap<Long, List<BbtEntry>> buildBbtIndex(List<BbtEntry> bbtEntries) {
        HashMap<Long, List<BbtEntry>> index = new HashMap<>();

        if (bbtEntries == null || bbtEntries.isEmpty()) {
            return index;
        }

        for (BbtEntry entry : bbtEntries) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long blockId = VirtualBbtIndex.normalizeBlockId(entry.getBlockId());
            if (blockId == 0L) {
                continue;
            }

            List<BbtEntry> list = index.computeIfAbsent(blockId, k -> new ArrayList<BbtEntry>());
            boolean duplicate = false;

            // Linear scan, so deduplication cost grows with the square of the entries sharing one
            // block id.
            for (BbtEntry existing : list) {
                if (existing != null
                        && existing.getFileOffset() == entry.getFileOffset()
                        && existing.getByteCount() == entry.getByteCount()) {
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                list.add(entry);
            }
        }

        // Orders by confidence descending, then byte count descending, then offset ascending.
        // Example: two entries at confidence 0.9 with 512 and 1024 bytes put the 1024-byte one
        // first. A full tie puts the lower offset first. readBestBlockBytes relies on this order.
        Comparator<BbtEntry> cmp = Comparator
                .comparingDouble(BbtEntry::getConfidence)
                .reversed()
                .thenComparing(Comparator.comparingInt(BbtEntry::getByteCount).reversed())
                .thenComparingLong(BbtEntry::getFileOffset);

        for (List<BbtEntry> list : index.values()) {
            list.sort(cmp);
        }

        return index;
    }

    /**
     * Returns the first candidate whose trimmed bytes pass looksUseful. Otherwise it returns the
     * longest non-empty trimmed read, or an empty array.
     */
    private byte[] readBestBlockBytes(RandomAccessFile raf, long blockId, HashMap<Long, List<BbtEntry>> bbtIndex) {
        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(blockId);

        if (normalizedBlockId == 0L || raf == null || bbtIndex == null) {
            return new byte[0];
        }

        List<BbtEntry> candidates = bbtIndex.get(normalizedBlockId);
        if (candidates == null || candidates.isEmpty()) {
            return new byte[0];
        }

        long fileLength;

        try {
            fileLength = raf.length();
        } catch (Exception ex) {
            return new byte[0];
        }

        byte[] bestFallback = new byte[0];

        for (BbtEntry entry : candidates) {
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            long offset = entry.getFileOffset();
            int length = entry.getByteCount();

            if (length <= 0 || length > MAX_SINGLE_BLOCK_READ) {
                continue;
            }

            if (offset < 0L || offset >= fileLength) {
                continue;
            }

            // Clamps reads that run past the end. Example: file length 10,000, offset 9,500,
            // byteCount 1,000 gives a 500-byte read.
            if (offset + length > fileLength) {
                length = (int) Math.max(0L, fileLength - offset);
            }

            if (length <= 0) {
                continue;
            }

            // An exception while reading one entry drops only that entry; the loop moves on to the
            // next candidate.
            try {
                byte[] buffer = new byte[length];
                raf.seek(offset);
                // A single read call may return fewer bytes than requested. A short result is
                // copied into an exact-size array below.
                int read = raf.read(buffer);

                if (read <= 0) {
                    continue;
                }

                byte[] block = read == buffer.length ? buffer : new byte[read];
                if (read != buffer.length) {
                    System.arraycopy(buffer, 0, block, 0, read);
                }

                block = trimTrailingZeroes(block);

                if (block.length == 0) {
                    continue;
                }

                // An early return means that a lower-ranked entry is never read once a
                // higher-ranked one passes.
                if (looksUseful(block)) {
                    return block;
                }

                // The comparison is strictly greater, so on equal lengths the earlier,
                // higher-ranked entry is kept.
                if (block.length > bestFallback.length) {
                    bestFallback = block;
                }
            } catch (Exception ignored) {
            }
        }

        return bestFallback;
    }

    /**
     * Blocks of 64 bytes or more always pass. Shorter blocks need at least min(16, length/2) bytes
     * in 32..126. Examples: 20 bytes need 10, 40 bytes need 16. A 1-byte block needs 0, so it
     * passes.
     */
    private boolean looksUseful(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }

        if (data.length >= 64) {
            return true;
        }

        int printableish = 0;

        for (byte value : data) {
            int x = value & 0xFF;
            if (x >= 32 && x <= 126) {
                printableish++;
            }
        }

        return printableish >= Math.min(16, data.length / 2);
    }

    /**
     * Returns the same array instance when nothing is trimmed. An all-zero or null input returns
     * an empty array.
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

        byte[] out = new byte[end];
        System.arraycopy(data, 0, out, 0, end);

        return out;
    }
}
