/*
 * Turns one recovered calendar item into a mail message that carries a plain-text view, an HTML
 * view and an iCalendar REQUEST view, plus raw headers that mark it as a meeting. The attachments
 * are then embedded, copied to a folder or dropped, according to the save criteria. Control runs
 * from build through sender and recipient setup, the three body builders, the alternate views and
 * the header pass, and ends with attachment handling. Almost every library call sits in its own
 * try block, so one failed setter leaves the rest of the message intact. The class keeps no state
 * between calls, and the same hash-based identifier serves as both the Message-ID and the
 * iCalendar UID.
 */
package com.jalnotor.PstToEml;

import com.aspose.email.AlternateView;
import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.jalnotor.save.PstSaveFilterCriteria;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stateless builder, so one instance can be reused for many items; only the attachment helpers
 * touch the file system.
 */
public class PstCalendarEmlBuilder {

    /**
     * Upper bound, in characters, applied to the plain and HTML bodies and views. The calendar
     * view is not truncated.
     */
    private static final int MAX_BODY_CHARS = 256_000;
    /**
     * 250 × 1024 × 1024 = 262,144,000 bytes; larger files are skipped when embedding but not when
     * exporting to a folder.
     */
    private static final long MAX_ATTACHMENT_BYTES = 250L * 1024L * 1024L;

    public MailMessage build(EmailModel model,
                             PstSaveFilterCriteria criteria,
                             File attachmentExportRoot) {
        // A null model is the only case that returns null. Every other input yields a message,
        // even when all fields are blank.
        if (model == null) return null;

        MailMessage message = new MailMessage();

        String subject = nonBlank(model.getSubject(), "Recovered Meeting");
        try {
            // 998 characters matches the mail line-length limit for a header line.
            message.setSubject(limit(subject, 998));
        } catch (Exception ignored) {
        }

        // The item's own date comes from the same multi-pattern parser as the meeting times. When
        // parsing fails, the current time is used, so sentDate is never null past this point.
        Date sentDate = resolveDate(model.getDate());
        if (sentDate == null) {
            sentDate = new Date();
        }
        try {
            message.setDate(sentDate);
        } catch (Exception ignored) {
        }

        try {
            message.setXMailer("Acme Mail Viewer - Calendar EML Export");
        } catch (Exception ignored) {
        }

        applyFrom(message, model);
        applyRecipients(message, model);

        // All three bodies are built before any view is added, so a failure in one view cannot
        // change the content of another.
        String plainBody = buildPlainBody(model);
        String htmlBody = buildHtmlBody(model);
        String calendarBody = buildCalendarIcs(model, sentDate);

        try {
            message.setBody(limit(plainBody, MAX_BODY_CHARS));
        } catch (Exception ignored) {
        }

        try {
            message.setHtmlBody(limit(htmlBody, MAX_BODY_CHARS));
        } catch (Exception ignored) {
        }

        try {
            // Clearing first means the views list holds only the three added below, in the order
            // plain, HTML, calendar.
            message.getAlternateViews().clear();
        } catch (Exception ignored) {
        }

        try {
            AlternateView plainView =
                    AlternateView.createAlternateViewFromString(limit(plainBody, MAX_BODY_CHARS), null, "text/plain");
            message.getAlternateViews().addItem(plainView);
        } catch (Exception ignored) {
        }

        try {
            AlternateView htmlView =
                    AlternateView.createAlternateViewFromString(limit(htmlBody, MAX_BODY_CHARS), null, "text/html");
            message.getAlternateViews().addItem(htmlView);
        } catch (Exception ignored) {
        }

        try {
            AlternateView calendarView =
                    AlternateView.createAlternateViewFromString(
                            calendarBody,
                            null,
                            "text/calendar; method=REQUEST; charset=UTF-8");
            message.getAlternateViews().addItem(calendarView);
        } catch (Exception ignored) {
        }

        // Headers are applied after the views so that the raw values set there are the last ones
        // written to the message.
        applyHeaders(message, model, sentDate, calendarBody);
        // Runs last. Its outcome never affects the returned message except by adding attachments.
        handleAttachments(message, model, criteria, attachmentExportRoot);

        return message;
    }

