/*
 * Runs the external pffexport tool on a PST file and wraps the run's outcome in a LibPffSession.
 * openAndExport validates the input, resolves the tool path, creates a fresh export folder under
 * the temp directory, and launches the tool with HTML output and all export modes. It then drains
 * the tool's merged output on a background thread and waits up to twenty minutes. The session is
 * marked usable only when the exit code is zero and the export folder holds some non-empty file
 * other than the log or itemvalues.txt.
 */
package com.jalnotor.engine.libpff;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class LibPffBridge {

    private static final long DEFAULT_TIMEOUT_MINUTES = 20L;

    private LibPffBridge() {
    }

    /**
     * Returns null for a missing or non-file input but throws IllegalStateException when the tool
     * is unconfigured or absent, a folder cannot be created, or the run times out; a nonzero exit
     * still yields a session, flagged not usable.
     */
    public static LibPffSession openAndExport(File pstFile) throws Exception {
        if (pstFile == null || !pstFile.exists() || !pstFile.isFile()) {
            return null;
        }

        String toolPath = resolvePffExportToolPath();
        if (toolPath == null || toolPath.trim().isEmpty()) {
            throw new IllegalStateException(
                    "pffexport.exe path not configured. "
                  + "Set -Dpst.libpff.pffexport=FULL_PATH_TO_PFFEXPORT_EXE");
        }

        File toolFile = new File(toolPath);
        if (!toolFile.exists() || !toolFile.isFile()) {
            throw new IllegalStateException("pffexport executable not found: " + toolPath);
        }

        File baseOutDir = new File(System.getProperty("java.io.tmpdir"), "pst_libpff_exports");
        if (!baseOutDir.exists() && !baseOutDir.mkdirs()) {
            throw new IllegalStateException("Failed to create libpff base temp folder: "
                    + baseOutDir.getAbsolutePath());
        }

        // The random UUID suffix gives each run its own folder, so repeated exports of the same
        // file never share output, e.g. "my mail.pst" becomes "my_mail.pst_" plus a UUID.
        File exportDir = new File(baseOutDir, sanitizeName(pstFile.getName()) + "_" + UUID.randomUUID());
        if (!exportDir.exists() && !exportDir.mkdirs()) {
            throw new IllegalStateException("Failed to create libpff export folder: "
                    + exportDir.getAbsolutePath());
        }

        File logFile = new File(exportDir, "pffexport.log");

        List<String> command = new ArrayList<>();
        command.add(toolFile.getAbsolutePath());
        command.add("-f");
        command.add("html");
        command.add("-m");
        command.add("all");
        command.add("-l");
        command.add(logFile.getAbsolutePath());
        // pffexport takes -t as a basename and writes the sibling folders <target>.export,
        // <target>.orphans and <target>.recovered, so the target is a name inside exportDir.
        command.add("-t");
        command.add(new File(exportDir, "pffexport").getAbsolutePath());
        command.add(pstFile.getAbsolutePath());

        ProcessBuilder pb = new ProcessBuilder(command);
        // With stderr merged into stdout, one reader captures everything the tool prints.
        pb.redirectErrorStream(true);

        Process process = pb.start();
        StringBuilder output = new StringBuilder();

        // A background thread reads until the tool closes its output, so the timeout below counts
        // from the start of the run.
        Thread drainer = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append(System.lineSeparator());
                }
            } catch (IOException ignored) {
                // The stream is closed when the process is killed.
            }
        });
        // As a daemon, the reader thread does not keep the JVM alive if the process is abandoned.
        drainer.setDaemon(true);
        drainer.start();

        boolean finished = process.waitFor(DEFAULT_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        if (!finished) {
            // Any output collected so far is not returned; the exception carries only the timeout
            // message.
            process.destroyForcibly();
            throw new IllegalStateException("pffexport timed out after " + DEFAULT_TIMEOUT_MINUTES + " minutes.");
        }

        // Joining before output.toString() ensures the builder holds every line, since the drainer
        // ends only when the stream reaches its end.
        drainer.join();
        int exitCode = process.exitValue();
        boolean usable = exitCode == 0 && hasAnyExportedContent(exportDir);

        return new LibPffSession(
                pstFile,
                exportDir,
                logFile,
                toolFile.getAbsolutePath(),
                exitCode,
                output.toString(),
                usable
        );
    }

    /**
     * The system property wins over the PFFEXPORT_EXE environment variable; both are trimmed,
     * blank values count as unset, and null is returned when neither is set.
     */
    private static String resolvePffExportToolPath() {
        String bySystemProperty = System.getProperty("pst.libpff.pffexport");
        if (bySystemProperty != null && !bySystemProperty.trim().isEmpty()) {
            return bySystemProperty.trim();
        }

        String byEnv = System.getenv("PFFEXPORT_EXE");
        if (byEnv != null && !byEnv.trim().isEmpty()) {
            return byEnv.trim();
        }

        System.out.println("libpff prop = " + System.getProperty("pst.libpff.pffexport"));
        System.out.println("libpff env  = " + System.getenv("PFFEXPORT_EXE"));

        return null;
    }

    /**
     * Searches depth-first and returns true at the first non-empty file, so a tree holding only
     * the log or itemvalues.txt (matched case-insensitively) counts as empty; a directory whose
     * listing fails counts as empty too.
     */
    private static boolean hasAnyExportedContent(File dir) {
        if (dir == null || !dir.exists()) return false;

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return false;

        for (File f : files) {
            if (f.isDirectory()) {
                if (hasAnyExportedContent(f)) return true;
            } else {
                String name = f.getName().toLowerCase();
                if (f.length() > 0
                        && !name.equals("pffexport.log")
                        && !name.equals("itemvalues.txt")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each character outside letters, digits, dot, underscore and hyphen becomes an underscore,
     * e.g. "a b#.pst" gives "a_b_.pst"; a blank name falls back to "pst".
     */
    private static String sanitizeName(String name) {
        if (name == null || name.trim().isEmpty()) return "pst";
        return name.replaceAll("[^a-zA-Z0-9._-]", "_");
    }
}
