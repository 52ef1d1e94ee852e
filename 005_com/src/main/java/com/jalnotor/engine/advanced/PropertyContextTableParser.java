package com.jalnotor.engine.advanced;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Property-context table parser for recovered MAPI blobs.
 *
 * Purpose:
 * - Extract scalar properties from raw bytes, merged node text, and HeapOnNode fragments.
 * - Preserve multiple candidate values per tag ordered by confidence.
 * - Keep support for direct tag lookup, hint storage, and recovered search text.
 */
public class PropertyContextTableParser {

    private static final int MAX_RAW_SCAN_BYTES = 131072;
    private static final int MAX_TEXT_CAPTURE = 32000;
    private static final int MAX_BODY_CAPTURE = 12000;

    private static final Pattern SUBJECT_PATTERN =
            Pattern.compile("(?im)^subject\\s*:\\s*(.+)$");

    private static final Pattern FROM_PATTERN =
            Pattern.compile("(?im)^from\\s*:\\s*(.+)$");

    private static final Pattern TO_PATTERN =
            Pattern.compile("(?im)^to\\s*:\\s*(.+)$");

    private static final Pattern CC_PATTERN =
            Pattern.compile("(?im)^cc\\s*:\\s*(.+)$");

    private static final Pattern BCC_PATTERN =
            Pattern.compile("(?im)^bcc\\s*:\\s*(.+)$");

    private static final Pattern DATE_PATTERN =
            Pattern.compile("(?im)^date\\s*:\\s*(.+)$");

    private static final Pattern LOCATION_PATTERN =
            Pattern.compile("(?im)^location\\s*:\\s*(.+)$");

    private static final Pattern MESSAGE_CLASS_PATTERN =
            Pattern.compile("(?i)\\bIPM\\.(Appointment|Contact|Task|StickyNote|Note)\\b");

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("([A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,})", Pattern.CASE_INSENSITIVE);

    public PropertyContextTableResult parse(byte[] rawData, HeapOnNodeParser.HeapOnNodeResult hn) {
        PropertyContextTableResult result = new PropertyContextTableResult();

        final String asciiText = extractAsciiText(rawData);
        final String utf16Text = extractUtf16LeText(rawData);
        final String utf8Text = extractUtf8Text(rawData);
        final String hnText = hn == null ? "" : safe(hn.getMergedText());

        if (!isBlank(asciiText)) {
            result.appendSearchText(asciiText);
            collectKnownProperties(result, asciiText, "raw-ascii", 0.58d);
        }
        if (!isBlank(utf16Text)) {
            result.appendSearchText(utf16Text);
            collectKnownProperties(result, utf16Text, "raw-utf16", 0.72d);
        }
        if (!isBlank(utf8Text)) {
            result.appendSearchText(utf8Text);
            collectKnownProperties(result, utf8Text, "raw-utf8", 0.60d);
        }
        if (!isBlank(hnText)) {
            result.appendSearchText(hnText);
            collectKnownProperties(result, hnText, "heap-merged", 0.86d);
        }

        if (hn != null && hn.getTextFragments() != null) {
            int fragmentIndex = 0;
            for (String fragment : hn.getTextFragments()) {
                String cleaned = normalizeTextPreserveLines(fragment);
                if (!isBlank(cleaned)) {
                    result.appendSearchText(cleaned);
                    collectKnownProperties(result, cleaned, "heap-fragment-" + fragmentIndex, 0.74d);
                }
                fragmentIndex++;
            }
        }

        collectGenericEmailFallbacks(result);
        collectNameFallbacks(result);
        collectMessageClassFallback(result);
        collectHeaderFallback(result);
        collectBodyFallback(result);
        return result;
    }

