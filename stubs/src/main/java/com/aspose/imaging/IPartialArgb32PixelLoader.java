package com.aspose.imaging;

/**
 * Stand-in for the imaging library's receiver of ARGB32 pixels, one rectangle at a time
 * (pixels row by row, width times height).
 */
public interface IPartialArgb32PixelLoader {
    void process(Rectangle rectangle, int[] pixels);
}
