/*
 * Serializable holder for one contact's name, e-mail, company and address fields, plus where the
 * item came from and a notes text. Callers fill it through setters and read it back through
 * getters, with no checks between fields. Only the notes text is normalised: its setter and its
 * getter both turn null into an empty string. The detail flag is never set by this class; callers
 * set it to record that the fuller fields have been filled.
 */
package com.quaderix.model;

public class ContactModel implements java.io.Serializable {
    /**
     * Fixed stream version: changing it makes previously serialized contacts unreadable by this
     * class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These three start as empty strings, but their setters store null as given, so a null can
     * still reach them.
     */
    private String itemType = "";
    private String sourceMessageClass = "";
    private String sourceFolderPath = "";
    /**
     * Starts as null, unlike the three fields above.
     */
    private String subject;

    private String notesText = "";
    /**
     * False until a caller sets it; nothing here reads or changes it.
     */
    private boolean detailLoaded = false;

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        this.detailLoaded = detailLoaded;
    }

    public String getNotesText() {
        // Repeats the setter's null check so callers get an empty string even if the field was
        // filled other than through the setter.
        return notesText == null ? "" : notesText;
    }

    public void setNotesText(String notesText) {
        this.notesText = notesText == null ? "" : notesText;
    }
/**
 * All fields from here on start as null, and their setters store null as given.
 */
private String displayName;
    private String givenName;
    private String surname;
    private String email1DisplayName;
    private String email1Address;
    private String email1AddressType;
    private String email1OriginalDisplayName;
    private String companyName;
    private String workAddress;
    private String otherAddress;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getGivenName() { return givenName; }
    public void setGivenName(String givenName) { this.givenName = givenName; }

    public String getSurname() { return surname; }
    public void setSurname(String surname) { this.surname = surname; }

    public String getEmail1DisplayName() { return email1DisplayName; }
    public void setEmail1DisplayName(String email1DisplayName) { this.email1DisplayName = email1DisplayName; }

    public String getEmail1Address() { return email1Address; }
    public void setEmail1Address(String email1Address) { this.email1Address = email1Address; }

    public String getEmail1AddressType() { return email1AddressType; }
    public void setEmail1AddressType(String email1AddressType) { this.email1AddressType = email1AddressType; }

    public String getEmail1OriginalDisplayName() { return email1OriginalDisplayName; }
    public void setEmail1OriginalDisplayName(String email1OriginalDisplayName) { this.email1OriginalDisplayName = email1OriginalDisplayName; }

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getWorkAddress() { return workAddress; }
    public void setWorkAddress(String workAddress) { this.workAddress = workAddress; }

    public String getOtherAddress() { return otherAddress; }
    public void setOtherAddress(String otherAddress) { this.otherAddress = otherAddress; }


    /**
     * No null normalisation here, despite the empty-string default.
     */
    public String getItemType() { return itemType; }
    public void setItemType(String itemType) { this.itemType = itemType; }

    public String getSourceMessageClass() { return sourceMessageClass; }
    public void setSourceMessageClass(String sourceMessageClass) { this.sourceMessageClass = sourceMessageClass; }


    public String getSourceFolderPath() { return sourceFolderPath; }
    public void setSourceFolderPath(String sourceFolderPath) { this.sourceFolderPath = sourceFolderPath; }

    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }

}
