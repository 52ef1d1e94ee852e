package com.aspose.imaging.internal.rasterization;

import com.aspose.imaging.VectorImage;
import com.aspose.imaging.imageoptions.CmxRasterizationOptions;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.system.io.Stream;

/**
 * Plain stand-in for the imaging library's vector rasterizer: a CMX/CDR renderer would outgrow
 * all its callers (one fill converter), so rasterizing a vector image is refused.
 */
public final class VectorRasterizer {
    private VectorRasterizer() {
    }

    public static void rasterize(VectorImage image, CmxRasterizationOptions options, Stream output) {
        throw new NotSupportedException("Vector images cannot be rasterized: no CMX renderer is available.");
    }
}
