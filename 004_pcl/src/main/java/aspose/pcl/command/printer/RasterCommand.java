/*
 * Parses a sequence that carries a pattern control mode, a pattern ID and a data width, applies
 * them to the context's pattern manager, and writes them back. parseValue fills the three fields
 * through parseToken, apply acts on each field that is set, and toString rebuilds the sequence and
 * appends the encoded data when a width was given.
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RasterCommand extends PclCommand {
    /**
     * -1 marks a field as not given.
     */
    private int rasterMode = -1;
    private int graphicsValue = -1;
    private int widthValue = -1;

    @Override
    public int parseValue(String command) {
        // This is the same scan as in PageFormatCommand, but parseToken uses Integer.parseInt, so
        // a buffer containing '.' throws NumberFormatException. The returned width is -1 when no W
        // was parsed.
        String cmd = command.substring(2);
        StringBuilder sb = new StringBuilder();
        for (char c : cmd.toCharArray()) {
            if (Character.isLetter(c)) {
                parseToken(c, sb);
                sb = new StringBuilder();
            } else if (Character.isDigit(c) || c == '.') {
                sb.append(c);
            }
        }
        return widthValue;
    }

    @Override
    public void apply(DrawingContext context) {
        if (rasterMode > -1) {
            // Modes 0, 1, 2, 4 and 5 are handled; 3 and any other value do nothing. The mode runs
            // before the ID and the definition, so mode 0 clears the patterns before a new one is
            // defined in the same call.
            switch (rasterMode) {
                case 0:
                    context.getPatternManager().clearPatterns();
                    break;
                case 1:
                    context.getPatternManager().removeEmptyPatterns();
                    break;
                case 2:
                    context.getPatternManager().removeUserPattern();
                    break;
                case 4:
                    context.getPatternManager().setPatternFlag(true);
                    break;
                case 5:
                    context.getPatternManager().setPatternFlag(false);
                    break;
            }
        }
        if (graphicsValue > -1 && graphicsValue < 32768) {
            context.getPatternManager().setPatternId(graphicsValue);
        }
        if (widthValue > 0 && widthValue < 32768) {
            context.getPatternManager().defineUserPattern(encodedValue());
        }
    }

    private void parseToken(char token, StringBuilder sb) {
        if (sb.length() == 0) {
            return;
        }
        switch (token) {
            case 'Q':
            case 'q':
                rasterMode = Integer.parseInt(sb.toString());
                break;
            case 'G':
            case 'g':
                graphicsValue = Integer.parseInt(sb.toString());
                break;
            case 'W':
            case 'w':
                widthValue = Integer.parseInt(sb.toString());
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(PclCommand.PREFIX);
        sb.append("*c");
        if (rasterMode != -1) {
            sb.append(rasterMode);
            sb.append("q");
        }
        if (graphicsValue != -1) {
            sb.append(graphicsValue);
            sb.append("g");
        }
        if (widthValue != -1) {
            sb.append(widthValue);
            sb.append("w");
        }
        // The final letter is uppercased to end the sequence before any data; for example, mode 5
        // and ID 3 give "*c5q3G".
        char command = sb.charAt(sb.length() - 1);
        sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(command)));

        if(widthValue != -1) {
            sb.append(dataText(encodedValue()));
        }
        return sb.toString();
    }
}
