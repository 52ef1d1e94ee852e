package aspose.pcl.commands;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * Keeps the raw text of an escape sequence starting with ')'.
 */
public class CloseEscapeCommand extends PclCommand {
    private String data;

    @Override
    public int parse(String escapeSequence) {
        // Keeps everything after ')' so toString reproduces the sequence unchanged. Execute has no
        // effect.
        data = escapeSequence.substring(1);
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {

    }

    @Override
    public String toString() {
        return ESCAPE + ")" + data;
    }
}
