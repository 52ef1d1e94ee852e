package com.aspose.imaging.internal.graphics;

/**
 * Plain stand-in for the PostScript interpreter's GraphicsState, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class GraphicsState {
}
