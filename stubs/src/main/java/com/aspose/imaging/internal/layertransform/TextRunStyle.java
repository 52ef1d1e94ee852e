package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.psdtext.CharacterProperties;
import com.aspose.imaging.internal.psdtext.TextRunProperties;

/**
 * Stand-in for the imaging library's style of a run of PSD text, written from the calls in
 * TextDataSerializer: a plain holder of the character properties of a run and the index of its
 * font. setCharacterProperties copies every property of the given ones.
 */
public class TextRunStyle implements TextRunProperties {
    private Color fillColor = Color.getEmpty();
    private boolean fauxBold;
    private double fontSize;
    private boolean fauxItalic;
    private int kerning;
    private boolean autoLeading;
    private double leading;
    private Color strokeColor = Color.getEmpty();
    private double tracking;
    private int language;
    private int fontCaps;
    private boolean autoKerning;
    private boolean underline;
    private boolean strikethrough;
    private int fontBaseline;
    private int baselineDirection;
    private int ligatures;
    private boolean discretionaryLigatures;
    private boolean noBreak;
    private boolean fillFirst;
    private int characterDirection;
    private double verticalScale;
    private double baselineShift;
    private double horizontalScale;
    private String fontName;
    private int characterSet;
    private int renderMode;
    private boolean outline;
    private boolean bold;
    private boolean italic;
    private boolean smallCaps;
    private boolean allCaps;
    private boolean superscript;
    private int fontIndex;

    public void setCharacterProperties(CharacterProperties properties) {
        fillColor = properties.getFillColor();
        fauxBold = properties.getFauxBold();
        fontSize = properties.getFontSize();
        fauxItalic = properties.getFauxItalic();
        kerning = properties.getKerning();
        autoLeading = properties.getAutoLeading();
        leading = properties.getLeading();
        strokeColor = properties.getStrokeColor();
        tracking = properties.getTracking();
        language = properties.getLanguage();
        fontCaps = properties.getFontCaps();
        autoKerning = properties.getAutoKerning();
        underline = properties.getUnderline();
        strikethrough = properties.getStrikethrough();
        fontBaseline = properties.getFontBaseline();
        baselineDirection = properties.getBaselineDirection();
        ligatures = properties.getLigatures();
        discretionaryLigatures = properties.getDiscretionaryLigatures();
        noBreak = properties.getNoBreak();
        fillFirst = properties.getFillFirst();
        characterDirection = properties.getCharacterDirection();
        verticalScale = properties.getVerticalScale();
        baselineShift = properties.getBaselineShift();
        horizontalScale = properties.getHorizontalScale();
        fontName = properties.getFontName();
        characterSet = properties.getCharacterSet();
        renderMode = properties.getRenderMode();
        outline = properties.isOutline();
        bold = properties.isBold();
        italic = properties.isItalic();
        smallCaps = properties.isSmallCaps();
        allCaps = properties.isAllCaps();
        superscript = properties.isSuperscript();
    }

    public int getFontIndex() {
        return fontIndex;
    }

    @Override
    public void setFontIndex(int value) {
        fontIndex = value;
    }

    @Override
    public Color getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(Color value) {
        fillColor = value;
    }

    @Override
    public boolean getFauxBold() {
        return fauxBold;
    }

    @Override
    public void setFauxBold(boolean value) {
        fauxBold = value;
    }

    @Override
    public double getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(double value) {
        fontSize = value;
    }

    @Override
    public boolean getFauxItalic() {
        return fauxItalic;
    }

    @Override
    public void setFauxItalic(boolean value) {
        fauxItalic = value;
    }

    @Override
    public int getKerning() {
        return kerning;
    }

    @Override
    public void setKerning(int value) {
        kerning = value;
    }

    @Override
    public boolean getAutoLeading() {
        return autoLeading;
    }

    @Override
    public void setAutoLeading(boolean value) {
        autoLeading = value;
    }

    @Override
    public double getLeading() {
        return leading;
    }

    @Override
    public void setLeading(double value) {
        leading = value;
    }

