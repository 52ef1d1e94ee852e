package com.aspose.imaging;

/**
 * Stand-in for the imaging library's registered loader description: it makes loaders.
 */
public interface ImageLoaderDescriptor {
    IImageLoader createInstance();
}
