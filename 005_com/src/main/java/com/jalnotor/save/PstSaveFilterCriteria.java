/*
 * Collects every setting for one save or export in a single Serializable object: the output
 * format, per-field text filter rules, date range, split options, which item kinds to include, the
 * attachment, PDF and deleted-item modes, duplicate handling, and state for resuming an earlier
 * export. Setters for the format, the modes, the rules, the date range and the split options turn
 * null into a default, so their getters do not return null after those setters run. The string
 * fields, such as destinationPath and the resume paths, are stored as given and can be null.
 * acceptsKind maps each ExportItemKind to its include flag, and duplicateHandledUpstream is
 * transient, so it reads false again after deserialization.
 */
package com.jalnotor.save;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Single structure holding all save filter conditions.
 */
public class PstSaveFilterCriteria implements Serializable {

    /**
     * A fixed version id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Records the progress of one export target so that it can be resumed;
     * findResumeTargetBySourcePstPath matches entries on sourcePstPath.
     */
    public static class ResumeTargetInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String sourcePstPath;
        private String jobId;
        private String targetFilePath;
        private String outputFolderPath;
        private String displayName;
        private int doneItems;
        private int totalItems;

        public String getSourcePstPath() { return sourcePstPath; }
        public void setSourcePstPath(String sourcePstPath) { this.sourcePstPath = sourcePstPath; }
        public String getJobId() { return jobId; }
        public void setJobId(String jobId) { this.jobId = jobId; }
        public String getTargetFilePath() { return targetFilePath; }
        public void setTargetFilePath(String targetFilePath) { this.targetFilePath = targetFilePath; }
        public String getOutputFolderPath() { return outputFolderPath; }
        public void setOutputFolderPath(String outputFolderPath) { this.outputFolderPath = outputFolderPath; }
        public String getDisplayName() { return displayName; }
        public void setDisplayName(String displayName) { this.displayName = displayName; }
        public int getDoneItems() { return doneItems; }
        public void setDoneItems(int doneItems) { this.doneItems = doneItems; }
        public int getTotalItems() { return totalItems; }
        public void setTotalItems(int totalItems) { this.totalItems = totalItems; }

        /**
         * True only when some work is done and some is left: 0/10 gives false, 4/10 gives true,
         * 10/10 gives false, and 4/0 gives false.
         */
        public boolean isIncomplete() {
            return doneItems > 0 && totalItems > 0 && doneItems < totalItems;
        }

