package com.aspose.imaging.internal.text;

/**
 * Stand-in for the style of a text path, written from PolygonBuilder: font name and brush.
 */
public class TextStyle {
    private final String fontName;
    private final TextBrush brush;

    public TextStyle(String fontName, TextBrush brush) {
        this.fontName = fontName;
        this.brush = brush;
    }

    public String getFontName() {
        return fontName;
    }

    public TextBrush getBrush() {
        return brush;
    }
}
