/*
 * Detects the skew angle of an image region with a Hough transform over dark-to-light vertical
 * edges. As the base class supplies pixel spans, accumulateEdges finds each dark pixel that has a
 * light pixel below it, and houghVote adds one vote per angle into an accumulator indexed by rho
 * and angle. PixelSet carries the dark pixels of a span's last row over to the next span, so edges
 * that cross a span boundary still vote. processSpans then takes the strongest cells with
 * findPeaks and passes them to estimateAngle, which averages their angles without outliers; the
 * result is read through getSkewAngle. The cosine and sine tables are static and are shared by all
 * instances.
 */
package com.aspose.imaging.internal.deskew;

import com.aspose.imaging.Point;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.Size;
import com.aspose.imaging.internal.collections.DoubleList;
import com.aspose.imaging.internal.core.lazy.Lazy;
import com.aspose.imaging.internal.dictionaries.IntDictionary;
import com.aspose.imaging.internal.edges.EdgeProcessor;
import com.aspose.imaging.internal.lang.Operators;
import com.aspose.imaging.internal.memory.ClosableIntList;
import com.aspose.imaging.internal.memory.IntList;
import com.aspose.imaging.internal.raster.PixelSpan;
import com.aspose.imaging.internal.runtime.Convert;
import com.aspose.imaging.internal.runtime.MathHelper;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.IGenericEnumerable;

import java.util.Iterator;

/**
 * Implements the skew detection routine based on Hough transformation
 */
public class SkewDetector extends EdgeProcessor {
    private static final double minAngle = -45;
    private static final double maxAngle = 45;
    /**
     * With 0.2 added repeatedly in floating point, the number of angles comes from the static loop
     * rather than a formula, and houghVote repeats the same loop so each theta matches a table
     * entry.
     */
    private static final double angleStep = 0.2;

    private static final int peakCount = 20;
    private static final int angleCount;

    private static final double[] cosTable;
    private static final double[] sinTable;

    /**
     * Field initializers run after the super constructor, so the bounds are already set.
     * Subtracting this value adds the width to rho, which keeps rho non-negative because -x*sin
     * never goes below about -0.707 times the width.
     */
    private final double rhoOffset = -getBounds().getWidth();

    private double skewAngle;

    /**
     * Create a new instance of the <see cref="SkewDetector"/> class
     *
     * @param source The raster image on which the skew angle will be detected.
     */
    public SkewDetector(RasterImage source) {
        this(source, source.getBounds());
    }

    /**
     * Create a new instance of the <see cref="SkewDetector"/> class
     *
     * @param source          The raster image on which the skew angle will be detected.
     * @param boundsRectangle The bounds rectangle specifying the image area on which the skew will be detected.
     */
    public SkewDetector(RasterImage source, Rectangle boundsRectangle) {
        super(source, boundsRectangle);
    }

    /**
     * Gets the detected skew angle.
     *
     * @return The detected skew angle.
     */
    public final double getSkewAngle() {
        return skewAngle;
    }

    @Override
    protected boolean requiresPixelData() {
        return true;
    }

    @Override
    protected boolean requiresRowOverlap() {
        return true;
    }

    static {
        DoubleList ca = new DoubleList();
        DoubleList sa = new DoubleList();
        int ac = 0;
        for (double a = minAngle; a <= maxAngle; a += angleStep) {
            ac++;
            double rad = a * Math.PI / 180;
            ca.add(MathHelper.cos(rad));
            sa.add(MathHelper.sin(rad));
        }

        cosTable = ca.toArray();
        sinTable = sa.toArray();
        angleCount = ac;
    }

    @Override
    protected void processSpans(Lazy<IGenericEnumerable<PixelSpan>> edgeListEnumerator) {
        Size size = getBounds().getSize();
        // The rho range 2*(w+h) is larger than any rho from houghVote, which is at most h + 0.707w
        // + w. For a 100x50 region that gives 300 rows.
        int res = 2 * (size.getWidth() + size.getHeight());
        // The long cast keeps res*angleCount from overflowing int before allocation.
        ClosableIntList accumulator = getContext().getAllocator().allocateIntList((long) (res) * angleCount);
        try {
            accumulateEdges(edgeListEnumerator.getValue(), accumulator);
            Peak[] peaks = findPeaks(peakCount, accumulator);
            skewAngle = estimateAngle(peaks);
        } finally {
            accumulator.close();
        }
    }

    private static boolean isDarkColor(int color) {
        // Uses Rec. 601 luma weights on the RGB bytes; pure red (255,0,0) gives about 76 and
        // counts as dark.
        double luminosity = ((color >> 16) & 255) * 0.299 + ((color >> 8) & 255) * 0.587 + (color & 255) * 0.114;
        return luminosity < 140;
    }

    private static double estimateAngle(Peak[] peaks) {
        DoubleList median = new DoubleList(peaks.length);

        for (Peak peak : peaks) {
            median.add(peak.angle);
        }

        median.sort();

        // With the 20 peaks the count is even, so the median averages sorted entries 9 and 10.
        double medianValue = peaks.length % 2 != 0
                ? median.get(peaks.length / 2) : (median.get(peaks.length / 2) + median.get((peaks.length / 2) - 1)) / 2d;

        double deviation = 0;

        for (Peak peak : peaks) {
            deviation += (peak.angle - medianValue) * (peak.angle - medianValue);
        }

        // The divisor 20 equals peakCount, so this is the population standard deviation of the
        // peak angles.
        double sd = MathHelper.sqrt(deviation / 20);

        int counter = 0;
        double reservAngle = 0;

        for (Peak peak : peaks) {
            // When all angles are equal, sd is 0 and each peak still passes, since its difference
            // is 0.
            if (MathHelper.abs(peak.angle - medianValue) <= 3 * sd) {
                reservAngle += peak.angle;
                ++counter;
            }
        }

        // If no peak passes the filter, the method returns 0.
        if (counter != 0) {
            reservAngle /= counter;
        }

        return reservAngle;
    }