        @Override
        public String toString() {
            // Example: a name of "Archive" with 4 of 10 done gives "Archive [4/10]"; a null name
            // gives " [4/10]".
            return (displayName == null ? "" : displayName) + " [" + doneItems + "/" + totalItems + "]";
        }
    }

    public enum SaveFormat {
        PST, EML, MSG, MBOX, PDF, CSV
    }

    public enum AttachmentMode {
        ATTACHMENTS_AS_PAGES,   // attachments as additional pages
        KEEP_IN_PST,
        EXTRACT_TO_FOLDER,
        EXCLUDE_FROM_PST
    }

    public enum PdfExportMode {
        SINGLE_PDF_PER_EMAIL,
        MERGED_PDF
    }

    public enum DeletedMode {
        ALL_ITEMS,
        EXCLUDE_DELETED,
        DELETED_ONLY
    }

    /**
     * PST is both the starting value and the value setSaveFormat uses when given null.
     */
    private SaveFormat saveFormat = SaveFormat.PST;

    /**
     * Each rule starts as a fresh instance, and its setter replaces null with a new one.
     */
    private PstTextFilterRule fromRule = new PstTextFilterRule();
    private PstTextFilterRule toRule = new PstTextFilterRule();
    private PstTextFilterRule subjectRule = new PstTextFilterRule();
    private PstTextFilterRule folderRule = new PstTextFilterRule();
    private PstTextFilterRule contactNameRule = new PstTextFilterRule();
    private PstTextFilterRule contactEmailRule = new PstTextFilterRule();

    private PstDateRangeRule dateRangeRule = new PstDateRangeRule();
    private PstSplitOptions splitOptions = new PstSplitOptions();

    /**
     * Only stored and returned here.
     */
    private boolean skipAutoResumeDetection;

    /**
     * All five kinds are included by default; acceptsKind reads these flags.
     */
    private boolean includeEmails = true;
    private boolean includeCalendar = true;
    private boolean includeTasks = true;
    private boolean includeNotes = true;
    private boolean includeContacts = true;

    private AttachmentMode attachmentMode = AttachmentMode.KEEP_IN_PST;
    private PdfExportMode pdfExportMode = PdfExportMode.SINGLE_PDF_PER_EMAIL;
    private DeletedMode deletedMode = DeletedMode.ALL_ITEMS;

    /**
     * This flag together with saveDuplicatesToSeparateFolder decides whether
     * isDuplicateHandlingEnabled is true.
     */
    private boolean removeDuplicates = false;
    private String destinationPath;
    private boolean resumeExistingExport;
    private String resumeJobId;
    private String resumeTargetFilePath;
    private String resumeOutputFolderPath;
    private String resumeDisplayName;
    /**
     * The getter returns this same list rather than a copy, so callers that change it change this
     * object.
     */
    private List<ResumeTargetInfo> resumeTargets = new ArrayList<ResumeTargetInfo>();
    private boolean useCustomOutputFolderName;
    /**
     * Kept trimmed and never null when set through the setter.
     */
    private String customOutputFolderName = "";

    /**
     * When true, text-filter terms are combined with OR; when false (default), with AND.
     */
    private boolean textFilterOrMode = false;

    /** Save duplicate emails into a separate folder. */
    private boolean saveDuplicatesToSeparateFolder = false;
    /** Folder name for duplicates; blank uses default "Duplicate Emails". */
    private String duplicateFolderName = "Duplicate Emails";
    /** Which fields define a duplicate match. */
    private boolean duplicateByTo = true;
    /**
     * By default a match compares To, From, Subject and Body, and ignores Cc and Bcc.
     */
    private boolean duplicateByFrom = true;
    private boolean duplicateBySubject = true;
    private boolean duplicateByCc = false;
    private boolean duplicateByBcc = false;
    private boolean duplicateByBody = true;
    /** When true, duplicates mirror the original hierarchy under the duplicate folder; otherwise they go directly under it. */
    private boolean preserveDuplicateFolderHierarchy = false;
    /** Set when deduplication has already been handled upstream, to avoid deduplicating twice. */
    private transient boolean duplicateHandledUpstream = false;

    public boolean isSaveDuplicatesToSeparateFolder() {
        return saveDuplicatesToSeparateFolder;
    }

    public void setSaveDuplicatesToSeparateFolder(boolean saveDuplicatesToSeparateFolder) {
        this.saveDuplicatesToSeparateFolder = saveDuplicatesToSeparateFolder;
    }

    /**
     * Both the getter and the setter turn null or blank into "Duplicate Emails", so a raw or
     * deserialized field value is covered too; "  Dups " becomes "Dups".
     */
    public String getDuplicateFolderName() {
        String v = duplicateFolderName == null ? "" : duplicateFolderName.trim();
        return v.isEmpty() ? "Duplicate Emails" : v;
    }

    public void setDuplicateFolderName(String duplicateFolderName) {
        String v = duplicateFolderName == null ? "" : duplicateFolderName.trim();
        this.duplicateFolderName = v.isEmpty() ? "Duplicate Emails" : v;
    }

    public boolean isDuplicateByTo() {
        return duplicateByTo;
    }

    public void setDuplicateByTo(boolean duplicateByTo) {
        this.duplicateByTo = duplicateByTo;
    }

    public boolean isDuplicateByFrom() {
        return duplicateByFrom;
    }

    public void setDuplicateByFrom(boolean duplicateByFrom) {
        this.duplicateByFrom = duplicateByFrom;
    }

    public boolean isDuplicateBySubject() {
        return duplicateBySubject;
    }

    public void setDuplicateBySubject(boolean duplicateBySubject) {
        this.duplicateBySubject = duplicateBySubject;
    }

    public boolean isDuplicateByCc() {
        return duplicateByCc;
    }

    public void setDuplicateByCc(boolean duplicateByCc) {
        this.duplicateByCc = duplicateByCc;
    }

    public boolean isDuplicateByBcc() {
        return duplicateByBcc;
    }

    public void setDuplicateByBcc(boolean duplicateByBcc) {
        this.duplicateByBcc = duplicateByBcc;
    }

    public boolean isDuplicateByBody() {
        return duplicateByBody;
    }

    public void setDuplicateByBody(boolean duplicateByBody) {
        this.duplicateByBody = duplicateByBody;
    }

    public boolean isPreserveDuplicateFolderHierarchy() {
        return preserveDuplicateFolderHierarchy;
    }

    public void setPreserveDuplicateFolderHierarchy(boolean preserveDuplicateFolderHierarchy) {
        this.preserveDuplicateFolderHierarchy = preserveDuplicateFolderHierarchy;
    }

    /**
     * False only when all six match fields are turned off.
     */
    public boolean hasDuplicateMatchFieldSelected() {
        return duplicateByTo
                || duplicateByFrom
                || duplicateBySubject
                || duplicateByCc
                || duplicateByBcc
                || duplicateByBody;
    }

    /**
     * Duplicate handling counts as enabled when duplicates are either removed or moved to their
     * own folder.
     */
    public boolean isDuplicateHandlingEnabled() {
        return removeDuplicates || saveDuplicatesToSeparateFolder;
    }

    public boolean isDuplicateHandledUpstream() {
        return duplicateHandledUpstream;
    }

    /**
     * Transient, so the value is lost when the object is serialized and reads false after
     * deserialization.
     */
    public void setDuplicateHandledUpstream(boolean duplicateHandledUpstream) {
        this.duplicateHandledUpstream = duplicateHandledUpstream;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public boolean isResumeExistingExport() {
        return resumeExistingExport;
    }

    public void setResumeExistingExport(boolean resumeExistingExport) {
        this.resumeExistingExport = resumeExistingExport;
    }

    public String getResumeJobId() {
        return resumeJobId;
    }

    public void setResumeJobId(String resumeJobId) {
        this.resumeJobId = resumeJobId;
    }

    public String getResumeTargetFilePath() {
        return resumeTargetFilePath;
    }

    public void setResumeTargetFilePath(String resumeTargetFilePath) {
        this.resumeTargetFilePath = resumeTargetFilePath;
    }

    public String getResumeOutputFolderPath() {
        return resumeOutputFolderPath;
    }

    public void setResumeOutputFolderPath(String resumeOutputFolderPath) {
        this.resumeOutputFolderPath = resumeOutputFolderPath;
    }

    public String getResumeDisplayName() {
        return resumeDisplayName;
    }

    public void setResumeDisplayName(String resumeDisplayName) {
        this.resumeDisplayName = resumeDisplayName;
    }

    public List<ResumeTargetInfo> getResumeTargets() {
        return resumeTargets;
    }

    /**
     * Null becomes a new empty list, so hasResumeTargets and clearResumeTargets still behave even
     * after a null is passed.
     */
    public void setResumeTargets(List<ResumeTargetInfo> resumeTargets) {
        this.resumeTargets = resumeTargets == null ? new ArrayList<ResumeTargetInfo>() : resumeTargets;
    }

    public boolean hasResumeTargets() {
        return resumeTargets != null && !resumeTargets.isEmpty();
    }

    /**
     * Empties the same list that getResumeTargets returned, rather than replacing it.
     */
    public void clearResumeTargets() {
        if (resumeTargets != null) {
            resumeTargets.clear();
        }
    }

    /**
     * A null or blank query returns null. The query is trimmed but stored paths are not, and the
     * comparison ignores case, so " mail/ARCHIVE.pst " matches a stored "mail/Archive.pst". Null
     * entries are skipped, and the first match wins.
     */
    public ResumeTargetInfo findResumeTargetBySourcePstPath(String sourcePstPath) {
        if (sourcePstPath == null || sourcePstPath.trim().isEmpty() || resumeTargets == null) {
            return null;
        }
        for (ResumeTargetInfo info : resumeTargets) {
            if (info == null) continue;
            String p = info.getSourcePstPath();
            if (p != null && p.equalsIgnoreCase(sourcePstPath.trim())) {
                return info;
            }
        }
        return null;
    }

    public boolean isUseCustomOutputFolderName() {
        return useCustomOutputFolderName;
    }

    public void setUseCustomOutputFolderName(boolean useCustomOutputFolderName) {
        this.useCustomOutputFolderName = useCustomOutputFolderName;
    }

    /**
     * Returns an empty string rather than null.
     */
    public String getCustomOutputFolderName() {
        return customOutputFolderName == null ? "" : customOutputFolderName;
    }

    public void setCustomOutputFolderName(String customOutputFolderName) {
        this.customOutputFolderName = customOutputFolderName == null ? "" : customOutputFolderName.trim();
    }

    public boolean isTextFilterOrMode() {
        return textFilterOrMode;
    }

    public void setTextFilterOrMode(boolean textFilterOrMode) {
        this.textFilterOrMode = textFilterOrMode;
    }

    public SaveFormat getSaveFormat() {
        return saveFormat;
    }

    public void setSaveFormat(SaveFormat saveFormat) {
        this.saveFormat = saveFormat == null ? SaveFormat.PST : saveFormat;
    }

    public PstTextFilterRule getFromRule() {
        return fromRule;
    }

    public void setFromRule(PstTextFilterRule fromRule) {
        this.fromRule = fromRule == null ? new PstTextFilterRule() : fromRule;
    }

    public PstTextFilterRule getToRule() {
        return toRule;
    }

    public void setToRule(PstTextFilterRule toRule) {
        this.toRule = toRule == null ? new PstTextFilterRule() : toRule;
    }

    public PstTextFilterRule getSubjectRule() {
        return subjectRule;
    }

    public void setSubjectRule(PstTextFilterRule subjectRule) {
        this.subjectRule = subjectRule == null ? new PstTextFilterRule() : subjectRule;
    }

    public PstTextFilterRule getFolderRule() {
        return folderRule;
    }

    public void setFolderRule(PstTextFilterRule folderRule) {
        this.folderRule = folderRule == null ? new PstTextFilterRule() : folderRule;
    }

    public PstDateRangeRule getDateRangeRule() {
        return dateRangeRule;
    }

    public void setDateRangeRule(PstDateRangeRule dateRangeRule) {
        this.dateRangeRule = dateRangeRule == null ? new PstDateRangeRule() : dateRangeRule;
    }

    public PstSplitOptions getSplitOptions() {
        return splitOptions;
    }

    public void setSplitOptions(PstSplitOptions splitOptions) {
        this.splitOptions = splitOptions == null ? new PstSplitOptions() : splitOptions;
    }

    public boolean isIncludeEmails() {
        return includeEmails;
    }

    public void setIncludeEmails(boolean includeEmails) {
        this.includeEmails = includeEmails;
    }

    public boolean isIncludeCalendar() {
        return includeCalendar;
    }

    public void setIncludeCalendar(boolean includeCalendar) {
        this.includeCalendar = includeCalendar;
    }

    public boolean isIncludeTasks() {
        return includeTasks;
    }

    public void setIncludeTasks(boolean includeTasks) {
        this.includeTasks = includeTasks;
    }

    public boolean isIncludeNotes() {
        return includeNotes;
    }

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
    }

    public boolean isIncludeContacts() {
        return includeContacts;
    }

    public void setIncludeContacts(boolean includeContacts) {
        this.includeContacts = includeContacts;
    }

    public DeletedMode getDeletedMode() {
        return deletedMode;
    }

    /**
     * Null falls back to ALL_ITEMS.
     */
    public void setDeletedMode(DeletedMode deletedMode) {
        this.deletedMode = deletedMode == null ? DeletedMode.ALL_ITEMS : deletedMode;
    }

    /**
     * Null gives false. The default branch covers any constant added to ExportItemKind later, and
     * such a constant is rejected.
     */
    public boolean acceptsKind(ExportItemKind kind) {
        if (kind == null) return false;
        switch (kind) {
            case EMAIL:
                return includeEmails;
            case CALENDAR:
                return includeCalendar;
            case TASK:
                return includeTasks;
            case NOTE:
                return includeNotes;
            case CONTACT:
                return includeContacts;
            default:
                return false;
        }
    }

    public AttachmentMode getAttachmentMode() {
        return attachmentMode;
    }

    public void setAttachmentMode(AttachmentMode attachmentMode) {
        // Null falls back to KEEP_IN_PST.
        this.attachmentMode = attachmentMode == null ? AttachmentMode.KEEP_IN_PST : attachmentMode;
    }

    public PdfExportMode getPdfExportMode() {
        return pdfExportMode;
    }

    public void setPdfExportMode(PdfExportMode pdfExportMode) {
        // Null falls back to SINGLE_PDF_PER_EMAIL.
        this.pdfExportMode = pdfExportMode == null ? PdfExportMode.SINGLE_PDF_PER_EMAIL : pdfExportMode;
    }

    public PstTextFilterRule getContactNameRule() {
        return contactNameRule;
    }

    public void setContactNameRule(PstTextFilterRule contactNameRule) {
        // Null becomes an empty new rule, so contact name filtering never sees a null rule after
        // this setter.
        this.contactNameRule = contactNameRule == null ? new PstTextFilterRule() : contactNameRule;
    }

    public PstTextFilterRule getContactEmailRule() {
        return contactEmailRule;
    }

    public void setContactEmailRule(PstTextFilterRule contactEmailRule) {
        this.contactEmailRule = contactEmailRule == null ? new PstTextFilterRule() : contactEmailRule;
    }

    public boolean isRemoveDuplicates() {
        return removeDuplicates;
    }

    public void setRemoveDuplicates(boolean removeDuplicates) {
        this.removeDuplicates = removeDuplicates;
    }

    public boolean isSkipAutoResumeDetection() {
        return skipAutoResumeDetection;
    }

    /**
     * Stored as given, with no check against the other resume fields.
     */
    public void setSkipAutoResumeDetection(boolean skipAutoResumeDetection) {
        this.skipAutoResumeDetection = skipAutoResumeDetection;
    }
}
