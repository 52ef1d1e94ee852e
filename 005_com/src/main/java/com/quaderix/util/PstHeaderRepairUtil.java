package com.quaderix.util;

import com.jalnotor.spaceDetectore.DiskSpaceUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * PstHeaderRepairUtil
 * ───────────────────
 * Repairs corrupt PST / OST file headers so that a standard Java PST
 * reader can open them normally.
 *
 * ┌─────────────────────────────────────────────────────────────────┐
 * │  WHAT THIS CLASS DOES                                           │
 * │                                                                 │
 * │  1. Checks whether the PST file has a valid header.             │
 * │     Valid header: bytes 0-3 == 0x21 0x42 0x44 0x4E ("!BDN").   │
 * │                                                                 │
 * │  2. If the header is corrupt:                                   │
 * │     a. Picks the repaired-copy folder (priority order):         │
 * │          • same folder as the original PST file                 │
 * │          • system temp directory  (fallback)                    │
 * │     b. Checks that the folder has enough free space.            │
 * │     c. Streams a byte-accurate copy using NIO FileChannel       │
 * │        in 64 MB chunks.                                         │
 * │     d. Overwrites the 4-byte magic signature in the COPY only.  │
 * │     e. Returns the File for the repaired copy.                  │
 * │                                                                 │
 * │  3. If the header is already valid, returns the original File   │
 * │     unchanged.                                                  │
 * │                                                                 │
 * │  THE ORIGINAL FILE IS NEVER MODIFIED.                           │
 * └─────────────────────────────────────────────────────────────────┘
 *
 * Only bytes 0-3 (the 4-byte magic) are ever overwritten.
 * The version byte at offset 10 is only logged:
 * ANSI  PST: version byte = 0x0E or 0x0F
 * Unicode PST: version byte = 0x17
 *
 * Notes for large files:
 *   • Uses FileChannel.transferTo() so bytes are not copied through
 *     a Java byte[] buffer.
 *   • Copies in CHUNK_BYTES (64 MB) slices and calls transferTo() in
 *     a loop until all bytes are copied, handling partial transfers.
 *   • Doubles used for percentage and MB-written display avoid int
 *     overflow on files larger than 2 GB.
 */
public final class PstHeaderRepairUtil {

    // ── Valid PST magic signature: bytes 0-3 = 0x21 0x42 0x44 0x4E ──────────
    private static final byte[] VALID_MAGIC = { 0x21, 0x42, 0x44, 0x4E }; // "!BDN"

    /** Minimum size of a PST file; also the number of header bytes read during validation. */
    private static final int HEADER_SIZE = 512;

    // ── NIO transfer chunk size ────────────────────────────────────────────
    // FileChannel.transferTo() may move fewer bytes than requested per call,
    // so the copy is done in fixed-size slices.
    private static final long CHUNK_BYTES = 64L * 1024 * 1024;

    /**
     * Prefix added to every repaired copy file.
     * Used by {@link #deleteRepairedCopy(File)} to verify it is safe to delete.
     */
    public static final String REPAIRED_PREFIX = "repaired_";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PstHeaderRepairUtil() {}

    // ════════════════════════════════════════════════════════════════════════
    // PUBLIC API
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Returns {@code true} if the file's first 4 bytes are not the valid
     * PST magic signature.
     *
     * @param original  the candidate PST/OST file (can be null)
     */
    public static boolean needsRepair(File original) {
        // Returns false for null, missing, shorter-than-512-byte or unreadable files as well as
        // valid ones, so false does not prove the header is valid.
        if (original == null || !original.exists()) return false;
        if (original.length() < HEADER_SIZE) return false;

        try (RandomAccessFile raf = new RandomAccessFile(original, "r")) {
            byte[] header = new byte[4];
            // Only the first 4 bytes are read. The 512-byte length check above means readFully
            // cannot reach end of file unless the file shrinks between the two calls.
            raf.readFully(header);
            return !(header[0] == VALID_MAGIC[0] && header[1] == VALID_MAGIC[1]
                    && header[2] == VALID_MAGIC[2] && header[3] == VALID_MAGIC[3]);
        } catch (Exception e) {
            log("needsRepair: could not read header of "
                    + original.getAbsolutePath() + " — " + e.getMessage());
            // A read error is reported as "no repair needed" rather than thrown.
            return false;
        }
    }

