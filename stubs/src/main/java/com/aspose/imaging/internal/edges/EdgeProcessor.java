package com.aspose.imaging.internal.edges;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.core.lazy.Lazy;
import com.aspose.imaging.internal.raster.PixelSpan;
import com.aspose.imaging.system.collections.Generic.IGenericEnumerable;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stand-in for the imaging library's edge processor base, written from SkewDetector: process()
 * walks the bounds as horizontal spans of whole rows, top to bottom, each of at most SPAN_PIXELS
 * pixels, and hands them to processSpans. When the subclass requires row overlap, each span after
 * the first starts on the last row of the one before, so every pair of neighbouring rows lies in
 * one span. Pixels are loaded span by span, only when the subclass requires pixel data.
 */
public abstract class EdgeProcessor {
    static final int SPAN_PIXELS = 1 << 16;

    private final RasterImage source;
    private final Rectangle bounds;
    private final ProcessingContext context = new ProcessingContext();

    protected EdgeProcessor(RasterImage source, Rectangle bounds) {
        this.source = source;
        this.bounds = Rectangle.intersect(bounds, source.getBounds());
    }

    public final Rectangle getBounds() {
        return bounds.Clone();
    }

    protected final ProcessingContext getContext() {
        return context;
    }

    protected abstract boolean requiresPixelData();

    protected abstract boolean requiresRowOverlap();

    protected abstract void processSpans(Lazy<IGenericEnumerable<PixelSpan>> spans);

    /** Runs the processor over its bounds. */
    public final void process() {
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }
        processSpans(new Lazy<IGenericEnumerable<PixelSpan>>(() -> this::spanIterator));
    }

    private Iterator<PixelSpan> spanIterator() {
        final int rows = Math.max(1, SPAN_PIXELS / bounds.getWidth());
        final int overlap = requiresRowOverlap() ? 1 : 0;
        final boolean withPixels = requiresPixelData();
        return new Iterator<PixelSpan>() {
            private int top = bounds.getTop();
            private boolean done;

            @Override
            public boolean hasNext() {
                return !done;
            }

            @Override
            public PixelSpan next() {
                if (done) {
                    throw new NoSuchElementException();
                }
                int end = Math.min(top + rows + overlap, bounds.getBottom());
                Rectangle rectangle = new Rectangle(bounds.getLeft(), top, bounds.getWidth(), end - top);
                if (end == bounds.getBottom()) {
                    done = true;
                } else {
                    top = end - overlap;
                }
                return new PixelSpan(rectangle, withPixels ? source.loadArgb32Pixels(rectangle) : null);
            }
        };
    }
}
