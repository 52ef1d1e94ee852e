/*
 * Holds one property value decoded from raw data: its tag, the offset and length where it was
 * found, a private copy of the raw bytes, the text, number and date-time decodings, and a
 * confidence and source label. Nulls are normalised at construction, so the string getters and the
 * raw array are never null. Type checks read the low 16 bits of rawTag. getBestText picks one
 * display string, which is used in turn by hasUsefulValue and toString.
 */
package com.jalnotor.engine.advanced;

import java.util.Arrays;

/**
 * A single decoded MAPI property value.
 */
public class PropertyValue {

    private final PropertyTag propertyTag;
    private final int rawTag;
    /**
     * offset and length are stored as given and are not checked against rawValue.length.
     */
    private final int offset;
    private final int length;
    private final byte[] rawValue;
    private final String decodedText;
    private final Long decodedLong;
    private final String decodedDateTime;
    private final double confidence;
    private final String source;

    public PropertyValue(PropertyTag propertyTag,
                         int rawTag,
                         int offset,
                         int length,
                         byte[] rawValue,
                         String decodedText,
                         Long decodedLong,
                         String decodedDateTime,
                         double confidence,
                         String source) {
        this.propertyTag = propertyTag;
        this.rawTag = rawTag;
        this.offset = offset;
        this.length = length;
        // Cloning keeps later changes to the caller's array out of this object; null becomes an
        // empty array, so rawValue.length is always safe to read.
        this.rawValue = rawValue == null ? new byte[0] : rawValue.clone();
        this.decodedText = decodedText == null ? "" : decodedText;
        // Unlike the string fields, decodedLong stays null when no number was decoded.
        this.decodedLong = decodedLong;
        this.decodedDateTime = decodedDateTime == null ? "" : decodedDateTime;
        this.confidence = confidence;
        this.source = source == null ? "" : source;
    }

    public PropertyTag getPropertyTag() {
        return propertyTag;
    }

    public int getRawTag() {
        return rawTag;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * Both raw getters return fresh copies, so callers cannot alter the stored bytes.
     */
    public byte[] getRawValue() {
        return rawValue.clone();
    }

    public byte[] getRawData() {
        return rawValue.clone();
    }

    public String getDecodedText() {
        return decodedText;
    }

    public Long getDecodedLong() {
        return decodedLong;
    }

    public String getDecodedDateTime() {
        return decodedDateTime;
    }

    public double getConfidence() {
        return confidence;
    }

    public String getSource() {
        return source;
    }

    /**
     * The type comes from rawTag rather than propertyTag, so it still works when propertyTag is
     * null for an unrecognised tag; for example, 0x0037001F yields 0x001F.
     */
    public int getPropertyType() {
        return rawTag & 0xFFFF;
    }

    public boolean isStringLike() {
        int type = getPropertyType();
        return type == 0x001E || type == 0x001F;
    }

    public boolean isSysTime() {
        return getPropertyType() == 0x0040;
    }

    /**
     * Uses its own list of type codes, which differs from PropertyTag.isLongLike.
     */
    public boolean isIntegerLike() {
        int type = getPropertyType();
        return type == 0x0003 || type == 0x0014;
    }

    public boolean isBinary() {
        return getPropertyType() == 0x0102;
    }

    public String asString() {
        return decodedText == null ? "" : decodedText;
    }

    public String asDateTimeString() {
        return decodedDateTime == null ? "" : decodedDateTime;
    }

    public Long asLong() {
        return decodedLong;
    }

    /**
     * Prefers the decoding that matches the type, then falls back to any non-empty text, then the
     * date-time, then the number. For example, type 0x0040 with date "d" and text "t" returns "d",
     * while a binary value with text "t" falls through to "t".
     */
    public String getBestText() {
        if (isStringLike() && decodedText != null && !decodedText.isEmpty()) {
            return decodedText;
        }
        if (isSysTime() && decodedDateTime != null && !decodedDateTime.isEmpty()) {
            return decodedDateTime;
        }
        if (isIntegerLike() && decodedLong != null) {
            return String.valueOf(decodedLong);
        }
        if (decodedText != null && !decodedText.isEmpty()) {
            return decodedText;
        }
        if (decodedDateTime != null && !decodedDateTime.isEmpty()) {
            return decodedDateTime;
        }
        if (decodedLong != null) {
            return String.valueOf(decodedLong);
        }
        return "";
    }

    /**
     * A value still counts as useful when nothing was decoded, as long as at least one raw byte
     * was kept.
     */
    public boolean hasUsefulValue() {
        return !getBestText().isEmpty() || rawValue.length > 0;
    }

    @Override
    public String toString() {
        // The preview shows at most the first eight raw bytes; shorter arrays are shown whole.
        return "PropertyValue{" +
                "propertyTag=" + propertyTag +
                ", rawTag=" + rawTag +
                ", offset=" + offset +
                ", length=" + length +
                ", bestText='" + getBestText() + '\'' +
                ", confidence=" + confidence +
                ", source='" + source + '\'' +
                ", rawValuePreview=" + Arrays.toString(Arrays.copyOf(rawValue, Math.min(rawValue.length, 8))) +
                '}';
    }
}
