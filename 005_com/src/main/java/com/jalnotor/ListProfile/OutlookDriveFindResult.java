/*
 * Wraps one found Outlook data file and its health status, and turns them into the texts shown for
 * it: name, path, size, type, date and status. Text getters return an empty string (or PST for the
 * type) when the file is null. Size and date also return an empty string when the file no longer
 * exists.
 */
package com.jalnotor.ListProfile;

import com.valredex.pst.activation.AllData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OutlookDriveFindResult {

    private final File file;
    private final OutlookPstHealthStatus status;

    public OutlookDriveFindResult(File file, OutlookPstHealthStatus status) {
        this.file = file;
        this.status = status;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file == null ? "" : file.getName();
    }

    public String getPath() {
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Uses binary units and picks the largest unit that is at least one. Example: 1536 bytes gives
     * 1.5 KB, shown as 1.50 KB, while 500 bytes stays 500 B. The decimal separator follows the
     * default locale.
     */
    public String getSizeText() {

        if (file == null || !file.exists()) {
            return "";
        }

        long bytes = file.length();

        double kb = bytes / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;

        if (gb >= 1.0) {
            return String.format("%.2f GB", gb);
        }

        if (mb >= 1.0) {
            return String.format("%.2f MB", mb);
        }

        if (kb >= 1.0) {
            return String.format("%.2f KB", kb);
        }

        return bytes + " B";
    }
    /**
     * An .ost file is reported as OST only when AllData.isOstEnabled() is true; every other case
     * is reported as PST.
     */
    public String getType() {

        if (file == null) {
            return "PST";
        }

        String name = file.getName().toLowerCase();

        if (name.endsWith(".ost") && AllData.isOstEnabled()) {
            return "OST";
        }

        return "PST";
    }

    /**
     * Formats the file's last-modified time in the default time zone.
     */
    public String getCreatedText() {

        if (file == null || !file.exists()) {
            return "";
        }

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(file.lastModified()));
        } catch (Exception e) {
            return "";
        }
    }
    public OutlookPstHealthStatus getStatus() {
        return status;
    }

    public String getStatusText() {
        return status == null ? "" : status.getDisplayText();
    }
}
