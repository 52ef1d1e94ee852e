/*
 * Chooses which numbered PST part file an export writes to, and checks whether an unfinished job
 * can really be resumed. preparePstResumeTarget looks at a job that has done items and compares it
 * with the disk, first the outputs recorded as done and then gaps in the part sequence. If
 * anything is missing, a JavaFX confirmation either cancels the resume or deletes every part and
 * resets the job to a fresh export. Otherwise it continues in the last part, or in the next one
 * when that part is full, and stores the choice as the job's partial file. The writer then uses
 * the returned Decision to test the part size before each item and to move on to the next part
 * name.
 */
package com.jalnotor.skip;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

public final class PstSplitResumePlanner {
    private PstSplitResumePlanner() {
    }

    /**
     * Only currentPartFile and currentPartIndex change after construction, through
     * switchToNextPart, so one Decision tracks the active part for a whole export.
     */
    public static final class Decision {
        public final boolean cancelled;
        public final PstExportResumeManager.JobSession job;
        public File currentPartFile;
        public int currentPartIndex;
        public final long splitSizeBytes;

        private Decision(boolean cancelled,
                         PstExportResumeManager.JobSession job,
                         File currentPartFile,
                         int currentPartIndex,
                         long splitSizeBytes) {
            this.cancelled = cancelled;
            this.job = job;
            this.currentPartFile = currentPartFile;
            this.currentPartIndex = currentPartIndex;
            this.splitSizeBytes = splitSizeBytes;
        }

        /**
         * A cancelled decision has no file, index 0 and split size 0, so shouldSwitchBeforeWrite
         * returns false for it.
         */
        private static Decision cancelled(PstExportResumeManager.JobSession job) {
            return new Decision(true, job, null, 0, 0L);
        }

        /**
         * With an estimate, it switches only when the part already holds data and the item would
         * push it over the limit: limit 100, size 90, estimate 20 gives 110 > 100, so true. An
         * empty part never switches, so even an oversized item gets written somewhere. Without an
         * estimate it switches once the size has reached the limit.
         */
        public boolean shouldSwitchBeforeWrite(long estimatedNextItemBytes) {
            if (splitSizeBytes <= 0 || currentPartFile == null || !currentPartFile.exists()) {
                return false;
            }

            long currentSize = currentPartFile.length();

            if (estimatedNextItemBytes > 0) {
                return currentSize > 0 && (currentSize + estimatedNextItemBytes) > splitSizeBytes;
            }

            return currentSize >= splitSizeBytes;
        }

        /**
         * No existing parts are passed, so every new name uses the "_part_N" style even if earlier
         * parts were named "_N". From a cancelled decision, index 0 becomes 1, which maps to the
         * target file itself.
         */
        public File switchToNextPart(File targetFile) {
            currentPartIndex++;
            currentPartFile = buildPartFile(targetFile, currentPartIndex, null);
            return currentPartFile;
        }
    }

