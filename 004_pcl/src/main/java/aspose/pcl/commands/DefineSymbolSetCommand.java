/*
 * Parses a (f#W sequence for its number, prints a trace line when run, and rebuilds the sequence
 * from that number followed by its attached data as text.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code (f#W} escape sequence followed by its data.
 */
public class DefineSymbolSetCommand extends AbstractFontCommand {
    private int index;

    @Override
    public int parse(String escapeSequence) {
        // Takes the characters between the two-character prefix and the final letter, so (f12W
        // yields 12. A non-numeric middle makes parseInt throw.
        index = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return index;
    }

    @Override
    public void execute(DrawingContext context) {
        System.out.println("DefineSymbolSetCommand");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(ESCAPE);
        builder.append("(f#W".replace("#", String.valueOf(index)));
        builder.append(dataText(this.getData()));
        return builder.toString();
    }
}
