/*
 * Takes no parameters. apply resets the layout's text area origin and width when the origin's x
 * differs from the default, or when the area width differs from the current tray's d(). toString
 * writes PREFIX plus "9".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class SizeCheckCommand extends PclCommand {

    @Override
    public int parseValue(String command) {
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        boolean changeOrientation = false;
        // The two checks only set a flag, so both resets run together even if just one value
        // differs.
        if(context.getLayout().getTextAreaOrigin().x != context.getLayout().getDefaultTextAreaX()) {
            changeOrientation = true;
        }
        if(context.getLayout().getTextAreaSize().width != context.getPaperTray().d()) {
            changeOrientation = true;
        }
        if(changeOrientation){
            context.getLayout().resetTextAreaOrigin();
            context.getLayout().resetTextAreaWidth();
        }
    }

    @Override
    public String toString() {
        return PclCommand.PREFIX + "9";
    }
}
