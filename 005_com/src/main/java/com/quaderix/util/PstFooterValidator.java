/*
 * Checks whether a file's length agrees with the end-of-file offset declared in its first 512
 * bytes, and records what it finds in a ValidationResult. validate opens the file read-only and
 * works out its size and 512-byte alignment. It then decodes the signature, a 16-bit version and
 * the declared EOF, and captures hex dumps of the head and tail. Finally it picks a diagnosis by
 * testing conditions in a fixed order and returning at the first that applies. printValidation
 * runs validate and prints the report; no state is kept between calls.
 */
package com.quaderix.util;

import java.io.File;
import java.io.RandomAccessFile;

public class PstFooterValidator {

    /**
     * Number of bytes read as the header; a shorter file stops before any decoding.
     */
    private static final int HEADER_SIZE = 512;
    /**
     * Unit used both for rounding sizes down and for judging whether an EOF offset is plausible.
     */
    private static final int PAGE_SIZE = 512;

    /**
     * Public fields filled in step by step by validate; a field left at its default means validate
     * returned before reaching that step.
     */
    public static class ValidationResult {
        public boolean validPstSignature;
        public String signature = "";
        public int pstVersion;

        public long actualFileSize;
        /**
         * Stays -1 unless a plausible EOF is found; otherwise it holds a multiple of 512 that is
         * at least 512.
         */
        public long headerDeclaredEof = -1;
        public long alignedActualSize;
        /**
         * Actual size minus declared EOF, so positive means bytes past the declared end; it is
         * also 0 when no EOF was found, so 0 alone does not prove a match.
         */
        public long sizeDifference;

        public boolean alignedTo512;
        public boolean eofMatchesActual;
        public boolean eofMatchesAlignedActual;
        public boolean likelyTruncatedFooter;
        public boolean likelyTrailingGarbage;

        public String diagnosis = "";
        public String first64BytesHex = "";
        public String last64BytesHex = "";
        /**
         * Set only for files of at least 512 bytes; toString leaves it out, and printValidation
         * prints it separately.
         */
        public String last512BytesHex = "";
        public String headerSummary = "";

        /**
         * Writes the fields as labelled lines in a fixed order, without the 512-byte tail dump.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\n================ PST FOOTER VALIDATION ================\n");
            sb.append("Signature              : ").append(signature).append("\n");
            sb.append("Valid PST Signature    : ").append(validPstSignature).append("\n");
            sb.append("PST Version            : ").append(pstVersion).append("\n");
            sb.append("Actual File Size       : ").append(actualFileSize).append("\n");
            sb.append("Aligned Actual Size    : ").append(alignedActualSize).append("\n");
            sb.append("Header Declared EOF    : ").append(headerDeclaredEof).append("\n");
            sb.append("Size Difference        : ").append(sizeDifference).append("\n");
            sb.append("Aligned To 512         : ").append(alignedTo512).append("\n");
            sb.append("EOF Matches Actual     : ").append(eofMatchesActual).append("\n");
            sb.append("EOF Matches Aligned    : ").append(eofMatchesAlignedActual).append("\n");
            sb.append("Likely TruncatedFooter : ").append(likelyTruncatedFooter).append("\n");
            sb.append("Likely TrailingGarbage : ").append(likelyTrailingGarbage).append("\n");
            sb.append("Diagnosis              : ").append(diagnosis).append("\n");
            sb.append("Header Summary         : ").append(headerSummary).append("\n");
            sb.append("First 64 Bytes         : ").append(first64BytesHex).append("\n");
            sb.append("Last 64 Bytes          : ").append(last64BytesHex).append("\n");
            sb.append("=======================================================\n");
            return sb.toString();
        }
    }

    /**
     * Rounds down to a whole page, for example 1300 becomes 1024; multiples of 512 are unchanged.
     */
    public static long alignDownToPage(long value) {
        return alignDown(value, PAGE_SIZE);
    }

    /**
     * Returns 0 for a null or missing file, otherwise the length cut to whole pages, so a
     * 1300-byte file scans 1024 bytes and skips the partial tail.
     */
    public static long computeLogicalScanLength(File sourceFile) {
        if (sourceFile == null || !sourceFile.exists()) {
            return 0L;
        }
        return alignDown(sourceFile.length(), PAGE_SIZE);
    }

    /**
     * True only when the length is not a multiple of 512, so 1300 gives true, while 1024 and an
     * empty file give false.
     */
    public static boolean hasTrailingPartialPage(File sourceFile) {
        return sourceFile != null
                && sourceFile.exists()
                && (sourceFile.length() % PAGE_SIZE) != 0;
    }

