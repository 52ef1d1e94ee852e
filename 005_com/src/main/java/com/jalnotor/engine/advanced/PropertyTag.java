/*
 * Catalogues the MAPI property tags the engine recognises, each pairing a 16-bit property id with
 * a 16-bit type code, two names and two classification flags. Each constant is built through the
 * private factory, which packs id and type into one raw tag. The static block then indexes every
 * registered constant by that raw tag in an unmodifiable map. Callers resolve a tag read from data
 * with fromRawTag and print raw values with formatRawTag, while the is* predicates classify a tag
 * by its type code alone.
 */
package com.jalnotor.engine.advanced;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one known MAPI property tag and its type.
 *
 * A raw MAPI tag is usually displayed like 0x0037001F:
 * the upper 16 bits are the property id and the lower 16 bits are the MAPI
 * type. For example, PR_SUBJECT_W is id 0x0037 with type PT_UNICODE (0x001F).
 */
public final class PropertyTag {

    /**
     * Type codes occupy the low 16 bits of a raw tag; the is* predicates below compare
     * propertyType against these values.
     */
    public static final int PT_SHORT = 0x0002;
    public static final int PT_LONG = 0x0003;
    public static final int PT_BOOLEAN = 0x000B;
    public static final int PT_STRING8 = 0x001E;
    public static final int PT_UNICODE = 0x001F;
    public static final int PT_SYSTIME = 0x0040;
    public static final int PT_BINARY = 0x0102;

    private final int propertyId;
    private final int propertyType;
    private final int rawTag;
    private final String canonicalName;
    private final String displayName;
    /**
     * textual and timeLike are passed in per constant rather than derived from the type; for
     * example, PR_HTML is binary with both flags false, and only the two PT_SYSTIME constants set
     * timeLike.
     */
    private final boolean textual;
    private final boolean timeLike;

    /**
     * Filled exactly once by the static block and keyed by the packed raw tag, so lookups must
     * match both id and type.
     */
    private static final Map<Integer, PropertyTag> BY_RAW_TAG;

    private PropertyTag(int propertyId,
                        int propertyType,
                        String canonicalName,
                        String displayName,
                        boolean textual,
                        boolean timeLike) {
        this.propertyId = propertyId;
        this.propertyType = propertyType;
        // Masking keeps only the low 16 bits of each part, so larger inputs are truncated; for
        // PR_SUBJECT_W, (0x0037 << 16) | 0x001F gives 0x0037001F.
        this.rawTag = ((propertyId & 0xFFFF) << 16) | (propertyType & 0xFFFF);
        this.canonicalName = canonicalName;
        this.displayName = displayName;
        this.textual = textual;
        this.timeLike = timeLike;
    }

    /**
     * Sole factory used by the constants below; it adds nothing beyond calling the constructor.
     */
    private static PropertyTag of(int propertyId,
                                  int propertyType,
                                  String canonicalName,
                                  String displayName,
                                  boolean textual,
                                  boolean timeLike) {
        return new PropertyTag(propertyId, propertyType, canonicalName, displayName, textual, timeLike);
    }

    // ==== Known MS-PST / MAPI property tags ====
    public static final PropertyTag PR_SUBJECT_W =
            of(0x0037, PT_UNICODE, "PR_SUBJECT_W", "Subject", true, false);

    /**
     * Shares id 0x0037 with PR_SUBJECT_W but uses type PT_STRING8, so its raw tag is 0x0037001E
     * and both variants are kept as separate map entries.
     */
    public static final PropertyTag PR_SUBJECT_A =
            of(0x0037, PT_STRING8, "PR_SUBJECT_A", "Subject", true, false);

    public static final PropertyTag PR_BODY_W =
            of(0x1000, PT_UNICODE, "PR_BODY_W", "Body", true, false);

    public static final PropertyTag PR_BODY_A =
            of(0x1000, PT_STRING8, "PR_BODY_A", "Body", true, false);

    public static final PropertyTag PR_RTF_COMPRESSED =
            of(0x1009, PT_BINARY, "PR_RTF_COMPRESSED", "RTF Compressed", false, false);

