/*
 * Holds a contact's e-mail entry as four texts, each returned unchanged by its getter.
 */
package com.aspose.email;

/**
 * Stand-in for one e-mail address of an Aspose.Email MapiContact (not served by any registry).
 */
public class MapiContactElectronicAddress {

    private final String displayName;
    private final String emailAddress;
    private final String addressType;
    private final String originalDisplayName;

    MapiContactElectronicAddress(String displayName, String emailAddress, String addressType,
            String originalDisplayName) {
        this.displayName = displayName;
        this.emailAddress = emailAddress;
        this.addressType = addressType;
        this.originalDisplayName = originalDisplayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getOriginalDisplayName() {
        return originalDisplayName;
    }
}
