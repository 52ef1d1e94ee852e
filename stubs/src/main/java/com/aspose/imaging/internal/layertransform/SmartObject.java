package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.layerinfo.LayerSourceInfo;

/**
 * Stand-in for the imaging library's smart object layer: a layer whose pixels come from placed
 * content, so transforms move it without resampling.
 */
public class SmartObject extends Layer {
    public SmartObject(Rectangle layerRectangle, LayerSourceInfo sourceInfo) {
        super(layerRectangle, sourceInfo);
    }
}
