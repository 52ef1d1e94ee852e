package com.aspose.imaging.internal.encoding;

import java.nio.charset.Charset;

/**
 * Stand-in for the imaging library's text encoding, written from the calls in 003_com: a named
 * character set that turns bytes into a string.
 */
public final class TextEncoding {
    private final Charset charset;

    private TextEncoding(Charset charset) {
        this.charset = charset;
    }

    public static TextEncoding forName(String name) {
        return new TextEncoding(Charset.forName(name));
    }

    public String getString(byte[] bytes) {
        return new String(bytes, charset);
    }
}