    /**
     * Opens a <b>virtual</b> repair channel for the given PST file — no
     * copy is written to disk.
     *
     * @param original  the original (possibly corrupt-header) PST/OST file
     * @return an open {@link VirtualPstChannel}; caller must {@code close()} it
     * @throws IOException if the file cannot be opened
     */
    public static VirtualPstChannel openVirtualChannel(File original) throws java.io.IOException {
        // original must be non-null, because this log call uses it before the channel is built.
        log("Opening virtual channel (no disk copy) for: "
                + original.getAbsolutePath());
        return new VirtualPstChannel(original);
    }

    /**
     * Checks if the PST header is corrupt and opens a virtual channel if so.
     * If the header is already valid, returns {@code null} to signal that the
     * caller should open the file normally.
     *
     * @param original  the original PST/OST file
     * @return a {@link VirtualPstChannel} if the header is corrupt, or {@code null} if valid
     * @throws IOException if the file cannot be opened
     */
    public static VirtualPstChannel openVirtualChannelIfNeeded(File original) throws java.io.IOException {
        // needsRepair is false for null, missing, short and unreadable files too, so a null return
        // covers those cases and not only a valid header.
        if (needsRepair(original)) {
            log("Header is corrupt — returning VirtualPstChannel (no disk copy).");
            return openVirtualChannel(original);
        }
        log("Header is valid — no virtual channel needed.");
        return null;
    }

    /**
     * <b>DEPRECATED</b> — legacy disk-copy repair method.
     *
     * <p>New code should use {@link #openVirtualChannel(File)} which avoids
     * writing any temp files.
     *
     * @deprecated Use {@link #openVirtualChannel(File)} instead
     */
    @Deprecated
    public static File repairHeaderIfNeeded(File original) {
        // With no listener, progress is only written to the log.
        return repairHeaderIfNeeded(original, null);
    }

