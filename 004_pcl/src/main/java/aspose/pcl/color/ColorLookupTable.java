package aspose.pcl.color;

import aspose.pcl.document.PclColorSpaceType;

import java.util.Arrays;

/**
 * A colour lookup table (ESC *l#W): 256 entries for each of the three components of its colour
 * space. The empty table switches lookup off.
 */
public class ColorLookupTable implements Cloneable {
    private final PclColorSpaceType colorSpace;
    private final byte[] table;

    public ColorLookupTable() {
        this(null, new byte[0]);
    }

    public ColorLookupTable(PclColorSpaceType colorSpace, byte[] table) {
        this.colorSpace = colorSpace;
        this.table = table;
    }

    @Override
    public Object clone() {
        return new ColorLookupTable(colorSpace, table.clone());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorLookupTable)) return false;
        ColorLookupTable other = (ColorLookupTable) o;
        return colorSpace == other.colorSpace && Arrays.equals(table, other.table);
    }

    @Override
    public int hashCode() {
        return 31 * (colorSpace == null ? 0 : colorSpace.hashCode()) + Arrays.hashCode(table);
    }
}
