package com.aspose.imaging;

/**
 * Stand-in for the imaging library's ARGB32 pixel source, written from the calls in 003_com: it
 * hands the pixels of a rectangle to the given loader.
 */
public interface IRasterImageArgb32PixelLoader extends IRasterImageRawDataLoader {
    void loadPartialArgb32Pixels(Rectangle rectangle, IPartialArgb32PixelLoader dataLoader);
}
