/*
 * Parses one integer paper source, asks PaperTrayFactory for a tray for that source, and installs
 * it in the context; toString writes PREFIX plus "&l#H".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PaperTrayFactory;
import aspose.pcl.writer.DrawingContext;
import com.aspose.foundation.rendering.ApsPaperTray;

public class PaperTrayCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        ApsPaperTray newPaperTray = PaperTrayFactory.forPaperSource(value);
        // A null result from the factory leaves the current tray in place, so a source the factory
        // does not map changes nothing.
        if (newPaperTray != null) {
            context.setPaperTray(newPaperTray);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#H";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
