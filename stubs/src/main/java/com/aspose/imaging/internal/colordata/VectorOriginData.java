package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.psdblocks.VectorOriginationDescriptor;
import com.aspose.imaging.internal.vectorshapes.OriginShape;

/**
 * Plain stand-in for the imaging library's vector origination data: the 'vogk' resource
 * ({@link VectorOriginationDescriptor}) with its shapes. The shapes are given to it and kept
 * beside the descriptor items; reading them out of the items would take the whole shape model.
 */
public class VectorOriginData extends VectorOriginationDescriptor {
    private final OriginShape[] shapes;

    public VectorOriginData(OriginShape[] shapes) {
        this.shapes = shapes;
    }

    public OriginShape[] getShapes() {
        return shapes;
    }
}