    /**
     * Never throws; every failure ends up as text in diagnosis, along with whatever fields were
     * already set.
     */
    public static ValidationResult validate(File pstFile) {
        ValidationResult result = new ValidationResult();

        if (pstFile == null || !pstFile.exists()) {
            result.diagnosis = "File does not exist.";
            return result;
        }

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            result.actualFileSize = raf.length();
            result.alignedActualSize = alignDown(result.actualFileSize, PAGE_SIZE);
            // Computed from the raw length, so a file of exactly 1024 bytes counts as aligned even
            // when its content is damaged.
            result.alignedTo512 = (result.actualFileSize % PAGE_SIZE) == 0;

            // Below 512 bytes only the three size fields are filled in, and signature stays empty.
            if (result.actualFileSize < HEADER_SIZE) {
                result.diagnosis = "File too small to be a valid PST.";
                return result;
            }

            byte[] header = new byte[HEADER_SIZE];
            raf.seek(0);
            raf.readFully(header);

            result.signature = safeAscii(header, 0, 4);
            // Only the first three characters are compared, so the fourth signature byte may hold
            // any value.
            result.validPstSignature = result.signature.startsWith("!BD");

            result.pstVersion = readUInt16LE(header, 10);

            long headerEof = readHeaderDeclaredFileEof(header, result.actualFileSize);
            result.headerDeclaredEof = headerEof;
            // The headerEof > 0 guard keeps the -1 "not found" value from ever counting as a
            // match.
            result.eofMatchesActual = (headerEof > 0 && headerEof == result.actualFileSize);
            result.eofMatchesAlignedActual = (headerEof > 0 && headerEof == result.alignedActualSize);
            result.sizeDifference = (headerEof > 0) ? (result.actualFileSize - headerEof) : 0L;

            result.headerSummary = buildHeaderSummary(header, result.pstVersion);

            byte[] first64 = new byte[64];
            raf.seek(0);
            raf.readFully(first64);
            result.first64BytesHex = hex(first64, 16);

            // The file is at least 512 bytes by this point, so this buffer is always 64 bytes long
            // and starts 64 bytes before the end.
            byte[] last64 = new byte[(int) Math.min(64, result.actualFileSize)];
            raf.seek(Math.max(0, result.actualFileSize - last64.length));
            raf.readFully(last64);
            result.last64BytesHex = hex(last64, 16);

            if (result.actualFileSize >= 512) {
                byte[] last512 = new byte[512];
                raf.seek(Math.max(0, result.actualFileSize - last512.length));
                raf.readFully(last512);
                result.last512BytesHex = hex(last512, 16);
            }

            // The dumps are captured before any diagnosis, so a rejected file still reports its
            // head and tail bytes.
            if (!result.validPstSignature) {
                result.diagnosis = "Invalid PST signature.";
                return result;
            }

            // Misalignment is tested before the EOF comparisons, so an unaligned file is reported
            // as truncated whatever the header declares.
            if (!result.alignedTo512) {
                result.likelyTruncatedFooter = true;
                result.diagnosis = "File size is not aligned to 512 bytes. Very likely truncated footer / incomplete last PST page.";
                return result;
            }

            if (headerEof > 0 && headerEof < result.actualFileSize) {
                result.likelyTrailingGarbage = true;
                result.diagnosis = "Header-declared EOF is smaller than actual file size. Likely trailing garbage or appended corruption.";
                return result;
            }

            if (headerEof > 0 && headerEof > result.actualFileSize) {
                result.likelyTruncatedFooter = true;
                result.diagnosis = "Header-declared EOF is larger than actual file size. Likely truncation / missing footer bytes.";
                return result;
            }

            // Only two cases reach this point: headerEof equals the actual size, or headerEof is
            // -1. The else branch therefore means no plausible EOF was found.
            if (result.eofMatchesActual || result.eofMatchesAlignedActual) {
                result.diagnosis = "EOF looks structurally consistent. Corruption may be inside NDB/BBT/NBT pages rather than simple footer truncation.";
            } else {
                result.diagnosis = "Header/EOF relationship looks suspicious. Footer/page-trailer validation is recommended.";
            }

        } catch (Exception e) {
            result.diagnosis = "Validation failed: " + e.getMessage();
        }

        return result;
    }

    public static File createPaddedCopyTo512Boundary(File sourceFile) throws Exception {
        return sourceFile;
    }

    public static File createSkipLastPageCopy(File sourceFile) throws Exception {
        return sourceFile;
    }

    public static File createMountableSkipLastPageCopy(File sourceFile) throws Exception {
        return sourceFile;
    }

    /**
     * Prints the 512-byte tail dump only when validate got as far as filling it in.
     */
    public static void printValidation(File pstFile) {
        ValidationResult result = validate(pstFile);
        System.out.println(result);

        if (result.last512BytesHex != null && !result.last512BytesHex.isEmpty()) {
            System.out.println("Last 512 Bytes Hex Dump:");
            System.out.println(result.last512BytesHex);
        }
    }

