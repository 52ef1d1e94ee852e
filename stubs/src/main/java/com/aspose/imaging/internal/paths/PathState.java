package com.aspose.imaging.internal.paths;

/**
 * Plain stand-in for the PostScript interpreter's PathState, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class PathState {
}
