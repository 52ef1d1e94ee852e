/*
 * Assigns a non-negative heuristic usefulness score to a recovered EmailModel. score reads the
 * model's fields and turns nulls into empty strings. It strips tags from the body, then classifies
 * the item as calendar-, contact- or task-like from its message class and folder, and for calendar
 * items also from subject and body keywords. It adds points for readable or present fields and for
 * each matching category's own fields, subtracts points for placeholder subjects and garbled text,
 * and clamps the total at zero. The helper predicates depend only on their inputs and share no
 * state.
 */
package com.quaderix.util;

import com.quaderix.model.EmailModel;

import java.util.Locale;

public class RecoveredItemScorer {

    /**
     * A null model scores 0. The categories are not exclusive: a class containing both "task" and
     * "contact" earns both bonus sets, so there is no fixed upper bound before the clamp.
     */
    public static int score(EmailModel model) {

        if (model == null) {
            return 0;
        }

        int score = 0;

        String subject = safe(model.getSubject());
        String from = safe(model.getFrom());
        String to = safe(model.getTo());
        // The body is tag-stripped before the readability and garbage checks, so markup alone
        // cannot satisfy the body test.
        String body = stripHtml(safe(model.getBody()));
        String messageClass = safe(model.getMessageClass());
        String folder = safe(model.getFolder());

        String calStart = safe(model.getCalendarStart());
        String calEnd = safe(model.getCalendarEnd());
        String calLocation = safe(model.getCalendarLocation());

        String taskStart = safe(model.getTaskStartDate());
        String taskDue = safe(model.getTaskDueDate());
        String taskStatus = safe(model.getTaskStatus());
        String taskPercent = safe(model.getTaskPercentComplete());

        // Each flag is computed independently from the model, so one item can be several kinds at
        // once.
        boolean calendarLike = looksCalendarLike(model);
        boolean contactLike = looksContactLike(model);
        boolean taskLike = looksTaskLike(model);

        // Basic useful fields
        if (looksReadable(subject, 6)) {
            score += 25;
        }

        if (looksLikeEmailOrName(from)) {
            score += 20;
        }

        if (looksLikeEmailOrName(to)) {
            score += 10;
        }

        // With minLength 80, looksReadable also needs at least 40 letters or digits after
        // trimming.
        if (looksReadable(body, 80)) {
            score += 20;
        }

        if (!safe(model.getDate()).isEmpty()) {
            score += 15;
        }

        // The prefix test is case-sensitive: "IPM.Note" earns 15, "ipm.note" earns nothing.
        if (messageClass.startsWith("IPM.")) {
            score += 15;
        }

        if (!folder.isEmpty()) {
            score += 5;
        }

        if (model.hasAttachment()) {
            score += 10;
        }

        // Calendar bonuses
        if (calendarLike) {
            score += 10;

            if (!calStart.isEmpty()) {
                score += 20;
            }

            if (!calEnd.isEmpty()) {
                score += 5;
            }

            if (looksReadable(calLocation, 3)) {
                score += 10;
            }

            if (looksReadable(subject, 4) && !calStart.isEmpty()) {
                score += 15;
            }
        }

        // Contact bonuses
        if (contactLike) {
            score += 10;

            if (messageClass.toLowerCase(Locale.ROOT).contains("contact")) {
                score += 15;
            }

            // The sender is rewarded a second time here, so a contact with a usable sender gains
            // 35 from it in total.
            if (looksLikeEmailOrName(from)) {
                score += 15;
            }

            // Even with minLength 3, looksReadable still requires 4 letters or digits, so a
            // subject like "Bob" gets no points here.
            if (looksReadable(subject, 3)) {
                score += 10;
            }
        }

        // Task bonuses
        if (taskLike) {
            score += 10;

            if (!taskStart.isEmpty()) {
                score += 10;
            }

            if (!taskDue.isEmpty()) {
                score += 10;
            }

            if (!taskStatus.isEmpty()) {
                score += 15;
            }

            if (!taskPercent.isEmpty()) {
                score += 5;
            }
        }

        // Generic placeholder penalties.
        // Calendar placeholders are penalised less.
        if (subject.equalsIgnoreCase("(Recovered Email)")) {
            score -= calendarLike ? 10 : 30;
        }

        if (subject.startsWith("Recovered from ")) {
            score -= calendarLike ? 5 : 20;
        }

        if (subject.startsWith("Recovered Email ")) {
            score -= calendarLike ? 5 : 20;
        }

        if (hasTooMuchGarbage(subject)) {
            score -= 25;
        }

        if (hasTooMuchGarbage(from)) {
            score -= 25;
        }

        if (hasTooMuchGarbage(to)) {
            score -= 20;
        }

        if (hasTooMuchGarbage(body)) {
            score -= 30;
        }

        // Example: a non-calendar item whose only field is the subject "(Recovered Email)" gets 25
        // for a readable subject and loses 30, giving -5, which is clamped to 0.
        return Math.max(score, 0);
    }

