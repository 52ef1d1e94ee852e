package com.aspose.imaging.internal.figures;

import com.aspose.imaging.internal.colors.ArgbColor;

/**
 * Stand-in for the fill or stroke of a drawn figure's style, written from PolygonBuilder: its
 * colour.
 */
public class FigurePaint {
    private final ArgbColor color;

    public FigurePaint(ArgbColor color) {
        this.color = color;
    }

    public ArgbColor getColor() {
        return color;
    }
}
