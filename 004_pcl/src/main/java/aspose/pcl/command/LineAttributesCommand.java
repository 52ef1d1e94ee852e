/*
 * Parses LA kind/value pairs into line end, line join and miter limit, then applies them to the
 * plotter's line attributes. When the pen weights are not above the threshold, butt ends and no
 * join are used instead of the requested styles. With no arguments apply resets the attributes,
 * and toString writes back only the pairs whose values are non-zero.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.vector.LineEnd;
import aspose.pcl.vector.LineJoin;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class LineAttributesCommand extends PclCommand
{
	// Set to 0 to denote that it is unused
	private int lineEnd = 0; // LineEnd 1,2,3,4
	/**
	 * Zero means unset for lineEnd and lineJoin, which is why apply and toString skip it; 1 to 4
	 * and 1 to 6 select LineEnd and LineJoin constants in declaration order.
	 */
	private int lineJoin = 0; // LineJoin 1,2,3,4,5,6
	private float miterLimit = 0.0f;
	boolean valid = false;

	public LineAttributesCommand()
	{

	}
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			
			while (stringTokenizer.hasMoreTokens())
			{
				// Tokens are taken two at a time as kind then value, so an odd count makes
				// nextToken throw NoSuchElementException; setAttribute drops any kind other than
				// 1, 2 and 3.
				int type = Integer.parseInt(stringTokenizer.nextToken());
				float value = Float.parseFloat(stringTokenizer.nextToken());
				
				setAttribute(type, value);
			}
			
			valid = true;
		}
		
		return 0;
	}
	
	public void apply(DrawingContext context) 
	{
		
		if (!valid)
		{
			context.getPlotter().getLineAttributes().reset();
		}
		else
		{			
			if (lineEnd > 0 && lineEnd < 5)
			{
				// A value of 2, for example, picks LineEnd.values()[1], the second constant.
				LineEnd lineEnd = LineEnd.values()[this.lineEnd - 1];
				if (context.getPlotter().getWeights().isAboveThreshold())
				{
					context.getPlotter().getLineAttributes().setLineEnd(lineEnd);
				}
				else
				{
					context.getPlotter().getLineAttributes().setLineEnd(LineEnd.BUTT);
				}
			}
			
			if (lineJoin > 0 && lineJoin < 7)
			{
				LineJoin lineJoin = LineJoin.values()[this.lineJoin - 1];
				
				if (context.getPlotter().getWeights().isAboveThreshold())
				{
					context.getPlotter().getLineAttributes().setLineJoin(lineJoin);
				}
				else
				{
					context.getPlotter().getLineAttributes().setLineJoin(LineJoin.NO_JOIN);
				}
			}
			
			// A limit of 32768 or more is ignored; below 1, including the unset 0, it is raised to
			// 1 before being applied, and the field keeps that 1 afterwards.
			if (miterLimit < 32768f)
			{
				if (miterLimit< 1)
				{
					miterLimit = 1f;
				}
				
				context.getPlotter().getLineAttributes().setMiterLimit(miterLimit);
			}
		}
	}
	
	public String toString()
	{
		StringBuilder string = new StringBuilder("LA");
		
		if (valid)
		{
			if (lineEnd > 0)
			{
				string.append(1);
				string.append(',');
				string.append(lineEnd);
			}
			
			if (lineJoin > 0)
			{
				if (lineEnd > 0)
				{
					string.append(',');
				}
				string.append(2);
				string.append(',');
				string.append(lineJoin);
			}
			
			if (miterLimit > 0)
			{
				if (lineEnd > 0 || lineJoin > 0)
				{
					string.append(',');
				}
				
				string.append(3);
				string.append(',');
				string.append(formatValue(miterLimit, null));
			}
		}
		
		string.append((char)59);
		
		return string.toString();
	}

	private void setAttribute(int type, float value)
	{
		switch (type)
		{
			case 1 :
				lineEnd = (int) value;
				break;
			case 2 :
				lineJoin = (int) value;
				break;
			case 3 :
				miterLimit = value;
				break;
			default :
				break;
		}
	}
}
