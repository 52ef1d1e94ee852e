/*
 * Picks a display name for a calendar item's sender from four candidates in a fixed order: sender
 * name, organizer name, the sender address or legacy DN, and then the folder display name. It
 * returns "Unknown" when none of them is useful. Each chosen value passes through clean, so
 * quotes, doubled spaces and all-caps text are normalized the same way whichever candidate won.
 */
package com.jalnotor.ui;

public final class CalendarFromResolver {

    private CalendarFromResolver() {
    }

    public static String resolveFrom(
            String senderName,
            String organizerName,
            String senderEmailOrLegacyDn,
            String folderDisplayName
    ) {

        if (isUseful(senderName)) {
            return clean(senderName);
        }

        if (isUseful(organizerName)) {
            return clean(organizerName);
        }

        if (isUseful(senderEmailOrLegacyDn)) {
            String value = senderEmailOrLegacyDn.trim();

            // For an address, the text before the first '@' is used. An input like "@host" leaves
            // an empty local part and falls through to the CN lookup and then to the whole trimmed
            // value.
            if (value.contains("@")) {
                String local = value.substring(0, value.indexOf('@')).trim();
                if (!local.isEmpty()) {
                    return clean(local);
                }
            }

            String cn = extractCn(value);
            if (isUseful(cn)) {
                return clean(cn);
            }

            return clean(value);
        }

        if (isUseful(folderDisplayName)) {
            String folder = folderDisplayName.trim();

            if (folder.contains("@")) {
                folder = folder.substring(0, folder.indexOf('@')).trim();
            }

            return clean(folder);
        }

        return "Unknown";
    }

    private static String extractCn(String legacyDn) {

        if (legacyDn == null) {
            return null;
        }

        String upper = legacyDn.toUpperCase();
        // Searches an upper-cased copy so that "/cn=" also matches, and the last occurrence wins:
        // "/O=A/CN=B/CN=JSMITH" yields "JSMITH". A "/CN=" at the very end returns null.
        int idx = upper.lastIndexOf("/CN=");

        if (idx < 0 || idx + 4 >= legacyDn.length()) {
            return null;
        }

        return legacyDn.substring(idx + 4).trim();
    }

    private static boolean isUseful(String s) {
        return s != null
                && !s.trim().isEmpty()
                && !"null".equalsIgnoreCase(s.trim());
    }

    private static String clean(String s) {

        if (s == null) {
            return "";
        }

        s = s.trim();
        s = s.replace("\"", "");
        s = s.replaceAll("\\s{2,}", " ");

        // If Outlook gives ALL CAPS, clean it a little.
        if (s.equals(s.toUpperCase()) && s.length() > 1) {
            // A string with no lowercase letters also counts, so "JOHN SMITH" becomes "John
            // smith". Single characters are left alone.
            s = s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        }

        return s;
    }
}
