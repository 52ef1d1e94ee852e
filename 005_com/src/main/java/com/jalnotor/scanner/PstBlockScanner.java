/*
 * Scans a file for 4096-byte regions that look like message, contact or calendar records, and
 * returns their starting offsets in ascending order. scanBlocks skips a 512-byte header and
 * streams the rest in 4 MiB chunks, putting the tail of the previous chunk in front of each new
 * one. It tests a candidate block every 512 bytes with scorePossibleMessageBlock. The scorer
 * combines 16-bit property-tag patterns, fixed ASCII and UTF-16LE markers, and the longest
 * printable run, and a total of 2 or more counts as a hit. appendCompacted then keeps only hits
 * more than 512 bytes past the last kept one, so the list stays sparse.
 */
package com.jalnotor.scanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PstBlockScanner {

    /**
     * Bytes skipped at the start of the file; no hit is reported below this offset.
     */
    private static final int HEADER_SIZE = 512;
    private static final int BLOCK_SIZE = 4096;
    private static final int SCAN_STEP = 512;
    /**
     * A new hit is kept only if it lies more than this many bytes past the last kept hit.
     */
    private static final long MERGE_DISTANCE = 512;
    /**
     * Size of both the stream buffer and each read: 4 MiB.
     */
    private static final int READ_CHUNK = 4 * 1024 * 1024;
    /**
     * Bytes of each combined chunk carried into the next one, 544 more than one block, so a block
     * that straddles a read boundary is scored whole in the next pass.
     */
    private static final int TAIL_KEEP = 4640;

    /**
     * Scans the whole file; a non-positive length means no limit.
     */
    public static List<Long> scanBlocks(File pstFile) {
        return scanBlocks(pstFile, -1L);
    }

    /**
     * Returns offsets of blocks lying wholly inside [512, effectiveEnd); any failure after opening
     * ends the scan and returns the hits found so far.
     */
    public static List<Long> scanBlocks(File pstFile, long logicalScanLength) {

        List<Long> compactedHits = new ArrayList<>();

        if (pstFile == null || !pstFile.exists()) return compactedHits;

        long fileLength = pstFile.length();
        long effectiveEnd = normalizeEffectiveEnd(fileLength, logicalScanLength);
        // A file needs more than 4608 usable bytes to hold one block after the header, so a
        // 4608-byte file returns an empty list.
        if (effectiveEnd <= HEADER_SIZE + BLOCK_SIZE) return compactedHits;

        long absoluteOffset = HEADER_SIZE;
        byte[] carry = new byte[0];

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(pstFile), READ_CHUNK)) {

            // skip may return fewer bytes than asked, so it loops until 512 bytes are skipped or
            // skip stops making progress; a short skip means the header is incomplete and nothing
            // is scanned.
            long toSkip = HEADER_SIZE;
            long skipped = 0;
            while (skipped < toSkip) {
                long delta = bis.skip(toSkip - skipped);
                if (delta <= 0) break;
                skipped += delta;
            }
            if (skipped < HEADER_SIZE) return compactedHits;

            long remainingToRead = effectiveEnd - HEADER_SIZE;
            byte[] buffer = new byte[READ_CHUNK];

            while (remainingToRead > 0) {
                // Never reads past effectiveEnd, so data beyond a logical scan length is never
                // scored.
                int wanted = (int) Math.min(buffer.length, remainingToRead);
                int bytesRead = bis.read(buffer, 0, wanted);
                if (bytesRead == -1) break;

                // combined starts at file offset absoluteOffset - carry.length, which the hit
                // calculation below relies on.
                byte[] combined = new byte[carry.length + bytesRead];
                System.arraycopy(carry, 0, combined, 0, carry.length);
                System.arraycopy(buffer, 0, combined, carry.length, bytesRead);

                // When combined is shorter than a block, maxStart is 0 and one partial block is
                // scored; its hit then fails the end check below.
                int maxStart = Math.max(0, combined.length - BLOCK_SIZE);

                // Candidates sit on a 512-byte grid from the start of combined, and the 4640-byte
                // carry shifts this grid: the second chunk's first candidate is at 512 + 4194304 -
                // 4640 = 4190176, before the first chunk's last candidate at 4190720.
                for (int local = 0; local <= maxStart; local += SCAN_STEP) {
                    int score = scorePossibleMessageBlock(combined, local, BLOCK_SIZE);
                    if (score >= 2) {
                        // Maps the local index back to a file offset; in the first chunk carry is
                        // empty and absoluteOffset is 512, so local 1024 gives hit 1536.
                        long hit = absoluteOffset - carry.length + local;
                        if (hit >= HEADER_SIZE && hit + BLOCK_SIZE <= effectiveEnd) {
                            // Hits arrive in ascending order within a chunk, which appendCompacted
                            // needs because it compares only with the last kept hit.
                            appendCompacted(compactedHits, hit);
                        }
                    }
                }

                // keep the tail so blocks spanning chunk boundaries are still scanned
                if (combined.length <= TAIL_KEEP) {
                    // A short combined buffer is carried whole, so the next pass still sees every
                    // byte of it.
                    carry = combined;
                } else {
                    carry = new byte[TAIL_KEEP];
                    System.arraycopy(combined, combined.length - TAIL_KEEP, carry, 0, TAIL_KEEP);
                }

                // absoluteOffset counts only bytes read from the stream, not the carry, so it
                // stays the file offset of the next unread byte.
                absoluteOffset += bytesRead;
                remainingToRead -= bytesRead;
            }

        } catch (Exception e) {
            // Errors are printed, and the partial hit list is returned instead of an exception.
            System.out.println("Block scan error: " + e.getMessage());
        }

        return compactedHits;
    }

    /**
     * A non-positive file length yields 0, which makes the caller return no hits; a non-positive
     * logical length means the whole file; otherwise the smaller of the two bounds the scan.
     */
    private static long normalizeEffectiveEnd(long fileLength, long logicalScanLength) {
        if (fileLength <= 0) return 0L;
        if (logicalScanLength <= 0) return fileLength;
        return Math.min(fileLength, logicalScanLength);
    }

    /**
     * Scores data[start, start+length), clamped to the array end. Each of the 15 ID groups adds 2
     * at most once, so tags give at most 30. Text markers add 2 or 3 each, and a printable run
     * adds up to 2. A block whose only feature is a 45-byte printable run scores 2 and counts as a
     * hit.
     */
    private static int scorePossibleMessageBlock(byte[] data, int start, int length) {

        int score = 0;

        boolean seenSubject = false;
        boolean seenFrom = false;
        boolean seenTo = false;
        boolean seenClass = false;
        boolean seenBody = false;
        boolean seenHtml = false;
        boolean seenDate = false;
        boolean seenAttach = false;
        boolean seenDisplayName = false;
        boolean seenGivenName = false;
        boolean seenSurname = false;
        boolean seenCompany = false;
        boolean seenApptStart = false;
        boolean seenApptEnd = false;
        boolean seenLocation = false;

        int end = Math.min(data.length, start + length);

        // Every byte offset, aligned or not, is read as a little-endian 16-bit ID followed by a
        // 16-bit type; end - 3 keeps i + 3 inside the range.
        for (int i = start; i < end - 3; i++) {

            int propId = ((data[i + 1] & 0xFF) << 8) | (data[i] & 0xFF);
            int propType = ((data[i + 3] & 0xFF) << 8) | (data[i + 2] & 0xFF);

            if (!isReasonableType(propType)) {
                continue;
            }

            switch (propId) {
                case 0x0037:
                case 0x003D:
                    // The seen flags make repeated IDs count once, so a block full of one tag
                    // still scores only 2.
                    if (!seenSubject) { score += 2; seenSubject = true; }
                    break;

                case 0x0042:
                case 0x0C1A:
                case 0x0C1F:
                    if (!seenFrom) { score += 2; seenFrom = true; }
                    break;

                case 0x0E04:
                    if (!seenTo) { score += 2; seenTo = true; }
                    break;

                case 0x0E06:
                    if (!seenDate) { score += 2; seenDate = true; }
                    break;

                case 0x1000:
                    if (!seenBody) { score += 2; seenBody = true; }
                    break;

                case 0x1013:
                    if (!seenHtml) { score += 2; seenHtml = true; }
                    break;

                case 0x001A:
                    if (!seenClass) { score += 2; seenClass = true; }
                    break;

                case 0x3704:
                    if (!seenAttach) { score += 2; seenAttach = true; }
                    break;

                case 0x3001:
                    if (!seenDisplayName) { score += 2; seenDisplayName = true; }
                    break;

                case 0x3A06:
                    if (!seenGivenName) { score += 2; seenGivenName = true; }
                    break;

                case 0x3A11:
                    if (!seenSurname) { score += 2; seenSurname = true; }
                    break;

                case 0x3A16:
                    if (!seenCompany) { score += 2; seenCompany = true; }
                    break;

                case 0x8208:
                    if (!seenLocation) { score += 2; seenLocation = true; }
                    break;

                case 0x820D:
                    if (!seenApptStart) { score += 2; seenApptStart = true; }
                    break;

                case 0x820E:
                    if (!seenApptEnd) { score += 2; seenApptEnd = true; }
                    break;
            }
        }

        // Each marker adds once however often it appears; these are raw byte matches, so case must
        // agree.
        if (containsAscii(data, start, end, "IPM.")) score += 2;
        if (containsAscii(data, start, end, "BEGIN:VCALENDAR")) score += 3;
        if (containsAscii(data, start, end, "BEGIN:VEVENT")) score += 3;
        if (containsAscii(data, start, end, "DTSTART")) score += 2;
        if (containsAscii(data, start, end, "SUMMARY:")) score += 2;
        if (containsAscii(data, start, end, "Subject:")) score += 2;
        if (containsAscii(data, start, end, "From:")) score += 2;
        if (containsAscii(data, start, end, "<html")) score += 2;

        // Same markers in UTF-16LE form, each character followed by a zero byte, at any byte
        // offset.
        if (containsUtf16(data, start, end, "IPM.")) score += 2;
        if (containsUtf16(data, start, end, "BEGIN:VCALENDAR")) score += 3;
        if (containsUtf16(data, start, end, "Subject:")) score += 2;
        if (containsUtf16(data, start, end, "From:")) score += 2;

        int printableRun = longestPrintableRun(data, start, end);
        if (printableRun >= 20) score += 1;
        if (printableRun >= 40) score += 1;

        return score;
    }

    /**
     * Accepts six fixed 16-bit type codes; with any other type the scorer ignores the ID at that
     * offset.
     */
    private static boolean isReasonableType(int propType) {
        switch (propType) {
            case 0x0003:
            case 0x000B:
            case 0x001E:
            case 0x001F:
            case 0x0040:
            case 0x0102:
                return true;
            default:
                return false;
        }
    }

    /**
     * Byte-by-byte search of data[start, end) for the ASCII bytes of text; when the range is
     * shorter than the needle the loop never runs and the result is false.
     */
    private static boolean containsAscii(byte[] data, int start, int end, String text) {
        byte[] needle = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = start; i <= end - needle.length; i++) {
            boolean match = true;
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    match = false;
                    break;
                }
            }
            if (match) return true;
        }
        return false;
    }

    /**
     * Matches each ASCII byte of text followed by a zero byte; needLen is twice the text length,
     * e.g. 10 bytes for "From:".
     */
    private static boolean containsUtf16(byte[] data, int start, int end, String text) {
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        int needLen = ascii.length * 2;
        if (end - start < needLen) return false;

        for (int i = start; i <= end - needLen; i++) {
            boolean match = true;
            for (int j = 0; j < ascii.length; j++) {
                if (data[i + (j * 2)] != ascii[j] || data[i + (j * 2) + 1] != 0) {
                    match = false;
                    break;
                }
            }
            if (match) return true;
        }
        return false;
    }

    /**
     * Length of the longest run of bytes 32 to 126, tab, LF or CR; any other byte resets the run
     * to 0.
     */
    private static int longestPrintableRun(byte[] data, int start, int end) {
        int longest = 0;
        int current = 0;
        for (int i = start; i < end; i++) {
            int b = data[i] & 0xFF;
            if ((b >= 32 && b <= 126) || b == 9 || b == 10 || b == 13) {
                current++;
            } else {
                current = 0;
            }
            if (current > longest) longest = current;
        }
        return longest;
    }

    /**
     * Keeps hits at least 513 bytes apart: with last kept 1024, 1536 is dropped (difference 512)
     * and 2048 is kept. A hit before the last kept one gives a negative difference and is dropped
     * too.
     */
    private static void appendCompacted(List<Long> compacted, long hit) {
        if (compacted.isEmpty()) {
            compacted.add(hit);
            return;
        }
        long last = compacted.get(compacted.size() - 1);
        if (hit - last > MERGE_DISTANCE) {
            compacted.add(hit);
        }
    }
}
