package com.aspose.email;

import com.pff.PSTRecipient;

/**
 * Stand-in for Aspose.Email's MapiRecipient (not served by any registry): one row of a message's
 * recipient table, read through java-libpst's PSTRecipient. The type is MAPI's: 1 = To, 2 = Cc,
 * 3 = Bcc.
 */
public class MapiRecipient {

    private final PSTRecipient recipient;

    MapiRecipient(PSTRecipient recipient) {
        this.recipient = recipient;
    }

    public String getDisplayName() {
        return recipient.getDisplayName();
    }

    public String getEmailAddress() {
        return recipient.getEmailAddress();
    }

    public int getRecipientType() {
        return recipient.getRecipientType();
    }

    public MapiPropertyCollection getProperties() {
        return new MapiPropertyCollection(recipient);
    }
}