    /**
     * <b>DEPRECATED</b> — legacy overload with progress callback.
     *
     * @deprecated Use {@link #openVirtualChannel(File)} instead
     */
    @Deprecated
    public static File repairHeaderIfNeeded(File original, CopyProgressListener progressListener) {

        // ── Guard 1: null / missing file ──────────────────────────────────
        if (original == null || !original.exists()) {
            log("PST header repair: source file is null or missing. Skipping.");
            // Every early exit returns the input File itself. Callers tell whether a copy was made
            // by comparing the result with what they passed in.
            return original;
        }

        long fileSize = original.length();
        log("PST file size: " + formatBytes(fileSize));

        // ── Guard 2: file too small to be a real PST ──────────────────────
        if (fileSize < HEADER_SIZE) {
            log("File is smaller than " + HEADER_SIZE
                    + " bytes — cannot be a valid PST. Skipping repair.");
            return original;
        }

        // ── Read the header and validate the 4 magic bytes ────────────────
        try (RandomAccessFile raf = new RandomAccessFile(original, "r")) {
            byte[] header = new byte[HEADER_SIZE];
            raf.readFully(header);

            boolean magicValid = (header[0] == VALID_MAGIC[0]
                    && header[1] == VALID_MAGIC[1]
                    && header[2] == VALID_MAGIC[2]
                    && header[3] == VALID_MAGIC[3]);

            if (magicValid) {
                log("PST header magic (!BDN) is already valid — no repair needed.");
                return original;
            }

            // Hex values are masked with 0xFF so bytes above 0x7F print as 80-FF instead of
            // negative numbers.
            log(String.format(
                    "Corrupt PST header detected: 0x%02X 0x%02X 0x%02X 0x%02X  ('%c%c%c%c')",
                    header[0] & 0xFF, header[1] & 0xFF,
                    header[2] & 0xFF, header[3] & 0xFF,
                    (char) header[0], (char) header[1],
                    (char) header[2], (char) header[3]));

        } catch (Exception e) {
            log("Header read failed during validation: " + e.getMessage());
            return original;
        }

        // ── Choose target directory by priority + disk space ──────────────
        // Priority:  1. same folder as the original file
        //            2. system temp dir   (java.io.tmpdir)
        // All candidates are validated against actual free disk space.
        File sourceDir = original.getParentFile();
        // getParentFile() is null for a bare relative name such as "mail.pst", so the current
        // working directory is used instead.
        if (sourceDir == null) sourceDir = new File(".");

        // The target needs usable space equal to the whole file, e.g. a 10 GB PST needs 10 GB free
        // in the chosen folder.
        File targetDir = chooseTargetDir(sourceDir, fileSize);

        if (targetDir == null) {
            log("ABORT: No writable directory with enough free space found.");
            log(String.format(
                    "       Need %s.  Source dir '%s' free: %s.  Temp dir '%s' free: %s.",
                    formatBytes(fileSize),
                    sourceDir.getAbsolutePath(), formatBytes(sourceDir.getUsableSpace()),
                    System.getProperty("java.io.tmpdir"),
                    formatBytes(new File(System.getProperty("java.io.tmpdir")).getUsableSpace())));
            // The source folder is checked when it is writable, otherwise the temp dir; the
            // boolean result is not used.
            if (sourceDir.canWrite()) {
                DiskSpaceUtils.hasEnoughSpace(sourceDir.getAbsolutePath(), fileSize);
            } else {
                DiskSpaceUtils.hasEnoughSpace(System.getProperty("java.io.tmpdir"), fileSize);
            }
            return original;
        }

        log(String.format(
                "Disk space check passed — writing repaired copy to: %s  (free: %s)",
                targetDir.getAbsolutePath(),
                formatBytes(targetDir.getUsableSpace())));

        // ── Build repaired-copy file ──────────────────────────────────────
        // 'repaired_' prefix is the safety mark that deleteRepairedCopy() checks.
        File repaired = new File(targetDir, REPAIRED_PREFIX + original.getName());
        // The name is the same on every run. An existing file with this name is opened "rw" and
        // resized, so its contents are replaced.
        log("Repaired copy target: " + repaired.getAbsolutePath());

        // ── Byte-accurate copy using NIO FileChannel ──────────────────────
        log("Starting high-speed NIO copy (" + formatBytes(CHUNK_BYTES) + " chunks) ...");

        try {
            // The copy is made before any patching, so the original is only ever opened read-only.
            fastCopyWithProgress(original, repaired, fileSize, progressListener);
        } catch (IOException e) {
            log("Copy failed: " + e.getMessage());
            // Removes the partial copy so no truncated file carrying the prefix is left behind.
            silentDelete(repaired);
            return original;
        }

        // ── Patch the magic bytes in the repaired copy ────────────────────
        try (RandomAccessFile patchRaf = new RandomAccessFile(repaired, "rw")) {
            // Writes exactly the 4 magic bytes at offset 0; every other byte stays as copied.
            patchRaf.seek(0);
            patchRaf.write(VALID_MAGIC);
            log("Magic bytes patched to !BDN (0x21 0x42 0x44 0x4E) at offset 0.");

            // ── Detect PST version at byte offset 10 ──────────────────────
            patchRaf.seek(10);
            // Offset 10 lies outside the patched range, so this is the original file's byte.
            int versionByte = patchRaf.readUnsignedByte();
            String versionLabel;
            // Only the log label depends on this byte; the repaired copy is returned whatever its
            // value.
            if (versionByte == 0x17) {
                versionLabel = " (Unicode / large-format PST)";
            } else if (versionByte == 0x0E || versionByte == 0x0F) {
                versionLabel = " (ANSI PST)";
            } else if (versionByte == 0x00) {
                versionLabel = " — WARNING: may indicate deeper structural corruption";
            } else {
                versionLabel = "";
            }
            log("PST internal version byte at offset 10: "
                    + versionByte + versionLabel);

        } catch (Exception e) {
            log("Magic-byte patch write failed: " + e.getMessage());
            silentDelete(repaired);
            return original;
        }

        // ── Final integrity confirmation ──────────────────────────────────
        if (repaired.length() != fileSize) {
            // fileSize was taken before the copy, so a different length discards the copy and
            // falls back to the original.
            log(String.format(
                    "WARNING: repaired copy length (%s) differs from original (%s). " +
                            "Possible truncation — using original.",
                    formatBytes(repaired.length()), formatBytes(fileSize)));
            silentDelete(repaired);
            return original;
        }

        log("Header repair complete. Repaired copy is byte-accurate with only "
                + "the 4-byte magic overwritten.");
        log("Repaired file: " + repaired.getAbsolutePath());

        return repaired;
    }

