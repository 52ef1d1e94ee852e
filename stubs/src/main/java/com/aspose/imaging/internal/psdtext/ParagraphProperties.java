package com.aspose.imaging.internal.psdtext;

/**
 * Stand-in for the imaging library's paragraph properties of PSD text, written from its
 * implementer DefaultParagraphProperties and the calls in 003_com: the paragraph settings of
 * the text engine.
 */
public interface ParagraphProperties {
    int getJustification();

    void setJustification(int value);

    double getFirstLineIndent();

    void setFirstLineIndent(double value);

    double getStartIndent();

    void setStartIndent(double value);

    double getEndIndent();

    void setEndIndent(double value);

    double getSpaceBefore();

    void setSpaceBefore(double value);

    double getSpaceAfter();

    void setSpaceAfter(double value);

    boolean isAutoHyphenate();

    void setAutoHyphenate(boolean value);

    int getHyphenatedWordSize();

    void setHyphenatedWordSize(int value);

    int getPreHyphen();

    void setPreHyphen(int value);

    int getPostHyphen();

    void setPostHyphen(int value);

    int getConsecutiveHyphens();

    void setConsecutiveHyphens(int value);

    double getZone();

    void setZone(double value);

    double[] getWordSpacing();

    void setWordSpacing(double[] value);

    double[] getLetterSpacing();

    void setLetterSpacing(double[] value);

    double[] getGlyphSpacing();

    void setGlyphSpacing(double[] value);

    double getHangingIndent();

    void setHangingIndent(double value);

    int getHyphenationMode();

    void setHyphenationMode(int value);

    boolean isHanging();

    void setHanging(boolean value);

    boolean isHyphenateCapitalizedWords();

    void setHyphenateCapitalizedWords(boolean value);

    int getTextDirection();

    void setTextDirection(int value);

    boolean isEveryLineComposer();

    void setEveryLineComposer(boolean value);

    void copyFrom(ParagraphProperties properties);

    boolean isEqualTo(ParagraphProperties properties);
}
