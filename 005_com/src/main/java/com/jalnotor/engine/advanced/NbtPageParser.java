/*
 * Scans a 512-byte page candidate for 16-byte descriptor records placed at every 4-byte step
 * before the trailer, reading each record as four little-endian unsigned 32-bit fields. A page
 * must first pass looksLikeNbtCarrier; each record offset then goes through parseRecord, which
 * normalizes the ids, applies plausibility checks and asks computeConfidence for a score built
 * from page flags plus record evidence. Only the highest-scoring entry per composite key survives,
 * and survivors are returned sorted by confidence descending. No state is kept between calls.
 */
package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser for best-effort NBT page extraction.
 *
 * Responsibility:
 * - parse descriptor entries from NBT carrier page
 * - keep raw normalized ids
 * - compute evidence-driven confidence
 *
 * Non-goals:
 * - do not resolve local descriptor chains here
 * - do not pick final descriptor winners here
 * - do not treat this parser as strict layout truth
 */
public class NbtPageParser {

    private static final int PAGE_SIZE = 512;
    private static final int TRAILER_SIZE = 16;
    private static final int RECORD_SIZE = 16;
    /**
     * The step is smaller than RECORD_SIZE, so candidate records overlap; offsets 0, 4, …, 480 are
     * tried, 121 positions in all.
     */
    private static final int SCAN_STEP = 4;

    /**
     * Parse descriptor records from an NBT page candidate.
     *
     * @param page candidate NBT carrier
     * @return parsed descriptor entries
     */
    public List<DescriptorEntry> parse(PageCandidate page) {
        if (page == null) {
            return Collections.emptyList();
        }

        byte[] pageBytes = page.getPageBytes();
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return Collections.emptyList();
        }

        if (!looksLikeNbtCarrier(page)) {
            return Collections.emptyList();
        }

        // With the current constants this is 496, so the trailer bytes 496 to 511 are never read
        // as records.
        int payloadEnd = PAGE_SIZE - TRAILER_SIZE;
        if (payloadEnd <= 0 || payloadEnd > pageBytes.length) {
            return Collections.emptyList();
        }

        Map<String, DescriptorEntry> bestByCompositeKey =
                new LinkedHashMap<String, DescriptorEntry>();

        // off + 16 <= 496 stops at off = 480, so the last record ends exactly where the trailer
        // begins.
        for (int off = 0; off + RECORD_SIZE <= payloadEnd; off += SCAN_STEP) {
            DescriptorEntry entry = parseRecord(pageBytes, off, page);
            if (entry == null || !entry.isUsable()) {
                continue;
            }

            String key = entry.buildCompositeKey();
            DescriptorEntry existing = bestByCompositeKey.get(key);
            // The strict comparison keeps the earlier entry on a tie, and because offsets ascend
            // that is the lower in-page offset.
            if (existing == null || entry.getConfidence() > existing.getConfidence()) {
                bestByCompositeKey.put(key, entry);
            }
        }

        if (bestByCompositeKey.isEmpty()) {
            return Collections.emptyList();
        }

        List<DescriptorEntry> result = new ArrayList<DescriptorEntry>(bestByCompositeKey.values());
        // Highest confidence comes first; ties fall back to descriptor id, then parent id, then
        // offset, all ascending, so the order is fully determined for a given page.
        result.sort(Comparator
                .comparingDouble(DescriptorEntry::getConfidence).reversed()
                .thenComparingLong(DescriptorEntry::getDescriptorId)
                .thenComparingLong(DescriptorEntry::getParentDescriptorId)
                .thenComparingInt(DescriptorEntry::getRecordOffsetInPage));

