/*
 * Represents one exportable item from the loaded PST, holding either an email model or a contact
 * model, with the other left null. fromEmail and fromContact fill in the kind, the normalized
 * folder path and the size estimate through PstSaveSupport. copyWithOutputFolderPath makes a
 * second entry that points its output somewhere else while sharing the same model and raw MIME
 * byte references. getOutputFolderPath uses that override when it is non-empty and otherwise the
 * source folder path.
 */
package com.jalnotor.save;

import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

/**
 * One item from the loaded PST that can be exported.
 */
public class PstExportEntry {

    /**
     * For emails this comes from PstSaveSupport.inferKind, so an email entry can be of any kind
     * other than CONTACT; setKind can replace it later.
     */
    private ExportItemKind kind;
    private String folderPath;
    private EmailModel emailModel;
    private ContactModel contactModel;
    private boolean deleted;
    /**
     * The factories fill this from PstSaveSupport estimates without clamping; only the setter
     * forces a minimum of zero.
     */
    private long estimatedBytes;
    /**
     * Null until a caller supplies bytes; the array is stored and returned as is, without a copy.
     */
    private byte[] rawMimeBytes;
    /**
     * Empty means there is no override; it is read only after passing through PstSaveSupport.safe.
     */
    private String outputFolderPathOverride = "";

    /**
     * The email model's kind decides this entry's kind, and the contact field stays null.
     */
    public static PstExportEntry fromEmail(EmailModel model, String folderPath) {
        PstExportEntry entry = new PstExportEntry();
        entry.kind = PstSaveSupport.inferKind(model);
        entry.folderPath = PstSaveSupport.safe(folderPath);
        entry.emailModel = model;
        entry.contactModel = null;
        entry.deleted = false;
        entry.estimatedBytes = PstSaveSupport.estimateEmailSize(model);
        entry.rawMimeBytes = null;
        return entry;
    }

    /**
     * The kind is always CONTACT, and the email field stays null.
     */
    public static PstExportEntry fromContact(ContactModel model, String folderPath) {
        PstExportEntry entry = new PstExportEntry();
        entry.kind = ExportItemKind.CONTACT;
        entry.folderPath = PstSaveSupport.safe(folderPath);
        entry.emailModel = null;
        entry.contactModel = model;
        entry.deleted = false;
        entry.estimatedBytes = PstSaveSupport.estimateContactSize(model);
        entry.rawMimeBytes = null;
        return entry;
    }

    /**
     * Example: with folderPath "Inbox/Projects" and no override, the result is "Inbox/Projects".
     * After copyWithOutputFolderPath("Dupes/Inbox") the result is "Dupes/Inbox".
     */
    public String getOutputFolderPath() {
        String override = PstSaveSupport.safe(outputFolderPathOverride);
        return override.isEmpty() ? PstSaveSupport.safe(folderPath) : override;
    }

    public boolean hasOutputFolderOverride() {
        return !PstSaveSupport.safe(outputFolderPathOverride).isEmpty();
    }

    /**
     * Builds a new entry; the source entry is left unchanged. Both entries share the same model
     * objects and the same raw MIME array, so changes made through one show up in the other.
     */
    public PstExportEntry copyWithOutputFolderPath(String outputFolderPath) {
        PstExportEntry copy = new PstExportEntry();
        copy.kind = this.kind;
        copy.folderPath = this.folderPath;
        copy.emailModel = this.emailModel;
        copy.contactModel = this.contactModel;
        copy.deleted = this.deleted;
        copy.estimatedBytes = this.estimatedBytes;
        copy.rawMimeBytes = this.rawMimeBytes;
        copy.outputFolderPathOverride = PstSaveSupport.safe(outputFolderPath);
        return copy;
    }

    public ExportItemKind getKind() {
        return kind;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public EmailModel getEmailModel() {
        return emailModel;
    }

    public ContactModel getContactModel() {
        return contactModel;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getEstimatedBytes() {
        return estimatedBytes;
    }

    public void setEstimatedBytes(long estimatedBytes) {
        // Negative values are clamped, so -5 is stored as 0.
        this.estimatedBytes = Math.max(0L, estimatedBytes);
    }

    public byte[] getRawMimeBytes() {
        return rawMimeBytes;
    }

    public void setRawMimeBytes(byte[] rawMimeBytes) {
        this.rawMimeBytes = rawMimeBytes;
    }

    public void setKind(ExportItemKind kind) {
        this.kind = kind;
    }
}
