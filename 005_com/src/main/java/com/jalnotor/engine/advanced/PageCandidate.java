/*
 * Immutable record of a candidate page found at a file offset: type code, structural checks,
 * confidence and a private copy of the page bytes. The constructor normalizes its inputs: negative
 * offsets become 0, unknown type codes become UNKNOWN, confidence is clamped to [0, 1] and the
 * note is sanitized. Byte arrays are copied on the way in and out, so callers cannot change the
 * stored bytes. Predicates grade candidates as strong or usable. getRankingScore and compareTo
 * order them best-first, so sorting a list puts the highest score at index 0.
 */
package com.jalnotor.engine.advanced;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class PageCandidate implements Comparable<PageCandidate> {

    public static final int PAGE_TYPE_UNKNOWN = 0;
    public static final int PAGE_TYPE_INDEX = 1;
    public static final int PAGE_TYPE_DATA = 2;
    public static final int PAGE_TYPE_ALLOCATION = 3;
    public static final int PAGE_TYPE_DENSE_TEXT = 4;

    private final long fileOffset;
    private final int pageType;
    private final boolean trailerValid;
    private final boolean crcLikelyValid;
    private final boolean alignedTo512;
    /**
     * Stored as given, with no range check. It feeds only equality, hashing and toString.
     */
    private final int alignmentShift;
    private final double confidence;
    private final byte[] pageBytes;
    private final String detectionNote;

    public PageCandidate(
            long fileOffset,
            int pageType,
            boolean trailerValid,
            boolean crcLikelyValid,
            boolean alignedTo512,
            int alignmentShift,
            double confidence,
            byte[] pageBytes,
            String detectionNote
    ) {
        this.fileOffset = normalizeOffset(fileOffset);
        this.pageType = normalizePageType(pageType);
        this.trailerValid = trailerValid;
        this.crcLikelyValid = crcLikelyValid;
        this.alignedTo512 = alignedTo512;
        this.alignmentShift = alignmentShift;
        this.confidence = clampConfidence(confidence);
        // After construction pageBytes is never null; a null argument becomes an empty array.
        this.pageBytes = pageBytes == null ? new byte[0] : Arrays.copyOf(pageBytes, pageBytes.length);
        this.detectionNote = sanitizeNote(detectionNote);
    }

    public long getFileOffset() {
        return fileOffset;
    }

    public int getPageType() {
        return pageType;
    }

    public boolean isTrailerValid() {
        return trailerValid;
    }

    public boolean isCrcLikelyValid() {
        return crcLikelyValid;
    }

    public boolean isAlignedTo512() {
        return alignedTo512;
    }

    public int getAlignmentShift() {
        return alignmentShift;
    }

    public double getConfidence() {
        return confidence;
    }

    public byte[] getPageBytes() {
        return Arrays.copyOf(pageBytes, pageBytes.length);
    }

    public String getDetectionNote() {
        return detectionNote;
    }

    public int getPayloadLength() {
        return pageBytes == null ? 0 : pageBytes.length;
    }

    public boolean hasPayload() {
        return pageBytes != null && pageBytes.length > 0;
    }

    public boolean isIndexLike() {
        return pageType == PAGE_TYPE_INDEX;
    }

    /**
     * Dense-text pages count as data-like here, so every predicate and score that tests isDataLike
     * includes them.
     */
    public boolean isDataLike() {
        return pageType == PAGE_TYPE_DATA || pageType == PAGE_TYPE_DENSE_TEXT;
    }

    public boolean isDenseTextLike() {
        return pageType == PAGE_TYPE_DENSE_TEXT;
    }

    public boolean isAllocationLike() {
        return pageType == PAGE_TYPE_ALLOCATION;
    }

    public boolean hasStructuralEvidence() {
        return trailerValid
                || crcLikelyValid
                || alignedTo512
                || isDataLike()
                || isIndexLike();
    }

    /**
     * Requires confidence of at least 0.70 plus either a valid trailer, or a likely-valid CRC with
     * 512 alignment on an index or data page.
     */
    public boolean isStrongCandidate() {
        if (confidence < 0.70d) {
            return false;
        }

        if (trailerValid) {
            return true;
        }

        if (crcLikelyValid && alignedTo512 && (isIndexLike() || isDataLike())) {
            return true;
        }

        return false;
    }

    /**
     * Example: confidence 0.5, no trailer or CRC, unknown type, aligned, non-empty payload gives
     * usable. The same candidate with an empty payload does not.
     */
    public boolean isUsableCandidate() {
        if (confidence < 0.40d) {
            return false;
        }

        if (trailerValid || crcLikelyValid) {
            return true;
        }

        return hasPayload() && (isDataLike() || isDenseTextLike() || alignedTo512);
    }

    /**
     * Example: confidence 0.6, valid trailer, aligned, DATA type, 4096 bytes gives 0.6 + 0.25 +
     * 0.08 + 0.10 + min(0.08, 0.5) = 1.11. The payload bonus reaches its 0.08 cap at about 656
     * bytes (0.08 * 8192). Scores can exceed 1.
     */
    public double getRankingScore() {
        double score = confidence;

        if (trailerValid) {
            score += 0.25d;
        }

        if (crcLikelyValid) {
            score += 0.12d;
        }

        if (alignedTo512) {
            score += 0.08d;
        }

        // Dense-text pages satisfy isDataLike, so they take the 0.10 data bonus.
        if (isIndexLike()) {
            score += 0.08d;
        } else if (isDataLike()) {
            score += 0.10d;
        } else if (isDenseTextLike()) {
            score += 0.06d;
        }

        if (pageBytes != null && pageBytes.length > 0) {
            score += Math.min(0.08d, pageBytes.length / 8192.0d);
        }

        return score;
    }

    public String getPageTypeName() {
        switch (pageType) {
            case PAGE_TYPE_INDEX:
                return "INDEX";
            case PAGE_TYPE_DATA:
                return "DATA";
            case PAGE_TYPE_ALLOCATION:
                return "ALLOCATION";
            case PAGE_TYPE_DENSE_TEXT:
                return "DENSE_TEXT";
            case PAGE_TYPE_UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Sorts descending by ranking score, then confidence, then payload length, then ascending
     * offset. A null argument returns -1, placing this candidate before it.
     */
    @Override
    public int compareTo(PageCandidate other) {
        if (other == null) {
            return -1;
        }

        int byScore = Double.compare(other.getRankingScore(), this.getRankingScore());
        if (byScore != 0) {
            return byScore;
        }

        int byConfidence = Double.compare(other.confidence, this.confidence);
        if (byConfidence != 0) {
            return byConfidence;
        }

        int byPayload = Integer.compare(other.getPayloadLength(), this.getPayloadLength());
        if (byPayload != 0) {
            return byPayload;
        }

        return Long.compare(this.fileOffset, other.fileOffset);
    }

    @Override
    public String toString() {
        return "PageCandidate{"
                + "offset=" + fileOffset
                + ", type=" + getPageTypeName()
                + ", trailerValid=" + trailerValid
                + ", crcLikelyValid=" + crcLikelyValid
                + ", alignedTo512=" + alignedTo512
                + ", shift=" + alignmentShift
                + ", payloadBytes=" + getPayloadLength()
                + ", confidence=" + String.format(Locale.ROOT, "%.3f", confidence)
                + ", note='" + detectionNote + "'"
                + '}';
    }

    /**
     * Ignores confidence, alignment flag, payload and note. Two candidates differing only in those
     * are equal and hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PageCandidate)) {
            return false;
        }

        PageCandidate other = (PageCandidate) obj;
        return this.fileOffset == other.fileOffset
                && this.pageType == other.pageType
                && this.alignmentShift == other.alignmentShift
                && this.trailerValid == other.trailerValid
                && this.crcLikelyValid == other.crcLikelyValid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileOffset, pageType, alignmentShift, trailerValid, crcLikelyValid);
    }

    private static long normalizeOffset(long value) {
        return value < 0L ? 0L : value;
    }

    private static int normalizePageType(int value) {
        switch (value) {
            case PAGE_TYPE_INDEX:
            case PAGE_TYPE_DATA:
            case PAGE_TYPE_ALLOCATION:
            case PAGE_TYPE_DENSE_TEXT:
                return value;
            case PAGE_TYPE_UNKNOWN:
            default:
                return PAGE_TYPE_UNKNOWN;
        }
    }

    private static double clampConfidence(double value) {
        if (value < 0.0d) {
            return 0.0d;
        }
        if (value > 1.0d) {
            return 1.0d;
        }
        return value;
    }

    /**
     * Replaces NUL with spaces, collapses whitespace runs to one space and trims. It then cuts to
     * 240 chars and trims again, because the cut can end on a space.
     */
    private static String sanitizeNote(String value) {
        if (value == null) {
            return "";
        }

        String normalized = value.replace('\0', ' ').replaceAll("\\s+", " ").trim();
        if (normalized.length() > 240) {
            normalized = normalized.substring(0, 240).trim();
        }

        return normalized;
    }
}
