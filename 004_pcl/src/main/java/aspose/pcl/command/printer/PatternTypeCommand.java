/*
 * Parses an optional integer that selects a PatternType by position and applies it to the pattern
 * manager; toString writes PREFIX plus "*v#T".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PatternType;
import aspose.pcl.writer.DrawingContext;

public class PatternTypeCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        // An input of three characters or fewer has no number, so value stays 0 and apply selects
        // the first pattern type.
        if (command.length() > 3) {
            value = Integer.parseInt(command.substring(2, command.length() - 1));
        }
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0 through 4 index PatternType.values(); other values are ignored.
        if (value >= 0 && value < 5) {
            context.getPatternManager().setPatternType(PatternType.values()[value]);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*v#T";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
