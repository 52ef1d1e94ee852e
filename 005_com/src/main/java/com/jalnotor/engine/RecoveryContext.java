/*
 * Mutable state shared across one recovery run: the source, working and salvage files, mount
 * results and engine handles, repair flags, generated repair files and a log. Setters normalise
 * null or negative input to defaults. releaseAllLocks and closeAllHandles drop engine handles, so
 * the has*Mount checks turn false once they have run.
 */
package com.jalnotor.engine;

import com.aspose.email.PersonalStorage;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.quaderix.util.PstFooterValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecoveryContext {

    private File originalFile;
    private File workingFile;
    private File salvageWorkingFile;

    private String mountedEngine;
    private boolean mountedSuccessfully;
    private boolean mountedTreeUsable;
    private RecoveryMode effectiveMode;

    private PersonalStorage asposeInstance;
    private PSTFile libpstInstance;
    private PSTFolder libpstRootFolder;
    private File repairedHeaderCopy = null;
    private Object libpffInstance;

    private boolean libpffUsed;

    private PstFooterValidator.ValidationResult footerValidation;

    private boolean headerPatched;
    private boolean footerPadded;
    private boolean lowLevelReconstructed;
    private boolean mountableTrimRetryUsed;

    /**
     * A copy-on-write list, so iterating it sees a snapshot even while files are added.
     * getGeneratedRepairFiles returns this list itself, not a copy.
     */
    private final List<File> generatedRepairFiles = new CopyOnWriteArrayList<File>();
    private long logicalScanLength;

    private final List<String> logs = new ArrayList<String>();

    public RecoveryContext() {
        this(null);
    }

    /**
     * The working and salvage files both start as the original file until a setter replaces them.
     */
    public RecoveryContext(File originalFile) {
        this.originalFile = originalFile;
        this.workingFile = originalFile;
        this.salvageWorkingFile = originalFile;
        this.mountedEngine = "";
        this.mountedSuccessfully = false;
        this.mountedTreeUsable = false;
        this.effectiveMode = RecoveryMode.STANDARD;
        this.logicalScanLength = 0;
        this.libpffInstance = null;
        this.libpffUsed = false;
    }

    /**
     * Disposes only the Aspose handle. The libpst handle stays open, which closeAllHandles does
     * handle. System.gc only requests a collection.
     */
    public void releaseAllLocks() {
        System.out.println("Releasing file locks...");

        try {
            if (asposeInstance != null) {
                asposeInstance.dispose();
                asposeInstance = null;
            }

            System.gc();

        } catch (Exception e) {
            System.err.println("Error releasing locks: " + e.getMessage());
        }
    }


    public File getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(File originalFile) {
        this.originalFile = originalFile;
    }

    public File getWorkingFile() {
        return workingFile;
    }

    public void setWorkingFile(File workingFile) {
        this.workingFile = workingFile;
    }

    public File getSalvageWorkingFile() {
        return salvageWorkingFile;
    }

    public void setSalvageWorkingFile(File salvageWorkingFile) {
        this.salvageWorkingFile = salvageWorkingFile;
    }

    public File getRepairedHeaderCopy() {
        return repairedHeaderCopy;
    }

    public void setRepairedHeaderCopy(File repairedHeaderCopy) {
        this.repairedHeaderCopy = repairedHeaderCopy;
    }
    public String getMountedEngine() {
        return mountedEngine;
    }

    public void setMountedEngine(String mountedEngine) {
        // Null becomes "" and other values are trimmed, so the getter never returns null.
        this.mountedEngine = mountedEngine == null ? "" : mountedEngine.trim();
    }

    public boolean isMountedSuccessfully() {
        return mountedSuccessfully;
    }

    public void setMountedSuccessfully(boolean mountedSuccessfully) {
        this.mountedSuccessfully = mountedSuccessfully;
    }

    public boolean isMountedTreeUsable() {
        return mountedTreeUsable;
    }

    public void setMountedTreeUsable(boolean mountedTreeUsable) {
        this.mountedTreeUsable = mountedTreeUsable;
    }

    public RecoveryMode getEffectiveMode() {
        return effectiveMode;
    }

    public void setEffectiveMode(RecoveryMode effectiveMode) {
        // A null mode falls back to STANDARD.
        this.effectiveMode = effectiveMode == null ? RecoveryMode.STANDARD : effectiveMode;
    }

    public RecoveryMode getRecoveryMode() {
        return getEffectiveMode();
    }

    public void setRecoveryMode(RecoveryMode recoveryMode) {
        setEffectiveMode(recoveryMode);
    }

    public PersonalStorage getAsposeInstance() {
        return asposeInstance;
    }

    public void setAsposeInstance(PersonalStorage asposeInstance) {
        this.asposeInstance = asposeInstance;
    }

    public PSTFile getLibpstInstance() {
        return libpstInstance;
    }

    public void setLibpstInstance(PSTFile libpstInstance) {
        this.libpstInstance = libpstInstance;
    }

    public PSTFolder getLibpstRootFolder() {
        return libpstRootFolder;
    }

    public void setLibpstRootFolder(PSTFolder libpstRootFolder) {
        this.libpstRootFolder = libpstRootFolder;
    }

    public Object getLibpffInstance() {
        return libpffInstance;
    }

    public void setLibpffInstance(Object libpffInstance) {
        // Setting an instance also sets libpffUsed to match. A later setLibpffUsed call overrides
        // it, so the order of the two calls matters.
        this.libpffInstance = libpffInstance;
        this.libpffUsed = (libpffInstance != null);
    }

    public boolean isLibpffUsed() {
        return libpffUsed;
    }

    public void setLibpffUsed(boolean libpffUsed) {
        this.libpffUsed = libpffUsed;
    }

    public PstFooterValidator.ValidationResult getFooterValidation() {
        return footerValidation;
    }

    public void setFooterValidation(PstFooterValidator.ValidationResult footerValidation) {
        this.footerValidation = footerValidation;
    }

    public boolean isHeaderPatched() {
        return headerPatched;
    }

    public void setHeaderPatched(boolean headerPatched) {
        this.headerPatched = headerPatched;
    }

    public boolean isFooterPadded() {
        return footerPadded;
    }

    public void setFooterPadded(boolean footerPadded) {
        this.footerPadded = footerPadded;
    }

    public boolean isLowLevelReconstructed() {
        return lowLevelReconstructed;
    }

    public void setLowLevelReconstructed(boolean lowLevelReconstructed) {
        this.lowLevelReconstructed = lowLevelReconstructed;
    }

    public boolean isMountableTrimRetryUsed() {
        return mountableTrimRetryUsed;
    }

    public void setMountableTrimRetryUsed(boolean mountableTrimRetryUsed) {
        this.mountableTrimRetryUsed = mountableTrimRetryUsed;
    }

    public long getLogicalScanLength() {
        return logicalScanLength;
    }

    public void setLogicalScanLength(long logicalScanLength) {
        // Negative lengths clamp to zero; for example, -5 is stored as 0.
        this.logicalScanLength = Math.max(0L, logicalScanLength);
    }

    public void addLog(String line) {
        // Null or blank lines are neither stored nor printed. Other lines are stored untrimmed and
        // echoed to standard output.
        if (line == null || line.trim().isEmpty()) {
            return;
        }
        logs.add(line);
        System.out.println(line);
    }

    /**
     * Closes the Aspose and libpst handles, ignoring close failures, and clears each field whether
     * or not its close succeeded. The libpff instance and the libpst root folder are left as they
     * are.
     */
    public void closeAllHandles() {
        System.out.println("[RecoveryContext] Aggressively releasing all file locks...");

        if (asposeInstance != null) {
            try {
                asposeInstance.close();
                System.out.println("[RecoveryContext] Aspose handle closed.");
            } catch (Exception ignored) {
            }
            asposeInstance = null;
        }

        if (libpstInstance != null) {
            try {
                libpstInstance.close();
                System.out.println("[RecoveryContext] libpst handle closed.");
            } catch (Exception ignored) {
            }
            libpstInstance = null;
        }
    }

    public void addGeneratedRepairFile(File file) {
        if (file == null) {
            return;
        }
        generatedRepairFiles.add(file);
    }

    public List<File> getGeneratedRepairFiles() {
        return generatedRepairFiles;
    }

    public List<String> getLogs() {
        // A read-only view, not a copy, so lines logged later still appear through it.
        return Collections.unmodifiableList(logs);
    }

    public boolean hasAsposeMount() {
        return asposeInstance != null;
    }

    public boolean hasLibpstMount() {
        return libpstInstance != null && libpstRootFolder != null;
    }

    public boolean hasLibpffMount() {
        return libpffInstance != null;
    }

    public boolean hasAnyMount() {
        return hasAsposeMount() || hasLibpstMount() || hasLibpffMount();
    }

    @Override
    public String toString() {
        // Engine handles, the repaired header copy and the generated file list are not part of the
        // text.
        return "RecoveryContext{" +
                "originalFile=" + (originalFile == null ? "null" : originalFile.getAbsolutePath()) +
                ", workingFile=" + (workingFile == null ? "null" : workingFile.getAbsolutePath()) +
                ", salvageWorkingFile=" + (salvageWorkingFile == null ? "null" : salvageWorkingFile.getAbsolutePath()) +
                ", mountedEngine='" + mountedEngine + '\'' +
                ", mountedSuccessfully=" + mountedSuccessfully +
                ", mountedTreeUsable=" + mountedTreeUsable +
                ", effectiveMode=" + effectiveMode +
                ", libpffUsed=" + libpffUsed +
                ", headerPatched=" + headerPatched +
                ", footerPadded=" + footerPadded +
                ", lowLevelReconstructed=" + lowLevelReconstructed +
                ", mountableTrimRetryUsed=" + mountableTrimRetryUsed +
                ", logicalScanLength=" + logicalScanLength +
                '}';
    }
}
