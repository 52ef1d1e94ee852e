package com.jalnotor.save;

import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import jakarta.mail.internet.InternetHeaders;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Builds the key that decides whether an export entry repeats an earlier one. The key joins the
 * fields the criteria select (To, From, Subject, Cc, Bcc, Body), normalized, with the body as a
 * SHA-256 hash; a contact is keyed by name and e-mail. An empty key means the entry is never a
 * duplicate.
 */
public class PstExportDeduplicator {

    private String to = "";
    private String from = "";
    private String subject = "";
    private String cc = "";
    private String bcc = "";
    private String body = "";
    /**
     * Set by the first prepare and never cleared; once it is set, the build method prepares no
     * more and uses the fields as they stand.
     */
    private boolean prepared;

    /**
     * Reads the compared fields from the entry's model. A selected field the model leaves empty
     * is taken from the entry's raw MIME headers when there are any (Cc and Bcc are often only
     * there).
     */
    public void prepareDuplicateComparisonData(PstExportEntry entry, PstSaveFilterCriteria criteria) {
        prepared = true;
        // Cleared first, so an entry without a model keeps nothing from the previous entry.
        to = from = subject = cc = bcc = body = "";
        if (entry == null || entry.getEmailModel() == null) {
            return;
        }
        EmailModel model = entry.getEmailModel();
        to = PstSaveSupport.safe(model.getTo());
        // A missing From address falls back to the From display value, and a missing body falls
        // back to the notes text.
        from = PstSaveSupport.safe(model.getFromEmail()).isEmpty()
                ? PstSaveSupport.safe(model.getFrom())
                : PstSaveSupport.safe(model.getFromEmail());
        subject = PstSaveSupport.safe(model.getSubject());
        cc = PstSaveSupport.safe(model.getCc());
        bcc = PstSaveSupport.safe(model.getBcc());
        body = PstSaveSupport.safe(model.getBody()).isEmpty()
                ? PstSaveSupport.safe(model.getNotesText())
                : PstSaveSupport.safe(model.getBody());

        byte[] raw = entry.getRawMimeBytes();
        // Headers are read only when there is raw MIME data and there are criteria; otherwise the
        // model values stand.
        if (raw == null || raw.length == 0 || criteria == null) {
            return;
        }
        try {
            InternetHeaders headers = new InternetHeaders(new ByteArrayInputStream(raw));
            // Only selected fields that are still empty are filled; the body has no header
            // fallback.
            if (criteria.isDuplicateByTo() && to.isEmpty()) to = header(headers, "To");
            if (criteria.isDuplicateByFrom() && from.isEmpty()) from = header(headers, "From");
            if (criteria.isDuplicateBySubject() && subject.isEmpty()) subject = header(headers, "Subject");
            if (criteria.isDuplicateByCc() && cc.isEmpty()) cc = header(headers, "Cc");
            if (criteria.isDuplicateByBcc() && bcc.isEmpty()) bcc = header(headers, "Bcc");
        } catch (Exception ignored) {
        }
    }

    public String buildConfiguredDuplicateKey(PstExportEntry entry, PstSaveFilterCriteria criteria) {
        // With no field selected there is no key, so no entry is ever treated as a duplicate.
        if (entry == null || criteria == null || !criteria.hasDuplicateMatchFieldSelected()) {
            return "";
        }

        // A contact is keyed by display name and first e-mail address whatever fields are
        // selected; when both are empty it gets no key.
        if (entry.getContactModel() != null) {
            ContactModel contact = entry.getContactModel();
            String name = normalize(contact.getDisplayName());
            String email = normalize(contact.getEmail1Address());
            return name.isEmpty() && email.isEmpty() ? "" : "CONTACT|" + name + "|" + email;
        }

        if (entry.getEmailModel() == null) {
            return "";
        }
        if (!prepared) {
            prepareDuplicateComparisonData(entry, criteria);
        }

        StringBuilder key = new StringBuilder();
        boolean anyValue = false;
        // Unselected fields are null and skipped, so they add no separator; selected but empty
        // fields still add a '|'.
        String[] values = {
                criteria.isDuplicateByTo() ? normalize(to) : null,
                criteria.isDuplicateByFrom() ? normalize(from) : null,
                criteria.isDuplicateBySubject() ? normalize(subject) : null,
                criteria.isDuplicateByCc() ? normalize(cc) : null,
                criteria.isDuplicateByBcc() ? normalize(bcc) : null,
                criteria.isDuplicateByBody() ? hash(normalize(stripHtml(body))) : null
        };
        for (String value : values) {
            if (value == null) {
                continue;
            }
            // The key counts only when at least one selected value is non-empty; entries whose
            // selected fields are all empty would otherwise all share one key.
            anyValue |= !value.isEmpty();
            key.append('|').append(value);
        }
        return anyValue ? entry.getKind() + key.toString() : "";
    }

    private static String header(InternetHeaders headers, String name) {
        // Repeated headers of the same name are joined with ", ".
        String value = headers.getHeader(name, ", ");
        return value == null ? "" : value.trim();
    }

    private static String normalize(String value) {
        // Runs of whitespace collapse to one space and case is folded, so "Re:  Hi" and "re: hi"
        // match; leading and trailing spaces are kept.
        return PstSaveSupport.safe(value).replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private static String stripHtml(String value) {
        // Script and style blocks go with their content and other tags become spaces; only &nbsp;
        // among the entities is decoded.
        return PstSaveSupport.safe(value).replaceAll("(?is)<(script|style).*?</\\1>", " ")
                .replaceAll("(?s)<[^>]+>", " ")
                .replace("&nbsp;", " ");
    }

    private static String hash(String text) {
        // An empty body stays empty, so it does not count as a value in the key.
        if (text.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Used only if SHA-256 is unavailable: the String hash in hex, which is much shorter
            // than the SHA-256 hex.
            return Integer.toHexString(text.hashCode());
        }
    }
}
