/*
 * Holds the drawing and text attributes for an SVG element, with Float fields left null until
 * assigned and booleans defaulting to false. The copy method merges two records: scalar attributes
 * come from the argument, while clip paths, filters and the base transform come from the receiver.
 */
package org.wellarel.svg.parser;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;

public class StyleState
{
    String fontFamily;
    public Float fontSize;
    public boolean visible;
    public Float opacity;
    public Float strokeWidth;
    public Float miterLimit;
    public Float dashOffset;
    public Float fillOpacity;
    public Float strokeOpacity;
    public boolean superscript;
    public Float x;
    public Float y;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikethrough;
    String fontStyle;
    public boolean antialiased;
    public boolean fillEnabled;
    public boolean strokeEnabled;
    public boolean displayed;
    /**
     * These lists start empty and pass between records by reference through copy.
     */
    public ArrayList clipPaths = new ArrayList();
    public ArrayList filters = new ArrayList();
    public AffineTransform transform = null;

    /**
     * Copy details from the supplied record into a new record. Clip paths and
     * filters are kept from this record; the transform is this record's,
     * concatenated with the supplied record's transform when that one is set.
     */
    public StyleState copy(StyleState o) {
        StyleState c = new StyleState();
        c.fontFamily = o.fontFamily;
        c.fontStyle = o.fontStyle;
        c.visible = o.visible;
        c.fontSize = o.fontSize;
        c.strokeWidth = o.strokeWidth;
        c.opacity = o.opacity;
        c.miterLimit = o.miterLimit;
        c.dashOffset = o.dashOffset;
        c.fillOpacity = o.fillOpacity;
        c.x = o.x;
        c.y = o.y;
        c.strokeOpacity = o.strokeOpacity;
        c.superscript = o.superscript;
        c.bold = o.bold;
        c.italic = o.italic;
        c.underline = o.underline;
        c.strikethrough = o.strikethrough;
        c.antialiased = o.antialiased;
        c.fillEnabled = o.fillEnabled;
        c.strokeEnabled = o.strokeEnabled;
        c.displayed = o.displayed;
        // These are plain reference assignments, so the new record shares this record's lists, and
        // adding to one list changes both records.
        c.clipPaths = clipPaths;
        c.filters = filters;
        c.transform = transform;
        // If only one record has a transform, that one is used. If neither has one, the result
        // stays null.
        if (o.transform != null) {
            if (transform == null) {
                c.transform = o.transform;
            } else {
                // glue the transforms together
                AffineTransform newTransform = new AffineTransform(transform);
                // Here the result is this transform times the supplied one, so points get the
                // supplied transform first. For example, a scale of 2 here and a translate of 5
                // there maps x=1 to (1+5)*2=12.
                newTransform.concatenate(o.transform);
                c.transform = newTransform;
            }
        }

        return c;
    }

}
