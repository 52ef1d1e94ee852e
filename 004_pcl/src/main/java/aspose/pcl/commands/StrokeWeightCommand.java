/*
 * Reads a signed stroke weight from an "(s#B" or ")s#B" sequence. execute turns bold on for
 * positive weights and off otherwise, passes the weight on, and reapplies the font.
 * FontSpecificationCommand uses MIN and MAX for its b field.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * s upper case 'B' as terminator
 */
public class StrokeWeightCommand extends AbstractFontCommand {
    public static final int MAX = 8;
    public static final int MIN = -8;

    private int weight;

    @Override
    public int parse(String escapeSequence) {
        checkPrefix(escapeSequence);

        String value = escapeSequence.substring(2, escapeSequence.length() - 1);
        // An empty body, as in "(sB", counts as weight 0.
        if (value.length() == 0) {
            weight = 0;
        } else {
            // Removing the '+' means that "+3" parses to 3.
            if (value.indexOf('+') > -1) {
                value = value.replace("+", "");
            }
            weight = Integer.parseInt(value);
        }

        return 0;
    }

    @Override
    public void execute(DrawingContext context) {

        // The bounds are exclusive, so only -7 to 7 take effect and "(s-8B" does nothing.
        if (weight <= MIN || weight >= MAX) {
            return;
        }

        // A weight of 0 counts as not bold.
        if (weight > 0) {
            context.getFontSelection().setBold(true, this.getOpenParen());
        } else {
            context.getFontSelection().setBold(false, this.getOpenParen());
        }

        context.getFontSelection().setStrokeWeight(weight, this.getOpenParen());

        context.applyFont(this.getOpenParen());
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(s#B".replace("#", String.valueOf(weight)));
    }
}
