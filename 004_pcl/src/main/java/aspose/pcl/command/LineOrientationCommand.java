/*
 * Reads the first LO argument as an integer and passes it to the plotter's label settings as the
 * label origin; without arguments the default of 1 is applied.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class LineOrientationCommand extends PclCommand
{
	private int orientation = 1;
	
	boolean valid = false;
	
	public LineOrientationCommand()
	{

	}
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			// Only the first token is used; any further tokens are ignored.
			orientation = Integer.parseInt(stringTokenizer.nextToken());
			valid = true;
		}
		
		return 0;
	}
	
	public void apply(DrawingContext context) 
    {
		context.getPlotter().getLabelSettings().setOrigin(orientation);
    }
    
	public String toString()
	{
		StringBuilder string = new StringBuilder("LO");
		
		if (valid)
		{
			string.append(orientation);
		}
		
		string.append((char)59);
		
		return string.toString();
	}
}
