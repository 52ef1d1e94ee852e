package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's mask data with a user mask, written from the calls in
 * 003_com: a layer mask (the base class) plus the user mask's rectangle, bytes, default colour
 * and flags (bit 2: the vector mask alone makes the layer mask).
 */
public class MaskData extends LayerMaskData {
    private Rectangle userMaskRectangle;
    private byte[] userMaskData;
    private final byte userMaskDefaultColor;
    private final int userMaskFlags;

    public MaskData(Rectangle rectangle, byte[] data, int flags, Rectangle userMaskRectangle, byte[] userMaskData,
            byte userMaskDefaultColor, int userMaskFlags) {
        super(rectangle, data, flags);
        this.userMaskRectangle = userMaskRectangle.Clone();
        this.userMaskData = userMaskData;
        this.userMaskDefaultColor = userMaskDefaultColor;
        this.userMaskFlags = userMaskFlags;
    }

    public Rectangle getUserMaskRectangle() {
        return userMaskRectangle.Clone();
    }

    public void setUserMaskRectangle(Rectangle value) {
        userMaskRectangle = value.Clone();
    }

    public byte[] getUserMaskData() {
        return userMaskData;
    }

    public void setUserMaskData(byte[] value) {
        userMaskData = value;
    }

    public byte getUserMaskDefaultColor() {
        return userMaskDefaultColor;
    }

    public int getUserMaskFlags() {
        return userMaskFlags;
    }

    public int getUserMaskLeft() {
        return userMaskRectangle.getLeft();
    }

    public void setUserMaskLeft(int value) {
        userMaskRectangle.setLeft(value);
    }

    public int getUserMaskTop() {
        return userMaskRectangle.getTop();
    }

    public void setUserMaskTop(int value) {
        userMaskRectangle.setTop(value);
    }

    public int getUserMaskRight() {
        return userMaskRectangle.getRight();
    }

    public void setUserMaskRight(int value) {
        userMaskRectangle.setRight(value);
    }

    public int getUserMaskBottom() {
        return userMaskRectangle.getBottom();
    }

    public void setUserMaskBottom(int value) {
        userMaskRectangle.setBottom(value);
    }
}
