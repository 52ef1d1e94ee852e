package com.aspose.email;

import java.util.List;

/**
 * Stand-in for Aspose.Email's MapiAttachmentCollection (not served by any registry): the
 * attachments of a MapiMessage.
 */
public class MapiAttachmentCollection {

    private final List<MapiAttachment> attachments;

    MapiAttachmentCollection(List<MapiAttachment> attachments) {
        this.attachments = attachments;
    }

    public int size() {
        return attachments.size();
    }

    public MapiAttachment get_Item(int index) {
        return attachments.get(index);
    }
}
