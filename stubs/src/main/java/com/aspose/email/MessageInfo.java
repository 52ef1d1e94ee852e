package com.aspose.email;

/**
 * Stand-in for Aspose.Email's MessageInfo (not served by any registry): one entry of a folder's
 * contents, named by its entry id (the libpst descriptor node id as a decimal string).
 */
public class MessageInfo {

    private final String entryId;

    MessageInfo(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryIdString() {
        return entryId;
    }
}
