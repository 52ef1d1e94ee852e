package com.aspose.imaging.internal.layerinfo;

import com.aspose.imaging.internal.colordata.AbstractVectorPathData;
import com.aspose.imaging.internal.layertransform.Layer;
import com.aspose.imaging.internal.layertransform.LayerMaskData;
import com.aspose.imaging.internal.rasterization.VectorPathRasterizer;

/**
 * Stand-in for the imaging library's vector mask renderer, written from the calls in 003_com: the
 * layer's vector path is rasterized at the given size and becomes the layer mask (keeping the
 * old mask's flags).
 */
public final class VectorMaskRenderer {
    private VectorMaskRenderer() {
    }

    public static void render(Layer layer, AbstractVectorPathData pathData, int width, int height) {
        VectorPathRasterizer rasterizer = new VectorPathRasterizer(pathData, width, height);
        int flags = layer.getLayerMaskData() != null ? layer.getLayerMaskData().getFlags() : 0;
        layer.setLayerMaskData(new LayerMaskData(rasterizer.getBounds(), rasterizer.rasterize(true), flags));
    }
}
