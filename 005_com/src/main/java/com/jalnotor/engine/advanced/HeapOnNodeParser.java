package com.jalnotor.engine.advanced;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Heap-on-Node parser.
 *
 * Best-effort only.
 *
 * Responsibility:
 * - take already recovered raw HN bytes
 * - split likely item chunks
 * - keep raw items
 * - expose ASCII / UTF16 / loose-wide text candidates
 * - still preserve mergedPayload for downstream best-effort consumers
 *
 * This parser must stay conservative and evidence-driven.
 */
public class HeapOnNodeParser {

    private static final int MIN_TEXT_LEN = 4;
    private static final int MAX_TEXT_FRAGMENTS = 256;
    private static final int MIN_BINARY_SLICE = 24;
    private static final int ZERO_RUN_SPLIT = 8;
    private static final int MAX_FRAGMENT_LEN = 4096;

    /**
     * Parse a recovered HN node.
     */
    public HeapOnNodeResult parse(RecoveredNodeContext node) {
        if (node == null) {
            return HeapOnNodeResult.empty();
        }
        return parse(node.getRawData());
    }

    /**
     * Parse raw HN bytes.
     */
    public HeapOnNodeResult parse(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return HeapOnNodeResult.empty();
        }

        List<byte[]> heapItems = new ArrayList<byte[]>();
        List<String> textFragments = new ArrayList<String>();
        LinkedHashSet<String> dedupTexts = new LinkedHashSet<String>();

        /*
         * 1) Whole payload as one item
         */
        heapItems.add(raw.clone());

        /*
         * 2) Split by zero runs
         */
        List<byte[]> slices = splitOnZeroRuns(raw);
        heapItems.addAll(slices);

        /*
         * 3) Extract text from whole payload and slices
         */
        extractAsciiRuns(raw, dedupTexts);
        extractUtf16LeRuns(raw, 0, dedupTexts);
        extractUtf16LeRuns(raw, 1, dedupTexts);

        for (byte[] slice : slices) {
            extractAsciiRuns(slice, dedupTexts);
            extractUtf16LeRuns(slice, 0, dedupTexts);
            extractUtf16LeRuns(slice, 1, dedupTexts);
            extractLooseWideText(slice, dedupTexts);
        }

        extractLooseWideText(raw, dedupTexts);

        for (String s : dedupTexts) {
            if (textFragments.size() >= MAX_TEXT_FRAGMENTS) {
                break;
            }

            s = normalizeMultiline(s);
            if (s.length() < MIN_TEXT_LEN) {
                continue;
            }
            if (looksLikeGarbage(s)) {
                continue;
            }

            textFragments.add(limitLength(s, MAX_FRAGMENT_LEN));
        }

