/*
 * Picks a display folder name for a recovered email model. A non-empty source folder name decides
 * alone through keyword matching; only when it is blank do the message class, the HTML-stripped
 * body and the subject choose Tasks, Calendar, Contacts or Notes, in that order of precedence.
 * Anything unmatched, or a null model, lands in Recovered Items.
 */
package com.jalnotor.builder;

import com.quaderix.model.EmailModel;

import java.util.Locale;

public class RecoveredFolderClassifier {

    public static String classify(EmailModel model) {
        if (model == null) return "Recovered Items";

        String folder = safe(model.getFolder());
        String messageClass = safe(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String subject = safe(model.getSubject()).toLowerCase(Locale.ROOT);
        // Tags and the &nbsp; and &amp; entities are stripped before searching for iCalendar
        // markers such as "begin:vevent".
        String body = stripHtml(safe(model.getBody())).toLowerCase(Locale.ROOT);

        if (!folder.isEmpty()) {
            return normalizeFolder(folder);
        }

        // Checks run in order and the first match wins, so a message class containing both "task"
        // and "meeting" goes to Tasks.
        if (messageClass.contains("task")) {
            return "Tasks";
        }

        if (messageClass.contains("appointment")
                || messageClass.contains("schedule")
                || messageClass.contains("meeting")
                || body.contains("begin:vcalendar")
                || body.contains("begin:vevent")
                || body.contains("dtstart")
                || subject.contains("holiday")
                || subject.contains("birthday")) {
            return "Calendar";
        }

        if (messageClass.contains("contact")) {
            return "Contacts";
        }

        if (messageClass.contains("stickynote")) {
            return "Notes";
        }

        return "Recovered Items";
    }

    /**
     * Matches on the raw folder name, so "Recoverable Items" counts here even though
     * normalizeFolder maps that name to Recovered Items.
     */
    public static boolean isDeletedCandidate(EmailModel model) {
        if (model == null) return false;
        String folder = safe(model.getFolder()).toLowerCase(Locale.ROOT);
        return folder.contains("deleted")
                || folder.contains("trash")
                || folder.contains("recoverable items");
    }

    /**
     * Keyword checks run top to bottom, so "Sent Deleted" gives Deleted Items and "Inbox Sent"
     * gives Inbox; "notes" must be the whole name, so "Notes Archive" gives Recovered Items.
     */
    private static String normalizeFolder(String folder) {
        String f = safe(folder).toLowerCase(Locale.ROOT);

        if (f.contains("deleted") || f.contains("trash")) return "Deleted Items";
        if (f.contains("task")) return "Tasks";
        if (f.contains("calendar")) return "Calendar";
        if (f.contains("contact")) return "Contacts";
        if (f.contains("stickynote") || f.equals("notes")) return "Notes";
        if (f.contains("inbox")) return "Inbox";
        if (f.contains("sent")) return "Sent Items";

        return "Recovered Items";
    }

    /**
     * The (?is) flags make the tag pattern case-insensitive and let a tag span newlines; runs of
     * two or more whitespace characters then collapse to one space.
     */
    private static String stripHtml(String text) {
        if (text == null) return "";
        return text
                .replaceAll("(?is)<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }
}
