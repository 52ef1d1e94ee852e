/*
 * Holds one profile's display name, data file path and health status, normalized on construction
 * so no getter returns null. A blank name becomes Outlook, a null path becomes empty, and a null
 * status becomes CORRUPTED.
 */
package com.jalnotor.ListProfile;

import java.io.File;

public class OutlookProfileEntry {

    private final String profileName;
    private final String filePath;
    private final OutlookPstHealthStatus status;

    public OutlookProfileEntry(String profileName, String filePath, OutlookPstHealthStatus status) {
        this.profileName = (profileName == null || profileName.trim().isEmpty()) ? "Outlook" : profileName.trim();
        this.filePath = filePath == null ? "" : filePath.trim();
        this.status = status == null ? OutlookPstHealthStatus.CORRUPTED : status;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public OutlookPstHealthStatus getStatus() {
        return status;
    }

    public String getStatusText() {
        return status.getDisplayText();
    }

    /**
     * An empty path gives a File with an empty path name.
     */
    public File toFile() {
        return new File(filePath);
    }
}