    @Override
    public Color getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(Color value) {
        strokeColor = value;
    }

    @Override
    public double getTracking() {
        return tracking;
    }

    @Override
    public void setTracking(double value) {
        tracking = value;
    }

    @Override
    public int getLanguage() {
        return language;
    }

    @Override
    public void setLanguage(int value) {
        language = value;
    }

    @Override
    public int getFontCaps() {
        return fontCaps;
    }

    @Override
    public void setFontCaps(int value) {
        fontCaps = value;
    }

    @Override
    public boolean getAutoKerning() {
        return autoKerning;
    }

    @Override
    public void setAutoKerning(boolean value) {
        autoKerning = value;
    }

    @Override
    public boolean getUnderline() {
        return underline;
    }

    @Override
    public void setUnderline(boolean value) {
        underline = value;
    }

    @Override
    public boolean getStrikethrough() {
        return strikethrough;
    }

    @Override
    public void setStrikethrough(boolean value) {
        strikethrough = value;
    }

    @Override
    public int getFontBaseline() {
        return fontBaseline;
    }

    @Override
    public void setFontBaseline(int value) {
        fontBaseline = value;
    }

    @Override
    public int getBaselineDirection() {
        return baselineDirection;
    }

    @Override
    public void setBaselineDirection(int value) {
        baselineDirection = value;
    }

    @Override
    public int getLigatures() {
        return ligatures;
    }

    @Override
    public void setLigatures(int value) {
        ligatures = value;
    }

    @Override
    public boolean getDiscretionaryLigatures() {
        return discretionaryLigatures;
    }

    @Override
    public void setDiscretionaryLigatures(boolean value) {
        discretionaryLigatures = value;
    }

    @Override
    public boolean getNoBreak() {
        return noBreak;
    }

    @Override
    public void setNoBreak(boolean value) {
        noBreak = value;
    }

    @Override
    public boolean getFillFirst() {
        return fillFirst;
    }

    @Override
    public void setFillFirst(boolean value) {
        fillFirst = value;
    }

    @Override
    public int getCharacterDirection() {
        return characterDirection;
    }

    @Override
    public void setCharacterDirection(int value) {
        characterDirection = value;
    }

    @Override
    public double getVerticalScale() {
        return verticalScale;
    }

    @Override
    public void setVerticalScale(double value) {
        verticalScale = value;
    }

    @Override
    public double getBaselineShift() {
        return baselineShift;
    }

    @Override
    public void setBaselineShift(double value) {
        baselineShift = value;
    }

    @Override
    public double getHorizontalScale() {
        return horizontalScale;
    }

    @Override
    public void setHorizontalScale(double value) {
        horizontalScale = value;
    }

    @Override
    public String getFontName() {
        return fontName;
    }

    @Override
    public void setFontName(String value) {
        fontName = value;
    }

    @Override
    public int getCharacterSet() {
        return characterSet;
    }

    @Override
    public void setCharacterSet(int value) {
        characterSet = value;
    }

    @Override
    public int getRenderMode() {
        return renderMode;
    }

    @Override
    public void setRenderMode(int value) {
        renderMode = value;
    }

    @Override
    public boolean isOutline() {
        return outline;
    }

    @Override
    public void setOutline(boolean value) {
        outline = value;
    }

    @Override
    public boolean isBold() {
        return bold;
    }

    @Override
    public void setBold(boolean value) {
        bold = value;
    }

    @Override
    public boolean isItalic() {
        return italic;
    }

    @Override
    public void setItalic(boolean value) {
        italic = value;
    }

    @Override
    public boolean isSmallCaps() {
        return smallCaps;
    }

    @Override
    public void setSmallCaps(boolean value) {
        smallCaps = value;
    }

    @Override
    public boolean isAllCaps() {
        return allCaps;
    }

    @Override
    public void setAllCaps(boolean value) {
        allCaps = value;
    }

    @Override
    public boolean isSuperscript() {
        return superscript;
    }

    @Override
    public void setSuperscript(boolean value) {
        superscript = value;
    }
}
