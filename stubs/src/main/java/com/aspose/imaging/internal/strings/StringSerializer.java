package com.aspose.imaging.internal.strings;

import com.aspose.imaging.StreamContainer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's string serializer, written from the calls in 003_com: a
 * Pascal string is one length byte followed by at most 255 Latin-1 characters; a Unicode string
 * (the names of PSD descriptors) is a 4-byte big-endian character count followed by UTF-16BE
 * characters. null is written as the empty string.
 */
public final class StringSerializer {
    private StringSerializer() {
    }

    private static byte[] chars(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.ISO_8859_1);
        if (bytes.length > 255) {
            byte[] cut = new byte[255];
            System.arraycopy(bytes, 0, cut, 0, 255);
            return cut;
        }
        return bytes;
    }

    public static int getPascalStringSize(String value) {
        return 1 + chars(value).length;
    }

    public static void writePascalString(StreamContainer stream, String value) {
        byte[] bytes = chars(value);
        stream.writeByte((byte) bytes.length);
        stream.write(bytes);
    }

    public static int getUnicodeStringSize(String value) {
        return 4 + 2 * (value == null ? 0 : value.length());
    }

    public static void writeUnicodeString(StreamContainer stream, String value) {
        String text = value == null ? "" : value;
        stream.write(com.aspose.imaging.internal.conversion.BigEndianConverter.getBytes(text.length()));
        stream.write(text.getBytes(StandardCharsets.UTF_16BE));
    }
}
