package com.aspose.email;

import java.util.List;

/**
 * Stand-in for Aspose.Email's MapiRecipientCollection (not served by any registry): the
 * recipients of a MapiMessage.
 */
public class MapiRecipientCollection {

    private final List<MapiRecipient> recipients;

    MapiRecipientCollection(List<MapiRecipient> recipients) {
        this.recipients = recipients;
    }

    public int size() {
        return recipients.size();
    }

    public MapiRecipient get_Item(int index) {
        return recipients.get(index);
    }
}
