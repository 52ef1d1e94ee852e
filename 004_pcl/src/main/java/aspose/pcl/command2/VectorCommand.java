/*
 * Parses a run of number-letter pairs into optional X, Y, Z, pen and source values. It stages each
 * value that is in range on the context's color state, and rebuilds the command text from the
 * values that were set. Unset fields keep sentinels that both apply and toString test for.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets any of the X, Y and Z values, the pen and the source given in one command.
  */
public class VectorCommand extends PclCommand {

    /**
     * -0x8000 (-32768) marks an unset coordinate; apply accepts only values strictly between
     * -32768 and 32768.
     */
    private float x = -0x8000;
    private float y = -0x8000;
    private float z = -0x8000;
    private int pen = -1;
    private int source = -1;

    /**
     * Each letter closes the digits before it. In "*v1.5a2i", x=1.5 and pen=2. Characters other
     * than digits, '.', '-' and letters are dropped.
     */
    @Override public int parseArgs(String args) {
        String body = args.substring(2);

        StringBuilder builder = new StringBuilder();
        for (char ch : body.toCharArray()) {
            // A letter ends the current number. Digits left after the last letter are discarded,
            // as are digits before a letter that assign does not handle.
            if (Character.isLetter(ch)) {
                assign(ch, builder);
                builder = new StringBuilder();
            } else if (Character.isDigit(ch) || ch == '.' || ch == '-') {
                builder.append(ch);
            }
        }

        return 0;
    }

    @Override public void apply(DrawingContext context) {
        // X, Y and Z are staged before the pen commit and the source index, within the same call.
        if (x > -0x8000 && x < 0x8000) context.getColorState().setPendingX(x);
        if (y > -0x8000 && y < 0x8000) context.getColorState().setPendingY(y);
        if (z > -0x8000 && z < 0x8000) context.getColorState().setPendingZ(z);
        if (pen > -1 && pen < context.getColorState().getPalette().getEntries().length) {
            context.getColorState().commitColor(pen);
        }
        if (source > -1 && source < context.getColorState().getPalette().getEntries().length) {
            context.getColorState().setColorIndex(source);
        }
    }

    private void assign(char letter, StringBuilder builder) {
        // An empty number leaves the field unset. For 'i' or 's', a decimal such as "1.5" makes
        // Integer.parseInt throw NumberFormatException.
        if (builder.length() == 0) return;
        switch (letter) {
            case 'a': case 'A':
                x = Float.parseFloat(builder.toString()); break;
            case 'b': case 'B':
                y = Float.parseFloat(builder.toString()); break;
            case 'c': case 'C':
                z = Float.parseFloat(builder.toString()); break;
            case 'i': case 'I':
                pen = Integer.parseInt(builder.toString()); break;
            case 's': case 'S':
                source = Integer.parseInt(builder.toString()); break;
        }
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder(PREFIX);
        builder.append("*v");
        if (x != -0x8000) { builder.append(formatNumber(x, unit)); builder.append("a"); }
        if (y != -0x8000) { builder.append(formatNumber(y, unit)); builder.append("b"); }
        if (z != -0x8000) { builder.append(formatNumber(z, unit)); builder.append("c"); }
        if (pen != -1) { builder.append(pen); builder.append("i"); }
        if (source != -1) { builder.append(source); builder.append("s"); }
        // Uppercases the last letter to close the command, so pen=2 and source=3 with no
        // coordinates gives "*v2i3S".
        char charAt = builder.charAt(builder.length() - 1);
        builder.replace(builder.length() - 1, builder.length(),
                String.valueOf(Character.toUpperCase(charAt)));
        return builder.toString();
    }
}
