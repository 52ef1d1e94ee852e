/*
 * Contract for applying font settings, split into abstract setters and default methods under the
 * names the font commands use. Each default forwards its arguments in order to one abstract
 * setter, so an implementer supplies only the abstract methods; setItalic, for instance, calls
 * setVisibility and setStrokeWeight calls setIndex.
 */
package aspose.pcl.render;

import aspose.pcl.document.FontSpec;

public interface StyleSetter {

    void setTextStyle(String flag, boolean enabled, boolean c, float ch, boolean selected);

    void setTextFont(String flag, boolean selected);

    void setBorder(boolean thin, boolean medium, float wide, boolean selected);

    void setFlags(boolean flag1, boolean flag2, boolean flag3);

    void setVisibility(boolean visible, boolean enabled);

    void setLocked(boolean locked, boolean enabled);

    void setSize(float length, boolean enabled);

    void setContent(FontSpec content, boolean selected);

    void setHidden(boolean hidden);

    void setOpaque(boolean opaque, boolean selected);

    void setWidth(float length, boolean enabled);

    void setIndex(int index, boolean selected);

    void setOffset(Float offset, boolean enabled);

    // The names the font commands use

    default void selectFont(FontSpec font, boolean primary) {
        setContent(font, primary);
    }

    default void setTypeface(String name, boolean primary) {
        setTextFont(name, primary);
    }

    default void setFontAttributes(String name, boolean bold, boolean italic, float size, boolean primary) {
        setTextStyle(name, bold, italic, size, primary);
    }

    /**
     * Passes italic and bold as the thin and medium arguments of setBorder and size as wide.
     */
    default void setStyleAndHeight(boolean italic, boolean bold, float size, boolean primary) {
        setBorder(italic, bold, size, primary);
    }

    default void setStyle(boolean italic, boolean bold, boolean primary) {
        setFlags(italic, bold, primary);
    }

    default void setItalic(boolean italic, boolean primary) {
        setVisibility(italic, primary);
    }

    default void setBold(boolean bold, boolean primary) {
        setLocked(bold, primary);
    }

    default void setHeight(float size, boolean primary) {
        setSize(size, primary);
    }

    default void setPitch(float pitch, boolean primary) {
        setWidth(pitch, primary);
    }

    default void setProportional(boolean proportional, boolean primary) {
        setOpaque(proportional, primary);
    }

    default void setStrokeWeight(int weight, boolean primary) {
        setIndex(weight, primary);
    }

    /**
     * Overloads the abstract setWidth(float, boolean): a primitive float argument selects that
     * one, while a Float object or null selects this default, which forwards to setOffset.
     */
    default void setWidth(Float width, boolean primary) {
        setOffset(width, primary);
    }

}
