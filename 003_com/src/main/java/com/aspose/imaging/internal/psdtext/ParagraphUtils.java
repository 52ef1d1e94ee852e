/*
 * Static helpers that compare and copy formatting between two objects, working only through their
 * interfaces. Any implementation of ParagraphProperties, CharacterProperties or TextRunProperties
 * can therefore take part. The equality checks compare colors with Color.op_Equality, doubles with
 * an absolute tolerance and the remaining values with ==. The copy methods move each value from
 * source to target through the target's setters. paragraphsEqual and copyParagraph cover the same
 * properties in the same order, so a property added to one belongs in the other as well.
 */
package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.collections.ArrayHelper;
import com.aspose.imaging.internal.runtime.MathHelper;
import com.aspose.imaging.internal.runtime.StringHelper;

public final class ParagraphUtils {
    /**
     * An absolute tolerance for doubles. 0.1 and 0.100001 differ by 1e-6 and count as equal, while
     * 0.1 and 0.10002 differ by 2e-5 and do not. Because it is absolute, the same 1e-5 applies to
     * a zone of 36.0 as to an indent of 0.1.
     */
    private static final double EPSILON = 1.0e-5;

    /**
     * Cannot be instantiated; every member is static.
     */
    private ParagraphUtils() {
    }

    /**
     * Neither argument may be null, because getters are called on both straight away. The chain of
     * && stops at the first mismatch. The spacing arrays are compared with ArrayHelper.areEqual
     * instead of the EPSILON test used for the scalar doubles.
     */
    public static boolean paragraphsEqual(ParagraphProperties a, ParagraphProperties b) {
        return a.getHyphenationMode() == b.getHyphenationMode()
                && a.isAutoHyphenate() == b.isAutoHyphenate()
                && MathHelper.abs(a.getHangingIndent() - b.getHangingIndent()) < EPSILON
                && a.isHyphenateCapitalizedWords() == b.isHyphenateCapitalizedWords()
                && a.getConsecutiveHyphens() == b.getConsecutiveHyphens()
                && a.isEveryLineComposer() == b.isEveryLineComposer()
                && MathHelper.abs(a.getFirstLineIndent() - b.getFirstLineIndent()) < EPSILON
                && ArrayHelper.areEqual(a.getGlyphSpacing(), b.getGlyphSpacing())
                && a.isHanging() == b.isHanging()
                && a.getHyphenatedWordSize() == b.getHyphenatedWordSize()
                && MathHelper.abs(a.getSpaceBefore() - b.getSpaceBefore()) < EPSILON
                && MathHelper.abs(a.getSpaceAfter() - b.getSpaceAfter()) < EPSILON
                && MathHelper.abs(a.getStartIndent() - b.getStartIndent()) < EPSILON
                && MathHelper.abs(a.getEndIndent() - b.getEndIndent()) < EPSILON
                && a.getTextDirection() == b.getTextDirection()
                && a.getJustification() == b.getJustification()
                && a.getPreHyphen() == b.getPreHyphen()
                && a.getPostHyphen() == b.getPostHyphen()
                && ArrayHelper.areEqual(a.getWordSpacing(), b.getWordSpacing())
                && MathHelper.abs(a.getZone() - b.getZone()) < EPSILON
                && ArrayHelper.areEqual(a.getLetterSpacing(), b.getLetterSpacing());
    }

    /**
     * Fill and stroke colors use Color.op_Equality. Font size, leading, both scales and baseline
     * shift use EPSILON, and each other property uses ==. The font name is not compared, so runs
     * that differ only in font name count as equal.
     */
    public static boolean charactersEqual(CharacterProperties a, CharacterProperties b) {
        return Color.op_Equality(a.getFillColor(), b.getFillColor())
                && a.getFauxBold() == b.getFauxBold()
                && MathHelper.abs(a.getFontSize() - b.getFontSize()) < EPSILON
                && a.getFauxItalic() == b.getFauxItalic()
                && a.getKerning() == b.getKerning()
                && a.getAutoLeading() == b.getAutoLeading()
                && MathHelper.abs(a.getLeading() - b.getLeading()) < EPSILON
                && Color.op_Equality(a.getStrokeColor(), b.getStrokeColor())
                && a.getTracking() == b.getTracking()
                && a.getLanguage() == b.getLanguage()
                && a.getFontCaps() == b.getFontCaps()
                && a.getAutoKerning() == b.getAutoKerning()
                && a.getUnderline() == b.getUnderline()
                && a.getStrikethrough() == b.getStrikethrough()
                && a.getFontBaseline() == b.getFontBaseline()
                && a.getBaselineDirection() == b.getBaselineDirection()
                && a.getLigatures() == b.getLigatures()
                && a.getDiscretionaryLigatures() == b.getDiscretionaryLigatures()
                && a.getNoBreak() == b.getNoBreak()
                && a.getFillFirst() == b.getFillFirst()
                && a.getCharacterDirection() == b.getCharacterDirection()
                && MathHelper.abs(a.getVerticalScale() - b.getVerticalScale()) < EPSILON
                && MathHelper.abs(a.getBaselineShift() - b.getBaselineShift()) < EPSILON
                && MathHelper.abs(a.getHorizontalScale() - b.getHorizontalScale()) < EPSILON;
    }

