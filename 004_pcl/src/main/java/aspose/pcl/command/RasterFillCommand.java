/*
 * Parses RF into a fill type, a width and height, and up to width times height data bytes, then
 * sets the plotter's raster fill. If fewer bytes arrived than the area needs, apply falls back to
 * fill type 1 with width and height -1.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

import java.util.StringTokenizer;

public class RasterFillCommand extends PclCommand
{
    private int fillType = 1;
    int width = -1;
    int height = -1;
    byte[] data;
    int dataLength;
    boolean valid = false;
    
    public int parseArguments(String token)
	{
		if (token.length() > 2)	
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2),", +");
			fillType = Integer.parseInt(stringTokenizer.nextToken());
			
			if (stringTokenizer.hasMoreTokens())
			{
				width = Integer.parseInt(stringTokenizer.nextToken());
				// Width and height come as a pair; a width without a height makes nextToken throw
				// NoSuchElementException.
				height = Integer.parseInt(stringTokenizer.nextToken());
				if (width < 0 || height < 0)
				{
					throw new IllegalArgumentException();
				}
				// The product is taken in long so that 65536 by 65536 is seen as too large instead
				// of wrapping to 0 in int.
				long size = (long) width * (long) height;
				if (size > Integer.MAX_VALUE)
				{
					throw new IllegalArgumentException();
				}
				// The buffer takes the smaller of the area and the tokens left, so 4 by 4 with 10
				// bytes gives 10 slots; each value keeps only its low 8 bits, so 200 is stored as
				// -56.
				data = new byte[(int) Math.min(size, (long) stringTokenizer.countTokens())];
				
				int byteIndex = 0;

				while (stringTokenizer.hasMoreTokens() && byteIndex < data.length)
				{	
					data[byteIndex] = (byte) Integer.parseInt(stringTokenizer.nextToken());
					byteIndex++;
				}
				dataLength = byteIndex;
			}
			valid = true;
		}
		return 0;
	}
    
	public void apply(DrawingContext context)
	{
		// With no width and height given, -1 times -1 is 1 while dataLength is 0, so that case
		// also takes the fallback.
		if (dataLength < width*height)
		{
			System.out.println("Raster Fill cannot be created because size of raster data is less then width*height.");
			context.getPlotter().setRasterFill(1, -1, -1, data);
		}
		else
		{
			context.getPlotter().setRasterFill(fillType, width, height, data);
		}
	}

    public String toString()
    {
    	StringBuilder string = new StringBuilder("RF");
    	
    	if (valid)
    	{
    		string.append(fillType);
    		if (width > -1)
    		{
        		string.append(',');
        		string.append(width);
    		}
    		if (height > -1)
    		{
    			string.append(',');
        		string.append(height);
    		}
    		if (data != null)
    		{				
    			for (byte b : data)
    			{
    				string.append(',');
    				string.append(b);
    			}
    		}
    	}
		
		string.append((char) 59);
    	
		return string.toString();
    }

}
