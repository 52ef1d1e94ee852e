package com.jalnotor.export.office365;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps PST folder paths/names to Microsoft Graph API well-known folder IDs or names.
 */
public class Office365FolderMapper {

    /**
     * Keys are lower-case folder names in several languages; values are Graph well-known folder
     * names. Several keys share one value, and isWellKnownFolder checks the values.
     */
    private static final Map<String, String> WELL_KNOWN = new HashMap<>();

    static {
        WELL_KNOWN.put("inbox",             "inbox");
        WELL_KNOWN.put("drafts",            "drafts");
        WELL_KNOWN.put("draft",             "drafts");
        WELL_KNOWN.put("sent items",        "sentitems");
        WELL_KNOWN.put("sent",              "sentitems");
        WELL_KNOWN.put("sent mail",         "sentitems");
        WELL_KNOWN.put("deleted items",     "deleteditems");
        WELL_KNOWN.put("deleted",           "deleteditems");
        WELL_KNOWN.put("trash",             "deleteditems");
        WELL_KNOWN.put("junk e-mail",       "junkemail");
        WELL_KNOWN.put("junk email",        "junkemail");
        WELL_KNOWN.put("spam",              "junkemail");
        WELL_KNOWN.put("junk",              "junkemail");
        WELL_KNOWN.put("outbox",            "outbox");
        WELL_KNOWN.put("archive",           "archive");
        WELL_KNOWN.put("archived",          "archive");
        WELL_KNOWN.put("clutter",           "clutter");
        WELL_KNOWN.put("conversation history", "conversationhistory");
        WELL_KNOWN.put("notes",             "notes");
        WELL_KNOWN.put("tasks",             "tasks");
        WELL_KNOWN.put("posteingang",       "inbox");
        WELL_KNOWN.put("gesendete elemente","sentitems");
        WELL_KNOWN.put("entwürfe",          "drafts");
        WELL_KNOWN.put("gelöschte elemente","deleteditems");
        WELL_KNOWN.put("bandeja de entrada","inbox");
        WELL_KNOWN.put("enviados",          "sentitems");
        WELL_KNOWN.put("messagerie entrant","inbox");
        WELL_KNOWN.put("posta in arrivo",   "inbox");
    }

    /**
     * Compared in lower case, and only as leading segments followed by "/".
     */
    private static final Set<String> ROOT_WRAPPER_LABELS = new HashSet<>(Arrays.asList(
        "top of personal folders",
        "top of outlook data file",
        "personal folders",
        "outlook data file",
        "mailbox",
        "recovered folder",
        "recovered personal folders",
        "lost and found"
    ));

    /**
     * Maps a PST folder path to a Graph well-known folder name or path string.
     * Strips root wrapper labels (e.g. "Top of Personal Folders/") before mapping.
     * For well-known folders returns the Graph name (e.g. "inbox").
     * For others strips common prefixes and returns the path as-is.
     */
    public String mapFolderPath(String pstFolderPath) {
        // Null or blank paths go to the inbox.
        if (pstFolderPath == null || pstFolderPath.trim().isEmpty()) return "inbox";
        // Backslash paths are normalised to "/" before prefixes are stripped.
        String path = pstFolderPath.replace("\\", "/").trim();

        // Step 1: Strip leading root wrapper labels
        // e.g. "Top of Personal Folders/Inbox" → "Inbox"
        //      "Top of Outlook Data File/Personal Folder/Inbox" → "Personal Folder/Inbox"
        path = stripRootPrefixes(path);

        // For example, "Top of Personal Folders/" strips to "" and maps to inbox. A wrapper label
        // with no trailing slash is kept as is.
        if (path.isEmpty()) return "inbox";

        String lower = path.toLowerCase(Locale.ENGLISH);
        // Whole-path match first, e.g. "Sent Items" → "sentitems".
        if (WELL_KNOWN.containsKey(lower)) return WELL_KNOWN.get(lower);

        // After stripping, check last segment of the path for well-known names
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash >= 0) {
            String lastSegment = path.substring(lastSlash + 1).trim().toLowerCase(Locale.ENGLISH);
            if (WELL_KNOWN.containsKey(lastSegment)) {
                // Only return the well-known ID if the path holds a single slash
                // (i.e. it's a top-level folder). Deeper sub-folders
                // must NOT collapse to the well-known ID.
                boolean isTopLevel = (lastSlash == 0) || (path.indexOf('/') == lastSlash);
                // For example, "Personal Folder/Inbox" → "inbox", but "A/B/Inbox" is returned
                // unchanged as a path.
                if (isTopLevel) return WELL_KNOWN.get(lastSegment);
            }
        }

