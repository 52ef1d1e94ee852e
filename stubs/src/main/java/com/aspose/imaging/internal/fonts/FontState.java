package com.aspose.imaging.internal.fonts;

/**
 * Plain stand-in for the PostScript interpreter's FontState, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class FontState {
}