    /**
     * Picks the sender in priority order: the explicit email with the name or the email as label,
     * then the raw from text, then a placeholder address labelled with the name, the raw text or a
     * fixed label.
     */
    private void applyFrom(MailMessage message, EmailModel model) {
        String fromEmail = safe(model.getFromEmail());
        String fromName = safe(model.getFromName());
        String fromRaw = safe(model.getFrom());

        try {
            if (!fromEmail.isEmpty()) {
                message.setFrom(new MailAddress(fromEmail, nonBlank(fromName, fromEmail)));
                return;
            }

            if (looksLikeEmail(fromRaw)) {
                message.setFrom(new MailAddress(fromRaw, nonBlank(fromName, fromRaw)));
                return;
            }

            // From here on there is no usable address, so a placeholder mailbox on the local
            // domain carries whatever name is known.
            if (!fromName.isEmpty()) {
                message.setFrom(new MailAddress("no-reply@recovered.local", fromName));
                return;
            }

            if (!fromRaw.isEmpty()) {
                message.setFrom(new MailAddress("no-reply@recovered.local", fromRaw));
                return;
            }

            message.setFrom(new MailAddress("no-reply@recovered.local", "Recovered Organizer"));
        } catch (Exception ignored) {
        }
    }

    private boolean looksLikeEmail(String fromRaw) {
        return false;
    }

