package com.aspose.email;

import com.pff.PSTContact;

/**
 * Stand-in for the postal addresses of an Aspose.Email MapiContact (not served by any registry).
 */
public class MapiContactPhysicalAddresses {

    private final PSTContact contact;

    MapiContactPhysicalAddresses(PSTContact contact) {
        this.contact = contact;
    }

    public MapiContactPhysicalAddress getWorkAddress() {
        return new MapiContactPhysicalAddress(contact.getWorkAddress());
    }

    public MapiContactPhysicalAddress getOtherAddress() {
        return new MapiContactPhysicalAddress(contact.getOtherAddress());
    }
}
