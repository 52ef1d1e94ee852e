/*
 * Handles SM: parse keeps the single character after the mnemonic as the plotting symbol, and
 * execute sets it on the plotter, or resets symbol mode when no character was given.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * Symbol Mode
 * (SM) State: character code State: boolean 
 */

public class SymbolModeCommand extends PclCommand{
	
	char symbol;
	boolean symbolSet;
	
	public SymbolModeCommand() {
		super();
		symbol = (char)0;
		symbolSet = false;
	}
	
	public int parse(String cmd) {
		if(cmd.length()>2)
		{
			this.symbol = cmd.charAt(2);
			this.symbolSet = true;
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		// (char)0 means no symbol was parsed.
		if(symbol == (char)0)
		{
			dc.getPlotter().resetSymbolMode();
		}
		else
		{
			dc.getPlotter().setSymbolMode(symbol);
		}
	}
	
	@Override
	public String toString() {
		if(symbolSet)
		return "SM" + String.valueOf(symbol) + ';' ;
		else 
		return "SM;" ;
	}

}
