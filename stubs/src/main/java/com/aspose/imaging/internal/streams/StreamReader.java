package com.aspose.imaging.internal.streams;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's PSD stream reader, written from the calls in 003_com: exact
 * byte counts, big-endian numbers and the strings of PSD descriptors read from a stream.
 */
public final class StreamReader {
    private StreamReader() {
    }

    /** Reads exactly count bytes; a stream that ends first is refused. */
    public static byte[] readBytes(StreamContainer stream, int count) {
        byte[] result = new byte[count];
        int read = stream.read(result);
        if (read != count) {
            throw new PsdImageException("Unexpected end of stream: " + read + " of " + count + " bytes read.");
        }
        return result;
    }

    public static byte[] readBytes(StreamContainer stream, long count) {
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new PsdImageException("Wrong byte count: " + count + ".");
        }
        return readBytes(stream, (int) count);
    }

    public static int readInt(StreamContainer stream) {
        return ByteReader.readInt(readBytes(stream, 4), 0);
    }

    /**
     * The name that opens a PSD descriptor, as the resource classes write it: a 4-byte character
     * count followed by UTF-16BE characters (a trailing zero character is kept).
     */
    public static String readPascalString(StreamContainer stream) {
        int count = readInt(stream);
        if (count < 0) {
            throw new PsdImageException("Wrong string length.");
        }
        return new String(readBytes(stream, 2 * count), StandardCharsets.UTF_16BE);
    }

    /** A descriptor key: a 4-byte length and that many characters, or a 4-char tag when the length is 0. */
    public static String readIdentifier(StreamContainer stream) {
        int length = readInt(stream);
        if (length < 0) {
            throw new PsdImageException("Wrong identifier length.");
        }
        return new String(readBytes(stream, length == 0 ? 4 : length), StandardCharsets.ISO_8859_1);
    }

    /** count bytes of data from offset. */
    public static byte[] copyBytes(byte[] data, int offset, int count) {
        byte[] result = new byte[count];
        System.arraycopy(data, offset, result, 0, count);
        return result;
    }
}
