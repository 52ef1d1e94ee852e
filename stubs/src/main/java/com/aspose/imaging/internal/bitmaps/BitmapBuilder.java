package com.aspose.imaging.internal.bitmaps;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the imaging library's bitmap builder, written from the calls in 003_com: the bytes
 * of a Windows BMP file from pixel rows given top row first, each row packed to a whole byte
 * (ceil(width * bpp / 8) bytes). Without a palette, 1-bit images get black and white and 4- and
 * 8-bit images a grey ramp. createWithAlpha writes 32-bit BGRA pixels with their alpha (a
 * BITMAPV4HEADER with bit-field masks).
 */
public final class BitmapBuilder {
    private static final int FILE_HEADER = 14;
    private static final int INFO_HEADER = 40;
    private static final int V4_HEADER = 108;

    private BitmapBuilder() {
    }

    public static byte[] create(short width, short height, int bpp, int[] palette, byte[] data) {
        if (bpp != 1 && bpp != 4 && bpp != 8 && bpp != 24 && bpp != 32) {
            throw new IllegalArgumentException("Unsupported bits per pixel: " + bpp);
        }
        int[] colors = bpp <= 8 ? (palette != null ? palette : defaultPalette(bpp)) : new int[0];
        return build(width, height, bpp, colors, data, INFO_HEADER, false);
    }

    public static byte[] createWithAlpha(int width, int height, byte[] data) {
        return build(width, height, 32, new int[0], data, V4_HEADER, true);
    }

    private static int[] defaultPalette(int bpp) {
        int count = 1 << bpp;
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            int grey = i * 255 / (count - 1);
            result[i] = 0xFF000000 | grey << 16 | grey << 8 | grey;
        }
        return result;
    }

    private static byte[] build(int width, int height, int bpp, int[] palette, byte[] data, int headerSize,
            boolean alpha) {
        int rowBytes = (width * bpp + 7) / 8;
        int stride = (rowBytes + 3) & ~3;
        if (data.length < rowBytes * height) {
            throw new IllegalArgumentException("Pixel data too short: " + data.length + " of " + rowBytes * height + " bytes.");
        }
        int pixelOffset = FILE_HEADER + headerSize + palette.length * 4;
        int fileSize = pixelOffset + stride * height;
        ByteBuffer out = ByteBuffer.allocate(fileSize).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 'B').put((byte) 'M').putInt(fileSize).putInt(0).putInt(pixelOffset);
        out.putInt(headerSize).putInt(width).putInt(height).putShort((short) 1).putShort((short) bpp);
        out.putInt(alpha ? 3 : 0).putInt(stride * height).putInt(3780).putInt(3780);
        out.putInt(palette.length).putInt(0);
        if (alpha) {
            out.putInt(0x00FF0000).putInt(0x0000FF00).putInt(0x000000FF).putInt(0xFF000000);
            out.putInt(0x73524742); // 'sRGB'
            out.put(new byte[36 + 12]); // endpoints and gamma, unused with sRGB
        }
        for (int color : palette) {
            out.putInt(color & 0x00FFFFFF);
        }
        for (int y = height - 1; y >= 0; y--) {
            out.put(data, y * rowBytes, rowBytes);
            out.put(new byte[stride - rowBytes]);
        }
        return out.array();
    }
}
