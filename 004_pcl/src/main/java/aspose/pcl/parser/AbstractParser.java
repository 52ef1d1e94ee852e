/*
 * Turns mnemonics into command objects and queues them: subclasses fill commands in
 * registerCommands, which the constructor calls, and createCommand builds a fresh instance per
 * mnemonic. runCommand lets that instance parse its argument text, feeds it any binary payload it
 * requests from the stream, and then puts it on queue.get(). The command field carries the current
 * command into readPayload.
 */
package aspose.pcl.parser;

import aspose.pcl.command.Command;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.queue.CommandQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractParser {
    protected CommandQueue<? extends DrawingContext> queue;
    protected Map<String, Class<? extends Command>> commands = new HashMap<>();
    protected Command command;
    private static Set<String> unknownCommands = new HashSet<>();

    public AbstractParser(CommandQueue<? extends DrawingContext> queue) {
        this.queue = queue;
        // Runs before the subclass's own field initializers, so registration must not use subclass
        // fields.
        registerCommands();
    }

    protected abstract void registerCommands();

    /**
     * The lookup is case-sensitive; an unknown mnemonic is recorded in the static set shared by
     * all instances and yields null.
     */
    protected synchronized Command createCommand(String mnemonic) throws IllegalAccessException, InstantiationException {
        Class<? extends Command> commandType = commands.get(mnemonic);
        if (commandType == null) {
            unknownCommands.add(mnemonic);
            return null;
        }

        return commandType.newInstance();
    }

    /**
     * On a NumberFormatException or IllegalArgumentException the command is not queued, and either
     * 0 or the size already parsed is returned.
     */
    protected int runCommand(Command command, String mnemonic, InputStream stream) throws IOException {
        int payloadSize = 0;
        try {
            payloadSize = command.parseArguments(mnemonic);

            if (payloadSize > 0) {
                this.command = command;
                this.readPayload(stream, payloadSize);
            }

            queue.get().put(command);
        } catch (InterruptedException e) {
            throw new RuntimeException("Exception catched: ", e);
        } catch (NumberFormatException e) {
            System.out.println("Error parsing command: " + mnemonic);
        } catch(IllegalArgumentException e) {
            System.out.println("Invalid command: " + mnemonic);
        }


        return payloadSize;
    }

    protected void readPayload(InputStream stream, int size) throws IOException {
        // Each read takes at most 8192 bytes, so size 20000 needs reads of up to 8192, 8192 and
        // 3616; if the stream ends early the payload is short.
        int chunkSize = Math.min(size, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int read = stream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (read < 0) {
                break;
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        command.parsePayload(buffer.toByteArray());
        command = null;
    }

    protected void handleException(Exception e) {
        throw new RuntimeException("Catched exception: ", e);
    }
}
