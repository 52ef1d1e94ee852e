/*
 * Holds one candidate mapping from a block id to a byte range in the file, together with where in
 * a scanned page it was read and a confidence in [0, 1]. Setters normalize values on the way in:
 * the block id goes through VirtualBbtIndex.normalizeBlockId, negative positions and sizes become
 * zero, and confidence is clamped. Equality, hashing and the composite key all use the same five
 * location fields and ignore confidence, which lets a parser deduplicate entries and keep the most
 * confident one.
 */
package com.jalnotor.engine.advanced;

import java.util.Locale;
import java.util.Objects;

public class BbtEntry {

    private long blockId;
    private long fileOffset;
    private int byteCount;
    private long sourcePageOffset;
    private int recordOffsetInPage;
    private double confidence;

    public long getBlockId() {
        return blockId;
    }

    public void setBlockId(long blockId) {
        // Normalizing on every set means that equality, hashing and the composite key always see
        // the normalized id.
        this.blockId = VirtualBbtIndex.normalizeBlockId(blockId);
    }

    public long getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(long fileOffset) {
        this.fileOffset = Math.max(0L, fileOffset);
    }

    public int getByteCount() {
        return byteCount;
    }

    public void setByteCount(int byteCount) {
        this.byteCount = Math.max(0, byteCount);
    }

    public long getSourcePageOffset() {
        return sourcePageOffset;
    }

    public void setSourcePageOffset(long sourcePageOffset) {
        this.sourcePageOffset = Math.max(0L, sourcePageOffset);
    }

    public int getRecordOffsetInPage() {
        return recordOffsetInPage;
    }

    public void setRecordOffsetInPage(int recordOffsetInPage) {
        this.recordOffsetInPage = Math.max(0, recordOffsetInPage);
    }

    public double getConfidence() {
        return confidence;
    }

    /**
     * Out-of-range values are clamped, not rejected: 1.2 becomes 1.0 and -0.3 becomes 0.0.
     */
    public void setConfidence(double confidence) {
        if (confidence < 0.0) {
            this.confidence = 0.0;
        } else if (confidence > 1.0) {
            this.confidence = 1.0;
        } else {
            this.confidence = confidence;
        }
    }

    /**
     * The sum is clamped too, so 0.9 + 0.2 yields 1.0; a negative amount lowers the confidence.
     */
    public void boostConfidence(double amount) {
        setConfidence(this.confidence + amount);
    }

    public boolean hasBlockId() {
        return blockId > 0L;
    }

    /**
     * The setter clamps negatives to zero and the default is zero, so this holds for every entry;
     * offset zero counts as present.
     */
    public boolean hasFileOffset() {
        return fileOffset >= 0L;
    }

    public boolean hasByteCount() {
        return byteCount > 0;
    }

    /**
     * A record found at offset 0 of the page at file offset 0 reports no evidence, because both
     * values are zero.
     */
    public boolean hasSourceEvidence() {
        return sourcePageOffset > 0L || recordOffsetInPage > 0;
    }

    /**
     * Strong needs confidence of at least 0.65 and usable at least 0.35, with the same structural
     * checks, so every strong entry is also usable.
     */
    public boolean isStrong() {
        return hasBlockId()
                && hasFileOffset()
                && hasByteCount()
                && confidence >= 0.65d;
    }

    public boolean isUsable() {
        return hasBlockId()
                && hasFileOffset()
                && hasByteCount()
                && confidence >= 0.35d;
    }

    /**
     * Joins the five location fields with "|" and leaves out confidence, for example
     * "5|1024|64|4096|16".
     */
    public String buildCompositeKey() {
        return blockId
                + "|"
                + fileOffset
                + "|"
                + byteCount
                + "|"
                + sourcePageOffset
                + "|"
                + recordOffsetInPage;
    }

    @Override
    public String toString() {
        return "BbtEntry{" +
                "blockId=" + blockId +
                ", fileOffset=" + fileOffset +
                ", byteCount=" + byteCount +
                ", sourcePageOffset=" + sourcePageOffset +
                ", recordOffsetInPage=" + recordOffsetInPage +
                ", confidence=" + String.format(Locale.ROOT, "%.3f", confidence) +
                '}';
    }

    /**
     * Compares the same five fields as buildCompositeKey, so two entries that differ only in
     * confidence are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BbtEntry other)) return false;
        return blockId == other.blockId
                && fileOffset == other.fileOffset
                && byteCount == other.byteCount
                && sourcePageOffset == other.sourcePageOffset
                && recordOffsetInPage == other.recordOffsetInPage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                blockId,
                fileOffset,
                byteCount,
                sourcePageOffset,
                recordOffsetInPage
        );
    }
}
