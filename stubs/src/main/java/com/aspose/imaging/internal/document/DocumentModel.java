package com.aspose.imaging.internal.document;

import com.aspose.imaging.internal.stylesheet.ParagraphStyleEntry;
import com.aspose.imaging.system.collections.Generic.List;

/**
 * Stand-in for the imaging library's document model of PSD text, written from the calls in
 * TextDataSerializer: a plain stand-in of the text engine holding the paragraph styles of the
 * style sheet and the font table, and handing out the next free font id (one more than the
 * highest id in the table).
 */
public class DocumentModel {
    private final StyleSheet styleSheet = new StyleSheet();
    private final FontSection fontSection = new FontSection();

    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    public FontSection getFontSection() {
        return fontSection;
    }

    public int getNextFontId() {
        int next = 0;
        for (FontTableItem<?> item : fontSection.getFontTable().getFonts()) {
            next = Math.max(next, item.getId() + 1);
        }
        return next;
    }

    /** The style sheet: its paragraph styles in order. */
    public static class StyleSheet {
        private final List<ParagraphStyleEntry> paragraphStyles = new List<ParagraphStyleEntry>();

        public List<ParagraphStyleEntry> getParagraphStyles() {
            return paragraphStyles;
        }
    }

    /** The font section: it holds the font table. */
    public static class FontSection {
        private final FontTable fontTable = new FontTable();

        public FontTable getFontTable() {
            return fontTable;
        }
    }

    /** The font table: its fonts in order, the index of a font being its place in the list. */
    public static class FontTable {
        private final List<FontTableItem> fonts = new List<FontTableItem>();

        public List<FontTableItem> getFonts() {
            return fonts;
        }
    }
}
