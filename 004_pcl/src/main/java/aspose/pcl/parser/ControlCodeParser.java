/*
 * Handles single control bytes: each byte becomes a one-character mnemonic that is looked up among
 * the registered control commands. It is then run through the shared runCommand path, which may
 * also pull a payload from the stream. Unknown bytes are only reported on standard output. Any
 * failure is rethrown unchecked, so parseControlCode either returns true or throws.
 */
package aspose.pcl.parser;

import aspose.pcl.command.Command;
import aspose.pcl.command.control.CarriageReturnCommand;
import aspose.pcl.command.control.CharacterFontControlCommand;
import aspose.pcl.command.control.EscapeCommand;
import aspose.pcl.command.control.FormFeedCommand;
import aspose.pcl.command.control.LineFeedCommand;
import aspose.pcl.command.control.ModeCommand;
import aspose.pcl.command.control.SpacingCommand;
import aspose.pcl.command.control.StatusCommand;
import aspose.pcl.command.control.UniversalCommand;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.queue.CommandQueue;

import java.io.IOException;
import java.io.InputStream;

public class ControlCodeParser extends AbstractParser {
    public ControlCodeParser(CommandQueue<? extends DrawingContext> queue) {
        super(queue);
    }

    public boolean parseControlCode(int c, InputStream stream) {
        // Admits every value up to 0x0F and 0x20 itself: 0x0D passes and 0x1B is rejected, while
        // -1 passes and is looked up as the character U+FFFF.
        if (c > 0x0F && c != 0x20) {
            throw new IllegalArgumentException("Control code character must be " +
                    "from range 10-15, 32.");
        }

        try {
            executeControlCode(c, stream);
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Catched exception: ", e);
        }
    }

    private void executeControlCode(int c, InputStream stream)
            throws IOException, IllegalAccessException, InstantiationException {
        // Keys are compared as strings, so a registered CODE constant matches only if it is
        // exactly this one character.
        String code = String.valueOf((char)c);
        Command command = createCommand(code);
        if (command != null) {
            runCommand(command, code, stream);
        } else {
            System.out.println("Unsupported control code: " + c);
        }
    }

    @Override
    protected void registerCommands() {
        // A later put with the same CODE replaces the earlier class.
        commands.put(UniversalCommand.CODE,             UniversalCommand.class);
        commands.put(EscapeCommand.CODE,                EscapeCommand.class);
        commands.put(ModeCommand.CODE,                  ModeCommand.class);
        commands.put(CharacterFontControlCommand.CODE,  CharacterFontControlCommand.class);
        commands.put(StatusCommand.CODE,                StatusCommand.class);
        commands.put(SpacingCommand.CODE,               SpacingCommand.class);
        commands.put(CarriageReturnCommand.CODE,        CarriageReturnCommand.class);
        commands.put(LineFeedCommand.CODE,              LineFeedCommand.class);
        commands.put(FormFeedCommand.CODE,              FormFeedCommand.class);
    }
}
