/*
 * Applies rotate-flip, resize, arbitrary rotation and crop to one layer of a layered raster image.
 * It keeps the layer's pixel rectangle, its layer and user masks, their compressed channel
 * entries, and any shape matrices, vector shapes and normalized path points in step with the
 * pixels. Each public apply method first asks the optional LayerHierarchy whether the layer
 * belongs to a group. If it does, every group member with non-empty bounds is widened to the union
 * of the members' rectangles, transformed on that shared canvas, then trimmed back to its content.
 * Otherwise only the owned layer is transformed. Rotate-flip runs through rotateFlip, which remaps
 * pixels with a RotateFlipBuffer and an index function, then remaps and RLE-encodes the mask
 * bytes.
 */
package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Color;
import com.aspose.imaging.Point;
import com.aspose.imaging.PointF;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.ImageException;
import com.aspose.imaging.fileformats.core.vectorpaths.BezierKnotRecord;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.Exceptions.FormatException;
import com.aspose.imaging.internal.raster.PixelLoader;
import com.aspose.imaging.internal.raster.PartialProcessing;
import com.aspose.imaging.internal.raster.BufferPixelCopier;
import com.aspose.imaging.internal.raster.ByteArrays;
import com.aspose.imaging.internal.colordata.AbstractVectorPathData;
import com.aspose.imaging.internal.colordata.VectorOriginData;
import com.aspose.imaging.internal.rotateflip.FlipYBuffer;
import com.aspose.imaging.internal.rotateflip.RotateFlipBuffer;
import com.aspose.imaging.internal.platform.Strings;
import com.aspose.imaging.internal.platform.Integers;
import com.aspose.imaging.internal.platform.MathHelper;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.List;
import com.aspose.imaging.system.io.MemoryStream;

import java.util.Arrays;

/**
 * Adapter that lets one layer, or the group it belongs to, take the ITransformable operations; the
 * static helpers below also serve callers that work on a single layer directly.
 */
public final class LayerTransformer implements com.aspose.imaging.internal.raster.ITransformable {
    /**
     * A scale divisor whose absolute value is at or below this is treated as zero, so mask and
     * shape-matrix scaling are skipped rather than dividing sizes by it.
     */
    private static final double EPSILON = 0.0000001;
    /**
     * Starts empty; when a caller sets a non-empty rectangle, transformLayer places every resized
     * layer exactly there instead of recentring it, and the same rectangle serves all members of a
     * group pass.
     */
    private final Rectangle bounds = new Rectangle();
    private final Layer layer;
    /**
     * May be null; then every operation acts only on the owned layer, because each group check
     * tests for null first.
     */
    private final LayerHierarchy layerTree;

    public LayerTransformer(Layer layer, LayerHierarchy tree) {
        this.layer = layer;
        // The field is final, so the empty rectangle's values are copied into the existing object
        // rather than assigned.
        Rectangle.getEmpty().CloneTo(this.bounds);
        layerTree = tree;
    }

    public Rectangle getBounds() {
        // Returns the field itself, so changing the returned rectangle changes what the next
        // resize uses.
        return this.bounds;
    }

    public void setBounds(Rectangle value) {
        // Copies the values in, so later changes to the caller's rectangle do not reach this
        // transformer.
        value.CloneTo(this.bounds);
    }

    @Override
    public void applyRotateFlip(int rotationMode) {
        // A group id above zero marks a grouped layer; id zero or no hierarchy means a lone layer.
        if (this.layerTree != null && this.layerTree.getGroupId(this.layer) > 0) {
            Layer[] group = this.layerTree.getGroupLayers(this.layerTree.getGroupId(this.layer));
            // The union is taken once, before any member changes, so every member is laid on the
            // same canvas and turns about the same pivot.
            Rectangle groupBounds = unionBounds(group);
            for (Layer groupLayer : group) {
                // Members with empty pixel bounds are left alone rather than blown up to the group
                // canvas.
                if (!groupLayer.getBounds().isEmpty()) {
                    resizeCanvas(groupLayer, groupBounds);
                    // The pivot comes from the group canvas size, not from the member's own size,
                    // so all members end up in one consistent frame after the turn.
                    Point groupRotationPivot = com.aspose.imaging.internal.rotation.RotateFlipOffsets.compute(groupBounds.getWidth(), groupBounds.getHeight(), rotationMode);
                    rotateFlipWithTransform(groupLayer, rotationMode, groupBounds.getLocation(), groupRotationPivot);
                    // Removes the padding that resizeCanvas added, shrinking the member to the
                    // pixels that differ from the empty colour.
                    trimBorder(groupLayer);
                }
            }
            return;
        }
        // A lone layer pivots on its own size; its masks turn about the same pivot, so they keep
        // their place relative to it.
        Point rotationPivot = getRotationPivot(this.layer, rotationMode);
        // The lone layer's current top-left is the origin for the mapped rectangles; the returned
        // pivot offset is added to them after the turn.
        rotateFlipWithTransform(this.layer, rotationMode, this.layer.getLayerRectangle().getLocation(), rotationPivot);
    }

    @Override
    public void applyResize(int width, int height, int interpolationType) {
        // Passes the old-to-new size ratio as the scale divisor: a 200x100 layer resized to 100x50
        // gives 2.0 and 2.0, and resizeLayer divides mask sizes by these.
        transformLayers(width, height, ((double) this.layer.getWidth()) / ((double) width), ((double) this.layer.getHeight()) / ((double) height), interpolationType);
    }

