/*
 * Serializable model of one message or item: sender, recipients, subject, date, body, folder, task
 * and calendar fields, attachment data and keys tracing where it was read from. The plain fields
 * hold the values; the JavaFX properties are transient and are built on first use from the current
 * field value. Each setter turns null into an empty string, stores it, then pushes it into the
 * matching property only if that property already exists. Sender and recipient display strings are
 * rebuilt from their separate name and e-mail parts whenever either part changes.
 */
package com.quaderix.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailModel implements java.io.Serializable {
    /**
     * Fixed stream version: changing it makes previously serialized messages unreadable by this
     * class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every string here starts as an empty string, and its setter keeps it non-null via safe().
     */
    private String from = "";
    private String fromName = "";
    private String fromEmail = "";
    private String to = "";
    private String subject = "";
    private String date = "";
    private String messageClass = "";
    private String folder = "";
    private String body = "";
    /**
     * Set by setBody from whether the body is empty, and overridable through setBodyLoaded.
     */
    private boolean bodyLoaded = false;
    private boolean hasAttachment = false;
    private boolean attachmentsLoaded = false;
    /**
     * Collections.emptyList() is immutable, so adding to the getter's result fails until a setter
     * swaps in a mutable copy.
     */
    private List<String> attachmentNames = Collections.emptyList();
    private List<String> attachmentPaths = Collections.emptyList();
    /**
     * Transient, so it is null after deserialization and hasAttachmentProperty() rebuilds it from
     * hasAttachment.
     */
    private transient javafx.beans.property.BooleanProperty hasAttachmentProperty;

    private String taskStartDate = "";
    private String taskDueDate = "";
    private String taskStatus = "";
    private String taskPercentComplete = "";

    /**
     * Lazily creates the property seeded from the field; later writes made directly on the
     * property are not copied back into the field.
     */
    public javafx.beans.property.StringProperty taskStartDateProperty(){ if(taskStartDateProperty==null) taskStartDateProperty = new javafx.beans.property.SimpleStringProperty(this,"taskStartDate",taskStartDate); return taskStartDateProperty; }
    public javafx.beans.property.StringProperty taskDueDateProperty(){ if(taskDueDateProperty==null) taskDueDateProperty = new javafx.beans.property.SimpleStringProperty(this,"taskDueDate",taskDueDate); return taskDueDateProperty; }
    public javafx.beans.property.StringProperty taskStatusProperty(){ if(taskStatusProperty==null) taskStatusProperty = new javafx.beans.property.SimpleStringProperty(this,"taskStatus",taskStatus); return taskStatusProperty; }
    public javafx.beans.property.StringProperty taskPercentCompleteProperty(){ if(taskPercentCompleteProperty==null) taskPercentCompleteProperty = new javafx.beans.property.SimpleStringProperty(this,"taskPercentComplete",taskPercentComplete); return taskPercentCompleteProperty; }
    public String getTaskStartDate(){ return taskStartDate; }
    /**
     * The field changes first, then an existing property mirrors it; a property not yet created
     * picks the value up when it is built.
     */
    public void setTaskStartDate(String v){ this.taskStartDate=safe(v); sync(taskStartDateProperty, this.taskStartDate); }
    public String getTaskDueDate(){ return taskDueDate; }
    public void setTaskDueDate(String v){ this.taskDueDate=safe(v); sync(taskDueDateProperty, this.taskDueDate); }
    public String getTaskStatus(){ return taskStatus; }
    public void setTaskStatus(String v){ this.taskStatus=safe(v); sync(taskStatusProperty, this.taskStatus); }
    public String getTaskPercentComplete(){ return taskPercentComplete; }
    public void setTaskPercentComplete(String v){ this.taskPercentComplete=safe(v); sync(taskPercentCompleteProperty, this.taskPercentComplete); }
    /**
     * The calendar fields follow the same null-to-empty and lazy-property rules as the task
     * fields.
     */
    private String calendarStart = "";
    private String calendarEnd = "";
    private String calendarLocation = "";

    private transient javafx.beans.property.StringProperty notesTextProperty;
    /**
     * Exposed both as a plain field and as a lazily built property, like the other strings.
     */
    private String notesText = "";

    private transient javafx.beans.property.StringProperty subjectProperty;

    private transient javafx.beans.property.StringProperty messageClassProperty;

    // Source file provenance and recovery metadata
    private String sourcePstPath = "";
    /**
     * The provenance strings below pass through safe() but have no properties, so a UI cannot
     * observe their changes.
     */
    private String sourceEngine = "";
    private String sourceFolderKey = "";
    private String sourceMessageKey = "";
    /**
     * Stays -1 until setLibPstDescriptorId is called.
     */
    private long libPstDescriptorId = -1L;
    /**
     * Normalised to an empty string, whereas sourceAsposeEntryId further down starts as null and
     * keeps null.
     */
    private String asposeEntryIdString = "";

    private transient javafx.beans.property.StringProperty fromProperty;

    private transient javafx.beans.property.StringProperty fromNameProperty;

    private transient javafx.beans.property.StringProperty fromEmailProperty;

    private transient javafx.beans.property.StringProperty toProperty;

    private transient javafx.beans.property.StringProperty dateProperty;

    private transient javafx.beans.property.StringProperty folderProperty;

    private transient javafx.beans.property.StringProperty bodyProperty;

    private transient javafx.beans.property.StringProperty taskStartDateProperty;

    private transient javafx.beans.property.StringProperty taskDueDateProperty;

    private transient javafx.beans.property.StringProperty taskStatusProperty;

    private transient javafx.beans.property.StringProperty taskPercentCompleteProperty;

    private transient javafx.beans.property.StringProperty calendarStartProperty;

    private transient javafx.beans.property.StringProperty calendarEndProperty;

    private transient javafx.beans.property.StringProperty calendarLocationProperty;
    /**
     * Replaced by a fresh ArrayList in setAttachmentMetas; this default cannot be added to.
     */
    private List<AttachmentMeta> attachmentMetas = Collections.emptyList();
    private String sourceAsposeEntryId;

    // Deferred attachment support
    private int deferredAttachmentCount = 0;
    /**
     * Starts as a mutable list, unlike the other attachment lists, so callers may add to it
     * directly.
     */
    private List<byte[]> attachmentBytes = new java.util.ArrayList<>();

    /**
     * Returns the number of attachments deferred for lazy loading.
     */
    public int getDeferredAttachmentCount() { return deferredAttachmentCount; }

    /** Sets the deferred attachment count. */
    public void setDeferredAttachmentCount(int count) { this.deferredAttachmentCount = count; }

    /**
     * Returns the raw byte data for each attachment.
     */
    public List<byte[]> getAttachmentBytes() { return attachmentBytes; }

    /** Sets the attachment byte arrays. */
    public void setAttachmentBytes(List<byte[]> bytes) { this.attachmentBytes = bytes != null ? new java.util.ArrayList<>(bytes) : new java.util.ArrayList<>(); }


    /**
     * Maps null to an empty string and returns any other value unchanged, including
     * whitespace-only text.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * True for null, empty or whitespace-only text; used only to pick the display format.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Skips the update when the property was never requested, which avoids building properties no
     * one observes.
     */
    private void sync(javafx.beans.property.BooleanProperty property, boolean value) {
        if (property != null) property.set(value);
    }

    /**
     * Applies safe() again so a property never receives null even if a caller passes one.
     */
    private void sync(javafx.beans.property.StringProperty property, String value) {
        if (property != null) property.set(safe(value));
    }

    /**
     * Picks the sender display from the trimmed parts: name "Ann" with an empty e-mail gives
     * "Ann", both parts given give "Ann <e-mail>", and both blank gives an empty string.
     */
    private void rebuildFromDisplay() {
        String display;
        if (!isBlank(fromName) && !isBlank(fromEmail)) {
            display = fromName.trim() + " <" + fromEmail.trim() + ">";
        } else if (!isBlank(fromName)) {
            display = fromName.trim();
        } else if (!isBlank(fromEmail)) {
            display = fromEmail.trim();
        } else {
            display = "";
        }
        // Overwrites any value stored earlier through setFrom, then refreshes fromProperty if it
        // exists.
        this.from = display;
        sync(fromProperty, this.from);
    }

    public javafx.beans.property.StringProperty fromProperty(){ if(fromProperty==null) fromProperty=new javafx.beans.property.SimpleStringProperty(this,"from",from); return fromProperty; }

    public javafx.beans.property.StringProperty fromNameProperty(){ if(fromNameProperty==null) fromNameProperty=new javafx.beans.property.SimpleStringProperty(this,"fromName",fromName); return fromNameProperty; }

    public javafx.beans.property.StringProperty fromEmailProperty(){ if(fromEmailProperty==null) fromEmailProperty=new javafx.beans.property.SimpleStringProperty(this,"fromEmail",fromEmail); return fromEmailProperty; }

    public javafx.beans.property.StringProperty toProperty(){ if(toProperty==null) toProperty=new javafx.beans.property.SimpleStringProperty(this,"to",to); return toProperty; }

    public javafx.beans.property.StringProperty subjectProperty(){ if(subjectProperty==null) subjectProperty = new javafx.beans.property.SimpleStringProperty(this,"subject",subject); return subjectProperty; }

    public javafx.beans.property.StringProperty dateProperty(){ if(dateProperty==null) dateProperty=new javafx.beans.property.SimpleStringProperty(this,"date",date); return dateProperty; }

    /**
     * Sets the combined sender directly without touching fromName or fromEmail; a later call to
     * either part setter replaces it with the rebuilt display.
     */
    public String getFrom(){ return from; } public void setFrom(String v){ this.from=safe(v); sync(fromProperty, this.from); }

    public List<AttachmentMeta> getAttachmentMetas() { return attachmentMetas; }

    /**
     * Stores a copy, so later changes to the caller's list do not show here; null becomes an empty
     * mutable list.
     */
    public void setAttachmentMetas(List<AttachmentMeta> metas) { this.attachmentMetas = metas != null ? new ArrayList<>(metas) : new ArrayList<>(); }

    public String getFromName(){ return fromName; }

    /**
     * Syncs the name property before rebuilding, so both name and combined sender properties end
     * up current.
     */
    public void setFromName(String v){ this.fromName=safe(v); sync(fromNameProperty, this.fromName); rebuildFromDisplay(); }

    public String getFromEmail(){ return fromEmail; }

    public void setFromEmail(String v){ this.fromEmail=safe(v); sync(fromEmailProperty, this.fromEmail); rebuildFromDisplay(); }

    /**
     * Assigns both parts before one rebuild, so the display is never built from the new name
     * paired with the old e-mail, as calling the two setters in turn would.
     */
    public void setFromParts(String name, String email){
        this.fromName=safe(name);
        this.fromEmail=safe(email);
        sync(fromNameProperty, this.fromName);
        sync(fromEmailProperty, this.fromEmail);
        rebuildFromDisplay();
    }

    /**
     * Like setFrom, this sets the combined text directly, and a later setToName or setToEmail
     * overwrites it.
     */
    public String getTo(){ return to; } public void setTo(String v){ this.to=safe(v); sync(toProperty, this.to); }

    public String getSubject(){ return subject; } public void setSubject(String v){ this.subject=safe(v); sync(subjectProperty, this.subject); }

    public String getDate(){ return date; } public void setDate(String v){ this.date=safe(v); sync(dateProperty, this.date); }

    public javafx.beans.property.StringProperty bodyProperty(){
        if(bodyProperty==null) bodyProperty=new javafx.beans.property.SimpleStringProperty(this,"body",body);
        return bodyProperty;
    }
    public String getBody(){ return body; }
    /**
     * Marks the body as loaded only when non-empty, so null or "" leaves bodyLoaded false.
     */
    public void setBody(String v){
        this.body=safe(v);
        this.bodyLoaded = !this.body.isEmpty();
        sync(bodyProperty, this.body);
    }
    public boolean isBodyLoaded(){ return bodyLoaded; }
    /**
     * Call this after setBody if an empty body should still count as loaded, since setBody
     * recomputes the flag.
     */
    public void setBodyLoaded(boolean bodyLoaded){ this.bodyLoaded = bodyLoaded; }

    public javafx.beans.property.StringProperty messageClassProperty(){ if(messageClassProperty==null) messageClassProperty = new javafx.beans.property.SimpleStringProperty(this,"messageClass",messageClass); return messageClassProperty; }
    public String getMessageClass(){ return messageClass; }
    public void setMessageClass(String v){ this.messageClass=safe(v); sync(messageClassProperty, this.messageClass); }
    public javafx.beans.property.StringProperty folderProperty(){ if(folderProperty==null) folderProperty=new javafx.beans.property.SimpleStringProperty(this,"folder",folder); return folderProperty; }
    public String getFolder(){ return folder; } public void setFolder(String v){ this.folder=safe(v); sync(folderProperty, this.folder); }

    /**
     * Changes only the flag; the confirmation flag and attachment lists are left as they are.
     */
    public boolean hasAttachment(){ return hasAttachment; } public void setHasAttachment(boolean v){ this.hasAttachment=v; sync(hasAttachmentProperty, this.hasAttachment); }

    public boolean isAttachmentsLoaded() { return attachmentsLoaded; }

    /**
     * Plain flag, independent of the attachment lists and counts; callers decide when it is true.
     */
    public void setAttachmentsLoaded(boolean attachmentsLoaded) { this.attachmentsLoaded = attachmentsLoaded; }

    public List<String> getAttachmentNames() { return attachmentNames; }

    /**
     * Copies the list and turns null into an empty mutable list; the getter returns the stored
     * list itself, not a copy.
     */
    public void setAttachmentNames(List<String> names) { this.attachmentNames = names != null ? new ArrayList<>(names) : new ArrayList<>(); }

    public List<String> getAttachmentPaths() { return attachmentPaths; }

    public void setAttachmentPaths(List<String> paths) { this.attachmentPaths = paths != null ? new ArrayList<>(paths) : new ArrayList<>(); }
    /**
     * Seeded from hasAttachment at creation, and afterwards updated only by setHasAttachment.
     */
    public javafx.beans.property.BooleanProperty hasAttachmentProperty(){ if(hasAttachmentProperty==null) hasAttachmentProperty=new javafx.beans.property.SimpleBooleanProperty(this,"hasAttachment",hasAttachment); return hasAttachmentProperty; }

    public javafx.beans.property.StringProperty calendarStartProperty(){ if(calendarStartProperty==null) calendarStartProperty=new javafx.beans.property.SimpleStringProperty(this,"calendarStart",calendarStart); return calendarStartProperty; }
    public javafx.beans.property.StringProperty calendarEndProperty(){ if(calendarEndProperty==null) calendarEndProperty=new javafx.beans.property.SimpleStringProperty(this,"calendarEnd",calendarEnd); return calendarEndProperty; }
    public javafx.beans.property.StringProperty calendarLocationProperty(){ if(calendarLocationProperty==null) calendarLocationProperty=new javafx.beans.property.SimpleStringProperty(this,"calendarLocation",calendarLocation); return calendarLocationProperty; }
    public String getCalendarStart(){ return calendarStart; }
    /**
     * Accepts any text; no date format or start-before-end order is checked.
     */
    public void setCalendarStart(String v){ this.calendarStart=safe(v); sync(calendarStartProperty, this.calendarStart); }
    public String getCalendarEnd(){ return calendarEnd; }
    public void setCalendarEnd(String v){ this.calendarEnd=safe(v); sync(calendarEndProperty, this.calendarEnd); }
    public String getCalendarLocation(){ return calendarLocation; }
    public void setCalendarLocation(String v){ this.calendarLocation=safe(v); sync(calendarLocationProperty, this.calendarLocation); }

    public javafx.beans.property.StringProperty notesTextProperty(){ if(notesTextProperty==null) notesTextProperty = new javafx.beans.property.SimpleStringProperty(this,"notesText",notesText); return notesTextProperty; }
    public String getNotesText(){ return notesText; }
    public void setNotesText(String notesText){ this.notesText=safe(notesText); sync(notesTextProperty, this.notesText); }

    public String getSourcePstPath(){ return sourcePstPath; }

    /**
     * None of the provenance setters validate format; they only turn null into an empty string.
     */
    public void setSourcePstPath(String sourcePstPath){ this.sourcePstPath = safe(sourcePstPath); }

    public String getSourceEngine(){ return sourceEngine; }

    public void setSourceEngine(String sourceEngine){ this.sourceEngine = safe(sourceEngine); }

    /**
     * Stays -1 until set, like libPstDescriptorId, and is kept apart from it.
     */
    private long sourceDescriptorNodeId = -1L;

    public long getSourceDescriptorNodeId(){ return sourceDescriptorNodeId; }

    public void setSourceDescriptorNodeId(long sourceDescriptorNodeId){ this.sourceDescriptorNodeId = sourceDescriptorNodeId; }

    public String getSourceFolderKey(){ return sourceFolderKey; }

    public void setSourceFolderKey(String sourceFolderKey){ this.sourceFolderKey = safe(sourceFolderKey); }

    public String getSourceMessageKey(){ return sourceMessageKey; }

    public void setSourceMessageKey(String sourceMessageKey){ this.sourceMessageKey = safe(sourceMessageKey); }

    public long getLibPstDescriptorId(){ return libPstDescriptorId; }

    /**
     * Accepts any long, including -1 again.
     */
    public void setLibPstDescriptorId(long libPstDescriptorId){ this.libPstDescriptorId = libPstDescriptorId; }

    public String getAsposeEntryIdString(){ return asposeEntryIdString; }

    public void setAsposeEntryIdString(String asposeEntryIdString){ this.asposeEntryIdString = safe(asposeEntryIdString); }

    public String getSourceAsposeEntryId(){ return sourceAsposeEntryId; }

    /**
     * No null normalisation here, unlike setAsposeEntryIdString.
     */
    public void setSourceAsposeEntryId(String sourceAsposeEntryId){ this.sourceAsposeEntryId = sourceAsposeEntryId; }


    /**
     * Serializable per-attachment description kept in attachmentMetas; it holds no content bytes.
     */
    public static class AttachmentMeta implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        private int index;
        private String displayName = "";
        /**
         * Stays -1 until setSize is called; index starts at 0 and inline at false.
         */
        private long size = -1;
        private String mimeType = "";
        private boolean inline;

        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }

        public String getDisplayName() { return displayName; }
        /**
         * Null becomes an empty string, so the getter never returns null.
         */
        public void setDisplayName(String displayName) { this.displayName = displayName != null ? displayName : ""; }

        public long getSize() { return size; }
        public void setSize(long size) { this.size = size; }

        public String getMimeType() { return mimeType; }
        public void setMimeType(String mimeType) { this.mimeType = mimeType != null ? mimeType : ""; }

        public boolean isInline() { return inline; }
        public void setInline(boolean inline) { this.inline = inline; }
    }

    /**
     * Leaves every string empty, both descriptor ids at -1 and all lists empty.
     */
    public EmailModel(){}

    /**
     * Stores the combined sender as given and leaves fromName and fromEmail empty, so a later part
     * setter rebuilds from over it.
     */
    public EmailModel(String from,String to,String subject,String date){
        this.from = safe(from);
        this.to = safe(to);
        this.subject = safe(subject);
        this.date = safe(date);
    }

    /**
     * Builds the combined sender from the parts; the recipient text is stored directly while
     * toName and toEmail stay empty.
     */
    public EmailModel(String fromName, String fromEmail, String to, String subject, String date){
        this.fromName = safe(fromName);
        this.fromEmail = safe(fromEmail);
        this.to = safe(to);
        this.subject = safe(subject);
        this.date = safe(date);
        rebuildFromDisplay();
    }


    // ── To Properties ──────────────────────────────────────────────────────────

    private String toName  = "";

    /**
     * Although declared after the constructors, these initializers run before any constructor
     * body, so the fields are already empty strings there.
     */
    private String toEmail = "";

    /**
     * Transient like the others, rebuilt by the accessors below after deserialization.
     */
    private transient javafx.beans.property.StringProperty toNameProperty;

    private transient javafx.beans.property.StringProperty toEmailProperty;

    public String getToName()               { return toName; }


    /**
     * Rebuilds the combined recipient, replacing any text set through setTo or a constructor.
     */
    public void setToName(String v)         { this.toName  = safe(v); sync(toNameProperty,  this.toName);  rebuildToDisplay(); }

    public String getToEmail()              { return toEmail; }


    public void setToEmail(String v)        { this.toEmail = safe(v); sync(toEmailProperty, this.toEmail); rebuildToDisplay(); }


    /**
     * Sets both parts before one rebuild, mirroring setFromParts.
     */
    public void setToParts(String name, String email) {
        this.toName  = safe(name);
        this.toEmail = safe(email);
        sync(toNameProperty,  this.toName);
        sync(toEmailProperty, this.toEmail);
        rebuildToDisplay();
    }

    public javafx.beans.property.StringProperty toNameProperty() {
        if (toNameProperty == null)  toNameProperty  = new javafx.beans.property.SimpleStringProperty(this, "toName",  toName);
        return toNameProperty;
    }

    public javafx.beans.property.StringProperty toEmailProperty() {
        if (toEmailProperty == null) toEmailProperty = new javafx.beans.property.SimpleStringProperty(this, "toEmail", toEmail);
        return toEmailProperty;
    }


    // ── Cc / Bcc Properties ────────────────────────────────────────────────────
    private String cc  = "";

    /**
     * Cc and bcc are single texts with no name/e-mail split, so no display string is derived from
     * them.
     */
    private String bcc = "";

    private transient javafx.beans.property.StringProperty ccProperty;

    private transient javafx.beans.property.StringProperty bccProperty;

    public String getCc()              { return cc; }

    /**
     * Same rule as the other string setters: null stored as an empty string, and the property
     * updated only if it exists.
     */
    public void setCc(String v)        { this.cc  = safe(v); sync(ccProperty,  this.cc);  }

    public String getBcc()             { return bcc; }

    public void setBcc(String v)       { this.bcc = safe(v); sync(bccProperty, this.bcc); }

    public javafx.beans.property.StringProperty ccProperty() {
        if (ccProperty == null)  ccProperty  = new javafx.beans.property.SimpleStringProperty(this, "cc",  cc);
        return ccProperty;
    }

    public javafx.beans.property.StringProperty bccProperty() {
        if (bccProperty == null) bccProperty = new javafx.beans.property.SimpleStringProperty(this, "bcc", bcc);
        return bccProperty;
    }

    // ── Helper: rebuild toProperty display string ─────────────────────────────
