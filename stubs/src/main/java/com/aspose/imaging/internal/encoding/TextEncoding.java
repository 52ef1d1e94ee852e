package com.aspose.imaging.internal.encoding;

import java.nio.charset.Charset;

/**
 * Stand-in for the imaging library's text encoding, written from the calls in 003_com: a named
 * character set that turns bytes into a string, and the encoding of text-engine strings.
 */
public final class TextEncoding {
    private final Charset charset;

    private TextEncoding(Charset charset) {
        this.charset = charset;
    }

    public static TextEncoding forName(String name) {
        return new TextEncoding(Charset.forName(name));
    }

    /** The text as big-endian UTF-16, the encoding of PSD text-engine strings. */
    public static byte[] encode(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
    }

    public String getString(byte[] bytes) {
        return new String(bytes, charset);
    }
}
