package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Color;
import com.aspose.imaging.IColorPalette;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.internal.layerinfo.LayerSourceInfo;
import com.aspose.imaging.internal.raster.IRasterCanvas;
import com.aspose.imaging.internal.rasterfilters.LayerCanvas;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the imaging library's PSD layer, written from the calls in 003_com: an ARGB raster
 * (the RasterImage base, in layer coordinates) placed at its layer rectangle in the document,
 * with its mask data, channel information, resources and source information. Giving the layer
 * rectangle a new size gives the layer a new, transparent raster of that size. Resize, rotate and
 * crop work on the raster over java.awt (bilinear resampling); the layer keeps its top-left
 * corner and takes the new size.
 */
public class Layer extends RasterImage {
    private Rectangle layerRectangle;
    private final LayerSourceInfo sourceInfo;
    private LayerMaskData layerMaskData;
    private ChannelInformation[] channelInformation = new ChannelInformation[0];
    private LayerResource[] resources = new LayerResource[0];
    private boolean dirty;
    private Color backgroundColor = Color.getEmpty();

    public Layer(Rectangle layerRectangle, LayerSourceInfo sourceInfo) {
        super(blank(layerRectangle.getWidth(), layerRectangle.getHeight()));
        this.layerRectangle = layerRectangle.Clone();
        this.sourceInfo = sourceInfo;
    }

    private static BufferedImage blank(int width, int height) {
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    }

    /** A layer whose rectangle has no area has empty bounds (its raster is a 1x1 placeholder). */
    @Override
    public Rectangle getBounds() {
        return layerRectangle.hasArea() ? super.getBounds() : new Rectangle();
    }

    /** Bytes in one row of one channel: a bit a pixel in bitmap mode, else a byte. */
    public static int calculateRowSize(short colorMode, int width) {
        return colorMode == 0 ? (width + 7) / 8 : width;
    }

    public Rectangle getLayerRectangle() {
        return layerRectangle.Clone();
    }

    public void setLayerRectangle(Rectangle value) {
        if (value.getWidth() != getWidth() || value.getHeight() != getHeight()) {
            replacePixels(blank(value.getWidth(), value.getHeight()));
        }
        layerRectangle = value.Clone();
    }

    public int getLeft() {
        return layerRectangle.getLeft();
    }

    public void setLeft(int value) {
        layerRectangle.setLeft(value);
    }

    public int getTop() {
        return layerRectangle.getTop();
    }

    public void setTop(int value) {
        layerRectangle.setTop(value);
    }

    public int getRight() {
        return layerRectangle.getRight();
    }

    public void setRight(int value) {
        layerRectangle.setRight(value);
    }

    public int getBottom() {
        return layerRectangle.getBottom();
    }

    public void setBottom(int value) {
        layerRectangle.setBottom(value);
    }

    public Size getSize() {
        return new Size(getWidth(), getHeight());
    }

    public LayerSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public LayerMaskData getLayerMaskData() {
        return layerMaskData;
    }

    public void setLayerMaskData(LayerMaskData value) {
        layerMaskData = value;
    }

    public ChannelInformation[] getChannelInformation() {
        return channelInformation;
    }

    public void setChannelInformation(ChannelInformation[] value) {
        channelInformation = value;
    }

    public LayerResource[] getResources() {
        return resources;
    }

    public void setResources(LayerResource[] value) {
        resources = value;
    }

    /** The first resource of the type, or null. */
    public LayerResource getResource(Class<?> type) {
        for (LayerResource resource : resources) {
            if (type.isInstance(resource)) {
                return resource;
            }
        }
        return null;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean value) {
        dirty = value;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color value) {
        backgroundColor = value;
    }

    /** Layers hold ARGB pixels and no palette. */
    public IColorPalette getPalette() {
        return null;
    }

    /** How the pixels are stored: 0, 32-bit ARGB. */
    public int getPixelStorage() {
        return 0;
    }

    /** Takes the canvas's pixels as the layer's raster. */
    public void replaceRaster(IRasterCanvas canvas) {
        replacePixels(((LayerCanvas) canvas).getImage());
    }

    /** Keeps the rectangle's pixels (in layer coordinates); the layer keeps its top-left corner. */
    public void applyCrop(Rectangle rectangle) {
        BufferedImage source = getPixelImage();
        BufferedImage cropped = blank(rectangle.getWidth(), rectangle.getHeight());
        Graphics2D g = cropped.createGraphics();
        g.drawImage(source, -rectangle.getX(), -rectangle.getY(), null);
        g.dispose();
        replacePixels(cropped);
        layerRectangle = new Rectangle(getLeft(), getTop(), rectangle.getWidth(), rectangle.getHeight());
    }

    /** Resamples the raster to the size (bilinear; the interpolation type is not told apart). */
    public void applyResize(int width, int height, int interpolationType) {
        BufferedImage resized = blank(width, height);
        Graphics2D g = resized.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(getPixelImage(), 0, 0, width, height, null);
        g.dispose();
        replacePixels(resized);
        layerRectangle = new Rectangle(getLeft(), getTop(), width, height);
    }

    /**
     * Turns the raster clockwise by the angle (degrees) about its centre. With expand the raster
     * grows to hold the turned corners; uncovered pixels take the background colour.
     */
    public void applyRotate(float angle, boolean expand, Color backgroundColor) {
        int width = getWidth();
        int height = getHeight();
        double radians = Math.toRadians(angle);
        int newWidth = width;
        int newHeight = height;
        if (expand) {
            double cos = Math.abs(Math.cos(radians));
            double sin = Math.abs(Math.sin(radians));
            newWidth = (int) Math.ceil(width * cos + height * sin - 1e-9);
            newHeight = (int) Math.ceil(width * sin + height * cos - 1e-9);
        }
        BufferedImage rotated = blank(newWidth, newHeight);
        Graphics2D g = rotated.createGraphics();
        g.setColor(new java.awt.Color(backgroundColor.toArgb(), true));
        g.fillRect(0, 0, newWidth, newHeight);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        AffineTransform transform = AffineTransform.getTranslateInstance(newWidth / 2.0, newHeight / 2.0);
        transform.rotate(radians);
        transform.translate(-width / 2.0, -height / 2.0);
        g.drawImage(getPixelImage(), transform, null);
        g.dispose();
        replacePixels(rotated);
        layerRectangle = new Rectangle(getLeft(), getTop(), newWidth, newHeight);
    }
}
