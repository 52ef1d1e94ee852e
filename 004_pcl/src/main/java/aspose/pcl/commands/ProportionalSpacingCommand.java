package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * s upper case 'P' as terminator
 */
public class ProportionalSpacingCommand extends AbstractFontCommand {
    private int proportional = 0;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        proportional = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        boolean value = true;
        // Only 0 selects fixed spacing, while 1 and any other value select proportional. The font
        // is not reapplied here.
        if (proportional == 0) {
            value = false;
        }

        context.getFontSelection().setProportional(value, this.getOpenParen());
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(s#P".replace("#", String.valueOf(proportional)));
    }
}
