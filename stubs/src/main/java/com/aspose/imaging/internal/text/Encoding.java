package com.aspose.imaging.internal.text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's .NET Encoding shim, written from the calls in 003_com: a
 * named character set ("us-ascii", "Latin1", ...) that turns strings into bytes and back.
 */
public final class Encoding {
    private final Charset charset;

    private Encoding(Charset charset) {
        this.charset = charset;
    }

    public static Encoding getEncoding(String name) {
        if ("Latin1".equalsIgnoreCase(name)) {
            return new Encoding(StandardCharsets.ISO_8859_1);
        }
        return new Encoding(Charset.forName(name));
    }

    public byte[] getBytes(String value) {
        return value.getBytes(charset);
    }

    public String getString(byte[] bytes, int offset, int count) {
        return new String(bytes, offset, count, charset);
    }
}