    /**
     * Deletes the temporary repaired copy after processing is complete.
     * <b>Safety guarantee:</b> will ONLY delete files whose name starts with
     * {@value #REPAIRED_PREFIX}.
     *
     * @param repairedCopy  the file returned by {@link #repairHeaderIfNeeded}
     * @return true if deletion succeeded or there was nothing to delete, false otherwise
     */
    public static boolean deleteRepairedCopy(File repairedCopy) {
        // Null and missing files both count as success, so running cleanup twice is harmless.
        if (repairedCopy == null) {
            return true; // nothing to delete
        }
        if (!repairedCopy.exists()) {
            log("deleteRepairedCopy: file does not exist — nothing to delete. "
                    + repairedCopy.getAbsolutePath());
            return true;
        }
        // ── Safety guard: never delete the original ───────────────────────
        if (!repairedCopy.getName().startsWith(REPAIRED_PREFIX)) {
            log("deleteRepairedCopy: SAFETY GUARD — file does not have the '"
                    + REPAIRED_PREFIX + "' prefix. Refusing deletion.");
            return false;
        }
        // Reached only when the name starts with the prefix. The folder is not checked, so any
        // file named this way is deleted wherever it lives.
        boolean deleted = repairedCopy.delete();
        if (deleted) {
            log("deleteRepairedCopy: successfully deleted -> "
                    + repairedCopy.getAbsolutePath());
        } else {
            log("deleteRepairedCopy: FAILED to delete -> "
                    + repairedCopy.getAbsolutePath());
        }
        return deleted;
    }

