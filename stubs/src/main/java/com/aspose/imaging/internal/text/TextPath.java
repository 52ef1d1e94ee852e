package com.aspose.imaging.internal.text;

import com.aspose.imaging.internal.stock.PointF;

/**
 * Stand-in for the imaging library's text path, written from Contour and PolygonBuilder: a text
 * drawn at an origin through a transform, with a font size and a style.
 */
public class TextPath {
    private final String text;
    private final PointF origin;
    private final TextTransform transform;
    private final float fontSize;
    private final TextStyle textStyle;

    public TextPath(String text, PointF origin, TextTransform transform, float fontSize, TextStyle textStyle) {
        this.text = text;
        this.origin = origin;
        this.transform = transform;
        this.fontSize = fontSize;
        this.textStyle = textStyle;
    }

    public String getText() {
        return text;
    }

    public PointF getOrigin() {
        return origin;
    }

    public TextTransform getTransform() {
        return transform;
    }

    public float getFontSize() {
        return fontSize;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }
}
