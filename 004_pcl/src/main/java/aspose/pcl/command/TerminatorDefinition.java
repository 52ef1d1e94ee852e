/*
 * Holds the label terminator character and its count for DT, and LabelCommand reads them through
 * the getters; apply does nothing. copy returns a new object with the same character and count.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class TerminatorDefinition extends PclCommand
{
	private int character = 3;
	private int count = 1;
	
	boolean valid = false;
	
	public TerminatorDefinition()
	{

	}
	public int parseArguments(String token)
	{
		if (token.length() > 0)
		{		
			// The character is the token's first character and the count is the single character
			// two positions later, so '#,0' gives '#' with count 0.
			character = token.charAt(0);
			
			if (token.length() > 2)
			{
				count = Integer.parseInt(String.valueOf(token.charAt(2)));
			}
			
			valid = true;
		}
		return 0;
	}

	public void apply(DrawingContext context) 
	{
		
	}

	public String toString()
	{
		StringBuilder string = new StringBuilder("DT");
		
		if (valid)
		{
			string.append((char)character);
			string.append(',');
			string.append(count);
		}
		
		string.append((char)59);
		
		return string.toString();
	}

	public int getCharacter()
	{
		return character;
	}

	public void setCharacter(int character)
	{
		this.character = character;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public TerminatorDefinition copy()
	{
		TerminatorDefinition dt = new TerminatorDefinition();
		dt.setCharacter(character);
		dt.setCount(count);
		return dt;
	}
}
