/*
 * Parses an LT line type with an optional pattern length and mode flag, then updates the plotter's
 * line type, or clears it when no arguments were given. toString echoes only the parts that were
 * read.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.vector.LineTypes;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class LineTypeCommand extends PclCommand
{
	private int lineType;
	/**
	 * -1 marks lineWidth and flag as absent; apply and toString test against it.
	 */
	private float lineWidth = -1f;
	private int flag = -1;
	boolean valid = false;
	
	public int parseArguments(String token)
	{	
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2),", +");
			lineType = Integer.parseInt(stringTokenizer.nextToken());
			
			if (stringTokenizer.hasMoreTokens())
			{
				lineWidth = Float.parseFloat(stringTokenizer.nextToken());
			}
			if (stringTokenizer.hasMoreTokens())
			{
				 flag = Integer.parseInt(stringTokenizer.nextToken());
				// Only 0 and 1 are accepted as the flag; anything else throws, leaving valid
				// false.
				if ((flag < 0 || flag > 1))
				{
					throw new IllegalArgumentException();
				}
			}
			
			valid = true;
		}
		return 0;
	}

	public void apply(DrawingContext context)
	{
		if (!valid)
		{
			context.getPlotter().setLineType((LineTypes)null);
		}
		else
		{
			// A LineTypes object is created only when the plotter has none; after that the
			// existing object is reused and only its type is set here.
			if (context.getPlotter().getLineType() == null)
			{
				LineTypes lineTypes = new LineTypes(lineType);
				
				context.getPlotter().setLineType(lineTypes);
			}
			else {
				context.getPlotter().getLineType().setType(lineType);
			}
			
			if (lineWidth > 0)
			{
				context.getPlotter().getLineType().setPatternLength(lineWidth);
			}
			if (flag > -1)
			{
				// Flag 0 turns relative mode on and flag 1 turns it off.
				boolean isFlagSet = (flag == 0);
				
				context.getPlotter().getLineType().setRelative(isFlagSet);
			}
		}
	}
	
	public String toString()
	{
		StringBuilder string = new StringBuilder("LT");
		if (valid)
		{
			string.append(lineType);
			
			if (lineWidth > -1)
			{
				string.append(',');
				string.append(formatValue(lineWidth, null));
			}
			if (flag > -1)
			{
				string.append(',');
				string.append(flag);
			}
		}
		string.append((char)59);
		
		return string.toString();
	}
}
