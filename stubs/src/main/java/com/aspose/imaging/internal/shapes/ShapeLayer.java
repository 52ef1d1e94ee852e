package com.aspose.imaging.internal.shapes;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.drawing.Matrix;
import com.aspose.imaging.internal.layerinfo.LayerSourceInfo;
import com.aspose.imaging.internal.layertransform.Layer;

/**
 * Stand-in for the imaging library's shape layer, written from the calls in 003_com: a layer with
 * a vector shape placed by a transform and a secondary transform. The shape itself is drawn
 * elsewhere, so updateShape only marks the layer as changed.
 */
public class ShapeLayer extends Layer {
    private Matrix transform = new Matrix();
    private Matrix secondaryTransform = new Matrix();

    public ShapeLayer(Rectangle layerRectangle, LayerSourceInfo sourceInfo) {
        super(layerRectangle, sourceInfo);
    }

    public Matrix getTransform() {
        return transform;
    }

    public void setTransform(Matrix value) {
        transform = value;
    }

    public Matrix getSecondaryTransform() {
        return secondaryTransform;
    }

    public void setSecondaryTransform(Matrix value) {
        secondaryTransform = value;
    }

    public void updateShape() {
        setDirty(true);
    }
}
