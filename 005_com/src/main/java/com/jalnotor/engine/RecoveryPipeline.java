/*
 * Opens a PST file through the standard mount step, records what the mount produced in a
 * RecoveryContext, and then leaves by one of three exits. If an Aspose, libpst or libpff mount
 * worked, it returns at once in STANDARD mode with an empty RecoveryResult and mailbox index. If
 * the caller asked to stop after an initial mount failure, it returns the same empty pair marked
 * DEEP. Otherwise it scans the salvage or working file up to a computed logical length, may
 * promote the mode to DEEP, and builds a mailbox index from what was recovered. Progress goes to
 * an optional listener whose exceptions are swallowed.
 */
package com.jalnotor.engine;

import com.jalnotor.builder.RecoveredMailboxIndex;
import com.jalnotor.builder.RecoveryTreeBuilder;
import com.jalnotor.engine.deep.DeepRecoveryEngine;
import com.jalnotor.engine.standard.StandardRecoveryEngine;
import com.quaderix.model.RecoveryResult;
import com.quaderix.util.PstFooterValidator;

import java.io.File;

public class RecoveryPipeline {

    /**
     * Receives a status message and a progress fraction; the mount engine's own progress is
     * forwarded here too, through the lambda passed to StandardRecoveryEngine.open.
     */
    public interface PipelineProgressListener {
        void onProgress(String message, double progress);
    }

    /**
     * Uses false for the early-stop flag, so a failed mount always continues into the full scan.
     */
    public RecoveryPipelineResult run(File inputPstFile) {
        return run(inputPstFile, false);
    }

    public RecoveryPipelineResult runWithProgress(File inputPstFile,
                                                  boolean stopAfterInitialAsposeLibpstFailure,
                                                  PipelineProgressListener progressListener) {
        return runInternal(inputPstFile, stopAfterInitialAsposeLibpstFailure, progressListener);
    }

    public RecoveryPipelineResult run(File inputPstFile, boolean stopAfterInitialAsposeLibpstFailure) {
        return runInternal(inputPstFile, stopAfterInitialAsposeLibpstFailure, null);
    }

