/*
 * Maps the PM digit to entering polygon mode (0), closing a subpolygon (1) or leaving polygon mode
 * (2); any other digit does nothing, and a bare PM acts as 0.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PolygonModeCommand extends PclCommand
{
    int mode = 0;
    boolean valid = false;
    
    public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			// Only one character is read, so PM12 yields mode 1.
			mode = Integer.parseInt(String.valueOf(token.charAt(2)));
			valid = true;
		}
		return 0;
	}
	
    public void apply(DrawingContext context)
    {
        if (mode == 0)
        {
        	context.getPlotter().enterPolygonMode();
        }
        else if (mode == 1)
        {
        	context.getPlotter().closeSubpolygon();
        }
        else if (mode == 2)
        {
        	context.getPlotter().exitPolygonMode();
        }
    }
    
    public String toString()
    {
    	if (valid)
    	{
    		return "PM" + String.valueOf(mode) + (char)59;
    	}
    	return "PM" + (char)59;
    }
}
