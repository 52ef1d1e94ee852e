/*
 * Handles PC in three ways, depending on which values were parsed. An index with three components
 * stages them as pending X, Y and Z in the color spec and commits them to that index. An index
 * alone looks the color up in a palette chosen by the current bits per pixel. No index installs a
 * fresh palette in both the color spec and the weights.
 */
package aspose.pcl.command;

import aspose.pcl.color.ColorModel;
import aspose.pcl.color.MonochromePalette;
import aspose.pcl.color.RedGreenPalette;
import aspose.pcl.command.PclCommand;
import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class PenColorCommand extends PclCommand 
{
	/**
	 * -1 marks each value as absent; apply picks its branch from which of them were set.
	 */
	int index = -1;
	float componentA = -1f;
	float componentB = -1f;
	float componentC = -1f;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			// Plus is not a separator here, unlike in the other commands, so a value such as +5
			// reaches parseInt or parseFloat with its sign.
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2),", ");
			
			if (stringTokenizer.hasMoreTokens())
			{
				index = Integer.parseInt(stringTokenizer.nextToken());
			}
			if (stringTokenizer.hasMoreTokens())
			{
				componentA = Float.parseFloat(stringTokenizer.nextToken());
			}
			if (stringTokenizer.hasMoreTokens())
			{
				componentB = Float.parseFloat(stringTokenizer.nextToken());
			}
			if (stringTokenizer.hasMoreTokens())
			{
				componentC = Float.parseFloat(stringTokenizer.nextToken());
			}
		}
		return 0;
	}
	
	public void apply(DrawingContext context)
	{
		// All three components must be present; an index with only one or two of them falls to the
		// palette lookup below, and those components go unused.
		if (index > -1 && componentA > -1 && componentB > -1 && componentC > -1)
		{	
			context.getPlotter().getColorSpec().setPendingX(componentA);
			context.getPlotter().getColorSpec().setPendingY(componentB);
			context.getPlotter().getColorSpec().setPendingZ(componentC);
			context.getPlotter().getColorSpec().commitColor(index);
		}
		else if (index > -1)
		{
			Palette palette = null;
			switch (context.getPlotter().getColorSpec().getPalette().getBitsPerPixel())
			{
				case 1 :
					palette = new MonochromePalette();
					break;
					
				case 2 :
					palette = new RedGreenPalette();
					break;
					
				default :
					palette = new ColorModel();
			}

			Color color = palette.getColor(index);
			// When the palette returns no color for the index, nothing is staged or committed.
			if (color != null)
			{
				context.getPlotter().getColorSpec().setPendingX(color.getX());
				context.getPlotter().getColorSpec().setPendingY(color.getY());
				context.getPlotter().getColorSpec().setPendingZ(color.getZ());
				context.getPlotter().getColorSpec().commitColor(index);
			}
		}
		else
		{
			Palette palette = null;
			switch (context.getPlotter().getColorSpec().getPalette().getBitsPerPixel()) 
			{
				case 2 :
					palette = new MonochromePalette();
					break;
					
				case 4 :
					palette = new RedGreenPalette();
					break;
					
				default:
					palette = new ColorModel();
			}
			
			// The same palette object goes to both the color spec and the weights, so the two
			// share one model.
			context.getPlotter().getColorSpec().setPalette(palette);
			context.getPlotter().getWeights().setModel(palette);
		}
	}
	
	public String toString()
	{
		
		StringBuilder string = new StringBuilder("PC");
		if (index > -1)	
		{
			string.append(index);
		}
		if (componentA > -1f)
		{
			string.append(',');
			string.append(componentA);
		}
		if (componentB > -1f)
		{
			string.append(',');
			string.append(componentB);
		}
		if (componentC > -1f)
		{
			string.append(',');
			string.append(componentC);
		}
		
		string.append((char)59);
		
		return string.toString();
	}
}
