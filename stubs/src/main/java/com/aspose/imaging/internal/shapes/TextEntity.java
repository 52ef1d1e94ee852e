package com.aspose.imaging.internal.shapes;

import com.aspose.imaging.internal.colors.ArgbColor;
import com.aspose.imaging.internal.geometry.Vertex;

/**
 * Stand-in for the imaging library's text entity, written from PolygonBuilder: a text placed at
 * one position (one index), with height, line width, style name, colour and rotation in degrees.
 */
public class TextEntity extends ShapeEntity {
    private String text;
    private Vertex position;
    private float lineWidth;
    private float height;
    private String styleName;
    private ArgbColor color;
    private double rotation;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public Vertex getPosition() {
        return position;
    }

    public void setPosition(Vertex value) {
        position = value;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float value) {
        lineWidth = value;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float value) {
        height = value;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String value) {
        styleName = value;
    }

    public ArgbColor getColor() {
        return color;
    }

    public void setColor(ArgbColor value) {
        color = value;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double value) {
        rotation = value;
    }

    @Override
    public int getIndexCount() {
        return 1;
    }
}