        // Return cleaned path (forward slashes) for display name resolution on Graph
        return path;
    }

    public boolean isWellKnownFolder(String resolvedFolderId) {
        if (resolvedFolderId == null) return false;
        // Only map values are checked. "Inbox" → true, but "Sent Items" → false because that is a
        // key, not a value.
        return WELL_KNOWN.containsValue(resolvedFolderId.toLowerCase(Locale.ENGLISH));
    }

    public String getWellKnownId(String pstFolderDisplayName) {
        if (pstFolderDisplayName == null) return null;
        // Looks up a single name, not a path; no wrapper labels are stripped here.
        return WELL_KNOWN.get(pstFolderDisplayName.trim().toLowerCase(Locale.ENGLISH));
    }

    // -----------------------------------------------------------------------
    // JSON builders for contacts / events / tasks
    // -----------------------------------------------------------------------

    public static String buildContactJson(String displayName, String givenName,
            String surname, String email1, String company) {
        StringBuilder sb = new StringBuilder("{");
        // Name, surname and company are always written, whatever their value. The email entry is
        // added only when non-blank and reuses displayName as its name.
        sb.append("\"displayName\":\"").append(esc(displayName)).append("\"");
        sb.append(",\"givenName\":\"").append(esc(givenName)).append("\"");
        sb.append(",\"surname\":\"").append(esc(surname)).append("\"");
        sb.append(",\"companyName\":\"").append(esc(company)).append("\"");
        if (email1 != null && !email1.trim().isEmpty()) {
            sb.append(",\"emailAddresses\":[{\"address\":\"").append(esc(email1))
              .append("\",\"name\":\"").append(esc(displayName)).append("\"}]");
        }
        sb.append("}");
        return sb.toString();
    }

    public static String buildEventJson(String subject, String body,
            String startIso, String endIso, String location, String timeZone) {
        // A missing time zone defaults to "UTC" and a null body becomes empty.
        if (timeZone == null || timeZone.isEmpty()) timeZone = "UTC";
        if (body == null) body = "";
        // Detect HTML content by looking for common HTML tags
        boolean isHtml = body.trim().startsWith("<") || body.contains("<html") || body.contains("<body")
                      || body.contains("<p>") || body.contains("<br") || body.contains("<div");
        // The body counts as HTML when any of the listed tags appears, or when it starts with "<"
        // after trimming; for example, "<3 thanks" is sent as HTML.
        String contentType = isHtml ? "html" : "text";
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"subject\":\"").append(esc(subject)).append("\"");
        sb.append(",\"body\":{\"contentType\":\"").append(contentType)
          .append("\",\"content\":\"").append(esc(body)).append("\"}");
        sb.append(",\"start\":{\"dateTime\":\"").append(esc(startIso))
          .append("\",\"timeZone\":\"").append(esc(timeZone)).append("\"}");
        sb.append(",\"end\":{\"dateTime\":\"").append(esc(endIso))
          .append("\",\"timeZone\":\"").append(esc(timeZone)).append("\"}");
        if (location != null && !location.trim().isEmpty()) {
            sb.append(",\"location\":{\"displayName\":\"").append(esc(location)).append("\"}");
        }
        // Always false, so no responses are requested for imported events.
        sb.append(",\"responseRequested\":false");
        sb.append("}");
        return sb.toString();
    }

    public static String buildTaskJson(String title, String body,
            String dueDate, String status) {
        // A blank status defaults to "notStarted". The due date is always tagged as UTC.
        if (status == null || status.trim().isEmpty()) status = "notStarted";
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"title\":\"").append(esc(title)).append("\"");
        if (body != null && !body.trim().isEmpty()) {
            sb.append(",\"body\":{\"contentType\":\"text\",\"content\":\"").append(esc(body)).append("\"}");
        }
        if (dueDate != null && !dueDate.trim().isEmpty()) {
            sb.append(",\"dueDateTime\":{\"dateTime\":\"").append(esc(dueDate))
              .append("\",\"timeZone\":\"UTC\"}");
        }
        sb.append(",\"status\":\"").append(esc(status)).append("\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Strips leading PST root container labels from a "/"-separated folder path.
     *
     * Examples:
     *   "Top of Personal Folders/Inbox"                → "Inbox"
     *   "Top of Outlook Data File/Retail Survey/TBT"   → "Retail Survey/TBT"
     *   "Mailbox - user/Inbox"                          → "Inbox"
     *   "Inbox/Sub"                                     → "Inbox/Sub" (unchanged)
     */
    public String stripRootPrefixes(String path) {
        if (path == null) return "";
        String p = path.trim();

        // Strip "Mailbox - xxx/" prefix
        if (p.regionMatches(true, 0, "Mailbox - ", 0, "Mailbox - ".length())) {
            // The "Mailbox - " prefix is matched ignoring case. Without a slash, the whole path
            // becomes "".
            int firstSlash = p.indexOf('/');
            p = firstSlash >= 0 ? p.substring(firstSlash + 1) : "";
        }

        // Repeatedly strip leading root-wrapper segments
        boolean changed = true;
        // Repeats so that stacked wrappers collapse, e.g. "Top of Outlook Data File/Personal
        // Folders/Inbox" → "Inbox". A final segment with no slash after it is never stripped.
        while (changed) {
            changed = false;
            // A leading slash is dropped on every pass so the next segment can be tested.
            if (p.startsWith("/")) { p = p.substring(1); }
            int slash = p.indexOf('/');
            if (slash >= 0) {
                String seg = p.substring(0, slash).trim().toLowerCase(Locale.ENGLISH);
                if (ROOT_WRAPPER_LABELS.contains(seg)) {
                    p = p.substring(slash + 1);
                    changed = true;
                }
            }
        }
        return p.trim();
    }

    private static String esc(String v) {
        // All JSON string escaping goes through Office365GraphClient.escapeJson.
        return Office365GraphClient.escapeJson(v);
    }
}
