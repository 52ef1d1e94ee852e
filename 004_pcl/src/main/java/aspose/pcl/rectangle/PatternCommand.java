/*
 * Handles the pattern command: parse reads the integer between the two-character prefix and the
 * final letter, so "*c3P" gives 3, and execute maps it to a PatternType on the drawing context.
 */
package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.model.PatternType;
import aspose.pcl.writer.DrawingContext;

/*
 * (*c<pattern-ID>P):Set the current pattern.
 * <pattern-ID> : integer index of the pattern type
 */
public class PatternCommand extends PclCommand {

	private int pattern;

	public int parse(String pclCommand) {
		this.pattern = Integer.parseInt(pclCommand.substring(2, pclCommand.length()-1));
		return 0;
	}

	@Override
	public void execute(DrawingContext dc) {
		// Ids 0 to 5 index PatternType.values() in declaration order; other ids keep the current
		// pattern.
		if (this.pattern >= 0 && this.pattern < 6) {
			dc.setPattern(PatternType.values()[this.pattern]);
		}

	}
	@Override
	public String toString() {
		return PclCommand.PREFIX + "*c#P".replace("#", String.valueOf(this.pattern));
	}

}
