package com.aspose.imaging.internal.resources;

/**
 * Plain stand-in for the PostScript interpreter's Resource, which only the (plain) calculators
 * would use: it holds nothing.
 */
public class Resource {
}
