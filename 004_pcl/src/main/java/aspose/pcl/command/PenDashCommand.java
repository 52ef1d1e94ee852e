/*
 * Collects the numbers after PD and passes them to the plotter's movePen with true as the first
 * argument; toString writes them back comma-separated.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class PenDashCommand extends PclCommand
{
    float[] values;
    
    public int parseArguments(String token)
	{
    	if (token.length() > 2)	
		{
    		StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2),", +");
			// The array matches the token count exactly; for a bare PD values stays null, and that
			// null is passed to movePen as is.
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
    	context.getPlotter().movePen(true, values);
    }
	
    public String toString()
    {
    	StringBuilder string = new StringBuilder("PD");
    	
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
    	
    	// A bare PD becomes just PD and a semicolon.
    	string.append((char)59);
    	
    	return string.toString();
    }

}
