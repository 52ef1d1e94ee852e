package aspose.pcl.command.hpgl;

import aspose.pcl.command.IndexedCommand;

/**
 * (FI) Select primary font by font ID.
 */
public class FontIndexCommand extends IndexedCommand
{
	public boolean isFilled()
	{
		return true;
	}

	public String toString()
	{
		String text = format("FI");
		return text.isEmpty() ? "FI;" : text;
	}
}
