/*
 * Collects characters into a pending string and, when accept receives -1, hands that string to the
 * queue as one TextCommand; isEmpty tells whether text is pending. accept returns true for every
 * input.
 */
package aspose.pcl.parser;

import aspose.pcl.command.TextCommand;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.queue.CommandQueue;

import java.io.InputStream;

public class TextParser {
    private CommandQueue<? extends DrawingContext> queue;
    private StringBuilder buffer = new StringBuilder();


    public TextParser(CommandQueue<? extends DrawingContext> queue) {
        this.queue = queue;
        initialize();
    }

    public boolean accept(int c, InputStream stream) {
        // End of input (-1) flushes any buffered text and is never appended. Every other value is
        // appended.
        if (c == -1) {
            if (buffer.length() > 0) {
                flushText();
                // A fresh buffer makes the next run of text start empty, so the same text is never
                // queued twice.
                buffer = new StringBuilder();
            }
            return true;
        }

        buffer.append((char)c);
        return true;
    }

    private void flushText() {
        TextCommand textCommand = new TextCommand();
        textCommand.parseArguments(buffer.toString());

        try {
            // put can be interrupted, and the interruption is rethrown unchecked.
            queue.get().put(textCommand);
        } catch (InterruptedException e) {
            throw new RuntimeException("Exception catched: ", e);
        }
    }

    public boolean isEmpty() {
        return buffer.length() < 1;
    }

    private void initialize() {
    }
}