        return new HeapOnNodeResult(heapItems, textFragments, raw.clone());
    }

    /**
     * Split raw payload into likely HN item chunks using long zero runs.
     */
    private List<byte[]> splitOnZeroRuns(byte[] raw) {
        if (raw == null || raw.length == 0) {
            return Collections.emptyList();
        }

        List<byte[]> slices = new ArrayList<byte[]>();
        int start = 0;
        int i = 0;

        while (i < raw.length) {
            int zeroStart = i;
            while (i < raw.length && raw[i] == 0) {
                i++;
            }

            int zeroRun = i - zeroStart;

            if (zeroRun >= ZERO_RUN_SPLIT) {
                int end = zeroStart;
                if (end - start >= MIN_BINARY_SLICE) {
                    slices.add(copyRange(raw, start, end));
                }
                start = i;
                continue;
            }

            if (zeroRun == 0) {
                i++;
            }
        }

        if (raw.length - start >= MIN_BINARY_SLICE) {
            slices.add(copyRange(raw, start, raw.length));
        }

        if (slices.isEmpty() && raw.length >= MIN_BINARY_SLICE) {
            slices.add(raw.clone());
        }

        return slices;
    }

    /**
     * Extract ASCII-like runs.
     */
    private void extractAsciiRuns(byte[] data, LinkedHashSet<String> out) {
        if (data == null || data.length == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (byte b : data) {
            int c = b & 0xFF;
            if (isAsciiTextByte(c)) {
                sb.append((char) c);
            } else {
                flushAsciiBuilder(sb, out);
            }
        }

        flushAsciiBuilder(sb, out);
    }

    private void flushAsciiBuilder(StringBuilder sb, LinkedHashSet<String> out) {
        if (sb.length() == 0) {
            return;
        }

        String candidate = normalizeMultiline(sb.toString());
        if (candidate.length() >= MIN_TEXT_LEN && !looksLikeGarbage(candidate)) {
            out.add(candidate);
        }

        sb.setLength(0);
    }

    /**
     * Extract UTF16LE-ish values starting at given offset parity.
     */
    private void extractUtf16LeRuns(byte[] data, int startOffset, LinkedHashSet<String> out) {
        if (data == null || data.length < 4 || startOffset < 0 || startOffset > 1) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = startOffset; i + 1 < data.length; i += 2) {
            int lo = data[i] & 0xFF;
            int hi = data[i + 1] & 0xFF;

            if (isLikelyUtf16TextChar(lo, hi)) {
                char c = (char) ((hi << 8) | lo);
                sb.append(normalizeChar(c));
            } else {
                flushUtf16Builder(sb, out);
            }
        }

        flushUtf16Builder(sb, out);
    }

    private void flushUtf16Builder(StringBuilder sb, LinkedHashSet<String> out) {
        if (sb.length() == 0) {
            return;
        }

        String candidate = normalizeMultiline(sb.toString());
        if (candidate.length() >= MIN_TEXT_LEN && !looksLikeGarbage(candidate)) {
            out.add(candidate);
        }

        sb.setLength(0);
    }

    /**
     * Looser wide-text recovery for mixed and padded binary blobs.
     */
    private void extractLooseWideText(byte[] data, LinkedHashSet<String> out) {
        if (data == null || data.length < 6) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        int goodPairs = 0;
        int badPairs = 0;

        for (int i = 0; i + 1 < data.length; i += 2) {
            int lo = data[i] & 0xFF;
            int hi = data[i + 1] & 0xFF;

            if (isLikelyUtf16TextChar(lo, hi)) {
                char c = (char) ((hi << 8) | lo);
                sb.append(normalizeChar(c));
                goodPairs++;
            } else {
                badPairs++;
                if (badPairs >= 2) {
                    flushLooseWideBuilder(sb, out, goodPairs);
                    goodPairs = 0;
                    badPairs = 0;
                }
            }
        }

        flushLooseWideBuilder(sb, out, goodPairs);
    }

    private void flushLooseWideBuilder(StringBuilder sb, LinkedHashSet<String> out, int goodPairs) {
        if (sb.length() == 0) {
            return;
        }

        String candidate = normalizeMultiline(sb.toString());
        if (goodPairs >= 3 && candidate.length() >= MIN_TEXT_LEN && !looksLikeGarbage(candidate)) {
            out.add(candidate);
        }
        sb.setLength(0);
    }

    private boolean isAsciiTextByte(int c) {
        return (c >= 0x20 && c <= 0x7E) || c == '\r' || c == '\n' || c == '\t';
    }

    private boolean isLikelyUtf16TextChar(int lo, int hi) {
        if (hi == 0 && isAsciiTextByte(lo)) {
            return true;
        }

        int codePoint = ((hi << 8) | lo);
        char c = (char) codePoint;

        if (c == '\r' || c == '\n' || c == '\t') {
            return true;
        }

        if (Character.isLetterOrDigit(c)) {
            return true;
        }

        return " .,:;@_/-()[]{}#&'\"+*!?<>".indexOf(c) >= 0;
    }

    private char normalizeChar(char c) {
        if (c == '\r' || c == '\n' || c == '\t') {
            return c;
        }

        if (Character.isISOControl(c)) {
            return ' ';
        }

        return c;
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

    private String normalizeMultiline(String text) {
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
                continue;
            }

            if (c < 0x20 && !Character.isLetterOrDigit(c)) {
                cleaned.append(' ');
                continue;
            }

            cleaned.append(c);
        }

        String[] lines = cleaned.toString().split("\n", -1);
        List<String> out = new ArrayList<String>(lines.length);
        for (String line : lines) {
            String normalized = normalizeWhitespace(line);
            if (!normalized.isEmpty()) {
                out.add(normalized);
            }
        }

        return String.join("\n", out)
                .replaceAll("\n{3,}", "\n\n")
                .trim();
    }

    private boolean looksLikeGarbage(String text) {
        if (text == null || text.trim().isEmpty()) {
            return true;
        }

        String v = normalizeWhitespace(text);

        if (v.length() < MIN_TEXT_LEN) {
            return true;
        }
        if (v.matches("^([A-Za-z])\\1{5,}$")) {
            return true;
        }

        int lettersOrDigits = 0;
        int weird = 0;

        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                lettersOrDigits++;
            } else if (!Character.isWhitespace(c) && ".,:;@_/-()[]{}#&'\"+*!?<>".indexOf(c) < 0) {
                weird++;
            }
        }

        if (lettersOrDigits < Math.max(2, v.length() / 12)) {
            return true;
        }

        return weird > v.length() / 3;
    }

    private String limitLength(String text, int maxLen) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLen) {
            return text;
        }
        return text.substring(0, maxLen).trim();
    }

    private byte[] copyRange(byte[] src, int start, int end) {
        if (src == null || start < 0 || end <= start || end > src.length) {
            return new byte[0];
        }
        byte[] out = new byte[end - start];
        System.arraycopy(src, start, out, 0, out.length);
        return out;
    }

    /**
     * Parse result of HeapOnNodeParser.
     */
    public static class HeapOnNodeResult {
        private final List<byte[]> heapItems;
        private final List<String> textFragments;
        private final byte[] mergedPayload;

        public HeapOnNodeResult(
                List<byte[]> heapItems,
                List<String> textFragments,
                byte[] mergedPayload
        ) {
            this.heapItems = heapItems == null ? Collections.<byte[]>emptyList() : heapItems;
            this.textFragments = textFragments == null ? Collections.<String>emptyList() : textFragments;
            this.mergedPayload = mergedPayload == null ? new byte[0] : mergedPayload;
        }

        public static HeapOnNodeResult empty() {
            return new HeapOnNodeResult(
                    Collections.<byte[]>emptyList(),
                    Collections.<String>emptyList(),
                    new byte[0]
            );
        }

        public List<byte[]> getHeapItems() {
            return heapItems;
        }

        public List<String> getTextFragments() {
            return textFragments;
        }

        public byte[] getMergedPayload() {
            return mergedPayload;
        }

        public boolean hasUsefulContent() {
            return !heapItems.isEmpty() || !textFragments.isEmpty() || mergedPayload.length > 0;
        }

        public String getMergedText() {
            if (textFragments.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String fragment : textFragments) {
                if (fragment == null || fragment.trim().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(fragment);
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return "HeapOnNodeResult{" +
                    "heapItems=" + heapItems.size() +
                    ", textFragments=" + textFragments.size() +
                    ", mergedPayloadBytes=" + mergedPayload.length +
                    '}';
        }
    }
}
