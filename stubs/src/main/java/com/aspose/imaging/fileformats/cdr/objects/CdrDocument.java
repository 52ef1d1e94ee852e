package com.aspose.imaging.fileformats.cdr.objects;

import com.aspose.imaging.internal.cdrbitmap.CdrBitmapOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the imaging library's CorelDRAW document, written from the calls in 003_com: the
 * bitmaps, bitmap masks, patterns and vector patterns of the document by id, and its bitmap
 * options.
 */
public class CdrDocument {
    private final Items bmps = new Items();
    private final Items bmpMasks = new Items();
    private final Items patterns = new Items();
    private final Items vectorPatterns = new Items();
    private CdrBitmapOptions bitmapOptions = new CdrBitmapOptions();

    public Items getBmps() {
        return bmps;
    }

    public Items getBmpMasks() {
        return bmpMasks;
    }

    public Items getPatterns() {
        return patterns;
    }

    public Items getVectorPatterns() {
        return vectorPatterns;
    }

    public CdrBitmapOptions getBitmapOptions() {
        return bitmapOptions;
    }

    public void setBitmapOptions(CdrBitmapOptions value) {
        bitmapOptions = value;
    }

    /** Objects of the document by id. */
    public static final class Items {
        private final Map<Integer, Object> items = new HashMap<>();

        public boolean contains(int id) {
            return items.containsKey(id);
        }

        public Object get(int id) {
            return items.get(id);
        }

        public void add(int id, Object item) {
            items.put(id, item);
        }
    }
}
