package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's drawing brush: what fills a shape.
 */
public abstract class Brush {
}
