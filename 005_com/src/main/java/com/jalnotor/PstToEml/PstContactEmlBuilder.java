/*
 * Turns a recovered contact record into an Aspose MailMessage that shows the contact's fields as
 * an email. build picks a subject and stamps the current time, then applyFrom sets the sender and
 * applyHeaders writes raw headers on the same message. The plain and HTML bodies list the same
 * twelve labelled fields in the same order, are capped at MAX_BODY_CHARS, and are added again as
 * text/plain and text/html alternate views. Each library call has its own try block that swallows
 * its exception, so one failed setter does not stop the rest of the message being filled in.
 */
package com.jalnotor.PstToEml;

import com.aspose.email.AlternateView;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.quaderix.model.ContactModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PstContactEmlBuilder {

    /**
     * Cap in UTF-16 chars, not bytes, applied separately to each body and to each alternate view.
     */
    private static final int MAX_BODY_CHARS = 256_000;

    public MailMessage build(ContactModel contact) {

        // A null contact gives null, not an empty message, so callers must check the result.
        if (contact == null) return null;

        MailMessage mail = new MailMessage();

        // Takes the first value that is not blank after trimming: subject "  " with display name "
        // Ann " gives "Ann", and if all three are blank it gives "Recovered Contact".
        String subject = nonBlank(
                safe(contact.getSubject()),
                safe(contact.getDisplayName()),
                safe(contact.getEmail1Address()),
                "Recovered Contact"
        );

        // 998 is the RFC 5322 limit on header line length.
        try { mail.setSubject(limit(subject, 998)); } catch (Exception ignored) {}

        // One timestamp is passed to applyHeaders so the Date property and the raw Date header
        // agree.
        Date when = new Date();

        try { mail.setDate(when); } catch (Exception ignored) {}

        try { mail.setXMailer("PST Recovery Tool - Contact EML Export"); }
        catch (Exception ignored) {}

        applyFrom(mail, contact);
        applyHeaders(mail, contact, when);

        String plain = buildPlainBody(contact);
        String html = buildHtmlBody(contact);

        try { mail.setBody(limit(plain, MAX_BODY_CHARS)); } catch (Exception ignored) {}
        try { mail.setHtmlBody(limit(html, MAX_BODY_CHARS)); } catch (Exception ignored) {}

        // Clearing first drops any views already on the message, so the list ends with at most the
        // two views added below.
        try { mail.getAlternateViews().clear(); } catch (Exception ignored) {}

        try {
            AlternateView altPlain =
                    AlternateView.createAlternateViewFromString(
                            limit(plain, MAX_BODY_CHARS),
                            null,
                            "text/plain"
                    );
            mail.getAlternateViews().addItem(altPlain);
        } catch (Exception ignored) {}

        try {
            AlternateView altHtml =
                    AlternateView.createAlternateViewFromString(
                            limit(html, MAX_BODY_CHARS),
                            null,
                            "text/html"
                    );
            mail.getAlternateViews().addItem(altHtml);
        } catch (Exception ignored) {}

        return mail;
    }

    private void applyFrom(MailMessage mail, ContactModel contact) {

        // The display fallback differs from the subject's: it uses the email display name, never
        // the address itself.
        if (mail == null || contact == null) return;

        String email = safe(contact.getEmail1Address());
        String display = nonBlank(
                safe(contact.getDisplayName()),
                safe(contact.getEmail1DisplayName()),
                "Recovered Contact"
        );

        try {
            if (!email.isEmpty()) {
                mail.setFrom(new MailAddress(email, display));
            } else {
                // With no address, the chosen display name is paired with a fixed placeholder
                // mailbox so the message still has a sender.
                mail.setFrom(new MailAddress("no-reply@recovered.local", display));
            }
        } catch (Exception ignored) {}
    }

    private void applyHeaders(MailMessage mail, ContactModel contact, Date when) {

        if (mail == null || contact == null) return;

        // Dropping X-Unsent stops clients that honour that header from opening the message as an
        // unsent draft.
        try { mail.getHeaders().remove("X-Unsent"); } catch (Exception ignored) {}

        try {
            String from = buildFromHeader(contact);
            if (!from.isEmpty()) mail.getHeaders().set("From", from);
        } catch (Exception ignored) {}

        try {
            String subject = nonBlank(
                    safe(contact.getSubject()),
                    safe(contact.getDisplayName()),
                    safe(contact.getEmail1Address()),
                    "Recovered Contact"
            );
            mail.getHeaders().set("Subject", limit(subject, 998));
        } catch (Exception ignored) {}

        try {
            mail.getHeaders().set("Date", toRfc822Date(when));
        } catch (Exception ignored) {}

        try {
            String messageId = buildMessageId(contact);
            // The inner try lets the raw Message-ID header still be written if the property setter
            // throws.
            try { mail.setMessageId(messageId); } catch (Exception ignored2) {}
            mail.getHeaders().set("Message-ID", messageId);
        } catch (Exception ignored) {}

        try { mail.getHeaders().set("MIME-Version", "1.0"); } catch (Exception ignored) {}
        try { mail.getHeaders().set("X-Mailer", "PST Recovery Tool"); } catch (Exception ignored) {}
    }

    private String buildPlainBody(ContactModel contact) {

        StringBuilder sb = new StringBuilder();

        sb.append("Recovered Contact").append("\n\n");

        appendLine(sb, "Display Name", contact.getDisplayName());
        appendLine(sb, "Given Name", contact.getGivenName());
        appendLine(sb, "Surname", contact.getSurname());
        appendLine(sb, "Email", contact.getEmail1Address());
        appendLine(sb, "Email Display Name", contact.getEmail1DisplayName());
        appendLine(sb, "Address Type", contact.getEmail1AddressType());
        appendLine(sb, "Original Display Name", contact.getEmail1OriginalDisplayName());
        appendLine(sb, "Company", contact.getCompanyName());
        appendLine(sb, "Work Address", contact.getWorkAddress());
        appendLine(sb, "Other Address", contact.getOtherAddress());
        appendLine(sb, "Item Type", contact.getItemType());
        appendLine(sb, "Source Message Class", contact.getSourceMessageClass());

        return sb.toString();
    }

    private String buildHtmlBody(ContactModel contact) {

        StringBuilder sb = new StringBuilder();

        sb.append("<html><body style='font-family:Segoe UI,Arial,sans-serif; font-size:10pt;'>");
        sb.append("<h3>Recovered Contact</h3>");

        row(sb, "Display Name", contact.getDisplayName());
        row(sb, "Given Name", contact.getGivenName());
        row(sb, "Surname", contact.getSurname());
        row(sb, "Email", contact.getEmail1Address());
        row(sb, "Email Display Name", contact.getEmail1DisplayName());
        row(sb, "Address Type", contact.getEmail1AddressType());
        row(sb, "Original Display Name", contact.getEmail1OriginalDisplayName());
        row(sb, "Company", contact.getCompanyName());
        row(sb, "Work Address", contact.getWorkAddress());
        row(sb, "Other Address", contact.getOtherAddress());
        row(sb, "Item Type", contact.getItemType());
        row(sb, "Source Message Class", contact.getSourceMessageClass());

        sb.append("</body></html>");

        return sb.toString();
    }

    private void row(StringBuilder sb, String label, String value) {
        // The label and the value are both escaped, so contact text cannot add markup to the page.
        sb.append("<div><b>").append(escapeHtml(label)).append(":</b> ")
                .append(escapeHtml(safe(value))).append("</div>");
    }

    private String buildFromHeader(ContactModel contact) {

        String email = safe(contact.getEmail1Address());
        String display = nonBlank(
                safe(contact.getDisplayName()),
                safe(contact.getEmail1DisplayName()),
                "Recovered Contact"
        );

        // Backslashes are escaped before quotes; reversing the order would double the backslashes
        // added for the quotes, so a name like Ann "A" gives the quoted string "Ann \"A\"".
        display = display.replace("\\", "\\\\").replace("\"", "\\\"");

        if (!email.isEmpty())
            return "\"" + display + "\" <" + email + ">";

        return "\"" + display + "\" <no-reply@recovered.local>";
    }

    private String buildMessageId(ContactModel contact) {

        String name = safe(contact.getDisplayName());
        String email = safe(contact.getEmail1Address());
        String company = safe(contact.getCompanyName());

        String token = Integer.toHexString((name + "|" + email + "|" + company).hashCode());

        return "<contact-" + token + "@recovered.local>";
    }

    private String toRfc822Date(Date date) {
        if (date == null) return "";
        // SimpleDateFormat is not thread-safe, so a new one is made for each call. Locale.ENGLISH
        // keeps day and month names English, Z writes a numeric offset such as +0200, and the
        // default time zone is used.
        SimpleDateFormat fmt =
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        return fmt.format(date);
    }

    private void appendLine(StringBuilder sb, String label, String value) {
        sb.append(label).append(": ").append(safe(value)).append("\n");
    }

    private String escapeHtml(String s) {
        s = safe(s);
        // & is replaced first so the entities made by the later replacements are not escaped a
        // second time.
        s = s.replace("&", "&amp;");
        s = s.replace("<", "&lt;");
        s = s.replace(">", "&gt;");
        s = s.replace("\"", "&quot;");
        s = s.replace("'", "&#39;");
        return s;
    }

    private String nonBlank(String... values) {
        if (values == null) return "";
        // A null array, an empty array or all-blank values give "". Otherwise the first non-blank
        // value is returned trimmed.
        for (String v : values) {
            if (v != null && !v.trim().isEmpty())
                return v.trim();
        }
        return "";
    }

    private String safe(String v) {
        // This trims as well as mapping null to "", so every field that passes through it loses
        // leading and trailing spaces.
        return v == null ? "" : v.trim();
    }

    private String limit(String v, int max) {
        v = (v == null) ? "" : v;
        // The cut counts chars, e.g. limit("abcdef", 4) gives "abcd". A null input gives "" and
        // never throws.
        return (v.length() <= max) ? v : v.substring(0, max);
    }
}
