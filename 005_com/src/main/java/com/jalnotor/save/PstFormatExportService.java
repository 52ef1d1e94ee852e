package com.jalnotor.save;

import com.aspose.email.FileFormatVersion;
import com.aspose.email.FolderInfo;
import com.aspose.email.MailConversionOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;
import com.aspose.email.SaveOptions;
import com.jalnotor.PstToCsv.PstCsvExportService;
import com.jalnotor.PstToEml.PstCalendarEmlBuilder;
import com.jalnotor.PstToEml.PstContactEmlBuilder;
import com.jalnotor.log.LogReportManager;
import com.jalnotor.skip.PstExportResumeManager;
import com.jalnotor.skip.PstSplitResumePlanner;
import com.jalnotor.spaceDetectore.DiskSpaceUtils;
import com.quaderix.controller.MainController;
import com.quaderix.model.EmailModel;
import com.valredex.pst.activation.StartingFrameController;

import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Saves the checked items in the formats of {@link PstSaveFilterCriteria.SaveFormat} other than
 * CSV (which PstCsvExportService writes), on the same path as the CSV export: the save rules,
 * the demo cap of 100 items per folder, duplicates, the SQLite resume jobs, the disk-space check
 * and the log report.
 * <p>
 * Every item first becomes an .eml message: the raw MIME the collector gives, the calendar and
 * contact EML builders, or the source message read again through the store (else the model's own
 * fields). Then EML writes one .eml file and MSG one .msg file per item (mirroring the folders),
 * MBOX appends all messages to one mbox file, PDF writes one readable page per item (one file per
 * item, or one merged file), and PST adds them to a store made by the Aspose PST writer (a plain
 * stand-in), split into parts by PstSplitResumePlanner.
 */
public class PstFormatExportService {

    private static final int DEMO_FOLDER_LIMIT = 100;
    private static final float PDF_MARGIN = 50f;
    private static final float PDF_FONT_SIZE = 10f;
    private static final float PDF_LEADING = 13f;

    private File lastOutputDirectory;
    private File lastOutputFile;

    public File getLastOutputDirectory() {
        return lastOutputDirectory;
    }

    /**
     * The mbox, PST (current part) or merged PDF file; null for the formats with a file per item.
     */
    public File getLastOutputFile() {
        return lastOutputFile;
    }

