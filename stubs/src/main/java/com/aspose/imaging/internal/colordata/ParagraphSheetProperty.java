package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.system.Enum;

/**
 * Stand-in for the imaging library's ids of the paragraph (paragraph sheet) properties of PSD
 * text, written from the ids TextDataSerializer reads and writes; each is named after the
 * ParagraphProperties member it carries there. ResourceKeys uses the names as keys of the
 * text-engine data.
 */
public final class ParagraphSheetProperty extends Enum {
    public static final int JUSTIFICATION = 0;
    public static final int FIRST_LINE_INDENT = 1;
    public static final int START_INDENT = 2;
    public static final int END_INDENT = 3;
    public static final int SPACE_BEFORE = 4;
    public static final int SPACE_AFTER = 5;
    public static final int AUTO_HYPHENATE = 9;
    public static final int HYPHENATED_WORD_SIZE = 10;
    public static final int PRE_HYPHEN = 11;
    public static final int POST_HYPHEN = 12;
    public static final int CONSECUTIVE_HYPHENS = 13;
    public static final int ZONE = 14;
    public static final int WORD_SPACING = 17;
    public static final int LETTER_SPACING = 18;
    public static final int GLYPH_SPACING = 19;
    public static final int HANGING = 21;
    public static final int EVERY_LINE_COMPOSER = 29;

    private ParagraphSheetProperty() {
    }

    static {
        Enum.register(new SimpleEnum(ParagraphSheetProperty.class, Integer.class) {
            {
                addConstant("Justification", JUSTIFICATION);
                addConstant("FirstLineIndent", FIRST_LINE_INDENT);
                addConstant("StartIndent", START_INDENT);
                addConstant("EndIndent", END_INDENT);
                addConstant("SpaceBefore", SPACE_BEFORE);
                addConstant("SpaceAfter", SPACE_AFTER);
                addConstant("AutoHyphenate", AUTO_HYPHENATE);
                addConstant("HyphenatedWordSize", HYPHENATED_WORD_SIZE);
                addConstant("PreHyphen", PRE_HYPHEN);
                addConstant("PostHyphen", POST_HYPHEN);
                addConstant("ConsecutiveHyphens", CONSECUTIVE_HYPHENS);
                addConstant("Zone", ZONE);
                addConstant("WordSpacing", WORD_SPACING);
                addConstant("LetterSpacing", LETTER_SPACING);
                addConstant("GlyphSpacing", GLYPH_SPACING);
                addConstant("Hanging", HANGING);
                addConstant("EveryLineComposer", EVERY_LINE_COMPOSER);
            }
        });
    }
}
