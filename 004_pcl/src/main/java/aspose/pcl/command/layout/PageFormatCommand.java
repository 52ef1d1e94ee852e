/*
 * Parses a parameterized escape sequence into up to nine page-layout values, passes itself to the
 * drawing context to apply them, and writes them back out as one combined sequence. parseValue
 * fills the fields through parseToken, apply hands the whole object to
 * DrawingContext.applyPageFormat, and toString rebuilds the text from the fields that are set. A
 * field that still holds -10 counts as not given, so a parsed value of exactly -10 cannot be told
 * apart from an absent one.
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PageFormatCommand extends PclCommand {
    /**
     * -10 marks a field as unset. toString skips such fields, and the getters return -10 for them.
     */
    private int marginLeft = -10;
    private int marginTop = -10;
    private int orientation = -10;
    private float lineSpacing = -10;
    private float charSpacing = -10;
    private int linesPerPage = -10;
    private float charPitch = -10;
    private int indentColumn = -10;
    private int pageLength = -10;

    @Override
    public int parseValue(String command) {
        // The first two characters are skipped. In the rest, digits and '.' collect into the
        // buffer, and each letter stores the buffer into the field it names. Other characters,
        // such as a sign, are dropped. For "1o66P", 'o' sets orientation to 1 and 'P' sets
        // pageLength to 66.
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
        context.applyPageFormat(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(PclCommand.PREFIX);
        sb.append("&l");
        // Parameters are always written in the order a, h, o, e, f, l, c, d, p, whatever order
        // they were parsed in.
        if (marginLeft != -10) {
            sb.append(marginLeft);
            sb.append("a");
        }
        if (marginTop != -10) {
            sb.append(marginTop);
            sb.append("h");
        }
        if (orientation != -10) {
            sb.append(orientation);
            sb.append("o");
        }
        if (lineSpacing != -10) {
            sb.append(formatFloat(lineSpacing, precision));
            sb.append("e");
        }
        if (charSpacing != -10) {
            sb.append(formatFloat(charSpacing, precision));
            sb.append("f");
        }
        if (linesPerPage != -10) {
            sb.append(linesPerPage);
            sb.append("l");
        }
        if (charPitch != -10) {
            sb.append(formatFloat(charPitch, precision));
            sb.append("c");
        }
        if (indentColumn != -10) {
            sb.append(indentColumn);
            sb.append("d");
        }
        if (pageLength != -10) {
            sb.append(pageLength);
            sb.append("p");
            System.out.println("PageLength: " + pageLength);
        }
        // A combined PCL sequence ends with an uppercase parameter letter, so the last letter is
        // uppercased. With no field set, that letter is the 'l' of "&l", giving "&L". With
        // marginLeft 0 and orientation 1, the result after PREFIX is "&l0a1O".
        char command = sb.charAt(sb.length() - 1);
        sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(command)));
        return sb.toString();
    }

    private void parseToken(char token, StringBuilder sb) {
        // A letter with no digits before it leaves its field unchanged. A letter not listed below
        // just discards the buffer.
        if (sb.length() == 0) {
            return;
        }
        switch (token) {
            case 'A':
            case 'a':
                // Integer fields truncate a value containing '.'. E, F and C keep fractions.
                marginLeft = parseTruncatedInt(sb.toString());
                break;
            case 'H':
            case 'h':
                marginTop = parseTruncatedInt(sb.toString());
                break;
            case 'O':
            case 'o':
                orientation = parseTruncatedInt(sb.toString());
                break;
            case 'E':
            case 'e':
                lineSpacing = Float.parseFloat(sb.toString());
                break;
            case 'F':
            case 'f':
                charSpacing = Float.parseFloat(sb.toString());
                break;
            case 'L':
            case 'l':
                linesPerPage = parseTruncatedInt(sb.toString());
                break;
            case 'C':
            case 'c':
                charPitch = Float.parseFloat(sb.toString());
                break;
            case 'D':
            case 'd':
                indentColumn = parseTruncatedInt(sb.toString());
                break;
            case 'P':
            case 'p':
                pageLength = parseTruncatedInt(sb.toString());
        }
    }

    private static int parseTruncatedInt(String value) {
        // The cast truncates toward zero, so "2.7" gives 2. Text like "1.2.3" makes
        // Double.parseDouble throw NumberFormatException.
        return (int) Double.parseDouble(value);
    }

    public int getPageSize() {
        return marginLeft;
    }

    public int getPaperSource() {
        return marginTop;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getCharSpacing() {
        return charSpacing;
    }

    public int getLinesPerPage() {
        return linesPerPage;
    }

    public float getCharPitch() {
        return charPitch;
    }

    public int getIndentColumn() {
        return indentColumn;
    }

    public int getPageLength() {
        return pageLength;
    }
}
