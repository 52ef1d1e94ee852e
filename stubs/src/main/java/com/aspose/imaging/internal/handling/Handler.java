package com.aspose.imaging.internal.handling;

/**
 * Plain stand-in for the PostScript interpreter's Handler, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class Handler {
}
