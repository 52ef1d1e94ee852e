package aspose.pcl.render;

import aspose.pcl.document.FontSpec;

/**
 * Receives style changes from the renderer. Most setters pair the value with a trailing flag;
 * setHidden and setFlags take no such flag.
 */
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

}
