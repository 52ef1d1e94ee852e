/*
 * Reads block-table records out of a single 512-byte page candidate that passes a carrier check.
 * It slides a 16-byte window in 4-byte steps across the first 496 bytes, reading each window as a
 * little-endian uint32 block id, a uint32 page index (multiplied by 512 to give a file offset) and
 * a uint16 byte count. Windows that fail the plausibility checks are dropped. The rest are scored
 * with a heuristic confidence that starts from the page's own confidence, are kept only if usable,
 * deduplicated by composite key, and returned most confident first.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BbtPageParser {

    private static final int PAGE_SIZE = 512;
    private static final int TRAILER_SIZE = 16;
    private static final int RECORD_SIZE = 16;
    /**
     * The 4-byte step is smaller than the record size, so windows overlap and records are also
     * tried at offsets not aligned to 16 bytes; computeConfidence penalizes the unaligned ones.
     */
    private static final int SCAN_STEP = 4;

    /**
     * This equals the largest value a uint16 can hold.
     */
    private static final int MAX_REASONABLE_BLOCK_BYTES = 65535;

    /**
     * Returns an empty list for a null page, a page that is not exactly 512 bytes, or a page that
     * fails the carrier check.
     */
    public List<BbtEntry> parse(PageCandidate page, long fileLength) {
        if (page == null) {
            return Collections.emptyList();
        }

        byte[] pageBytes = page.getPageBytes();
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return Collections.emptyList();
        }

        if (!looksLikeBbtCarrier(page)) {
            return Collections.emptyList();
        }

        // 512 - 16 = 496, so the last window starts at offset 480, which gives 121 windows in
        // total (0, 4, …, 480).
        int payloadEnd = PAGE_SIZE - TRAILER_SIZE;
        if (payloadEnd <= 0 || payloadEnd > pageBytes.length) {
            return Collections.emptyList();
        }

        // A LinkedHashMap keeps the first-seen order, so the sort below starts from a
        // deterministic sequence.
        Map<String, BbtEntry> bestByCompositeKey = new LinkedHashMap<>();

        for (int off = 0; off + RECORD_SIZE <= payloadEnd; off += SCAN_STEP) {
            BbtEntry entry = parseRecord(pageBytes, off, page, fileLength);
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            String key = entry.buildCompositeKey();
            BbtEntry existing = bestByCompositeKey.get(key);

            if (existing == null || entry.getConfidence() > existing.getConfidence()) {
                bestByCompositeKey.put(key, entry);
            }
        }

        if (bestByCompositeKey.isEmpty()) {
            return Collections.emptyList();
        }

        List<BbtEntry> result = new ArrayList<>(bestByCompositeKey.values());

        // Orders by confidence, highest first; ties are broken by ascending file offset and then
        // by ascending block id.
        result.sort(
                Comparator.comparingDouble(BbtEntry::getConfidence)
                        .reversed()
                        .thenComparingLong(BbtEntry::getFileOffset)
                        .thenComparingLong(BbtEntry::getBlockId)
        );

        return result;
    }

    private BbtEntry parseRecord(byte[] bytes,
                                 int off,
                                 PageCandidate page,
                                 long fileLength) {
        if (bytes == null || off < 0 || off + RECORD_SIZE > bytes.length) {
            return null;
        }

        // Record layout: bytes 0–3 hold the block id, bytes 4–7 the page index and bytes 8–9 the
        // byte count; bytes 10–15 are not read.
        long rawBlockId = readUInt32LE(bytes, off);
        long normalizedBlockId = VirtualBbtIndex.normalizeBlockId(rawBlockId);

        long pageIndex = readUInt32LE(bytes, off + 4);
        int byteCount = (int) readUInt16LE(bytes, off + 8);

        // For example, page index 3 gives offset 1536. Because the page index fits in 32 bits,
        // multiplying it by 512 cannot overflow a long.
        long fileOffset = safeMultiply(pageIndex, PAGE_SIZE);

        // All structural checks run before scoring, so computeConfidence only ever sees a positive
        // page index, a positive byte count and a non-negative offset.
        if (!looksPlausibleBlockId(rawBlockId, normalizedBlockId)) {
            return null;
        }

        if (!looksPlausiblePageIndex(pageIndex)) {
            return null;
        }

        if (!looksPlausibleByteCount(byteCount)) {
            return null;
        }

        if (!looksPlausibleFileOffset(fileOffset, fileLength)) {
            return null;
        }

        if (!looksPlausibleBlockRange(fileOffset, byteCount, fileLength)) {
            return null;
        }

        double confidence = computeConfidence(
                page,
                off,
                rawBlockId,
                normalizedBlockId,
                pageIndex,
                fileOffset,
                byteCount,
                fileLength
        );

        BbtEntry entry = new BbtEntry();
        entry.setBlockId(normalizedBlockId);
        entry.setFileOffset(fileOffset);
        entry.setByteCount(byteCount);
        entry.setSourcePageOffset(page.getFileOffset());
        entry.setRecordOffsetInPage(off);
        entry.setConfidence(confidence);

        return entry;
    }

    /**
     * A page of type 1 needs only one of four positive signals. Any other type needs confidence of
     * at least 0.72, a valid trailer or likely-valid CRC, and a payload.
     */
    private boolean looksLikeBbtCarrier(PageCandidate page) {
        if (page == null) {
            return false;
        }

        if (page.getPageType() == 1) {
            return page.isStrongCandidate()
                    || page.isUsableCandidate()
                    || page.isTrailerValid()
                    || page.isCrcLikelyValid();
        }

        return page.getConfidence() >= 0.72d
                && (page.isTrailerValid() || page.isCrcLikelyValid())
                && page.hasPayload();
    }

    /**
     * Worked example: a page with confidence 0.40 and type 1 (+0.10), record at offset 32 (+0.05),
     * positive normalized id (+0.04), 200 bytes (+0.07), offset on a page boundary (+0.06), page
     * index above zero (+0.02) and an end inside the file (+0.03), gives 0.77 before clamping.
     */
    private double computeConfidence(PageCandidate page,
                                     int off,
                                     long rawBlockId,
                                     long normalizedBlockId,
                                     long pageIndex,
                                     long fileOffset,
                                     int byteCount,
                                     long fileLength) {
        double confidence = (page == null) ? 0.0d : page.getConfidence();

        if (page != null) {
            if (page.getPageType() == 1) {
                confidence += 0.10d;
            } else {
                confidence -= 0.06d;
            }

            if (page.isTrailerValid()) {
                confidence += 0.08d;
            }

            if (page.isCrcLikelyValid()) {
                confidence += 0.05d;
            }

            if (page.isAlignedTo512()) {
                confidence += 0.04d;
            }
        }

        // Window offsets are always multiples of 4. Multiples of 16 earn +0.05, multiples of 8
        // earn +0.02, and others such as 4 or 12 lose 0.02.
        if (off % RECORD_SIZE == 0) {
            confidence += 0.05d;
        } else if (off % 8 == 0) {
            confidence += 0.02d;
        } else {
            confidence -= 0.02d;
        }

        if (normalizedBlockId > 0L) {
            confidence += 0.04d;
        }

        if ((rawBlockId & 0x03L) != 0L) {
            confidence += 0.01d;
        }

        // The byte count is already known to be at least 1, so the tiers are 1–512 bytes, 513–8192
        // bytes and 8193–65535 bytes.
        if (byteCount > 0 && byteCount <= 512) {
            confidence += 0.07d;
        } else if (byteCount <= 8192) {
            confidence += 0.04d;
        } else if (byteCount <= MAX_REASONABLE_BLOCK_BYTES) {
            confidence += 0.01d;
        }

        if ((fileOffset % PAGE_SIZE) == 0L) {
            confidence += 0.06d;
        }

        if (pageIndex > 0L) {
            confidence += 0.02d;
        }

        // When fileLength is zero or negative, the range checks let every record through, so most
        // records land in the -0.12 branch.
        long endOffset = fileOffset + Math.max(0, byteCount);
        if (endOffset <= fileLength) {
            confidence += 0.03d;
        } else if (endOffset <= fileLength + PAGE_SIZE) {
            confidence -= 0.02d;
        } else {
            confidence -= 0.12d;
        }

        if (fileOffset == 0L) {
            confidence -= 0.10d;
        }

        return clamp(confidence);
    }

    private boolean looksPlausibleBlockId(long rawBlockId, long normalizedBlockId) {
        if (rawBlockId <= 0L || normalizedBlockId <= 0L) {
            return false;
        }

        // An id is rejected only when both the raw and the normalized value are at or above
        // Integer.MAX_VALUE.
        if (rawBlockId >= Integer.MAX_VALUE && normalizedBlockId >= Integer.MAX_VALUE) {
            return false;
        }

        return true;
    }

    private boolean looksPlausiblePageIndex(long pageIndex) {
        return pageIndex > 0L && pageIndex < Integer.MAX_VALUE;
    }

    private boolean looksPlausibleByteCount(int byteCount) {
        return byteCount > 0 && byteCount <= MAX_REASONABLE_BLOCK_BYTES;
    }

    /**
     * With an unknown length, any non-negative offset is accepted. Otherwise up to one page past
     * the end is allowed: with a length of 10240, offset 10240 passes and 10752 fails.
     */
    private boolean looksPlausibleFileOffset(long fileOffset, long fileLength) {
        if (fileOffset < 0L) {
            return false;
        }

        if (fileLength <= 0L) {
            return fileOffset >= 0L;
        }

        return fileOffset < fileLength + PAGE_SIZE;
    }

    private boolean looksPlausibleBlockRange(long fileOffset, int byteCount, long fileLength) {
        if (fileOffset < 0L || byteCount <= 0) {
            return false;
        }

        long end = fileOffset + byteCount;

        // Guards against a long overflow wrapping the sum below its start.
        if (end < fileOffset) {
            return false;
        }

        if (fileLength <= 0L) {
            return true;
        }

        return end <= fileLength + PAGE_SIZE;
    }

    /**
     * Returns -1 for a negative factor or on overflow, and that -1 then fails
     * looksPlausibleFileOffset; a zero factor gives 0.
     */
    private long safeMultiply(long a, long b) {
        if (a < 0L || b < 0L) return -1L;
        if (a == 0L || b == 0L) return 0L;
        if (a > Long.MAX_VALUE / b) return -1L;
        return a * b;
    }

    private double clamp(double value) {
        if (value < 0.0d) return 0.0d;
        if (value > 1.0d) return 1.0d;
        return value;
    }

    /**
     * Each byte is masked before it is shifted, which prevents sign extension: bytes 01 00 00 80
     * give 2147483649, not a negative number. An out-of-range read gives 0, and that 0 then fails
     * the id and page-index checks.
     */
    private long readUInt32LE(byte[] bytes, int offset) {
        if (bytes == null || offset < 0 || offset + 4 > bytes.length) {
            return 0L;
        }

        return ((long) bytes[offset] & 0xFFL)
                | (((long) bytes[offset + 1] & 0xFFL) << 8)
                | (((long) bytes[offset + 2] & 0xFFL) << 16)
                | (((long) bytes[offset + 3] & 0xFFL) << 24);
    }

    /**
     * The result ranges from 0 to 65535, so the byte-count check can only reject zero.
     */
    private long readUInt16LE(byte[] bytes, int offset) {
        if (bytes == null || offset < 0 || offset + 2 > bytes.length) {
            return 0L;
        }

        return ((long) bytes[offset] & 0xFFL)
                | (((long) bytes[offset + 1] & 0xFFL) << 8);
    }
}
