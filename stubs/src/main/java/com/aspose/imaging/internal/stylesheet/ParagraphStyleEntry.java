package com.aspose.imaging.internal.stylesheet;

import com.aspose.imaging.internal.document.StyleRunItem;
import com.aspose.imaging.system.collections.Generic.List;

/**
 * Stand-in for the imaging library's paragraph style of the PSD text style sheet, written from
 * the calls in TextDataSerializer: its run set holds the list of its style runs.
 */
public class ParagraphStyleEntry {
    private final RunSet runSet = new RunSet();

    public RunSet getRunSet() {
        return runSet;
    }

    /** The run set of a paragraph style. */
    public static class RunSet {
        private final RunList runList = new RunList();

        public RunList getRunList() {
            return runList;
        }
    }

    /** The style runs of a paragraph style, in order. */
    public static class RunList {
        private final List<StyleRunItem> items = new List<StyleRunItem>();

        public List<StyleRunItem> getItems() {
            return items;
        }
    }
}
