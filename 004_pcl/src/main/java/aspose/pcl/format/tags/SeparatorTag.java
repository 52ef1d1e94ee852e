package aspose.pcl.format.tags;

import aspose.pcl.format.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * Command written as the prefix followed by '='
 */
public class SeparatorTag extends PclCommand
{
  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#parse(java.lang.String)
   */
  @Override
  public int parse(String current)
  {
    // This command carries no value, so there is nothing to read.
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#applyTo(aspose.pcl.writer.DrawingContext)
   */
  @Override
  public void applyTo(DrawingContext page)
  {
    // Moves the cursor by half a line.
    page.halfLineFeed();

  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return PclCommand.PRE + "=";
  }
}
