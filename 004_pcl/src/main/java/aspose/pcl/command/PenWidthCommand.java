/*
 * Parses a PW width and an optional pen index and sets the plotter's pen width; when no width was
 * parsed, setPenWidth receives true as its last argument instead of false.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class PenWidthCommand extends PclCommand
{
    /**
     * -32769 lies just below the 16-bit signed range and marks an absent width; -1 for penIndex
     * means no pen was named.
     */
    private float width = -32769f;
    private int penIndex = -1;
    
    boolean valid = false;
    
    public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			width = Float.parseFloat(stringTokenizer.nextToken());
			if (stringTokenizer.hasMoreTokens())
			{
				penIndex = Integer.parseInt(stringTokenizer.nextToken());
			}
			valid = true;
		}
		return 0;
	}

	
    public void apply(DrawingContext context)
    {
        // Any width parsed from text, even a negative one, is above the sentinel and takes this
        // branch.
        if (width > -32769.0f)
        {
            context.getPlotter().setPenWidth(width, penIndex, false);
        }
        else
        {
            context.getPlotter().setPenWidth(width, penIndex, true);
        }
    }
    
    public String toString()
    {
    	StringBuilder string = new StringBuilder("PW");
    	
    	if (valid)
    	{
    		string.append(formatValue(width, null));
    		
    		if (penIndex > -1)
    		{
    			string.append(',');
        		string.append(penIndex);
    		}
    	}
    	
    	string.append((char)59);
    	
    	return string.toString();
    }
}
