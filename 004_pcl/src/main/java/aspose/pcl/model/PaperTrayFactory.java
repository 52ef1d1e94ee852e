package aspose.pcl.model;

import com.aspose.foundation.rendering.ApsPaperTray;

import java.util.HashMap;
import java.util.Map;

/**
 * PCL paper sizes (ESC&l#A) and paper sources (ESC&l#H): the page frames and trays they give.
 */
public class PaperTrayFactory
{
    private static final int LETTER = 2;

    /** Portrait width, height and logical page left offset, in points, by paper size code. */
    private static final Map<Integer, float[]> SIZES = new HashMap<Integer, float[]>();

    private static final Map<Integer, String> SOURCES = new HashMap<Integer, String>();

    static
    {
        SIZES.put(1, new float[] { 522, 756, 18 });     // Executive
        SIZES.put(2, new float[] { 612, 792, 18 });     // Letter
        SIZES.put(3, new float[] { 612, 1008, 18 });    // Legal
        SIZES.put(6, new float[] { 792, 1224, 18 });    // Ledger
        SIZES.put(25, new float[] { 420, 595, 17 });    // A5
        SIZES.put(26, new float[] { 595, 842, 17 });    // A4
        SIZES.put(27, new float[] { 842, 1191, 17 });   // A3
        SIZES.put(80, new float[] { 279, 540, 18 });    // Monarch envelope
        SIZES.put(81, new float[] { 297, 684, 18 });    // Com-10 envelope
        SIZES.put(90, new float[] { 312, 624, 17 });    // DL envelope
        SIZES.put(91, new float[] { 459, 649, 17 });    // C5 envelope
        SIZES.put(100, new float[] { 499, 709, 17 });   // B5 envelope

        SOURCES.put(1, "UpperTray");
        SOURCES.put(2, "ManualFeed");
        SOURCES.put(3, "ManualEnvelopeFeed");
        SOURCES.put(4, "LowerTray");
        SOURCES.put(5, "LargeCapacityTray");
        SOURCES.put(6, "EnvelopeFeeder");
        SOURCES.put(7, "AutomaticSheetFeed");
    }

    private static float[] size(int pageSize)
    {
        float[] size = SIZES.get(pageSize);
        return size != null ? size : SIZES.get(LETTER);
    }

    /**
     * The page of a paper size in an orientation; the landscape orientations (odd codes) swap
     * width and height. An unknown size code gives a letter page under that code.
     */
    public static PageFrame createPageFormat(int pageSize, int orientation)
    {
        float[] size = size(pageSize);
        if (orientation % 2 == 1)
            return new PageFrame(pageSize, orientation, size[1], size[0], size[2], 0);
        return new PageFrame(pageSize, orientation, size[0], size[1], size[2], 0);
    }

    /**
     * The given tray loaded with another paper size, in portrait.
     */
    public static ApsPaperTray forPaperSize(int pageSize, ApsPaperTray tray)
    {
        float[] size = size(pageSize);
        return new ApsPaperTray(tray.getName(), tray.getSource(), pageSize, size[0], size[1], size[2]);
    }

    /**
     * The tray of a paper source code, holding letter paper; null for 0 (eject) and unknown codes.
     */
    public static ApsPaperTray forPaperSource(int source)
    {
        String name = SOURCES.get(source);
        if (name == null)
            return null;
        float[] size = size(LETTER);
        return new ApsPaperTray(name, source, LETTER, size[0], size[1], size[2]);
    }
}
