/*
 * The three health results a checked Outlook data file can have, each carrying the label shown to
 * the user.
 */
package com.jalnotor.ListProfile;

public enum OutlookPstHealthStatus {

    HEALTHY("Healthy"),
    CORRUPTED("Corrupted"),
    IN_USE_BY_OUTLOOK("Open in Outlook");

    private final String displayText;

    OutlookPstHealthStatus(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }
}
