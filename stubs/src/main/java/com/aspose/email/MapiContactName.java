package com.aspose.email;

import com.pff.PSTContact;

/**
 * Stand-in for the name part of an Aspose.Email MapiContact (not served by any registry).
 */
public class MapiContactName {

    private final PSTContact contact;

    MapiContactName(PSTContact contact) {
        this.contact = contact;
    }

    public String getDisplayName() {
        return contact.getDisplayName();
    }

    public String getGivenName() {
        return contact.getGivenName();
    }

    public String getSurname() {
        return contact.getSurname();
    }
}
