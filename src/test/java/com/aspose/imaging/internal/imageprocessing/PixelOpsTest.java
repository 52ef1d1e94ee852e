package com.aspose.imaging.internal.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.colordata.PixelBlock;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PixelOpsTest {

    @Test
    void gammaBrightnessContrastAndGreyOnKnownPixels() {
        int[] gamma = {0xFF808080, 0x80FF0000};
        PixelOps.applyGamma(gamma, 2.2f, 1f, 0.5f);
        assertArrayEquals(new int[] {0xFFBA8040, 0x80FF0000}, gamma);

        int[] brightness = {0xFFE6141E, 0x00000000};
        PixelOps.adjustBrightness(brightness, 50);
        assertArrayEquals(new int[] {0xFFFF4650, 0x00323232}, brightness);

        int[] contrast = {0xFF808080, 0xFF102040, 0x40A0A0A0};
        PixelOps.adjustContrast(contrast, 50);
        assertArrayEquals(new int[] {0xFF808080, 0xFF000000, 0x40C8C8C8}, contrast);

        int[] grey = {0xFFFF0000, 0xFF00FF00, 0x7F0000FF};
        PixelOps.toGrayscale(grey);
        assertArrayEquals(new int[] {0xFF363636, 0xFFB6B6B6, 0x7F121212}, grey);
    }

    @Test
    void otsuThresholdSplitsDarkFromLight() {
        int[][] rows = {{0xFF101010, 0xFF141414, 0xFF303030}, {0xFFE0E0E0, 0xFFF0F0F0}, {0xFFF0F0F0}};
        assertEquals(0x30, PixelOps.computeOtsuThreshold(rows) & 0xff);
        // One grey level cannot be split.
        assertEquals(0, PixelOps.findOtsuThreshold(histogramOf(200, 10), 10));
    }

    private static int[] histogramOf(int level, int count) {
        int[] histogram = new int[256];
        histogram[level] = count;
        return histogram;
    }

    @Test
    void adaptiveThresholdBlackensOnlyTheDarkSpotAcrossBlocks() {
        int width = 160;
        int height = 10;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFC8C8C8);
        for (int y = 3; y < 6; y++) {
            for (int x = 50; x < 54; x++) {
                pixels[y * width + x] = 0xFF141414;
            }
        }
        PixelBlock upper = block(Arrays.copyOfRange(pixels, 0, 5 * width), new Rectangle(0, 0, width, 5));
        PixelBlock lower = block(Arrays.copyOfRange(pixels, 5 * width, 10 * width), new Rectangle(0, 5, width, 5));

        PixelOps.applyAdaptiveThreshold(new PixelBlock[] {upper, lower}, new Size(width, height), 0.15, -1);

        for (int y = 0; y < height; y++) {
            int[] part = y < 5 ? upper.getPixels() : lower.getPixels();
            for (int x = 0; x < width; x++) {
                boolean spot = y >= 3 && y < 6 && x >= 50 && x < 54;
                assertEquals(spot ? 0xFF000000 : 0xFFFFFFFF, part[(y % 5) * width + x], x + "," + y);
            }
        }
    }

    @Test
    void adaptiveThresholdOfSideBySideBlocksMatchesOneBlock() {
        // A dark spot on the seam of two 64x10 blocks, in an area clipped to 120x8.
        int[] pixels = new int[128 * 10];
        Arrays.fill(pixels, 0xFFC8C8C8);
        for (int y = 3; y < 6; y++) {
            for (int x = 62; x < 66; x++) {
                pixels[y * 128 + x] = 0xFF141414;
            }
        }
        int[] left = new int[640];
        int[] right = new int[640];
        for (int y = 0; y < 10; y++) {
            System.arraycopy(pixels, y * 128, left, y * 64, 64);
            System.arraycopy(pixels, y * 128 + 64, right, y * 64, 64);
        }
        PixelBlock whole = block(pixels, new Rectangle(0, 0, 128, 10));
        PixelBlock leftBlock = block(left, new Rectangle(0, 0, 64, 10));
        PixelBlock rightBlock = block(right, new Rectangle(64, 0, 64, 10));

        PixelOps.applyAdaptiveThreshold(new PixelBlock[] {whole}, new Size(120, 8), 0.15, -1);
        PixelOps.applyAdaptiveThreshold(new PixelBlock[] {leftBlock, rightBlock}, new Size(120, 8), 0.15, -1);

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 120; x++) {
                boolean spot = y >= 3 && y < 6 && x >= 62 && x < 66;
                int[] part = x < 64 ? leftBlock.getPixels() : rightBlock.getPixels();
                assertEquals(spot ? 0xFF000000 : 0xFFFFFFFF, whole.getPixels()[y * 128 + x], x + "," + y);
                assertEquals(spot ? 0xFF000000 : 0xFFFFFFFF, part[y * 64 + x % 64], x + "," + y);
            }
        }
    }

    @Test
    void adaptiveThresholdRefusesBadArguments() {
        PixelBlock first = block(new int[40], new Rectangle(0, 0, 20, 2));
        PixelBlock gap = block(new int[40], new Rectangle(0, 3, 20, 2));
        assertThrows(ArgumentNullException.class,
                () -> PixelOps.applyAdaptiveThreshold(null, new Size(20, 2), 0.15, -1));
        assertThrows(ArgumentOutOfRangeException.class,
                () -> PixelOps.applyAdaptiveThreshold(new PixelBlock[] {first, gap}, new Size(20, 5), 0.15, -1));
        assertThrows(ArgumentOutOfRangeException.class,
                () -> PixelOps.applyAdaptiveThreshold(new PixelBlock[] {first}, new Size(21, 2), 0.15, -1));
        assertThrows(ArgumentOutOfRangeException.class,
                () -> PixelOps.applyAdaptiveThreshold(new PixelBlock[] {first}, new Size(20, 2), 0.15, 1));
        assertThrows(ArgumentOutOfRangeException.class,
                () -> PixelOps.applyAdaptiveThreshold(new PixelBlock[] {first}, new Size(20, 2), 0.15, 3));
    }

    private static PixelBlock block(int[] pixels, Rectangle bounds) {
        PixelBlock block = new PixelBlock();
        block.setPixelsWithBounds(pixels, bounds);
        return block;
    }
}
