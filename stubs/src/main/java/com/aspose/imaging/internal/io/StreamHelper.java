package com.aspose.imaging.internal.io;

import com.aspose.imaging.StreamContainer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's stream helper under its io package, written from the calls
 * in PlcLRecord: a Unicode string is written as {@link com.aspose.imaging.internal.streams.StreamHelper}
 * writes it (4-byte count, big-endian UTF-16), a value string as a Pascal string (one length
 * byte, at most 255 Latin-1 characters), a value's bytes as they are, and a fixed string as its
 * Latin-1 characters cut or padded with zeros to the given width.
 */
public final class StreamHelper {
    private StreamHelper() {
    }

    public static int getStringSize(String value) {
        return 4 + 2 * (value == null ? 0 : value.length());
    }

    public static void writeString(StreamContainer stream, String value) {
        com.aspose.imaging.internal.streams.StreamHelper.writeUnicodeString(stream, value == null ? "" : value);
    }

    public static void writeFixedString(StreamContainer stream, String value, int width) {
        byte[] field = new byte[width];
        byte[] chars = value.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(chars, 0, field, 0, Math.min(width, chars.length));
        stream.write(field);
    }

    public static void writeValue(StreamContainer stream, String value) {
        byte[] chars = value.getBytes(StandardCharsets.ISO_8859_1);
        int length = Math.min(255, chars.length);
        stream.writeByte((byte) length);
        stream.write(chars, 0, length);
    }

    public static void writeValue(StreamContainer stream, byte[] value) {
        stream.write(value);
    }
}
