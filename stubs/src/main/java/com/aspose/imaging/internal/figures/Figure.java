package com.aspose.imaging.internal.figures;

/**
 * Stand-in for the imaging library's drawn figure, written from PolygonBuilder: a style (may be
 * null) and its contours.
 */
public class Figure {
    private final FigureStyle style;
    private final ContourInfo[] contours;

    public Figure(FigureStyle style, ContourInfo... contours) {
        this.style = style;
        this.contours = contours;
    }

    public FigureStyle getStyle() {
        return style;
    }

    public ContourInfo[] getContours() {
        return contours;
    }
}
