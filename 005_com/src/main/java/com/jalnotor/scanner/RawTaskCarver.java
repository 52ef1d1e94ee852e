package com.jalnotor.scanner;

import com.jalnotor.parser.MapiPropertyParser;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Last-resort carver: finds orphan items by their message class ("IPM.Task", "IPM.Note",
 * "IPM.Appointment", ...) written in ASCII or UTF-16LE anywhere in the raw bytes, parses the
 * property bytes around each hit with MapiPropertyParser, and keeps the carved class, so a task
 * lands in Tasks, an appointment in Calendar and so on. Results are distinct by subject, sender,
 * recipient, date and class; the caller scores them.
 */
public class RawTaskCarver {

    private static final int CHUNK_SIZE = 1024 * 1024;
    /**
     * Long enough for the UTF-16 marker, so a marker cut by a chunk end is found in the next chunk.
     */
    private static final int CHUNK_OVERLAP = 64;
    private static final int WINDOW_BEFORE = 4 * 1024;
    private static final int WINDOW_AFTER = 28 * 1024;
    /**
     * A hit this close to the last parsed one lies in the same property blob (a contents table
     * repeats the class of every row), so it is not parsed again.
     */
    private static final int MIN_HIT_DISTANCE = 512;
    private static final int MAX_CLASS_LENGTH = 64;
    private static final int MAX_ITEMS = 5000;

