/*
 * Keeps the raw text that follows PE and hands it to PenDecoder to draw on the plotter; toString
 * writes it back as PE, the text and a semicolon.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.PenDecoder;
import aspose.pcl.writer.DrawingContext;

public class EmbeddedStringCommand extends PclCommand
{
	private String text;
	boolean valid = false;
	
	public EmbeddedStringCommand()
	{
		
	}
	public int parseArguments(final String token)
	{
		if (token.length() > 2)
		{
			this.text = token.substring(2);
			valid = true;
		}

		return 0;
	}
	
	public void apply(DrawingContext context)
    {
		// text is still null when the token had no arguments, and it is passed on unchanged.
		PenDecoder.drawPenCommands(context.getPlotter(), text);
    }

    public String toString()
    {
    	if (valid)
    	{
    		return "PE" + new String(text) + (char)59;
    	}
    	return "PE" + (char)59;
    }
}