    private static boolean looksCalendarLike(EmailModel model) {

        if (model == null) {
            return false;
        }

        String cls = safe(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String folder = safe(model.getFolder()).toLowerCase(Locale.ROOT);
        String subject = safe(model.getSubject()).toLowerCase(Locale.ROOT);
        String body = stripHtml(safe(model.getBody())).toLowerCase(Locale.ROOT);

        // The subject and body are lowercased after stripping, so any of these keywords found
        // anywhere, such as "birthday" in a subject, marks the item as calendar-like.
        return cls.contains("appointment")
                || cls.contains("schedule")
                || cls.contains("meeting")
                || folder.contains("calendar")
                || subject.contains("holiday")
                || subject.contains("birthday")
                || body.contains("begin:vcalendar")
                || body.contains("begin:vevent")
                || body.contains("dtstart")
                || body.contains("meeting organizer")
                || body.contains("appointment");
    }

    private static boolean looksContactLike(EmailModel model) {

        if (model == null) {
            return false;
        }

        String cls = safe(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String folder = safe(model.getFolder()).toLowerCase(Locale.ROOT);

        return cls.contains("contact")
                || folder.contains("contact");
    }

    private static boolean looksTaskLike(EmailModel model) {

        if (model == null) {
            return false;
        }

        String cls = safe(model.getMessageClass()).toLowerCase(Locale.ROOT);
        String folder = safe(model.getFolder()).toLowerCase(Locale.ROOT);

        return cls.contains("task")
                || folder.contains("task");
    }

    private static boolean looksReadable(String text, int minLength) {

        if (text == null) {
            return false;
        }

        String t = text.trim();

        if (t.length() < minLength) {
            return false;
        }

        int alphaNum = 0;

        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            }
        }

        // Example: "Hi Bob" has length 6 and 5 alphanumerics, which is at least max(4, 3) = 4, so
        // it passes with minLength 6.
        return alphaNum >= Math.max(4, minLength / 2);
    }

    private static boolean looksLikeEmailOrName(String text) {

        if (text == null) {
            return false;
        }

        String t = text.trim();

        // Any "@" together with any "." counts, e.g. "a@b."; otherwise at least 5 letters are
        // needed, so "Bob" fails.
        if (t.contains("@") && t.contains(".")) {
            return true;
        }

        int letters = 0;

        for (char c : t.toCharArray()) {
            if (Character.isLetter(c)) {
                letters++;
            }
        }

        return letters >= 5;
    }

    private static boolean hasTooMuchGarbage(String text) {

        if (text == null || text.trim().isEmpty()) {
            return false;
        }

        String t = text.trim();
        int weird = 0;
        int alphaNum = 0;

        // Whitespace, letters, digits and the listed address and punctuation characters are never
        // counted as weird.
        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            } else if (!Character.isWhitespace(c)
                    && "@._,:;()/-<>".indexOf(c) < 0) {
                weird++;
            }
        }

        // A non-blank string with fewer than 2 letters or digits, such as "x" or "??", is always
        // treated as garbage.
        if (alphaNum < 2) {
            return true;
        }

        // Integer division: for "a?b?c" the limit is 5/5 = 1 and there are 2 weird chars, so it is
        // garbage.
        return weird > t.length() / 5;
    }

    private static String stripHtml(String text) {

        // Expects non-null input; callers pass it through safe() first. Only &nbsp; and &amp; are
        // decoded, and &nbsp; is replaced before &amp;.
        return text.replaceAll("(?is)<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    /**
     * Maps null to "" so every later check can call String methods without null tests.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
