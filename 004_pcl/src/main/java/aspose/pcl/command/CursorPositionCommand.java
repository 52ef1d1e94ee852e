/*
 * Parses the two CP arguments and moves the plotter by that many character cells, or issues a new
 * line when no arguments were given; toString rebuilds the command text ending in a semicolon.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class CursorPositionCommand extends PclCommand
{
	/**
	 * -32769 sits just below the 16-bit signed range and stays in place when nothing is parsed;
	 * apply goes by valid, not by this value.
	 */
	private float positionX = -32769f;
	private float positionY = -32769f;
	boolean valid = false;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			positionX = Float.parseFloat(stringTokenizer.nextToken());
			positionY = Float.parseFloat(stringTokenizer.nextToken());
			valid = true;
		}

		return 0;
	}
	
	public void apply(DrawingContext context)
    {
		if (!valid)
		{
			context.getPlotter().newLine();
		}
		else
		{			
			context.getPlotter().moveByCharacters(positionX, positionY);
		}
    }
	
    public String toString()
    {
    	StringBuilder string = new StringBuilder("CP");
    	if (valid)
    	{
    		string.append(formatValue(positionX, null));
    		string.append(',');
    		string.append(formatValue(positionY, null));
    	}
    	string.append((char)59);
    	return string.toString();
    }
}
