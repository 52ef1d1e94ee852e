package com.aspose.imaging;

/**
 * Stand-in for the imaging library's vector image: an image made of drawing commands rather than
 * pixels.
 */
public abstract class VectorImage extends Image {
}
