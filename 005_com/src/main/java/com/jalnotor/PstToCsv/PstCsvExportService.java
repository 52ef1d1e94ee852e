/*
 * Writes mail and contact items from a PST source into one UTF-8 CSV file with nine columns. It
 * can also extract attachments into per-message folders, and it records progress in a shared
 * resume store so an interrupted run can continue. The caller pushes items through the entry
 * provider passed to exportStreaming. Each item is filtered, capped in demo mode, deduplicated,
 * given a stable resume id, enriched by reopening the source PST through Aspose or libpst,
 * flattened to text, escaped and appended as one row. Before any row is written, a save-target
 * plan uses stored job state and user dialogs to choose between resuming into an earlier file,
 * starting fresh, or cancelling. The last output paths stay on the instance, so the getters report
 * the most recent exportStreaming call.
 */
package com.jalnotor.PstToCsv;

import com.valredex.pst.activation.StartingFrameController;
import com.aspose.email.MapiAttachmentCollection;
import com.aspose.email.MapiMessage;
import com.aspose.email.MapiProperty;
import com.aspose.email.MapiRecipient;
import com.aspose.email.PersonalStorage;
import com.pff.PSTAttachment;
import com.pff.PSTFile;
import com.pff.PSTMessage;
import com.pff.PSTObject;
import com.jalnotor.log.LogReportManager;
import com.jalnotor.save.PstExportDeduplicator;
import com.jalnotor.save.PstExportEntry;
import com.jalnotor.save.PstSaveFilterCriteria;
import com.jalnotor.save.PstSaveRuleEngine;
import com.jalnotor.save.PstSaveSupport;
import com.jalnotor.save.StyledMessageDialog;
import com.jalnotor.skip.PstExportResumeManager;
import com.jalnotor.skip.ResumeChoice;
import com.quaderix.controller.MainController;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.stage.Window;

public class PstCsvExportService {

    private static final DateTimeFormatter CSV_SAVE_SESSION_FOLDER_FORMAT =
            DateTimeFormatter.ofPattern("EEE dd-MM-yyyy HH-mm-ss", Locale.ENGLISH);

    private String activeCsvSaveSessionFolderName;
    /**
     * Each exportStreaming call overwrites the three last-output fields before any row is written.
     * The getters therefore report the most recent run, including one that later failed or was
     * cancelled.
     */
    private File lastOutputDirectory;

    private File lastOutputFile;

    private File lastAttachmentDirectory;

    public File getLastOutputDirectory() {
        return lastOutputDirectory;
    }

    public File getLastOutputFile() {
        return lastOutputFile;
    }

    public File getLastAttachmentDirectory() {
        return lastAttachmentDirectory;
    }

