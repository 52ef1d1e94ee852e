package com.aspose.imaging.internal.layertransform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.Color;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.coreexceptions.ImageException;
import com.aspose.imaging.internal.layerinfo.LayerSourceInfo;

import org.junit.jupiter.api.Test;

/** PSD layers turned, flipped, resized, rotated and cropped, with their masks and groups. */
class LayerTransformerTest {
    private static final LayerSourceInfo RGB = new LayerSourceInfo(100, 100, (short) 3, (short) 1);

    /** A layer at the rectangle whose pixels are 0xFF000000 + their index (row by row). */
    private static Layer layer(Rectangle rectangle) {
        Layer layer = new Layer(rectangle, RGB);
        int[] pixels = new int[rectangle.getWidth() * rectangle.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 + i;
        }
        layer.saveArgb32Pixels(layer.getBounds(), pixels);
        return layer;
    }

    private static int[] pixels(Layer layer) {
        return layer.loadArgb32Pixels(layer.getBounds());
    }

    @Test
    void aQuarterTurnTurnsPixelsAndKeepsTheCorner() {
        Layer layer = layer(new Rectangle(10, 20, 3, 2));

        new LayerTransformer(layer, null).applyRotateFlip(1);

        assertEquals(new Rectangle(10, 20, 2, 3), layer.getLayerRectangle());
        // 0 1 2 / 3 4 5 turned clockwise is 3 0 / 4 1 / 5 2.
        assertArrayEquals(new int[] {0xFF000003, 0xFF000000, 0xFF000004, 0xFF000001, 0xFF000005, 0xFF000002},
                pixels(layer));
        assertTrue(layer.isDirty());

        new LayerTransformer(layer, null).applyRotateFlip(6);
        assertArrayEquals(new int[] {0xFF000005, 0xFF000002, 0xFF000004, 0xFF000001, 0xFF000003, 0xFF000000},
                pixels(layer));
        assertThrows(ImageException.class, () -> new LayerTransformer(layer, null).applyRotateFlip(16));
    }

    @Test
    void resizeRotateAndCropKeepTheLayerInPlace() {
        Layer resized = layer(new Rectangle(10, 20, 4, 2));
        new LayerTransformer(resized, null).applyResize(8, 4, 0);
        // Grown about its centre.
        assertEquals(new Rectangle(8, 19, 8, 4), resized.getLayerRectangle());

        Layer rotated = layer(new Rectangle(10, 20, 4, 2));
        new LayerTransformer(rotated, null).applyRotate(90, true, Color.getEmpty());
        assertEquals(new Rectangle(11, 19, 2, 4), rotated.getLayerRectangle());

        Layer cropped = layer(new Rectangle(10, 20, 4, 2));
        new LayerTransformer(cropped, null).applyCrop(new Rectangle(1, 0, 2, 2));
        assertEquals(new Rectangle(11, 20, 2, 2), cropped.getLayerRectangle());
        assertArrayEquals(new int[] {0xFF000001, 0xFF000002, 0xFF000005, 0xFF000006}, pixels(cropped));
    }

    @Test
    void groupMembersTurnAboutTheirCommonFrameAndAreTrimmed() {
        Layer left = layer(new Rectangle(0, 0, 2, 2));
        Layer right = layer(new Rectangle(4, 0, 2, 2));
        LayerHierarchy tree = new LayerHierarchy(new Layer[] {left, right});

        new LayerTransformer(left, tree).applyRotateFlip(4);

        // Mirrored in the 6x2 frame, the left layer goes right and the right layer goes left.
        assertEquals(new Rectangle(4, 0, 2, 2), left.getLayerRectangle());
        assertEquals(new Rectangle(0, 0, 2, 2), right.getLayerRectangle());
        assertArrayEquals(new int[] {0xFF000001, 0xFF000000, 0xFF000003, 0xFF000002}, pixels(left));
    }

    @Test
    void everyGroupMemberIsCroppedByTheSameRectangle() {
        Layer left = layer(new Rectangle(0, 0, 2, 2));
        Layer right = layer(new Rectangle(4, 0, 2, 2));
        LayerHierarchy tree = new LayerHierarchy(new Layer[] {left, right});

        new LayerTransformer(left, tree).applyCrop(new Rectangle(1, 0, 4, 2));

        assertEquals(new Rectangle(1, 0, 1, 2), left.getLayerRectangle());
        assertEquals(new Rectangle(4, 0, 1, 2), right.getLayerRectangle());
        assertArrayEquals(new int[] {0xFF000000, 0xFF000002}, pixels(right));
    }

