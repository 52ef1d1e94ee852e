/*
 * Collects the fields of a downloaded font's descriptor through setters, then works out the family
 * name to show from those fields. The header format is fixed at construction and cannot change.
 * Every other field stays at its zero, false or null default until it is set. Subclasses for
 * bitmap and TrueType fonts pass their format through the constructor and add their own fields.
 */
package aspose.pcl.font;

/**
 * The font descriptor of a downloaded font (ESC )s#W), as read by a font codec.
 */
public class SoftFontHeader
{
    /**
     * Final and set only by the constructor; getHeaderFormat and getFormat both return it.
     */
    private final SoftFontHeaderFormat headerFormat;
    private short baselinePosition;
    private short cellWidth;
    private short cellHeight;
    /**
     * Text fields such as orientation, posture, serifStyle, quality and placement take whatever
     * string is set. For example, FontValues.toOrientation keeps only the low two bits of its
     * value, so 5 gives Landscape.
     */
    private String orientation;
    private boolean fixedPitch;
    /**
     * Holds a name like the one FontValues.toSymbolSet builds: 341 gives 341 / 32 = 10 and 341 %
     * 32 = 21, and 21 plus 64 is U, so the name is 10U.
     */
    private String symbolSet;
    private short pitch;
    private short height;
    private short xHeight;
    /**
     * Kept as a signed int. FontValues.toWidthType and toStrokeWeight cast to a byte, so 0xFB
     * becomes -5 rather than 251.
     */
    private int widthType;
    private String posture;
    private String appearanceWidth;
    private int structure;
    private int strokeWeight;
    private int fontDescriptor;
    private Typeface typeface;
    private String serifStyle;
    private String quality;
    private String placement;
    private short underlinePosition;
    private short underlineThickness;
    private short textHeight;
    private short textWidth;
    private short pitchExtended;
    private short heightExtended;
    private short capHeight;
    private int fontNumber;
    private boolean nativeFont;
    private char vendorCode;
    private String fontName;
    private String copyright;
    private int[] firstCodes;
    private int[] lastCodes;
    private int[] unprintableCodes;

    public SoftFontHeader(SoftFontHeaderFormat headerFormat)
    {
        this.headerFormat = headerFormat;
    }

    public SoftFontHeaderFormat getHeaderFormat()
    {
        return headerFormat;
    }

    public SoftFontHeaderFormat getFormat()
    {
        return headerFormat;
    }

    /**
     * The family the font is shown with: its name from the header, else the name of its
     * typeface number.
     */
    public String getFamilyName()
    {
        // Takes the header's own name first, but only when it is non-empty; an empty string counts
        // like null.
        if (fontName != null && fontName.length() > 0)
        {
            return fontName;
        }
        // Otherwise the typeface table decides: typeface 4101 gives CG Times, while a number
        // missing from the table gives null from getName and falls through.
        if (typeface != null && typeface.getName() != null)
        {
            return typeface.getName();
        }
        // Final fallback when neither a name nor a known typeface is present.
        return "Courier New";
    }

    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }

    public void setHeight(short height)
    {
        this.height = height;
    }

    public void setPitch(short pitch)
    {
        this.pitch = pitch;
    }

    public void setFixedPitch(boolean fixedPitch)
    {
        this.fixedPitch = fixedPitch;
    }

    public void setSymbolSet(String symbolSet)
    {
        this.symbolSet = symbolSet;
    }

    public void setBaselinePosition(short baselinePosition)
    {
        this.baselinePosition = baselinePosition;
    }

    public void setCellWidth(short cellWidth)
    {
        this.cellWidth = cellWidth;
    }

    public void setCellHeight(short cellHeight)
    {
        this.cellHeight = cellHeight;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public void setXHeight(short xHeight)
    {
        this.xHeight = xHeight;
    }

    public void setWidthType(int widthType)
    {
        this.widthType = widthType;
    }

    public void setPosture(String posture)
    {
        this.posture = posture;
    }

    public void setAppearanceWidth(String appearanceWidth)
    {
        this.appearanceWidth = appearanceWidth;
    }

    public void setStructure(int structure)
    {
        this.structure = structure;
    }

    public void setStrokeWeight(int strokeWeight)
    {
        this.strokeWeight = strokeWeight;
    }

    public void setFontDescriptor(int fontDescriptor)
    {
        this.fontDescriptor = fontDescriptor;
    }

    public void setTypeface(Typeface typeface)
    {
        this.typeface = typeface;
    }

    public void setSerifStyle(String serifStyle)
    {
        this.serifStyle = serifStyle;
    }

    public void setQuality(String quality)
    {
        this.quality = quality;
    }

    public void setPlacement(String placement)
    {
        this.placement = placement;
    }

    public void setUnderlinePosition(short underlinePosition)
    {
        this.underlinePosition = underlinePosition;
    }

    public void setUnderlineThickness(short underlineThickness)
    {
        this.underlineThickness = underlineThickness;
    }

    public void setTextHeight(short textHeight)
    {
        this.textHeight = textHeight;
    }

    public void setTextWidth(short textWidth)
    {
        this.textWidth = textWidth;
    }

    public void setPitchExtended(short pitchExtended)
    {
        this.pitchExtended = pitchExtended;
    }

    public void setHeightExtended(short heightExtended)
    {
        this.heightExtended = heightExtended;
    }

    public void setCapHeight(short capHeight)
    {
        this.capHeight = capHeight;
    }

    public void setFontNumber(int fontNumber)
    {
        this.fontNumber = fontNumber;
    }

    public void setNative(boolean nativeFont)
    {
        this.nativeFont = nativeFont;
    }

    public void setVendorCode(char vendorCode)
    {
        this.vendorCode = vendorCode;
    }

    public void setCopyright(String copyright)
    {
        this.copyright = copyright;
    }

    /**
     * Stores the array itself. FontType's getters already return clones, so an array taken from
     * there is not shared with the enum constant.
     */
    public void setFirstCodes(int[] firstCodes)
    {
        this.firstCodes = firstCodes;
    }

    public void setLastCodes(int[] lastCodes)
    {
        this.lastCodes = lastCodes;
    }

    public void setUnprintableCodes(int[] unprintableCodes)
    {
        this.unprintableCodes = unprintableCodes;
    }
}
