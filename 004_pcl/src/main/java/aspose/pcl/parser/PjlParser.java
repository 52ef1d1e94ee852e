/*
 * Recognises one PJL line introduced by an '@' the caller has already read. It peeks at four bytes
 * and rewinds with reset unless they spell "PJL ", then consumes the rest of the line and
 * dispatches it by its first word after "PJL ". Returns false for a non-PJL start or an empty
 * line.
 */
package aspose.pcl.parser;

import aspose.pcl.command.Command;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.queue.CommandQueue;

import java.io.IOException;
import java.io.InputStream;

public class PjlParser extends AbstractParser {
    public PjlParser(CommandQueue<? extends DrawingContext> queue) {
        super(queue);
    }

    public boolean parsePjl(int c, InputStream stream) {
        if (c != 0x40) {
            throw new IllegalArgumentException(
                    "Character must be equal to 64 (@).");
        }

        StringBuilder commandBuffer = new StringBuilder();
        stream.mark(5);

        try {
            int iterator = 0;

            while (iterator < 4 && c != -1) { // Load the first 4 chars
                c = stream.read();
                commandBuffer.append((char)c);
                iterator++;
            }

            if (!commandBuffer.toString().equals("PJL ")) {
                stream.reset(); // It's not PJL Command, rewind it
                return false;
            }

            // The line feed ending the line is consumed but not kept; a carriage return before it
            // stays in the text.
            while ((c = stream.read()) != 0x0A && c != -1) { // Read the rest of the line
                commandBuffer.append((char)c);
            }

            // Only a bare "@PJL " line stays under five characters, and it returns false with the
            // line already consumed.
            if (commandBuffer.length() < 5) {
                return false;
            }

            dispatchPjl(commandBuffer.toString(), stream);
        } catch (IOException e) {
            handleException(e);
        } catch (IllegalAccessException e) {
            handleException(e);
        } catch (InstantiationException e) {
            handleException(e);
        }

        return true;
    }

    private void dispatchPjl(String commandBuffer, InputStream stream)
            throws IOException, IllegalAccessException, InstantiationException {
        // For "PJL SET COPIES=2" the name looked up is "SET"; a line with a single word after "PJL
        // " uses the whole rest.
        String arg = commandBuffer.substring(commandBuffer.indexOf(' ') + 1);
        int nameEnd = arg.indexOf(' ');
        Command command = createCommand(nameEnd < 0 ? arg : arg.substring(0, nameEnd));
        if (command != null) {
            runCommand(command, commandBuffer, stream);
        }
    }

    @Override
    protected void registerCommands() {
    }
}
