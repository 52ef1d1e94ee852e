package com.aspose.imaging.internal.cdrbitmap;

import com.aspose.imaging.fileformats.cdr.objects.CdrBmp;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;

/**
 * Stand-in for the imaging library's CorelDRAW bitmap decoder, written from the calls in 003_com:
 * the uncompressed pixel rows of a bitmap (getBytesPerLine() bytes each, top row first) become
 * 32-bit BGRA pixels, top row first. 1-bit (0 black, 1 white), 8-bit grey, 24-bit BGR and
 * 32-bit BGRA/BGRX rows are read; other depths are refused.
 */
public final class CdrBmpDecoder {
    private CdrBmpDecoder() {
    }

    public static byte[] decode(CdrBmp bitmap, CdrBitmapOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bpp = bitmap.getBpp();
        int stride = bitmap.getBytesPerLine();
        byte[] source = bitmap.getData();
        byte[] result = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            int row = y * stride;
            for (int x = 0; x < width; x++) {
                int b;
                int g;
                int r;
                int a = 255;
                switch (bpp) {
                    case 1: {
                        int bit = (source[row + x / 8] >> (7 - x % 8)) & 1;
                        b = g = r = bit == 0 ? 0 : 255;
                        break;
                    }
                    case 8:
                        b = g = r = source[row + x] & 0xFF;
                        break;
                    case 24:
                        b = source[row + 3 * x] & 0xFF;
                        g = source[row + 3 * x + 1] & 0xFF;
                        r = source[row + 3 * x + 2] & 0xFF;
                        break;
                    case 32:
                        b = source[row + 4 * x] & 0xFF;
                        g = source[row + 4 * x + 1] & 0xFF;
                        r = source[row + 4 * x + 2] & 0xFF;
                        break;
                    default:
                        throw new NotSupportedException("Bitmaps of " + bpp + " bits per pixel are not supported.");
                }
                int target = (y * width + x) * 4;
                result[target] = (byte) b;
                result[target + 1] = (byte) g;
                result[target + 2] = (byte) r;
                result[target + 3] = (byte) a;
            }
        }
        return result;
    }
}