    private RecoveryPipelineResult runInternal(File inputPstFile,
                                               boolean stopAfterInitialAsposeLibpstFailure,
                                               PipelineProgressListener progressListener) {
        // Precondition checked before any logging or mounting: a null or nonexistent file fails
        // fast with IllegalArgumentException.
        if (inputPstFile == null || !inputPstFile.exists()) {
            throw new IllegalArgumentException("Input PST file is null or missing.");
        }

        // This fresh context is kept only when the mount result carries none of its own; otherwise
        // it is replaced below.
        RecoveryContext context = new RecoveryContext();
        context.setOriginalFile(inputPstFile);

        System.out.println("PST RECOVERY PIPELINE STARTED");
        System.out.println("File: " + inputPstFile.getAbsolutePath());

        notifyProgress(progressListener, "Opening file...", 0.12);

        // Engine progress is routed through notifyProgress, so a listener that throws while the
        // engine is reporting cannot abort the mount.
        PstMountResult mountResult = StandardRecoveryEngine.open(
                inputPstFile,
                stopAfterInitialAsposeLibpstFailure,
                (message, progress) -> notifyProgress(progressListener, message, progress)
        );

        notifyProgress(progressListener, "Reading Outlook File mount result...", 0.45);

        if (mountResult != null && mountResult.getContext() != null) {
            context = mountResult.getContext();
        }

        // The working file falls back to the input, and the salvage file falls back to the working
        // file, so both are non-null from here on.
        File workingFile = mountResult.getWorkingFile() != null
                ? mountResult.getWorkingFile()
                : inputPstFile;

        File salvageWorkingFile = mountResult.getSalvageWorkingFile() != null
                ? mountResult.getSalvageWorkingFile()
                : workingFile;

        context.setWorkingFile(workingFile);
        context.setSalvageWorkingFile(salvageWorkingFile);
        context.setMountedEngine(mountResult.getMountedEngine());
        context.setAsposeInstance(mountResult.getAsposeInstance());
        context.setLibpstInstance(mountResult.getLibpstInstance());
        context.setLibpstRootFolder(mountResult.getLibpstRootFolder());

        // The lengths of both the original and the working file are taken into account; see
        // computeEffectiveLogicalScanLength for how the two are combined.
        long logicalScanLength = computeEffectiveLogicalScanLength(inputPstFile, workingFile);
        context.setLogicalScanLength(logicalScanLength);

        System.out.println("Working file: " + workingFile.getAbsolutePath());
        System.out.println("Salvage file: " + salvageWorkingFile.getAbsolutePath());
        System.out.println("Logical scan length: " + logicalScanLength);
        System.out.println("Mounted engine: " + mountResult.getMountedEngine());

        // Any one of the three mount kinds is enough to treat the folder tree as readable.
        boolean mountedTreeUsable = mountResult.hasAsposeMount()
                || mountResult.hasLibpstMount()
                || mountResult.hasLibpffMount();

        context.setMountedTreeUsable(mountedTreeUsable);

        // No scan runs on this path, so the folder tree has to come from the mounted instances
        // recorded in the context rather than from the empty result and index returned here.
        if (mountedTreeUsable) {
            context.setEffectiveMode(RecoveryMode.STANDARD);

            notifyProgress(progressListener, "PST mounted. Preparing folder tree...", 0.65);

            System.out.println("PST RECOVERY PIPELINE COMPLETED");
            System.out.println("Final effective mode: STANDARD");

            return new RecoveryPipelineResult(
                    context,
                    new RecoveryResult(),
                    new RecoveredMailboxIndex()
            );
        }

        // DEEP is recorded here even though no deep recovery ran; the result and index are empty,
        // as on the STANDARD path.
        if (stopAfterInitialAsposeLibpstFailure) {
            context.setEffectiveMode(RecoveryMode.DEEP);

            notifyProgress(progressListener, "Initial mount failed. Heavy recovery skipped for UI load.", 0.65);

            System.out.println("PST RECOVERY PIPELINE COMPLETED");
            System.out.println("Final effective mode: EARLY STOP AFTER INITIAL ASPose/LIBPST FAILURE");

            return new RecoveryPipelineResult(
                    context,
                    new RecoveryResult(),
                    new RecoveredMailboxIndex()
            );
        }

        notifyProgress(progressListener, "Starting advanced PST recovery...", 0.50);

        context.setEffectiveMode(RecoveryMode.ADVANCED);

        // The salvage copy is preferred only if it exists on disk; otherwise the working file is
        // scanned.
        File scanFile = salvageWorkingFile != null && salvageWorkingFile.exists()
                ? salvageWorkingFile
                : workingFile;

        RecoveryResult recoveryResult = PstRecoveryManager.recoverDetailed(
                scanFile,
                true,
                logicalScanLength,
                null
        );

        notifyProgress(progressListener, "Analyzing recovered PST nodes...", 0.62);

        // The mount is always unusable at this point, because the usable case returned earlier.
        // The total passed in is strong plus weak, for example 3 + 12 = 15.
        boolean promoteDeep = DeepRecoveryEngine.shouldPromoteToDeep(
                mountedTreeUsable,
                recoveryResult.getStrongRecoveredCount(),
                recoveryResult.getWeakRecoveredCount(),
                recoveryResult.getStrongRecoveredCount() + recoveryResult.getWeakRecoveredCount(),
                recoveryResult.getSkippedItems().size()
        );

        if (promoteDeep) {
            context.setEffectiveMode(RecoveryMode.DEEP);
            System.out.println("Recovery promoted to DEEP mode due to weak-heavy recovery.");
        }

        notifyProgress(progressListener, "Building recovered mailbox index...", 0.68);

        // The index is built from the same recovery result whether or not the mode was promoted to
        // DEEP.
        RecoveredMailboxIndex mailboxIndex = new RecoveryTreeBuilder().build(recoveryResult);

        System.out.println("=================================================");
        System.out.println("PST RECOVERY PIPELINE COMPLETED");
        System.out.println("Final effective mode: " + context.getEffectiveMode());
        System.out.println("=================================================");

        notifyProgress(progressListener, "PST recovery pipeline completed.", 0.70);

        return new RecoveryPipelineResult(context, recoveryResult, mailboxIndex);
    }

    /**
     * Any exception thrown by the listener is discarded, so UI errors cannot interrupt recovery; a
     * null listener makes every progress report a no-op.
     */
    private void notifyProgress(PipelineProgressListener progressListener, String message, double progress) {
        if (progressListener != null) {
            try {
                progressListener.onProgress(message, progress);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the smaller of the two known logical boundaries; falls back to
     * the working file's physical length when neither boundary is known.
     */
    private long computeEffectiveLogicalScanLength(File originalFile, File workingFile) {
        // A result of zero or below counts as unknown. For example, an original of -1 and a
        // working value of 4096 give 4096, while 8192 and 4096 give 4096.
        long originalLogical = PstFooterValidator.computeLogicalScanLength(originalFile);
        long workingLogical = PstFooterValidator.computeLogicalScanLength(workingFile);

        if (originalLogical <= 0L && workingLogical <= 0L) {
            return workingFile.length();
        }

        if (originalLogical <= 0L) return workingLogical;
        if (workingLogical <= 0L) return originalLogical;

        return Math.min(originalLogical, workingLogical);
    }
}
