package com.jalnotor.engine.advanced;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PageTrailerValidator is responsible for checking whether a 512 byte block
 * looks like a useful PST OST page candidate.
 *
 * Why this class exists:
 * PST OST pages are normally processed in 512 byte units. A broken file may have:
 * valid pages,
 * large corrupted areas,
 * pages shifted away from normal alignment,
 * pages with readable message strings,
 * pages that contain stable low entropy index-like area.
 *
 *
 * What this class does not do:
 * It does not decrypt PST data.
 * It does not reconstruct destroyed bytes.
 *
 * This class only gives evidence about a page.
 */
public class PageTrailerValidator {

    /**
     * Standard PST/OST page size used by this project
     */
    public static final int PAGE_SIZE = 512;

    /**
     * Tail that must not be all zero for a page to count as PST-like. An all-zero tail also costs
     * 0.20 in scoring.
     */
    private static final int TRAILER_ZONE = 16;
    /**
     * Validates one page using normal aligned offset information.
     *
     * This method assumes the input normally begins from:
     * pageOffset % 512 == 0
     *
     */
    public PageCandidate validate(byte[] pageBytes, long fileOffset) {
        return validate(pageBytes, fileOffset, 0);
    }

    /**
     * Validates one page and records the byte shift used by the scanner.
     *
     * Shift means the file is slightly misaligned.
     * 512 byte units becomes shifted. Thereby software can compare aligned and shifted pages and
     * decide which alignment looks better.
     */
    public PageCandidate validate(byte[] pageBytes, long fileOffset, int alignmentShift) {
        // Null or wrong-sized input still yields a candidate, with type 0 and confidence 0.0.
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return new PageCandidate(fileOffset, 0, false, false,
                    fileOffset % PAGE_SIZE == 0L, alignmentShift, 0.0, pageBytes,
                    "Invalid page size");
        }