    private void collectKnownProperties(PropertyContextTableResult result,
                                        String text,
                                        String source,
                                        double baseConfidence) {
        if (result == null || isBlank(text)) {
            return;
        }

        String normalized = normalizeTextPreserveLines(text);

        String subject = firstMatch(SUBJECT_PATTERN, normalized);
        if (isReadableSubject(subject)) {
            addString(result, PropertyTag.PR_SUBJECT_W, subject, baseConfidence + 0.12d, source + ":subject");
            addString(result, PropertyTag.PR_SUBJECT_A, subject, baseConfidence + 0.08d, source + ":subject");
        }

        String from = firstMatch(FROM_PATTERN, normalized);
        if (isReadableValue(from)) {
            addString(result, PropertyTag.PR_SENDER_NAME_W, from, baseConfidence + 0.12d, source + ":from");
            addString(result, PropertyTag.PR_SENDER_NAME_A, from, baseConfidence + 0.08d, source + ":from");

            String emailFromFromLine = firstEmail(from);
            if (isReadableEmail(emailFromFromLine)) {
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_W,
                        emailFromFromLine, baseConfidence + 0.14d, source + ":from-email");
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_A,
                        emailFromFromLine, baseConfidence + 0.10d, source + ":from-email");
            }
        }

        String to = firstGoodLineValue(
                firstMatch(TO_PATTERN, normalized),
                firstMatch(CC_PATTERN, normalized),
                firstMatch(BCC_PATTERN, normalized)
        );
        if (isReadableValue(to)) {
            addString(result, PropertyTag.PR_DISPLAY_TO_W, to, baseConfidence + 0.12d, source + ":to");
            addString(result, PropertyTag.PR_DISPLAY_TO_A, to, baseConfidence + 0.08d, source + ":to");
        }

        String date = firstMatch(DATE_PATTERN, normalized);
        if (isReadableDate(date)) {
            addDate(result, PropertyTag.PR_MESSAGE_DELIVERY_TIME,
                    date, baseConfidence + 0.14d, source + ":date");
            addDate(result, PropertyTag.PR_CLIENT_SUBMIT_TIME,
                    date, baseConfidence + 0.10d, source + ":date");
        }

        String location = firstMatch(LOCATION_PATTERN, normalized);
        if (isReadableValue(location)) {
            result.addLooseHint("location", location);
            tryAddLocationTags(result, location, source, baseConfidence);
        }

        Matcher mcMatcher = MESSAGE_CLASS_PATTERN.matcher(normalized);
        if (mcMatcher.find()) {
            String messageClass = "IPM." + mcMatcher.group(1);
            addString(result, PropertyTag.PR_MESSAGE_CLASS_W, messageClass,
                    baseConfidence + 0.16d, source + ":message-class");
            addString(result, PropertyTag.PR_MESSAGE_CLASS_A, messageClass,
                    baseConfidence + 0.12d, source + ":message-class");
        }

        String body = extractLikelyBody(normalized);
        if (isReadableBody(body)) {
            addString(result, PropertyTag.PR_BODY_W, body,
                    Math.min(0.95d, baseConfidence + 0.05d), source + ":body");
            addString(result, PropertyTag.PR_BODY_A, body,
                    Math.min(0.91d, baseConfidence + 0.02d), source + ":body");
        }
                String html = extractLikelyHtml(normalized);
        if (isReadableHtml(html)) {
            addBinary(result, PropertyTag.PR_HTML, html.getBytes(StandardCharsets.UTF_8), html,
                    Math.min(0.97d, baseConfidence + 0.10d),
                    source + ":html");
        }

        String headers = extractTransportHeaders(normalized);
        if (isReadableHeaderBlock(headers)) {
            addString(result, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_W, headers,
                    Math.min(0.92d, baseConfidence + 0.06d), source + ":headers");
            addString(result, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_A, headers,
                    Math.min(0.88d, baseConfidence + 0.03d), source + ":headers");
        }

        collectReplyStyleSubject(result, normalized, source, baseConfidence);
        collectEmails(result, normalized, source, baseConfidence);
        collectDateLines(result, normalized, source, baseConfidence);
        collectReadableNameLines(result, normalized, source, baseConfidence);
    }

        private void tryAddLocationTags(PropertyContextTableResult result,
                                    String location,
                                    String source,
                                    double baseConfidence) {
        result.addLooseHint("location-source", source + ":" + clamp(baseConfidence));
    }

        private String extractLikelyHtml(String text) {
        if (isBlank(text)) {
            return "";
        }

        String s = text;
        String lower = s.toLowerCase(Locale.ROOT);

        int htmlPos = lower.indexOf("<html");
        if (htmlPos < 0) {
            htmlPos = lower.indexOf("<body");
        }
        if (htmlPos < 0) {
            htmlPos = lower.indexOf("<div");
        }
        if (htmlPos < 0) {
            htmlPos = lower.indexOf("<table");
        }
        if (htmlPos < 0) {
            htmlPos = lower.indexOf("<p>");
        }
        if (htmlPos < 0) {
            htmlPos = lower.indexOf("<br");
        }
        if (htmlPos < 0) {
            return "";
        }

        int endPos = lower.indexOf("</html>", htmlPos);
        if (endPos >= 0) {
            endPos += "</html>".length();
        } else {
            endPos = Math.min(s.length(), htmlPos + 20000);
        }

        if (endPos <= htmlPos) {
            return "";
        }

        return s.substring(htmlPos, endPos).trim();
    }

            private boolean isReadableHtml(String html) {
        if (isBlank(html)) {
            return false;
        }

        String lower = html.toLowerCase(Locale.ROOT);

        if (!lower.contains("<html")
                && !lower.contains("<body")
                && !lower.contains("<div")
                && !lower.contains("<p")
                && !lower.contains("<table")
                && !lower.contains("<br")) {
            return false;
        }

        return html.length() >= 40;
    }

        private String extractTransportHeaders(String text) {
        if (isBlank(text)) {
            return "";
        }

        String normalized = normalizeTextPreserveLines(text);
        String[] lines = normalized.split("\\n");

        StringBuilder sb = new StringBuilder();
        int headerCount = 0;

        for (String line : lines) {
            String l = normalizeWhitespace(line);
            String lower = l.toLowerCase(Locale.ROOT);

            boolean looksHeader =
                    lower.startsWith("message-id:")
                            || lower.startsWith("mime-version:")
                            || lower.startsWith("content-type:")
                            || lower.startsWith("content-transfer-encoding:")
                            || lower.startsWith("return-path:")
                            || lower.startsWith("received:")
                            || lower.startsWith("x-")
                            || lower.startsWith("dkim-signature:")
                            || lower.startsWith("authentication-results:")
                            || lower.startsWith("reply-to:")
                            || lower.startsWith("in-reply-to:")
                            || lower.startsWith("references:");

            if (looksHeader) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(l);
                headerCount++;
            }
        }

        return headerCount >= 2 ? sb.toString().trim() : "";
    }

    private boolean isReadableHeaderBlock(String text) {
        if (isBlank(text)) {
            return false;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        int score = 0;
        if (lower.contains("message-id:")) score++;
        if (lower.contains("content-type:")) score++;
        if (lower.contains("mime-version:")) score++;
        if (lower.contains("received:")) score++;
        if (lower.contains("return-path:")) score++;
        return score >= 2;
    }

        private void collectReplyStyleSubject(PropertyContextTableResult result,
                                         String text,
                                         String source,
                                         double baseConfidence) {
        if (result == null || isBlank(text)) {
            return;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        int idx = indexOfWordStart(lower, "re:");
        if (idx < 0) {
            idx = indexOfWordStart(lower, "fw:");
        }
        if (idx < 0) {
            idx = indexOfWordStart(lower, "fwd:");
        }
        if (idx < 0) {
            return;
        }

        int lineEnd = text.indexOf('\n', idx);
        int end = Math.min(lineEnd < 0 ? text.length() : lineEnd, idx + 180);
        String value = normalizeWhitespace(text.substring(idx, end));
        if (isReadableSubject(value)) {
            addString(result, PropertyTag.PR_SUBJECT_W, value,
                    baseConfidence + 0.04d, source + ":reply-style-subject");
            addString(result, PropertyTag.PR_SUBJECT_A, value,
                    baseConfidence + 0.00d, source + ":reply-style-subject");
        }
    }

    private int indexOfWordStart(String lower, String token) {
        int idx = lower.indexOf(token);
        while (idx > 0 && Character.isLetterOrDigit(lower.charAt(idx - 1))) {
            idx = lower.indexOf(token, idx + 1);
        }
        return idx;
    }

    private void collectEmails(PropertyContextTableResult result,
                                     String text,
                                     String source,
                                     double baseConfidence) {
        if (result == null || isBlank(text)) {
            return;
        }

        LinkedHashSet<String> emails = new LinkedHashSet<String>();
        Matcher matcher = EMAIL_PATTERN.matcher(text);
        while (matcher.find()) {
            String email = normalizeWhitespace(matcher.group(1));
            if (isReadableEmail(email)) {
                emails.add(email);
            }
            if (emails.size() >= 6) {
                break;
            }
        }

        int index = 0;
        for (String email : emails) {
            if (index == 0) {
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_W,
                        email, baseConfidence - 0.08d, source + ":generic-email-" + index);
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_A,
                        email, baseConfidence - 0.12d, source + ":generic-email-" + index);
            } else if (index == 1) {
                addString(result, PropertyTag.PR_DISPLAY_TO_W,
                        email, baseConfidence - 0.08d, source + ":generic-email-" + index);
                addString(result, PropertyTag.PR_DISPLAY_TO_A,
                        email, baseConfidence - 0.12d, source + ":generic-email-" + index);
            } else {
                result.addLooseHint("extra-email", email);
            }
            index++;
        }
    }

        private void collectDateLines(PropertyContextTableResult result,
                                  String text,
                                  String source,
                                  double baseConfidence) {
        if (result == null || isBlank(text)) {
            return;
        }

        String[] lines = text.split("\\r?\\n");
        for (String line : lines) {
            String value = normalizeWhitespace(line);
            if (looksLikeDate(value) && isReadableDate(value)) {
                addDate(result, PropertyTag.PR_MESSAGE_DELIVERY_TIME,
                        value, baseConfidence - 0.10d, source + ":date-line");
                addDate(result, PropertyTag.PR_CLIENT_SUBMIT_TIME,
                        value, baseConfidence - 0.14d, source + ":date-line");
                return;
            }
        }
    }

    private void collectReadableNameLines(PropertyContextTableResult result,
                                              String text,
                                              String source,
                                              double baseConfidence) {
        if (result == null || isBlank(text)) {
            return;
        }

        String[] lines = text.split("\\r?\\n");
        for (String line : lines) {
            String value = normalizeWhitespace(line);
            String lower = value.toLowerCase(Locale.ROOT);
            if (lower.startsWith("subject:")
                    || lower.startsWith("from:")
                    || lower.startsWith("to:")
                    || lower.startsWith("date:")
                    || lower.startsWith("cc:")
                    || lower.startsWith("bcc:")
                    || lower.startsWith("location:")
                    || lower.startsWith("message-id:")
                    || lower.startsWith("content-type:")) {
                continue;
            }

            if (looksLikeReadableName(value)) {
                addString(result, PropertyTag.PR_SENDER_NAME_W,
                        value, baseConfidence - 0.18d, source + ":name-line");
                addString(result, PropertyTag.PR_SENDER_NAME_A,
                        value, baseConfidence - 0.22d, source + ":name-line");
                return;
            }
        }
    }

        private void collectGenericEmailFallbacks(PropertyContextTableResult result) {
        if (result == null) {
            return;
        }

        if (isBlank(result.getBestString(PropertyTag.PR_SENDER_EMAIL_ADDRESS_W))
                && isBlank(result.getBestString(PropertyTag.PR_SENDER_EMAIL_ADDRESS_A))) {
            String email = firstEmail(result.getCollectedSearchText());
            if (isReadableEmail(email)) {
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_W,
                        email, 0.36d, "search-fallback:sender-email");
                addString(result, PropertyTag.PR_SENDER_EMAIL_ADDRESS_A,
                        email, 0.32d, "search-fallback:sender-email");
            }
        }

        if (isBlank(result.getBestString(PropertyTag.PR_DISPLAY_TO_W))
                && isBlank(result.getBestString(PropertyTag.PR_DISPLAY_TO_A))) {
            String first = result.getBestString(PropertyTag.PR_SENDER_EMAIL_ADDRESS_W);
            String second = secondDistinctEmail(result.getCollectedSearchText(), first);
            if (isReadableEmail(second)) {
                addString(result, PropertyTag.PR_DISPLAY_TO_W,
                        second, 0.34d, "search-fallback:display-to");
                addString(result, PropertyTag.PR_DISPLAY_TO_A,
                        second, 0.30d, "search-fallback:display-to");
            }
        }
    }

        private void collectNameFallbacks(PropertyContextTableResult result) {
        if (result == null) {
            return;
        }

        if (isBlank(result.getBestString(PropertyTag.PR_SENDER_NAME_W))
                && isBlank(result.getBestString(PropertyTag.PR_SENDER_NAME_A))) {
            String[] lines = normalizeTextPreserveLines(result.getCollectedSearchText()).split("\\n");
            for (String line : lines) {
                String value = normalizeWhitespace(line);
                if (looksLikeReadableName(value)) {
                    addString(result, PropertyTag.PR_SENDER_NAME_W,
                            value, 0.34d, "search-fallback:sender-name");
                    addString(result, PropertyTag.PR_SENDER_NAME_A,
                            value, 0.30d, "search-fallback:sender-name");
                    return;
                }
            }
        }
    }

        private void collectMessageClassFallback(PropertyContextTableResult result) {
        if (result == null) {
            return;
        }

        String existing = result.getBestString(PropertyTag.PR_MESSAGE_CLASS_W);
        if (!isBlank(existing)) {
            return;
        }

        String text = safe(result.getCollectedSearchText()).toLowerCase(Locale.ROOT);
        String value = "";
        if (text.contains("ipm.appointment")) {
            value = "IPM.Appointment";
        } else if (text.contains("ipm.contact")) {
            value = "IPM.Contact";
        } else if (text.contains("ipm.task")) {
            value = "IPM.Task";
        } else if (text.contains("ipm.stickynote")) {
            value = "IPM.StickyNote";
        } else if (text.contains("ipm.note")) {
            value = "IPM.Note";
        } else if (text.contains("calendar")) {
            value = "IPM.Appointment";
        } else if (text.contains("contact")) {
            value = "IPM.Contact";
        } else if (text.contains("task")) {
            value = "IPM.Task";
        }

        if (!value.isEmpty()) {
            addString(result, PropertyTag.PR_MESSAGE_CLASS_W,
                    value, 0.48d, "search-fallback:message-class");
            addString(result, PropertyTag.PR_MESSAGE_CLASS_A,
                    value, 0.44d, "search-fallback:message-class");
        }
    }

        private void collectHeaderFallback(PropertyContextTableResult result) {
        if (result == null) {
            return;
        }

        if (isBlank(result.getBestString(PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_W))
                && isBlank(result.getBestString(PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_A))) {
            String headers = extractTransportHeaders(result.getCollectedSearchText());
            if (isReadableHeaderBlock(headers)) {
                addString(result, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_W,
                        headers, 0.50d, "search-fallback:headers");
                addString(result, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_A,
                        headers, 0.46d, "search-fallback:headers");
            }
        }
    }

        private void collectBodyFallback(PropertyContextTableResult result) {
        if (result == null) {
            return;
        }

        if (!isBlank(result.getBestString(PropertyTag.PR_BODY_W))) {
            return;
        }

        String html = extractLikelyHtml(result.getCollectedSearchText());
        if (isReadableHtml(html)) {
            addBinary(result, PropertyTag.PR_HTML,
                    html.getBytes(StandardCharsets.UTF_8), html, 0.52d, "search-fallback:html");
            return;
        }

        String body = extractLikelyBody(result.getCollectedSearchText());
        if (isReadableBody(body)) {
            addString(result, PropertyTag.PR_BODY_W, body, 0.40d, "search-fallback:body");
            addString(result, PropertyTag.PR_BODY_A, body, 0.36d, "search-fallback:body");
        }
    }

        private void addBinary(PropertyContextTableResult result,
                           PropertyTag tag,
                           byte[] raw,
                           String decodedText,
                           double confidence,
                           String source) {
        if (result == null || tag == null || raw == null || raw.length == 0) {
            return;
        }

        String bestText = decodedText == null ? "" : limitPreserveLines(decodedText, MAX_TEXT_CAPTURE);

        result.add(
                tag,
                new PropertyValue(
                        tag,                           // propertyTag
                        rawTagFor(tag),                // rawTag
                        -1,                            // rawType (unknown from recovery context)
                        raw.length,                    // rawLength
                        Arrays.copyOf(raw, raw.length), // rawData
                        bestText,                      // decodedText / best text
                        null,                          // decodedNumber
                        "",                            // decodedDateTime
                        clamp(confidence),
                        source
                )
        );
    }

    private void addString(PropertyContextTableResult result,
                           PropertyTag tag,
                           String value,
                           double confidence,
                           String source) {
        if (result == null || tag == null || !isReadableValue(value)) {
            return;
        }

        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        result.add(
                tag,
                new PropertyValue(
                        tag,                                   // propertyTag
                        rawTagFor(tag),                        // rawTag
                        -1,                                    // rawType unknown in this recovery parser
                        raw.length,                            // rawLength
                        raw,                                   // rawData
                        limitPreserveLines(value, 16000),      // decodedText
                        null,                                  // decodedNumber
                        "",                                    // decodedDateTime
                        clamp(confidence),
                        source
                )
        );
    }

        private void addDate(PropertyContextTableResult result,
                         PropertyTag tag,
                         String value,
                         double confidence,
                         String source) {
        if (result == null || tag == null || !isReadableDate(value)) {
            return;
        }

        byte[] raw = value.getBytes(StandardCharsets.UTF_8);
        result.add(
                tag,
                new PropertyValue(
                        tag,                                   // propertyTag
                        rawTagFor(tag),                        // rawTag
                        -1,                                    // rawType unknown in this recovery parser
                        raw.length,                            // rawLength
                        raw,                                   // rawData
                        "",                                    // decodedText
                        null,                                  // decodedNumber
                        limitPreserveLines(value, 256),        // decodedDateTime retained as raw recovered text
                        clamp(confidence),
                        source
                )
        );
    }

    private int rawTagFor(PropertyTag tag) {
        return tag == null ? 0 : tag.getRawTag();
    }

    private String extractLikelyBody(String text) {
        if (isBlank(text)) {
            return "";
        }

        String cleaned = normalizeTextPreserveLines(text);
        int subjectIdx = indexOfIgnoreCase(cleaned, "subject:");
        int fromIdx = indexOfIgnoreCase(cleaned, "from:");
        int dateIdx = indexOfIgnoreCase(cleaned, "date:");

        int start = -1;
        if (subjectIdx >= 0) {
            start = subjectIdx;
        } else if (fromIdx >= 0) {
            start = fromIdx;
        } else if (dateIdx >= 0) {
            start = dateIdx;
        }

        String candidate;
        if (start >= 0) {
            int end = Math.min(cleaned.length(), start + 4000);
            candidate = cleaned.substring(start, end);
        } else {
            candidate = cleaned;
        }

        return limitPreserveLines(candidate, MAX_BODY_CAPTURE);
    }

    private String firstMatch(Pattern pattern, String text) {
        if (pattern == null || isBlank(text)) {
            return "";
        }
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return normalizeWhitespace(matcher.group(1));
        }
        return "";
    }

    private String firstGoodLineValue(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (isReadableValue(value)) {
                return normalizeWhitespace(value);
            }
        }
        return "";
    }

    private String firstEmail(String text) {
        if (isBlank(text)) {
            return "";
        }
        Matcher matcher = EMAIL_PATTERN.matcher(text);
        if (matcher.find()) {
            return normalizeWhitespace(matcher.group(1));
        }
        return "";
    }

    private String secondDistinctEmail(String text, String first) {
        if (isBlank(text)) {
            return "";
        }
        Matcher matcher = EMAIL_PATTERN.matcher(text);
        while (matcher.find()) {
            String value = normalizeWhitespace(matcher.group(1));
            if (!safe(value).equalsIgnoreCase(safe(first))) {
                return value;
            }
        }
        return "";
    }

    private String extractAsciiText(byte[] rawData) {
        if (rawData == null || rawData.length == 0) {
            return "";
        }

        int limit = Math.min(rawData.length, MAX_RAW_SCAN_BYTES);
        String raw = new String(rawData, 0, limit, StandardCharsets.ISO_8859_1);

        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if ((c >= 32 && c <= 126) || c == '\r' || c == '\n' || c == '\t') {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }

        return limitPreserveLines(sb.toString(), MAX_TEXT_CAPTURE);
    }

    private String extractUtf8Text(byte[] rawData) {
        if (rawData == null || rawData.length == 0) {
            return "";
        }

        int limit = Math.min(rawData.length, MAX_RAW_SCAN_BYTES);
        String raw = new String(rawData, 0, limit, StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if ((c >= 32 && c <= 126) || Character.isLetterOrDigit(c) || c == '\r' || c == '\n' || c == '\t') {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }

        return limitPreserveLines(sb.toString(), MAX_TEXT_CAPTURE);
    }

    private String extractUtf16LeText(byte[] rawData) {
        if (rawData == null || rawData.length < 4) {
            return "";
        }

        int limit = Math.min(rawData.length, MAX_RAW_SCAN_BYTES);
        StringBuilder result = new StringBuilder();

        for (int start = 0; start <= 1; start++) {
            StringBuilder current = new StringBuilder();
            for (int i = start; i + 1 < limit; i += 2) {
                char c = (char) ((rawData[i] & 0xFF) | ((rawData[i + 1] & 0xFF) << 8));
                if (isReasonableUtf16Char(c)) {
                    current.append(normalizeUtf16Char(c));
                } else {
                    flushUtf16Run(result, current);
                }
            }
            flushUtf16Run(result, current);
        }

        return limitPreserveLines(result.toString(), MAX_TEXT_CAPTURE);
    }

    private void flushUtf16Run(StringBuilder target, StringBuilder current) {
        if (current.length() >= 6) {
            if (target.length() > 0) {
                target.append('\n');
            }
            target.append(current.toString());
        }
        current.setLength(0);
    }

    private boolean isReasonableUtf16Char(char c) {
        return (c >= 32 && c <= 126)
                || c == '\r'
                || c == '\n'
                || c == '\t'
                || Character.isLetterOrDigit(c)
                || (c >= 160 && c <= 65533);
    }

    private char normalizeUtf16Char(char c) {
        if (c == '\r' || c == '\n' || c == '\t') {
            return c;
        }
        if (Character.isISOControl(c)) {
            return ' ';
        }
        return c;
    }

    private int indexOfIgnoreCase(String text, String token) {
        if (text == null || token == null) {
            return -1;
        }
        return text.toLowerCase(Locale.ROOT).indexOf(token.toLowerCase(Locale.ROOT));
    }

    private boolean isReadableValue(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeWhitespace(text);
        if (v.length() < 2) {
            return false;
        }

        if (v.matches("^([A-Za-z])\\1{4,}$")) {
            return false;
        }

        int printable = 0;
        int alphaNum = 0;
        int weird = 0;

        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c >= 32 && c <= 126) {
                printable++;
            }
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            } else if (!Character.isWhitespace(c) && "@._,:;()/-<>[]{}#&'\"".indexOf(c) < 0) {
                weird++;
            }
        }

        if (printable == 0) {
            return false;
        }
        if (alphaNum < Math.max(2, v.length() / 8)) {
            return false;
        }
        if (weird > v.length() / 4) {
            return false;
        }

        return true;
    }

    private boolean isReadableSubject(String text) {
        if (!isReadableValue(text)) {
            return false;
        }

        String v = normalizeWhitespace(text);
        if (v.length() > 180) {
            return false;
        }

        if (v.equalsIgnoreCase("Recovered Message")
                || v.equalsIgnoreCase("(Recovered Message)")
                || v.equalsIgnoreCase("Recovered Folder")) {
            return false;
        }

        return true;
    }

    private boolean isReadableEmail(String text) {
        return !isBlank(text) && EMAIL_PATTERN.matcher(text).find();
    }

    private boolean isReadableDate(String text) {
        if (!isReadableValue(text)) {
            return false;
        }
        return looksLikeDate(text);
    }

    private boolean isReadableBody(String text) {
        if (!isReadableValue(text)) {
            return false;
        }
        return normalizeTextPreserveLines(text).length() >= 12;
    }

    private boolean looksLikeReadableName(String text) {
        if (isBlank(text)) {
            return false;
        }
        String v = normalizeWhitespace(text);
        if (EMAIL_PATTERN.matcher(v).find()) {
            return true;
        }
        if (v.length() > 120 || v.matches(".*\\d{4,}.*")) {
            return false;
        }
        return v.matches("[\\p{L}][\\p{L}0-9 .,_@\\-()'&]{1,120}");
    }

    private boolean looksLikeDate(String text) {
        if (isBlank(text)) {
            return false;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        return lower.matches(".*\\b(mon|tue|wed|thu|fri|sat|sun)\\b.*")
                || lower.matches(".*\\b(jan|feb|mar|apr|may|jun|jul|aug|sep|sept|oct|nov|dec)\\b.*")
                || lower.matches(".*\\d{1,2}[:.]\\d{2}.*")
                || lower.matches(".*\\d{4}-\\d{2}-\\d{2}.*")
                || lower.matches(".*\\d{1,2}/\\d{1,2}/\\d{2,4}.*");
    }

    private String normalizeTextPreserveLines(String text) {
        if (text == null) {
            return "";
        }

        String s = text.replace('\u0000', ' ')
                .replace("\r\n", "\n")
                .replace('\r', '\n');

        StringBuilder cleaned = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\t') {
                cleaned.append(c);
            } else if (c < 32 && !Character.isLetterOrDigit(c)) {
                cleaned.append(' ');
            } else {
                cleaned.append(c);
            }
        }

        String[] lines = cleaned.toString().split("\n", -1);
        StringBuilder sb = new StringBuilder(cleaned.length());
        for (String line : lines) {
            String normalized = normalizeWhitespace(line);
            if (!normalized.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(normalized);
            }
        }
        return sb.toString().trim();
    }

    private String normalizeWhitespace(String text) {
        if (text == null) {
            return "";
        }
        return text.replace('\u0000', ' ')
                .replaceAll("[\\t\\x0B\\f]+", " ")
                .replaceAll(" +", " ")
                .trim();
    }

    private double clamp(double value) {
        if (value < 0.0d) {
            return 0.0d;
        }
        if (value > 0.999d) {
            return 0.999d;
        }
        return value;
    }

    private String limitPreserveLines(String text, int max) {
        if (text == null) {
            return "";
        }
        String cleaned = normalizeTextPreserveLines(text);
        if (cleaned.length() <= max) {
            return cleaned;
        }
        return cleaned.substring(0, max).trim();
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static class PropertyContextTableResult {
        private final Map<PropertyTag, List<PropertyValue>> valuesByTag =
                new HashMap<PropertyTag, List<PropertyValue>>();
        private final Map<String, List<String>> looseHints =
                new HashMap<String, List<String>>();
        private final StringBuilder collectedSearchText = new StringBuilder();

        public void add(PropertyTag tag, PropertyValue value) {
            if (tag == null || value == null || !value.hasUsefulValue()) {
                return;
            }

            List<PropertyValue> list = valuesByTag.get(tag);
            if (list == null) {
                list = new ArrayList<PropertyValue>();
                valuesByTag.put(tag, list);
            }

            String incomingText = safe(value.getBestText());
            for (PropertyValue existing : list) {
                if (sameValue(existing, incomingText, value.getSource())) {
                    return;
                }
            }

            list.add(value);
        }

        public void addLooseHint(String key, String value) {
            if (isBlank(key) || isBlank(value)) {
                return;
            }

            List<String> list = looseHints.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                looseHints.put(key, list);
            }

            String normalized = normalizeWhitespace(value);
            if (!list.contains(normalized)) {
                list.add(normalized);
            }
        }

        public List<String> getLooseHints(String key) {
            List<String> list = looseHints.get(key);
            return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(list);
        }

        public void appendSearchText(String text) {
            if (isBlank(text)) {
                return;
            }

            String normalized = normalizeTextPreserveLines(text);
            if (normalized.isEmpty()) {
                return;
            }

            if (collectedSearchText.length() > 0) {
                collectedSearchText.append('\n');
            }

            if (normalized.length() > MAX_TEXT_CAPTURE) {
                collectedSearchText.append(normalized, 0, MAX_TEXT_CAPTURE);
            } else {
                collectedSearchText.append(normalized);
            }
        }

        public String getCollectedSearchText() {
            return collectedSearchText.toString();
        }

        public List<PropertyValue> getValues(PropertyTag tag) {
            List<PropertyValue> list = valuesByTag.get(tag);
            if (list == null) {
                return Collections.<PropertyValue>emptyList();
            }

            List<PropertyValue> copy = new ArrayList<PropertyValue>(list);
            Collections.sort(copy, BEST_VALUE_COMPARATOR);
            return Collections.unmodifiableList(copy);
        }

        public PropertyValue getBestValue(PropertyTag tag) {
            List<PropertyValue> list = valuesByTag.get(tag);
            if (list == null || list.isEmpty()) {
                return null;
            }

            PropertyValue best = null;
            for (PropertyValue value : list) {
                if (value == null || !value.hasUsefulValue()) {
                    continue;
                }
                if (best == null || compare(value, best) < 0) {
                    best = value;
                }
            }
            return best;
        }

        public String getBestText(PropertyTag tag) {
            PropertyValue value = getBestValue(tag);
            return value == null ? "" : safe(value.getBestText());
        }

        public String getBestString(PropertyTag tag) {
            // Prefer any entry that is string-like over binary entries.
            List<PropertyValue> values = getValues(tag);
            for (PropertyValue value : values) {
                if (value != null && value.isStringLike() && !isBlank(value.asString())) {
                    return normalizeWhitespace(value.asString());
                }
            }

            // Fallback to best universal text.
            PropertyValue fallback = getBestValue(tag);
            if (fallback != null && !isBlank(fallback.getDecodedText())) {
                return normalizeWhitespace(fallback.getDecodedText());
            }
            return "";
        }

        public String getBestDateTime(PropertyTag tag) {
            List<PropertyValue> values = getValues(tag);
            for (PropertyValue value : values) {
                if (value != null && value.isSysTime() && !isBlank(value.asDateTimeString())) {
                    return normalizeWhitespace(value.asDateTimeString());
                }
            }

            PropertyValue fallback = getBestValue(tag);
            if (fallback != null && !isBlank(fallback.getDecodedDateTime())) {
                return normalizeWhitespace(fallback.getDecodedDateTime());
            }
            return "";
        }

        public Long getBestLong(PropertyTag tag) {
            List<PropertyValue> values = getValues(tag);
            for (PropertyValue value : values) {
                if (value != null && value.isIntegerLike() && value.asLong() != null) {
                    return value.asLong();
                }
            }

            PropertyValue fallback = getBestValue(tag);
            return fallback == null ? null : fallback.asLong();
        }

        public byte[] getBestBinary(PropertyTag tag) {
            List<PropertyValue> values = getValues(tag);
            for (PropertyValue value : values) {
                if (value != null && value.isBinary()) {
                    byte[] raw = value.getRawData();
                    if (raw != null && raw.length > 0) {
                        return Arrays.copyOf(raw, raw.length);
                    }
                }
            }

            PropertyValue fallback = getBestValue(tag);
            if (fallback != null && fallback.isBinary()) {
                byte[] raw = fallback.getRawData();
                if (raw != null && raw.length > 0) {
                    return Arrays.copyOf(raw, raw.length);
                }
            }

            return new byte[0];
        }

        public boolean hasTag(PropertyTag tag) {
            List<PropertyValue> list = valuesByTag.get(tag);
            return list != null && !list.isEmpty();
        }

        public int totalValueCount() {
            int count = 0;
            for (List<PropertyValue> list : valuesByTag.values()) {
                count += list.size();
            }
            return count;
        }

        private boolean sameValue(PropertyValue existing, String incomingText, String incomingSource) {
            if (existing == null) {
                return false;
            }

            String existingText = safe(existing.getBestText());
            if (!existingText.isEmpty() && existingText.equalsIgnoreCase(safe(incomingText))) {
                return true;
            }

            return safe(existing.getSource()).equalsIgnoreCase(safe(incomingSource))
                    && safe(existingText).equalsIgnoreCase(safe(incomingText));
        }

        private static int compare(PropertyValue a, PropertyValue b) {
            double sa = score(a);
            double sb = score(b);

            if (sa > sb) {
                return -1;
            }
            if (sa < sb) {
                return 1;
            }
            return 0;
        }

        private static double score(PropertyValue value) {
            if (value == null) {
                return Double.NEGATIVE_INFINITY;
            }

            double score = value.getConfidence();

            String best = safe(value.getBestText());
            if (!best.isEmpty()) {
                score += Math.min(0.25d, best.length() / 500.0d);
            }

            String source = safe(value.getSource()).toLowerCase(Locale.ROOT);
            if (source.contains("heap-merged")) {
                score += 0.10d;
            } else if (source.contains("heap-fragment")) {
                score += 0.08d;
            } else if (source.contains("raw-utf16")) {
                score += 0.06d;
            } else if (source.contains("raw-utf8")) {
                score += 0.04d;
            } else if (source.contains("raw-ascii")) {
                score += 0.03d;
            } else if (source.contains("fallback")) {
                score -= 0.05d;
            }

            if (value.isSysTime() && !isBlank(value.asDateTimeString())) {
                score += 0.08d;
            }
            if (value.isStringLike() && !isBlank(value.asString())) {
                score += 0.06d;
            }
            if (value.isIntegerLike() && value.asLong() != null) {
                score += 0.03d;
            }

            return score;
        }

        private static final Comparator<PropertyValue> BEST_VALUE_COMPARATOR =
                new Comparator<PropertyValue>() {
                    public int compare(PropertyValue o1, PropertyValue o2) {
                        return PropertyContextTableResult.compare(o1, o2);
                    }
                };

        @Override
        public String toString() {
            return "PropertyContextTableResult{"
                    + "tags=" + valuesByTag.keySet()
                    + ", totalValueCount=" + totalValueCount()
                    + ", collectedSearchTextPreview='" + safe(limitStatic(collectedSearchText.toString(), 240)) + "'"
                    + '}';
        }

        private static String limitStatic(String text, int max) {
            if (text == null) {
                return "";
            }
            String cleaned = text.replace('\u0000', ' ').replaceAll("\\s+", " ").trim();
            if (cleaned.length() <= max) {
                return cleaned;
            }
            return cleaned.substring(0, max).trim();
        }

        private static String safe(String value) {
            return value == null ? "" : value;
        }

        private static boolean isBlank(String value) {
            return value == null || value.trim().isEmpty();
        }

        private static String normalizeWhitespace(String text) {
            if (text == null) {
                return "";
            }
            return text.replace('\u0000', ' ')
                    .replaceAll("[\\t\\x0B\\f]+", " ")
                    .replaceAll(" +", " ")
                    .trim();
        }

        private static String normalizeTextPreserveLines(String text) {
            if (text == null) {
                return "";
            }

            String s = text.replace('\u0000', ' ')
                    .replace("\r\n", "\n")
                    .replace('\r', '\n');

            StringBuilder cleaned = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\n' || c == '\t') {
                    cleaned.append(c);
                } else if (c < 32 && !Character.isLetterOrDigit(c)) {
                    cleaned.append(' ');
                } else {
                    cleaned.append(c);
                }
            }

            String[] lines = cleaned.toString().split("\n", -1);
            StringBuilder sb = new StringBuilder(cleaned.length());
            for (String line : lines) {
                String normalized = normalizeWhitespace(line);
                if (!normalized.isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(normalized);
                }
            }
            return sb.toString().trim();
        }

    }
}
