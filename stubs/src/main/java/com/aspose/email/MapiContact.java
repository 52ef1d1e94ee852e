package com.aspose.email;

import com.pff.PSTContact;

/**
 * Stand-in for Aspose.Email's MapiContact (not served by any registry): a contact item, read
 * through java-libpst's PSTContact.
 */
public class MapiContact implements IMapiMessageItem {

    private final PSTContact contact;

    MapiContact(PSTContact contact) {
        this.contact = contact;
    }

    public MapiContactName getNameInfo() {
        return new MapiContactName(contact);
    }

    public MapiContactElectronicAddresses getElectronicAddresses() {
        return new MapiContactElectronicAddresses(contact);
    }

    public MapiContactPhysicalAddresses getPhysicalAddresses() {
        return new MapiContactPhysicalAddresses(contact);
    }

    /**
     * The company name, or none when it is blank.
     */
    public String[] getCompanies() {
        String company = contact.getCompanyName();
        return company == null || company.trim().isEmpty() ? new String[0] : new String[]{company};
    }
}
