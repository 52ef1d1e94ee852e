package com.aspose.imaging;

/**
 * Stand-in for the imaging library's image loader: decodes an image from a container.
 */
public interface IImageLoader {
    Image load(StreamContainer container, LoadOptions options);
}