        return result;
    }

    private DescriptorEntry parseRecord(byte[] bytes, int off, PageCandidate page) {
        if (bytes == null || off < 0 || off + RECORD_SIZE > bytes.length) {
            return null;
        }

        // Layout at off: descriptor id at +0, parent id at +4, data block id at +8, sub-node block
        // id at +12.
        long rawDescriptorId = readUInt32LE(bytes, off);
        long rawParentId = readUInt32LE(bytes, off + 4);
        long rawDataBid = readUInt32LE(bytes, off + 8);
        long rawSubBid = readUInt32LE(bytes, off + 12);

        long descriptorId = normalizeDescriptorId(rawDescriptorId);
        long parentId = normalizeDescriptorId(rawParentId);
        long dataBid = VirtualBbtIndex.normalizeBlockId(rawDataBid);
        long subBid = VirtualBbtIndex.normalizeBlockId(rawSubBid);

        // A zero descriptor id, or one at or above 0x7FFFFFFF, drops the whole record.
        if (!looksPlausibleDescriptorId(rawDescriptorId, descriptorId)) {
            return null;
        }

        // A record naming itself as its own parent is rejected outright.
        if (parentId == descriptorId && parentId > 0L) {
            return null;
        }

        // An implausible parent does not reject the record; it is treated as having no parent.
        if (!looksPlausibleParentId(rawParentId, parentId)) {
            parentId = 0L;
        }

        boolean hasData = looksPlausibleBlockId(rawDataBid, dataBid);
        boolean hasSub = looksPlausibleBlockId(rawSubBid, subBid);

        // The record needs at least one of a data block, a sub-node block or a parent to count as
        // evidence.
        if (!hasData && !hasSub && parentId == 0L) {
            return null;
        }

        double confidence = computeConfidence(
                page,
                off,
                rawDescriptorId,
                descriptorId,
                rawParentId,
                parentId,
                rawDataBid,
                dataBid,
                rawSubBid,
                subBid
        );

        DescriptorEntry entry = new DescriptorEntry();
        entry.setDescriptorId(descriptorId);
        entry.setParentDescriptorId(parentId);
        // Block ids that failed plausibility are stored as 0, so later code can treat 0 as absent.
        entry.setDataBlockId(hasData ? dataBid : 0L);
        entry.setSubNodeBlockId(hasSub ? subBid : 0L);
        entry.setSourcePageOffset(page.getFileOffset());
        entry.setRecordOffsetInPage(off);
        entry.setConfidence(confidence);

        return entry;
    }

    private boolean looksLikeNbtCarrier(PageCandidate page) {
        if (page == null) {
            return false;
        }

        // Page type 1 needs only one positive flag; any other type needs confidence of at least
        // 0.72 plus a valid trailer or CRC, and a payload.
        if (page.getPageType() == 1) {
            return page.isStrongCandidate()
                    || page.isUsableCandidate()
                    || page.isTrailerValid()
                    || page.isCrcLikelyValid();
        }

        /*
         * Unknown or missing pageType may still be useful in best-effort mode,
         * but only if payload quality is at least moderately convincing.
         */
        return page.getConfidence() >= 0.72
                && (page.isTrailerValid() || page.isCrcLikelyValid())
                && page.hasPayload();
    }

    private double computeConfidence(
            PageCandidate page,
            int off,
            long rawDescriptorId,
            long descriptorId,
            long rawParentId,
            long parentId,
            long rawDataBid,
            long dataBid,
            long rawSubBid,
            long subBid
    ) {
        // Example: page confidence 0.40, type not 1 (−0.06), no flags, off 36 (not a multiple of
        // 8, −0.02), descriptor 0x21 (+0.08, low bits set +0.01), raw parent 0 (+0.01), data block
        // present (+0.10), no sub block gives 0.52.
        double confidence = page == null ? 0.0 : page.getConfidence();

        if (page != null) {
            if (page.getPageType() == 1) {
                confidence += 0.10;
            } else {
                confidence -= 0.06;
            }

            if (page.isTrailerValid()) {
                confidence += 0.08;
            }

            if (page.isCrcLikelyValid()) {
                confidence += 0.05;
            }

            if (page.isAlignedTo512()) {
                confidence += 0.04;
            }
        }

        /*
         * Prefer aligned descriptor record placements first, but do not
         * fully reject other offsets.
         */
        if (off % RECORD_SIZE == 0) {
            confidence += 0.05;
        } else if (off % 8 == 0) {
            // Multiples of 8 that are not multiples of 16, such as 8 or 24, get the smaller bonus.
            confidence += 0.02;
        } else {
            confidence -= 0.02;
        }

        if (descriptorId > 0L) {
            confidence += 0.08;
        }

        /*
         * Non-zero low two bits in the raw descriptor id are a weak positive signal only.
         */
        if ((rawDescriptorId & 0x3L) != 0L) {
            confidence += 0.01;
        }

        if (parentId > 0L) {
            confidence += 0.04;
        } else if (rawParentId == 0L) {
            confidence += 0.01;
        } else {
            confidence -= 0.05;
        }

        if (dataBid > 0L) {
            confidence += 0.10;
        }

        if (subBid > 0L) {
            confidence += 0.07;
        }

        if (dataBid > 0L && subBid > 0L) {
            confidence += 0.03;
        } else if (dataBid <= 0L && subBid <= 0L) {
            // Reached by records kept only because of a parent id, which carry neither block.
            confidence -= 0.12;
        }

        if (parentId == descriptorId && parentId > 0L) {
            confidence -= 0.20;
        }

        return clamp(confidence);
    }

    /**
     * Unlike the block-id check, this rejects only when both raw and normalized values reach
     * 0x7FFFFFFF.
     */
    private boolean looksPlausibleDescriptorId(long rawValue, long normalizedValue) {
        if (rawValue <= 0L || normalizedValue <= 0L) {
            return false;
        }

        /*
         * Extremely large sentinel-like values are suspicious in best-effort parsing.
         */
        if (rawValue >= 0x7FFFFFFFL && normalizedValue >= 0x7FFFFFFFL) {
            return false;
        }

        return true;
    }

    private boolean looksPlausibleParentId(long rawValue, long normalizedValue) {
        if (rawValue == 0L) {
            return true;
        }

        if (normalizedValue <= 0L) {
            return false;
        }

        // The bound is exclusive, so a parent of exactly 0x7FFFFFFF is implausible.
        return normalizedValue < 0x7FFFFFFFL;
    }

    private boolean looksPlausibleBlockId(long rawValue, long normalizedValue) {
        if (rawValue <= 0L || normalizedValue <= 0L) {
            return false;
        }

        // Passing requires only one of the two values to be below 0x7FFFFFFF.
        return rawValue < 0x7FFFFFFFL || normalizedValue < 0x7FFFFFFFL;
    }

    /**
     * Values from readUInt32LE are never negative, so for them this returns the input unchanged,
     * with 0 still mapping to 0.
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
     * Keeps the sum of bonuses and penalties within 0.0 to 1.0, so it can go past 1.0 before
     * clamping without changing the sort.
     */
    private double clamp(double value) {
        if (value < 0.0) {
            return 0.0;
        }
        if (value > 1.0) {
            return 1.0;
        }
        return value;
    }

    /**
     * Bytes 21 00 00 80 give 0x80000021; an out-of-range offset yields 0, which parseRecord treats
     * as an absent field.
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
}
