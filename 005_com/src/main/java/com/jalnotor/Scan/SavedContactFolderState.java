package com.jalnotor.Scan;

import com.quaderix.model.ContactModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one folder of a saved scan, with the data file and the folder they came from.
 */
public class SavedContactFolderState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pstPath;
    private final String folderPath;
    private final List<ContactModel> contacts;

    public SavedContactFolderState(String pstPath, String folderPath, List<ContactModel> contacts) {
        this.pstPath = pstPath;
        this.folderPath = folderPath;
        this.contacts = new ArrayList<>(contacts);
    }

    public String getPstPath() {
        return pstPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public List<ContactModel> getContacts() {
        return contacts;
    }
}
