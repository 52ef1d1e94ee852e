/*
 * Scans a PST file in 512-byte pages for leftover message, calendar or contact data, and returns
 * the distinct items it can parse back out. Each page that is not mostly zero is scored by
 * pageScore, which looks for text markers in both single-byte and UTF-16LE readings and for runs
 * of property id/type pairs. A page scoring 2 or more makes scan read a window of up to 96 KiB,
 * starting eight pages earlier, and pass it to MapiPropertyParser.parseMessage. Results are kept
 * only if isUsableRecovered accepts them and buildKey has not been seen yet. All state lives in
 * locals of one scan call, and collection stops at 5000 items.
 */
package com.jalnotor.scanner;

import com.jalnotor.parser.MapiPropertyParser;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PstPageOrphanScanner {

    private static final int PAGE_SIZE = 512;
    private static final int WINDOW_SIZE = 96 * 1024;
    private static final int MAX_ITEMS = 5000;
    /**
     * Multiplier of PAGE_SIZE added to pos after a new item is kept; with 1 that step equals the
     * normal one-page advance.
     */
    private static final int SKIP_PAGES_AFTER_SUCCESS = 1;

    /**
     * A limit of -1 means the whole file, because normalizeEffectiveEnd treats any non-positive
     * limit that way.
     */
    public static List<EmailModel> scan(File pstFile) {
        return scan(pstFile, -1L);
    }

    /**
     * A positive logicalScanLength caps the scan at that many bytes. Failures are printed, not
     * thrown, and whatever was found up to then is still returned.
     */
    public static List<EmailModel> scan(File pstFile, long logicalScanLength) {

        List<EmailModel> recovered = new ArrayList<>();
        Set<String> unique = new HashSet<>();
        Set<Long> processedWindowStarts = new HashSet<>();

        if (pstFile == null || !pstFile.exists()) {
            return recovered;
        }

        System.out.println("Page orphan scanner running...");

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {

            long fileSize = raf.length();
            long effectiveEnd = normalizeEffectiveEnd(fileSize, logicalScanLength);
            // Page 0 is never scored, so at least two pages are needed; a 1000-byte file returns
            // an immutable empty list.
            if (effectiveEnd < PAGE_SIZE * 2L) {
                return Collections.emptyList();
            }

            byte[] page = new byte[PAGE_SIZE];
            long pos = PAGE_SIZE;

            // Only whole pages inside the effective end are read: with an end of 1300, the page at
            // 512 is read and the loop stops before 1024, since 1536 > 1300.
            while (pos + PAGE_SIZE <= effectiveEnd) {

                raf.seek(pos);
                int read = raf.read(page);

                if (read != PAGE_SIZE) {
                    pos += PAGE_SIZE;
                    continue;
                }

                if (isMostlyZero(page)) {
                    pos += PAGE_SIZE;
                    continue;
                }

                int score = pageScore(page);

                // One "@" alone scores 1 and is skipped, while a single "from:" scores 2 and
                // triggers a parse.
                if (score >= 2) {

                    // start the parse window a few pages before the hit
                    long start = Math.max(0L, pos - (PAGE_SIZE * 8));
                    long windowKey = start;

                    // Since pos only grows, starts above zero never repeat. The set matters for
                    // hits in the first eight pages (pos 512 to 4096), which all clamp to start 0,
                    // so only the first of them is parsed.
                    if (!processedWindowStarts.add(windowKey)) {
                        pos += PAGE_SIZE;
                        continue;
                    }

                    // Clips the window to the bytes left before the effective end: with end 10000
                    // and start 6000 the window is 4000 bytes.
                    int size = (int) Math.min(WINDOW_SIZE, effectiveEnd - start);
                    if (size <= 0) {
                        pos += PAGE_SIZE;
                        continue;
                    }

                    byte[] window = new byte[size];
                    raf.seek(start);
                    // A short read leaves the tail of the window as zeros, and the whole array is
                    // still handed to the parser.
                    int bytesRead = raf.read(window);
                    if (bytesRead <= 0) {
                        pos += PAGE_SIZE;
                        continue;
                    }

                    EmailModel model = MapiPropertyParser.parseMessage(window);
                    // The parser's result may be null; isUsableRecovered rejects that case.
                    if (!isUsableRecovered(model)) {
                        pos += PAGE_SIZE;
                        continue;
                    }

                    String key = buildKey(model);
                    // A model whose key matches an earlier one is dropped and falls through to the
                    // ordinary one-page step.
                    if (unique.add(key)) {
                        recovered.add(model);
                        if (recovered.size() >= MAX_ITEMS) break;
                        pos += PAGE_SIZE * SKIP_PAGES_AFTER_SUCCESS;
                        continue;
                    }
                }

                pos += PAGE_SIZE;
            }

        } catch (Exception e) {
            System.out.println("Page orphan scanner error: " + e.getMessage());
        }

        System.out.println("Page orphan scanner recovered: " + recovered.size());
        return recovered;
    }

    /**
     * Examples: a length of 0 gives 0, a limit of -1 gives the file length, and a limit of 2048 on
     * a 4096-byte file gives 2048.
     */
    private static long normalizeEffectiveEnd(long fileLength, long logicalScanLength) {
        if (fileLength <= 0) return 0L;
        if (logicalScanLength <= 0) return fileLength;
        return Math.min(fileLength, logicalScanLength);
    }

    private static int pageScore(byte[] page) {

        int score = 0;

        String ascii = toAscii(page);
        String utf16 = toUtf16Ascii(page);
        // Joining both decodings lets each marker match whether the page holds single-byte or
        // UTF-16LE text. Lowercasing with Locale.ROOT makes the matches case-insensitive.
        String text = (ascii + "\n" + utf16).toLowerCase(Locale.ROOT);

        if (text.contains("ipm.")) score += 3;
        if (text.contains("subject:")) score += 2;
        if (text.contains("from:")) score += 2;
        if (text.contains("<html")) score += 2;
        if (text.contains("@")) score += 1;

        if (text.contains("begin:vcalendar")) score += 3;
        if (text.contains("begin:vevent")) score += 3;
        if (text.contains("dtstart")) score += 2;
        if (text.contains("summary:")) score += 2;
        if (text.contains("location:")) score += 2;
        // Scores add up: text containing "ipm.contact" also contains "ipm.", so it earns 3 + 2 =
        // 5.
        if (text.contains("ipm.contact")) score += 2;

        int propHits = 0;
        // Tests every byte offset, reading a little-endian 16-bit id and the 16-bit type after it.
        // For example, bytes 37 00 1F 00 give id 0x0037 and type 0x001F. The bound keeps i + 3
        // within the page.
        for (int i = 0; i < page.length - 3; i++) {
            int propId = ((page[i + 1] & 0xFF) << 8) | (page[i] & 0xFF);
            int propType = ((page[i + 3] & 0xFF) << 8) | (page[i + 2] & 0xFF);
            if (isInterestingProperty(propId) && isReasonableType(propType)) {
                propHits++;
            }
        }

        // Two or three hits add 2, and four or more add 4.
        if (propHits >= 2) score += 2;
        if (propHits >= 4) score += 2;
        return score;
    }

    private static boolean isMostlyZero(byte[] page) {
        int zeroCount = 0;
        for (byte b : page) {
            if (b == 0) zeroCount++;
        }
        // For a 512-byte page this needs more than 460 zero bytes, because 512 * 9 / 10 truncates
        // to 460.
        return zeroCount > (page.length * 9 / 10);
    }

    private static boolean isInterestingProperty(int propId) {
        switch (propId) {
            case 0x001A:
            case 0x0037:
            case 0x003D:
            case 0x0C1A:
            case 0x0C1F:
            case 0x0E04:
            case 0x0E06:
            case 0x1000:
            case 0x1013:
            case 0x3704:
                return true;
            default:
                return false;
        }
    }

    private static boolean isReasonableType(int propType) {
        switch (propType) {
            case 0x0003:
            case 0x001E:
            case 0x001F:
            case 0x0040:
            case 0x0102:
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies calendar rules first, then contact rules, then general rules. A model that matches
     * both the calendar and contact tests is judged as a calendar item.
     */
    private static boolean isUsableRecovered(EmailModel model) {

        if (model == null) return false;

        String subject = safe(model.getSubject());
        String from = safe(model.getFrom());
        String to = safe(model.getTo());
        String date = safe(model.getDate());
        String body = stripHtml(safe(model.getBody()));

        String calStart = safe(model.getCalendarStart());
        String calLocation = safe(model.getCalendarLocation());

        boolean goodSubject = looksReadableText(subject, 4);
        boolean goodFrom = looksLikeAddressOrName(from);
        boolean goodTo = looksLikeAddressOrName(to);
        // Any non-empty date counts; its format is not checked.
        boolean goodDate = !date.isEmpty();
        boolean goodBody = looksReadableText(body, 40);
        boolean goodCalStart = !calStart.isEmpty();
        boolean goodCalLocation = looksReadableText(calLocation, 3);

        if (looksCalendarLike(model)) {
            if (goodSubject && (goodCalStart || goodDate || goodCalLocation || goodBody)) return true;
            if (goodCalStart && (goodSubject || goodBody)) return true;
            if (goodDate && goodSubject) return true;
            return false;
        }

        if (looksContactLike(model)) {
            if (goodSubject && goodFrom) return true;
            if (goodFrom && goodBody) return true;
            if (goodSubject && goodBody) return true;
            // Taken together, a contact is accepted when it has a good sender, or when it has both
            // a readable subject and a readable body.
            return goodFrom;
        }

        // Outside those two kinds, a model is accepted for a readable subject, a sender or
        // recipient containing "@", or a stripped body longer than 80 chars.
        if (goodSubject) return true;
        if (goodFrom && from.contains("@")) return true;
        if (goodTo && to.contains("@")) return true;

        return body.length() > 80;
    }

    private static boolean looksGood(String text) {
        if (text == null) return false;
        String t = text.trim();
        if (t.length() < 3) return false;

        int letters = 0;
        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) letters++;
        }
        return letters >= 3;
    }

    /**
     * Replaces tags with spaces, decodes two entities, collapses runs of whitespace and trims, so
     * "<p>Hi&nbsp;there</p>" becomes "Hi there".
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

    /**
     * Needs at least max(3, minLen / 3) letters or digits, with at most a quarter of the chars
     * being neither those, whitespace nor the listed punctuation. With minLen 40 that means 13
     * alphanumerics, and "ab#$" fails because it has only 2.
     */
    private static boolean looksReadableText(String text, int minLen) {
        if (text == null) return false;
        String t = text.trim();
        if (t.length() < minLen) return false;

        int alphaNum = 0;
        int weird = 0;
        for (char c : t.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            } else if (!Character.isWhitespace(c) && "@._,:;()/-".indexOf(c) < 0) {
                weird++;
            }
        }

        if (alphaNum < Math.max(3, minLen / 3)) return false;
        if (weird > t.length() / 4) return false;
        return true;
    }

    private static boolean looksLikeAddressOrName(String text) {
        if (text == null) return false;
        String t = text.trim();
        if (t.length() < 3) return false;
        if (t.contains("@") && t.contains(".")) return true;
        int letters = 0;
        for (char c : t.toCharArray()) {
            if (Character.isLetter(c)) letters++;
        }
        return letters >= 4;
    }

    /**
     * Matches class, folder, subject or stripped body by substring after lowercasing, so any text
     * containing "dtstart" is treated as a calendar item.
     */
    private static boolean looksCalendarLike(EmailModel model) {
        if (model == null) return false;
        String cls = safe(model.getMessageClass()).toLowerCase();
        String folder = safe(model.getFolder()).toLowerCase();
        String subject = safe(model.getSubject()).toLowerCase();
        String body = stripHtml(safe(model.getBody())).toLowerCase();
        return cls.contains("appointment")
                || cls.contains("schedule")
                || cls.contains("meeting")
                || folder.contains("calendar")
                || subject.contains("holiday")
                || subject.contains("birthday")
                || body.contains("begin:vcalendar")
                || body.contains("begin:vevent")
                || body.contains("dtstart");
    }

    private static boolean looksContactLike(EmailModel model) {
        if (model == null) return false;
        String cls = safe(model.getMessageClass()).toLowerCase();
        String folder = safe(model.getFolder()).toLowerCase();
        return cls.contains("contact") || folder.contains("contact");
    }

    /**
     * Reads little-endian char pairs and keeps printable ASCII only when the high byte is zero, so
     * 'A', 0 becomes "A" and other pairs become spaces. The result has length / 2 chars, and an
     * odd last byte is ignored.
     */
    private static String toUtf16Ascii(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length / 2);
        for (int i = 0; i + 1 < data.length; i += 2) {
            int low = data[i] & 0xFF;
            int high = data[i + 1] & 0xFF;
            if (high == 0 && low >= 32 && low <= 126) {
                sb.append((char) low);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Joins seven trimmed, lowercased fields with "|", so models equal in all seven fields,
     * ignoring case, count as one.
     */
    private static String buildKey(EmailModel model) {
        return safe(model.getSubject()).toLowerCase()
                + "|"
                + safe(model.getFrom()).toLowerCase()
                + "|"
                + safe(model.getTo()).toLowerCase()
                + "|"
                + safe(model.getDate()).toLowerCase()
                + "|"
                + safe(model.getMessageClass()).toLowerCase()
                + "|"
                + safe(model.getCalendarStart()).toLowerCase()
                + "|"
                + safe(model.getCalendarLocation()).toLowerCase();
    }

    private static String safe(String v) {
        return v == null ? "" : v.trim();
    }

    /**
     * Yields one char per byte, keeping printable ASCII and turning every other byte into a space,
     * so text positions match byte offsets.
     */
    private static String toAscii(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length);
        for (byte b : data) {
            int c = b & 0xFF;
            if (c >= 32 && c <= 126) {
                sb.append((char) c);
            } else {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
