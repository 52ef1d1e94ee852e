/*
 * Handles the UL line-type command: parse splits its parameters into a type number and an optional
 * list of floats, and execute resets or selects the shared line type through LineTypes.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.vector.LineTypes;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

/**
 * (UL) Line Type
 */

public class LineTypeCommand2 extends PclCommand {
	private int lineType;
	private float[] lineParams;
	
	boolean parsed = false;
	
	public LineTypeCommand2() {
		super();
		this.lineType = 0;
	}
	
	public int parse(String cmd) {
		if (cmd.length() > 2) {
			// Tokens are split on commas, spaces and plus signs, so "UL4,10,20" gives lineType 4
			// and lineParams {10, 20}.
			StringTokenizer st = new StringTokenizer(cmd.substring(2), ", +");
			this.lineType = Integer.parseInt(st.nextToken());

			if (st.hasMoreTokens()) {
				this.lineParams = new float[st.countTokens()];
				int index = 0;
				while (st.hasMoreTokens()) {
					this.lineParams[index] = Float.parseFloat(st.nextToken());
					index++;
				}
			}
			this.parsed = true;
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		// A bare "UL" never sets parsed, and then the default line types are restored; type 0 and
		// values outside -8..8 change nothing.
		if (!parsed) {
			LineTypes.reset();
		} else if (this.lineType == 0 || lineType <= -9 || lineType >= 9) {
			// out-of-range line types are ignored
		} else if (this.lineParams==null || this.lineParams.length == 0){
			LineTypes.select(this.lineType);
		} else {
			LineTypes.select(this.lineType, this.lineParams);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UL");
		if (parsed) {
			sb.append(lineType);
			// lineParams stays null when only a type was given, so just the type is written.
			if (lineParams != null) {
				for (int i = 0; i < lineParams.length; i++) {
					sb.append(',');
					sb.append(formatFloat(lineParams[i], null));
				}
			}
		}
		sb.append(';');
		return sb.toString();
	}
}
