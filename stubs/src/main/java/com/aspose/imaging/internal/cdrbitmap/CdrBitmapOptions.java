package com.aspose.imaging.internal.cdrbitmap;

/**
 * Stand-in for the imaging library's options of CorelDRAW bitmap decoding; its callers set none.
 */
public class CdrBitmapOptions {
}
