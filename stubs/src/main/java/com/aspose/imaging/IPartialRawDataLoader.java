package com.aspose.imaging;

/**
 * Stand-in for the imaging library's receiver of raw pixel data, one rectangle at a time.
 */
public interface IPartialRawDataLoader {
    void process(Rectangle rectangle, byte[] data);
}
