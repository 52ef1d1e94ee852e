package com.aspose.imaging.internal.figures;

/**
 * Stand-in for the imaging library's figure style, written from PolygonBuilder: a fill and a
 * stroke, either of which may be missing (null).
 */
public class FigureStyle {
    private final FigurePaint fill;
    private final FigurePaint stroke;

    public FigureStyle(FigurePaint fill, FigurePaint stroke) {
        this.fill = fill;
        this.stroke = stroke;
    }

    public FigurePaint getFill() {
        return fill;
    }

    public FigurePaint getStroke() {
        return stroke;
    }
}
