package com.aspose.imaging.internal.streams;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's PSD stream writer helpers, written from the calls in
 * 003_com. A layer record name is written as a 4-byte big-endian length, its Latin-1 characters
 * and a terminating zero (LayerRecord counts 4 + length + 1 bytes for it); a Unicode string as a
 * 4-byte character count and big-endian UTF-16 characters.
 */
public final class StreamHelper {
    private StreamHelper() {
    }

    public static void writePascalString(StreamContainer stream, String value) {
        byte[] chars = value.getBytes(StandardCharsets.ISO_8859_1);
        stream.write(BigEndianConverter.getBytes(chars.length));
        stream.write(chars);
        stream.writeByte((byte) 0);
    }

    public static void writeUnicodeString(StreamContainer stream, String value) {
        stream.write(BigEndianConverter.getBytes(value.length()));
        stream.write(value.getBytes(StandardCharsets.UTF_16BE));
    }

    /** The same Unicode string as writeUnicodeString (CameraRawDescriptor counts 6 bytes for "\0"). */
    public static void writeString(StreamContainer stream, String value) {
        writeUnicodeString(stream, value);
    }
}