    /**
     * Copies character formatting from source to target. The font name is copied only when the
     * source has a non-null, non-empty name. Otherwise the target keeps the name it already had,
     * so a source without a font name leaves the target's name untouched.
     */
    public static void copyTextFormat(TextRunProperties target, TextRunProperties source) {
        target.setFillColor(source.getFillColor());
        target.setFauxBold(source.getFauxBold());
        target.setFontSize(source.getFontSize());
        target.setFauxItalic(source.getFauxItalic());
        target.setKerning(source.getKerning());
        target.setAutoLeading(source.getAutoLeading());
        target.setLeading(source.getLeading());
        target.setStrokeColor(source.getStrokeColor());
        target.setTracking(source.getTracking());
        target.setFontCaps(source.getFontCaps());
        target.setAutoKerning(source.getAutoKerning());
        target.setUnderline(source.getUnderline());
        target.setStrikethrough(source.getStrikethrough());
        target.setFontBaseline(source.getFontBaseline());
        target.setHorizontalScale(source.getHorizontalScale());
        target.setBaselineDirection(source.getBaselineDirection());
        target.setLigatures(source.getLigatures());
        target.setDiscretionaryLigatures(source.getDiscretionaryLigatures());
        target.setNoBreak(source.getNoBreak());
        target.setFillFirst(source.getFillFirst());
        target.setVerticalScale(source.getVerticalScale());
        target.setBaselineShift(source.getBaselineShift());
        target.setLanguage(source.getLanguage());
        target.setCharacterDirection(source.getCharacterDirection());
        if(!StringHelper.isNullOrEmpty(source.getFontName()))
        {
        	target.setFontName(source.getFontName());
        }
    }

    /**
     * Copies paragraph formatting through the target's setters, so the target's own checks apply.
     * With a DefaultParagraphProperties target, a bad spacing array in the source throws after the
     * earlier properties were already overwritten. Arrays are handed over as they are, so when
     * both sides are DefaultParagraphProperties the two objects end up holding the same spacing
     * arrays.
     */
    public static void copyParagraph(ParagraphProperties target, ParagraphProperties source) {
        target.setHyphenationMode(source.getHyphenationMode());
        target.setAutoHyphenate(source.isAutoHyphenate());
        target.setHangingIndent(source.getHangingIndent());
        target.setHyphenateCapitalizedWords(source.isHyphenateCapitalizedWords());
        target.setConsecutiveHyphens(source.getConsecutiveHyphens());
        target.setEveryLineComposer(source.isEveryLineComposer());
        target.setFirstLineIndent(source.getFirstLineIndent());
        target.setGlyphSpacing(source.getGlyphSpacing());
        target.setHanging(source.isHanging());
        target.setHyphenatedWordSize(source.getHyphenatedWordSize());
        target.setSpaceBefore(source.getSpaceBefore());
        target.setSpaceAfter(source.getSpaceAfter());
        target.setStartIndent(source.getStartIndent());
        target.setEndIndent(source.getEndIndent());
        target.setTextDirection(source.getTextDirection());
        target.setJustification(source.getJustification());
        target.setPreHyphen(source.getPreHyphen());
        target.setPostHyphen(source.getPostHyphen());
        target.setWordSpacing(source.getWordSpacing());
        target.setZone(source.getZone());
        target.setLetterSpacing(source.getLetterSpacing());
    }
}
