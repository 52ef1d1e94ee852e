package com.aspose.imaging.internal.streamio;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.streams.StreamReader;

/**
 * Stand-in for the imaging library's stream helper under its streamio package: the same
 * Unicode string writing as {@link com.aspose.imaging.internal.streams.StreamHelper} and exact
 * byte reads.
 */
public final class StreamHelper {
    private StreamHelper() {
    }

    public static void writeString(StreamContainer stream, String value) {
        com.aspose.imaging.internal.streams.StreamHelper.writeUnicodeString(stream, value);
    }

    public static byte[] readBytes(StreamContainer stream, int count) {
        return StreamReader.readBytes(stream, count);
    }
}
