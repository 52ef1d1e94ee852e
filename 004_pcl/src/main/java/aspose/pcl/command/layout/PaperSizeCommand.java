/*
 * Parses one integer and, when the current paper tray's a() differs from it, builds a tray for
 * that size from the context's paper settings. That tray is adjusted for the layout orientation
 * and installed in the context. The command reports itself as not printable.
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PaperTrayFactory;
import aspose.pcl.writer.DrawingContext;
import com.aspose.foundation.rendering.ApsPaperTray;

public class PaperSizeCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public void apply(DrawingContext context) {
        // Repeating the size already reported by the current tray's a() keeps that tray and skips
        // the rebuild.
        if (context.getPaperTray().a() != value){
            ApsPaperTray newPaperTray = PaperTrayFactory.forPaperSize(value, context.getPaperSettings());
            // The tray stored in the context is the one returned by a() for the current layout
            // orientation, not the factory's tray itself.
            context.setPaperTray(newPaperTray.a(context.getLayout().getOrientation()));
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#A";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