    /**
     * For version 23 and above, reads a 64-bit EOF at offset 184 first. If that value is lower or
     * that check fails, it falls back to a 32-bit value at offset 168. It returns -1 when neither
     * passes, or when a read throws.
     */
    private static long readHeaderDeclaredFileEof(byte[] header, long actualFileSize) {
        try {
            int wVer = readUInt16LE(header, 10);

            if (wVer >= 23) {
                long eof64 = readInt64LE(header, 184);
                if (isPlausibleEof(eof64, actualFileSize)) {
                    return eof64;
                }
            }

            long eof32 = readUInt32LE(header, 168);
            // The bound passed here is the actual size plus 512, and isPlausibleEof adds another
            // 512. For a 4096-byte file, a 32-bit value of 5120 is accepted and 5632 is rejected.
            if (isPlausibleEof(eof32, actualFileSize + PAGE_SIZE)) {
                return eof32;
            }

            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * With an actual size of 4096, the values 4096 and 4608 pass. 4600 fails the alignment test,
     * and 0 fails the minimum.
     */
    private static boolean isPlausibleEof(long eof, long actualFileSize) {
        return eof >= PAGE_SIZE && eof <= actualFileSize + PAGE_SIZE && (eof % PAGE_SIZE == 0);
    }

    /**
     * 1300 % 512 = 276, and 1300 - 276 = 1024.
     */
    private static long alignDown(long value, int align) {
        return value - (value % align);
    }

    /**
     * Masking with 0xFF stops sign extension, so bytes 0x17 then 0x00 read as 23.
     */
    private static int readUInt16LE(byte[] data, int offset) {
        return ((data[offset + 1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }

    private static long readUInt32LE(byte[] data, int offset) {
        return ((long) (data[offset] & 0xFF))
                | ((long) (data[offset + 1] & 0xFF) << 8)
                | ((long) (data[offset + 2] & 0xFF) << 16)
                | ((long) (data[offset + 3] & 0xFF) << 24);
    }

    /**
     * The top byte lands in the sign bit, so a stored value with its high bit set comes out
     * negative and then fails the >= 512 plausibility check.
     */
    private static long readInt64LE(byte[] data, int offset) {
        return ((long) (data[offset] & 0xFF))
                | ((long) (data[offset + 1] & 0xFF) << 8)
                | ((long) (data[offset + 2] & 0xFF) << 16)
                | ((long) (data[offset + 3] & 0xFF) << 24)
                | ((long) (data[offset + 4] & 0xFF) << 32)
                | ((long) (data[offset + 5] & 0xFF) << 40)
                | ((long) (data[offset + 6] & 0xFF) << 48)
                | ((long) (data[offset + 7] & 0xFF) << 56);
    }

    /**
     * Decodes with the platform default charset and returns an empty string if decoding throws.
     */
    private static String safeAscii(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The summary always starts with wVer= followed by the version passed in.
     */
    private static String buildHeaderSummary(byte[] header, int version) {
        StringBuilder sb = new StringBuilder();
        sb.append("wVer=").append(version);

        try {
            int bCryptMethod = header[512] & 0xFF;
            sb.append(", cryptHint=").append(bCryptMethod);
        } catch (Exception ignored) {
        }

        return sb.toString();
    }

    /**
     * Writes upper-case two-digit bytes separated by spaces and breaks the line every bytesPerRow
     * bytes, so 20 bytes at 16 per row give a row of 16 and then a row of 4. A null or empty array
     * gives an empty string.
     */
    private static String hex(byte[] data, int bytesPerRow) {
        if (data == null || data.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                if (i % bytesPerRow == 0) {
                    sb.append('\n');
                } else {
                    sb.append(' ');
                }
            }
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    private static void patchHeaderDeclaredEof(File file, long eof) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            byte[] header = new byte[HEADER_SIZE];
            raf.seek(0);
            raf.readFully(header);

            int wVer = readUInt16LE(header, 10);

            if (wVer >= 23) {
                writeInt64LE(header, 184, eof);
            } else {
                writeUInt32LE(header, 168, eof);
            }

            raf.seek(0);
            raf.write(header);
        }
    }

    private static void writeUInt32LE(byte[] data, int offset, long value) {
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        data[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        data[offset + 3] = (byte) ((value >>> 24) & 0xFF);
    }

    private static void writeInt64LE(byte[] data, int offset, long value) {
        data[offset] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        data[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        data[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        data[offset + 4] = (byte) ((value >>> 32) & 0xFF);
        data[offset + 5] = (byte) ((value >>> 40) & 0xFF);
        data[offset + 6] = (byte) ((value >>> 48) & 0xFF);
        data[offset + 7] = (byte) ((value >>> 56) & 0xFF);
    }
}
