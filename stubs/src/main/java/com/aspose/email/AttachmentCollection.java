package com.aspose.email;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Email's AttachmentCollection (not served by any registry): the files
 * attached to a MailMessage.
 */
public class AttachmentCollection {

    private final List<Attachment> attachments = new ArrayList<>();

    public void addItem(Attachment attachment) {
        attachments.add(attachment);
    }

    List<Attachment> list() {
        return attachments;
    }
}