    @Override
    public void applyResize(double xDpi, double yDpi, int interpolationType) {
        // The factors are divisors: a 300-pixel-wide layer with xDpi 1.5 gives 200, and a very
        // large divisor still leaves at least 1 pixel because of the max.
        int newWidth = MathHelper.max(com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double) this.layer.getWidth()) / xDpi)), 1);
        int newHeight = MathHelper.max(com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double) this.layer.getHeight()) / yDpi)), 1);
        transformLayers(newWidth, newHeight, xDpi, yDpi, interpolationType);
    }

    @Override
    public void applyRotate(float angle, boolean expand, Color backgroundColor) {
        // Same group handling as applyRotateFlip: shared canvas, transform, then trim.
        if (this.layerTree != null && this.layerTree.getGroupId(this.layer) > 0) {
            Layer[] group = this.layerTree.getGroupLayers(this.layerTree.getGroupId(this.layer));
            Rectangle groupBounds = unionBounds(group);
            for (Layer groupLayer : group) {
                if (!groupLayer.getBounds().isEmpty()) {
                    // After this call every member's rectangle equals the group union, so
                    // rotateLayerWithColor turns them all about the same centre.
                    resizeCanvas(groupLayer, groupBounds);
                    rotateLayerWithColor(groupLayer, angle, expand, backgroundColor);
                    trimBorder(groupLayer);
                }
            }
            return;
        }
        rotateLayerWithColor(this.layer, angle, expand, backgroundColor);
    }

    @Override
    public void applyCrop(Rectangle rect) {
        if (this.layerTree != null && this.layerTree.getGroupId(this.layer) > 0) {
            Layer[] group = this.layerTree.getGroupLayers(this.layerTree.getGroupId(this.layer));
            Rectangle groupBounds = unionBounds(group);
            for (Layer groupLayer : group) {
                if (!groupLayer.getBounds().isEmpty()) {
                    resizeCanvas(groupLayer, groupBounds);
                    // Each member gets its own copy, because applyBoundsOffset overwrites the
                    // rectangle it receives; reusing rect would crop later members with the
                    // altered values.
                    Rectangle cropRect = new Rectangle();
                    rect.CloneTo(cropRect);
                    applyBoundsOffset(groupLayer, cropRect);
                    trimBorder(groupLayer);
                }
            }
            return;
        }
        // For a lone layer the caller's rectangle is handed over directly and is overwritten by
        // applyBoundsOffset.
        applyBoundsOffset(this.layer, rect);
    }

    // Channel ids under which the layer mask and the user mask are stored in the channel information.
    public static final int LAYER_MASK_CHANNEL_ID = -2;

    /**
     * Channel id under which the user mask's encoded data is kept; mergeChannelInfos puts it after
     * the layer mask.
     */
    public static final int USER_MASK_CHANNEL_ID = -3;

    /**
     * Turns or flips one layer by a mode code. Each case pairs two codes that share one pixel
     * mapping; codes 0 and 14 leave pixels untouched, and any code outside 0 to 15 throws
     * ImageException. currentOffset is the origin used when mapping rectangles, and nextOffset is
     * added to every mapped rectangle afterwards.
     */
    public static void rotateFlip(Layer layer, int rotationMode, Point currentOffset, Point nextOffset) {
        // The shape matrix is turned first, while getWidth and getHeight still give the pre-turn
        // size used as its centre; for 90-degree codes the pixel remap below swaps them.
        rotateShapeMatrix(layer, rotationMode);
        // Pixel and mask work runs for non-smart-object layers that have area, and for any layer
        // with mask data, smart objects included.
        if (((!(com.aspose.imaging.internal.helpers.Operators.is(layer, SmartObject.class)) && (layer.getBounds().hasArea())) || (layer.getLayerMaskData() != null))) {
            RotateFlipBuffer buffer = null;
            try {
                switch (rotationMode) {
                    case 0:
                    case 14:
                        // Returning here also skips setDirty and applyWarpRotation; the finally
                        // block still runs, with buffer still null.
                        return;
                    case 1:
                    case 15:
                        // The buffer's width and height are swapped because this mapping turns a
                        // w-by-h raster into an h-by-w one.
                        buffer = new com.aspose.imaging.internal.rotateflip.TransposeFlipBuffer(layer.getHeight(), layer.getWidth());
                        mapLayerPixelsFlipped(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return transposeFlipIndex(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset,
                                true);
                        break;
                    case 2:
                    case 12:
                        // Flips keep the width and height, so the buffer takes them unchanged and
                        // the non-swapping mapLayerPixels is used.
                        buffer = new com.aspose.imaging.internal.rotateflip.FlipXYBuffer(layer.getWidth(), layer.getHeight());
                        mapLayerPixels(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return flipXYIndex(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset);
                        break;
                    case 3:
                    case 13:
                        buffer = new com.aspose.imaging.internal.rotateflip.Rotate90Buffer(layer.getHeight(), layer.getWidth());
                        mapLayerPixelsFlipped(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return rotateIndex90(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset,
                                true);
                        break;
                    case 4:
                    case 10:
                        buffer = new com.aspose.imaging.internal.rotateflip.FlipXBuffer(layer.getWidth(), layer.getHeight());
                        mapLayerPixels(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return flipXIndex(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset);
                        break;
                    case 5:
                    case 11:
                        buffer = new com.aspose.imaging.internal.rotateflip.TransposeBuffer(layer.getHeight(), layer.getWidth());
                        mapLayerPixelsFlipped(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return transposeIndex(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset,
                                true);
                        break;
                    case 6:
                    case 8:
                        buffer = new FlipYBuffer(layer.getWidth(), layer.getHeight());
                        mapLayerPixels(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return flipYIndex(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset);
                        break;
                    case 7:
                    case 9:
                        buffer = new com.aspose.imaging.internal.rotateflip.Rotate270Buffer(layer.getHeight(), layer.getWidth());
                        mapLayerPixelsFlipped(
                                layer,
                                buffer,
                                rotationMode,
                                new com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer>() {
                                    @Override
                                    public Integer invoke(Integer x, Integer y, Integer w, Integer h) {
                                        return rotateIndex270(x, y, w, h);
                                    }
                                },
                                currentOffset,
                                nextOffset,
                                true);
                        break;
                    default:
                        throw new ImageException("Unsupported rotate flip operation.");
                }
                // Marked dirty only after a mapping finished without throwing.
                layer.setDirty(true);
            }
            finally {
                // The buffer is closed whether the remap succeeded or threw.
                if (buffer != null) {
                    buffer.close();
                }
            }
        }
        // Runs after the pixel remap, so WarpRotator receives the layer's post-turn width and
        // height.
        applyWarpRotation(layer, rotationMode);
    }

    /**
     * Moves the layer's pixels onto a canvas of targetBounds while keeping each pixel at the same
     * absolute position. For example, a 30x40 layer at (10,20) placed on a 100x100 target at (0,0)
     * lands at (10,20) inside the new array. Parts of the target not covered by the layer start as
     * zero in the new array.
     */
    public static void resizeCanvas(Layer layer, Rectangle targetBounds) {
        int[] sourceArgb32Pixels = layer.loadArgb32Pixels(layer.getBounds());
        int[] targetArgb32Pixels = new int[(targetBounds.getWidth() * targetBounds.getHeight())];
        // The source rectangle is the layer's offset from the target's top-left, so absolute
        // positions are kept.
        com.aspose.imaging.internal.pixels.PixelArrays.copy(targetArgb32Pixels, new Rectangle(new Point(), targetBounds.getSize()), sourceArgb32Pixels, new Rectangle(new Point(layer.getLeft() - targetBounds.getX(), layer.getTop() - targetBounds.getY()), layer.getSize()));
        // The rectangle is set before saving so that the save writes a target-sized area of the
        // resized layer.
        layer.setLayerRectangle(targetBounds);
        layer.saveArgb32Pixels(new Rectangle(new Point(), targetBounds.getSize()), targetArgb32Pixels);
    }

    public static void trimBorder(Layer layer) {
        trimBorderOfColor(layer, Color.getEmpty());
    }

    /**
     * Shrinks the layer to the smallest rectangle holding pixels that differ from borderColor,
     * keeping their absolute positions. If no such pixel exists, findContentBounds returns the
     * whole layer and nothing changes size.
     */
    public static void trimBorderOfColor(Layer layer, Color borderColor) {
        int[] rawArgb32Pixels = layer.loadArgb32Pixels(layer.getBounds());
        Rectangle detectedBounds = findContentBounds(
                layer,
                borderColor);
        int[] trimmedArgb32Pixels = com.aspose.imaging.internal.pixels.PixelArrays.crop(
                rawArgb32Pixels,
                layer.getBounds(),
                detectedBounds);
        // Detected bounds are relative to the layer's own pixels; adding the layer origin makes
        // them absolute, e.g. content at (5,3) in a layer at (100,200) gives a new top-left of
        // (105,203).
        detectedBounds.setX((detectedBounds.getX() + layer.getLayerRectangle().getX()));
        detectedBounds.setY((detectedBounds.getY() + layer.getLayerRectangle().getY()));
        layer.setLayerRectangle(detectedBounds);
        layer.saveArgb32Pixels(new Rectangle(new Point(), detectedBounds.getSize()), trimmedArgb32Pixels);
    }

    /**
     * Rebuilds the layer-mask and user-mask channel entries from the current mask data while
     * keeping every other channel. A plain mask with null data, or a MaskData without user mask
     * bytes, returns before the channel list is touched.
     */
    public static void updateChannelInformation(Layer layer) {
        LayerMaskData rasterData = layer.getLayerMaskData();
        Dictionary<Integer, ChannelInformation> masks = new Dictionary<Integer, ChannelInformation>(2);
        if (rasterData != null) {
            MaskData maskData = com.aspose.imaging.internal.helpers.Operators.as(rasterData, MaskData.class);
            if (maskData == null) {
                if (rasterData.getData() == null) {
                    return;
                }
                // Flag bit 8 marks a vector-driven mask: it is first rendered from the layer's
                // path at source size, and the mask data is then read again so the channel is
                // built from the rendered result.
                if ((rasterData.getFlags() & 8) != 0) {
                    com.aspose.imaging.internal.layerinfo.VectorMaskRenderer.render(
                            layer,
                            (AbstractVectorPathData)layer.getResource(com.aspose.imaging.internal.helpers.Operators.typeOf(AbstractVectorPathData.class)),
                            layer.getSourceInfo().getSourceWidth(),
                            layer.getSourceInfo().getSourceHeight());
                    rasterData = layer.getLayerMaskData();
                }
            }
            else {
                if (maskData.getUserMaskData() == null) {
                    return;
                }
                // The user mask is combined with the rasterized path first; rasterData is the same
                // object as maskData, so the layer-mask channel built below uses the rebuilt bytes
                // and size.
                rebuildMask(layer);
                Rectangle rectangle = maskData.getUserMaskRectangle();
                masks.set_Item(USER_MASK_CHANNEL_ID, createChannelInfo(layer.getSourceInfo().getColorMode(), layer.getSourceInfo().getPixelDepth(), rectangle.getWidth(), rectangle.getHeight(), maskData.getUserMaskData(), (short)USER_MASK_CHANNEL_ID));
            }
            // Both branches reach this point, so the layer-mask channel is written for plain masks
            // and for MaskData alike.
            masks.set_Item(LAYER_MASK_CHANNEL_ID, createChannelInfo(layer.getSourceInfo().getColorMode(), layer.getSourceInfo().getPixelDepth(), rasterData.getWidth(), rasterData.getHeight(), rasterData.getData(), (short)LAYER_MASK_CHANNEL_ID));
        }
        // With no mask data at all, masks stays empty and the merge drops any existing mask
        // channels.
        layer.setChannelInformation(mergeChannelInfos(layer.getChannelInformation(), masks));
    }

    /**
     * Rasterizes the layer's vector path at source size and combines it with the user mask,
     * storing the result as the mask data and rectangle. Layer mask data must be a MaskData, or
     * the cast throws. The method returns null without changing anything when there are no user
     * mask bytes.
     */
    public static byte[] rebuildMask(Layer layer) {
        MaskData maskData = (MaskData)layer.getLayerMaskData();
        if (maskData.getUserMaskData() == null) {
            return null;
        }
        int layerSourceWidth = layer.getSourceInfo().getSourceWidth();
        int layerSourceHeight = layer.getSourceInfo().getSourceHeight();
        AbstractVectorPathData layerResource = (AbstractVectorPathData)layer.getResource(com.aspose.imaging.internal.helpers.Operators.typeOf(AbstractVectorPathData.class));
        com.aspose.imaging.internal.rasterization.VectorPathRasterizer rasterizer = new com.aspose.imaging.internal.rasterization.VectorPathRasterizer(layerResource, layerSourceWidth, layerSourceHeight);
        Rectangle bounds = rasterizer.getBounds();
        byte[] mask = rasterizer.rasterize(true);
        byte[] toCrop;
        // With flag bit 2 clear, the result spans both the user mask and the path: e.g. a user
        // rect (0,0,10,10) and path bounds (5,5,10,10) give a 15x15, 225-byte canvas. With the bit
        // set, the path mask alone is used.
        if ((maskData.getUserMaskFlags() & 2) == 0) {
            Rectangle unionBounds;
            Rectangle rect = maskData.getUserMaskRectangle();
            unionBounds = Rectangle.union(maskData.getUserMaskRectangle(), bounds);
            toCrop = new byte[(unionBounds.getWidth() * unionBounds.getHeight())];
            // A new byte array is already zero, so the fill is needed only for a non-zero default.
            if ((maskData.getUserMaskDefaultColor() & 255) != 0) {
                fillBytes(toCrop, maskData.getUserMaskDefaultColor());
            }
            copyMaskRegion(toCrop, unionBounds, maskData.getUserMaskData(), rect);
            ByteArrays.copy(maskData.getUserMaskData());
            // The path mask is written over the user-mask bytes already placed on the union
            // canvas.
            new MaskWriter(mask, bounds).writeTo(
                    unionBounds,
                    toCrop);
            maskData.setRectangle(unionBounds);
        }
        else {
            toCrop = mask;
            maskData.setRectangle(bounds);
        }
        // Data and rectangle are both replaced here, so they always describe the same area.
        maskData.setData(toCrop);
        return toCrop;
    }

    /**
     * Turns a shape layer's two transforms by a rotate-flip code; other layer types are left
     * alone. The primary transform pivots on nextOffset, and both are then translated by
     * currentOffset. rotateFlipWithTransform passes the pre-turn layer centre and a zero
     * translation.
     */
    public static void rotateVectorShape(Layer layer, int rotationMode, com.aspose.imaging.internal.geometry.PointD nextOffset, com.aspose.imaging.internal.geometry.PointD currentOffset) {
        com.aspose.imaging.internal.shapes.ShapeLayer layerResource = com.aspose.imaging.internal.helpers.Operators.as(layer, com.aspose.imaging.internal.shapes.ShapeLayer.class);
        if (layerResource != null) {
            MatrixBuilder matrix = new MatrixBuilder((nextOffset.getX()), (nextOffset.getY()), true);
            matrix.setMatrix(layerResource.getTransform());
            matrix.applyRotateFlip(rotationMode);
            layerResource.setTransform(matrix.getMatrix().translate(currentOffset));
            matrix.setMatrix(layerResource.getSecondaryTransform());
            // The secondary transform is turned with the builder's origin switched off, so the
            // pivot set for the primary one is not applied to it.
            matrix.setUseOrigin(false);
            matrix.applyRotateFlip(rotationMode);
            layerResource.setSecondaryTransform(matrix.getMatrix().translate(currentOffset));
            // The shape is refreshed once, after both transforms are replaced.
            layerResource.updateShape();
        }
    }

    /**
     * Passes the value received as scale to applyRotate on both of a shape layer's transforms,
     * pivoting the primary one on currentOffset, then translates both by nextOffset.
     * rotateLayerWithColor passes the rotation angle here, together with the centre shift caused
     * by expansion.
     */
    public static void scaleVectorShape(Layer layer, double scale, com.aspose.imaging.internal.geometry.PointD currentOffset, com.aspose.imaging.internal.geometry.PointD nextOffset) {
        com.aspose.imaging.internal.shapes.ShapeLayer layerResource = com.aspose.imaging.internal.helpers.Operators.as(layer, com.aspose.imaging.internal.shapes.ShapeLayer.class);
        if (layerResource != null) {
            MatrixBuilder matrix = new MatrixBuilder(currentOffset.getX(), currentOffset.getY(), true);
            matrix.setMatrix(layerResource.getTransform());
            matrix.applyRotate((float)(scale), false, Color.getEmpty());
            layerResource.setTransform(matrix.getMatrix().translate(nextOffset));
            matrix.setMatrix(layerResource.getSecondaryTransform());
            matrix.setUseOrigin(false);
            matrix.applyRotate((float)(scale), false, Color.getEmpty());
            layerResource.setSecondaryTransform(matrix.getMatrix().translate(nextOffset));
            layerResource.updateShape();
        }
    }

    /**
     * Refreshes a shape layer's shape after a crop; other layer types are unaffected.
     */
    public static void commitVectorShape(Layer layer, Rectangle nextBounds) {
        com.aspose.imaging.internal.shapes.ShapeLayer layerResource = com.aspose.imaging.internal.helpers.Operators.as(layer, com.aspose.imaging.internal.shapes.ShapeLayer.class);
        if (layerResource != null) {
            layerResource.updateShape();
        }
    }

    /**
     * Copies the overlap of two row-major byte rasters row by row, each stored with its own
     * rectangle's width as the stride. With destination (0,0,15,15) and source (0,0,10,10), both
     * start indices are 0, and 10 rows of 10 bytes are copied, with destination rows 15 bytes
     * apart.
     */
    private static void copyMaskRegion(byte[] destination, Rectangle destinationBounds, byte[] source, Rectangle sourceBounds) {
        Rectangle sharedBounds = Rectangle.intersect(destinationBounds, sourceBounds);
        int sourceStart = ((sharedBounds.getLeft() - sourceBounds.getLeft()) + ((sharedBounds.getTop() - sourceBounds.getTop()) * sourceBounds.getWidth()));
        int destinationStart = ((sharedBounds.getLeft() - destinationBounds.getLeft()) + ((sharedBounds.getTop() - destinationBounds.getTop()) * destinationBounds.getWidth()));
        for (int i = 0; i < sharedBounds.getHeight(); i++) {
            System.arraycopy(source, (sourceStart + (i * sourceBounds.getWidth())), destination, (destinationStart + (i * destinationBounds.getWidth())), sharedBounds.getWidth());
        }
    }

    private static void fillBytes(byte[] destination, byte value) {
        Arrays.fill(destination, 0, destination.length, value);
    }

    /**
     * Turns a layer and keeps its centre fixed. Codes 0 and 14 return before anything changes,
     * including shape matrices, unlike rotateFlip, which still calls rotateShapeMatrix for them.
     */
    private static void rotateFlipWithTransform(Layer layer, int rotationMode, Point preTransformOffset, Point postTransformOffset) {
        if ((rotationMode == 14) || (rotationMode == 0)) {
            return;
        }
        // The size is recorded first because 90-degree codes swap it, and centerLayer needs the
        // old size to compute the shift.
        int originalWidth = layer.getWidth();
        int originalHeight = layer.getHeight();
        rotateFlip(layer, rotationMode, preTransformOffset, postTransformOffset);
        // The location is captured between the turn and the recentring, so the difference below is
        // exactly the recentring shift.
        Point turnedLocation = layer.getLayerRectangle().getLocation();
        // For a 30x40 layer turned to 40x30, the shifts are (40-30)/2=5 and (30-40)/2=-5, so the
        // rectangle moves 5 left and 5 down and its centre stays put.
        centerLayer(layer, originalWidth, originalHeight);
        // Turned masks move with the recentred layer.
        LayerMaskData rasterData = layer.getLayerMaskData();
        // Masks receive the same dx and dy as the layer; otherwise they would stay where the
        // turned but unrecentred layer was.
        if ((rasterData != null) && (rasterData.getData().length != 0)) {
            int dx = layer.getLeft() - turnedLocation.getX();
            int dy = layer.getTop() - turnedLocation.getY();
            Rectangle rect = rasterData.getRectangle();
            rasterData.setRectangle(new Rectangle(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight()));
            MaskData userMaskData = com.aspose.imaging.internal.helpers.Operators.as(rasterData, MaskData.class);
            if (userMaskData != null) {
                rect = userMaskData.getUserMaskRectangle();
                userMaskData.setUserMaskRectangle(new Rectangle(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight()));
            }
        }
        // The pivot is the pre-turn centre: an offset of (10,20) with a 30x40 size gives (25,40).
        rotateVectorShape(layer, rotationMode, new com.aspose.imaging.internal.geometry.PointD((preTransformOffset.getX() + ((double)originalWidth / 2)), (preTransformOffset.getY() + ((double)originalHeight / 2))), new com.aspose.imaging.internal.geometry.PointD());
    }

    /**
     * Resizes one layer to width by height and rescales its vector data. Empty layers are skipped.
     * Smart objects keep their pixels but still have their shape and path data rescaled and are
     * recentred.
     */
    private static void transformLayer(Layer layer, int width, int height, int interpolationType, Rectangle bounds) {
        if (layer.getBounds().isEmpty()) {
            return;
        }
        // The old size is read before applyResize changes it; every ratio and centre below uses
        // it.
        int originalWidth = layer.getWidth();
        int originalHeight = layer.getHeight();
        if (!(com.aspose.imaging.internal.helpers.Operators.is(layer, SmartObject.class))) {
            layer.applyResize(width, height, interpolationType);
        }
        com.aspose.imaging.internal.geometry.PointD pivot = com.aspose.imaging.internal.geometry.PointD.getEmpty();
        // With no fixed bounds, the vector data is scaled about the layer centre and the layer is
        // then recentred; shrinking 200 to 100 wide gives an x scale of 0.5.
        if (bounds.isEmpty()) {
            Rectangle layerBounds = layer.getLayerRectangle();
            pivot = new com.aspose.imaging.internal.geometry.PointD((layerBounds.getX() + ((double)originalWidth / 2)), (layerBounds.getY() + ((double)originalHeight / 2)));
            com.aspose.imaging.internal.geometry.PointD scale = new com.aspose.imaging.internal.geometry.PointD(((double)width / (double)originalWidth), ((double)height / (double)originalHeight));
            // transformShapeKnots may swap the pivot for a shape box centre, so the returned point
            // is copied back and used for the paths and the shape origin too.
            transformShapeKnots(layer, pivot.copy(), scale.copy()).copyTo(pivot);
            com.aspose.imaging.internal.layerinfo.LayerSourceInfo pathResourceInfo = layer.getSourceInfo();
            // Dividing by the source size puts the pivot in the 0-to-1 space of the path points; a
            // pivot of (50,25) on a 100x50 source becomes (0.5,0.5).
            transformLayerPaths(layer, new com.aspose.imaging.internal.geometry.PointD((pivot.getX() / ((double)pathResourceInfo.getSourceWidth())), (pivot.getY() / ((double)pathResourceInfo.getSourceHeight()))).copy(), scale.copy());
            centerLayer(layer, originalWidth, originalHeight);
        }
        else {
            // With fixed bounds the layer is placed there directly, and the pivot stays the empty
            // point.
            layer.setLayerRectangle(bounds);
        }
        // The inverse ratios are passed because the matrix resize takes divisors: shrinking 200 to
        // 100 gives 2.0.
        transformShapeOrigin(layer, new com.aspose.imaging.internal.geometry.PointD(((double)originalWidth / (double)width), ((double)originalHeight / (double)height)), pivot);
    }

    /**
     * Returns the first VectorOriginData among the layer's resources, or null when there are no
     * resources or none match; a null layer throws.
     */
    private static VectorOriginData findVectorLayerResource(Layer layer) {
        if (layer == null) {
            throw new com.aspose.imaging.internal.errors.NullArgumentException("layer should not be null.");
        }
        VectorOriginData pathResource = null;
        if (layer.getResources() == null) {
            return null;
        }
        for (LayerResource resource : layer.getResources()) {
            if (com.aspose.imaging.internal.helpers.Operators.is(resource, VectorOriginData.class)) {
                pathResource = (VectorOriginData)resource;
                break;
            }
        }
        return pathResource;
    }

    /**
     * Scales the first origin shape of the layer about a pivot; nextOffset carries the x and y
     * scale factors, not a position. If the shape has a box, the box centre replaces the pivot
     * before any scaling, and that pivot is returned; otherwise the given pivot comes back
     * unchanged. Key points are stored as interleaved x,y pairs.
     */
    private static com.aspose.imaging.internal.geometry.PointD transformShapeKnots(Layer layer, com.aspose.imaging.internal.geometry.PointD currentOffset, com.aspose.imaging.internal.geometry.PointD nextOffset) {
        VectorOriginData vectorData = findVectorLayerResource(layer);
        if (((vectorData != null) && (vectorData.getShapes().length > 0))) {
            com.aspose.imaging.internal.vectorshapes.OriginShape path = vectorData.getShapes()[0];
            if (path.hasBox()) {
                com.aspose.imaging.internal.vectorshapes.ShapeBox clipEllipse = path.getBox();
                double shapeCenterX = clipEllipse.getLeft() + (clipEllipse.getWidth() / 2.0);
                double shapeCenterY = clipEllipse.getTop() + (clipEllipse.getHeight() / 2.0);
                currentOffset = new com.aspose.imaging.internal.geometry.PointD(shapeCenterX, shapeCenterY);
                clipEllipse.setLeft(scaleCoordinate(clipEllipse.getLeft(), currentOffset.getX(), nextOffset.getX()));
                clipEllipse.setRight(scaleCoordinate(clipEllipse.getRight(), currentOffset.getX(), nextOffset.getX()));
                clipEllipse.setTop(scaleCoordinate(clipEllipse.getTop(), currentOffset.getY(), nextOffset.getY()));
                clipEllipse.setBottom(scaleCoordinate(clipEllipse.getBottom(), currentOffset.getY(), nextOffset.getY()));
            }
            if (path.hasKeyPoints()) {
                // The array is changed in place, so the shape sees the new points without being
                // set again.
                double[] knots = path.getKeyPoints();
                for (int i = 0; i < (knots.length); i = i + 2) {
                    knots[i] = scaleCoordinate(knots[i], currentOffset.getX(), nextOffset.getX());
                    knots[i + 1] = scaleCoordinate(knots[i + 1], currentOffset.getY(), nextOffset.getY());
                }
            }
        }
        return currentOffset;
    }

    private static void transformLayerPaths(Layer layer, com.aspose.imaging.internal.geometry.PointD currentOffset, com.aspose.imaging.internal.geometry.PointD nextOffset) {
        AbstractVectorPathData pathResource = findPathResource(layer);
        if (pathResource != null) {
            transformBezierKnots(pathResource, currentOffset.copy(), nextOffset.copy());
        }
    }

    /**
     * Returns the first resource that casts to AbstractVectorPathData; once one is found, the loop
     * stops assigning, so later matches are ignored. A null layer throws, and a layer without
     * resources gives null.
     */
    private static AbstractVectorPathData findPathResource(Layer layer) {
        if (layer == null) {
            throw new com.aspose.imaging.internal.errors.NullArgumentException("layer should not be null.");
        }
        AbstractVectorPathData pathResource = null;
        if (layer.getResources() == null) {
            return null;
        }
        for (LayerResource resource : layer.getResources()) {
            if (pathResource == null) {
                pathResource = com.aspose.imaging.internal.helpers.Operators.as(resource, AbstractVectorPathData.class);
            }
        }
        return pathResource;
    }

    /**
     * Replaces each Bezier knot record's points with scaled copies about a normalized pivot, with
     * nextOffset holding the scale factors; other path record kinds are left alone.
     */
    private static void transformBezierKnots(AbstractVectorPathData pathResource, com.aspose.imaging.internal.geometry.PointD currentOffset, com.aspose.imaging.internal.geometry.PointD nextOffset) {
        for (VectorPathRecord path : pathResource.getPaths()) {
            BezierKnotRecord bezierKnot = com.aspose.imaging.internal.helpers.Operators.as(path, BezierKnotRecord.class);
            if (bezierKnot != null) {
                PointF[] knots = ((PointF[])com.aspose.imaging.internal.platform.ArrayHelper.unboxArray(com.aspose.imaging.internal.platform.ArrayHelper.createInstance(com.aspose.imaging.internal.helpers.Operators.typeOf(PointF.class), bezierKnot.getPathPoints().length)));
                for (int i = 0; i < bezierKnot.getPathPoints().length; i++) {
                    // The point is cloned so the record's own points are read unchanged while the
                    // new array is filled.
                    PointF knot = bezierKnot.getPathPoints()[i].Clone();
                    double x = scaleCoordinate(knot.getX(), currentOffset.getX(), nextOffset.getX());
                    double y = scaleCoordinate(knot.getY(), currentOffset.getY(), nextOffset.getY());
                    // Path points are normalized, so they are clamped to [0, 1].
                    knots[i] = new PointF((float)MathHelper.min(1.0, MathHelper.max(0.0 ,x)), (float)MathHelper.min(1.0, MathHelper.max(0.0 ,y)));
                }
                bezierKnot.setPathPoints(knots);
            }
        }
    }

    /**
     * Moves value toward or away from origin by factor: value 10, origin 50 and factor 0.5 give
     * (10-50)*0.5+50 = 30.
     */
    private static double scaleCoordinate(double value, double origin, double factor) {
        return ((value - origin) * factor) + origin;
    }

    /**
     * Resizes a shape layer's two transforms by divisors held in currentOffset, about the pivot in
     * nextOffset, then refreshes the shape. When the layer was placed at fixed bounds, the pivot
     * is the empty point.
     */
    private static void transformShapeOrigin(Layer layer, com.aspose.imaging.internal.geometry.PointD currentOffset, com.aspose.imaging.internal.geometry.PointD nextOffset) {
        com.aspose.imaging.internal.shapes.ShapeLayer layerResource = com.aspose.imaging.internal.helpers.Operators.as(layer, com.aspose.imaging.internal.shapes.ShapeLayer.class);
        if (layerResource != null) {
            MatrixBuilder matrix = new MatrixBuilder(nextOffset.getX(), nextOffset.getY());
            matrix.setMatrix(layerResource.getTransform());
            matrix.applyResize(currentOffset.getX(), currentOffset.getY(), 0);
            layerResource.setTransform(matrix.getMatrix());
            matrix.setMatrix(layerResource.getSecondaryTransform());
            matrix.applyResize(currentOffset.getX(), currentOffset.getY(), 0);
            layerResource.setSecondaryTransform(matrix.getMatrix());
            layerResource.updateShape();
        }
    }

    /**
     * Rotates a layer by angle and keeps its centre. The old centre is taken before applyRotate,
     * which may grow the layer when expand is set. With expand, the remaining gap between the new
     * and the old centre becomes the shape translation; without it, the translation is zero.
     */
    private static void rotateLayerWithColor(Layer layer, float angle, boolean expand, Color backgroundColor) {
        Rectangle previousBounds = layer.getLayerRectangle();
        com.aspose.imaging.internal.geometry.PointD currentOffset = new com.aspose.imaging.internal.geometry.PointD();
        com.aspose.imaging.internal.geometry.PointD previousCenter = new com.aspose.imaging.internal.geometry.PointD((previousBounds.getLeft() + ((double)previousBounds.getWidth() / 2)), (previousBounds.getTop() + ((double)previousBounds.getHeight() / 2)));
        layer.applyRotate(angle, expand, backgroundColor);
        // The background colour is also stored on the layer, after its pixels are rotated.
        layer.setBackgroundColor(backgroundColor);
        // Recentres the layer using the pre-rotation size, so a grown layer spreads equally around
        // the old centre.
        centerLayer(layer, previousBounds.getWidth(), previousBounds.getHeight());
        if (expand) {
            com.aspose.imaging.internal.geometry.PointD.subtract(new com.aspose.imaging.internal.geometry.PointD((layer.getLeft() + ((double)layer.getWidth() / 2)), (layer.getTop() + ((double)layer.getHeight() / 2))), previousCenter).copyTo(currentOffset);
        }
        scaleVectorShape(layer, angle, previousCenter, currentOffset);
    }

    /**
     * Crops the layer, then moves each edge by the crop's x and y. Afterwards the passed rectangle
     * is overwritten with left -x, top -y, right 0 and bottom 0; a crop at (10,5) leaves it at
     * width 10 and height 5.
     */
    private static void applyBoundsOffset(Layer layer, Rectangle bounds) {
        layer.applyCrop(bounds);
        layer.setLeft(layer.getLeft() + bounds.getX());
        layer.setRight(layer.getRight() + bounds.getX());
        layer.setTop(layer.getTop() + bounds.getY());
        layer.setBottom(layer.getBottom() + bounds.getY());
        Rectangle.fromLeftTopRightBottom(-bounds.getLocation().getX(), -bounds.getLocation().getY(), 0, 0).CloneTo(bounds);
        commitVectorShape(layer, bounds);
    }

    /**
     * Starts from the first layer's rectangle and widens it by each of the others in turn; the
     * array needs at least one layer.
     */
    private static Rectangle unionBounds(Layer[] layers) {
        Rectangle unionRect = layers[0].getLayerRectangle();
        for (int i = 1; i < layers.length; i++) {
            Rectangle.union(unionRect, layers[i].getLayerRectangle()).CloneTo(unionRect);
        }
        return unionRect;
    }

    /**
     * Moves the rectangle by half the size change so its centre stays put; integer division rounds
     * toward zero, so an odd change of 5 moves it by 2.
     */
    private static void centerLayer(Layer layer, int width, int height) {
        int horizontalShift = (layer.getWidth() - width) / 2;
        int verticalShift = (layer.getHeight() - height) / 2;
        Rectangle newBounds = layer.getLayerRectangle();
        newBounds.setLeft(newBounds.getLeft() - horizontalShift);
        newBounds.setRight(newBounds.getRight() - horizontalShift);
        newBounds.setTop(newBounds.getTop() - verticalShift);
        newBounds.setBottom(newBounds.getBottom() - verticalShift);
        layer.setLayerRectangle(newBounds);
    }

    /**
     * Runs ContentBoundsDetector over every pixel and turns the inclusive edges it finds into a
     * rectangle: left 5 and right 14 give width 10. If nothing is found, the whole layer is
     * returned, e.g. (0,0,30,40) for a 30x40 layer.
     */
    private static Rectangle findContentBounds(RasterImage layer, Color borderColor) {
        com.aspose.imaging.internal.rasterfilters.ContentBoundsDetector filter = new com.aspose.imaging.internal.rasterfilters.ContentBoundsDetector(layer, borderColor.toArgb());
        PartialProcessing.process(layer.getBounds(), filter);
        int y = filter.isFound() ? filter.getTop() : 0;
        int x = filter.isFound() ? filter.getLeft() : 0;
        // getBottom and getRight are exclusive, so subtracting 1 gives the inclusive last row and
        // column that the width and height formula expects.
        int bottom = filter.isFound() ? filter.getBottom() : layer.getBounds().getBottom() - 1;
        int right = filter.isFound() ? filter.getRight() : layer.getBounds().getRight() - 1;
        return new Rectangle(x, y, ((right - x) + 1), ((bottom - y) + 1));
    }

    /**
     * Builds a new channel entry by RLE-compressing data row by row. The stream holds the
     * compressed band followed by the row-length band. Both band sizes are doubled when the pixel
     * depth code is 2, and the compressor is told so. The stream is closed whether or not encoding
     * succeeds.
     */
    private static ChannelInformation createChannelInfo(short colorMode, short pixelDepth, int width, int height, byte[] data, short channelId) {
        StreamContainer channelDataStream = new StreamContainer(new MemoryStream(), true);
        try {
            int rowSizeInBytes = Layer.calculateRowSize(colorMode, width);
            int rowsInBandLength = com.aspose.imaging.internal.compression.RleCompressor.computeBandLength(rowSizeInBytes, height);
            // Two bytes of row-length table per row: a height of 50 gives 100 bytes.
            int bandLength = (height * 2);
            if (pixelDepth == 2) {
                rowsInBandLength = (rowsInBandLength * 2);
                bandLength = (bandLength * 2);
            }
            com.aspose.imaging.internal.streams.BandBuffers.Band compressedBand = null;
            com.aspose.imaging.internal.streams.BandBuffers.Band[] compressedBandRef = new com.aspose.imaging.internal.streams.BandBuffers.Band[]{compressedBand};
            com.aspose.imaging.internal.streams.BandBuffers.Band rowLengthsBand = null;
            com.aspose.imaging.internal.streams.BandBuffers.Band[] rowLengthsBandRef = new com.aspose.imaging.internal.streams.BandBuffers.Band[]{rowLengthsBand};
            com.aspose.imaging.internal.streams.BandBuffers.create(
                    bandLength,
                    rowsInBandLength,
                    compressedBandRef,
                    rowLengthsBandRef);
            compressedBand = compressedBandRef[0];
            rowLengthsBand = rowLengthsBandRef[0];
            com.aspose.imaging.internal.compression.RleCompressor compressor = new com.aspose.imaging.internal.compression.RleCompressor(rowsInBandLength, rowSizeInBytes, height, height, rowLengthsBand, compressedBand, pixelDepth == 2);
            compressor.compress(data, 0, data.length);
            compressedBand.writeTo(channelDataStream);
            rowLengthsBand.writeTo(channelDataStream);
            ChannelInformation channelInfo = new ChannelInformation();
            channelInfo.setChannelId(channelId);
            channelInfo.setRawData(data);
            // Compressed storage is used only when it is smaller than the raw data.
            channelInfo.setCompressionMethod((((channelDataStream.getLength() >= data.length) ? (short)0 : (short)1)));
            // The stored bytes follow the chosen method: the stream contents for method 1, or the
            // raw data for method 0.
            channelInfo.setChannelData((((channelInfo.getCompressionMethod() == 1) ? channelDataStream.toBytes(0L, channelDataStream.getLength()) : data)));
            return channelInfo;
        }
        finally {
            channelDataStream.close();
        }
    }

    /**
     * Keeps every non-mask channel in its original order and then appends the layer mask and the
     * user mask, if given, in that order. Any mask channels the layer already had are dropped, so
     * the result holds at most one of each.
     */
    private static ChannelInformation[] mergeChannelInfos(ChannelInformation[] sourceInfos, Dictionary<Integer, ChannelInformation> maskInfos) {
        List<ChannelInformation> result = new List<ChannelInformation>();
        for (ChannelInformation channelInfo : sourceInfos) {
            if (channelInfo.getChannelId() != LAYER_MASK_CHANNEL_ID && channelInfo.getChannelId() != USER_MASK_CHANNEL_ID) {
                result.addItem(channelInfo);
            }
        }
        if (maskInfos.containsKey(LAYER_MASK_CHANNEL_ID)) {
            result.addItem(maskInfos.get_Item(LAYER_MASK_CHANNEL_ID));
        }
        if (maskInfos.containsKey(USER_MASK_CHANNEL_ID)) {
            result.addItem(maskInfos.get_Item(USER_MASK_CHANNEL_ID));
        }
        return result.toArray(new ChannelInformation[0]);
    }

    /**
     * Re-encodes data the same way as createChannelInfo, but updates the first existing channel
     * with the given id instead of making a new one; if no channel has that id, FormatException is
     * thrown after the encoding.
     */
    private static void writeChannelData(Layer layer, int width, int height, byte[] data, int bandId) {
        StreamContainer channelDataStream = new StreamContainer(new MemoryStream(), true);
        try {
            int rowSizeInBytes = Layer.calculateRowSize(layer.getSourceInfo().getColorMode(), width);
            int rowsInBandLength = com.aspose.imaging.internal.compression.RleCompressor.computeBandLength(rowSizeInBytes, height);
            int bandLength = (height * 2);
            if (layer.getSourceInfo().getPixelDepth() == 2) {
                rowsInBandLength = (rowsInBandLength * 2);
                bandLength = (bandLength * 2);
            }
            com.aspose.imaging.internal.streams.BandBuffers.Band compressedBand = null;
            com.aspose.imaging.internal.streams.BandBuffers.Band[] compressedBandRef = new com.aspose.imaging.internal.streams.BandBuffers.Band[]{compressedBand};
            com.aspose.imaging.internal.streams.BandBuffers.Band rowLengthsBand = null;
            com.aspose.imaging.internal.streams.BandBuffers.Band[] rowLengthsBandRef = new com.aspose.imaging.internal.streams.BandBuffers.Band[]{rowLengthsBand};
            com.aspose.imaging.internal.streams.BandBuffers.create(
                    bandLength,
                    rowsInBandLength,
                    compressedBandRef,
                    rowLengthsBandRef);
            compressedBand = compressedBandRef[0];
            rowLengthsBand = rowLengthsBandRef[0];
            com.aspose.imaging.internal.compression.RleCompressor compressor = new com.aspose.imaging.internal.compression.RleCompressor(rowsInBandLength, rowSizeInBytes, height, height, rowLengthsBand, compressedBand, layer.getSourceInfo().getPixelDepth() == 2);
            compressor.compress(data, 0, data.length);
            compressedBand.writeTo(channelDataStream);
            rowLengthsBand.writeTo(channelDataStream);
            for (ChannelInformation channelInfo : layer.getChannelInformation()) {
                if (channelInfo.getChannelId() == bandId) {
                    channelInfo.setRawData(data);
                    channelInfo.setCompressionMethod((((channelDataStream.getLength() >= data.length) ? (short)0 : (short)1)));
                    channelInfo.setChannelData((((channelInfo.getCompressionMethod() == 1) ? channelDataStream.toBytes(0L, channelDataStream.getLength()) : data)));
                    return;
                }
            }
            throw new FormatException(Strings.concat(new String[]{"Layer does not contain channelInformation with ChannelID ", Integers.format(bandId)}));
        }
        finally {
            channelDataStream.close();
        }
    }

    /**
     * Scales the layer's mask by the divisors before the pixels are resized; masks with zero width
     * or height are left alone. A 100x50 mask at left 10 with divisors 2 and 2 becomes 50x25 at
     * left 5, and no side drops below 1. A plain mask is resampled and written as the layer-mask
     * channel.
     */
    private static void resizeLayer(Layer layer, double xDpi, double yDpi) {
        LayerMaskData rasterData = layer.getLayerMaskData();
        if (rasterData != null) {
            MaskData maskData = com.aspose.imaging.internal.helpers.Operators.as(rasterData, MaskData.class);
            if ((rasterData.getWidth() > 0) && (rasterData.getHeight() > 0)) {
                int newBandWidth = com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.max(1.0, MathHelper.round(((double)rasterData.getWidth()) / xDpi)));
                int newBandHeight = com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.max(1.0, MathHelper.round(((double)rasterData.getHeight()) / yDpi)));
                Rectangle oldBandRect = new Rectangle(0, 0, rasterData.getWidth(), rasterData.getHeight());
                Rectangle newBandRect = new Rectangle(com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)rasterData.getLeft()) / xDpi)), com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)rasterData.getTop()) / yDpi)), newBandWidth, newBandHeight);
                ResizedMask resizeMask = new ResizedMask(newBandWidth, newBandHeight);
                if (maskData == null) {
                    resizeMask.resample(oldBandRect, rasterData.getData());
                    rasterData.setData(resizeMask.getResult());
                    writeChannelData(layer, newBandWidth, newBandHeight, rasterData.getData(), LAYER_MASK_CHANNEL_ID);
                }
                else {
                    resizeMask.resample(oldBandRect, maskData.getUserMaskData());
                    maskData.setUserMaskData(resizeMask.getResult());
                    writeChannelData(layer, newBandWidth, newBandHeight, maskData.getUserMaskData(), USER_MASK_CHANNEL_ID);
                    AbstractVectorPathData layerPathData = (AbstractVectorPathData)layer.getResource(com.aspose.imaging.internal.helpers.Operators.typeOf(AbstractVectorPathData.class));
                    com.aspose.imaging.internal.rasterization.VectorPathRasterizer rasterizer = new com.aspose.imaging.internal.rasterization.VectorPathRasterizer(layerPathData, newBandWidth, newBandHeight);
                    byte[] rasterizedPathMask = rasterizer.rasterize(true);
                    byte[] maskPathDataBytes = ByteArrays.copy(maskData.getUserMaskData());
                    MaskWriter maskSubSampler = new MaskWriter(rasterizedPathMask, rasterizer.getBounds());
                    maskSubSampler.writeTo(newBandRect, maskPathDataBytes);
                    rasterData.setData(maskPathDataBytes);
                    writeChannelData(layer, newBandWidth, newBandHeight, maskPathDataBytes, LAYER_MASK_CHANNEL_ID);
                }
                // Both branches end with the rectangle updated, so the mask's position matches its
                // new size.
                rasterData.setRectangle(newBandRect);
            }
        }
    }

    /**
     * Divides the user mask's edges by the divisors and writes them back. Left and top are rounded
     * directly, while width and height are rounded from the edge distances: left 10 and right 110
     * with xDpi 2 give left 5, width 50 and right 55.
     */
    private static Rectangle resizeMaskBounds(MaskData maskData, double xDpi, double yDpi) {
        Rectangle maskRect = new Rectangle(com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)maskData.getUserMaskLeft()) / xDpi)), com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)maskData.getUserMaskTop()) / yDpi)), com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)(maskData.getUserMaskRight() - maskData.getUserMaskLeft())) / xDpi)), com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(((double)(maskData.getUserMaskBottom() - maskData.getUserMaskTop())) / yDpi)));
        maskData.setUserMaskLeft(maskRect.getLeft());
        maskData.setUserMaskRight(maskRect.getRight());
        maskData.setUserMaskTop(maskRect.getTop());
        maskData.setUserMaskBottom(maskRect.getBottom());
        return maskRect;
    }

    /**
     * For layers that are ShapeResource instances, resizes the shape matrix by the divisors about
     * the layer centre rounded to whole pixels. A 31-pixel width gives 16, where
     * rotateShapeMatrix's integer halving gives 15.
     */
    private static void scaleShapeMatrix(Layer layer, double xDpi, double yDpi) {
        ShapeResource shapeResource = com.aspose.imaging.internal.helpers.Operators.as(layer, ShapeResource.class);
        if (shapeResource == null) {
            return;
        }
        AffineMatrix mtx = new AffineMatrix(com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(layer.getWidth() / 2.0)), com.aspose.imaging.internal.helpers.Operators.castToInt32(MathHelper.round(layer.getHeight() / 2.0)));
        mtx.setMatrix(shapeResource.getMatrix().clone());
        mtx.applyResize(xDpi, yDpi, 0);
        shapeResource.setMatrix(mtx.getMatrix());
    }

    /**
     * Loads the layer's pixels through the shared PixelLoader into the buffer, which applies the
     * mapping; layers without area are skipped.
     */
    private static void renderLayer(Layer layer, RotateFlipBuffer buffer) {
        if (layer.getBounds().hasArea()) {
            PixelLoader renderer = PixelLoader.getInstance();
            // The preparation key mixes the loader's and the layer's hash codes.
            renderer.prepare(layer, (renderer.hashCode() ^ layer.hashCode()));
            renderer.load(layer, layer.getBounds(), buffer);
        }
    }

    /**
     * Destination index for a horizontal flip: with width 4, source (0,1) goes to 3+4 = 7, i.e.
     * column 3 of row 1.
     */
    private static int flipXIndex(int x, int y, int width, int height) {
        return x = (width - x - 1) + (y * width);
    }

    /**
     * Destination index for a vertical flip: with height 3 and width 4, source (1,0) goes to 1+2*4
     * = 9.
     */
    private static int flipYIndex(int x, int y, int width, int height) {
        return x + ((height - y - 1) * width);
    }

    /**
     * Flips both axes: with width 4 and height 3, source (0,0) goes to 3+2*4 = 11, the last cell.
     */
    private static int flipXYIndex(int x, int y, int width, int height) {
        return x = (width - x - 1) + ((height - y - 1) * width);
    }

    /**
     * Width and height here are the swapped output size. From a 3x2 source (output 2x3), source
     * (0,0) goes to 0+2*2 = 4, i.e. row 2 column 0, and source (2,0) goes to index 0.
     */
    private static int rotateIndex90(int x, int y, int width, int height) {
        return y + (((height - x) - 1) * width);
    }

    /**
     * With output width 2 and height 3, source (0,0) goes to 1+2*2 = 5, i.e. row 2 column 1.
     */
    private static int rotateIndex270(int x, int y, int width, int height) {
        return x = (width - y - 1) + (((height - x) - 1) * width);
    }

    /**
     * Source (x,y) lands at row x, column y: with output width 2, source (2,1) goes to 1+2*2 = 5.
     */
    private static int transposeIndex(int x, int y, int width, int height) {
        return y + (x * width);
    }

    /**
     * Source (x,y) lands at row x, column width-y-1: with output width 2, source (2,0) goes to
     * 1+2*2 = 5.
     */
    private static int transposeFlipIndex(int x, int y, int width, int height) {
        return x = (width - y - 1) + (x * width);
    }

    /**
     * Applies the mode to the rectangle already held by final_pixel, then shifts the result by
     * currentOffset; the RotatedBounds object is changed by the call.
     */
    private static Rectangle computeTransformedBounds(com.aspose.imaging.internal.rotation.RotatedBounds final_pixel, int rotationMode, Point currentOffset) {
        final_pixel.applyRotateFlip(rotationMode);
        Rectangle transformedRect = final_pixel.getRectangle();
        transformedRect = new Rectangle(
                (transformedRect.getLeft() + currentOffset.getX()),
                (transformedRect.getTop() + currentOffset.getY()),
                transformedRect.getWidth(),
                transformedRect.getHeight());
        return transformedRect;
    }

    /**
     * Writes the turned pixels back to the layer. The layer rectangle is mapped by the mode and
     * shifted by currentOffset, and the buffer is then copied into a raster of the new size. The
     * rectangle must be set first, because renderLayerPixels sizes the canvas from the layer's new
     * width and height.
     */
    private static void applyTransformedLayer(Layer layer, RotateFlipBuffer rotateInfo, com.aspose.imaging.internal.rotation.RotatedBounds mappedPoint, int rotationMode, Point currentOffset) {
        if (layer.getLayerRectangle().hasArea()) {
            PixelLoader renderer = PixelLoader.getInstance();
            renderer.prepare(layer, (renderer.hashCode() ^ layer.hashCode()));
            renderer.load(layer, layer.getBounds(), rotateInfo);
            mappedPoint.setRectangle(layer.getLayerRectangle());
            mappedPoint.applyRotateFlip(rotationMode);
            Rectangle transformedRect = mappedPoint.getRectangle();
            transformedRect = new Rectangle(
                    (transformedRect.getLeft() + currentOffset.getX()),
                    (transformedRect.getTop() + currentOffset.getY()),
                    transformedRect.getWidth(),
                    transformedRect.getHeight());
            layer.setLayerRectangle(transformedRect);
            renderLayerPixels(layer, layer.getWidth(), layer.getHeight(), rotateInfo);
        }
    }

    /**
     * Copies the buffer into a fresh canvas that uses the layer's palette and pixel storage and is
     * initialized from the layer, then installs it. On a runtime failure the canvas is disposed
     * and the exception rethrown; on success the layer owns it.
     */
    private static void renderLayerPixels(Layer layer, int newWidth, int newHeight, RotateFlipBuffer mappedPoint) {
        com.aspose.imaging.internal.raster.IRasterCanvas canvas = null;
        try {
            canvas = new com.aspose.imaging.internal.rasterfilters.LayerCanvas(newWidth, newHeight, layer.getPalette(), layer.getPixelStorage());
            canvas = ((com.aspose.imaging.internal.rasterfilters.LayerCanvas)canvas).initializeFrom(layer);
            BufferPixelCopier converter = new BufferPixelCopier(
                    mappedPoint,
                    canvas,
                    newWidth,
                    newHeight);
            PartialProcessing.process(new Rectangle(0, 0, newWidth, newHeight), converter);
            layer.replaceRaster(canvas);
        }
        catch (RuntimeException exc) {
            if (com.aspose.imaging.internal.helpers.Operators.is(canvas, com.aspose.imaging.system.IDisposable.class)) {
                ((IDisposable)canvas).dispose();
            }
            throw exc;
        }
    }

    /**
     * For layers that are ShapeResource instances, applies the rotate-flip code to a copy of the
     * shape matrix about the layer centre, halved with integer division, and stores the result.
     */
    private static void rotateShapeMatrix(Layer layer, int rotationMode) {
        ShapeResource shapeResource = com.aspose.imaging.internal.helpers.Operators.as(layer, ShapeResource.class);
        if (shapeResource == null) {
            return;
        }
        AffineMatrix mtx = new AffineMatrix(layer.getWidth() / 2, layer.getHeight() / 2);
        mtx.setMatrix(shapeResource.getMatrix().clone());
        mtx.applyRotateFlip(rotationMode);
        shapeResource.setMatrix(mtx.getMatrix());
    }

    /**
     * Applies the mode to the layer's vector path data through WarpRotator, sized by the layer's
     * current width and height; layers without such data are untouched.
     */
    private static void applyWarpRotation(Layer layer, int rotationMode) {
        AbstractVectorPathData vectorData = com.aspose.imaging.internal.helpers.Operators.as(layer.getResource(com.aspose.imaging.internal.helpers.Operators.typeOf(AbstractVectorPathData.class)), AbstractVectorPathData.class);
        if (vectorData != null) {
            new WarpRotator(vectorData, layer.getWidth(), layer.getHeight()).applyRotateFlip(rotationMode);
        }
    }

    /**
     * Variant for flips, which keep width and height, so mask sizes are not swapped.
     */
    private static void mapLayerPixels(Layer layer, RotateFlipBuffer finalPixel, int rotationMode, com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer> toNewPosition, Point currentOffset, Point nextOffset) {
        mapLayerPixelsFlipped(
                layer,
                finalPixel,
                rotationMode,
                toNewPosition,
                currentOffset,
                nextOffset,
                false);
    }

    /**
     * Renders the pixels into the mapping buffer, remaps the masks, then writes back the turned
     * pixels and rectangle; the masks are mapped before the layer rectangle changes. currentOffset
     * is the origin for mapped rectangles, and nextOffset is added after mapping.
     */
    private static void mapLayerPixelsFlipped(Layer layer, RotateFlipBuffer finalPixel, int rotationMode, com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer> toNewPosition, Point currentOffset, Point nextOffset, boolean swapBounds) {
        renderLayer(layer, finalPixel);
        com.aspose.imaging.internal.rotation.RotatedBounds mappedPoint = new com.aspose.imaging.internal.rotation.RotatedBounds(currentOffset.getX(), currentOffset.getY());
        mapChannelPixels(layer, mappedPoint, rotationMode, toNewPosition, nextOffset, swapBounds);
        applyTransformedLayer(
                layer,
                finalPixel,
                mappedPoint,
                rotationMode,
                nextOffset);
    }

    /**
     * Remaps the user mask first when the data is a MaskData, then the layer mask. Each mask's
     * bytes are rearranged, re-encoded into its channel, and given a mapped rectangle. Sizes come
     * from each mask's rectangle before the mapping and are swapped when swap is set. Nothing
     * happens when there is no mask data or it is empty.
     */
    private static void mapChannelPixels(Layer layer, com.aspose.imaging.internal.rotation.RotatedBounds mappedPoint, int rotationMode, com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer> toNewPosition, Point currentOffset, boolean swap) {
        LayerMaskData rasterData = layer.getLayerMaskData();
        if ((rasterData != null) && (rasterData.getData().length != 0)) {
            int transformedWidth = 0;
            int transformedHeight = 0;
            int rotatedWidth = 0;
            int rotatedHeight = 0;
            MaskData userMaskData = com.aspose.imaging.internal.helpers.Operators.as(rasterData, MaskData.class);
            if (userMaskData != null) {
                int[] transformedWidthRef = new int[]{transformedWidth};
                int[] transformedHeightRef = new int[]{transformedHeight};
                int[] rotatedWidthRef = new int[]{rotatedWidth};
                int[] rotatedHeightRef = new int[]{rotatedHeight};
                computeSwappedSizes(userMaskData.getUserMaskRectangle().getSize(), swap, transformedWidthRef, transformedHeightRef, rotatedWidthRef, rotatedHeightRef);
                transformedWidth = transformedWidthRef[0];
                transformedHeight = transformedHeightRef[0];
                rotatedWidth = rotatedWidthRef[0];
                rotatedHeight = rotatedHeightRef[0];
                byte[] maskBytes = remapPixels(toNewPosition, transformedWidth, transformedHeight, rotatedWidth, rotatedHeight, userMaskData.getUserMaskData());
                userMaskData.setUserMaskData(maskBytes);
                mappedPoint.setRectangle(userMaskData.getUserMaskRectangle());
                userMaskData.setUserMaskRectangle(computeTransformedBounds(mappedPoint, rotationMode, currentOffset));
                writeChannelData(layer, rotatedWidth, rotatedHeight, maskBytes, USER_MASK_CHANNEL_ID);
            }
            // computeSwappedSizes sets all four values again, so nothing carries over from the
            // user-mask pass.
            int[] transformedWidthRef = new int[]{transformedWidth};
            int[] transformedHeightRef = new int[]{transformedHeight};
            int[] rotatedWidthRef = new int[]{rotatedWidth};
            int[] rotatedHeightRef = new int[]{rotatedHeight};
            computeSwappedSizes(rasterData.getRectangle().getSize(), swap, transformedWidthRef, transformedHeightRef, rotatedWidthRef, rotatedHeightRef);
            transformedWidth = transformedWidthRef[0];
            transformedHeight = transformedHeightRef[0];
            rotatedWidth = rotatedWidthRef[0];
            rotatedHeight = rotatedHeightRef[0];
            byte[] maskBytes = remapPixels(toNewPosition, transformedWidth, transformedHeight, rotatedWidth, rotatedHeight, rasterData.getData());
            rasterData.setData(maskBytes);
            writeChannelData(layer, rotatedWidth, rotatedHeight, maskBytes, LAYER_MASK_CHANNEL_ID);
            mappedPoint.setRectangle(rasterData.getRectangle());
            rasterData.setRectangle(computeTransformedBounds(mappedPoint, rotationMode, currentOffset));
        }
    }

    /**
     * Returns its four results through one-element arrays. The transformed size is always the
     * original size, and the rotated size swaps the two when asked: 30x40 with swap gives a
     * rotated size of 40x30.
     */
    private static void computeSwappedSizes(Size originalBounds, boolean swap, int[] transformedWidth, int[] transformedHeight, int[] rotatedWidth, int[] rotatedHeight) {
        transformedWidth[0] = originalBounds.getWidth();
        transformedHeight[0] = originalBounds.getHeight();
        if (swap) {
            rotatedWidth[0] = originalBounds.getHeight();
            rotatedHeight[0] = originalBounds.getWidth();
        }
        else {
            rotatedWidth[0] = originalBounds.getWidth();
            rotatedHeight[0] = originalBounds.getHeight();
        }
    }

    /**
     * Walks the source row-major and puts each byte at the index the mapping gives for the rotated
     * size. The output has the source's length, so width times height must not exceed it, and each
     * mapped index must fall inside it.
     */
    private static byte[] remapPixels(com.aspose.imaging.internal.lambda.func.Func4<Integer, Integer, Integer, Integer, Integer> toNewPosition, int width, int height, int rotatedWidth, int rotatedHeight, byte[] originalBytes) {
        int positionX = 0;
        int positionY = 0;
        int originalBytesIndex = 0;
        byte[] finalBytes = new byte[originalBytes.length];
        for (int index1 = 0; index1 < height; index1++) {
            for (int index2 = 0; index2 < width; index2++) {
                finalBytes[toNewPosition.invoke((index2 + positionX), (index1 + positionY), rotatedWidth, rotatedHeight).intValue()] = originalBytes[originalBytesIndex++];
            }
        }
        return finalBytes;
    }

    /**
     * The pivot comes from the layer's width and height, whatever its masks' rectangles. For
     * example, a 30x40 layer at (5,5) turned by 180 degrees gives 30 and 40.
     */
    private static Point getRotationPivot(Layer layer, int rotationMode) {
        return com.aspose.imaging.internal.rotation.RotateFlipOffsets.compute(layer.getWidth(), layer.getHeight(), rotationMode);
    }

    /**
     * Mask and shape-matrix scaling run once on the owned layer, before any group handling, and
     * only when the divisor is not near zero. The pixel resize then goes to each non-empty group
     * member on the shared canvas, or to the owned layer alone.
     */
    private void transformLayers(int width, int height, double xDpi, double yDpi, int interpolationType) {
        if ((MathHelper.abs(xDpi) > EPSILON) && (MathHelper.abs(xDpi) > EPSILON)) {
            resizeLayer(this.layer, xDpi, yDpi);
            scaleShapeMatrix(this.layer, xDpi, yDpi);
        }
        if (this.layerTree != null && this.layerTree.getGroupId(this.layer) > 0) {
            // The group id is read again as a short and used to fetch the members that share the
            // canvas.
            short id = this.layerTree.getGroupId(this.layer);
            Layer[] group = this.layerTree.getGroupLayers(id);
            Rectangle groupBounds = unionBounds(group);
            for (Layer groupLayer : group) {
                if (!groupLayer.getBounds().isEmpty()) {
                    resizeCanvas(groupLayer, groupBounds);
                    // Every member is resized to the same target size and receives the same fixed
                    // bounds, if any were set.
                    transformLayer(groupLayer, width, height, interpolationType, this.bounds);
                    trimBorder(groupLayer);
                }
            }
            return;
        }
        transformLayer(this.layer, width, height, interpolationType, this.bounds);
    }
}
