package com.aspose.imaging.internal.conversion;

import com.aspose.imaging.internal.colors.ArgbColor;

/**
 * Stand-in for the imaging library's colour converter: a packed ARGB int as an ArgbColor.
 */
public final class ColorConverter {
    private ColorConverter() {
    }

    public static ArgbColor convert(int argb) {
        return new ArgbColor(argb);
    }
}