        boolean aligned = (fileOffset % PAGE_SIZE) == 0L;
        double zeroRatio = computeZeroRatio(pageBytes);
        double printableRatio = computePrintableRatio(pageBytes);
        // A page passing this also passes looksCrcStable. Both reject a last 8 bytes made of one
        // repeated value, all zero included, so together they add 0.40.
        boolean trailerValid = looksLikePstPage(pageBytes);
        boolean crcLikelyValid = looksCrcStable(pageBytes);
        int pageType = detectPageType(pageBytes, printableRatio, zeroRatio);
        double confidence = scorePage(pageBytes, trailerValid, crcLikelyValid, aligned,
                printableRatio, zeroRatio, pageType);
        String note = buildNote(trailerValid, crcLikelyValid, printableRatio, zeroRatio, pageType);
        return new PageCandidate(fileOffset, pageType, trailerValid, crcLikelyValid, aligned,
                alignmentShift, confidence, pageBytes, note);
    }

    /**
     * Checks whether the page looks structurally PST-like.
     *
     * The class does not require a perfect CRC.
     */
    public boolean looksLikePstPage(byte[] pageBytes) {
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return false;
        }
        // -1 means every byte is zero.
        int lastNonZero = findLastNonZero(pageBytes);
        if (lastNonZero < 0) {
            return false;
        }

        // Too many zero bytes normally means padding, freespace or damage.
        if (computeZeroRatio(pageBytes) > 0.96) {
            return false;
        }
        // If the last 16 bytes are empty, page is weak.
        if (isAllZero(pageBytes, PAGE_SIZE - TRAILER_ZONE, TRAILER_ZONE)) {
            return false;
        }
        // Last 8 bytes made of one repeated value are rejected.
        if (isSingleRepeatedByte(pageBytes, PAGE_SIZE - 8, 8)) {
            return false;
        }
        // Blocks starting with the "!BDN" signature are rejected.
        if (pageBytes[0] == 0x21 && pageBytes[1] == 0x42
                && pageBytes[2] == 0x44 && pageBytes[3] == 0x4E) {
            return false;
        }
        return true;
    }

    /**
     * Detects the likely page type from content energy.
     * It is not a full PST parser.
     * It is a safe heuristic for fallback reconstruction.
     */
    public int detectPageType(byte[] pageBytes) {
        return detectPageType(pageBytes, computePrintableRatio(pageBytes), computeZeroRatio(pageBytes));
    }

    private int detectPageType(byte[] pageBytes, double printableRatio, double zeroRatio) {
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return 0;
        }
        int indexLikeScore = countIndexLikePairs(pageBytes);
        int textHints = countTextHints(pageBytes);
        // Rules run in priority order and the first match wins. A page with printableRatio above
        // 0.20 and two hints is type 4 whatever its index score.
        if (printableRatio > 0.20 && textHints >= 2) {
            return 4;
        }
        if (indexLikeScore >= 6 && zeroRatio > 0.15) {
            return 1;
        }
        if (zeroRatio > 0.55 && indexLikeScore >= 2) {
            return 3;
        }
        // One hint or more than 10% printable bytes gives type 2, but only when neither index rule
        // above matched.
        if (textHints >= 1 || printableRatio > 0.10) {
            return 2;
        }
        if (indexLikeScore >= 3) {
            return 1;
        }
        return 0;
    }

    /**
     * Scores a page assuming it is aligned.
     */
    public double scorePage(byte[] pageBytes) {
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return 0.0;
        }
        boolean trailerValid = looksLikePstPage(pageBytes);
        boolean crcLikelyValid = looksCrcStable(pageBytes);
        boolean aligned = true;
        double printableRatio = computePrintableRatio(pageBytes);
        double zeroRatio = computeZeroRatio(pageBytes);
        int pageType = detectPageType(pageBytes, printableRatio, zeroRatio);
        return scorePage(pageBytes, trailerValid, crcLikelyValid, aligned, printableRatio, zeroRatio, pageType);
    }

    /**
     * Bonuses total at most 0.92, or 0.82 without the alignment bonus. Example: a shifted page
     * with a valid trailer, 40% zeros, 6% printable bytes and type 1 scores
     * 0.30+0.10+0.05+0.05+0.08+0.07+0.12 = 0.77. That is above the 0.72 threshold for shifted
     * pages.
     */
    private double scorePage(byte[] pageBytes, boolean trailerValid, boolean crcLikelyValid, boolean aligned, double printableRatio, double zeroRatio, int pageType) {
        double score = 0.0;

        /*
         * 1 Trailer validity is the strongest indicator.
         */
        if (trailerValid) {
            score += 0.30;
        }
        /*
         * 2 CRC stability is weak evidence only.
         */
        if (crcLikelyValid) {
            score += 0.10;
        }
        /*
         * 3 Alignment helps, but PST files can have real shifted areas.
         */
        if (aligned) {
            score += 0.10;
        }
        /*
         * 4 Zero ratio helps detect sparse but still useful leaf pages.
         */
        if (zeroRatio < 0.95) {
            score += 0.05;
        }
        if (zeroRatio < 0.75) {
            score += 0.05;
        }
        if (zeroRatio > 0.15 && zeroRatio < 0.85) {
            score += 0.08;
        }
        /*
         * 5 Printable content adds evidence.
         */
        if (printableRatio > 0.05) {
            score += 0.07;
        }
        if (printableRatio > 0.12) {
            score += 0.05;
        }
        /*
         * 6 Detected page type adds light evidence.
         */
        switch (pageType) {
            case 1:
                score += 0.12;
                break;
            case 2:
                score += 0.10;
                break;
            case 3:
                score += 0.08;
                break;
            case 4:
                score += 0.08;
                break;
            default:
                score += 0.02;
                break;
        }
        /*
         * 7 Penalise unusually blank page areas.
         */
        if (isAllZero(pageBytes, 0, 64)) {
            score -= 0.15;
        }
        // Only reachable with trailerValid false, because looksLikePstPage rejects an all-zero
        // tail.
        if (isAllZero(pageBytes, PAGE_SIZE - TRAILER_ZONE, TRAILER_ZONE)) {
            score -= 0.20;
        }
        if (score < 0.0) {
            score = 0.0;
        }
        if (score > 1.0) {
            score = 1.0;
        }
        return score;
    }

    private String buildNote(boolean trailerValid, boolean crcLikelyValid, double printableRatio, double zeroRatio, int pageType) {
        return "trailerValid=" + trailerValid
                + ", crcLikelyValid=" + crcLikelyValid
                + ", printableRatio=" + String.format("%.3f", printableRatio)
                + ", zeroRatio=" + String.format("%.3f", zeroRatio)
                + ", type=" + pageType;
    }

    /**
     * CRC-like weak check on the last 8 bytes of the page.
     * No real CRC is computed.
     */
    private boolean looksCrcStable(byte[] pageBytes) {
        if (pageBytes == null || pageBytes.length != PAGE_SIZE) {
            return false;
        }

        /*
         * A CRC area of all zeros is suspicious.
         * A CRC area with a single repeated byte is also suspicious.
         */
        if (isAllZero(pageBytes, PAGE_SIZE - 8, 8)) {
            return false;
        }
        return !isSingleRepeatedByte(pageBytes, PAGE_SIZE - 8, 8);
    }

    /**
     * Counts plausible 32-bit little endian numeric pairs.
     * This is a light heuristic for B-tree/index-like pages.
     */
    private int countIndexLikePairs(byte[] pageBytes) {
        int count = 0;

        // Samples 17 slots at offsets 0, 16, up to 256, reading bytes 0 to 263. The count ranges
        // from 0 to 17.
        for (int i = 0; i <= 256; i += 16) {
            long v1 = readUInt32LE(pageBytes, i);
            long v2 = readUInt32LE(pageBytes, i + 4);

            // The first word must be nonzero, and both must stay below 0x7fffffff.
            boolean plausible1 = v1 > 0 && v1 < 0x7fffffffL;
            boolean plausible2 = v2 >= 0 && v2 < 0x7fffffffL;

            if (plausible1 && plausible2) {
                count++;
            }
        }
        return count;
    }

    private int countTextHints(byte[] pageBytes) {
        String ascii = extractAscii(pageBytes);
        int hits = 0;

        // These are plain case-sensitive substring matches, so short keys such as To also count
        // inside longer words.
        if (ascii.contains("IPM.")) {
            hits++;
        }
        if (ascii.contains("Subject")) {
            hits++;
        }
        if (ascii.contains("From")) {
            hits++;
        }
        if (ascii.contains("To")) {
            hits++;
        }
        if (ascii.contains("smtp")) {
            hits++;
        }
        if (ascii.contains("HTML")) {
            hits++;
        }
        if (ascii.contains("body")) {
            hits++;
        }
        return hits;
    }

    /**
     * Non-printable bytes become spaces, so a keyword is never matched across them.
     */
    private String extractAscii(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);

        for (byte b : bytes) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                sb.append((char) c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    private long readUInt32LE(byte[] bytes, int offset) {
        // Out-of-range reads yield 0, which fails the nonzero test for the first word.
        if (offset < 0 || offset + 4 > bytes.length) {
            return 0;
        }
        ByteBuffer bb = ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt() & 0xffffffffL;
    }

    private double computeZeroRatio(byte[] data) {
        int zeroCount = 0;

        for (byte b : data) {
            if (b == 0) {
                zeroCount++;
            }
        }
        return (double) zeroCount / data.length;
    }

    private double computePrintableRatio(byte[] data) {
        int printable = 0;
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                printable++;
            }
        }
        return (double) printable / data.length;
    }

    private boolean isAllZero(byte[] data, int start, int length) {
        int end = Math.min(data.length, start + length);
        for (int i = start; i < end; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private boolean isSingleRepeatedByte(byte[] data, int start, int length) {
        int end = Math.min(data.length, start + length);
        // An empty range counts as repeated.
        if (start >= end) {
            return true;
        }
        byte first = data[start];
        for (int i = start + 1; i < end; i++) {
            if (data[i] != first) {
                return false;
            }
        }
        return true;
    }

    private int findLastNonZero(byte[] data) {

        for (int i = data.length - 1; i >= 0; i--) {
            if (data[i] != 0) {
                return i;
            }
        }
        return -1;
    }
}
