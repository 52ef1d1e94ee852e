package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;

/**
 * Stand-in for the imaging library's text-run properties of PSD text, written from the calls in
 * 003_com: character properties that can be set, and the index of the run's font.
 * TextDataSerializer names some setters differently (setAutoKern, setStrikeout,
 * setCapitalization); those names hand on to the setters of the same setting.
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

    void setLigatures(int value);

    void setDiscretionaryLigatures(boolean value);

    void setNoBreak(boolean value);

    void setFillFirst(boolean value);

    void setCharacterDirection(int value);

    void setVerticalScale(double value);

    void setBaselineShift(double value);

    void setHorizontalScale(double value);

    void setFontName(String value);

    void setCharacterSet(int value);

    void setRenderMode(int value);

    void setOutline(boolean value);

    void setBold(boolean value);

    void setItalic(boolean value);

    void setSmallCaps(boolean value);

    void setAllCaps(boolean value);

    void setSuperscript(boolean value);

    void setFontIndex(int value);

    default void setAutoKern(boolean value) {
        setAutoKerning(value);
    }

    default void setStrikeout(boolean value) {
        setStrikethrough(value);
    }

    default void setCapitalization(int value) {
        setFontCaps(value);
    }
}
