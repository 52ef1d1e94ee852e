/*
 * Holds one descriptor record: its id, a parent link, data and sub-node block references, where it
 * was found in the source, and a confidence score. Setters normalize every field on the way in, so
 * the predicates can treat any value above zero as present. isStrong and isUsable grade the entry
 * from those fields. equals, hashCode and buildCompositeKey all use the six location fields and
 * leave out confidence.
 */
package com.jalnotor.engine.advanced;

import java.util.Locale;
import java.util.Objects;

public class DescriptorEntry {

    private long descriptorId;
    private long parentDescriptorId;
    private long dataBlockId;
    private long subNodeBlockId;
    private long sourcePageOffset;
    private int recordOffsetInPage;
    private double confidence;

    public long getDescriptorId() {
        return descriptorId;
    }

    public void setDescriptorId(long descriptorId) {
        // Routed through normalizePositiveId, so a negative input is stored as a non-negative id,
        // never as-is.
        this.descriptorId = normalizePositiveId(descriptorId);
    }

    public long getParentDescriptorId() {
        return parentDescriptorId;
    }

    public void setParentDescriptorId(long parentDescriptorId) {
        this.parentDescriptorId = normalizePositiveId(parentDescriptorId);
    }

    public long getDataBlockId() {
        return dataBlockId;
    }

    public void setDataBlockId(long dataBlockId) {
        this.dataBlockId = VirtualBbtIndex.normalizeBlockId(dataBlockId);
    }

    public long getSubNodeBlockId() {
        return subNodeBlockId;
    }

    public void setSubNodeBlockId(long subNodeBlockId) {
        this.subNodeBlockId = VirtualBbtIndex.normalizeBlockId(subNodeBlockId);
    }

    public long getSourcePageOffset() {
        return sourcePageOffset;
    }

    public void setSourcePageOffset(long sourcePageOffset) {
        // Negative offsets are floored to 0, so hasSourceEvidence only reacts to a real positive
        // offset.
        this.sourcePageOffset = sourcePageOffset < 0L ? 0L : sourcePageOffset;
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
     * Clamps into 0.0 to 1.0, for example 1.4 becomes 1.0. NaN fails both comparisons and is
     * stored unchanged, so every threshold check on it is false.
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

    public void boostConfidence(double amount) {
        // Going through setConfidence re-clamps the sum, for example 0.9 plus 0.2 gives 1.0. A
        // negative amount lowers the score but not below 0.0.
        setConfidence(this.confidence + amount);
    }

    public boolean hasParentLink() {
        return parentDescriptorId > 0L;
    }

    public boolean hasDataReference() {
        return dataBlockId > 0L;
    }

    public boolean hasSubNodeReference() {
        return subNodeBlockId > 0L;
    }

    public boolean hasAnyBlockReference() {
        return hasDataReference() || hasSubNodeReference();
    }

    public boolean hasSourceEvidence() {
        return sourcePageOffset > 0L || recordOffsetInPage > 0;
    }

    public boolean isStrong() {
        // Source evidence alone is not enough here. For example, id 7 with confidence 0.7 and
        // parent 3 is strong, but the same entry with only a page offset is not.
        return this.descriptorId > 0L
                && this.confidence >= 0.65
                && (hasAnyBlockReference() || hasParentLink());
    }

    public boolean isUsable() {
        // The looser tier: a lower threshold, and source evidence counts as support. For example,
        // id 7 at 0.4 with record offset 12 is usable but not strong.
        return this.descriptorId > 0L
                && this.confidence >= 0.35
                && (hasAnyBlockReference() || hasParentLink() || hasSourceEvidence());
    }

    public String buildCompositeKey() {
        // Uses the same six fields as equals and leaves out confidence, so equal entries produce
        // equal keys.
        return descriptorId + "|" + parentDescriptorId + "|" + dataBlockId + "|" + subNodeBlockId
                + "|" + sourcePageOffset + "|" + recordOffsetInPage;
    }

    @Override
    public String toString() {
        return "DescriptorEntry{"
                + "descriptorId=" + descriptorId
                + ", parentDescriptorId=" + parentDescriptorId
                + ", dataBlockId=" + dataBlockId
                + ", subNodeBlockId=" + subNodeBlockId
                + ", sourcePageOffset=" + sourcePageOffset
                + ", recordOffsetInPage=" + recordOffsetInPage
                + ", confidence=" + String.format(Locale.ROOT, "%.3f", confidence)
                + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DescriptorEntry)) {
            return false;
        }
        DescriptorEntry other = (DescriptorEntry) obj;
        // Entries that differ only in confidence compare equal, which keeps equals consistent with
        // hashCode and buildCompositeKey.
        return this.descriptorId == other.descriptorId
                && this.parentDescriptorId == other.parentDescriptorId
                && this.dataBlockId == other.dataBlockId
                && this.subNodeBlockId == other.subNodeBlockId
                && this.sourcePageOffset == other.sourcePageOffset
                && this.recordOffsetInPage == other.recordOffsetInPage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                descriptorId,
                parentDescriptorId,
                dataBlockId,
                subNodeBlockId,
                sourcePageOffset,
                recordOffsetInPage
        );
    }

    // Negative ids have their sign bit cleared; anything that ends up non-positive becomes 0.
    private long normalizePositiveId(long value) {
        if (value == 0L) {
            return 0L;
        }
        long normalized = value;
        if (normalized < 0L) {
            // Masking drops only the sign bit. For example, -5 becomes 9223372036854775803, while
            // Long.MIN_VALUE masks to 0 and is caught by the check below.
            normalized = normalized & Long.MAX_VALUE;
        }
        return normalized > 0L ? normalized : 0L;
    }
}
