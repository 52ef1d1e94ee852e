package com.aspose.email;

import com.pff.PSTAttachment;
import com.pff.PSTMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Aspose.Email's MapiAttachment (not served by any registry): one attachment of a
 * MapiMessage, read through java-libpst's PSTAttachment. An embedded item has no binary data of
 * its own; it is reached through getObjectData, and save writes it as .eml.
 */
public class MapiAttachment {

    private final PSTAttachment attachment;

    MapiAttachment(PSTAttachment attachment) {
        this.attachment = attachment;
    }

    public String getDisplayName() {
        return attachment.getDisplayName();
    }

    public String getFileName() {
        return attachment.getFilename();
    }

    public String getLongFileName() {
        return attachment.getLongFilename();
    }

    public String getMimeTag() {
        return attachment.getMimeTag();
    }

    /**
     * PR_ATTACH_EXTENSION (0x3703), with its dot, or null when the attachment has none.
     */
    public String getExtension() {
        return new MapiPropertyCollection(attachment).stringValue(0x3703001FL);
    }

    public byte[] getBinaryData() {
        if (isEmbeddedMessage()) {
            return null;
        }
        try (InputStream in = attachment.getFileInputStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void save(OutputStream stream) {
        try {
            if (isEmbeddedMessage()) {
                embeddedMessage().save(stream);
            } else {
                stream.write(getBinaryData());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Present for an embedded item or an OLE object, null for a plain file.
     */
    public MapiAttachmentObjectData getObjectData() {
        int method = attachment.getAttachMethod();
        if (method == PSTAttachment.ATTACHMENT_METHOD_EMBEDDED || method == PSTAttachment.ATTACHMENT_METHOD_OLE) {
            return new MapiAttachmentObjectData(this);
        }
        return null;
    }

    boolean isEmbeddedMessage() {
        return attachment.getAttachMethod() == PSTAttachment.ATTACHMENT_METHOD_EMBEDDED;
    }

    MapiMessage embeddedMessage() {
        try {
            PSTMessage embedded = attachment.getEmbeddedPSTMessage();
            return embedded == null ? null : new MapiMessage(embedded);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The MIME attachment for MapiMessage.toMailMessage: an embedded item as message/rfc822, a
     * file with its MIME tag; null when there is nothing to attach.
     */
    Attachment toMailAttachment() {
        String name = firstNonBlank(getLongFileName(), getFileName(), getDisplayName(), "attachment");
        if (isEmbeddedMessage()) {
            MapiMessage embedded = embeddedMessage();
            if (embedded == null) {
                return null;
            }
            ByteArrayOutputStream eml = new ByteArrayOutputStream();
            embedded.save(eml);
            String subject = firstNonBlank(embedded.getSubject(), name);
            return new Attachment(subject + ".eml", eml.toByteArray(), "message/rfc822");
        }
        byte[] data = getBinaryData();
        if (data == null) {
            return null;
        }
        return new Attachment(name, data, firstNonBlank(getMimeTag(), null));
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }
}
