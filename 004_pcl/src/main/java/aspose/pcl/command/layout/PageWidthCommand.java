/*
 * Parses one number, truncating any fraction, and passes it to the layout as the top margin with
 * no range check; toString writes it back as PREFIX plus "&l#E".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PageWidthCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        String packedValue = command.substring(2, command.length() - 1);
        // The int cast truncates toward zero, so "12.9" stores 12 and the fraction is lost from
        // toString's output too.
        if (packedValue.indexOf('.') > -1) {
            value = (int) Float.parseFloat(packedValue);
        } else {
            value = Integer.parseInt(packedValue);
        }

        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        context.getLayout().setTopMargin(value);
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#E";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