    /**
     * Throws when the manager or target is null, and may block on a dialog. It returns a cancelled
     * Decision only when the user declines the restart.
     */
    public static Decision preparePstResumeTarget(Window owner,
                                                  PstExportResumeManager resumeManager,
                                                  PstExportResumeManager.JobSession job,
                                                  String sourcePstPath,
                                                  String rootFolderPath,
                                                  File targetFile,
                                                  File outputFolder,
                                                  int totalItems,
                                                  String displayName,
                                                  long splitSizeBytes) throws Exception {
        if (resumeManager == null) {
            throw new IllegalArgumentException("resumeManager is null");
        }
        if (targetFile == null) {
            throw new IllegalArgumentException("targetFile is null");
        }

        // The parent folder is created up front so that the part listing and later writes find it;
        // the mkdirs result is not checked.
        File normalizedTargetFile = targetFile.getAbsoluteFile();
        File parent = normalizedTargetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        // Without a job, with nothing done, or with a finished job, all missing-file checks are
        // skipped and only the part choice runs.
        boolean resumeMode = job != null && job.doneItems > 0 && !job.isCompleted();

        if (resumeMode) {
            List<File> missingPreviousFiles = findMissingDoneOutputFiles(resumeManager, job.jobId);
            if (!missingPreviousFiles.isEmpty()) {
                boolean retry = showMissingPreviousPstPopup(owner, missingPreviousFiles);
                if (!retry) {
                    return Decision.cancelled(job);
                }

                // Parts are deleted before the reset so that a fresh export does not find stale
                // numbered parts and continue into them.
                deleteExistingPstParts(normalizedTargetFile);

                job = resumeManager.resetJobForFreshExport(
                        sourcePstPath,
                        rootFolderPath,
                        normalizedTargetFile,
                        outputFolder,
                        PstExportResumeManager.ExportType.PST,
                        totalItems,
                        normalizedTargetFile,
                        displayName
                );
                // A fresh export always restarts at part 1, which is the unsuffixed target file.
                resumeManager.updatePartialFilePath(job.jobId, normalizedTargetFile);

                return new Decision(false, job, normalizedTargetFile, 1, splitSizeBytes);
            }
        }

        // The list is sorted by ascending index, so the last entry is the highest-numbered part.
        List<PartFile> existingParts = findExistingPstParts(normalizedTargetFile);

        if (resumeMode) {
            // This second check uses the folder listing: with parts 1 and 3 on disk, part 2 is
            // reported missing.
            List<File> missingGaps = findMissingPartGaps(normalizedTargetFile, existingParts);
            if (!missingGaps.isEmpty()) {
                boolean retry = showMissingPreviousPstPopup(owner, missingGaps);
                if (!retry) {
                    return Decision.cancelled(job);
                }

                deleteExistingPstParts(normalizedTargetFile);

                job = resumeManager.resetJobForFreshExport(
                        sourcePstPath,
                        rootFolderPath,
                        normalizedTargetFile,
                        outputFolder,
                        PstExportResumeManager.ExportType.PST,
                        totalItems,
                        normalizedTargetFile,
                        displayName
                );
                resumeManager.updatePartialFilePath(job.jobId, normalizedTargetFile);

                return new Decision(false, job, normalizedTargetFile, 1, splitSizeBytes);
            }
        }

        // Continue in the last existing part; if it already reached the split size,
        // move on to the next numbered PST.
        PartFile lastPart = existingParts.isEmpty()
                ? new PartFile(1, normalizedTargetFile)
                : existingParts.get(existingParts.size() - 1);

        File activeFile;
        int activeIndex;

        // Without a split size, writing continues in the last part whatever its size.
        if (splitSizeBytes <= 0) {
            activeFile = lastPart.file;
            activeIndex = lastPart.index;
        } else if (lastPart.file.exists() && lastPart.file.length() >= splitSizeBytes) {
            activeIndex = lastPart.index + 1;
            activeFile = buildPartFile(normalizedTargetFile, activeIndex, existingParts);
        } else {
            activeFile = lastPart.file;
            activeIndex = lastPart.index;
        }

        // A null job leaves nothing recorded in the manager.
        if (job != null) {
            resumeManager.updatePartialFilePath(job.jobId, activeFile);
        }

        return new Decision(false, job, activeFile, activeIndex, splitSizeBytes);
    }

    /**
     * Blank recorded paths are skipped. A path counts as missing when it does not exist or is not
     * a regular file.
     */
    private static List<File> findMissingDoneOutputFiles(PstExportResumeManager resumeManager, String jobId) throws Exception {
        List<File> missing = new ArrayList<File>();
        for (String path : resumeManager.findDoneOutputFilePaths(jobId)) {
            if (path == null || path.trim().isEmpty()) {
                continue;
            }
            File file = new File(path).getAbsoluteFile();
            if (!file.exists() || !file.isFile()) {
                missing.add(file);
            }
        }
        return missing;
    }

