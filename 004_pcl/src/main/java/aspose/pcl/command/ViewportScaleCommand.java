/*
 * Parses the two DI numbers and passes them to the label settings as the label direction; a bare
 * DI applies the defaults 1 and 0.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class ViewportScaleCommand extends PclCommand
{
	private float scaleX = 1f;
	private float scaleY = 0f;
	
	boolean valid = false;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			// Both numbers are required; with only one, the second nextToken throws
			// NoSuchElementException.
			scaleX = Float.parseFloat(stringTokenizer.nextToken());
			scaleY = Float.parseFloat(stringTokenizer.nextToken());
			valid = true;
		}
		return 0;
	}
	
    public void apply(DrawingContext context)
    {
    	context.getPlotter().getLabelSettings().setDirection(scaleX, scaleY);
    }
    
    public String toString()
    {
    	StringBuilder string = new StringBuilder("DI");
    	
    	if (valid)
    	{
    		string.append(formatValue(scaleX, null));
    		string.append(',');
    		string.append(formatValue(scaleY, null));
    	}
    	
    	string.append((char)59);
    	
    	return string.toString();
    }
}
