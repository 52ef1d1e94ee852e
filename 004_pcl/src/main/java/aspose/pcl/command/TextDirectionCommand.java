/*
 * Parses DV into a text path and an optional line feed direction, both given as enum ordinals, and
 * stores them in the plotter's label settings; omitted parts keep RIGHT and NORMAL.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.vector.LineFeedDirection;
import aspose.pcl.vector.TextPath;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class TextDirectionCommand extends PclCommand
{
	private TextPath textPath = TextPath.RIGHT;
	private LineFeedDirection lineFeedDirection = LineFeedDirection.NORMAL; 
	
	boolean valid = false;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			// The number indexes TextPath.values() directly, so 0 picks the first constant and an
			// out-of-range number throws ArrayIndexOutOfBoundsException.
			textPath = TextPath.values()[Integer.parseInt(stringTokenizer.nextToken())];
			
			if (stringTokenizer.hasMoreTokens()) 
			{
				lineFeedDirection = LineFeedDirection.values()[Integer.parseInt(stringTokenizer.nextToken())];
			}
			valid = true;
		}
		return 0;
	}

	public void apply(DrawingContext context) 
	{
		context.getPlotter().getLabelSettings().setTextPath(textPath);
		context.getPlotter().getLabelSettings().setLineFeedDirection(lineFeedDirection);
	}

	public String toString()
	{
		StringBuilder string = new StringBuilder("DV");
		
		if (valid)
		{
			// Ordinals are written back, so the output matches the parsed numbers; with only a
			// path given, the default line feed ordinal is still emitted.
			string.append(textPath.ordinal());
			string.append(',');
			string.append(lineFeedDirection.ordinal());
		}
		
		string.append((char)59);
		
		return string.toString();
	}
}
