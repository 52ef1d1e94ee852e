package aspose.pcl.command.hpgl;

import aspose.pcl.command.IndexedCommand;

/**
 * (FN) Select secondary font by font ID.
 */
public class FontNameCommand extends IndexedCommand
{
	public boolean isFilled()
	{
		return false;
	}

	public String toString()
	{
		String text = format("FN");
		return text.isEmpty() ? "FN;" : text;
	}
}
