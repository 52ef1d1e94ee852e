package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;

/**
 * Stand-in for the imaging library's character properties of PSD text, written from the calls
 * in 003_com: the character settings of a style run of the text engine.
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

    boolean getLigatures();

    boolean getDiscretionaryLigatures();

    boolean getNoBreak();

    boolean getFillFirst();

    int getCharacterDirection();

    double getVerticalScale();

    double getBaselineShift();

    double getHorizontalScale();

    String getFontName();
}
