/*
 * Declares integer ids of text style properties, which are not contiguous. When the class is
 * initialised, it registers each id under a name with Enum through a SimpleEnum for this class.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.system.Enum;

/**
 * Stand-in for the imaging library's ids of the character (style sheet) properties of PSD text,
 * written from the ids TextDataSerializer reads and writes; each is named after the property it
 * carries there. ResourceKeys uses the names as keys of the text-engine data.
 */
public final class StyleSheetProperty extends Enum {
    public static final int FONT = 0;
    public static final int FONT_SIZE = 1;
    public static final int BOLD = 2;
    public static final int ITALIC = 3;
    public static final int UNDERLINE = 4;
    public static final int LEADING = 5;
    public static final int TRACKING = 6;
    public static final int BASELINE_SHIFT = 7;
    public static final int CHARACTER_SET = 8;
    public static final int HORIZONTAL_SCALE = 9;
    public static final int KERNING = 11;
    public static final int CAPITALIZATION = 12;
    public static final int LIGATURES = 13;
    public static final int AUTO_KERN = 15;
    public static final int FAUX_BOLD = 16;
    public static final int SMALL_CAPS = 18;
    public static final int ALL_CAPS = 19;
    public static final int SUPERSCRIPT = 20;
    public static final int STRIKEOUT = 23;
    public static final int LANGUAGE = 38;
    public static final int FILL_COLOR = 53;
    public static final int STROKE_COLOR = 54;
    public static final int RENDER_MODE = 70;
    public static final int OUTLINE = 88;

    private StyleSheetProperty() {
    }

    static {
        Enum.register(new SimpleEnum(StyleSheetProperty.class, Integer.class) {
            {
                addConstant("Font", FONT);
                addConstant("FontSize", FONT_SIZE);
                addConstant("Bold", BOLD);
                addConstant("Italic", ITALIC);
                addConstant("Underline", UNDERLINE);
                addConstant("Leading", LEADING);
                addConstant("Tracking", TRACKING);
                addConstant("BaselineShift", BASELINE_SHIFT);
                addConstant("CharacterSet", CHARACTER_SET);
                addConstant("HorizontalScale", HORIZONTAL_SCALE);
                addConstant("Kerning", KERNING);
                addConstant("Capitalization", CAPITALIZATION);
                addConstant("Ligatures", LIGATURES);
                addConstant("AutoKern", AUTO_KERN);
                addConstant("FauxBold", FAUX_BOLD);
                addConstant("SmallCaps", SMALL_CAPS);
                addConstant("AllCaps", ALL_CAPS);
                addConstant("Superscript", SUPERSCRIPT);
                addConstant("Strikeout", STRIKEOUT);
                addConstant("Language", LANGUAGE);
                addConstant("FillColor", FILL_COLOR);
                addConstant("StrokeColor", STROKE_COLOR);
                addConstant("RenderMode", RENDER_MODE);
                addConstant("Outline", OUTLINE);
            }
        });
    }
}
