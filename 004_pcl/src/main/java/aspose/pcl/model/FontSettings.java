package aspose.pcl.model;

import java.util.HashMap;
import java.util.Map;

/**
 * PCL font tables: typeface numbers (ESC(s#T) to family names, and the standard point sizes.
 */
public class FontSettings
{
    private static final String DEFAULT_FONT = "Courier";

    private static final Map<Integer, String> TYPEFACES = new HashMap<Integer, String>();

    private static final float[] SIZES = { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 28, 36, 48, 72 };

    static
    {
        TYPEFACES.put(0, "Line Printer");
        TYPEFACES.put(3, "Courier");
        TYPEFACES.put(4, "Helvetica");
        TYPEFACES.put(5, "Times");
        TYPEFACES.put(6, "Letter Gothic");
        TYPEFACES.put(8, "Prestige");
        TYPEFACES.put(52, "Univers");
        TYPEFACES.put(4099, "Courier");
        TYPEFACES.put(4101, "CG Times");
        TYPEFACES.put(4102, "Letter Gothic");
        TYPEFACES.put(4113, "CG Omega");
        TYPEFACES.put(4116, "Coronet");
        TYPEFACES.put(4148, "Univers");
        TYPEFACES.put(4168, "Antique Olive");
        TYPEFACES.put(4197, "Garamond");
        TYPEFACES.put(16602, "Arial");
        TYPEFACES.put(16686, "Symbol");
        TYPEFACES.put(16901, "Times New Roman");
        TYPEFACES.put(31402, "Wingdings");
    }

    /**
     * The family name of a typeface number; unknown numbers give Courier, the PCL default.
     */
    public static String getFontName(int typeface)
    {
        String name = TYPEFACES.get(typeface);
        return name != null ? name : DEFAULT_FONT;
    }

    /**
     * The standard size at an index; an index outside the table gives the default 12 points.
     */
    public static Float getSize(int index)
    {
        if (index < 0 || index >= SIZES.length)
            return 12f;
        return SIZES[index];
    }
}
