/*
 * Collects the numbers after IR and passes them to the plotter's setScalingPoints with true as the
 * flag; toString writes them back comma-separated.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class RotationMatrixCommand extends PclCommand
{
	private float[] values;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			// The array holds exactly one float per token; for a bare IR values stays null and is
			// passed on as null.
			values = new float[stringTokenizer.countTokens()];
			int valueNo = 0;
			while (stringTokenizer.hasMoreTokens())
			{
				values[valueNo++] = Float.parseFloat(stringTokenizer.nextToken());
			}
		}
		return 0;
	}

	public void apply(DrawingContext context) 
    {
		context.getPlotter().setScalingPoints(values, true);
    }

	public String toString()
	{
		StringBuilder string = new StringBuilder("IR");
		
		if (values != null && values.length > 0)
		{
			for (float value : values)
			{
				string.append(formatValue(value, null));
				string.append(',');
			}
			
			// Removing the trailing comma
			string.deleteCharAt(string.length()-1);
		}
		
		string.append((char)59);
		
		return string.toString();
	}
}