    private static final byte[] ASCII_MARKER = "IPM.".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] UTF16_MARKER = "IPM.".getBytes(StandardCharsets.UTF_16LE);

    public static List<EmailModel> carveOrphanMessages(File pstFile) {
        return carveOrphanMessages(pstFile, null);
    }

    /**
     * stopCheck runs once per chunk and per hit; it stops the carve by throwing. Read errors are
     * printed and the items carved so far are returned.
     */
    public static List<EmailModel> carveOrphanMessages(File pstFile, Runnable stopCheck) {
        List<EmailModel> carved = new ArrayList<>();
        Set<String> unique = new HashSet<>();

        if (pstFile == null || !pstFile.exists()) {
            return carved;
        }

        System.out.println("Raw task carver running...");

        try (RandomAccessFile raf = new RandomAccessFile(pstFile, "r")) {
            long fileLength = raf.length();
            long pointer = 0L;
            long lastParsedHit = -MIN_HIT_DISTANCE;

            while (pointer < fileLength && carved.size() < MAX_ITEMS) {
                checkStop(stopCheck);

                int readSize = (int) Math.min(CHUNK_SIZE, fileLength - pointer);
                byte[] chunk = new byte[readSize];
                raf.seek(pointer);
                raf.readFully(chunk);

                List<Integer> hits = findMarkers(chunk);
                for (int local : hits) {
                    checkStop(stopCheck);

                    long hit = pointer + local;
                    if (hit - lastParsedHit < MIN_HIT_DISTANCE) {
                        continue;
                    }

                    String messageClass = readMessageClass(chunk, local);
                    if (messageClass == null) {
                        continue;
                    }
                    lastParsedHit = hit;

                    EmailModel model = carveAt(raf, fileLength, hit, messageClass);
                    if (model == null || !isUsableCarved(model)) {
                        continue;
                    }

                    if (unique.add(buildKey(model))) {
                        carved.add(model);
                        if (carved.size() >= MAX_ITEMS) {
                            break;
                        }
                    }
                }

                if (pointer + readSize >= fileLength) {
                    break;
                }
                pointer += readSize - CHUNK_OVERLAP;
            }
        } catch (RuntimeException e) {
            if (e instanceof java.util.concurrent.CancellationException) {
                throw e;
            }
            System.out.println("Raw task carver error: " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Raw task carver error: " + e.getMessage());
        }

        System.out.println("Raw task carver recovered: " + carved.size());
        return carved;
    }

    private static void checkStop(Runnable stopCheck) {
        if (stopCheck != null) {
            stopCheck.run();
        }
    }

    /**
     * Offsets of the ASCII and UTF-16LE markers, in ascending order.
     */
    private static List<Integer> findMarkers(byte[] data) {
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i + ASCII_MARKER.length <= data.length; i++) {
            if (startsWith(data, i, ASCII_MARKER) || startsWith(data, i, UTF16_MARKER)) {
                hits.add(i);
            }
        }
        return hits;
    }

    private static boolean startsWith(byte[] data, int offset, byte[] marker) {
        if (offset + marker.length > data.length) {
            return false;
        }
        for (int i = 0; i < marker.length; i++) {
            if (data[offset + i] != marker[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The class text at the hit: "IPM." and at least one more letter, then letters, digits, dots
     * or underscores; in UTF-16 when the byte after 'I' is zero. Null when it is no class name.
     */
    private static String readMessageClass(byte[] data, int offset) {
        boolean utf16 = offset + 1 < data.length && data[offset + 1] == 0;
        int step = utf16 ? 2 : 1;
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < data.length && sb.length() < MAX_CLASS_LENGTH; i += step) {
            if (utf16 && (i + 1 >= data.length || data[i + 1] != 0)) {
                break;
            }
            char c = (char) (data[i] & 0xFF);
            if (Character.isLetterOrDigit(c) || c == '.' || c == '_') {
                sb.append(c);
            } else {
                break;
            }
        }
        String value = sb.toString();
        while (value.endsWith(".")) {
            value = value.substring(0, value.length() - 1);
        }
        if (value.length() < 5 || !Character.isLetter(value.charAt(4))) {
            return null;
        }
        return value;
    }

    private static EmailModel carveAt(RandomAccessFile raf, long fileLength, long hit, String messageClass)
            throws Exception {
        long start = Math.max(0L, hit - WINDOW_BEFORE);
        int size = (int) Math.min((long) WINDOW_BEFORE + WINDOW_AFTER, fileLength - start);
        if (size <= 0) {
            return null;
        }
        byte[] window = new byte[size];
        raf.seek(start);
        raf.readFully(window);

        EmailModel model = MapiPropertyParser.parseMessage(window);
        model.setMessageClass(messageClass);

        String cls = messageClass.toLowerCase(Locale.ROOT);
        if (cls.startsWith("ipm.task")) {
            model.setFolder("Tasks");
        } else if (cls.startsWith("ipm.appointment") || cls.startsWith("ipm.schedule")) {
            model.setFolder("Calendar");
            if (safe(model.getCalendarStart()).isEmpty() && !safe(model.getDate()).isEmpty()) {
                model.setCalendarStart(model.getDate());
            }
        } else if (cls.startsWith("ipm.contact")) {
            model.setFolder("Contacts");
        } else if (cls.startsWith("ipm.stickynote")) {
            model.setFolder("Notes");
        }
        return model;
    }

    /**
     * A readable subject, a sender or recipient with an address, or a readable body of more than
     * 40 characters; the class alone is not enough.
     */
    private static boolean isUsableCarved(EmailModel model) {
        String subject = safe(model.getSubject());
        String from = safe(model.getFrom());
        String to = safe(model.getTo());
        String body = safe(model.getBody()).replaceAll("(?is)<[^>]*>", " ").replaceAll("\\s{2,}", " ").trim();

        return looksReadable(subject, 4)
                || (from.contains("@") && from.contains("."))
                || (to.contains("@") && to.contains("."))
                || looksReadable(body, 40);
    }

    private static boolean looksReadable(String text, int minLength) {
        if (text.length() < minLength) {
            return false;
        }
        int alphaNum = 0;
        int weird = 0;
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                alphaNum++;
            } else if (!Character.isWhitespace(c) && "@._,:;()/-".indexOf(c) < 0) {
                weird++;
            }
        }
        return alphaNum >= Math.max(3, minLength / 3) && weird <= text.length() / 4;
    }

    private static String buildKey(EmailModel model) {
        return safe(model.getMessageClass()).toLowerCase(Locale.ROOT)
                + "|" + safe(model.getSubject()).toLowerCase(Locale.ROOT)
                + "|" + safe(model.getFrom()).toLowerCase(Locale.ROOT)
                + "|" + safe(model.getTo()).toLowerCase(Locale.ROOT)
                + "|" + safe(model.getDate()).toLowerCase(Locale.ROOT);
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
