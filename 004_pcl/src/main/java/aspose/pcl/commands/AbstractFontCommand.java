package aspose.pcl.commands;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.exception.InvalidFontEscapeSequenceException;

/**
 * Base class for commands working with Font
 */
public abstract class AbstractFontCommand extends PclCommand {
    /**
     * Package-visible so commands that skip checkPrefix can still set the side. It starts true.
     */
    boolean openParen = true;

    /**
     * Returns true if the sequence starts with '(', false if it starts with ')'
     * @return true if '(', false if ')'
     */
    public boolean getOpenParen() {
        return openParen;
    }

    /**
     * Accepts only the "(s" or ")s" prefixes and records which side was seen. Anything else throws
     * with the first character.
     */
    protected void checkPrefix(String escapeSequence) {
        if (!escapeSequence.startsWith("(s") && !escapeSequence.startsWith(")s")) {
            throw new InvalidFontEscapeSequenceException(escapeSequence.substring(0, 1));
        } else if (escapeSequence.charAt(0) == ')') {
            openParen = false;
        } else {
            openParen = true;
        }
    }

    /**
     * Replaces every '(' so the rebuilt string names the side it was parsed from.
     */
    protected String applySide(String original) {
        if (!openParen) {
            return original.replace('(', ')');
        } else {
            return original;
        }
    }
}
