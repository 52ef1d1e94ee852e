package aspose.pcl.font;

import java.util.HashMap;
import java.util.Map;

/**
 * A typeface family number of a font header, with the family name of the common ones.
 */
public class Typeface
{
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static
    {
        NAMES.put(0, "Line Printer");
        NAMES.put(3, "Courier");
        NAMES.put(4, "Helvetica");
        NAMES.put(5, "Times Roman");
        NAMES.put(6, "Letter Gothic");
        NAMES.put(4099, "Courier");
        NAMES.put(4101, "CG Times");
        NAMES.put(4148, "Univers");
        NAMES.put(16602, "Arial");
        NAMES.put(16901, "Times New Roman");
    }

    private final int value;

    private Typeface(int value)
    {
        this.value = value;
    }

    public static Typeface fromValue(int value)
    {
        return new Typeface(value);
    }

    /**
     * The family name, or null for a number not in the table.
     */
    public String getName()
    {
        return NAMES.get(value);
    }

    public String toString()
    {
        String name = getName();
        return name != null ? name : String.valueOf(value);
    }
}
