/*
 * Parses up to three flags from one combined command, such as "..1o0N", where each number is
 * closed by a letter. 'o' sets the pattern manager's inversion, 'n' sets source transparency on
 * the context, and 't' chooses a pattern type. parseValue collects digits into a buffer and hands
 * it to parseToken at each letter. apply acts only on the flags whose values are recognised.
 * toString rebuilds the command in o, n, t order.
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PatternType;
import aspose.pcl.writer.DrawingContext;

public class CompositeFlagsCommand extends PclCommand {
    /**
     * -1 marks a flag that was absent. Minus signs are never collected during parsing, so no
     * parsed value is -1.
     */
    private int oddFlag = -1;
    private int duplexFlag = -1;
    private int patternType = -1;

    @Override
    public int parseValue(String command) {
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
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0 turns inversion on, 1 turns it off, and any other value, including the absent -1,
        // leaves it unchanged.
        if (oddFlag == 1 || oddFlag == 0) {
            if (oddFlag == 0) {
                context.getPatternManager().setInverted(true);
            } else {
                context.getPatternManager().setInverted(false);
            }
        }
        // 0 makes the source transparent, 1 makes it opaque, and other values are ignored.
        if (duplexFlag == 1 || duplexFlag == 0) {
            if (duplexFlag == 0) {
                context.setSourceTransparent(true);
            } else {
                context.setSourceTransparent(false);
            }
        }
        // 0 through 4 index PatternType.values() in declaration order; other values are ignored.
        if (patternType >= 0 && patternType < 5) {
            context.getPatternManager().setPatternType(PatternType.values()[patternType]);
        }
    }

    private void parseToken(char token, StringBuilder sb) {
        // A pattern type token without a value selects the first pattern type
        if (sb.length() == 0) {
            if (token == 'T' || token == 't') {
                patternType = 0;
            }
            return;
        }
        // Letters other than o, n and t are ignored, and a buffer such as "1.5" makes parseInt
        // throw NumberFormatException.
        switch (token) {
            case 'O':
            case 'o':
                oddFlag = Integer.parseInt(sb.toString());
                break;
            case 'N':
            case 'n':
                duplexFlag = Integer.parseInt(sb.toString());
                break;
            case 'T':
            case 't':
                patternType = Integer.parseInt(sb.toString());
                break;
        }
    }

    @Override
    public String toString() {
        // Only the final letter is uppercased, so oddFlag 1 with duplexFlag 0 gives "*v1o0N". With
        // no flags set, the 'v' itself becomes "*V".
        StringBuilder sb = new StringBuilder(PclCommand.PREFIX);
        sb.append("*v");
        if (oddFlag != -1) {
            sb.append(oddFlag);
            sb.append("o");
        }
        if (duplexFlag != -1) {
            sb.append(duplexFlag);
            sb.append("n");
        }
        if (patternType != -1) {
            sb.append(patternType);
            sb.append("t");
        }
        char command = sb.charAt(sb.length() - 1);
        sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(command)));
        return sb.toString();
    }
}
