package com.aspose.imaging;

/**
 * Stand-in for the imaging library's colour palette type; 003_com only hands it on.
 */
public interface IColorPalette {
}
