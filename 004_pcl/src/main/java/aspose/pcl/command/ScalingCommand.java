/*
 * Handles the SC scaling command: parse reads four window values, an optional scaling type ordinal
 * and, for isotropic scaling, two more values. Execute turns these into ScaleParams for the
 * plotter, or disables scaling when no values were given. toString writes the parsed values back
 * in the same order.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.vector.ScaleParams;
import aspose.pcl.vector.ScalingType;
import aspose.pcl.vector.ScalingTypes;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

/**
 * (SC) Scaling
 */

public class ScalingCommand extends PclCommand {
	/*
	 * Four scaling values, optionally followed by the scaling type and,
	 * for isotropic scaling, the isotropic X and Y values
	 */
	private float[] window;
	private ScalingType scalingType;
	private float isotropicX;
	private float isotropicY;

	public ScalingCommand() {
		super();
		scalingType = ScalingType.Anisotropic;
		isotropicX = -1;
		isotropicY = -1;
	}

	public int parse(String cmd) {
		if (cmd.length() > 2) {
			StringTokenizer st = new StringTokenizer(cmd.substring(2), ", +");
			window = new float[4];
			for (int i = 0; i < 4; i++) {
				// Exactly four numbers are read first; fewer tokens make nextToken throw
				// NoSuchElementException.
				window[i] = Float.parseFloat(st.nextToken());
			}

			if (st.hasMoreTokens()) {
				scalingType = ScalingTypes
						.fromOrdinal(Integer.parseInt(st.nextToken()));
			}

			// The two extra values are read only when the type is Isotropic; otherwise isotropicX
			// and isotropicY keep -1, which toString uses to leave them out.
			if (st.hasMoreTokens() && scalingType.equals(ScalingType.Isotropic)) {
				isotropicX = Float.parseFloat(st.nextToken());
				isotropicY = Float.parseFloat(st.nextToken());
			}
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		// window is null only when SC came with no parameters.
		if (window == null) {
			dc.getPlotter().setScalingEnabled(false);
		} else if (scalingType.equals(ScalingType.Isotropic)) {
			dc.getPlotter().setIsotropic(new ScaleParams(window, scalingType, isotropicX, isotropicY));
		} else {
			dc.getPlotter().setAnisotropic(new ScaleParams(window, scalingType));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SC");
		if (window != null) {
			for (float f : window) {
				sb.append(formatFloat(f, null));
				sb.append(',');
			}
			// Drops the comma after the fourth window value.
			sb.deleteCharAt(sb.length() - 1);

			if (scalingType != null) {
				sb.append(',');
				sb.append(scalingType.ordinal());
			}

			if (isotropicX != -1) {
				sb.append(',');
				sb.append(formatFloat(isotropicX, null));
				sb.append(',');
				sb.append(formatFloat(isotropicY, null));
			}
		}
		sb.append(';');
		return sb.toString();
	}
}