    private Peak[] findPeaks(int count, IntList accumulator) {
        Peak[] peaks = new Peak[count];
        for (int i = 0; i < count; i++) {
            peaks[i] = new Peak();
        }

        int accCount = accumulator.size();
        for (int i = 0; i < accCount; i++) {
            // Peaks stay sorted by votes in descending order, so the last entry is the weakest.
            // Cells with zero votes never enter because the comparison is strict; an unfilled peak
            // keeps index 0, which decodes to -45 degrees.
            if (accumulator.get(i) <= peaks[count - 1].votes) {
                continue;
            }

            peaks[count - 1].votes = accumulator.get(i);
            peaks[count - 1].index = i;

            // Insertion step that moves the new entry up until the order holds again; on equal
            // votes the earlier cell stays ahead.
            for (int j = count - 1; j > 0 && peaks[j].votes > peaks[j - 1].votes; j--) {
                Peak tmp = peaks[j];
                peaks[j] = peaks[j - 1];
                peaks[j - 1] = tmp;
            }
        }

        for (Peak peak : peaks) {
            // Reverses index = rho*angleCount + theta. Theta 225 gives -45 + 0.2*225 = 0 degrees.
            int rho = peak.index / angleCount;
            int theta = peak.index - rho * angleCount;

            peak.angle = minAngle + angleStep * theta;
        }

        return peaks;
    }

    private void accumulateEdges(IGenericEnumerable<PixelSpan> spans, IntList accumulator) {
        PixelSet workset = new PixelSet();

        Point sourceLoc = getBounds().getLocation();
        Point loc = new Point();
        Iterator<PixelSpan> iterator = spans.iterator();
        try {
            while ((iterator.hasNext())) {
                PixelSpan span = iterator.next();
                span.getRectangle().getLocation().CloneTo(loc);
                int w = span.getRectangle().getWidth();
                int h = span.getRectangle().getHeight();

                boolean topBorderPart = span.getRectangle().getTop() == sourceLoc.getY();
                boolean bottomBorderPart = span.getRectangle().getBottom() == getBounds().getBottom();

                // The bottom span's last row has no row below it, so it is dropped and every
                // remaining row can compare with y+1.
                if (bottomBorderPart) {
                    --h;
                }

                int[] pixels = span.getPixels();
                for (int y = 0; y < h; y++) {
                    // The row above this span was stored in workset by the previous span. Columns
                    // recorded there vote when the pixel at row y+1 of this span is light.
                    if (!topBorderPart && y == 0) {
                        workset.selectRow(loc.getY() - 1);
                        for (int x = 0; x < w; x++) {
                            if (workset.containsPixel(x + loc.getX()) && !isDarkColor(pixels[(y + 1) * w + x])) {
                                houghVote(x + loc.getX() - sourceLoc.getX(), y + loc.getY() - sourceLoc.getY(), accumulator);
                            }
                        }
                    }

                    // In inner spans the last row's lower neighbour lies in the next span, so that
                    // row is only recorded for later and not compared here.
                    if (bottomBorderPart || y != h - 1) {
                        for (int x = 0; x < w; x++) {
                            if (isDarkColor(pixels[y * w + x]) && !isDarkColor(pixels[(y + 1) * w + x])) {
                                houghVote(x + loc.getX() - sourceLoc.getX(), y + loc.getY() - sourceLoc.getY(), accumulator);
                            }
                        }
                    } else {
                        // remember the dark pixels of the last row for the next span
                        workset.selectRow(loc.getY() + y);
                        for (int x = 0; x < w; x++) {
                            if (isDarkColor(pixels[y * w + x])) {
                                workset.clearPixel(x + loc.getX());
                            }
                        }
                    }
                }
            }
        } finally {
            // The span iterator is disposed when it supports IDisposable, including when voting
            // throws.
            if (Operators.isInstance(iterator, IDisposable.class)) {
                ((IDisposable) iterator).dispose();
            }
        }
    }

    private void houghVote(int x, int y, IntList accumulator) {
        int theta = 0;
        double angle = minAngle;
        while (angle <= maxAngle) {
            // rho = y*cos - x*sin + width, rounded to an int row of the accumulator.
            int rho = Convert.toInt32(y * cosTable[theta] - x * sinTable[theta] - rhoOffset);
            int index = rho * angleCount + theta;
            accumulator.set(index, accumulator.get(index) + 1);

            angle += angleStep;
            ++theta;
        }
    }

    private static class Peak {
        private int votes;
        private int index;
        private double angle;
    }

    /**
     * Maps each row y to the set of x columns recorded by clearPixel. Rows are never removed, so a
     * row recorded by one span is still there when the next span reads it.
     */
    private static class PixelSet {
        private final IntDictionary<IntDictionary<Object>> state = new IntDictionary<IntDictionary<Object>>();

        private IntDictionary<Object> currentRow;

        /**
         * Creates the row on first use, so a row that nothing recorded reads as empty.
         */
        final void selectRow(int y) {
            if (state.containsKey(y)) {
                currentRow = state.get(y);
                return;
            }

            currentRow = new IntDictionary<Object>();
            state.set(y, currentRow);
        }

        final void clearPixel(int x) {
            // Stores the column as a key with a null value; containsPixel only checks for the key.
            currentRow.set(x, null);
        }

        final boolean containsPixel(int x) {
            // currentRow is null until selectRow has been called.
            if (currentRow == null) {
                return false;
            }

            return currentRow.containsKey(x);
        }
    }
}
