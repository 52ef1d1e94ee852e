/*
 * Handles the NP palette command: parseArguments reads an optional number after the two-letter
 * mnemonic into index, apply either builds a new palette from it on the plotter's color spec or
 * widens the current one, and toString writes the command back.
 */
package aspose.pcl.command;

import aspose.pcl.color.ColorSpec;
import aspose.pcl.color.ColorSpecFactory;
import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PaletteSelectCommand extends PclCommand
{
	/**
	 * -1 means no number was given, which is the state left by a bare "NP".
	 */
	int index = -1;
	
	public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			// All characters after the mnemonic are read, so "NP16" gives index 16.
			index = Integer.parseInt(token.substring(2).trim());
		}
		return 0;
	}

	public void apply(DrawingContext context) 
    {
        ColorSpec colorSpec = context.getPlotter().getColorSpec();
        if (index > -1)
        {
        	int paletteIndex = index;
        	// Values below 2, such as NP0 or NP1, are raised to 2 before the palette is built.
        	if (index < 2)
        	{
        		paletteIndex = 2;
        	}
        	
            colorSpec.setPalette(
            		ColorSpecFactory.createPaletteForBits(
            				paletteIndex, 
            				colorSpec.getMinX(), 
            				colorSpec.getMaxX(), 
            				colorSpec.getMinY(), 
            				colorSpec.getMaxY(),
            				colorSpec.getMinZ(),
            				colorSpec.getMaxZ()));
        }
        else
        {     
            // With no argument, the existing color spec is widened in place instead of being
            // replaced.
            ColorSpecFactory.widenPalette(colorSpec);
        }
    }
	
	public String toString()
	{
		if (index > -1)	
		{
			// Char 59 is the semicolon terminator, so index 16 gives "NP16;".
			return "NP" + String.valueOf(index) + (char)59;
		}
		return "NP" + (char)59;
	}
}
