package com.jalnotor.Scan;

import com.quaderix.model.EmailModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail-like items (messages, calendar items, tasks, notes) of one folder of a saved scan,
 * with the data file and the folder they came from.
 */
public class SavedFolderState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pstPath;
    private final String folderPath;
    private final List<EmailModel> items;

    public SavedFolderState(String pstPath, String folderPath, List<EmailModel> items) {
        this.pstPath = pstPath;
        this.folderPath = folderPath;
        this.items = new ArrayList<>(items);
    }

    public String getPstPath() {
        return pstPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public List<EmailModel> getItems() {
        return items;
    }
}
