/*
 * Handles WU: parse reads one digit as the weighting mode, and execute turns pen weighting on or
 * off on the plotter and then calls setWeight.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * (WU) State: integer State: boolean
 * Mode 0 turns pen weighting off, mode 1 turns it on.
 */
public class WeightCommand extends PclCommand {

	int weightMode;
	boolean modeSet;

	public WeightCommand() {
		super();
		weightMode = -1;
		modeSet = false;
	}

	public int parse(String cmd) {
		if (cmd.length() > 2) {
			this.weightMode = Integer.parseInt(String.valueOf(cmd.charAt(2)));
			this.modeSet = true;
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		if(this.weightMode == 0)dc.getPlotter().getWeights().setEnabled(false);
		else if(this.weightMode == 1)dc.getPlotter().getWeights().setEnabled(true);
		// This runs for every mode, including -1 when no digit was given, and in that case the
		// enabled flag is left as it was.
		dc.getPlotter().setWeight(0.0F, -1, true);
	}

	@Override
	public String toString() {
		if (modeSet)
			return "WU" + String.valueOf(this.weightMode) + ';';
		else
			return "WU;";
	}
}