// Keeps the combined "to" field in sync with toName/toEmail.
// Same pattern as rebuildFromDisplay() above.
    private void rebuildToDisplay() {
        // Uses the same choice as the sender: both parts give "name <e-mail>", one part gives that
        // part trimmed, neither gives an empty string.
        String display;
        if (!isBlank(toName) && !isBlank(toEmail))
            display = toName.trim() + " <" + toEmail.trim() + ">";
        else if (!isBlank(toName))
            display = toName.trim();
        else if (!isBlank(toEmail))
            display = toEmail.trim();
        else
            display = "";
        // Writes the to field directly, bypassing setTo, then mirrors it into toProperty when that
        // exists.
        this.to = display;
        sync(toProperty, this.to);
    }


    /**
     * Whether the reported attachment flag has been confirmed.
     */
    private boolean attachmentFlagConfirmed = false;

    /**
     * Not tied to hasAttachment; setting either flag leaves the other unchanged.
     */
    public boolean isAttachmentFlagConfirmed() {
        return attachmentFlagConfirmed;
    }

    /**
     * Plain field with no property, so UI bindings do not see changes to it.
     */
    public void setAttachmentFlagConfirmed(boolean attachmentFlagConfirmed) {
        this.attachmentFlagConfirmed = attachmentFlagConfirmed;
    }

}
