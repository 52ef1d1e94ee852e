/*
 * Stores the characters after LB as label text and draws them through the plotter; the terminator
 * settings decide whether the terminator character becomes part of that text.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class LabelCommand extends PclCommand
{
	private String text;
	private TerminatorDefinition terminator;
	
	public LabelCommand()
	{
		
	}
	
	/**
	 * setTerminator must be called before this, since terminator is read here; with a count of 0
	 * the terminator character is appended so that it is drawn as well.
	 */
	public int parseArguments(String token)
	{
		this.text = token.substring(2);
		
		if (terminator.getCount() == 0)
		{
			text = text + (char)terminator.getCharacter();
		}

		return 0;
	}
	
    public void apply(DrawingContext context)
    {
    	context.getPlotter().drawLabel(text);
    }
    
    public String toString()
    {
    	// With a count of 0 the terminator was already appended to the text when parsing
    	if (terminator.getCount() == 0 && text.endsWith(String.valueOf((char)terminator.getCharacter())))
    	{
    		return "LB"+ text;
    	}
    	else
    	{
    		return "LB"+ text + (char)terminator.getCharacter();
    	}
    }

	public void setTerminator(TerminatorDefinition terminator)
	{
		this.terminator = terminator;
	}
}
