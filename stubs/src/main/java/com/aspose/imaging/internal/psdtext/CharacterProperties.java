package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;

/**
 * Stand-in for the imaging library's character properties of PSD text, written from the calls
 * in 003_com: the character settings of a style run of the text engine. ParagraphUtils and
 * TextDataSerializer name some of them differently (isUnderline, isFauxBold, isAutoKern,
 * isStrikeout, getCapitalization); those names hand on to the members for the same setting.
 */
public interface CharacterProperties {
    Color getFillColor();

    boolean getFauxBold();

    double getFontSize();

    boolean getFauxItalic();

    int getKerning();

    boolean getAutoLeading();

    double getLeading();

    Color getStrokeColor();

    double getTracking();

    int getLanguage();

    int getFontCaps();

    boolean getAutoKerning();

    boolean getUnderline();

    boolean getStrikethrough();

    int getFontBaseline();

    int getBaselineDirection();

    int getLigatures();

    boolean getDiscretionaryLigatures();

    boolean getNoBreak();

    boolean getFillFirst();

    int getCharacterDirection();

    double getVerticalScale();

    double getBaselineShift();

    double getHorizontalScale();

    String getFontName();

    int getCharacterSet();

    int getRenderMode();

    boolean isOutline();

    boolean isBold();

    boolean isItalic();

    boolean isSmallCaps();

    boolean isAllCaps();

    boolean isSuperscript();

    default boolean isUnderline() {
        return getUnderline();
    }

    default boolean isFauxBold() {
        return getFauxBold();
    }

    default boolean isAutoKern() {
        return getAutoKerning();
    }

    default boolean isStrikeout() {
        return getStrikethrough();
    }

    default int getCapitalization() {
        return getFontCaps();
    }
}
