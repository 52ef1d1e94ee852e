package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;

/**
 * Stand-in for the imaging library's text-run properties of PSD text, written from the calls in
 * 003_com: character properties that can be set.
 */
public interface TextRunProperties extends CharacterProperties {
    void setFillColor(Color value);

    void setFauxBold(boolean value);

    void setFontSize(double value);

    void setFauxItalic(boolean value);

    void setKerning(int value);

    void setAutoLeading(boolean value);

    void setLeading(double value);

    void setStrokeColor(Color value);

    void setTracking(double value);

    void setLanguage(int value);

    void setFontCaps(int value);

    void setAutoKerning(boolean value);

    void setUnderline(boolean value);

    void setStrikethrough(boolean value);

    void setFontBaseline(int value);

    void setBaselineDirection(int value);

    void setLigatures(boolean value);

    void setDiscretionaryLigatures(boolean value);

    void setNoBreak(boolean value);

    void setFillFirst(boolean value);

    void setCharacterDirection(int value);

    void setVerticalScale(double value);

    void setBaselineShift(double value);

    void setHorizontalScale(double value);

    void setFontName(String value);
}
