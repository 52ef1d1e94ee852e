/*
 * Handles the SR relative character-size command: parseArguments reads a width and a height
 * percentage, apply sizes characters as those percentages of the plotter's image area, and
 * toString rebuilds the text. -32769 marks a value as unset, and valid records that arguments were
 * parsed.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

public class RelativeSizeCommand extends PclCommand
{
	private float relativeWidth = -32769;
	private float relativeHeight = -32769;
	
	boolean valid = false;
	
	
	public RelativeSizeCommand()
	{

	}
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			// Commas, spaces and plus signs all separate values; a lone value makes the second
			// nextToken throw NoSuchElementException.
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +");
			relativeWidth = Float.parseFloat(stringTokenizer.nextToken());
			relativeHeight = Float.parseFloat(stringTokenizer.nextToken());
			valid = true;
		}
		
		return 0;
	}
	
	public void apply(DrawingContext context)
    {
        Rectangle2D imageAreaRect = context.getPlotter().getImageArea();
        context.getPlotter().getLabelSettings().setRelativeSize(true);
        
        // Without parameters,
        // use default values.
        if (!valid)
        {
            // The defaults are 0.75% of the image width for character width and 1.5% of the
            // height; a 1000-unit-wide area gives a width of 7.5.
            float defaultRowSpacing = (float)(0.75 * imageAreaRect.getWidth() / 100);
            float defaultColumnSpacing = (float)(1.5 * imageAreaRect.getHeight() / 100);
            
            context.getPlotter().getCharacterSize().setHeight(defaultColumnSpacing, context.getPlotter().getUnits());
            context.getPlotter().getLabelSettings().setCharacterWidth(defaultRowSpacing);
        }

        // Only values strictly between -32769 and 32768 are applied, so the sentinel is skipped; 2
        // with an image height of 500 gives 10.
        if (relativeHeight > -32769f && relativeHeight < 32768f)
        {
            float columnSpacing = (float)(relativeHeight * imageAreaRect.getHeight() / 100);
            context.getPlotter().getCharacterSize().setHeight(columnSpacing, context.getPlotter().getUnits());
        }
        
        if (relativeWidth > -32769f && relativeWidth < 32768f)
        {
            float rowSpacing = (float)(relativeWidth * imageAreaRect.getWidth() / 100);
            context.getPlotter().getLabelSettings().setCharacterWidth(rowSpacing);
        }
    }
	
	public String toString()
	{
		StringBuilder string = new StringBuilder("SR");
		
		if (valid)
		{
			if(relativeWidth > -32769f)
			{
				string.append(formatValue(relativeWidth, null));
				string.append(',');
			}
			if (relativeHeight > -32769f)
			{
				string.append(formatValue(relativeHeight, null));
			}
			
			// This drops the comma left behind when the height is still at the sentinel.
			if (string.charAt(string.length()-1) == ',')
			{
				string.deleteCharAt(string.length()-1);
			}
		}
		
		string.append((char)59);
		
		return string.toString();
		
	}
}
