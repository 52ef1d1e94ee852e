package com.aspose.imaging.internal.rendering;

/**
 * Plain stand-in for the PostScript interpreter's ColorState, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class ColorState {
}