    public static final PropertyTag PR_HTML =
            of(0x1013, PT_BINARY, "PR_HTML", "HTML Body", false, false);

    public static final PropertyTag PR_MESSAGE_CLASS_W =
            of(0x001A, PT_UNICODE, "PR_MESSAGE_CLASS_W", "Message Class", true, false);

    public static final PropertyTag PR_MESSAGE_CLASS_A =
            of(0x001A, PT_STRING8, "PR_MESSAGE_CLASS_A", "Message Class", true, false);

    public static final PropertyTag PR_SENDER_NAME_W =
            of(0x0C1A, PT_UNICODE, "PR_SENDER_NAME_W", "Sender Name", true, false);

    public static final PropertyTag PR_SENDER_NAME_A =
            of(0x0C1A, PT_STRING8, "PR_SENDER_NAME_A", "Sender Name", true, false);

    public static final PropertyTag PR_SENDER_EMAIL_ADDRESS_W =
            of(0x0C1F, PT_UNICODE, "PR_SENDER_EMAIL_ADDRESS_W", "Sender Email", true, false);

    public static final PropertyTag PR_SENDER_EMAIL_ADDRESS_A =
            of(0x0C1F, PT_STRING8, "PR_SENDER_EMAIL_ADDRESS_A", "Sender Email", true, false);

    public static final PropertyTag PR_SENT_REPRESENTING_NAME_W =
            of(0x0042, PT_UNICODE, "PR_SENT_REPRESENTING_NAME_W", "Sent Representing Name", true, false);

    public static final PropertyTag PR_SENT_REPRESENTING_NAME_A =
            of(0x0042, PT_STRING8, "PR_SENT_REPRESENTING_NAME_A", "Sent Representing Name", true, false);

    public static final PropertyTag PR_SENT_REPRESENTING_EMAIL_ADDRESS_W =
            of(0x0065, PT_UNICODE, "PR_SENT_REPRESENTING_EMAIL_ADDRESS_W", "Sent Representing Email", true, false);

    public static final PropertyTag PR_SENT_REPRESENTING_EMAIL_ADDRESS_A =
            of(0x0065, PT_STRING8, "PR_SENT_REPRESENTING_EMAIL_ADDRESS_A", "Sent Representing Email", true, false);

    public static final PropertyTag PR_DISPLAY_TO_W =
            of(0x0E04, PT_UNICODE, "PR_DISPLAY_TO_W", "Display To", true, false);

    public static final PropertyTag PR_DISPLAY_TO_A =
            of(0x0E04, PT_STRING8, "PR_DISPLAY_TO_A", "Display To", true, false);

    public static final PropertyTag PR_DISPLAY_CC_W =
            of(0x0E03, PT_UNICODE, "PR_DISPLAY_CC_W", "Display Cc", true, false);

    public static final PropertyTag PR_DISPLAY_CC_A =
            of(0x0E03, PT_STRING8, "PR_DISPLAY_CC_A", "Display Cc", true, false);

    public static final PropertyTag PR_DISPLAY_BCC_W =
            of(0x0E02, PT_UNICODE, "PR_DISPLAY_BCC_W", "Display Bcc", true, false);

    public static final PropertyTag PR_DISPLAY_BCC_A =
            of(0x0E02, PT_STRING8, "PR_DISPLAY_BCC_A", "Display Bcc", true, false);

    public static final PropertyTag PR_TRANSPORT_MESSAGE_HEADERS_W =
            of(0x007D, PT_UNICODE, "PR_TRANSPORT_MESSAGE_HEADERS_W", "Transport Headers", true, false);

    public static final PropertyTag PR_TRANSPORT_MESSAGE_HEADERS_A =
            of(0x007D, PT_STRING8, "PR_TRANSPORT_MESSAGE_HEADERS_A", "Transport Headers", true, false);

    public static final PropertyTag PR_MESSAGE_DELIVERY_TIME =
            of(0x0E06, PT_SYSTIME, "PR_MESSAGE_DELIVERY_TIME", "Delivery Time", false, true);

    public static final PropertyTag PR_CLIENT_SUBMIT_TIME =
            of(0x0039, PT_SYSTIME, "PR_CLIENT_SUBMIT_TIME", "Client Submit Time", false, true);

