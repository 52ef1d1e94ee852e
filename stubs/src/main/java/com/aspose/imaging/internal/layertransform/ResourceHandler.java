package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.StreamContainer;

/**
 * Stand-in for the imaging library's PSD layer resource handler, written from the handlers in
 * 003_com: matches tells from the first bytes of a block whether the handler reads it, read
 * turns the block into a layer resource.
 */
public interface ResourceHandler {
    boolean matches(StreamContainer stream, int size);

    LayerResource read(StreamContainer stream, int size);
}
