package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's texture brush: an image (the bytes of a BMP file) tiled with
 * a wrap mode, a transform, and a colour map of pairs (old colour, new colour).
 */
public class TextureBrush extends Brush {
    private final byte[] image;
    private final int wrapMode;
    private Matrix transform = new Matrix();
    private Color[] colorMap;

    public TextureBrush(byte[] image, int wrapMode) {
        this.image = image;
        this.wrapMode = wrapMode;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWrapMode() {
        return wrapMode;
    }

    public Matrix getTransform() {
        return transform;
    }

    public void setTransform(Matrix value) {
        transform = value;
    }

    public Color[] getColorMap() {
        return colorMap;
    }

    public void setColorMap(Color[] value) {
        colorMap = value;
    }
}
