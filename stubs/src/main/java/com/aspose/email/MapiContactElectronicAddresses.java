package com.aspose.email;

import com.pff.PSTContact;

/**
 * Stand-in for the e-mail addresses of an Aspose.Email MapiContact (not served by any registry);
 * the program reads the first one only.
 */
public class MapiContactElectronicAddresses {

    private final PSTContact contact;

    MapiContactElectronicAddresses(PSTContact contact) {
        this.contact = contact;
    }

    public MapiContactElectronicAddress getEmail1() {
        return new MapiContactElectronicAddress(contact.getEmail1DisplayName(), contact.getEmail1EmailAddress(),
                contact.getEmail1AddressType(), contact.getEmail1OriginalDisplayName());
    }
}
