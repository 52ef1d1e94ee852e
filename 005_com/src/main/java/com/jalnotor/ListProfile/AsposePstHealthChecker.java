/*
 * Sorts an Outlook .pst or .ost file into HEALTHY, IN_USE_BY_OUTLOOK or CORRUPTED by running cheap
 * checks before the costly one. check cleans the path, then rejects files that are missing, empty,
 * unreadable or have the wrong suffix, and reads one byte. Next it probes for a lock, and only a
 * locked file triggers the tasklist query for OUTLOOK.EXE. A file that passes every probe is
 * opened with Aspose and counts as healthy if its root folder can be read. Every failure maps to
 * CORRUPTED, and no exception leaves check.
 */
package com.jalnotor.ListProfile;

import com.aspose.email.FolderInfo;
import com.aspose.email.PersonalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.AccessDeniedException;
import java.util.Locale;

public final class AsposePstHealthChecker {

    private AsposePstHealthChecker() {
    }

    public static OutlookPstHealthStatus check(File inputFile) {

        File file = normalizeFile(inputFile);

        if (file == null) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        if (!file.exists() || !file.isFile() || !file.canRead() || file.length() <= 0) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        String name = file.getName();
        if (name == null) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        // Locale.ROOT lowercases the same way under any default locale, so "Mail.PST" still
        // matches ".pst".
        String nameLower = name.toLowerCase(Locale.ROOT);
        boolean isPst = nameLower.endsWith(".pst");
        boolean isOst = nameLower.endsWith(".ost");

        if (!isPst && !isOst) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
            int b = fis.read();
            if (b == -1) {
                return OutlookPstHealthStatus.CORRUPTED;
            }
        } catch (Exception ex) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        // A lock counts as Outlook's only while Outlook runs; a lock held by any other process is
        // reported as CORRUPTED.
        if (isFileLocked(file, isOst)) {
            if (isOutlookRunning()) {
                return OutlookPstHealthStatus.IN_USE_BY_OUTLOOK;
            }
            return OutlookPstHealthStatus.CORRUPTED;
        }

        if (isHealthyByAspose(file)) {
            return OutlookPstHealthStatus.HEALTHY;
        }

        return OutlookPstHealthStatus.CORRUPTED;
    }

    /**
     * An .ost file is opened "r" with a shared lock, and a .pst file is opened "rw" with an
     * exclusive lock. It returns true when tryLock gives null or the open is refused. It returns
     * false once a lock is taken and released. Any other error also counts as unlocked, which
     * leaves the decision to the Aspose check.
     */
    private static boolean isFileLocked(File file, boolean readOnly) {

        String mode = readOnly ? "r" : "rw";

        try (RandomAccessFile raf = new RandomAccessFile(file, mode);
            FileChannel channel = raf.getChannel()) {

            FileLock lock =
                    readOnly
                    ? channel.tryLock(0, Long.MAX_VALUE, true)
                    : channel.tryLock();

            if (lock == null) {
                return true;
            }

            lock.release();
            return false;

        } catch (AccessDeniedException | FileNotFoundException ex) {
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * /NH drops the header, so the output names outlook.exe only when a matching process exists.
     * If tasklist cannot be started, the exception is caught and the result is false.
     */
    private static boolean isOutlookRunning() {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(
                    new String[]{
                            "tasklist",
                            "/FI", "IMAGENAME eq OUTLOOK.EXE",
                            "/NH"
                    }
            );

            String out = new String(p.getInputStream().readAllBytes());
            return out.toLowerCase(Locale.ENGLISH).contains("outlook.exe");

        } catch (Exception ignored) {
            return false;
        } finally {
            if (p != null) {
                try {
                    p.getOutputStream().close();
                    p.getInputStream().close();
                    p.getErrorStream().close();
                } catch (Exception ignored) {
                }
                p.destroy();
            }
        }
    }

    private static boolean isHealthyByAspose(File file) {

        PersonalStorage pst = null;

        try {
            pst = PersonalStorage.fromFile(file.getAbsolutePath());

            if (pst == null) {
                return false;
            }

            FolderInfo root = pst.getRootFolder();

            if (root == null) {
                return false;
            }

            // These calls exercise the root folder, and any exception they throw lands in the
            // catch and yields false.
            root.getDisplayName();

            if (root.getSubFolders() != null) {
                root.getSubFolders().size();
            }

            return true;

        } catch (Exception ex) {
            return false;

        } finally {
            // Disposing in finally releases the storage after early returns and exceptions too.
            if (pst != null) {
                try {
                    pst.dispose();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static File normalizeFile(File file) {

        if (file == null) {
            return null;
        }

        try {
            String path = file.getPath();
            if (path == null) {
                return null;
            }

            path = path.trim();

            // A pasted path such as "C:\a.pst" loses its surrounding quotes. The length check
            // keeps a lone quote from reaching substring(1, 0), which would throw.
            if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1) {
                path = path.substring(1, path.length() - 1).trim();
            }

            // Removes byte-order-mark and zero-width-space characters that copied text can carry,
            // because they would otherwise become part of the file name.
            path = path.replace("\uFEFF", "")
                       .replace("\u200B", "")
                       .trim();

            if (path.isEmpty()) {
                return null;
            }

            // Canonicalising resolves relative segments. An IOException here returns null, and
            // check reports that as CORRUPTED.
            return new File(path).getCanonicalFile();

        } catch (Exception ex) {
            return null;
        }
    }
}
