package com.aspose.imaging.internal.fonts;

import com.aspose.imaging.internal.psdtext.NameToken;

/**
 * Stand-in for the imaging library's font record of the PSD text font table, written from the
 * calls in TextDataSerializer: an id, the font type as a name token and the font name.
 */
public class FontRecord {
    private int id;
    private NameToken nameToken;
    private FontName fontName;

    public void setId(int id) {
        this.id = id;
    }

    public void setNameToken(NameToken nameToken) {
        this.nameToken = nameToken;
    }

    public FontName getFontName() {
        return fontName;
    }

    public void setFontName(FontName fontName) {
        this.fontName = fontName;
    }
}