    public static final PropertyTag PR_RECEIVED_BY_EMAIL_ADDRESS_W = null;

    public static final PropertyTag PR_RECEIVED_BY_EMAIL_ADDRESS_A = null;

    static {
        // This block must stay after the constant declarations, because static initialisers run in
        // source order; placed earlier, register would receive null and throw a
        // NullPointerException at getRawTag. LinkedHashMap keeps registration order, which
        // knownTags exposes when iterated.
        LinkedHashMap<Integer, PropertyTag> map = new LinkedHashMap<>();
        register(map, PR_SUBJECT_W);
        register(map, PR_SUBJECT_A);
        register(map, PR_BODY_W);
        register(map, PR_BODY_A);
        register(map, PR_RTF_COMPRESSED);
        register(map, PR_HTML);
        register(map, PR_MESSAGE_CLASS_W);
        register(map, PR_MESSAGE_CLASS_A);
        register(map, PR_SENDER_NAME_W);
        register(map, PR_SENDER_NAME_A);
        register(map, PR_SENDER_EMAIL_ADDRESS_W);
        register(map, PR_SENDER_EMAIL_ADDRESS_A);
        register(map, PR_SENT_REPRESENTING_NAME_W);
        register(map, PR_SENT_REPRESENTING_NAME_A);
        register(map, PR_SENT_REPRESENTING_EMAIL_ADDRESS_W);
        register(map, PR_SENT_REPRESENTING_EMAIL_ADDRESS_A);
        register(map, PR_DISPLAY_TO_W);
        register(map, PR_DISPLAY_TO_A);
        register(map, PR_DISPLAY_CC_W);
        register(map, PR_DISPLAY_CC_A);
        register(map, PR_DISPLAY_BCC_W);
        register(map, PR_DISPLAY_BCC_A);
        register(map, PR_TRANSPORT_MESSAGE_HEADERS_W);
        register(map, PR_TRANSPORT_MESSAGE_HEADERS_A);
        register(map, PR_MESSAGE_DELIVERY_TIME);
        register(map, PR_CLIENT_SUBMIT_TIME);
        // Wrapping stops callers of knownTags from adding or removing entries.
        BY_RAW_TAG = Collections.unmodifiableMap(map);
    }

    private static void register(Map<Integer, PropertyTag> map, PropertyTag tag) {
        // On a duplicate raw tag, put replaces the earlier constant but keeps the key's first
        // insertion position.
        map.put(tag.getRawTag(), tag);
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public int getRawTag() {
        return rawTag;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isTextual() {
        return textual;
    }

    public boolean isTimeLike() {
        return timeLike;
    }

    /**
     * Every type predicate reads only propertyType, independent of the textual and timeLike flags.
     */
    public boolean isUnicodeString() {
        return propertyType == PT_UNICODE;
    }

    public boolean isString8() {
        return propertyType == PT_STRING8;
    }

    public boolean isStringLike() {
        return propertyType == PT_UNICODE || propertyType == PT_STRING8;
    }

    /**
     * Counts both PT_SHORT and PT_LONG as long-like; booleans and times are excluded.
     */
    public boolean isLongLike() {
        return propertyType == PT_SHORT || propertyType == PT_LONG;
    }

    public boolean isBinary() {
        return propertyType == PT_BINARY;
    }

    /**
     * Returns null for any unregistered raw tag, including a known id paired with another type;
     * for example, 0x00370102 finds nothing.
     */
    public static PropertyTag fromRawTag(int rawTag) {
        return BY_RAW_TAG.get(rawTag);
    }

    public static Map<Integer, PropertyTag> knownTags() {
        return BY_RAW_TAG;
    }

    /**
     * %08X pads to eight upper-case hex digits and prints negative ints as their two's-complement
     * bits; for example, 0x37001F becomes "0x0037001F".
     */
    public static String formatRawTag(int rawTag) {
        return String.format("0x%08X", rawTag);
    }

    @Override
    public String toString() {
        // Produces, for example, "PR_SUBJECT_W[0x0037001F]".
        return canonicalName + "[" + formatRawTag(rawTag) + "]";
    }
}
