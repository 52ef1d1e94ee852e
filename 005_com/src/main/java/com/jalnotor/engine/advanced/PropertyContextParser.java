package com.jalnotor.engine.advanced;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyContextParser {

    private static final Pattern SUBJECT_PATTERN = Pattern.compile("(?im)^subject\\s*:\\s*(.+)$");
    private static final Pattern FROM_PATTERN = Pattern.compile("(?im)^from\\s*:\\s*(.+)$");
    private static final Pattern TO_PATTERN = Pattern.compile("(?im)^to\\s*:\\s*(.+)$");
    private static final Pattern DATE_PATTERN = Pattern.compile("(?im)^date\\s*:\\s*(.+)$");
    private static final Pattern LOCATION_PATTERN = Pattern.compile("(?im)^location\\s*:\\s*(.+)$");

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "([A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,})",
            Pattern.CASE_INSENSITIVE
    );

    private final HeapOnNodeParser heapOnNodeParser;
    private final PropertyContextTableParser propertyContextTableParser;

    public PropertyContextParser() {
        this.heapOnNodeParser = new HeapOnNodeParser();
        this.propertyContextTableParser = new PropertyContextTableParser();
    }

    public PropertyContextResult parse(RecoveredNodeContext node) {
        if (node == null) {
            return PropertyContextResult.empty();
        }

        HeapOnNodeParser.HeapOnNodeResult hn = heapOnNodeParser.parse(node);
        PropertyContextTableParser.PropertyContextTableResult table =
                propertyContextTableParser.parse(node.getRawData(), hn);

        return parse(node, hn, table);
    }

    public PropertyContextResult parse(RecoveredNodeContext node, HeapOnNodeParser.HeapOnNodeResult hn) {
        if (node == null) {
            return PropertyContextResult.empty();
        }

        PropertyContextTableParser.PropertyContextTableResult table =
                propertyContextTableParser.parse(node.getRawData(), hn);

        return parse(node, hn, table);
    }

    private PropertyContextResult parse(RecoveredNodeContext node,
                                        HeapOnNodeParser.HeapOnNodeResult hn,
                                        PropertyContextTableParser.PropertyContextTableResult table) {
        if (node == null) {
            return PropertyContextResult.empty();
        }

        byte[] raw = node.getRawData();

        String ascii = toAscii(raw);
        String utf16 = toUtf16LeText(raw);
        String utf8 = toUtf8Text(raw);

        String hnText = hn == null ? "" : normalizeTextPreserveLines(hn.getMergedText());
        String tableText = table == null ? "" : normalizeTextPreserveLines(table.getCollectedSearchText());

        String searchText = mergeSearchText(utf16, hnText, tableText, utf8, ascii);

        String subject = firstGoodSubject(
                getTagString(table, PropertyTag.PR_SUBJECT_W),
                getTagString(table, PropertyTag.PR_SUBJECT_A),
                firstMatch(SUBJECT_PATTERN, searchText),
                inferReplyLikeSubject(searchText),
                inferSubjectFromReadableLine(searchText),
                inferSubjectFromDisplayName(node)
        );

        String from = firstGoodAddress(
                getTagString(table, PropertyTag.PR_SENDER_EMAIL_ADDRESS_W),
                getTagString(table, PropertyTag.PR_SENDER_EMAIL_ADDRESS_A),
                getTagString(table, PropertyTag.PR_SENT_REPRESENTING_EMAIL_ADDRESS_W),
                getTagString(table, PropertyTag.PR_SENT_REPRESENTING_EMAIL_ADDRESS_A),
                getTagString(table, PropertyTag.PR_SENDER_NAME_W),
                getTagString(table, PropertyTag.PR_SENDER_NAME_A),
                firstMatch(FROM_PATTERN, searchText),
                inferPrimaryEmailOrName(searchText)
        );

        String to = firstGoodAddress(
                getTagString(table, PropertyTag.PR_DISPLAY_TO_W),
                getTagString(table, PropertyTag.PR_DISPLAY_TO_A),
                getTagString(table, PropertyTag.PR_RECEIVED_BY_EMAIL_ADDRESS_W),
                getTagString(table, PropertyTag.PR_RECEIVED_BY_EMAIL_ADDRESS_A),
                firstMatch(TO_PATTERN, searchText),
                inferSecondaryEmail(searchText, from)
        );

        String date = firstGoodDate(
                getTagDate(table, PropertyTag.PR_MESSAGE_DELIVERY_TIME),
                getTagDate(table, PropertyTag.PR_CLIENT_SUBMIT_TIME),
                firstMatch(DATE_PATTERN, searchText),
                inferDate(searchText)
        );

        String messageClass = firstGoodGeneral(
                getTagString(table, PropertyTag.PR_MESSAGE_CLASS_W),
                getTagString(table, PropertyTag.PR_MESSAGE_CLASS_A),
                inferMessageClass(searchText)
        );

        String body = firstGoodBody(
                extractHtmlBody(table),
                getTagString(table, PropertyTag.PR_BODY_W),
                getTagString(table, PropertyTag.PR_BODY_A),
                getTagString(table, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_W),
                getTagString(table, PropertyTag.PR_TRANSPORT_MESSAGE_HEADERS_A),
                inferBody(searchText, hn == null ? Collections.emptyList() : hn.getTextFragments(), raw)
        );

        String location = firstGoodGeneral(
                firstMatch(LOCATION_PATTERN, searchText),
                inferLocation(searchText)
        );

        String folderHint = inferFolderHint(searchText, node, messageClass, body);

        int confidence = 0;
        if (isUsefulSubject(subject)) confidence += 2;
        if (isUsefulAddressOrName(from)) confidence += 2;
        if (isUsefulAddressOrName(to)) confidence += 1;
        if (isUsefulDate(date)) confidence += 1;
        if (isUsefulMessageClass(messageClass)) confidence += 2;
        if (isUsefulBody(body)) confidence += 2;
        if (!isBlank(location)) confidence += 1;
        if (!isBlank(folderHint)) confidence += 1;
        if (hn != null && !isBlank(hn.getMergedText())) confidence += 1;
        if (table != null && !isBlank(table.getCollectedSearchText())) confidence += 1;
        if (confidence > 10) confidence = 10;

        return new PropertyContextResult(
                safe(subject),
                safe(from),
                safe(to),
                safe(date),
                safe(messageClass),
                safe(body),
                safe(location),
                safe(folderHint),
                confidence
        );
    }

    private String getTagString(PropertyContextTableParser.PropertyContextTableResult table, PropertyTag tag) {
        if (table == null || tag == null) {
            return "";
        }
        return normalizeTextPreserveLines(table.getBestString(tag));
    }

    private String getTagDate(PropertyContextTableParser.PropertyContextTableResult table, PropertyTag tag) {
        if (table == null || tag == null) {
            return "";
        }
        return normalizeTextPreserveLines(table.getBestDateTime(tag));
    }

    private String mergeSearchText(String... parts) {
        StringBuilder sb = new StringBuilder();

        if (parts == null) {
            return "";
        }

        for (String part : parts) {
            String cleaned = normalizeTextPreserveLines(part);
            if (isBlank(cleaned)) {
                continue;
            }

            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(cleaned);
        }

        return sb.toString();
    }

    private String inferReplyLikeSubject(String text) {
        if (isBlank(text)) {
            return "";
        }

        int idx;

        idx = indexOfWordStart(text, "re:");
        if (idx >= 0) {
            int lineEnd = text.indexOf('\n', idx);
            int end = Math.min(lineEnd < 0 ? text.length() : lineEnd, idx + 180);
            String value = limitPreserveLines(text.substring(idx, end), 180);
            return isUsefulSubject(value) ? value : "";
        }

        idx = indexOfWordStart(text, "fw:");
        if (idx >= 0) {
            int lineEnd = text.indexOf('\n', idx);
            int end = Math.min(lineEnd < 0 ? text.length() : lineEnd, idx + 180);
            String value = limitPreserveLines(text.substring(idx, end), 180);
            return isUsefulSubject(value) ? value : "";
        }

        idx = indexOfWordStart(text, "fwd:");
        if (idx >= 0) {
            int lineEnd = text.indexOf('\n', idx);
            int end = Math.min(lineEnd < 0 ? text.length() : lineEnd, idx + 180);
            String value = limitPreserveLines(text.substring(idx, end), 180);
            return isUsefulSubject(value) ? value : "";
        }

        return "";
    }

    private int indexOfWordStart(String text, String token) {
        String lower = text.toLowerCase(Locale.ROOT);
        String t = token.toLowerCase(Locale.ROOT);
        int idx = lower.indexOf(t);
        while (idx > 0 && Character.isLetterOrDigit(lower.charAt(idx - 1))) {
            idx = lower.indexOf(t, idx + 1);
        }
        return idx;
    }

    private String inferSubjectFromReadableLine(String text) {
        if (isBlank(text)) {
            return "";
        }

        String[] lines = splitLines(text);
        for (String line : lines) {
            String l = normalizeSingleLine(line);
            String lower = l.toLowerCase(Locale.ROOT);

            if (lower.startsWith("from:")
                    || lower.startsWith("to:")
                    || lower.startsWith("date:")
                    || lower.startsWith("location:")
                    || lower.startsWith("message-class:")
                    || lower.startsWith("subject:")) {
                continue;
            }

            if (isUsefulSubject(l) && l.length() <= 180) {
                return l;
            }
        }

        return "";
    }

    private String inferSubjectFromDisplayName(RecoveredNodeContext node) {
        if (node == null) {
            return "";
        }

        String hint = normalizeSingleLine(node.getDisplayNameHint());
        return isUsefulSubject(hint) ? hint : "";
    }

    private String inferBody(String text, List<String> fragments, byte[] raw) {
        String candidate = extractHeaderBodyWindow(text);
        if (isUsefulBody(candidate)) {
            return limitPreserveLines(candidate, 12000);
        }

        String longest = "";
        if (fragments != null) {
            for (String fragment : fragments) {
                String f = normalizeTextPreserveLines(fragment);
                if (isUsefulBody(f) && f.length() > longest.length()) {
                    longest = f;
                }
            }
        }
        if (isUsefulBody(longest)) {
            return limitPreserveLines(longest, 12000);
        }

        String utf16 = toUtf16LeText(raw);
        if (isUsefulBody(utf16)) {
            return limitPreserveLines(utf16, 12000);
        }

        String utf8 = toUtf8Text(raw);
        if (isUsefulBody(utf8)) {
            return limitPreserveLines(utf8, 12000);
        }

        String ascii = toAscii(raw);
        if (isUsefulBody(ascii)) {
            return limitPreserveLines(ascii, 12000);
        }

        return "";
    }

    private String extractHeaderBodyWindow(String text) {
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

        if (start >= 0) {
            int end = Math.min(cleaned.length(), start + 4000);
            return cleaned.substring(start, end).trim();
        }

        return cleaned.trim();
    }

    private String inferPrimaryEmailOrName(String text) {
        if (isBlank(text)) {
            return "";
        }

        Matcher matcher = EMAIL_PATTERN.matcher(text);
        if (matcher.find()) {
            String value = matcher.group(1);
            return isUsefulAddressOrName(value) ? value : "";
        }

        String[] lines = splitLines(text);
        for (String line : lines) {
            String trimmed = normalizeSingleLine(line);
            String lower = trimmed.toLowerCase(Locale.ROOT);

            if (lower.startsWith("subject:")
                    || lower.startsWith("to:")
                    || lower.startsWith("date:")
                    || lower.startsWith("location:")
                    || lower.startsWith("message-class:")
                    || lower.startsWith("received:")
                    || lower.startsWith("cc:")
                    || lower.startsWith("bcc:")) {
                continue;
            }

            if (looksLikeReadableName(trimmed)
                    && trimmed.length() <= 120
                    && isUsefulAddressOrName(trimmed)) {
                return trimmed;
            }
        }

        return "";
    }

    private String inferSecondaryEmail(String text, String firstEmail) {
        if (isBlank(text)) {
            return "";
        }

        Matcher matcher = EMAIL_PATTERN.matcher(text);
        while (matcher.find()) {
            String value = matcher.group(1);
            if (!safe(value).equalsIgnoreCase(safe(firstEmail))
                    && isUsefulAddressOrName(value)) {
                return value;
            }
        }

        return "";
    }

    private String inferDate(String text) {
        if (isBlank(text)) {
            return "";
        }

        String[] lines = splitLines(text);
        for (String line : lines) {
            String l = normalizeSingleLine(line);
            String lower = l.toLowerCase(Locale.ROOT);

            if (lower.startsWith("date:")) {
                String value = limitPreserveLines(l.substring(5).trim(), 120);
                if (isUsefulDate(value)) {
                    return value;
                }
                continue;
            }

            if (looksLikeDate(l) && isUsefulDate(l)) {
                return limitPreserveLines(l, 120);
            }
        }

        return "";
    }

    private String inferLocation(String text) {
        if (isBlank(text)) {
            return "";
        }

        String[] lines = splitLines(text);
        for (String line : lines) {
            String l = normalizeSingleLine(line);
            String lower = l.toLowerCase(Locale.ROOT);

            if (lower.startsWith("location:")) {
                String value = limitPreserveLines(l.substring(9).trim(), 120);
                return isUsefulGeneral(value) ? value : "";
            }
        }

        return "";
    }

    private String inferFolderHint(String text, RecoveredNodeContext node, String messageClass, String body) {
        String full = (
                safe(text) + " " +
                        safe(body) + " " +
                        safe(messageClass) + " " +
                        safe(node == null ? "" : node.getDisplayNameHint()) + " " +
                        safe(node == null ? "" : node.getFolderHint())
        ).toLowerCase(Locale.ROOT);

        if (full.contains("deleted items") || full.contains("deleted")) return "Deleted Items";
        if (full.contains("search root")) return "Search Root";
        if (full.contains("top of store")) return "Top of Store";
        if (full.contains("inbox")) return "Inbox";
        if (full.contains("calendar") || full.contains("ipm.appointment")) return "Calendar";
        if (full.contains("contact") || full.contains("ipm.contact")) return "Contacts";
        if (full.contains("task") || full.contains("ipm.task")) return "Tasks";
        if (full.contains("sticky") || full.contains("ipm.stickynote")) return "Notes";
        if (full.contains("draft")) return "Drafts";
        if (full.contains("sent")) return "Sent Items";
        if (full.contains("outbox")) return "Outbox";
        if (full.contains("journal")) return "Journal";

        return "";
    }

    private String inferMessageClass(String text) {
        String lower = safe(text).toLowerCase(Locale.ROOT);

        if (lower.contains("ipm.appointment")) return "IPM.Appointment";
        if (lower.contains("ipm.contact")) return "IPM.Contact";
        if (lower.contains("ipm.task")) return "IPM.Task";
        if (lower.contains("ipm.stickynote")) return "IPM.StickyNote";
        if (lower.contains("ipm.note")) return "IPM.Note";

        return "";
    }

    private String firstMatch(Pattern pattern, String text) {
        if (pattern == null || isBlank(text)) {
            return "";
        }

        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return normalizeSingleLine(matcher.group(1));
        }

        return "";
    }

    private String firstGoodGeneral(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String v = normalizeSingleLine(value);
            if (isUsefulGeneral(v)) {
                return v;
            }
        }
        return "";
    }

    private String firstGoodSubject(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String v = normalizeSingleLine(value);
            if (isUsefulSubject(v)) {
                return limitPreserveLines(v, 180);
            }
        }
        return "";
    }

    private String firstGoodAddress(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String v = normalizeSingleLine(value);
            if (isUsefulAddressOrName(v)) {
                return limitPreserveLines(v, 180);
            }
        }
        return "";
    }

    private String firstGoodDate(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String v = normalizeSingleLine(value);
            if (isUsefulDate(v)) {
                return limitPreserveLines(v, 120);
            }
        }
        return "";
    }

    private String firstGoodBody(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            String v = normalizeTextPreserveLines(value);
            if (isUsefulBody(v)) {
                return limitPreserveLines(v, 12000);
            }
        }
        return "";
    }

    private boolean looksLikeReadableName(String text) {
        if (isBlank(text)) {
            return false;
        }

        String value = normalizeSingleLine(text);

        if (EMAIL_PATTERN.matcher(value).find()) {
            return true;
        }

        if (value.matches(".*\\d{4,}.*")) {
            return false;
        }

        return value.matches("[\\p{L}][\\p{L}0-9 .,_@\\-()'&]{1,120}");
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

    private boolean isUsefulGeneral(String text) {
        return !isBlank(text) && !isGarbageLike(text) && text.length() >= 2;
    }

    private boolean isUsefulSubject(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeSingleLine(text);

        if (v.length() < 2 || v.length() > 180) {
            return false;
        }
        if (v.equalsIgnoreCase("(Recovered Message)") || v.equalsIgnoreCase("Recovered Message")) {
            return false;
        }
        if (v.equalsIgnoreCase("Recovered Folder")) {
            return false;
        }
        if (v.equalsIgnoreCase("aaaaa") || v.equalsIgnoreCase("7 sm")) {
            return false;
        }
        if (v.matches("^[A-Z]{6,}$")) {
            return false;
        }
        if (v.matches("^([A-Za-z])\\1{4,}$")) {
            return false;
        }
        if (isGarbageLike(v)) {
            return false;
        }

        String lower = v.toLowerCase(Locale.ROOT);
        if (lower.startsWith("re:") || lower.startsWith("fw:") || lower.startsWith("fwd:")) {
            return true;
        }

        int letters = 0;
        int digits = 0;
        int spaces = 0;

        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (Character.isLetter(c)) letters++;
            if (Character.isDigit(c)) digits++;
            if (Character.isWhitespace(c)) spaces++;
        }

        return letters >= 2 || (letters >= 1 && digits >= 1) || (letters >= 1 && spaces >= 1);
    }

    private boolean isUsefulAddressOrName(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeSingleLine(text);
        if (EMAIL_PATTERN.matcher(v).find()) {
            return true;
        }

        if (isGarbageLike(v)) {
            return false;
        }

        if (v.matches("^[A-Z]{8,}$")) {
            return false;
        }

        if (v.matches("^([A-Za-z])\\1{3,}$")) {
            return false;
        }

        int letters = 0;
        int spaces = 0;
        int lowercase = 0;

        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (Character.isLetter(c)) letters++;
            if (Character.isWhitespace(c)) spaces++;
            if (Character.isLowerCase(c)) lowercase++;
        }

        return letters >= 3 && (spaces >= 1 || lowercase >= 1 || v.length() <= 40);
    }

    private boolean isUsefulDate(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeSingleLine(text);
        if (isGarbageLike(v)) {
            return false;
        }

        return looksLikeDate(v)
                || v.matches(".*\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}.*")
                || v.matches(".*\\d{1,2}:\\d{2}.*");
    }

    private boolean isUsefulMessageClass(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeSingleLine(text);
        return v.toLowerCase(Locale.ROOT).startsWith("ipm.");
    }

    private boolean isUsefulBody(String text) {
        if (isBlank(text)) {
            return false;
        }

        String v = normalizeTextPreserveLines(text);
        if (v.length() < 20) {
            return false;
        }

        if (looksLikeHtml(v)) {
            return true;
        }

        if (isGarbageLike(v)) {
            return false;
        }

        int letters = 0;
        for (int i = 0; i < v.length(); i++) {
            if (Character.isLetterOrDigit(v.charAt(i))) {
                letters++;
            }
        }

        return letters >= 10;
    }

    private boolean isGarbageLike(String text) {
        if (isBlank(text)) {
            return true;
        }

        String v = normalizeSingleLine(text);

        if (v.matches("^([A-Za-z])\\1{5,}$")) {
            return true;
        }

        if (v.matches(".*([A-Za-z])\\1{6,}.*")) {
            return true;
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
            } else if (!Character.isWhitespace(c)
                    && "@._,:;()/-<>[]{}#&'\"".indexOf(c) < 0) {
                weird++;
            }
        }

        if (printable == 0) {
            return true;
        }

        if (alphaNum < Math.max(2, v.length() / 10)) {
            return true;
        }

        return weird > v.length() / 4;
    }

    private String normalizeTextPreserveLines(String text) {
        if (text == null) {
            return "";
        }

        String s = text
                .replace('\u0000', ' ')
                .replace("\r\n", "\n")
                .replace('\r', '\n');

        StringBuilder cleaned = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\t') {
                cleaned.append(c);
            } else if (c >= 32 || Character.isLetterOrDigit(c)) {
                cleaned.append(c);
            } else {
                cleaned.append(' ');
            }
        }

        String[] lines = cleaned.toString().split("\n", -1);
        List<String> out = new ArrayList<String>(lines.length);
        for (String line : lines) {
            String normalized = line
                    .replaceAll("[\\t\\x0B\\f]+", " ")
                    .replaceAll(" +", " ")
                    .trim();
            out.add(normalized);
        }

        String joined = String.join("\n", out);
        joined = joined.replaceAll("\n{3,}", "\n\n");
        return joined.trim();
    }

    private String normalizeSingleLine(String text) {
        return normalizeTextPreserveLines(text)
                .replace('\n', ' ')
                .replaceAll(" +", " ")
                .trim();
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

    private String toAscii(byte[] bytes) {
        return decodeBytes(bytes, StandardCharsets.ISO_8859_1, false);
    }

    private String toUtf8Text(byte[] bytes) {
        return decodeBytes(bytes, StandardCharsets.UTF_8, false);
    }

    private String toUtf16LeText(byte[] bytes) {
        return decodeBytes(bytes, StandardCharsets.UTF_16LE, true);
    }

    private String decodeBytes(byte[] bytes, Charset charset, boolean allowWideChars) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        String raw;
        try {
            raw = new String(bytes, charset);
        } catch (Exception e) {
            return "";
        }

        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\r' || c == '\n' || c == '\t') {
                sb.append(c);
            } else if (c >= 32 && c <= 126) {
                sb.append(c);
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else if (allowWideChars && Character.isLetter(c)) {
                sb.append(c);
            } else {
                sb.append(' ');
            }
        }

        return normalizeTextPreserveLines(sb.toString());
    }

    private String extractHtmlBody(PropertyContextTableParser.PropertyContextTableResult table) {
        if (table == null) {
            return "";
        }

        try {
            byte[] htmlBytes = table.getBestBinary(PropertyTag.PR_HTML);
            if (htmlBytes == null || htmlBytes.length == 0) {
                return "";
            }

            Set<String> candidates = new LinkedHashSet<String>();
            candidates.add(new String(htmlBytes, StandardCharsets.UTF_8));
            candidates.add(new String(htmlBytes, StandardCharsets.ISO_8859_1));
            if (htmlBytes.length >= 2) {
                candidates.add(new String(htmlBytes, StandardCharsets.UTF_16LE));
            }

            for (String html : candidates) {
                String cleaned = html == null ? "" : html.trim();
                String lower = cleaned.toLowerCase(Locale.ROOT);
                if (lower.contains("<html")
                        || lower.contains("<body")
                        || lower.contains("<div")
                        || lower.contains("<p")
                        || lower.contains("<table")
                        || lower.contains("<br")) {
                    return limitPreserveLines(cleaned, 12000);
                }
            }

            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private boolean looksLikeHtml(String text) {
        if (isBlank(text)) {
            return false;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("<html")
                || lower.contains("<body")
                || lower.contains("<div")
                || lower.contains("<p")
                || lower.contains("<table")
                || lower.contains("<br");
    }

    private int indexOfIgnoreCase(String text, String token) {
        if (text == null || token == null) {
            return -1;
        }
        return text.toLowerCase(Locale.ROOT).indexOf(token.toLowerCase(Locale.ROOT));
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String[] splitLines(String text) {
        return normalizeTextPreserveLines(text).split("\\n");
    }

    public static class PropertyContextResult {

        private final String subject;
        private final String from;
        private final String to;
        private final String date;
        private final String messageClass;
        private final String body;
        private final String location;
        private final String folderHint;
        private final int confidenceScore;

        public PropertyContextResult(String subject,
                                     String from,
                                     String to,
                                     String date,
                                     String messageClass,
                                     String body,
                                     String location,
                                     String folderHint,
                                     int confidenceScore) {
            this.subject = subject == null ? "" : subject;
            this.from = from == null ? "" : from;
            this.to = to == null ? "" : to;
            this.date = date == null ? "" : date;
            this.messageClass = messageClass == null ? "" : messageClass;
            this.body = body == null ? "" : body;
            this.location = location == null ? "" : location;
            this.folderHint = folderHint == null ? "" : folderHint;
            this.confidenceScore = confidenceScore;
        }

        public static PropertyContextResult empty() {
            return new PropertyContextResult("", "", "", "", "", "", "", "", 0);
        }

        public String getSubject() {
            return subject;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public String getDate() {
            return date;
        }

        public String getMessageClass() {
            return messageClass;
        }

        public String getBody() {
            return body;
        }

        public String getLocation() {
            return location;
        }

        public String getFolderHint() {
            return folderHint;
        }

        public int getConfidenceScore() {
            return confidenceScore;
        }

        public boolean hasUsefulMessageProperties() {
            return !subject.isEmpty()
                    || !from.isEmpty()
                    || !to.isEmpty()
                    || !date.isEmpty()
                    || !messageClass.isEmpty()
                    || !body.isEmpty();
        }

        @Override
        public String toString() {
            return "PropertyContextResult{" +
                    "subject='" + subject + '\'' +
                    ", from='" + from + '\'' +
                    ", to='" + to + '\'' +
                    ", date='" + date + '\'' +
                    ", messageClass='" + messageClass + '\'' +
                    ", folderHint='" + folderHint + '\'' +
                    ", confidenceScore=" + confidenceScore +
                    '}';
        }
    }
}
