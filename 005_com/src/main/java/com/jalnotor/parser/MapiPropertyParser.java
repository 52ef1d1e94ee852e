package com.jalnotor.parser;

import com.quaderix.model.EmailModel;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapiPropertyParser {

    private static final Pattern SUMMARY_PATTERN = Pattern.compile("(?im)^summary\\s*:\\s*(.+)$");
    private static final Pattern ORGANIZER_PATTERN = Pattern.compile("(?im)^organizer\\s*:\\s*(.+)$");
    private static final Pattern LOCATION_PATTERN = Pattern.compile("(?im)^location\\s*:\\s*(.+)$");
    private static final Pattern DTSTART_PATTERN = Pattern.compile("(?im)^dtstart[^:]*:(.+)$");
    private static final Pattern DTEND_PATTERN = Pattern.compile("(?im)^dtend[^:]*:(.+)$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("(?i)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}");
    private static final Pattern SUBJECT_PATTERN = Pattern.compile("(?im)^subject\\s*:\\s*(.+)$");
    private static final Pattern FROM_PATTERN = Pattern.compile("(?im)^from\\s*:\\s*(.+)$");
    private static final Pattern TO_PATTERN = Pattern.compile("(?im)^to\\s*:\\s*(.+)$");
    private static final Pattern DATE_PATTERN = Pattern.compile("(?im)^date\\s*:\\s*(.+)$");
    private static final Pattern MESSAGE_CLASS_PATTERN = Pattern.compile(
            "(?i)IPM\\.(Note|Task|StickyNote|Appointment|Schedule(?:\\.[A-Za-z.]+)?|Contact)"
    );

    public static EmailModel parseMessage(byte[] block) {
        EmailModel email = new EmailModel();
        if (block == null || block.length == 0) return email;

        for (int i = 0; i < block.length - 12; i++) {
            int tag = (block[i + 1] & 0xFF) << 8 | (block[i] & 0xFF);
            int type = (block[i + 3] & 0xFF) << 8 | (block[i + 2] & 0xFF);

            switch (tag) {
                case 0x001A: { // message class
                    if (isStringType(type)) {
                        String messageClass = readBestString(block, i, type);
                        messageClass = normalizeField(messageClass);
                        if (isBetter(messageClass, email.getMessageClass())) {
                            email.setMessageClass(messageClass);
                        }
                    }
                    break;
                }
                case 0x0037:
                case 0x003D: { // subject
                    if (isStringType(type)) {
                        String subject = readBestString(block, i, type);
                        subject = normalizeField(subject);
                        if (isBetter(subject, email.getSubject())) {
                            email.setSubject(subject);
                        }
                    }
                    break;
                }
                case 0x0042:
                case 0x0C1A:
                case 0x0C1F: { // from / sender / display name
                    if (isStringType(type)) {
                        String from = readBestString(block, i, type);
                        from = normalizeField(from);
                        if (isBetter(from, email.getFrom())) {
                            email.setFrom(from);
                        }
                    }
                    break;
                }
                case 0x0E04: { // to
                    if (isStringType(type)) {
                        String to = readBestString(block, i, type);
                        to = normalizeField(to);
                        if (isBetter(to, email.getTo())) {
                            email.setTo(to);
                        }
                    }
                    break;
                }
                case 0x0E06: { // delivery time
                    if (type == 0x0040) {
                        String date = readFileTimeString(block, i + 8);
                        if (isBetter(date, email.getDate())) {
                            email.setDate(date);
                        }
                    }
                    break;
                }
                case 0x1000: { // body text
                    if (isStringType(type)) {
                        String body = readBestString(block, i, type);
                        body = normalizeField(body);
                        if (isBetterBody(body, email.getBody())) {
                            email.setBody(wrapPlainBody(body));
                        }
                    }
                    break;
                }
                case 0x1013: { // html body
                    if (isStringType(type) || type == 0x0102) {
                        String html = readBestString(block, i, type);
                        html = normalizeBodyField(html);
                        if (isBetterBody(html, email.getBody())) {
                            email.setBody(normalizeBody(html));
                        }
                    }
                    break;
                }
                case 0x3704: // attachment marker
                case 0x3707: {
                    email.setHasAttachment(true);
                    break;
                }
                default:
                    break;
            }
        }

        String asciiText = extractPrintableAscii(block);
        String utf16Text = extractPrintableUtf16Le(block);

        fillFromText(email, asciiText);
        fillFromText(email, utf16Text);
        fillCalendarFromText(email, asciiText);
        fillCalendarFromText(email, utf16Text);
        fillContactFromText(email, asciiText);
        fillContactFromText(email, utf16Text);

        if (isBlank(email.getMessageClass())) {
            String combined = asciiText + "\n" + utf16Text;
            Matcher m = MESSAGE_CLASS_PATTERN.matcher(combined);
            if (m.find()) {
                email.setMessageClass(m.group());
            }
        }

        if (isBlank(email.getBody())) {
            String html = extractHtml(asciiText);
            if (isBlank(html)) {
                html = extractHtml(utf16Text);
            }
            if (!isBlank(html)) {
                email.setBody(html);
            } else {
                String bestText = pickLonger(asciiText, utf16Text);
                bestText = bestText != null ? bestText.trim() : "";
                if (bestText.length() > 40) {
                    email.setBody(wrapPlainBody(limit(bestText, 12000)));
                }
            }
        }

        applyFolderHints(email);
        return email;
    }

    private static boolean isStringType(int type) {
        return type == 0x001F || type == 0x001E || type == 0x0102;
    }

    private static String readBestString(byte[] data, int propOffset, int type) {
        String best = null;
        int[] starts = new int[]{
                propOffset + 8,
                propOffset + 4,
                propOffset + 12,
                propOffset + 16
        };

        for (int start : starts) {
            String value;
            if (type == 0x001F) {
                value = readUtf16String(data, start, 1024);
            } else {
                value = readAsciiString(data, start, 1024);
            }
            if (score(value) > score(best)) {
                best = value;
            }
        }
        return best;
    }

    private static String readUtf16String(byte[] data, int start, int maxLength) {
        if (start < 0 || start >= data.length - 1) return null;
        int end = start;
        int consumed = 0;
        while (end + 1 < data.length && consumed < maxLength) {
            if (data[end] == 0 && data[end + 1] == 0) break;
            end += 2;
            consumed += 2;
        }
        if (end <= start) return null;
        try {
            String text = new String(data, start, end - start, StandardCharsets.UTF_16LE);
            text = cleanText(text);
            return text.length() >= 2 ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readAsciiString(byte[] data, int start, int maxLength) {
        if (start < 0 || start >= data.length) return null;
        int end = start;
        int consumed = 0;
        while (end < data.length && consumed < maxLength) {
            int b = data[end] & 0xFF;
            if (b == 0 || b < 9 || (b > 13 && b < 32)) break;
            end++;
            consumed++;
        }
        if (end <= start) return null;
        try {
            String text = new String(data, start, end - start, StandardCharsets.ISO_8859_1);
            text = cleanText(text);
            return text.length() >= 2 ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readFileTimeString(byte[] data, int start) {
        try {
            if (start < 0 || start + 7 >= data.length) return null;
            long filetime = (data[start] & 0xFFL)
                    | ((data[start + 1] & 0xFFL) << 8)
                    | ((data[start + 2] & 0xFFL) << 16)
                    | ((data[start + 3] & 0xFFL) << 24)
                    | ((data[start + 4] & 0xFFL) << 32)
                    | ((data[start + 5] & 0xFFL) << 40)
                    | ((data[start + 6] & 0xFFL) << 48)
                    | ((data[start + 7] & 0xFFL) << 56);
            if (filetime <= 0) return null;
            long millis = (filetime / 10000L) - 11644473600000L;
            if (millis < 946684800000L || millis > 4102444800000L) return null;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(millis));
        } catch (Exception e) {
            return null;
        }
    }

    private static void fillFromText(EmailModel email, String text) {
        if (text == null || text.trim().isEmpty()) return;

        if (isBlank(email.getSubject())) {
            String subject = firstMatch(SUBJECT_PATTERN, text);
            subject = normalizeField(subject);
            if (!isBlank(subject)) email.setSubject(subject);
        }

        if (isBlank(email.getFrom())) {
            String from = firstMatch(FROM_PATTERN, text);
            from = normalizeField(from);
            if (!isBlank(from)) email.setFrom(from);
        }

        if (isBlank(email.getTo())) {
            String to = firstMatch(TO_PATTERN, text);
            to = normalizeField(to);
            if (!isBlank(to)) email.setTo(to);
        }

        if (isBlank(email.getDate())) {
            String date = firstMatch(DATE_PATTERN, text);
            date = cleanText(date);
            if (!isBlank(date)) email.setDate(date);
        }

        if (isBlank(email.getMessageClass())) {
            Matcher m = MESSAGE_CLASS_PATTERN.matcher(text);
            if (m.find()) email.setMessageClass(m.group());
        }

        if (isBlank(email.getFrom())) {
            String firstMail = firstEmail(text);
            if (!isBlank(firstMail)) email.setFrom(firstMail);
        }
    }

    private static void fillCalendarFromText(EmailModel email, String text) {
        if (text == null || text.trim().isEmpty()) return;
        String lower = text.toLowerCase(Locale.ROOT);
        boolean calendarLike = lower.contains("begin:vcalendar")
                || lower.contains("begin:vevent")
                || lower.contains("dtstart")
                || lower.contains("summary:")
                || lower.contains("ipm.appointment")
                || lower.contains("ipm.schedule")
                || lower.contains("meeting")
                || lower.contains("holiday")
                || lower.contains("birthday");

        if (!calendarLike) return;

        if (isBlank(email.getMessageClass())) {
            email.setMessageClass("IPM.Appointment");
        }

        if (isBlank(email.getSubject())) {
            String subject = firstMatch(SUMMARY_PATTERN, text);
            subject = cleanText(subject);
            if (!isBlank(subject)) email.setSubject(subject);
        }

        if (isBlank(email.getFrom())) {
            String organizer = firstMatch(ORGANIZER_PATTERN, text);
            organizer = cleanText(organizer);
            if (isBlank(organizer)) organizer = firstEmail(text);
            if (!isBlank(organizer)) email.setFrom(organizer);
        }

        if (isBlank(email.getCalendarStart())) {
            String start = normalizeCalendarDate(firstMatch(DTSTART_PATTERN, text));
            if (!isBlank(start)) email.setCalendarStart(start);
        }

        if (isBlank(email.getCalendarEnd())) {
            String end = normalizeCalendarDate(firstMatch(DTEND_PATTERN, text));
            if (!isBlank(end)) email.setCalendarEnd(end);
        }

        if (isBlank(email.getCalendarLocation())) {
            String location = firstMatch(LOCATION_PATTERN, text);
            location = cleanText(location);
            if (!isBlank(location)) email.setCalendarLocation(location);
        }

        if (isBlank(email.getDate()) && !isBlank(email.getCalendarStart())) {
            email.setDate(email.getCalendarStart());
        }
    }

    private static void fillContactFromText(EmailModel email, String text) {
        if (text == null || text.trim().isEmpty()) return;
        String lower = text.toLowerCase(Locale.ROOT);
        if (!lower.contains("ipm.contact")) return;

        if (isBlank(email.getMessageClass())) {
            email.setMessageClass("IPM.Contact");
        }

        if (isBlank(email.getFrom())) {
            String firstMail = firstEmail(text);
            if (!isBlank(firstMail)) email.setFrom(firstMail);
        }

        if (isBlank(email.getSubject()) && !isBlank(email.getFrom())) {
            email.setSubject(email.getFrom());
        }
    }

    private static void applyFolderHints(EmailModel email) {
        if (email == null) return;

        String cls = isBlank(email.getMessageClass()) ? "" : email.getMessageClass().toLowerCase(Locale.ROOT);
        String subject = isBlank(email.getSubject()) ? "" : email.getSubject().toLowerCase(Locale.ROOT);
        String body = isBlank(email.getBody()) ? "" : email.getBody().toLowerCase(Locale.ROOT);

        if (cls.contains("task")) {
            email.setFolder("Tasks");
        } else if (cls.contains("appointment")
                || cls.contains("schedule")
                || cls.contains("meeting")
                || body.contains("begin:vcalendar")
                || body.contains("begin:vevent")
                || body.contains("dtstart")
                || subject.contains("holiday")
                || subject.contains("birthday")) {
            email.setFolder("Calendar");
        } else if (cls.contains("contact")) {
            email.setFolder("Contacts");
        } else if (cls.contains("stickynote")) {
            email.setFolder("Notes");
        } else if (isBlank(email.getFolder())) {
            email.setFolder("Recovered");
        }
    }

    private static String normalizeCalendarDate(String raw) {
        if (isBlank(raw)) return "";
        String v = cleanText(raw);
        if (isBlank(v)) return "";
        if (v.matches("\\d{8}T\\d{6}Z?")) {
            String year = v.substring(0, 4);
            String month = v.substring(4, 6);
            String day = v.substring(6, 8);
            String hour = v.substring(9, 11);
            String min = v.substring(11, 13);
            return year + "-" + month + "-" + day + " " + hour + ":" + min;
        }
        if (v.matches("\\d{8}")) {
            String year = v.substring(0, 4);
            String month = v.substring(4, 6);
            String day = v.substring(6, 8);
            return year + "-" + month + "-" + day;
        }
        return v;
    }

    private static String firstEmail(String text) {
        if (text == null) return null;
        Matcher m = EMAIL_PATTERN.matcher(text);
        if (m.find()) return m.group();
        return null;
    }

    private static String firstMatch(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        if (m.find()) return m.group(1);
        return null;
    }

    private static String extractPrintableAscii(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (byte datum : data) {
            int b = datum & 0xFF;
            if ((b >= 32 && b <= 126) || b == 9 || b == 10 || b == 13) {
                sb.append((char) b);
            } else {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private static String extractPrintableUtf16Le(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length / 2);
        for (int i = 0; i + 1 < data.length; i += 2) {
            int low = data[i] & 0xFF;
            int high = data[i + 1] & 0xFF;
            if ((high == 0) && ((low >= 32 && low <= 126) || low == 9 || low == 10 || low == 13)) {
                sb.append((char) low);
            } else {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private static String extractHtml(String text) {
        if (text == null) return null;
        String lower = text.toLowerCase(Locale.ROOT);
        int start = lower.indexOf("<html");
        if (start < 0) start = lower.indexOf("<body");
        if (start < 0) return null;
        int end = lower.indexOf("</html>", start);
        if (end < 0) end = Math.min(text.length(), start + 15000);
        else end = Math.min(text.length(), end + 7);
        return text.substring(start, end);
    }

    private static String normalizeBody(String body) {
        if (body == null) return "";
        String trimmed = body.trim();
        if (trimmed.isEmpty()) return "";
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.contains("<html") || lower.contains("<body") || lower.contains("<div") || lower.contains("<p")) {
            return limit(trimmed, 15000);
        }
        return wrapPlainBody(limit(trimmed, 12000));
    }

    private static String wrapPlainBody(String body) {
        if (body == null) return "";
        return "<pre>" + escapeHtml(body) + "</pre>";
    }

    private static String cleanText(String text) {
        if (text == null) return null;
        text = text.replace('\u0000', ' ');
        text = text.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", " ");
        text = text.replaceAll("[^\\S\\r\\n]{2,}", " ").trim();
        return text;
    }

    private static boolean isBetter(String candidate, String current) {
        return score(candidate) > score(current);
    }

    private static boolean isBetterBody(String candidate, String current) {
        return score(candidate) > score(current);
    }

    private static int score(String text) {
        if (text == null) return 0;
        String t = text.trim();
        if (t.length() < 2) return 0;
        int score = Math.min(t.length(), 200);
        if (t.contains("@")) score += 20;
        if (t.toLowerCase(Locale.ROOT).contains("subject")) score += 5;
        if (t.toLowerCase(Locale.ROOT).contains("<html")) score += 15;
        if (t.toLowerCase(Locale.ROOT).startsWith("ipm.")) score += 20;
        return score;
    }

    private static String pickLonger(String a, String b) {
        return a != null && runLength(a) >= runLength(b) ? a : b;
    }

    private static int runLength(String text) {
        if (text == null) return 0;
        int total = 0;
        for (String run : text.split("\n")) {
            if (run.trim().length() > 1) total += run.length();
        }
        return total;
    }

    private static String limit(String text, int maxLen) {
        if (text == null) return "";
        return text.length() <= maxLen ? text : text.substring(0, maxLen);
    }

    private static String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }

    private static boolean looksMeaningfulText(String text) {
        if (text == null) return false;
        String t = text.trim();
        if (t.length() < 3) return false;
        int alphaNum = 0;
        int weird = 0;
        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) alphaNum++;
            else if (!Character.isWhitespace(c) && "@._-:/<>".indexOf(c) < 0) weird++;
        }
        if (alphaNum < 2) return false;
        if (weird > t.length() / 3) return false;
        return true;
    }

    private static String normalizeField(String text) {
        text = cleanText(text);
        if (!looksMeaningfulText(text)) return null;
        return text;
    }

    private static String normalizeBodyField(String text) {
        text = cleanText(text);
        if (text == null) return null;
        if (text.toLowerCase(Locale.ROOT).contains("<html")) return text;
        if (!looksMeaningfulText(text) && text.length() < 30) return null;
        return text;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
