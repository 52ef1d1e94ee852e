package com.aspose.imaging.internal.colordata;

/**
 * Stand-in for the imaging library's key provider of PSD text-engine data, written from
 * ResourceKeys, CompressedResourceKeys (which implement it) and TextDataSerializer (which reads
 * keys through it). The serializer names some keys differently from the implementers; each such
 * name hands on to the implementers' member for the same item:
 * the text objects (runs), their text (stream), style and paragraph run lists with their lengths
 * (index keys), the style run features (character properties), the paragraph sheet (presence and
 * paragraph style), the default style, paragraph sheet and colour data (templates), the colour and
 * its values (unit keys), the names of the style and paragraph sheet properties (character and
 * paragraph keys) and the original normal features (character and paragraph data).
 */
public interface ResourceKeyProvider {
    String getResourcesKey();

    String getTextObjectsKey();

    String getFrameResourceKey();

    String getTextFrameSetKey();

    String getResourceKey();

    String getBezierPointsKey();

    String getFrameMatrixKey();

    String getTextModelKey();

    String getStyleRunKey();

    String getLengthKey();

    String getStyleFeaturesKey();

    String getParagraphRunKey();

    String getParagraphLengthKey();

    String getParagraphFeaturesKey();

    String getFeaturesKey();

    String getParagraphSheetKey();

    String getParagraphSheetAltKey();

    String getParagraphSheetAlt2Key();

    String getRunDataKey();

    String getColorKey();

    String getValuesKey();

    String getOriginalStyleFeaturesKey();

    String getOriginalParagraphFeaturesKey();

    String getStyleSheetName(int stylesheetId);

    String getParagraphSheetName(int paragraphSheetId);

    byte[] getDefaultStyleSheetData();

    byte[] getDefaultParagraphSheetData();

    byte[] getDefaultColorData();

    default String getRunsKey() {
        return getTextObjectsKey();
    }

    default String getStreamKey() {
        return getTextModelKey();
    }

    default String getCharacterRunsKey() {
        return getStyleRunKey();
    }

    default String getCharacterIndexKey() {
        return getLengthKey();
    }

    default String getCharacterPropsKey() {
        return getStyleFeaturesKey();
    }

    default String getCharacterKey(int id) {
        return getStyleSheetName(id);
    }

    default byte[] getCharacterTemplate() {
        return getDefaultStyleSheetData();
    }

    default String getParagraphRunsKey() {
        return getParagraphRunKey();
    }

    default String getStyleIndexKey() {
        return getParagraphLengthKey();
    }

    default String getPresenceKey() {
        return getParagraphSheetKey();
    }

    default String getParagraphStyleKey() {
        return getParagraphSheetAltKey();
    }

    default String getStyleDataKey() {
        return getParagraphSheetAlt2Key();
    }

    default String getPrimaryFontKey() {
        return getParagraphFeaturesKey();
    }

    default String getFallbackFontKey() {
        return getFeaturesKey();
    }

    default String getParagraphKey(int id) {
        return getParagraphSheetName(id);
    }

    default byte[] getParagraphTemplate() {
        return getDefaultParagraphSheetData();
    }

    default byte[] getColorTemplate() {
        return getDefaultColorData();
    }

    default String getUnitKey() {
        return getColorKey();
    }

    default String getUnitValuesKey() {
        return getValuesKey();
    }

    default String getCharacterDataKey() {
        return getOriginalStyleFeaturesKey();
    }

    default String getParagraphDataKey() {
        return getOriginalParagraphFeaturesKey();
    }
}
