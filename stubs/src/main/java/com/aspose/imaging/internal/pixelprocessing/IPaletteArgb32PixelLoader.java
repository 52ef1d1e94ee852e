package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.IColorPalette;
import com.aspose.imaging.IRasterImageArgb32PixelLoader;

/**
 * Stand-in for the imaging library's pixel store with a palette: ARGB32 pixels can be loaded
 * from it and saved into it.
 */
public interface IPaletteArgb32PixelLoader extends IRasterImageArgb32PixelLoader, IArgb32PixelSaver {
    IColorPalette getPalette();

    void setPalette(IColorPalette value);
}
