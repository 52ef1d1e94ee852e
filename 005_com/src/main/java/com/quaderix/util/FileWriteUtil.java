/*
 * Prepares directories and files for writing. It creates missing directories, clears read-only
 * flags through both the java.io permission setters and the DOS attribute view, and proves a
 * directory is writable by writing and then deleting a probe file. ensureWritableFile relies on
 * ensureWritableDirectory, which relies on clearReadOnly.
 */
package com.quaderix.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.DosFileAttributeView;

public final class FileWriteUtil {

    private FileWriteUtil() {
    }

    public static void ensureWritableDirectory(File dir) throws IOException {
        if (dir == null) {
            throw new IllegalArgumentException("Directory is null.");
        }

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Could not create directory: " + dir.getAbsolutePath());
            }
        }

        clearReadOnly(dir);

        // Any existing file with this name is overwritten. A failed write throws IOException to
        // the caller, and the finally block still removes the probe, ignoring delete errors.
        File probe = new File(dir, ".write_test.tmp");
        try {
            Files.write(probe.toPath(), "ok".getBytes());
        } finally {
            try {
                Files.deleteIfExists(probe.toPath());
            } catch (Exception ignored) {
            }
        }
    }

    public static void ensureWritableFile(File file) throws IOException {
        if (file == null) {
            return;
        }

        File parent = file.getParentFile();
        if (parent != null) {
            ensureWritableDirectory(parent);
        }

        // A missing file is not created here; only its parent directory has been prepared.
        if (file.exists()) {
            clearReadOnly(file);

            if (!file.canWrite()) {
                boolean changed = file.setWritable(true, false);
                if (!changed && !file.canWrite()) {
                    throw new IOException("File is not writable: " + file.getAbsolutePath());
                }
            }
        }
    }

    public static void clearReadOnly(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }

        try {
            file.setReadable(true, false);
            file.setWritable(true, false);
        } catch (Exception ignored) {
        }

        try {
            DosFileAttributeView dosView = Files.getFileAttributeView(
                    file.toPath(),
                    DosFileAttributeView.class
            );
            // The view is null on file systems without DOS attributes, where only the permission
            // setters above take effect.
            if (dosView != null) {
                dosView.setReadOnly(false);
            }
        } catch (Exception ignored) {
        }

        // Only regular files raise this error; a directory that stays unwritable passes through
        // silently, and under ensureWritableDirectory the probe write exposes it.
        if (!file.canWrite() && file.isFile()) {
            throw new IOException("Unable to remove read-only attribute: " + file.getAbsolutePath());
        }
    }
}
