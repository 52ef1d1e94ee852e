/*
 * Handles SP: parse reads one pen digit, and execute makes it the selected entry in the plotter's
 * pen weights, using pen 1 when no number was given.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * Select current pen (SP) State: number (int) Default: 1
 */

public class PenSelectCommand extends PclCommand {
	int penNumber;
	boolean penSet;
	public PenSelectCommand() {
		super();
		penNumber = 1;
		penSet = false;
	}

	public int parse(String cmd) {
		if (cmd.length() > 2) {
			// Only the character at position 2 is read, so "SP3" gives pen 3.
			this.penNumber = Integer.parseInt(String.valueOf(cmd.charAt(2)));
			penSet = true;
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		dc.getPlotter().getWeights().setSelectedIndex(this.penNumber);
	}

	@Override
	public String toString() {
		if(this.penSet){		
			return "SP" + String.valueOf(this.penNumber) + ';';
		}		
		else return "SP;";
	}
}