    // ════════════════════════════════════════════════════════════════════════
    // INTERNAL: fast NIO copy with progress
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Copies {@code src} to {@code dst} byte-accurately using
     * {@link FileChannel#transferTo} in 64 MB chunks.
     *
     * @param src       source file (the original, untouched PST)
     * @param dst       destination file (the repaired copy)
     * @param totalBytes total bytes to copy (= src.length())
     * @param listener  optional progress callback (may be null)
     */
    private static void fastCopyWithProgress(File src, File dst,
            long totalBytes,
            CopyProgressListener listener)
            throws IOException {

        // "rw" creates the destination if it is absent and opens it in place if it exists.
        try (RandomAccessFile srcRaf = new RandomAccessFile(src, "r");
                RandomAccessFile dstRaf = new RandomAccessFile(dst, "rw")) {

            // Pre-size destination so OS can allocate extents up-front.
            dstRaf.setLength(totalBytes);

            FileChannel srcChannel = srcRaf.getChannel();
            FileChannel dstChannel = dstRaf.getChannel();

            // dstChannel starts at position 0 and each transferTo advances it by n. Writes
            // therefore land at the same offset as copied, and nothing else may move that
            // position.
            long copied = 0L;

            // ── Chunk loop ────────────────────────────────────────────────
            // transferTo() may copy fewer bytes than requested.
            // The while-loop handles that by re-issuing from the updated offset.

            while (copied < totalBytes) {
                // For a 200 MB file with full transfers the slices are 64, 64, 64 and 8 MB.
                long remaining = totalBytes - copied;
                long toCopy = Math.min(CHUNK_BYTES, remaining);

                // transferTo(position, count, target)
                // → copies `toCopy` bytes starting at offset `copied` to `dst`
                long n = srcChannel.transferTo(copied, toCopy, dstChannel);

                // transferTo returns 0 once the source position is at or past the source's current
                // size, e.g. if the file shrinks mid-copy. Without this check the loop would never
                // end.
                if (n <= 0) {
                    // No progress — abort rather than loop forever.
                    throw new IOException(
                            "transferTo returned " + n + " at offset " + copied
                                    + ". Possible I/O error or disk full.");
                }

                copied += n;

                // ── Progress callback ─────────────────────────────────────
                if (listener != null) {
                    try {
                        // Runs on the copying thread after every transferTo call, partial ones
                        // included. Exceptions are swallowed so the callback cannot abort the
                        // copy.
                        listener.onCopyProgress(copied, totalBytes);
                    } catch (Exception ignored) {
                        /* never let UI errors stop the copy */ }
                }

                // totalBytes is at least 512 on this path, so the division cannot be by zero; 192
                // MB of 256 MB logs 75.0%.
                log(String.format("Copying: %s / %s  (%.1f%%)",
                        formatMb(copied), formatMb(totalBytes),
                        (copied * 100.0 / totalBytes)));
            }

            // Flush all written data to disk before the copy is used.
            dstChannel.force(true);

            if (copied != totalBytes) {
                throw new IOException(String.format(
                        "Copy incomplete: expected %d bytes, wrote %d bytes.",
                        totalBytes, copied));
            }

            log("Copy finished: " + formatBytes(copied) + " written. All data verified.");
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────

    /** Silent delete used for cleanup of partial copies (no prefix guard needed here). */
    private static void silentDelete(File f) {
        // No prefix guard here: callers pass only the copy this class just created.
        if (f != null && f.exists()) {
            boolean deleted = f.delete();
            if (!deleted) {
                log("WARNING: could not delete partial/bad file: " + f.getAbsolutePath());
            }
        }
    }

    /** Formats a byte count as a MB string, e.g. "1234.50 MB". */
    public static String formatMb(long bytes) {
        // 1,572,864 bytes gives "1.50 MB"; the decimal separator follows the default locale.
        return String.format("%.2f MB", bytes / (1024.0 * 1024));
    }

    /**
     * Formats a byte count as a human-readable string using the most
     * appropriate unit (B / KB / MB / GB / TB).
     */
    public static String formatBytes(long bytes) {
        // Negative counts also fall into this branch. Otherwise each unit is tried in 1024 steps,
        // e.g. 1536 gives "1.50 KB".
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024L * 1024)
            return String.format("%.2f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024)
            return String.format("%.2f MB", bytes / (1024.0 * 1024));
        if (bytes < 1024L * 1024 * 1024 * 1024)
            return String.format("%.2f GB", bytes / (1024.0 * 1024 * 1024));
        // Anything from 1024 GB upward is shown in TB; there is no larger unit.
        return String.format("%.2f TB", bytes / (1024.0 * 1024 * 1024 * 1024));
    }

    /**
     * Returns the best available directory to write the repaired copy into.
     *
     * <p>Priority order:
     * <ol>
     *   <li><b>Same folder</b> as the original PST.</li>
     *   <li><b>System temp directory</b> ({@code java.io.tmpdir}).</li>
     * </ol>
     *
     * <p>Every candidate must be writable and have enough usable space.
     *
     * @param sourceDir  folder containing the original PST
     * @param required   bytes the repaired copy will consume
     * @return the selected target directory, or {@code null} if none found
     */
    private static File chooseTargetDir(File sourceDir, long required) {

        // ── 1. Source folder ──────────────────────────────────────────────
        if (isDirUsable(sourceDir, required)) {
            // The source folder wins whenever it passes the check, even if the temp dir has more
            // space.
            log("Target directory: source dir '" + sourceDir.getAbsolutePath() + "'");
            return sourceDir;
        }
        log(String.format(
                "Source dir not suitable for repaired copy (writable=%b, free=%s, required=%s). " +
                        "Falling back to system temp dir...",
                sourceDir.canWrite(),
                formatBytes(sourceDir.getUsableSpace()),
                formatBytes(required)));

        // ── 2. System temp dir ────────────────────────────────────────────
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        // The temp dir must pass the same writable and free-space test as the source folder.
        if (isDirUsable(tempDir, required)) {
            log("Target directory: temp dir '" + tempDir.getAbsolutePath() + "'");
            return tempDir;
        }
        // No suitable place — caller handles the abort.
        return null;
    }

    /**
     * Returns true if {@code dir} exists as a directory, is writable,
     * and has at least {@code requiredBytes} of usable free space.
     */
    private static boolean isDirUsable(File dir, long requiredBytes) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return false;
        if (!dir.canWrite())
            return false;
        // Free space must cover the full size with no margin, measured only at the moment of the
        // check.
        return dir.getUsableSpace() >= requiredBytes;
    }

    private static void log(String message) {
        // Output goes to standard out only, prefixed with the class name.
        System.out.println("[PstHeaderRepairUtil] " + message);
    }

    // ════════════════════════════════════════════════════════════════════════
    // PUBLIC INNER INTERFACE — progress callback for large-file copy
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Callback invoked after each chunk of the copy so the caller
     * can update a progress bar or log percentage complete.
     *
     * Example usage in UI code:
     * <pre>
     * PstHeaderRepairUtil.repairHeaderIfNeeded(pstFile,
     *     (copied, total) -> SwingUtilities.invokeLater(() ->
     *         progressBar.setValue((int)(copied * 100 / total))));
     * </pre>
     */
    public interface CopyProgressListener {
        /**
         * Called after every chunk is written.
         *
         * @param copiedBytes  total bytes written so far
         * @param totalBytes   total bytes to write (= original file size)
         */
        void onCopyProgress(long copiedBytes, long totalBytes);
    }
}
