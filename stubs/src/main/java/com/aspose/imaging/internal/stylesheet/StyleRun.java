package com.aspose.imaging.internal.stylesheet;

/**
 * Stand-in for the imaging library's style run of the PSD text style sheet, written from the
 * calls in TextDataSerializer: its index holder keeps the index of the run's font in the font
 * table.
 */
public class StyleRun {
    private final IndexHolder indexHolder = new IndexHolder();

    public IndexHolder getIndexHolder() {
        return indexHolder;
    }

    /** Holds the font index value of a style run. */
    public static class IndexHolder {
        private final IndexValue indexValue = new IndexValue();

        public IndexValue getIndexValue() {
            return indexValue;
        }
    }

    /** The font index of a style run. */
    public static class IndexValue {
        private Integer value = Integer.valueOf(0);

        public Integer getValue() {
            return value;
        }

        public void setValue(Integer value) {
            this.value = value;
        }
    }
}
