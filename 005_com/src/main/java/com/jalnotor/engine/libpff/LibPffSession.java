/*
 * Holds the fixed result of one pffexport run: the source file, export folder, log file, tool
 * path, exit code, merged console output and usability flag.
 */
package com.jalnotor.engine.libpff;

import java.io.File;

public class LibPffSession {

    private final File sourceFile;
    private final File exportDirectory;
    private final File logFile;
    private final String toolPath;
    private final int exitCode;
    private final String processOutput;
    /**
     * True only when the run exited with zero and the export folder held at least one non-empty
     * file other than the log or itemvalues.txt.
     */
    private final boolean usable;

    /**
     * Stores each argument as given, with no checks, so null values are kept as they are.
     */
    public LibPffSession(File sourceFile,
                         File exportDirectory,
                         File logFile,
                         String toolPath,
                         int exitCode,
                         String processOutput,
                         boolean usable) {
        this.sourceFile = sourceFile;
        this.exportDirectory = exportDirectory;
        this.logFile = logFile;
        this.toolPath = toolPath;
        this.exitCode = exitCode;
        this.processOutput = processOutput;
        this.usable = usable;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    public File getExportDirectory() {
        return exportDirectory;
    }

    public File getLogFile() {
        return logFile;
    }

    public String getToolPath() {
        return toolPath;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getProcessOutput() {
        return processOutput;
    }

    public boolean isUsable() {
        return usable;
    }
}
