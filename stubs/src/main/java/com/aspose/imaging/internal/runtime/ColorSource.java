package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's colour source of PSD resources, written from the calls in
 * 003_com: the colour mode a resource's colours are stored in, as the PSD format code (1 grey,
 * 3 RGB, 4 CMYK, 9 Lab). The default is RGB.
 */
public class ColorSource {
    private final short formatCode;

    public ColorSource(short formatCode) {
        this.formatCode = formatCode;
    }

    public static ColorSource getDefault() {
        return new ColorSource((short) 3);
    }

    public short getFormatCode() {
        return formatCode;
    }

    public ColorSource copy() {
        return new ColorSource(formatCode);
    }
}
