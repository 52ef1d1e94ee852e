package com.aspose.imaging;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the imaging library's registry of image loaders, written from
 * DicomMultiPageLoader: the one format registered is RasterImage.RASTER_FORMAT, whose loader
 * decodes the container's bytes, from its start, with ImageIO. Other formats have no loader
 * (null).
 */
public final class ImageLoadersRegistry {
    private ImageLoadersRegistry() {
    }

    public static ImageLoaderDescriptor getFirstSupportedDescriptorByFileFormat(long fileFormat) {
        if (fileFormat != RasterImage.RASTER_FORMAT) {
            return null;
        }
        return () -> (container, options) -> Image.decode(new ByteArrayInputStream(container.toBytes()));
    }
}
