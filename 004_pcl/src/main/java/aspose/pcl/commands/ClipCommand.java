/*
 * Acts on "*c#F" sequences, and only mode 6 does anything: it stores the current font's spec in
 * the font manager under the id last set there, for example by AreaFillCommand's "*c#D". The id
 * command therefore has to come before "*c6F".
 */
package aspose.pcl.commands;

import aspose.pcl.document.FontSpec;
import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code *c#F} escape sequence.
 * <p/>
 * F upper case 'F' as terminator
 */
public class ClipCommand extends AbstractFontCommand {
    private int mode = -1;

    @Override
    public int parse(String escapeSequence) {
        mode = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // The spec is fetched for every mode, but only mode 6 uses it.
        FontSpec spec = context.getFontSpec(context.getCurrentFontIndex());

        // Every mode other than 6, including the default -1, leaves the context unchanged.
        switch (mode) {
            case 6:
                context.getFontManager().putFont(context.getFontManager().getId(), spec);
                break;
        }
    }

    @Override
    public String toString() {
        return ESCAPE + "*c#F".replace("#", String.valueOf(mode));
    }
}