    /**
     * Only files in the target's folder with the same extension, compared without case, are
     * considered. For target "mail.pst": "mail.pst" is index 1, "mail_part_3.pst" is 3 and
     * "mail_2.pst" is 2, while "mail_x.pst" and "mail_part_1.pst" are ignored. Two files can share
     * an index, as "mail_2.pst" and "mail_part_2.pst" do.
     */
    private static List<PartFile> findExistingPstParts(File targetFile) {
        List<PartFile> result = new ArrayList<PartFile>();
        File base = targetFile.getAbsoluteFile();
        File parent = base.getParentFile();
        if (parent == null || !parent.exists()) {
            return result;
        }

        String fileName = base.getName();
        String ext = extension(fileName);
        String stem = stem(fileName);

        // listFiles returns null when the folder cannot be read, and an empty result is given
        // then.
        File[] files = parent.listFiles();
        if (files == null) {
            return result;
        }

        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            String name = file.getName();
            if (!name.toLowerCase(Locale.ROOT).endsWith(ext.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (name.equalsIgnoreCase(fileName)) {
                result.add(new PartFile(1, file.getAbsoluteFile()));
                continue;
            }
            int index = parsePartIndex(stem, stem(name));
            if (index > 1) {
                result.add(new PartFile(index, file.getAbsoluteFile()));
            }
        }

        result.sort(Comparator.comparingInt(p -> p.index));
        return result;
    }

    /**
     * "_part_" is tried first because the plain "_" prefix would also match it. A non-numeric
     * suffix, or no matching prefix, gives -1, and the caller keeps only values above 1.
     */
    private static int parsePartIndex(String baseStem, String currentStem) {
        String lowerBase = safe(baseStem).toLowerCase(Locale.ROOT);
        String lowerCurrent = safe(currentStem).toLowerCase(Locale.ROOT);
        String prefixPart = lowerBase + "_part_";
        String prefixPlain = lowerBase + "_";

        try {
            if (lowerCurrent.startsWith(prefixPart)) {
                return Integer.parseInt(lowerCurrent.substring(prefixPart.length()));
            }
            if (lowerCurrent.startsWith(prefixPlain)) {
                return Integer.parseInt(lowerCurrent.substring(prefixPlain.length()));
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Every index from 1 up to the highest found must exist, so numbered parts without the
     * unsuffixed base file also report index 1 as missing.
     */
    private static List<File> findMissingPartGaps(File targetFile, List<PartFile> parts) {
        List<File> missing = new ArrayList<File>();
        if (parts == null || parts.isEmpty()) {
            return missing;
        }

        int max = parts.get(parts.size() - 1).index;
        for (int i = 1; i <= max; i++) {
            boolean exists = false;
            for (PartFile part : parts) {
                if (part.index == i && part.file.exists()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                missing.add(buildPartFile(targetFile, i, parts));
            }
        }
        return missing;
    }

    /**
     * Indexes of 1 or less map to the target itself. Plain "_N" naming is chosen when any existing
     * part name ends in an underscore and digits before its extension, which a base file such as
     * "box_7.pst" also matches.
     */
    private static File buildPartFile(File targetFile, int partIndex, List<PartFile> existingParts) {
        File base = targetFile.getAbsoluteFile();
        if (partIndex <= 1) {
            return base;
        }

        File parent = base.getParentFile();
        String ext = extension(base.getName());
        String stem = stem(base.getName());
        boolean usePlainNumberStyle = false;
        if (existingParts != null) {
            for (PartFile part : existingParts) {
                String name = part.file.getName().toLowerCase(Locale.ROOT);
                if (name.matches(".*_\\d+\\.[^.]+$")) {
                    usePlainNumberStyle = true;
                    break;
                }
            }
        }

        String fileName = usePlainNumberStyle
                ? stem + "_" + partIndex + ext
                : stem + "_part_" + partIndex + ext;
        return new File(parent, fileName).getAbsoluteFile();
    }

    /**
     * Failed deletes and exceptions are ignored. The unsuffixed target is deleted too, since it is
     * listed as part 1.
     */
    private static void deleteExistingPstParts(File targetFile) {
        for (PartFile part : findExistingPstParts(targetFile)) {
            try {
                if (part.file.exists()) {
                    part.file.delete();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Off the FX thread the dialog is queued with runLater, and the calling thread blocks on the
     * task until the user answers.
     */
    private static boolean showMissingPreviousPstPopup(Window owner, List<File> missingFiles) throws Exception {
        if (Platform.isFxApplicationThread()) {
            return showMissingPreviousPstPopupOnFx(owner, missingFiles);
        }
        FutureTask<Boolean> task = new FutureTask<Boolean>(() -> showMissingPreviousPstPopupOnFx(owner, missingFiles));
        Platform.runLater(task);
        return task.get();
    }

    /**
     * At most five paths are listed, followed by "..." when there are more. Only OK returns true;
     * Cancel or closing the dialog returns false.
     */
    private static boolean showMissingPreviousPstPopupOnFx(Window owner, List<File> missingFiles) {
        StringBuilder msg = new StringBuilder();
        msg.append("Previous PST file not found.\n\n");

        int shown = 0;
        if (missingFiles != null) {
            for (File file : missingFiles) {
                if (shown >= 5) {
                    msg.append("...");
                    break;
                }
                msg.append(file.getAbsolutePath()).append("\n");
                shown++;
            }
        }

        msg.append("\nClick OK to restart export from beginning.");
        msg.append("\nClick Cancel to stop resume.");

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Previous PST File Missing");
        alert.setHeaderText("Previous PST file not found");
        alert.setContentText(msg.toString());
        if (owner != null) {
            alert.initOwner(owner);
        }

        Optional<ButtonType> result = alert.showAndWait();
        return result.isPresent() && result.get() == ButtonType.OK;
    }

    /**
     * The result includes the dot; a name without one falls back to ".pst".
     */
    private static String extension(String name) {
        int dot = safe(name).lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : ".pst";
    }

    /**
     * The stem runs up to the last dot, or is the whole trimmed name when there is none.
     */
    private static String stem(String name) {
        int dot = safe(name).lastIndexOf('.');
        return dot >= 0 ? name.substring(0, dot) : safe(name);
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Index 1 stands for the unsuffixed target; higher indexes come from the numeric name suffix.
     */
    private static final class PartFile {
        final int index;
        final File file;
        PartFile(int index, File file) {
            this.index = index;
            this.file = file;
        }
    }
}