    /**
     * Runs one export and returns the number of item rows written. That count excludes items
     * skipped as already done, as duplicates, over the demo cap, or because they failed. Returns 0
     * without writing when the plan is cancelled or no job session is obtained. A stop request
     * surfaces as CancellationException or CurrentFileStopException after the job is marked
     * cancelled. Any other failure outside the per-item handler marks the job failed and is
     * wrapped in RuntimeException.
     */
    public int exportStreaming(
            Window ownerWindow,
            File destinationFile,
            Consumer<Consumer<PstExportEntry>> entryProvider,
            int estimatedTotalItems,
            List<String> selectedFolderPaths,
            PstSaveFilterCriteria criteria,
            String sourcePstPath,
            String rootFolderPath,
            Runnable stopCheck,
            Consumer<String> subjectUpdater,
            ProgressListener progressListener) throws Exception {

        if (destinationFile == null) {
            throw new IllegalArgumentException("Destination file is null.");
        }

        activeCsvSaveSessionFolderName = null;
        // Checked before any dialog, job lookup or file work, so a stop requested while preparing
        // ends the call before anything is created.
        checkStop(stopCheck);

        PstSaveRuleEngine engine = new PstSaveRuleEngine();

        // The estimate is only a denominator for progress reports. Nothing caps the done counter:
        // an estimate of 0 gives a total of 1, and the second processed item then reports 2 of 1.
        int totalProgressItems = Math.max(1, estimatedTotalItems);
        // Single-element arrays let the entry lambda update these counters, because local
        // variables it captures must be effectively final.
        final int[] doneProgressItems = new int[]{0};
        final boolean[] hasSoftFailures = new boolean[]{false};
        final int[] skippedItems = new int[]{0};
        final int[] duplicateSkippedItems = new int[]{0};
        final int[] exportedItems = new int[]{0};
        final int[] failedItems = new int[]{0};
        // Holds the duplicate keys seen so far in this run; a repeat is detected when add()
        // returns false.
        final Set<String> seenDuplicateKeys = new LinkedHashSet<>();

        if (progressListener != null) {
            progressListener.onProgress(0, totalProgressItems, "");
        }

        // Both paths are passed through PstSaveSupport.safe so the plan and the resume store see
        // the same normalized strings that the job calls below use.
        SaveTargetPlan plan = prepareSaveTargetPlanStreaming(
                ownerWindow,
                destinationFile,
                PstSaveSupport.safe(sourcePstPath),
                PstSaveSupport.safe(rootFolderPath),
                totalProgressItems,
                criteria
        );

        // A null plan is handled like a user cancel: nothing is written and no export job is
        // opened.
        if (plan == null || plan.cancelledByUser) {
            return 0;
        }

        File actualDestinationFile = plan.actualFile;
        File outputDir = plan.outputDir;

        // The parent folder is created before the writer opens the file. The result of mkdirs is
        // not checked, so a failure shows up when FileOutputStream opens.
        if (actualDestinationFile.getParentFile() != null) {
            actualDestinationFile.getParentFile().mkdirs();
        }

        lastOutputDirectory = outputDir;
        lastOutputFile = actualDestinationFile;
        File attachmentDir = null;
        // Extraction mode creates an 'Attachment' folder beside the CSV. In any other mode
        // lastAttachmentDirectory becomes null and exportAttachmentsToFolder is never reached.
        if (criteria != null && criteria.getAttachmentMode() == PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER) {
            attachmentDir = new File(outputDir, "Attachment");
            if (!attachmentDir.exists()) {
                attachmentDir.mkdirs();
            }
        }
        lastAttachmentDirectory = attachmentDir;

        final File finalAttachmentDir = attachmentDir;
        PstExportResumeManager resumeManager = PstExportResumeManager.openShared();
        LogReportManager.getInstance().info("CSV_EXPORT_SERVICE",
                "Streaming CSV export started | Source=" + PstSaveSupport.safe(sourcePstPath)
                        + " | RootFolder=" + PstSaveSupport.safe(rootFolderPath)
                        + " | Destination=" + actualDestinationFile.getAbsolutePath()
                        + " | EstimatedTotal=" + totalProgressItems);
        LogReportManager.getInstance().exportStart("CSV",
                PstSaveSupport.safe(sourcePstPath),
                actualDestinationFile.getAbsolutePath());

        // A save that asks to skip resume detection, without being an explicit resume, always gets
        // a reset job, so done markers from an earlier run cannot cause items to be skipped.
        boolean forceFreshUncheckedSave = criteria != null && criteria.isSkipAutoResumeDetection() && !criteria.isResumeExistingExport();
        // The job is also reset when no resume is required and the planned file differs from the
        // requested one by path; the comparison ignores case.
        boolean freshAutoRenameSave = !forceFreshUncheckedSave && !plan.resumeRequired
                && actualDestinationFile != null && destinationFile != null
                && !actualDestinationFile.getAbsolutePath().equalsIgnoreCase(destinationFile.getAbsolutePath());

        // resetJobForFreshExport discards earlier progress for this source and target.
        // createOrResumeJob may return a session whose doneItems come from an earlier run. Both
        // calls receive the actual file twice, as the target file and as the partial file.
        PstExportResumeManager.JobSession job = forceFreshUncheckedSave || freshAutoRenameSave
                ? resumeManager.resetJobForFreshExport(
                PstSaveSupport.safe(sourcePstPath),
                PstSaveSupport.safe(rootFolderPath),
                actualDestinationFile,
                outputDir,
                PstExportResumeManager.ExportType.CSV,
                Math.max(totalProgressItems, 1),
                actualDestinationFile,
                actualDestinationFile.getName()
        )
                : resumeManager.createOrResumeJob(
                PstSaveSupport.safe(sourcePstPath),
                PstSaveSupport.safe(rootFolderPath),
                actualDestinationFile,
                outputDir,
                PstExportResumeManager.ExportType.CSV,
                Math.max(totalProgressItems, 1),
                actualDestinationFile,
                actualDestinationFile.getName()
        );

        if (job == null) {
            return 0;
        }

        // Resume is in effect when the plan chose Continue or the caller asked to resume. The
        // Start Fresh branch below can switch it off again.
        final boolean[] effectiveResumeMode = new boolean[]{plan.resumeRequired || (criteria != null && criteria.isResumeExistingExport())};
        // Example: the job records 40 done items, but the CSV was deleted or is zero bytes long.
        // Resuming silently would leave those 40 rows out of the output, so the user is asked
        // first.
        if (effectiveResumeMode[0] && job.doneItems > 0 && (!actualDestinationFile.exists() || actualDestinationFile.length() <= 0L)) {
            ResumeChoice missingChoice = showMissingResumePartsDialog(ownerWindow, job, actualDestinationFile.getName());
            if (missingChoice == ResumeChoice.CANCEL) {
                resumeManager.markJobCancelled(job.jobId);
                return 0;
            }
            // Continue keeps the done markers and resumeMode stays true. Because the file is
            // missing, append below evaluates to false, so a new file with BOM and header receives
            // only the remaining items.
            if (missingChoice == ResumeChoice.CONTINUE) {
                if (actualDestinationFile.getParentFile() != null) {
                    actualDestinationFile.getParentFile().mkdirs();
                }
                effectiveResumeMode[0] = true;
            } else {
                // Start Fresh drops the job record and any leftover file, then opens a new session
                // so every item is exported again.
                resumeManager.deleteJob(job.jobId);
                try { Files.deleteIfExists(actualDestinationFile.toPath()); } catch (Exception ignore) { }
                if (actualDestinationFile.getParentFile() != null) {
                    actualDestinationFile.getParentFile().mkdirs();
                }
                job = resumeManager.resetJobForFreshExport(
                        PstSaveSupport.safe(sourcePstPath),
                        PstSaveSupport.safe(rootFolderPath),
                        actualDestinationFile,
                        outputDir,
                        PstExportResumeManager.ExportType.CSV,
                        Math.max(totalProgressItems, 1),
                        actualDestinationFile,
                        actualDestinationFile.getName()
                );
                if (job == null) {
                    return 0;
                }
                effectiveResumeMode[0] = false;
            }
        }

        // These final copies are what the lambda captures. job may have been replaced by the Start
        // Fresh branch above, so the copy is taken only after that branch.
        final PstExportResumeManager.JobSession resumeJob = job;
        final boolean resumeMode = effectiveResumeMode[0];
        // Counts how often each fingerprint has appeared in this run; the count becomes the
        // occurrence suffix of each resume id.
        final Map<String, Integer> occurrenceMap = new LinkedHashMap<>();
        final boolean demoMode = isDemoMode();
        // The row cap per folder applies only when demo mode is detected. The count map links a
        // normalized folder path to the number of items admitted so far.
        final int DEMO_FOLDER_LIMIT = 100;
        final Map<String, Integer> demoFolderCountMap = demoMode ? new LinkedHashMap<>() : null;
        final Set<String> demoExhaustedFolders = demoMode ? new LinkedHashSet<>() : null;
        boolean stoppedByUser = false;

        // Appending needs both resume mode and an existing non-empty file. Otherwise the stream
        // opens in truncate mode, so any existing file at this path is overwritten.
        boolean append = resumeMode && actualDestinationFile.exists() && actualDestinationFile.length() > 0L;

        // Try-with-resources closes, and so flushes, the writer before the job status is set
        // below.
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(actualDestinationFile, append), StandardCharsets.UTF_8))) {

            // The BOM and header are written only for a new or truncated file, so appending in
            // resume mode does not repeat them in the middle of the file.
            if (!append) {
                // Write a UTF-8 byte order mark.
                writer.write('\uFEFF');
                // CSV Headers
                writer.write("Subject,Body,From,To,Cc,Bcc,Date,MessageClass,AttachmentName\n");
            }

            // The file is recorded before any row, so the resume record points at the file being
            // written even if the run stops after the first item.
            resumeManager.updatePartialFilePath(resumeJob.jobId, actualDestinationFile);

            // The provider calls this consumer once per item, on its own thread and in its own
            // order. Per-item failures are caught here and do not end the export. Stop signals are
            // the exception: they propagate out of accept and reach the outer catch.
            entryProvider.accept(entry -> {
                // The subject is computed outside the try so the catch block can log a name even
                // when the item fails early. itemName switches to the resume manager's display
                // name once the id is known.
                String currentName = resolveEntrySubject(entry);
                String itemId = null;
                String itemName = currentName;

                try {
                    checkStop(stopCheck);

                    // A null entry is ignored without advancing progress.
                    if (entry == null) {
                        return;
                    }

                    // Items rejected by the filter return without touching any counter, so
                    // progress only counts matching items.
                    if (!engine.matches(entry, criteria)) {
                        return;
                    }

                    // Demo folder limit: cap per-folder exported items to DEMO_FOLDER_LIMIT
                    if (demoMode && demoFolderCountMap != null) {
                        String rawFolder = entry.getFolderPath() == null ? "" : entry.getFolderPath().trim();
                        // Example: 'Inbox\Projects//' becomes 'Inbox/Projects', and a blank folder
                        // maps to '__root__'.
                        String folderKey = rawFolder.isEmpty() ? "__root__" : rawFolder.replace('\\', '/').replaceAll("/+$", "");
                        int folderCount = demoFolderCountMap.getOrDefault(folderKey, 0);
                        // The cap is checked before the duplicate and resume checks, so duplicates
                        // and already-done items also use up the 100 slots. Item 101 in a folder
                        // only advances progress; it is counted neither as exported nor as
                        // skipped.
                        if (folderCount >= DEMO_FOLDER_LIMIT) {
                            doneProgressItems[0]++;
                            if (progressListener != null) {
                                progressListener.onProgress(doneProgressItems[0], totalProgressItems,
                                        "Demo limit reached for folder: " + folderKey);
                            }
                            return;
                        }
                        demoFolderCountMap.put(folderKey, folderCount + 1);
                    }

                    // This check runs before the resume check. A duplicate is counted as skipped,
                    // gets no resume id and is never marked pending or done.
                    if (shouldSkipDuplicateForSave(entry, criteria, seenDuplicateKeys)) {
                        duplicateSkippedItems[0]++;
                        LogReportManager.getInstance().exportSkipped("CSV", currentName, "Duplicate skipped.");
                        doneProgressItems[0]++;
                        if (progressListener != null) {
                            progressListener.onProgress(doneProgressItems[0], totalProgressItems, "Duplicate skipped: " + currentName);
                        }
                        return;
                    }

                    // The fingerprint is taken before the resolve calls below, which rewrite body,
                    // from and to. Moving it after them would change the hash input, and the ids
                    // would no longer match those stored by an earlier run.
                    String fingerprint = buildFingerprint(entry);
                    int occurrenceIndex = nextOccurrenceIndex(occurrenceMap, fingerprint);
                    // Example: two items with an identical fingerprint get '#OCC:1' and '#OCC:2'.
                    // Each keeps its distinct id as long as the provider delivers them in the same
                    // order on the next run.
                    itemId = buildStableResumeItemId(entry, occurrenceIndex);
                    itemName = resumeManager.createDisplayName(entry);

                    // In resume mode, an item already marked done is counted for progress but not
                    // written again. This is why append mode adds only the missing rows.
                    if (resumeMode && resumeManager.isDone(resumeJob.jobId, itemId)) {
                        doneProgressItems[0]++;
                        if (subjectUpdater != null) {
                            subjectUpdater.accept("Skipping: " + currentName);
                        }
                        if (progressListener != null) {
                            progressListener.onProgress(doneProgressItems[0], totalProgressItems, "Skipping: " + currentName);
                        }
                        return;
                    }

                    if (subjectUpdater != null) {
                        subjectUpdater.accept(currentName);
                    }

                    // The item is marked pending before its row is written, so an item interrupted
                    // mid-write is not recorded as done and is exported again on resume.
                    resumeManager.markPending(resumeJob.jobId, itemId, entry.getFolderPath(), itemName);

                    // Initialize fields
                    String subject = "";
                    String body = "";
                    String from = "";
                    String to = "";
                    String cc = "";
                    String bcc = "";
                    String date = "";
                    String messageClass = "";
                    // Items with neither email nor contact data keep these defaults, which gives
                    // empty columns and 'N/A' in the attachment column.
                    String attachmentName = "N/A";

                    if (entry.getEmailModel() != null) {
                        EmailModel email = entry.getEmailModel();
                        // Recipients are rebuilt from the source PST first. When the body was not
                        // loaded yet, resolveBodyIfNeeded then overwrites from, to, cc and bcc
                        // again, so its quoted format is the one that reaches the row.
                        resolveRecipientsIfNeeded(email);
                        subject = escapeCsv(email.getSubject());
                        resolveBodyIfNeeded(email);
                        // Strip HTML tags from body for CSV export
                        String rawBody = email.getBody() != null ? email.getBody() : "";
                        // Notes text is used only when the body is empty. resolveBodyIfNeeded
                        // stores a placeholder when nothing was found, so this fallback applies to
                        // models whose body was already loaded as empty.
                        if (rawBody.isEmpty()) {
                            rawBody = email.getNotesText() != null ? email.getNotesText() : "";
                        }
                        // Drop script and style blocks
                        rawBody = rawBody.replaceAll("(?is)<script.*?</script>", " ");
                        rawBody = rawBody.replaceAll("(?is)<style.*?</style>", " ");
                        // Replace <br>, </p> and </div> with spaces
                        rawBody = rawBody.replaceAll("(?i)<br\\s*/?>", " ");
                        rawBody = rawBody.replaceAll("(?i)</p>", " ");
                        rawBody = rawBody.replaceAll("(?i)</div>", " ");
                        // Strip all remaining HTML tags
                        rawBody = rawBody.replaceAll("(?is)<[^>]+>", " ");
                        // Decode common HTML entities
                        rawBody = rawBody.replace("&nbsp;", " ").replace("&amp;", "&")
                                         .replace("&lt;", "<").replace("&gt;", ">");
                        // Collapse multiple spaces into one
                        rawBody = rawBody.replaceAll("\\s+", " ").trim();
                        // Entities are decoded after tags are stripped, so '&lt;b&gt;' in the
                        // source ends up as a literal '<b>' in the CSV text.
                        body = escapeCsv(rawBody);

                        // Sender
                        String fromName = email.getFromName() != null ? email.getFromName().trim() : "";
                        String fromEmail = email.getFromEmail() != null ? email.getFromEmail().trim() : "";
                        String fullFrom = email.getFrom() != null ? email.getFrom().trim() : "";
                        
                        // The sender counts as an Exchange legacy address when the full From or
                        // the address holds an organization path or starts with 'EX:'. In that
                        // case only a display name is written, never the address.
                        boolean isExchange = fullFrom.toUpperCase().contains("/O=") || fullFrom.toUpperCase().contains("/OU=") || 
                                             fromEmail.toUpperCase().contains("/O=") || fromEmail.toUpperCase().contains("/OU=") || 
                                             fromEmail.toUpperCase().startsWith("EX:");

                        if (isExchange) {
                            String cleanName = fromName;
                            // Example: with an empty name and a full From of '"Sales, Team"
                            // </O=ORG/OU=SITE/CN=X>', the part before '<' is kept, quotes are
                            // dropped and it is trimmed to 'Sales, Team'. escapeCsv then wraps it
                            // in quotes because of the comma. Without a '<', the name becomes
                            // 'Unknown'.
                            if (cleanName.isEmpty() || cleanName.contains("/O=")) {
                                if (fullFrom.contains("<")) {
                                    cleanName = fullFrom.substring(0, fullFrom.indexOf("<")).replace("\"", "").trim();
                                } else {
                                    cleanName = "Unknown";
                                }
                            }
                            from = escapeCsv(cleanName);
                        } else if (!fromName.isEmpty() && !fromEmail.isEmpty()) {
                            // When name and address are both present the value is '"Name"
                            // <address>'. The embedded quotes make escapeCsv double them and wrap
                            // the whole field.
                            from = escapeCsv("\"" + fromName + "\" <" + fromEmail + ">");
                        } else {
                            // After resolveBodyIfNeeded has run for an Aspose item, the separate
                            // name and address are blank, so the combined From it built is used
                            // here.
                            from = escapeCsv(fullFrom);
                        }

                        // Recipients - To
                        String toName = email.getToName() != null ? email.getToName().trim() : "";
                        String toEmail = email.getToEmail() != null ? email.getToEmail().trim() : "";
                        String fullTo = email.getTo() != null ? email.getTo().trim() : "";

                        // The To column follows the same rules as the sender. Cc and Bcc below are
                        // written as stored.
                        boolean isToExchange = fullTo.toUpperCase().contains("/O=") || fullTo.toUpperCase().contains("/OU=") || 
                                               toEmail.toUpperCase().contains("/O=") || toEmail.toUpperCase().contains("/OU=") || 
                                               toEmail.toUpperCase().startsWith("EX:");

                        if (isToExchange) {
                            String cleanName = toName;
                            if (cleanName.isEmpty() || cleanName.contains("/O=")) {
                                if (fullTo.contains("<")) {
                                    cleanName = fullTo.substring(0, fullTo.indexOf("<")).replace("\"", "").trim();
                                } else {
                                    cleanName = "Unknown";
                                }
                            }
                            to = escapeCsv(cleanName);
                        } else if (!toName.isEmpty() && !toEmail.isEmpty()) {
                            to = escapeCsv("\"" + toName + "\" <" + toEmail + ">");
                        } else {
                            to = escapeCsv(fullTo);
                        }

                        cc = escapeCsv(email.getCc());
                        bcc = escapeCsv(email.getBcc());
                        messageClass = escapeCsv(email.getMessageClass());
                        String d = email.getDate();
                        // Falls back to the calendar start and then the task start, so
                        // appointments and tasks still get a date. All three can be empty.
                        if (d == null || d.trim().isEmpty()) d = email.getCalendarStart();
                        if (d == null || d.trim().isEmpty()) d = email.getTaskStartDate();
                        // Non-empty dates are written with a leading space
                        date = escapeCsv(d != null && !d.isEmpty() ? " " + d : "");

                        // The column lists all names joined by '; ' even when extraction is off.
                        // Files are written only when an attachment folder was created for this
                        // run.
                        if (email.hasAttachment() && email.getAttachmentNames() != null
                                && !email.getAttachmentNames().isEmpty()) {
                            attachmentName = escapeCsv(String.join("; ", email.getAttachmentNames()));
                            if (finalAttachmentDir != null) {
                                // Attachment bytes come from getAttachmentPaths, not from the
                                // names in the column, so a name without a matching path produces
                                // no file.
                                exportAttachmentsToFolder(email, finalAttachmentDir, stopCheck);
                            }
                        }
                    } else if (entry.getContactModel() != null) {
                        // Contacts fill only Subject, From and MessageClass. A null given name,
                        // surname or address appears as 'null' through string concatenation.
                        ContactModel contact = entry.getContactModel();
                        subject = escapeCsv(contact.getDisplayName());
                        // For contacts, the name and primary address go into the From column
                        from = escapeCsv("\"" + contact.getGivenName() + " " + contact.getSurname() + "\" <" + contact.getEmail1Address() + ">");
                        messageClass = escapeCsv(contact.getSourceMessageClass());
                    }

                    // Write row: Subject,Body,From,To,Cc,Bcc,Date,MessageClass,AttachmentName
                    writer.write(String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s\n",
                            subject, body, from, to, cc, bcc, date, messageClass, attachmentName));

                    // The item is marked done only after its row has been handed to the writer;
                    // the CSV path is recorded as the item's output.
                    resumeManager.markDone(
                            resumeJob.jobId,
                            itemId,
                            entry.getFolderPath(),
                            itemName,
                            actualDestinationFile.getAbsolutePath()
                    );

                    exportedItems[0]++;
                    doneProgressItems[0]++;

                    if (progressListener != null) {
                        progressListener.onProgress(doneProgressItems[0], totalProgressItems, currentName);
                    }

                } catch (MainController.CurrentFileStopException | CancellationException stopEx) {
                    // Stop signals mark the job cancelled and are rethrown, which ends the
                    // provider's iteration through the exception.
                    markJobCancelledSafely(resumeManager, resumeJob.jobId);
                    throw stopEx;
                } catch (Throwable ex) {
                    // Any other throwable, errors included, skips only this item. It is logged,
                    // counted, and marked failed in the resume store if an id had been assigned.
                    // The loop continues, and the job later ends as failed.
                    hasSoftFailures[0] = true;
                    skippedItems[0]++;
                    LogReportManager.getInstance().error(
                            "CSV_EXPORT_ITEM_SKIPPED",
                            "Subject=" + currentName + " | Reason=" + ex.getMessage(),
                            ex);
                    // Failures while recording the failure are swallowed so they cannot end the
                    // export.
                    try {
                        if (itemId != null) {
                            resumeManager.markFailed(
                                    resumeJob.jobId,
                                    itemId,
                                    entry.getFolderPath(),
                                    itemName,
                                    ex.getMessage()
                            );
                        }
                    } catch (Exception ignore) {
                    }
                }
            });

            // A final check after the provider returns catches a stop that arrived after the last
            // item.
            checkStop(stopCheck);

        } catch (MainController.CurrentFileStopException | CancellationException ex) {
            // The job is marked cancelled here as well because the stop may have come from the
            // final check above, outside the lambda.
            stoppedByUser = true;
            markJobCancelledSafely(resumeManager, resumeJob.jobId);
            throw ex;
        } catch (Throwable ex) {
            // A failure of the writer or the provider ends the run. The job is marked failed and
            // the cause is wrapped, so callers see an unchecked exception.
            failedItems[0]++;
            resumeManager.markJobFailed(resumeJob.jobId);
            throw new RuntimeException(ex);
        }

        // An interrupt flag still set after the writer closed turns an otherwise finished loop
        // into a cancellation.
        if (Thread.currentThread().isInterrupted() || stoppedByUser) {
            markJobCancelledSafely(resumeManager, resumeJob.jobId);
            throw new CancellationException("CSV export stopped by user.");
        }

        // Per-item failures leave the job marked failed even though the file holds every other
        // row, so a later resume retries only the items not marked done.
        if (hasSoftFailures[0]) {
            resumeManager.markJobFailed(resumeJob.jobId);
        } else {
            resumeManager.markCompleted(resumeJob.jobId);
        }

        // The logged total is the larger of the estimate and the processed count. Skipped combines
        // per-item failures and duplicates. Failed is 0 at this point, because fatal failures
        // threw above.
        LogReportManager.getInstance().exportCompleted("CSV",
                Math.max(totalProgressItems, doneProgressItems[0]),
                exportedItems[0],
                skippedItems[0] + duplicateSkippedItems[0],
                failedItems[0]);

        return exportedItems[0];
    }

    /**
     * Loads the body of a model whose body is not loaded yet by reopening the source PST with the
     * engine recorded on the model. HTML is preferred; plain text is wrapped in a pre block. A
     * placeholder is stored when nothing was found, and the body is marked loaded in every case,
     * so later calls return at once. For Aspose sources it also rebuilds sender and recipient
     * fields in quoted form and clears the separate name and address fields.
     */
    private void resolveBodyIfNeeded(EmailModel model) {
        if (model == null || model.isBodyLoaded()) {
            return;
        }

        String body = null;

        if ("ASPOSE".equalsIgnoreCase(PstSaveSupport.safe(model.getSourceEngine()))) {
            String pstPath = PstSaveSupport.safe(model.getSourcePstPath());
            // The entry id string is preferred, with the source entry id as a fallback. Without a
            // path, an id or an existing file, nothing is opened and the placeholder body is
            // stored.
            String entryIdStr = PstSaveSupport.safe(model.getAsposeEntryIdString());
            if (entryIdStr.isEmpty()) {
                entryIdStr = PstSaveSupport.safe(model.getSourceAsposeEntryId());
            }

            if (!pstPath.isEmpty() && !entryIdStr.isEmpty() && new File(pstPath).exists()) {
                PersonalStorage pst = null;
                try {
                    pst = PersonalStorage.fromFile(pstPath);
                    MapiMessage msg = pst.extractMessage(entryIdStr);
                    if (msg != null) {

                        // Extract recipients directly from the MapiMessage API.

                        // Addresses that are missing or look like Exchange legacy DNs are resolved via SMTP properties.

                        if (msg.getRecipients() != null && msg.getRecipients().size() > 0) {

                            StringBuilder toSb  = new StringBuilder();

                            StringBuilder ccSb  = new StringBuilder();

                            StringBuilder bccSb = new StringBuilder();

                            for (int i = 0; i < msg.getRecipients().size(); i++) {

                                MapiRecipient recip = msg.getRecipients().get_Item(i);

                                String display = PstSaveSupport.safe(recip.getDisplayName()).trim();

                                // Try getEmailAddress first; if it looks like a legacy DN, probe SMTP properties

                                String email = PstSaveSupport.safe(recip.getEmailAddress()).trim();

                                if (email.isEmpty() || looksLikeExchangeLegacyDn(email)) {

                                    // resolveSmtpAddress returns an empty string when no SMTP form
                                    // is found; only the display name then remains.
                                    email = resolveSmtpAddress(recip);

                                }

                                String entry;

                                if (!display.isEmpty() && !email.isEmpty() && !display.equalsIgnoreCase(email)) {

                                    entry = "\"" + display + "\" <" + email + ">";

                                } else if (!email.isEmpty()) {

                                    entry = email;

                                } else if (!display.isEmpty()) {

                                    entry = display;

                                } else {

                                    continue;

                                }

                                // Recipient type: 1 = To, 2 = Cc, 3 = Bcc

                                int rType = recip.getRecipientType();

                                // Recipients of any other type are not placed in any column.
                                if (rType == 1) {

                                    if (toSb.length() > 0) toSb.append("; ");

                                    toSb.append(entry);

                                } else if (rType == 2) {

                                    if (ccSb.length() > 0) ccSb.append("; ");

                                    ccSb.append(entry);

                                } else if (rType == 3) {

                                    if (bccSb.length() > 0) bccSb.append("; ");

                                    bccSb.append(entry);

                                }

                            }

                            // Sender: fall back to the sender SMTP address property (0x5D01001F) when the address is missing or a legacy DN

                            String fromDisplay = PstSaveSupport.safe(msg.getSenderName()).trim();

                            String fromEmail   = PstSaveSupport.safe(msg.getSenderEmailAddress()).trim();

                            if (fromEmail.isEmpty() || looksLikeExchangeLegacyDn(fromEmail)) {

                                try {

                                    MapiProperty prop = msg.getProperties()

                                            .get_Item(1560346655L);

                                    if (prop != null) {

                                        String smtp = PstSaveSupport.safe(prop.getString()).trim();

                                        if (!smtp.isEmpty() && smtp.contains("@")) fromEmail = smtp;

                                    }

                                } catch (Exception ignore) {}

                            }

                            String fromResult;

                            if (!fromDisplay.isEmpty() && !fromEmail.isEmpty()

                                    && !fromDisplay.equalsIgnoreCase(fromEmail)) {

                                fromResult = "\"" + fromDisplay + "\" <" + fromEmail + ">";

                            } else if (!fromEmail.isEmpty()) {

                                fromResult = fromEmail;

                            } else if (!fromDisplay.isEmpty()) {

                                fromResult = fromDisplay;

                            } else {

                                fromResult = "";

                            }

                            // The separate name and address fields are cleared so the From and To
                            // logic in exportStreaming falls through to these combined strings.
                            model.setFrom(fromResult);

                            model.setFromName("");

                            model.setFromEmail("");

                            model.setTo(toSb.toString());

                            model.setToName("");

                            model.setToEmail("");

                            model.setCc(ccSb.toString());

                            model.setBcc(bccSb.toString());

                        }

                        // The body is read even when the message has no recipients, because this
                        // step is outside the recipient block.
                        try { body = msg.getBodyHtml(); } catch (Exception ignore) {}

                        if (body == null || body.trim().isEmpty()) {

                            try {

                                String plain = msg.getBody();

                                if (plain != null && !plain.trim().isEmpty()) {

                                    body = "<html><body><pre>" + plain + "</pre></body></html>";

                                }

                            } catch (Exception ignore) {}

                        }

                    }
                } catch (Exception ex) {
                    // Any failure opening or reading the store is printed, and the placeholder
                    // body is used.
                    System.out.println("CSV resolveBodyIfNeeded ASPOSE failed: " + ex.getMessage());
                } finally {
                    // The store is disposed in every case, including when extraction failed.
                    if (pst != null) {
                        try { pst.dispose(); } catch (Exception ignore) {}
                    }
                }
            }
        } else if ("LIBPST".equalsIgnoreCase(PstSaveSupport.safe(model.getSourceEngine()))) {
            String pstPath = PstSaveSupport.safe(model.getSourcePstPath());
            // libpst items are found by descriptor node id, and only ids above 0 are tried. This
            // branch loads the body only and leaves the sender and recipients as they are.
            long descriptorId = model.getSourceDescriptorNodeId();
            if (!pstPath.isEmpty() && descriptorId > 0L && new File(pstPath).exists()) {
                PSTFile sourcePst = null;
                try {
                    sourcePst = new PSTFile(new File(pstPath));
                    PSTObject obj = PSTObject.detectAndLoadPSTObject(sourcePst, descriptorId);
                    if (obj instanceof PSTMessage) {
                        PSTMessage msg = (PSTMessage) obj;
                        try { body = msg.getBodyHTML(); } catch (Exception ignore) {}
                        if (body == null || body.trim().isEmpty()) {
                            try {
                                String plain = msg.getBody();
                                if (plain != null && !plain.trim().isEmpty()) {
                                    body = "<html><body><pre>" + plain + "</pre></body></html>";
                                }
                            } catch (Exception ignore) {}
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("CSV resolveBodyIfNeeded LIBPST failed: " + ex.getMessage());
                } finally {
                    if (sourcePst != null) {
                        try { sourcePst.close(); } catch (Exception ignore) {}
                    }
                }
            }
        }

        // Blank content counts as missing, so a whitespace-only body is also replaced by the
        // placeholder.
        model.setBody(body != null && !body.trim().isEmpty()
                ? body
                : "<html><body><p>No message body.</p></body></html>");
        model.setBodyLoaded(true);
    }

    /**
     * For Aspose sources, rebuilds from, to, cc and bcc from the message's recipient table each
     * time it is called, opening the store once per call. Other engines are left unchanged. The
     * fields are replaced only when the message has at least one recipient, and the sender is
     * rebuilt only in that case too.
     */
    private void resolveRecipientsIfNeeded(EmailModel model) {
        if (model == null) {
            return;
        }

        if ("ASPOSE".equalsIgnoreCase(PstSaveSupport.safe(model.getSourceEngine()))) {
            String pstPath = PstSaveSupport.safe(model.getSourcePstPath());
            String entryIdStr = PstSaveSupport.safe(model.getAsposeEntryIdString());
            if (entryIdStr.isEmpty()) {
                entryIdStr = PstSaveSupport.safe(model.getSourceAsposeEntryId());
            }

            if (!pstPath.isEmpty() && !entryIdStr.isEmpty() && new File(pstPath).exists()) {
                PersonalStorage pst = null;
                try {
                    pst = PersonalStorage.fromFile(pstPath);
                    MapiMessage msg = pst.extractMessage(entryIdStr);
                    if (msg != null && msg.getRecipients() != null && msg.getRecipients().size() > 0) {
                        StringBuilder toSb = new StringBuilder();
                        StringBuilder ccSb = new StringBuilder();
                        StringBuilder bccSb = new StringBuilder();
                        for (int i = 0; i < msg.getRecipients().size(); i++) {
                            MapiRecipient recip = msg.getRecipients().get_Item(i);
                            String display = PstSaveSupport.safe(recip.getDisplayName()).trim();
                            String email = PstSaveSupport.safe(recip.getEmailAddress()).trim();
                            if (email.isEmpty() || looksLikeExchangeLegacyDn(email)) {
                                email = resolveSmtpAddress(recip);
                            }
                            String entry;
                            if (!display.isEmpty() && !email.isEmpty() && !display.equalsIgnoreCase(email)) {
                                // Quotes are removed from the display name here instead of being
                                // wrapped around it, so this produces 'Name <address>' where
                                // resolveBodyIfNeeded produces '"Name" <address>'.
                                entry = display.replace("\"", "") + " <" + email + ">";
                            } else if (!email.isEmpty()) {
                                entry = email;
                            } else if (!display.isEmpty()) {
                                entry = display;
                            } else {
                                continue;
                            }
                            // Recipient type: 1 = To, 2 = Cc, 3 = Bcc
                            int rType = recip.getRecipientType();
                            if (rType == 1) {
                                if (toSb.length() > 0) toSb.append("; ");
                                toSb.append(entry);
                            } else if (rType == 2) {
                                if (ccSb.length() > 0) ccSb.append("; ");
                                ccSb.append(entry);
                            } else if (rType == 3) {
                                if (bccSb.length() > 0) bccSb.append("; ");
                                bccSb.append(entry);
                            }
                        }
                        String fromDisplay = PstSaveSupport.safe(msg.getSenderName()).trim();
                        String fromEmail = PstSaveSupport.safe(msg.getSenderEmailAddress()).trim();
                        if (fromEmail.isEmpty() || looksLikeExchangeLegacyDn(fromEmail)) {
                            try {
                                MapiProperty prop = msg.getProperties()
                                        .get_Item(1560346655L);
                                if (prop != null) {
                                    String smtp = PstSaveSupport.safe(prop.getString()).trim();
                                    if (!smtp.isEmpty() && smtp.contains("@")) fromEmail = smtp;
                                }
                            } catch (Exception ignore) {}
                        }
                        String fromResult = "";
                        if (!fromDisplay.isEmpty() && !fromEmail.isEmpty() && !fromDisplay.equalsIgnoreCase(fromEmail)) {
                            fromResult = fromDisplay.replace("\"", "") + " <" + fromEmail + ">";
                        } else if (!fromEmail.isEmpty()) {
                            fromResult = fromEmail;
                        } else if (!fromDisplay.isEmpty()) {
                            fromResult = fromDisplay;
                        }
                        model.setFrom(fromResult);
                        model.setTo(toSb.toString());
                        model.setCc(ccSb.toString());
                        model.setBcc(bccSb.toString());
                    }
                } catch (Exception ex) {
                    System.out.println("Failed to resolve PST recipients for CSV: " + ex.getMessage());
                } finally {
                    if (pst != null) {
                        try { pst.dispose(); } catch (Exception ignore) {}
                    }
                }
            }
        }
    }

    /**
     * Writes each resolvable attachment into a folder named after the message subject, under the
     * attachment directory. Blank paths, unresolvable paths and empty content are skipped, and any
     * failure other than a stop skips just that attachment.
     */
    private void exportAttachmentsToFolder(
            EmailModel model,
            File attachmentDir,
            Runnable stopCheck) {
        if (attachmentDir == null || model == null
                || model.getAttachmentPaths() == null || model.getAttachmentPaths().isEmpty()) {
            return;
        }

        File messageFolder = null;
        for (int i = 0; i < model.getAttachmentPaths().size(); i++) {
            try {
                if (stopCheck != null) {
                    stopCheck.run();
                }
                String path = model.getAttachmentPaths().get(i);
                if (path == null || path.trim().isEmpty()) {
                    continue;
                }

                byte[] data = resolveAttachmentBytes(path, model, stopCheck);

                if (data == null || data.length == 0) {
                    continue;
                }

                // The folder is created on the first attachment that has data, so a message whose
                // attachments yield nothing leaves no empty folder. Messages with the same
                // sanitized subject share one folder, and clashing file names get numeric
                // suffixes.
                if (messageFolder == null) {
                    String subjectFolderName = sanitizeMessageFolderName(model.getSubject());
                    if (subjectFolderName.isEmpty()) {
                        // An empty subject after sanitizing falls back to a time-based name; two
                        // such messages within the same millisecond share it.
                        subjectFolderName = "Message_" + System.currentTimeMillis();
                    }
                    messageFolder = new File(attachmentDir, subjectFolderName);
                    if (!messageFolder.exists()) {
                        messageFolder.mkdirs();
                    }
                }

                // Names are matched to paths by index. A missing or blank name becomes
                // 'attachment_' plus the index, for example 'attachment_2' for the third path.
                String targetName = "attachment_" + i;
                if (model.getAttachmentNames() != null && i < model.getAttachmentNames().size()) {
                    String customName = model.getAttachmentNames().get(i);
                    if (customName != null && !customName.trim().isEmpty()) {
                        targetName = customName;
                    }
                }

                targetName = sanitizeAttachmentName(targetName);
                File targetFile = new File(messageFolder, targetName);
                targetFile = resolveDuplicateFile(targetFile);

                // A final check just before the write lets a stop that arrived after resolving
                // prevent the file from being created.
                if (stopCheck != null) {
                    stopCheck.run();
                }

                // Files.write creates or truncates the target; resolveDuplicateFile has already
                // chosen a name that did not exist.
                java.nio.file.Files.write(targetFile.toPath(), data);

            } catch (MainController.CurrentFileStopException | CancellationException stopEx) {
                // Stop signals propagate so the export loop can cancel the job. Every other
                // exception only drops this attachment.
                throw stopEx;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Resolves an attachment path to its bytes. The path may be a lazy Aspose token, a lazy libpst
     * token or a plain file path, checked in that order. Returns null for blank paths, missing
     * sources and empty content. Stop checks run before any work and between 8 KiB chunks, and
     * their exceptions propagate.
     */
    public byte[] resolveAttachmentBytes(String path, EmailModel model, Runnable stopCheck) throws Exception {
        if (stopCheck != null) {
            stopCheck.run();
        }

        if (path == null || path.trim().isEmpty()) {
            return null;
        }

        if (isLazyAsposeAttachmentToken(path)) {
            return resolveAsposeAttachmentBytes(path, model);
        }

        if (isLazyLibPstAttachmentToken(path)) {
            // The token is split into at most five fields on '|'. The second, third and fourth
            // fields hold the URL-safe Base64 source path, the descriptor id and the attachment
            // index. Fewer than five fields return null, and a non-numeric id or index throws
            // NumberFormatException.
            String[] parts = path.split("\\|", 5);
            if (parts.length < 5) {
                return null;
            }

            String pstPath = b64d(parts[1]);
            long descriptorId = Long.parseLong(parts[2]);
            int attachmentIndex = Integer.parseInt(parts[3]);

            File sourceFile = new File(pstPath);
            if (!sourceFile.exists()) {
                return null;
            }

            if (stopCheck != null) {
                stopCheck.run();
            }

            // The store is opened for each call and closed in the finally block, also when the
            // message or the attachment is not found.
            PSTFile sourcePst = new PSTFile(sourceFile);
            try {
            PSTObject obj = PSTObject.detectAndLoadPSTObject(sourcePst, descriptorId);
            if (!(obj instanceof PSTMessage)) {
                return null;
            }

            PSTAttachment attachment = ((PSTMessage) obj).getAttachment(attachmentIndex);
            if (attachment == null) {
                return null;
            }

            try (InputStream in = attachment.getFileInputStream()) {
                if (in == null) {
                    return null;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // The stop check runs after each read, so cancelling a large attachment takes
                // effect within one 8 KiB chunk.
                while ((read = in.read(buffer)) != -1) {
                    if (stopCheck != null) {
                        stopCheck.run();
                    }
                    bos.write(buffer, 0, read);
                }

                byte[] data = bos.toByteArray();
                // An empty stream is reported as null, the same as a missing attachment.
                return data.length == 0 ? null : data;
            }
            } finally {
                try { sourcePst.close(); } catch (Exception ignore) {}
            }
        }

        // A plain path is read only when it names an existing regular file that is not empty.
        File direct = new File(path);
        if (direct.exists() && direct.isFile() && direct.length() > 0L) {
            return readInterruptibleBytes(direct, stopCheck);
        }

        return null;
    }

    /**
     * Reads the whole file into memory in 8 KiB chunks, running the stop check before opening and
     * after each chunk. The stream is closed even when the check throws.
     */
    private byte[] readInterruptibleBytes(File source, Runnable stopCheck) throws Exception {
        if (stopCheck != null) {
            stopCheck.run();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = Files.newInputStream(source.toPath())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (stopCheck != null) {
                    stopCheck.run();
                }
                bos.write(buffer, 0, read);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Serves an Aspose token from the model's cached byte list when the index in the token's
     * second field points at a non-empty entry. Otherwise it extracts the attachment from the
     * source store by entry id. Extraction needs at least three '|' fields. A non-numeric index is
     * ignored for the cache lookup but throws NumberFormatException on the extraction path.
     */
    private byte[] resolveAsposeAttachmentBytes(String path, EmailModel model) throws Exception {
        if (model == null) {
            return null;
        }

        List<byte[]> cachedBytes = model.getAttachmentBytes();
        if (cachedBytes != null && !cachedBytes.isEmpty()) {
            String[] parts = path.split("\\|", 3);
            if (parts.length >= 2) {
                try {
                    int attachmentIndex = Integer.parseInt(parts[1]);
                    if (attachmentIndex >= 0 && attachmentIndex < cachedBytes.size()) {
                        byte[] data = cachedBytes.get(attachmentIndex);
                        if (data != null && data.length > 0) {
                            return data;
                        }
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }

        String entryIdString = PstSaveSupport.safe(model.getAsposeEntryIdString());
        if (entryIdString.isEmpty()) {
            entryIdString = PstSaveSupport.safe(model.getSourceAsposeEntryId());
        }

        if (entryIdString.isEmpty()) {
            return null;
        }

        String[] parts = path.split("\\|", 3);
        if (parts.length < 3) {
            return null;
        }

        int attachmentIndex = Integer.parseInt(parts[1]);
        String sourcePstPath = PstSaveSupport.safe(model.getSourcePstPath());
        if (sourcePstPath.isEmpty()) {
            return null;
        }

        File pstFile = new File(sourcePstPath);
        if (!pstFile.exists()) {
            return null;
        }

        // The store is opened for each call and disposed in finally, whether or not the index was
        // in range.
        PersonalStorage pst = PersonalStorage.fromFile(pstFile.getAbsolutePath());
        try {
            MapiAttachmentCollection attachments = pst.extractAttachments(entryIdString);
            if (attachments == null
                    || attachmentIndex < 0
                    || attachmentIndex >= attachments.size()) {
                return null;
            }

            byte[] data = attachments.get_Item(attachmentIndex).getBinaryData();
            return data == null || data.length == 0 ? null : data;

        } finally {
            try {
                pst.dispose();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Tokens are recognized by an exact, case-sensitive prefix.
     */
    private boolean isLazyAsposeAttachmentToken(String value) {
        return value != null && value.startsWith("ASPOSEATTACH|");
    }

    private boolean isLazyLibPstAttachmentToken(String value) {
        return value != null && value.startsWith("LIBPSTATTACH|");
    }

    /**
     * Decodes URL-safe Base64 into a UTF-8 string. Blank input gives an empty string; malformed
     * input makes the decoder throw IllegalArgumentException.
     */
    private String b64d(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }

    /**
     * Replaces characters that Windows forbids in file names with '_', collapses whitespace, and
     * cuts the result to 80 characters, trimming again after the cut. Example: 'Re: Q1/Q2 plan?'
     * becomes 'Re_ Q1_Q2 plan_'.
     */
    private String sanitizeMessageFolderName(String name) {
        String value = name == null ? "" : name.trim();
        value = value.replaceAll("[\\\\/:*?\"<>|]", "_");
        value = value.replaceAll("\\s+", " ").trim();
        if (value.length() > 80) {
            value = value.substring(0, 80).trim();
        }
        return value;
    }

    /**
     * Uses the same character replacement with no length limit. A null or blank name gives
     * 'attachment.bin'.
     */
    private String sanitizeAttachmentName(String name) {
        String value = name == null ? "attachment.bin" : name.trim();
        value = value.replaceAll("[\\\\/:*?\"<>|]", "_");
        return value.isEmpty() ? "attachment.bin" : value;
    }

    /**
     * Example: if 'report.pdf' is taken, 'report_1.pdf' is tried, then 'report_2.pdf' and so on. A
     * name like '.profile', whose only dot is its first character, gets the suffix at the end:
     * '.profile_1'.
     */
    private File resolveDuplicateFile(File file) {
        if (!file.exists()) {
            return file;
        }

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";

        int counter = 1;
        File candidate;
        do {
            candidate = new File(file.getParentFile(), base + "_" + counter + ext);
            counter++;
        } while (candidate.exists());

        return candidate;
    }

    /**
     * Line breaks of any kind become spaces so each record stays on one line. A value starting
     * with '=', '+', '-', '@' or a tab gets an apostrophe prefix, and because it then contains an
     * apostrophe it is also quoted. Fields containing a comma, quote or apostrophe are wrapped in
     * quotes with inner quotes doubled. Example: '=1+2' becomes "'=1+2" and 'a "b"' becomes "a
     * ""b""". Null or empty input gives an empty field.
     */
    private String escapeCsv(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        String escapedData = data.replaceAll("\\R", " ");
        if (!escapedData.isEmpty() && "=+-@\t\r".indexOf(escapedData.charAt(0)) >= 0) {
            escapedData = "'" + escapedData;
        }
        if (escapedData.contains(",") || escapedData.contains("\"") || escapedData.contains("'")) {
            escapedData = escapedData.replace("\"", "\"\"");
            escapedData = "\"" + escapedData + "\"";
        }
        return escapedData;
    }

    // ── Helpers for resolving Exchange/PST email addresses ──

    private boolean looksLikeExchangeLegacyDn(String email) {
        // The organization-path prefixes are checked case-insensitively. Any string without '@',
        // including an empty one, also counts, so the callers treat it as an address still to be
        // resolved.
        if (email == null) return false;
        String upper = email.toUpperCase(java.util.Locale.ENGLISH);
        return upper.startsWith("/O=") || upper.startsWith("/OU=") || email.indexOf('@') == -1;
    }

    /**
     * Tries the two SMTP property tags in order, then the plain address, accepting a value only if
     * it contains '@'. Property lookups that throw are skipped. An empty result means nothing
     * usable was found.
     */
    private String resolveSmtpAddress(MapiRecipient recip) {
        if (recip == null) return "";
        // PR_SMTP_ADDRESS as Unicode (0x39FE001F) and ANSI (0x39FE001E) string
        long[] smtpTags = {
            972947487L,
            972947486L
        };
        for (long tag : smtpTags) {
            try {
                MapiProperty prop = recip.getProperties().get_Item(tag);
                if (prop == null) continue;
                String val = PstSaveSupport.safe(prop.getString()).trim();
                if (!val.isEmpty() && val.contains("@")) return val;
            } catch (Exception ignore) {}
        }
        try {
            String addr = PstSaveSupport.safe(recip.getEmailAddress()).trim();
            if (!addr.isEmpty() && addr.contains("@") && !looksLikeExchangeLegacyDn(addr)) return addr;
        } catch (Exception ignore) {}
        return "";
    }

    /**
     * Turns an interrupt into CancellationException both before and after running the caller's
     * stop check, so an interrupt raised inside the check is caught immediately. Anything the
     * check itself throws propagates unchanged.
     */
    private void checkStop(Runnable stopCheck) {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("CSV export stopped by user.");
        }
        if (stopCheck != null) {
            stopCheck.run();
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("CSV export stopped by user.");
        }
    }

    /**
     * Tries to mark the job cancelled, then stopped, then failed, ending at the first call that
     * does not throw. All resume-store errors are swallowed, so none can replace the stop
     * exception the caller rethrows. A null or blank job id does nothing.
     */
    private void markJobCancelledSafely(PstExportResumeManager resumeManager, String jobId) {
        if (resumeManager == null || jobId == null || jobId.trim().isEmpty()) {
            return;
        }
        try {
            resumeManager.markJobCancelled(jobId);
        } catch (Exception cancelEx) {
            try {
                resumeManager.markJobStopped(jobId);
            } catch (Exception stopEx) {
                try {
                    resumeManager.markJobFailed(jobId);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Called synchronously from exportStreaming and from the entry consumer, on whichever thread
     * runs them. The done value is not capped at the total.
     */
    public interface ProgressListener {
        void onProgress(int done, int total, String message);
    }

    /**
     * Result of the pre-export decision: the file to write, its directory (the working directory
     * when the file has no parent), whether rows must be appended to an earlier run, and whether
     * the user cancelled.
     */
    private static class SaveTargetPlan {
        File actualFile;
        File outputDir;
        boolean resumeRequired;
        boolean cancelledByUser;
    }

    // ─── Demo Mode Detection ─────────────────────────────────────────────────

    /**
     * Returns true when the application is running in demo / trial mode.
     */
    private static boolean isDemoMode() {
        // If either of the two flags is set, exportStreaming applies its cap of 100 rows per
        // folder.
        try {
            return StartingFrameController.isDemo
                    || StartingFrameController.demo;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Decides where and how to write before exportStreaming opens its job. An explicit resume job
     * with partial progress, or otherwise a job found for the same source, root and file, leads to
     * a three-way dialog. A skip-detection request without an explicit resume bypasses the
     * automatic lookup. Cancel marks the job cancelled, Continue targets the earlier file with
     * resume required, and Start Fresh deletes the job record and its file. Every other case plans
     * a fresh write to the requested file.
     */
    private SaveTargetPlan prepareSaveTargetPlanStreaming(
            Window ownerWindow,
            File destinationFile,
            String sourcePstPath,
            String rootFolderPath,
            int totalItems,
            PstSaveFilterCriteria criteria) throws Exception {

        SaveTargetPlan plan = new SaveTargetPlan();
        plan.actualFile = destinationFile;
        plan.outputDir = destinationFile.getParentFile() != null
                ? destinationFile.getParentFile()
                : new File(".");

        if (criteria != null && criteria.isResumeExistingExport()
                && criteria.getResumeJobId() != null
                && !criteria.getResumeJobId().trim().isEmpty()) {

            PstExportResumeManager inspectManager = PstExportResumeManager.openShared();
            PstExportResumeManager.JobSession selectedJob =
                    inspectManager.getJob(criteria.getResumeJobId());

            // Only a partial job qualifies: not completed, some items done, and fewer done than
            // the total. For example, 0 of 50 or 50 of 50 falls through to the checks below.
            if (selectedJob != null
                    && !selectedJob.isCompleted()
                    && selectedJob.doneItems > 0
                    && selectedJob.doneItems < selectedJob.totalItems) {

                String msg = String.format(
                        "The export was previously started and %d of %d items were completed.\n\n"
                        + "Choose one option:\n"
                        + "• Continue: resume from where it stopped.\n"
                        + "• Start Fresh: delete the previous data and export everything from scratch.\n"
                        + "• Cancel: stop without changing anything.",
                        selectedJob.doneItems,
                        selectedJob.totalItems
                );

                StyledMessageDialog.DialogChoice choice =
                        StyledMessageDialog.showThreeChoiceWarning(
                                ownerWindow,
                                "Resume CSV Export",
                                "Incomplete export found",
                                msg,
                                "Start Fresh",
                                "Continue",
                                "Cancel"
                        );

                if (choice == StyledMessageDialog.DialogChoice.CANCEL) {
                    inspectManager.markJobCancelled(selectedJob.jobId);
                    plan.cancelledByUser = true;
                    return plan;
                }

                if (choice == StyledMessageDialog.DialogChoice.CONTINUE) {
                    // Continue prefers the target path carried in the criteria, then the one
                    // stored with the job, then the requested file.
                    if (criteria.getResumeTargetFilePath() != null
                            && !criteria.getResumeTargetFilePath().trim().isEmpty()) {
                        plan.actualFile = new File(criteria.getResumeTargetFilePath());
                    } else if (selectedJob.targetFilePath != null
                            && !selectedJob.targetFilePath.trim().isEmpty()) {
                        plan.actualFile = new File(selectedJob.targetFilePath);
                    } else {
                        plan.actualFile = destinationFile;
                    }
                    plan.outputDir = plan.actualFile.getParentFile() != null
                            ? plan.actualFile.getParentFile()
                            : new File(".");
                    plan.resumeRequired = true;
                    return plan;
                }

                if (choice == StyledMessageDialog.DialogChoice.START_FRESH) {
                    // Start Fresh removes the earlier output, which may be at a different path
                    // from the new destination, before planning a write to the requested file.
                    File oldFile = selectedJob.targetFilePath != null
                            && !selectedJob.targetFilePath.trim().isEmpty()
                            ? new File(selectedJob.targetFilePath) : destinationFile;
                    inspectManager.deleteJob(selectedJob.jobId);
                    try { Files.deleteIfExists(oldFile.toPath()); } catch (Exception ignore) { }
                    plan.actualFile = destinationFile;
                    plan.outputDir = destinationFile.getParentFile() != null
                            ? destinationFile.getParentFile()
                            : new File(".");
                    plan.resumeRequired = false;
                    return plan;
                }
            }
        }

        if (criteria != null && criteria.isSkipAutoResumeDetection() && !criteria.isResumeExistingExport()) {
            plan.actualFile = destinationFile;
            plan.outputDir = destinationFile.getParentFile() != null
                    ? destinationFile.getParentFile()
                    : new File(".");
            plan.resumeRequired = false;
            return plan;
        }

        // Automatic detection passes no partial file at this stage; here the session is read only
        // for its progress counts and job id.
        PstExportResumeManager inspectManager = PstExportResumeManager.openShared();

        PstExportResumeManager.JobSession job = inspectManager.createOrResumeJob(
                sourcePstPath,
                rootFolderPath,
                destinationFile,
                plan.outputDir,
                PstExportResumeManager.ExportType.CSV,
                Math.max(1, totalItems),
                null,
                destinationFile.getName()
        );

        // No job, a finished job, a job with nothing done, or one whose done count has reached its
        // total all lead to a fresh write without asking.
        if (job == null || job.isCompleted()
                || job.doneItems <= 0
                || job.doneItems >= job.totalItems) {
            plan.actualFile = destinationFile;
            plan.outputDir = destinationFile.getParentFile() != null
                    ? destinationFile.getParentFile()
                    : new File(".");
            plan.resumeRequired = false;
            return plan;
        }

        String msg = String.format(
                "The export was previously started and %d of %d items were completed.\n\n"
                + "Choose one option:\n"
                + "• Continue: resume from where it stopped.\n"
                + "• Start Fresh: delete the previous data and export everything from scratch.\n"
                + "• Cancel: stop without changing anything.",
                job.doneItems,
                job.totalItems
        );

        StyledMessageDialog.DialogChoice choice =
                StyledMessageDialog.showThreeChoiceWarning(
                        ownerWindow,
                        "Resume CSV Export",
                        "Incomplete export found",
                        msg,
                        "Start Fresh",
                        "Continue",
                        "Cancel"
                );

        if (choice == StyledMessageDialog.DialogChoice.CANCEL) {
            inspectManager.markJobCancelled(job.jobId);
            plan.cancelledByUser = true;
            return plan;
        }

        if (choice == StyledMessageDialog.DialogChoice.CONTINUE) {
            if (criteria != null
                    && criteria.getResumeTargetFilePath() != null
                    && !criteria.getResumeTargetFilePath().trim().isEmpty()) {
                plan.actualFile = new File(criteria.getResumeTargetFilePath());
            } else if (job.targetFilePath != null && !job.targetFilePath.trim().isEmpty()) {
                plan.actualFile = new File(job.targetFilePath);
            } else {
                plan.actualFile = destinationFile;
            }

            plan.outputDir = plan.actualFile.getParentFile() != null
                    ? plan.actualFile.getParentFile()
                    : new File(".");
            plan.resumeRequired = true;
            return plan;
        }

        if (choice == StyledMessageDialog.DialogChoice.START_FRESH) {
            File oldFile = job.targetFilePath != null && !job.targetFilePath.trim().isEmpty()
                    ? new File(job.targetFilePath) : destinationFile;
            inspectManager.deleteJob(job.jobId);
            try { Files.deleteIfExists(oldFile.toPath()); } catch (Exception ignore) { }
            plan.actualFile = destinationFile;
            plan.outputDir = destinationFile.getParentFile() != null
                    ? destinationFile.getParentFile()
                    : new File(".");
            plan.resumeRequired = false;
            return plan;
        }

        // A dialog result that matches none of the three choices is treated as a fresh write to
        // the requested file.
        plan.actualFile = destinationFile;
        plan.outputDir = destinationFile.getParentFile() != null
                ? destinationFile.getParentFile()
                : new File(".");
        plan.resumeRequired = false;
        return plan;
    }

    /**
     * Shows the dialog on the JavaFX thread and blocks the calling thread until a choice is made.
     * On the FX thread itself the dialog is shown directly, because waiting on the latch there
     * would block the thread that must run it. An interrupt while waiting returns whatever choice
     * is stored, which is CANCEL if none was made yet.
     */
    private ResumeChoice showMissingResumePartsDialog(
            Window ownerWindow,
            PstExportResumeManager.JobSession job,
            String fileName) {

        if (Platform.isFxApplicationThread()) {
            return showMissingResumePartsDialogFx(ownerWindow, job, fileName);
        }

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<ResumeChoice> choiceRef =
                new AtomicReference<>(ResumeChoice.CANCEL);

        Platform.runLater(() -> {
            choiceRef.set(showMissingResumePartsDialogFx(ownerWindow, job, fileName));
            latch.countDown();
        });

        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
        return choiceRef.get();
    }

    private ResumeChoice showMissingResumePartsDialogFx(
            Window ownerWindow,
            PstExportResumeManager.JobSession job,
            String fileName) {

        String msg = "The resume database contains completed items, but the previously created CSV file ("
                + fileName
                + ") is not available.\n\n"
                + "Choose one option:\n"
                + "• Start Fresh: delete this resume record and export again from the beginning.\n"
                + "• Continue: keep the resume record and write only remaining items into a new file.\n"
                + "• Cancel: stop without changing anything.";

        StyledMessageDialog.DialogChoice choice =
                StyledMessageDialog.showThreeChoiceWarning(
                        ownerWindow,
                        "Resume CSV Export",
                        "Previous CSV file missing",
                        msg,
                        "Start Fresh",
                        "Continue",
                        "Cancel"
                );

        // Any result other than Start Fresh or Continue, such as closing the dialog, maps to
        // CANCEL.
        if (choice == StyledMessageDialog.DialogChoice.START_FRESH) return ResumeChoice.START_FRESH;
        if (choice == StyledMessageDialog.DialogChoice.CONTINUE) return ResumeChoice.CONTINUE;
        return ResumeChoice.CANCEL;
    }

    /**
     * Skips an item only when duplicate removal is on and is not already handled upstream. A new
     * deduplicator builds the key from the configured fields, and an empty key never counts as a
     * duplicate. The first item with a given key is kept and later ones are skipped.
     */
    private boolean shouldSkipDuplicateForSave(PstExportEntry entry, PstSaveFilterCriteria criteria, Set<String> seenDuplicateKeys) {
        if (entry == null || criteria == null || !criteria.isRemoveDuplicates() || criteria.isDuplicateHandledUpstream() || seenDuplicateKeys == null) {
            return false;
        }
        PstExportDeduplicator duplicateHelper = new PstExportDeduplicator();
        duplicateHelper.prepareDuplicateComparisonData(entry, criteria);
        String key = duplicateHelper.buildConfiguredDuplicateKey(entry, criteria);
        if (key == null || key.trim().isEmpty()) return false;
        return !seenDuplicateKeys.add(key);
    }

    private String buildExportDuplicateKey(PstExportEntry entry) {
        if (entry == null) return "";
        if (entry.getEmailModel() != null) {
            EmailModel e = entry.getEmailModel();
            String from = PstSaveSupport.safe(e.getFromEmail()).isEmpty() ? PstSaveSupport.safe(e.getFromName()) : PstSaveSupport.safe(e.getFromEmail());
            String bodyHash = shortContentHash(PstSaveSupport.safe(e.getBody()).isEmpty() ? PstSaveSupport.safe(e.getNotesText()) : PstSaveSupport.safe(e.getBody()));
            return "EMAIL|" + from.toLowerCase() + "|" + PstSaveSupport.safe(e.getTo()).toLowerCase() + "|" + PstSaveSupport.safe(e.getSubject()).toLowerCase() + "|" + bodyHash;
        }
        if (entry.getContactModel() != null) {
            ContactModel c = entry.getContactModel();
            return "CONTACT|" + PstSaveSupport.safe(c.getDisplayName()).toLowerCase() + "|" + PstSaveSupport.safe(c.getEmail1Address()).toLowerCase();
        }
        return entry.getKind() + "|" + resolveEntrySubject(entry).toLowerCase() + "|" + entry.getEstimatedBytes();
    }

    /**
     * Returns 1 the first time a fingerprint is seen and one more on each repeat, storing the new
     * count.
     */
    private int nextOccurrenceIndex(Map<String, Integer> occurrenceMap, String fingerprint) {
        Integer current = occurrenceMap.get(fingerprint);
        int next = current == null ? 1 : current.intValue() + 1;
        occurrenceMap.put(fingerprint, next);
        return next;
    }

    /**
     * Hashes the fingerprint together with the occurrence suffix, giving a 64-character lowercase
     * hex id.
     */
    private String buildStableResumeItemId(PstExportEntry entry, int occurrenceIndex) throws Exception {
        return sha256(buildFingerprint(entry) + "#OCC:" + occurrenceIndex);
    }

    /**
     * Joins folder, kind and estimated size with '|'. For emails it adds subject, sender,
     * recipient fields, date and a body hash; contacts contribute only the first three parts.
     * Example: two contacts of the same kind and size in one folder share a fingerprint and differ
     * only by occurrence index.
     */
    private String buildFingerprint(PstExportEntry entry) {
        if (entry == null) return "NULL_ENTRY";
        StringBuilder sb = new StringBuilder();
        sb.append(PstSaveSupport.safe(entry.getFolderPath()))
          .append("|")
          .append(entry.getKind())
          .append("|")
          .append(entry.getEstimatedBytes())
          .append("|");
        if (entry.getEmailModel() != null) {
            EmailModel e = entry.getEmailModel();
            sb.append(PstSaveSupport.safe(e.getSubject()))
              .append("|").append(PstSaveSupport.safe(e.getFrom()))
              .append("|").append(PstSaveSupport.safe(e.getTo()))
              .append("|").append(PstSaveSupport.safe(e.getToEmail()))
              .append("|").append(PstSaveSupport.safe(e.getToName()))
              .append("|").append(PstSaveSupport.safe(e.getDate()))
              .append("|").append(shortContentHash(e.getBody()));
        }
        return sb.toString();
    }

    /**
     * Returns the SHA-256 of the text, or an empty string for null or empty input. If the digest
     * cannot be created, the String hash code in hex is used instead.
     */
    private String shortContentHash(String text) {
        try {
            return text == null || text.isEmpty() ? "" : sha256(text);
        } catch (Exception ex) {
            return Integer.toHexString(text == null ? 0 : text.hashCode());
        }
    }

    /**
     * Each digest byte is written as two lowercase hex digits; null is hashed the same as an empty
     * string.
     */
    private String sha256(String value) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Returns the trimmed email subject, otherwise the trimmed contact display name, otherwise
     * '(No Subject)'. A subject that trims to empty is returned as is, not replaced.
     */
    private String resolveEntrySubject(PstExportEntry entry) {
        if (entry == null) {
            return "(No Subject)";
        }

        if (entry.getEmailModel() != null && entry.getEmailModel().getSubject() != null) {
            return entry.getEmailModel().getSubject().trim();
        }

        if (entry.getContactModel() != null && entry.getContactModel().getDisplayName() != null) {
            return entry.getContactModel().getDisplayName().trim();
        }

        return "(No Subject)";
    }

    private void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        try {
            Files.deleteIfExists(file.toPath());
        } catch (Exception ignore) {
        }
    }
}
