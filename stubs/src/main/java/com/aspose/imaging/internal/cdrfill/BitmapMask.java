package com.aspose.imaging.internal.cdrfill;

import com.aspose.imaging.fileformats.cdr.objects.CdrBmp;

/**
 * Stand-in for the imaging library's bitmap mask step of CorelDRAW fills, written from its caller
 * in 003_com: the 8-bit mask (one byte per pixel, getBytesPerLine() bytes a row, top row first)
 * becomes the alpha of the 32-bit BGRA pixels. Without a mask nothing changes and false is
 * returned.
 */
public final class BitmapMask {
    private BitmapMask() {
    }

    public static boolean apply(byte[] bgra, CdrBmp mask) {
        if (mask == null || mask.getData() == null) {
            return false;
        }
        if (mask.getBpp() != 8) {
            throw new IllegalArgumentException("A bitmap mask has 8 bits per pixel, not " + mask.getBpp() + ".");
        }
        int width = mask.getWidth();
        int stride = mask.getBytesPerLine();
        int pixels = bgra.length / 4;
        for (int i = 0; i < pixels; i++) {
            bgra[i * 4 + 3] = mask.getData()[(i / width) * stride + i % width];
        }
        return true;
    }
}
