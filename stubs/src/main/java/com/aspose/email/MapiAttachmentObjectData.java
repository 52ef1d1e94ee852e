package com.aspose.email;

/**
 * Stand-in for the object data of an Aspose.Email MapiAttachment (not served by any registry): an
 * embedded Outlook item, or the bytes of an OLE object.
 */
public class MapiAttachmentObjectData {

    private final MapiAttachment attachment;

    MapiAttachmentObjectData(MapiAttachment attachment) {
        this.attachment = attachment;
    }

    public boolean isOutlookMessage() {
        return attachment.isEmbeddedMessage();
    }

    /**
     * The OLE object's bytes; null for an embedded item (see toMapiMessage).
     */
    public byte[] getData() {
        return attachment.getBinaryData();
    }

    public MapiMessage toMapiMessage() {
        return attachment.isEmbeddedMessage() ? attachment.embeddedMessage() : null;
    }
}
