package com.aspose.imaging.internal.document;

import com.aspose.imaging.internal.stylesheet.StyleRun;

/**
 * Stand-in for the imaging library's item of a paragraph style's run list in the PSD text
 * document model, written from the calls in TextDataSerializer: it holds one style run.
 */
public class StyleRunItem {
    private final StyleRun data;

    public StyleRunItem(StyleRun data) {
        this.data = data;
    }

    public StyleRun getData() {
        return data;
    }
}
