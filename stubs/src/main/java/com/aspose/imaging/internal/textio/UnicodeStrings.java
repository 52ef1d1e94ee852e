package com.aspose.imaging.internal.textio;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.strings.StringSerializer;

/**
 * Stand-in for the imaging library's Unicode string writer: a 4-byte character count followed by
 * UTF-16BE characters.
 */
public final class UnicodeStrings {
    private UnicodeStrings() {
    }

    public static void write(StreamContainer stream, String value) {
        StringSerializer.writeUnicodeString(stream, value);
    }
}