    /**
     * Adds one To entry per recipient token. Tokens without an address (no angle brackets and no
     * @) are dropped here, although the To header and the attendee lines keep them.
     */
    private void applyRecipients(MailMessage message, EmailModel model) {
        String rawTo = safe(model.getTo());
        List<String> recipients = splitRecipientTokens(rawTo);

        for (String token : recipients) {
            String email = extractEmailAddress(token);
            String display = extractDisplayName(token);

            if (email.isEmpty()) {
                continue;
            }

            try {
                if (!display.isEmpty()) {
                    // If building an address with a display name fails, the bare address is tried
                    // so that the recipient is still listed.
                    try {
                        message.getTo().addMailAddress(new MailAddress(email, display));
                    } catch (Exception ignored) {
                        message.getTo().add(email);
                    }
                } else {
                    message.getTo().add(email);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes raw header values derived from the model, which replace whatever the typed setters in
     * build produced.
     */
    private void applyHeaders(MailMessage message,
                              EmailModel model,
                              Date sentDate,
                              String icsBody) {

        // Drop the unsent-draft marker
        try {
            message.getHeaders().remove("X-Unsent");
        } catch (Exception ignored) {
        }

        try {
            // Uses the same quoted "name" <email> form as the address built in applyFrom, but
            // without its fallbacks.
            String fromHeader = buildFromHeader(model);
            if (!fromHeader.isEmpty()) {
                message.getHeaders().set("From", fromHeader);
            }
        } catch (Exception ignored) {
        }

        try {
            // Falls back to the raw To text when splitting leaves no tokens, for example a value
            // made only of commas and semicolons.
            String toHeader = buildRecipientHeaderValue(safe(model.getTo()));
            if (!toHeader.isEmpty()) {
                message.getHeaders().set("To", toHeader);
            } else if (!safe(model.getTo()).isEmpty()) {
                message.getHeaders().set("To", safe(model.getTo()));
            }
        } catch (Exception ignored) {
        }

        try {
            // Only a non-blank stored subject is written here; the default subject stays as build
            // set it.
            String subject = safe(model.getSubject());
            if (!subject.isEmpty()) {
                message.getHeaders().set("Subject", limit(subject, 998));
            }
        } catch (Exception ignored) {
        }

        try {
            message.getHeaders().set("Date", toRfc822Date(sentDate));
        } catch (Exception ignored) {
        }

        try {
            // buildMessageId always returns a bracketed value, so both the property and the raw
            // header are written. Doing both keeps them equal.
            String messageId = buildMessageId(model);
            if (!messageId.isEmpty()) {
                try {
                    message.setMessageId(messageId);
                } catch (Exception ignored) {
                }
                message.getHeaders().set("Message-ID", messageId);
            }
        } catch (Exception ignored) {
        }

        try {
            message.getHeaders().set("MIME-Version", "1.0");
        } catch (Exception ignored) {
        }

        // Explicit calendar/meeting markers
        try {
            // Content-Class and the inspector flag are the values mail clients read to treat the
            // message as a meeting request rather than ordinary mail.
            message.getHeaders().set("Content-Class", "urn:content-classes:calendarmessage");
        } catch (Exception ignored) {
        }

        try {
            message.getHeaders().set("X-MS-OLK-FORCEINSPECTOROPEN", "TRUE");
        } catch (Exception ignored) {
        }

        try {
            message.getHeaders().set("X-Mailer", "Acme Mail Viewer");
        } catch (Exception ignored) {
        }

        try {
            if (icsBody != null && !icsBody.trim().isEmpty()) {
                message.getHeaders().set("Content-Type", "multipart/alternative");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout: subject, a blank line, When, Location, Required, another blank line, then the body.
     * HTML bodies are reduced to text, and an empty body is replaced by a fixed marker.
     */
    private String buildPlainBody(EmailModel model) {
        StringBuilder sb = new StringBuilder();
        sb.append(nonBlank(model.getSubject(), "Recovered Meeting")).append("\n\n");
        sb.append("When: ").append(nonBlank(formatMeetingRange(model), "Not Available")).append("\n");
        sb.append("Location: ").append(nonBlank(model.getCalendarLocation(), "Not Available")).append("\n");
        // Required shows the raw To text as stored, not the parsed recipient list.
        sb.append("Required: ").append(nonBlank(model.getTo(), "Not Available")).append("\n\n");

        String body = safe(model.getBody());
        if (looksLikeHtml(body)) {
            body = htmlToPlainText(body);
        }

        if (body.isEmpty()) {
            body = "[Recovered Calendar Item]";
        }

        sb.append(body);
        return sb.toString();
    }

    /**
     * The header fields are HTML-escaped, but a body already detected as HTML is inserted
     * unchanged after the rule. Only plain bodies are converted and escaped.
     */
    private String buildHtmlBody(EmailModel model) {
        String subject = escapeHtml(nonBlank(model.getSubject(), "Recovered Meeting"));
        String when = escapeHtml(nonBlank(formatMeetingRange(model), "Not Available"));
        String location = escapeHtml(nonBlank(model.getCalendarLocation(), "Not Available"));
        String required = escapeHtml(nonBlank(model.getTo(), "Not Available"));

        String body = safe(model.getBody());
        if (!looksLikeHtml(body)) {
            body = plainTextToHtml(nonBlank(body, "[Recovered Calendar Item]"));
        }

        return "<html><body style='font-family:Segoe UI,Arial,sans-serif; font-size:10pt;'>"
                + "<div style='margin-bottom:12px;'><b>" + subject + "</b></div>"
                + "<div><b>When:</b> " + when + "</div>"
                + "<div><b>Location:</b> " + location + "</div>"
                + "<div><b>Required:</b> " + required + "</div>"
                + "<hr/>"
                + body
                + "</body></html>";
    }

    /**
     * Builds one VEVENT with CRLF line endings. A missing start falls back to the created date or
     * to now, and a missing end is start plus 60 × 60 × 1000 = 3,600,000 ms, so the default
     * meeting lasts one hour.
     */
    private String buildCalendarIcs(EmailModel model, Date createdDate) {
        Date start = resolveDate(model.getCalendarStart());
        Date end = resolveDate(model.getCalendarEnd());

        if (start == null) {
            start = createdDate != null ? createdDate : new Date();
        }
        if (end == null) {
            end = new Date(start.getTime() + 60L * 60L * 1000L);
        }

        // The UID is the Message-ID without its angle brackets, so re-exporting the same item
        // gives the same UID.
        String uid = sanitizeUid(buildMessageId(model));
        String organizerEmail = nonBlank(safe(model.getFromEmail()), "no-reply@recovered.local");
        // nonBlank takes several candidates and returns the first non-blank one: the name, then
        // the raw from text, then the fixed label.
        String organizerName = nonBlank(safe(model.getFromName()), safe(model.getFrom()), "Recovered Organizer");
        String summary = escapeIcs(nonBlank(model.getSubject(), "Recovered Meeting"));
        String location = escapeIcs(nonBlank(model.getCalendarLocation(), ""));
        String description = escapeIcs(buildIcsDescription(model));

        List<String> attendeeLines = buildAttendeeLines(model.getTo());

        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCALENDAR\r\n");
        sb.append("PRODID:-//Acme Mail Viewer//Calendar Export//EN\r\n");
        sb.append("VERSION:2.0\r\n");
        sb.append("CALSCALE:GREGORIAN\r\n");
        sb.append("METHOD:REQUEST\r\n");
        sb.append("BEGIN:VEVENT\r\n");
        sb.append("UID:").append(uid).append("\r\n");
        // DTSTAMP uses the message date passed in from build, not the meeting start.
        sb.append("DTSTAMP:").append(toIcsUtc(createdDate != null ? createdDate : new Date())).append("\r\n");
        sb.append("DTSTART:").append(toIcsUtc(start)).append("\r\n");
        sb.append("DTEND:").append(toIcsUtc(end)).append("\r\n");
        sb.append("SUMMARY:").append(summary).append("\r\n");

        // LOCATION is omitted when blank. DESCRIPTION is never empty, because buildIcsDescription
        // falls back to a marker.
        if (!location.isEmpty()) {
            sb.append("LOCATION:").append(location).append("\r\n");
        }
        if (!description.isEmpty()) {
            sb.append("DESCRIPTION:").append(description).append("\r\n");
        }

        sb.append("ORGANIZER;CN=")
                .append(escapeIcs(organizerName))
                .append(":MAILTO:")
                .append(organizerEmail)
                .append("\r\n");

        for (String attendeeLine : attendeeLines) {
            sb.append(attendeeLine).append("\r\n");
        }

        sb.append("STATUS:CONFIRMED\r\n");
        sb.append("SEQUENCE:0\r\n");
        sb.append("TRANSP:OPAQUE\r\n");
        sb.append("END:VEVENT\r\n");
        sb.append("END:VCALENDAR\r\n");

        return sb.toString();
    }

    /**
     * One attendee line per token, all marked as required and needing a reply. A token without an
     * address keeps its raw text as CN and uses the placeholder mailbox, so no recipient is lost
     * from the invite.
     */
    private List<String> buildAttendeeLines(String recipientsText) {
        List<String> result = new ArrayList<>();
        List<String> recipients = splitRecipientTokens(recipientsText);

        for (String token : recipients) {
            String raw = safe(token);
            if (raw.isEmpty()) continue;

            String email = extractEmailAddress(raw);
            String display = extractDisplayName(raw);

            if (!email.isEmpty()) {
                result.add("ATTENDEE;CN=" + escapeIcs(nonBlank(display, email))
                        + ";ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:" + email);
            } else {
                result.add("ATTENDEE;CN=" + escapeIcs(raw)
                        + ";ROLE=REQ-PARTICIPANT;PARTSTAT=NEEDS-ACTION;RSVP=TRUE:MAILTO:no-reply@recovered.local");
            }
        }

        return result;
    }

    /**
     * Any mode other than the two named ones, including a null mode, embeds the attachments. A
     * null criteria skips attachments entirely.
     */
    private void handleAttachments(MailMessage message,
                                   EmailModel model,
                                   PstSaveFilterCriteria criteria,
                                   File attachmentExportRoot) {
        if (message == null || model == null || criteria == null) return;

        PstSaveFilterCriteria.AttachmentMode mode = criteria.getAttachmentMode();
        if (mode == PstSaveFilterCriteria.AttachmentMode.EXCLUDE_FROM_PST) {
            return;
        }
        if (mode == PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER) {
            exportAttachmentsToFolder(model, attachmentExportRoot);
            return;
        }

        addAttachmentsToEml(message, model);
    }

    /**
     * Paths and names are parallel lists matched by index. A name overrides the file name only
     * when it exists at that index and is not blank.
     */
    private void addAttachmentsToEml(MailMessage message, EmailModel model) {
        List<String> paths = model.getAttachmentPaths();
        if (paths == null || paths.isEmpty()) return;

        List<String> names = model.getAttachmentNames();

        for (int i = 0; i < paths.size(); i++) {
            try {
                String path = paths.get(i);
                if (path == null || path.trim().isEmpty()) continue;

                File file = new File(path);
                // Missing files, directories, empty files and files over MAX_ATTACHMENT_BYTES are
                // skipped silently.
                if (!file.exists() || !file.isFile() || file.length() <= 0L || file.length() > MAX_ATTACHMENT_BYTES) {
                    continue;
                }

                String fileName = file.getName();
                if (names != null && i < names.size() && names.get(i) != null && !names.get(i).trim().isEmpty()) {
                    fileName = names.get(i).trim();
                }

                Attachment attachment = new Attachment(file.getAbsolutePath());
                try {
                    attachment.setName(fileName);
                } catch (Exception ignored) {
                }

                // Each attachment has its own try block, so one unreadable file does not stop the
                // rest.
                message.getAttachments().addItem(attachment);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies each attachment into a folder named after the subject under the export root. Items
     * with the same subject share one folder, and a blank subject gets a timestamped name instead.
     */
    private void exportAttachmentsToFolder(EmailModel model, File attachmentExportRoot) {
        if (attachmentExportRoot == null || model == null || model.getAttachmentPaths() == null) return;

        String messageFolderName = sanitizeFileName(
                nonBlank(model.getSubject(), "Meeting_" + System.currentTimeMillis())
        );

        File messageFolder = new File(attachmentExportRoot, messageFolderName);
        if (!messageFolder.exists()) {
            messageFolder.mkdirs();
        }

        List<String> names = model.getAttachmentNames();
        List<String> paths = model.getAttachmentPaths();

        for (int i = 0; i < paths.size(); i++) {
            try {
                String path = paths.get(i);
                if (path == null || path.trim().isEmpty()) continue;

                File source = new File(path);
                // Unlike embedding, no upper size limit applies here; only missing, non-file or
                // empty sources are skipped.
                if (!source.exists() || !source.isFile() || source.length() <= 0L) continue;

                String targetName = source.getName();
                if (names != null && i < names.size() && names.get(i) != null && !names.get(i).trim().isEmpty()) {
                    targetName = names.get(i).trim();
                }

                File target = new File(messageFolder, sanitizeFileName(targetName));
                // A free name is chosen before copying, so existing files keep their content even
                // though the copy would replace a target.
                target = resolveDuplicateFile(target);

                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wraps the name in quotes and escapes backslashes before quotes, so Jo "J" becomes "Jo \"J\""
     * <email>. With no email, the raw from text is returned as is.
     */
    private String buildFromHeader(EmailModel model) {
        String fromEmail = safe(model.getFromEmail());
        String fromName = safe(model.getFromName());

        if (!fromEmail.isEmpty()) {
            return fromName.isEmpty()
                    ? fromEmail
                    : "\"" + fromName.replace("\\", "\\\\").replace("\"", "\\\"") + "\" <" + fromEmail + ">";
        }

        return safe(model.getFrom());
    }

    /**
     * Rebuilds the To text as a comma-separated list: "name" <email>, a bare email, or the raw
     * token when no address is found. Display names are not escaped here.
     */
    private String buildRecipientHeaderValue(String recipientsText) {
        List<String> parts = new ArrayList<>();
        List<String> recipients = splitRecipientTokens(recipientsText);

        for (String token : recipients) {
            String raw = safe(token);
            if (raw.isEmpty()) continue;

            String email = extractEmailAddress(raw);
            String display = extractDisplayName(raw);

            if (!email.isEmpty()) {
                if (!display.isEmpty()) {
                    parts.add("\"" + display + "\" <" + email + ">");
                } else {
                    parts.add(email);
                }
            } else {
                parts.add(raw);
            }
        }

        return String.join(", ", parts);
    }

    /**
     * Splits on both commas and semicolons and trims each token, dropping empty ones. A name
     * written as Doe, Jane <x@y> therefore becomes the two tokens Doe and Jane <x@y>.
     */
    private List<String> splitRecipientTokens(String recipientsText) {
        String value = safe(recipientsText);
        if (value.isEmpty()) return Collections.emptyList();

        String[] raw = value.split("[;,]");
        List<String> result = new ArrayList<>();
        for (String token : raw) {
            String t = token == null ? "" : token.trim();
            if (!t.isEmpty()) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Prefers the text between the first < and the next >, so Jane <x@y> gives x@y. Otherwise a
     * token containing @ is taken whole, and anything else gives "".
     */
    private String extractEmailAddress(String token) {
        String value = safe(token);
        int lt = value.indexOf('<');
        int gt = value.indexOf('>');
        if (lt >= 0 && gt > lt) {
            return value.substring(lt + 1, gt).trim();
        }
        if (value.contains("@")) {
            return value.trim();
        }
        return "";
    }

    /**
     * Takes the text before the first <, with quotes removed, so "Jane" <x@y> gives Jane. A token
     * starting with < or holding a bare address gives "", and a token with no @ is returned whole.
     */
    private String extractDisplayName(String token) {
        String value = safe(token);
        int lt = value.indexOf('<');
        if (lt > 0) {
            return value.substring(0, lt).replace("\"", "").trim();
        }
        if (!value.contains("@")) {
            return value;
        }
        return "";
    }

    private String buildIcsDescription(EmailModel model) {
        String body = safe(model.getBody());
        if (looksLikeHtml(body)) {
            body = htmlToPlainText(body);
        }
        return nonBlank(body, "[Recovered Calendar Item]");
    }

    /**
     * Joins the raw start and end strings, or returns whichever one is set. The strings are shown
     * as stored, not reformatted.
     */
    private String formatMeetingRange(EmailModel model) {
        String start = safe(model.getCalendarStart());
        String end = safe(model.getCalendarEnd());

        if (start.isEmpty() && end.isEmpty()) return "";
        if (!start.isEmpty() && !end.isEmpty()) return start + " to " + end;
        return nonBlank(start, end);
    }

    private Date resolveDate(String raw) {
        String value = safe(raw);
        if (value.isEmpty()) return null;

        // Tried in order with strict parsing, and the first pattern that succeeds wins. A value in
        // the slash form without seconds fails every earlier pattern and is parsed by the last
        // one. Patterns without a zone use the JVM default time zone.
        String[] patterns = new String[]{
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "EEE MMM dd HH:mm:ss zzz yyyy",
                "dd-MM-yyyy HH:mm:ss",
                "dd-MM-yyyy HH:mm",
                "MM/dd/yyyy HH:mm:ss",
                "MM/dd/yyyy HH:mm"
        };

        for (String pattern : patterns) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.ENGLISH);
                fmt.setLenient(false);
                return fmt.parse(value);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    private String buildMessageId(EmailModel model) {
        String subject = safe(model.getSubject());
        String start = safe(model.getCalendarStart());
        String location = safe(model.getCalendarLocation());
        String organizer = safe(model.getFromEmail());

        String token = Integer.toHexString((subject + "|" + start + "|" + location + "|" + organizer).hashCode());
        return "<cal-" + token + "@recovered.local>";
    }

    private String sanitizeUid(String value) {
        String v = safe(value);
        // The nanoTime fallback makes a blank input produce a UID that differs on every call.
        if (v.isEmpty()) return "cal-" + System.nanoTime() + "@recovered.local";
        v = v.replace("<", "").replace(">", "").trim();
        return v.isEmpty() ? "cal-" + System.nanoTime() + "@recovered.local" : v;
    }

    private String toIcsUtc(Date date) {
        if (date == null) return "";
        // iCalendar UTC form: the date and time are joined by T and end with a Z, with the zone
        // forced to UTC.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }

    private String toRfc822Date(Date date) {
        if (date == null) return "";
        // Formatted in the JVM default time zone, with a numeric offset such as +0100 from the Z
        // pattern.
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        return fmt.format(date);
    }

    /**
     * A plain substring test on lowercased text. Any tag beginning with these prefixes counts, so
     * a <pre or <param tag also makes the body count as HTML.
     */
    private boolean looksLikeHtml(String body) {
        if (body == null) return false;
        String v = body.trim().toLowerCase(Locale.ENGLISH);
        return v.contains("<html")
                || v.contains("<body")
                || v.contains("<div")
                || v.contains("<br")
                || v.contains("<p")
                || v.contains("<table")
                || v.contains("<span");
    }

    private String plainTextToHtml(String text) {
        String safeText = safe(text);
        if (safeText.isEmpty()) {
            safeText = "[Recovered Calendar Item]";
        }

        // Escaping runs before the line breaks are turned into <br/>, so the inserted tags are not
        // escaped. CRLF and lone CR are first normalised to LF.
        String escaped = escapeHtml(safeText)
                .replace("\r\n", "\n")
                .replace("\r", "\n");

        escaped = escaped.replace("\n", "<br/>");
        return "<html><body style='font-family:Segoe UI,Arial,sans-serif; font-size:10pt;'>"
                + escaped
                + "</body></html>";
    }

    private String htmlToPlainText(String html) {
        String value = safe(html);
        if (value.isEmpty()) return "";

        // Order matters here. Break, paragraph and div tags become newlines before the general tag
        // strip at 649 would erase them. Style and script blocks are removed first so their
        // contents are dropped too. "&amp;" is decoded after "&lt;", so "&amp;lt;" ends as "&lt;",
        // not "<".
        value = value.replaceAll("(?i)<br\\s*/?>", "\n");
        value = value.replaceAll("(?i)</p>", "\n");
        value = value.replaceAll("(?i)</div>", "\n");
        value = value.replaceAll("(?i)<li>", "\u2022 ");
        value = value.replaceAll("(?s)<style.*?>.*?</style>", " ");
        value = value.replaceAll("(?s)<script.*?>.*?</script>", " ");
        value = value.replaceAll("<[^>]+>", " ");
        value = value.replace("&nbsp;", " ");
        value = value.replace("&lt;", "<");
        value = value.replace("&gt;", ">");
        value = value.replace("&amp;", "&");
        value = value.replace("&quot;", "\"");
        value = value.replace("&#39;", "'");
        // Collapses runs of spaces, tabs, vertical tabs and form feeds but keeps newlines, then
        // limits blank lines to one, so four newlines become two.
        value = value.replaceAll("[ \\t\\x0B\\f]+", " ");
        value = value.replaceAll("\\n{3,}", "\n\n");

        return value.trim();
    }

    private String escapeHtml(String text) {
        String value = safe(text);
        // The ampersand is replaced first; otherwise the & in the entities added below would be
        // escaped again into &amp;lt;.
        value = value.replace("&", "&amp;");
        value = value.replace("<", "&lt;");
        value = value.replace(">", "&gt;");
        value = value.replace("\"", "&quot;");
        value = value.replace("'", "&#39;");
        return value;
    }

    private String escapeIcs(String text) {
        String value = safe(text);
        // The backslash is escaped first so that the escapes added next are not doubled. CRLF is
        // handled before lone LF and CR, so a Windows line break becomes a single \n. For example,
        // a;b becomes a\;b.
        value = value.replace("\\", "\\\\");
        value = value.replace(";", "\\;");
        value = value.replace(",", "\\,");
        value = value.replace("\r\n", "\\n");
        value = value.replace("\n", "\\n");
        value = value.replace("\r", "\\n");
        return value;
    }

    /**
     * Appends _1, _2 and so on before the last dot until a name is free, so report.pdf becomes
     * report_1.pdf. A leading dot is not treated as an extension, so .cfg becomes .cfg_1.
     */
    private File resolveDuplicateFile(File file) {
        if (file == null || !file.exists()) return file;

        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";

        int counter = 1;
        File candidate;
        do {
            candidate = new File(file.getParentFile(), base + "_" + counter + ext);
            counter++;
        } while (candidate.exists());

        return candidate;
    }

    private String sanitizeFileName(String value) {
        // Replaces the characters Windows forbids in file names with underscores and collapses
        // whitespace. A name that ends up empty becomes attachment.bin.
        String v = safe(value).replaceAll("[\\\\/:*?\"<>|]", "_");
        v = v.replaceAll("\\s+", " ").trim();
        return v.isEmpty() ? "attachment.bin" : v;
    }

    /**
     * Returns the first argument that is non-null and not blank, trimmed, or "" when there is
     * none.
     */
    private String nonBlank(String... values) {
        if (values == null) return "";
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Maps null to "" and trims, so callers can test isEmpty without null checks.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Cuts to the first max characters and never throws on null, which it treats as "".
     */
    private String limit(String value, int max) {
        String text = value == null ? "" : value;
        if (text.length() <= max) return text;
        return text.substring(0, max);
    }
}