    @Test
    void layerMasksTurnWithTheLayerAndAreStoredCompressed() {
        Layer layer = layer(new Rectangle(30, 40, 20, 2));
        byte[] mask = new byte[40];
        mask[0] = 1;
        layer.setLayerMaskData(new LayerMaskData(new Rectangle(30, 40, 20, 2), mask, 0));
        ChannelInformation channel = new ChannelInformation();
        channel.setChannelId((short) LayerTransformer.LAYER_MASK_CHANNEL_ID);
        layer.setChannelInformation(new ChannelInformation[] {channel});

        new LayerTransformer(layer, null).applyRotateFlip(2);

        // The first mask byte ends last; the mask rows are stored run-length encoded.
        assertEquals(1, layer.getLayerMaskData().getData()[39]);
        assertEquals(1, channel.getCompressionMethod());
        assertEquals(40, channel.getRawData().length);
        assertTrue(channel.getChannelData().length < 40);
        // The layer and its mask stay where an unmasked layer does, also when a quarter turn recentres it.
        assertEquals(new Rectangle(30, 40, 20, 2), layer.getLayerRectangle());
        assertEquals(new Rectangle(30, 40, 20, 2), layer.getLayerMaskData().getRectangle());
        new LayerTransformer(layer, null).applyRotateFlip(1);
        assertEquals(new Rectangle(39, 31, 2, 20), layer.getLayerRectangle());
        assertEquals(new Rectangle(39, 31, 2, 20), layer.getLayerMaskData().getRectangle());

        layer.setChannelInformation(new ChannelInformation[0]);
        assertThrows(com.aspose.imaging.internal.Exceptions.FormatException.class,
                () -> new LayerTransformer(layer, null).applyRotateFlip(2));
    }

    @Test
    void masksInsideOrAroundTheLayerTurnWithItAndLeaveItWhereAnUnmaskedLayerEnds() {
        Rectangle inside = new Rectangle(31, 40, 3, 2);
        Rectangle around = new Rectangle(28, 38, 9, 7);
        for (int mode = 0; mode < 16; mode++) {
            Layer unmasked = layer(new Rectangle(30, 40, 5, 3));
            new LayerTransformer(unmasked, null).applyRotateFlip(mode);
            for (int kind = 0; kind < 3; kind++) {
                // The masks mark the image point (31,40), where the layer has pixel 1; the third
                // layer has a user mask inside and a layer mask around it.
                Layer layer = layer(new Rectangle(30, 40, 5, 3));
                layer.setLayerMaskData(kind == 2
                        ? new MaskData(around, marked(around), 0, inside, marked(inside), (byte) 0, 0)
                        : new LayerMaskData(kind == 0 ? inside : around, marked(kind == 0 ? inside : around), 0));
                ChannelInformation layerMask = new ChannelInformation();
                layerMask.setChannelId((short) LayerTransformer.LAYER_MASK_CHANNEL_ID);
                ChannelInformation userMask = new ChannelInformation();
                userMask.setChannelId((short) LayerTransformer.USER_MASK_CHANNEL_ID);
                layer.setChannelInformation(new ChannelInformation[] {layerMask, userMask});

                new LayerTransformer(layer, null).applyRotateFlip(mode);

                String what = "mode " + mode + ", mask " + kind;
                assertEquals(unmasked.getLayerRectangle(), layer.getLayerRectangle(), what);
                // Pixel 1 and the masks' marked bytes still share one image point.
                Rectangle bounds = layer.getLayerRectangle();
                int index = 0;
                while (pixels(layer)[index] != 0xFF000001) {
                    index++;
                }
                int x = bounds.getX() + index % bounds.getWidth();
                int y = bounds.getY() + index / bounds.getWidth();
                LayerMaskData mask = layer.getLayerMaskData();
                assertEquals(1, mask.getData()[x - mask.getLeft() + (y - mask.getTop()) * mask.getWidth()], what);
                if (kind == 2) {
                    Rectangle user = ((MaskData) mask).getUserMaskRectangle();
                    assertEquals(1, ((MaskData) mask).getUserMaskData()[x - user.getX() + (y - user.getY()) * user.getWidth()], what);
                }
            }
        }
    }

    /** One byte a pixel of the rectangle, 1 at the image point (31,40) and 0 elsewhere. */
    private static byte[] marked(Rectangle rectangle) {
        byte[] mask = new byte[rectangle.getWidth() * rectangle.getHeight()];
        mask[31 - rectangle.getX() + (40 - rectangle.getY()) * rectangle.getWidth()] = 1;
        return mask;
    }
}