    /**
     * destinationFolder is the folder the user chose; the output goes into it, or into the
     * custom folder name under it when the criteria ask for one. The single files are named
     * after the source PST (for example "mail.mbox", "mail.pst", "mail.pdf"). Returns the number
     * of items written in this run.
     */
    public int exportStreaming(
            Window ownerWindow,
            File destinationFolder,
            Consumer<Consumer<PstExportEntry>> entryProvider,
            int estimatedTotalItems,
            List<String> selectedFolderPaths,
            PstSaveFilterCriteria criteria,
            String sourcePstPath,
            String rootFolderPath,
            Runnable stopCheck,
            Consumer<String> subjectUpdater,
            PstCsvExportService.ProgressListener progressListener) throws Exception {

        if (destinationFolder == null) {
            throw new IllegalArgumentException("Destination folder is null.");
        }
        if (criteria == null) {
            throw new IllegalArgumentException("Save criteria are null.");
        }
        final PstSaveFilterCriteria.SaveFormat format = criteria.getSaveFormat();
        if (format == PstSaveFilterCriteria.SaveFormat.CSV) {
            throw new IllegalArgumentException("CSV is written by PstCsvExportService.");
        }
        checkStop(stopCheck);

        final String source = PstSaveSupport.safe(sourcePstPath);
        final String root = PstSaveSupport.safe(rootFolderPath);
        final int totalProgressItems = Math.max(1, estimatedTotalItems);

        File outputRoot = destinationFolder;
        if (criteria.isUseCustomOutputFolderName() && !criteria.getCustomOutputFolderName().isEmpty()) {
            outputRoot = new File(destinationFolder, PstSaveSupport.sanitizeFolderName(criteria.getCustomOutputFolderName()));
        }
        outputRoot.mkdirs();
        final File outputDir = outputRoot;

        String baseName = baseName(source);
        final boolean mergedPdf = format == PstSaveFilterCriteria.SaveFormat.PDF
                && criteria.getPdfExportMode() == PstSaveFilterCriteria.PdfExportMode.MERGED_PDF;
        final File targetFile;
        if (format == PstSaveFilterCriteria.SaveFormat.MBOX) {
            targetFile = new File(outputDir, baseName + ".mbox");
        } else if (format == PstSaveFilterCriteria.SaveFormat.PST) {
            targetFile = new File(outputDir, baseName + ".pst");
        } else if (mergedPdf) {
            targetFile = new File(outputDir, baseName + ".pdf");
        } else {
            targetFile = outputDir;
        }
        final boolean singleFile = targetFile != outputDir;
        PstExportResumeManager.ExportType exportType = PstExportResumeManager.ExportType.valueOf(format.name());

        if (progressListener != null) {
            progressListener.onProgress(0, totalProgressItems, "");
        }

        // Resume: as in the CSV export, a job with some but not all items done asks the user to
        // continue, start fresh or cancel; skipping auto-detection without an explicit resume
        // starts fresh.
        PstExportResumeManager resumeManager = PstExportResumeManager.openShared();
        PstExportResumeManager.JobSession job = null;
        boolean resumeMode = false;
        if (!(criteria.isSkipAutoResumeDetection() && !criteria.isResumeExistingExport())) {
            if (criteria.isResumeExistingExport() && !PstSaveSupport.safe(criteria.getResumeJobId()).isEmpty()) {
                job = resumeManager.getJob(criteria.getResumeJobId());
            }
            if (job == null) {
                job = resumeManager.createOrResumeJob(source, root, targetFile, outputDir, exportType,
                        totalProgressItems, singleFile ? targetFile : null, targetFile.getName());
            }
            if (job != null && !job.isCompleted() && job.doneItems > 0 && job.doneItems < job.totalItems) {
                String msg = String.format(
                        "The export was previously started and %d of %d items were completed.\n\n"
                                + "Choose one option:\n"
                                + "• Continue: resume from where it stopped.\n"
                                + "• Start Fresh: delete the previous data and export everything from scratch.\n"
                                + "• Cancel: stop without changing anything.",
                        job.doneItems, job.totalItems);
                StyledMessageDialog.DialogChoice choice = StyledMessageDialog.showThreeChoiceWarning(
                        ownerWindow, "Resume " + format + " Export", "Incomplete export found", msg,
                        "Start Fresh", "Continue", "Cancel");
                if (choice == StyledMessageDialog.DialogChoice.CANCEL) {
                    resumeManager.markJobCancelled(job.jobId);
                    return 0;
                }
                resumeMode = choice == StyledMessageDialog.DialogChoice.CONTINUE;
            }
        }
        if (!resumeMode) {
            if (singleFile) {
                deleteSingleFileOutput(targetFile);
            }
            job = resumeManager.resetJobForFreshExport(source, root, targetFile, outputDir, exportType,
                    totalProgressItems, singleFile ? targetFile : null, targetFile.getName());
        }
        if (job == null) {
            return 0;
        }

        File attachmentDir = null;
        if (criteria.getAttachmentMode() == PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER) {
            attachmentDir = new File(outputDir, "Attachment");
            attachmentDir.mkdirs();
        }

        // The sinks of the single-file formats.
        PstSplitResumePlanner.Decision pstPlan = null;
        PersonalStorage[] pstStore = new PersonalStorage[1];
        OutputStream mbox = null;
        PDDocument[] mergedDocument = new PDDocument[1];
        if (format == PstSaveFilterCriteria.SaveFormat.PST) {
            PstSplitOptions split = criteria.getSplitOptions();
            pstPlan = PstSplitResumePlanner.preparePstResumeTarget(ownerWindow, resumeManager, job, source, root,
                    targetFile, outputDir, totalProgressItems, targetFile.getName(),
                    split.shouldSplit() ? split.getMaxPartSizeBytes() : 0L);
            if (pstPlan.cancelled) {
                return 0;
            }
            if (pstPlan.job != null && pstPlan.job != job) {
                job = pstPlan.job;
                resumeMode = job.doneItems > 0;
            }
            pstStore[0] = PersonalStorage.create(pstPlan.currentPartFile.getAbsolutePath(), FileFormatVersion.Unicode);
        } else if (format == PstSaveFilterCriteria.SaveFormat.MBOX) {
            mbox = new FileOutputStream(targetFile, resumeMode && targetFile.exists());
        } else if (mergedPdf) {
            mergedDocument[0] = resumeMode && targetFile.exists() ? PDDocument.load(targetFile) : new PDDocument();
        }
        if (singleFile) {
            resumeManager.updatePartialFilePath(job.jobId,
                    pstPlan != null ? pstPlan.currentPartFile : targetFile);
        }

        lastOutputDirectory = outputDir;
        lastOutputFile = singleFile ? (pstPlan != null ? pstPlan.currentPartFile : targetFile) : null;

        LogReportManager.getInstance().exportOptions(format.name(), criteria, source, targetFile.getAbsolutePath());
        LogReportManager.getInstance().exportStart(format.name(), source, targetFile.getAbsolutePath());

        final PstExportResumeManager.JobSession resumeJob = job;
        final boolean resume = resumeMode;
        final PstSplitResumePlanner.Decision plan = pstPlan;
        final OutputStream mboxStream = mbox;
        final File finalAttachmentDir = attachmentDir;
        final PstSaveRuleEngine engine = new PstSaveRuleEngine();
        final boolean demoMode = isDemoMode();
        final Map<String, Integer> demoFolderCountMap = new LinkedHashMap<>();
        final Set<String> seenDuplicateKeys = new LinkedHashSet<>();
        final Map<String, Integer> occurrenceMap = new LinkedHashMap<>();
        final Map<String, PersonalStorage> sourceStores = new LinkedHashMap<>();
        final int[] done = {0};
        final int[] exported = {0};
        final int[] skipped = {0};
        final int[] duplicates = {0};
        final boolean[] softFailures = {false};

        try {
            entryProvider.accept(entry -> {
                String currentName = subjectOf(entry);
                String itemId = null;
                String itemName = currentName;
                try {
                    checkStop(stopCheck);
                    if (entry == null || !engine.matches(entry, criteria)) {
                        return;
                    }

                    // The demo cap counts per folder, as in the CSV export: items over it only
                    // advance progress.
                    if (demoMode) {
                        String rawFolder = PstSaveSupport.safe(entry.getFolderPath());
                        String folderKey = rawFolder.isEmpty() ? "__root__" : rawFolder.replace('\\', '/').replaceAll("/+$", "");
                        int folderCount = demoFolderCountMap.getOrDefault(folderKey, 0);
                        if (folderCount >= DEMO_FOLDER_LIMIT) {
                            done[0]++;
                            progress(progressListener, done[0], totalProgressItems, "Demo limit reached for folder: " + folderKey);
                            return;
                        }
                        demoFolderCountMap.put(folderKey, folderCount + 1);
                    }

                    PstExportEntry item = entry;
                    if (isDuplicate(entry, criteria, seenDuplicateKeys)) {
                        if (!criteria.isSaveDuplicatesToSeparateFolder()) {
                            duplicates[0]++;
                            LogReportManager.getInstance().exportSkipped(format.name(), currentName, "Duplicate skipped.");
                            done[0]++;
                            progress(progressListener, done[0], totalProgressItems, "Duplicate skipped: " + currentName);
                            return;
                        }
                        String duplicatePath = criteria.isPreserveDuplicateFolderHierarchy()
                                && !entry.getOutputFolderPath().isEmpty()
                                ? criteria.getDuplicateFolderName() + "\\" + entry.getOutputFolderPath()
                                : criteria.getDuplicateFolderName();
                        item = entry.copyWithOutputFolderPath(duplicatePath);
                    }

                    String baseId = resumeManager.createItemId(item);
                    int occurrence = occurrenceMap.merge(baseId, 1, Integer::sum);
                    itemId = baseId + "#" + occurrence;
                    itemName = resumeManager.createDisplayName(item);

                    if (resume && resumeManager.isDone(resumeJob.jobId, itemId)) {
                        done[0]++;
                        if (subjectUpdater != null) {
                            subjectUpdater.accept("Skipping: " + currentName);
                        }
                        progress(progressListener, done[0], totalProgressItems, "Skipping: " + currentName);
                        return;
                    }
                    if (subjectUpdater != null) {
                        subjectUpdater.accept(currentName);
                    }

                    if (!DiskSpaceUtils.hasEnoughSpace(outputDir.getAbsolutePath(), item.getEstimatedBytes())) {
                        throw new CancellationException(format + " export stopped: not enough disk space.");
                    }

                    resumeManager.markPending(resumeJob.jobId, itemId, item.getFolderPath(), itemName);

                    byte[] eml = toEml(item, criteria, finalAttachmentDir, sourceStores);
                    File written;
                    switch (format) {
                        case EML:
                            written = uniqueFile(itemFolder(outputDir, item), fileName(currentName) + ".eml");
                            Files.write(written.toPath(), eml);
                            break;
                        case MSG:
                            written = uniqueFile(itemFolder(outputDir, item), fileName(currentName) + ".msg");
                            try (OutputStream out = new FileOutputStream(written)) {
                                MailMessage.load(new ByteArrayInputStream(eml)).save(out, SaveOptions.getDefaultMsgUnicode());
                            }
                            break;
                        case MBOX:
                            writeMboxEntry(mboxStream, eml);
                            written = targetFile;
                            break;
                        case PDF:
                            if (mergedPdf) {
                                addPdfPages(mergedDocument[0], eml, criteria);
                                written = targetFile;
                            } else {
                                written = uniqueFile(itemFolder(outputDir, item), fileName(currentName) + ".pdf");
                                try (PDDocument document = new PDDocument()) {
                                    addPdfPages(document, eml, criteria);
                                    document.save(written);
                                }
                            }
                            break;
                        case PST:
                            if (plan.shouldSwitchBeforeWrite(item.getEstimatedBytes())) {
                                File next = plan.switchToNextPart(targetFile);
                                pstStore[0] = PersonalStorage.create(next.getAbsolutePath(), FileFormatVersion.Unicode);
                                resumeManager.updatePartialFilePath(resumeJob.jobId, next);
                                lastOutputFile = next;
                            }
                            FolderInfo folder = pstStore[0].getRootFolder();
                            for (String segment : folderSegments(item)) {
                                folder = folder.addSubFolder(segment);
                            }
                            folder.addMessage(MapiMessage.fromMailMessage(MailMessage.load(new ByteArrayInputStream(eml))));
                            written = plan.currentPartFile;
                            break;
                        default:
                            throw new IllegalStateException("Unsupported format: " + format);
                    }

                    resumeManager.markDone(resumeJob.jobId, itemId, item.getFolderPath(), itemName, written.getAbsolutePath());
                    exported[0]++;
                    done[0]++;
                    progress(progressListener, done[0], totalProgressItems, currentName);

                } catch (MainController.CurrentFileStopException | CancellationException stopEx) {
                    throw stopEx;
                } catch (Throwable ex) {
                    softFailures[0] = true;
                    skipped[0]++;
                    LogReportManager.getInstance().error(format + "_EXPORT_ITEM_SKIPPED",
                            "Subject=" + currentName + " | Reason=" + ex.getMessage(), ex);
                    try {
                        if (itemId != null) {
                            resumeManager.markFailed(resumeJob.jobId, itemId, entry.getFolderPath(), itemName, ex.getMessage());
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
            checkStop(stopCheck);

        } catch (MainController.CurrentFileStopException | CancellationException ex) {
            markJobCancelledSafely(resumeManager, resumeJob.jobId);
            LogReportManager.getInstance().userStopped(format.name(), done[0], totalProgressItems);
            throw ex;
        } catch (Throwable ex) {
            resumeManager.markJobFailed(resumeJob.jobId);
            throw new RuntimeException(ex);
        } finally {
            if (mboxStream != null) {
                try { mboxStream.close(); } catch (Exception ignore) { }
            }
            if (mergedDocument[0] != null) {
                try {
                    if (mergedDocument[0].getNumberOfPages() > 0) {
                        mergedDocument[0].save(targetFile);
                    }
                } catch (Exception ex) {
                    LogReportManager.getInstance().error(format + "_EXPORT", "Saving " + targetFile + " failed.", ex);
                } finally {
                    try { mergedDocument[0].close(); } catch (Exception ignore) { }
                }
            }
            if (pstStore[0] != null) {
                pstStore[0].dispose();
            }
            for (PersonalStorage store : sourceStores.values()) {
                try { store.dispose(); } catch (Exception ignore) { }
            }
        }

        if (softFailures[0]) {
            resumeManager.markJobFailed(resumeJob.jobId);
        } else {
            resumeManager.markCompleted(resumeJob.jobId);
        }
        LogReportManager.getInstance().exportCompleted(format.name(),
                Math.max(totalProgressItems, done[0]), exported[0], skipped[0] + duplicates[0], 0);
        return exported[0];
    }

    // ─── Items as .eml ───────────────────────────────────────────────────────

    /**
     * The item as .eml bytes, with the attachment mode applied (the calendar builder applies it
     * itself).
     */
    private byte[] toEml(PstExportEntry entry, PstSaveFilterCriteria criteria, File attachmentDir,
                         Map<String, PersonalStorage> sourceStores) throws Exception {
        MailMessage message;
        boolean attachmentsHandled = false;
        EmailModel model = entry.getEmailModel();
        if (entry.getContactModel() != null) {
            message = new PstContactEmlBuilder().build(entry.getContactModel());
        } else if (entry.getKind() == ExportItemKind.CALENDAR && model != null) {
            message = buildCalendar(model, criteria, attachmentDir);
            attachmentsHandled = true;
        } else if (entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0) {
            message = MailMessage.load(new ByteArrayInputStream(entry.getRawMimeBytes()));
        } else {
            message = readFromSourceStore(model, sourceStores);
            if (message == null) {
                message = fromModel(model);
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.save(out, SaveOptions.getDefaultEml());
        byte[] eml = out.toByteArray();
        return attachmentsHandled ? eml : applyAttachmentMode(eml, criteria.getAttachmentMode(), attachmentDir, subjectOf(entry));
    }

    /**
     * The calendar builder reads the attachments from files: the lazy ASPOSEATTACH|/LIBPSTATTACH|
     * tokens are resolved as the CSV export resolves them, into temporary files for the build; the
     * model keeps its own paths.
     */
    private MailMessage buildCalendar(EmailModel model, PstSaveFilterCriteria criteria, File attachmentDir) throws Exception {
        List<String> paths = model.getAttachmentPaths();
        File temp = Files.createTempDirectory("pst_calendar_attachments").toFile();
        try {
            PstCsvExportService csv = new PstCsvExportService();
            List<String> resolved = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(temp, "attachment_" + i);
                try {
                    Files.write(file.toPath(), csv.resolveAttachmentBytes(paths.get(i), model, null));
                } catch (Exception ignore) {
                }
                resolved.add(file.getPath());
            }
            model.setAttachmentPaths(resolved);
            return new PstCalendarEmlBuilder().build(model, criteria, attachmentDir);
        } finally {
            model.setAttachmentPaths(paths);
            for (File file : temp.listFiles()) {
                file.delete();
            }
            temp.delete();
        }
    }

    /**
     * The item read again from its source store by entry id (tasks, notes and other items that
     * come without raw MIME); null when the model names no readable store.
     */
    private MailMessage readFromSourceStore(EmailModel model, Map<String, PersonalStorage> sourceStores) {
        if (model == null || !"ASPOSE".equalsIgnoreCase(PstSaveSupport.safe(model.getSourceEngine()))) {
            return null;
        }
        String pstPath = PstSaveSupport.safe(model.getSourcePstPath());
        String entryId = PstSaveSupport.safe(model.getAsposeEntryIdString());
        if (entryId.isEmpty()) {
            entryId = PstSaveSupport.safe(model.getSourceAsposeEntryId());
        }
        if (pstPath.isEmpty() || entryId.isEmpty() || !new File(pstPath).exists()) {
            return null;
        }
        try {
            PersonalStorage store = sourceStores.get(pstPath);
            if (store == null) {
                store = PersonalStorage.fromFile(pstPath);
                sourceStores.put(pstPath, store);
            }
            return store.extractMessage(entryId).toMailMessage(new MailConversionOptions());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A message from the model's own fields, for recovered items that have no source message.
     */
    private MailMessage fromModel(EmailModel model) {
        MailMessage message = new MailMessage();
        if (model == null) {
            return message;
        }
        if (!PstSaveSupport.safe(model.getSubject()).isEmpty()) {
            message.setSubject(model.getSubject());
        }
        Date date = PstSaveSupport.resolveDate(model);
        if (date != null) {
            message.setDate(date);
        }
        String from = PstSaveSupport.safe(model.getFrom());
        if (!from.isEmpty()) {
            message.getHeaders().set("From", from);
        }
        if (!PstSaveSupport.safe(model.getTo()).isEmpty()) {
            message.getHeaders().set("To", model.getTo());
        }
        if (!PstSaveSupport.safe(model.getCc()).isEmpty()) {
            message.getHeaders().set("Cc", model.getCc());
        }
        String body = PstSaveSupport.safe(model.getBody()).isEmpty() ? PstSaveSupport.safe(model.getNotesText()) : model.getBody();
        if (body.toLowerCase(Locale.ROOT).contains("<html") || body.toLowerCase(Locale.ROOT).contains("<pre")) {
            message.setHtmlBody(body);
        } else {
            message.setBody(body);
        }
        return message;
    }

    /**
     * KEEP_IN_PST and ATTACHMENTS_AS_PAGES keep the attachments; EXCLUDE_FROM_PST drops them;
     * EXTRACT_TO_FOLDER writes them to Attachment/&lt;subject&gt;/ and drops them from the message.
     */
    private byte[] applyAttachmentMode(byte[] eml, PstSaveFilterCriteria.AttachmentMode mode, File attachmentDir,
                                       String subject) throws Exception {
        if (mode != PstSaveFilterCriteria.AttachmentMode.EXCLUDE_FROM_PST
                && mode != PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER) {
            return eml;
        }
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml));
        List<Part> attachments = new ArrayList<>();
        if (!removeAttachments(mime, attachments)) {
            return eml;
        }
        if (mode == PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER && attachmentDir != null) {
            File folder = new File(attachmentDir, fileName(subject));
            folder.mkdirs();
            for (Part part : attachments) {
                String name = part.getFileName() == null ? "attachment.bin" : part.getFileName();
                try (InputStream in = part.getInputStream()) {
                    Files.write(uniqueFile(folder, PstSaveSupport.sanitizeFolderName(name)).toPath(), in.readAllBytes());
                }
            }
        }
        mime.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mime.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Takes the attachment parts out of every multipart of the message; true when there were any.
     */
    private boolean removeAttachments(Part part, List<Part> removed) throws Exception {
        if (!part.isMimeType("multipart/*")) {
            return false;
        }
        Multipart multipart = (Multipart) part.getContent();
        boolean changed = false;
        for (int i = multipart.getCount() - 1; i >= 0; i--) {
            BodyPart child = multipart.getBodyPart(i);
            if (Part.ATTACHMENT.equalsIgnoreCase(child.getDisposition())) {
                removed.add(0, child);
                multipart.removeBodyPart(i);
                changed = true;
            } else {
                changed |= removeAttachments(child, removed);
            }
        }
        if (changed) {
            part.setContent(multipart);
        }
        return changed;
    }

    // ─── MBOX ────────────────────────────────────────────────────────────────

    /**
     * One mboxrd entry: a "From " line, the message with LF line ends and "From " lines quoted
     * with '>', and a blank line.
     */
    private void writeMboxEntry(OutputStream out, byte[] eml) throws Exception {
        String text = new String(eml, StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
        StringBuilder sb = new StringBuilder();
        sb.append("From MAILER-DAEMON ").append(new Date()).append('\n');
        for (String line : text.split("\n", -1)) {
            sb.append(line.matches(">*From .*") ? ">" + line : line).append('\n');
        }
        sb.append('\n');
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    // ─── PDF ─────────────────────────────────────────────────────────────────

    /**
     * One page (more when the text is long) with the headers and the body text; the attachments
     * are listed by name, and with ATTACHMENTS_AS_PAGES each follows on its own page (images
     * drawn, text shown, other files named).
     */
    private void addPdfPages(PDDocument document, byte[] eml, PstSaveFilterCriteria criteria) throws Exception {
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml));
        List<Part> attachments = new ArrayList<>();
        String[] bodies = new String[2];
        collectParts(mime, bodies, attachments);
        String body = bodies[0] != null ? bodies[0] : bodies[1] != null ? htmlToText(bodies[1]) : "";

        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{"Subject:", PstSaveSupport.safe(mime.getSubject())});
        lines.add(new String[]{"From:", header(mime, "From")});
        lines.add(new String[]{"To:", header(mime, "To")});
        if (!header(mime, "Cc").isEmpty()) {
            lines.add(new String[]{"Cc:", header(mime, "Cc")});
        }
        lines.add(new String[]{"Date:", mime.getSentDate() == null ? header(mime, "Date") : mime.getSentDate().toString()});
        if (!attachments.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Part part : attachments) {
                names.add(part.getFileName() == null ? "attachment" : part.getFileName());
            }
            lines.add(new String[]{"Attachments:", String.join("; ", names)});
        }
        writeTextPages(document, lines, body);

        if (criteria.getAttachmentMode() == PstSaveFilterCriteria.AttachmentMode.ATTACHMENTS_AS_PAGES) {
            for (Part part : attachments) {
                String name = part.getFileName() == null ? "attachment" : part.getFileName();
                byte[] data;
                try (InputStream in = part.getInputStream()) {
                    data = in.readAllBytes();
                }
                List<String[]> heading = new ArrayList<>();
                heading.add(new String[]{"Attachment:", name});
                if (part.isMimeType("image/*")) {
                    writeImagePage(document, heading, data, name);
                } else if (part.isMimeType("text/*")) {
                    writeTextPages(document, heading, new String(data, StandardCharsets.UTF_8));
                } else {
                    writeTextPages(document, heading, "(" + data.length + " bytes, " + part.getContentType() + ")");
                }
            }
        }
    }

    private void collectParts(Part part, String[] bodies, List<Part> attachments) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), bodies, attachments);
            }
        } else if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.isMimeType("message/rfc822")) {
            attachments.add(part);
        } else if (bodies[0] == null && part.isMimeType("text/plain")) {
            bodies[0] = String.valueOf(part.getContent());
        } else if (bodies[1] == null && part.isMimeType("text/html")) {
            bodies[1] = String.valueOf(part.getContent());
        }
    }

    private void writeTextPages(PDDocument document, List<String[]> headers, String body) throws Exception {
        PDFont bold = PDType1Font.HELVETICA_BOLD;
        PDFont regular = PDType1Font.HELVETICA;
        PDRectangle size = PDRectangle.A4;
        float width = size.getWidth() - 2 * PDF_MARGIN;
        float labelWidth = 80f;

        List<Object[]> rows = new ArrayList<>();
        for (String[] header : headers) {
            List<String> wrapped = wrap(pdfSafe(regular, header[1]), regular, width - labelWidth);
            for (int i = 0; i < wrapped.size(); i++) {
                rows.add(new Object[]{i == 0 ? pdfSafe(bold, header[0]) : "", wrapped.get(i)});
            }
        }
        rows.add(new Object[]{"", ""});
        for (String paragraph : PstSaveSupport.safe(body).replace("\r\n", "\n").split("\n", -1)) {
            for (String line : wrap(pdfSafe(regular, paragraph), regular, width)) {
                rows.add(new Object[]{null, line});
            }
        }

        int perPage = (int) ((size.getHeight() - 2 * PDF_MARGIN) / PDF_LEADING);
        for (int start = 0; start < rows.size(); start += perPage) {
            PDPage page = new PDPage(size);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                float y = size.getHeight() - PDF_MARGIN;
                for (Object[] row : rows.subList(start, Math.min(rows.size(), start + perPage))) {
                    if (row[0] != null && !((String) row[0]).isEmpty()) {
                        text(content, bold, PDF_MARGIN, y, (String) row[0]);
                    }
                    text(content, regular, row[0] == null ? PDF_MARGIN : PDF_MARGIN + labelWidth, y, (String) row[1]);
                    y -= PDF_LEADING;
                }
            }
        }
    }

    private void writeImagePage(PDDocument document, List<String[]> heading, byte[] data, String name) throws Exception {
        PDImageXObject image;
        try {
            image = PDImageXObject.createFromByteArray(document, data, name);
        } catch (Exception ex) {
            writeTextPages(document, heading, "(" + data.length + " bytes; the image could not be read)");
            return;
        }
        PDRectangle size = PDRectangle.A4;
        PDPage page = new PDPage(size);
        document.addPage(page);
        float top = size.getHeight() - PDF_MARGIN;
        float maxWidth = size.getWidth() - 2 * PDF_MARGIN;
        float maxHeight = top - PDF_MARGIN - 2 * PDF_LEADING;
        float scale = Math.min(1f, Math.min(maxWidth / image.getWidth(), maxHeight / image.getHeight()));
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            text(content, PDType1Font.HELVETICA_BOLD, PDF_MARGIN, top, pdfSafe(PDType1Font.HELVETICA_BOLD, "Attachment: " + name));
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            content.drawImage(image, PDF_MARGIN, top - 2 * PDF_LEADING - h, w, h);
        }
    }

    private static void text(PDPageContentStream content, PDFont font, float x, float y, String text) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        content.beginText();
        content.setFont(font, PDF_FONT_SIZE);
        content.newLineAtOffset(x, y);
        content.showText(text);
        content.endText();
    }

    private static List<String> wrap(String text, PDFont font, float width) throws Exception {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (font.getStringWidth(candidate) / 1000f * PDF_FONT_SIZE <= width) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // A word wider than the line is cut where it fills the line.
            while (font.getStringWidth(word) / 1000f * PDF_FONT_SIZE > width && word.length() > 1) {
                int cut = word.length() - 1;
                while (cut > 1 && font.getStringWidth(word.substring(0, cut)) / 1000f * PDF_FONT_SIZE > width) {
                    cut--;
                }
                lines.add(word.substring(0, cut));
                word = word.substring(cut);
            }
            line.append(word);
        }
        lines.add(line.toString());
        return lines;
    }

    /**
     * The standard fonts cover WinAnsi only; other characters become '?', tabs spaces.
     */
    private static String pdfSafe(PDFont font, String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : PstSaveSupport.safe(text).replace('\t', ' ').toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                sb.append(c);
            } catch (Exception ex) {
                sb.append(Character.isISOControl(c) ? ' ' : '?');
            }
        }
        return sb.toString();
    }

    private static String htmlToText(String html) {
        return PstSaveSupport.safe(html)
                .replaceAll("(?is)<(script|style).*?</\\1>", " ")
                .replaceAll("(?i)<br\\s*/?>|</p>|</div>|</tr>|</h[1-6]>", "\n")
                .replaceAll("(?s)<[^>]+>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                .replaceAll("[ \\t]+", " ")
                .replaceAll("\\n\\s*\\n+", "\n\n")
                .trim();
    }

    private static String header(Message message, String name) throws Exception {
        String[] values = message.getHeader(name);
        if (values == null || values.length == 0) {
            return "";
        }
        try {
            return jakarta.mail.internet.MimeUtility.decodeText(String.join(", ", values)).replaceAll("\\s+", " ").trim();
        } catch (Exception ex) {
            return String.join(", ", values).trim();
        }
    }

    // ─── Files and names ─────────────────────────────────────────────────────

    private static List<String> folderSegments(PstExportEntry entry) {
        List<String> segments = new ArrayList<>();
        for (String segment : PstSaveSupport.normalizeFolderPath(entry.getOutputFolderPath()).split("\\\\")) {
            String name = PstSaveSupport.sanitizeFolderName(segment);
            if (!name.isEmpty()) {
                segments.add(name);
            }
        }
        return segments;
    }

    private static File itemFolder(File outputDir, PstExportEntry entry) {
        File folder = outputDir;
        for (String segment : folderSegments(entry)) {
            folder = new File(folder, segment);
        }
        folder.mkdirs();
        return folder;
    }

    /**
     * A file name from a subject: reserved characters become '_', at most 80 characters.
     */
    private static String fileName(String subject) {
        String value = PstSaveSupport.sanitizeFolderName(subject).replaceAll("\\s+", " ").trim();
        if (value.length() > 80) {
            value = value.substring(0, 80).trim();
        }
        return value.isEmpty() ? "No Subject" : value;
    }

    /**
     * name in folder, or name_1, name_2 ... when it is taken.
     */
    private static File uniqueFile(File folder, String name) {
        File file = new File(folder, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int counter = 1; file.exists(); counter++) {
            file = new File(folder, base + "_" + counter + ext);
        }
        return file;
    }

    private static String baseName(String sourcePstPath) {
        String name = new File(PstSaveSupport.safe(sourcePstPath)).getName();
        int dot = name.lastIndexOf('.');
        name = PstSaveSupport.sanitizeFolderName(dot > 0 ? name.substring(0, dot) : name);
        return name.isEmpty() ? "Export" : name;
    }

    /**
     * A fresh single-file export starts from an empty file: the old file goes, and for PST its
     * numbered parts (name_part_N.pst) too.
     */
    private static void deleteSingleFileOutput(File targetFile) {
        try {
            Files.deleteIfExists(targetFile.toPath());
        } catch (Exception ignore) {
        }
        String name = targetFile.getName();
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || !name.toLowerCase(Locale.ROOT).endsWith(".pst")) {
            return;
        }
        String stem = name.substring(0, dot).toLowerCase(Locale.ROOT);
        File[] siblings = targetFile.getParentFile() == null ? null : targetFile.getParentFile().listFiles();
        if (siblings == null) {
            return;
        }
        for (File sibling : siblings) {
            String lower = sibling.getName().toLowerCase(Locale.ROOT);
            if (lower.startsWith(stem + "_part_") && lower.endsWith(".pst")
                    && lower.substring(stem.length() + 6, lower.length() - 4).matches("\\d+")) {
                try {
                    Files.deleteIfExists(sibling.toPath());
                } catch (Exception ignore) {
                }
            }
        }
    }

    // ─── Shared with the CSV path ────────────────────────────────────────────

    private static boolean isDuplicate(PstExportEntry entry, PstSaveFilterCriteria criteria, Set<String> seenKeys) {
        if (!criteria.isDuplicateHandlingEnabled() || criteria.isDuplicateHandledUpstream()) {
            return false;
        }
        PstExportDeduplicator deduplicator = new PstExportDeduplicator();
        deduplicator.prepareDuplicateComparisonData(entry, criteria);
        String key = deduplicator.buildConfiguredDuplicateKey(entry, criteria);
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        return !seenKeys.add(key);
    }

    private static String subjectOf(PstExportEntry entry) {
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

    private static void progress(PstCsvExportService.ProgressListener listener, int done, int total, String message) {
        if (listener != null) {
            listener.onProgress(done, total, message);
        }
    }

    private static void checkStop(Runnable stopCheck) {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Export stopped by user.");
        }
        if (stopCheck != null) {
            stopCheck.run();
        }
    }

    private static void markJobCancelledSafely(PstExportResumeManager resumeManager, String jobId) {
        try {
            resumeManager.markJobCancelled(jobId);
        } catch (Exception cancelEx) {
            try {
                resumeManager.markJobStopped(jobId);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Demo or trial mode, read as the CSV export reads it.
     */
    private static boolean isDemoMode() {
        try {
            return StartingFrameController.isDemo || StartingFrameController.demo;
        } catch (Exception ignored) {
        }
        return false;
    }
}
