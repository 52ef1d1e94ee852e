/*
 * Collects the numbers after IW and passes them to the plotter as the input window; toString
 * writes them back only when exactly four were given.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class WindowCommand extends PclCommand
{    
	private float[] values;
	boolean valid = false;
	
	public WindowCommand()
	{

	}
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			values = new float[stringTokenizer.countTokens()];
			int valueNo = 0;
			while (stringTokenizer.hasMoreTokens())
			{
				values[valueNo++] = Float.parseFloat(stringTokenizer.nextToken());
			}
			
			// With three or five numbers valid stays false, so toString writes just IW and a
			// semicolon, while apply still passes the array along.
			if (values.length == 4)
			{
				valid = true;
			}
		}
		
		return 0;
	}
	
	public void apply(DrawingContext context) 
    {
		context.getPlotter().setInputWindow(values);
    }
    
	public String toString()
	{
		StringBuilder string = new StringBuilder("IW");

		if (valid)
		{
			for (float value: values)
			{
				string.append(formatValue(value, null));
				string.append(',');
			}
			
			if (string.charAt(string.length()-1) == ',')
			{
				string.deleteCharAt(string.length()-1);
			}
		}
		
		string.append((char)59);
		
		return string.toString();
	}
}
