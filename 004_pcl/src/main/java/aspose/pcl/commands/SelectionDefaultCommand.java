/*
 * Represents the fixed "(3@" or ")3@" sequence. parse only records which side it names, and
 * toString rebuilds the sequence on that side.
 */
package aspose.pcl.commands;

import aspose.pcl.exception.InvalidFontEscapeSequenceException;
import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code (3@} escape sequence.
 */
public class SelectionDefaultCommand extends AbstractFontCommand {
    @Override
    public int parse(String escapeSequence) {

        // Only the first character is checked, because the sequence carries neither an "s" nor a
        // number.
        if (!escapeSequence.startsWith("(") && !escapeSequence.startsWith(")")) {
            throw new InvalidFontEscapeSequenceException(escapeSequence.substring(0, 0));
        } else if (escapeSequence.charAt(0) == ')') {
            openParen = false;
        }
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Only writes a line to standard output and changes nothing in the context.
        System.out.println("SelectionDefaultCommand");
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(3@");
    }
}
