/*
 * Base for commands that pick a font by number: parse stores the integer after the two-letter
 * mnemonic in index, execute looks that font up in the drawing context's font table and hands it
 * to the plotter, and format writes it back.
 */
package aspose.pcl.command;

import aspose.pcl.command.PclCommand;
import aspose.pcl.document.FontSpec;
import aspose.pcl.writer.DrawingContext;

/**
 * Base class for commands that select a font by index.
 *
 */
public abstract class IndexedCommand extends PclCommand {
	/**
	 * Font ID index
	 */
	protected int index = -1;

	public int parse(String cmd) {
		if (cmd.length() > 2) {			
			this.index = Integer.parseInt(cmd.substring(2));
		}
		return 0;
	}

	public void execute(DrawingContext dc) {
		// Index stays -1 when no number was given, so nothing is selected then.
		if(index > -1 && index < 32768){
			FontSpec font = dc.getFonts().getFont(index);
			dc.getPlotter().useFont(font, isFilled());
		}
	}
	
	public abstract boolean isFilled();

	public String format(String prefix){
		if (index > -1) {
			StringBuilder sb = new StringBuilder(prefix);
			sb.append(index);
			sb.append(';');
			return sb.toString();
		} else {
			return "";
		}
	}
}
