/*
 * Read-only view over a RecoveryContext. Each getter passes straight through to the context, so
 * later changes to the context show through this object. The has*Mount checks test the engine
 * handles directly and do not consult the mountedSuccessfully flag.
 */
package com.jalnotor.engine;

import com.aspose.email.PersonalStorage;
import com.pff.PSTFile;
import com.pff.PSTFolder;

import java.io.File;
import java.util.List;

public class PstMountResult {

    private final RecoveryContext context;

    public PstMountResult(RecoveryContext context) {
        this.context = context;
    }

    public RecoveryContext getContext() {
        return context;
    }

    public File getWorkingFile() {
        return context.getWorkingFile();
    }

    public File getSalvageWorkingFile() {
        return context.getSalvageWorkingFile();
    }

    public String getMountedEngine() {
        return context.getMountedEngine();
    }

    public RecoveryMode getRecoveryMode() {
        return context.getRecoveryMode();
    }

    public PersonalStorage getAsposeInstance() {
        return context.getAsposeInstance();
    }

    public PSTFile getLibpstInstance() {
        return context.getLibpstInstance();
    }

    public PSTFolder getLibpstRootFolder() {
        return context.getLibpstRootFolder();
    }

    public Object getLibpffInstance() {
        return context.getLibpffInstance();
    }

    public boolean isMountedSuccessfully() {
        return context.isMountedSuccessfully();
    }

    public boolean hasAsposeMount() {
        return context.getAsposeInstance() != null;
    }

    public boolean hasLibpstMount() {
        // A libpst mount needs both the file handle and its root folder. A file handle with no
        // root folder counts as not mounted.
        return context.getLibpstInstance() != null && context.getLibpstRootFolder() != null;
    }

    public boolean hasLibpffMount() {
        return context.getLibpffInstance() != null;
    }

    public boolean hasAnyMountedTree() {
        return hasAsposeMount() || hasLibpstMount() || hasLibpffMount();
    }

    /**
     * True exactly when none of the three engines holds a handle.
     */
    public boolean requiresRecoveredNodeFallback() {
        return !hasAnyMountedTree();
    }

    public List<String> getLogs() {
        return context.getLogs();
    }
}
