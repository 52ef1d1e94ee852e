package aspose.pcl.format.tags;

import aspose.pcl.writer.DrawingContext;

/**
 * Pushes or pops the cursor position (ESC&f#S)
 */
public class StyleTag extends ValueTag
{
  /** Zero pushes, any other value pops */
  private int style = 0;

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#parse(java.lang.String)
   */
  @Override
  public int parse(String current)
  {
    // An empty value, as in "&fS", keeps the default 0 and so pushes.
    String data = current.substring(2, current.length() - 1);
    if (data.length() > 0) {
      this.style = Integer.parseInt(data);
    }
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#applyTo(aspose.pcl.writer.DrawingContext)
   */
  @Override
  public void applyTo(DrawingContext page)
  {
    // Any nonzero value pops, negative ones included.
    if (this.style == 0)
      page.pushCursorPosition();
    else
      page.popCursorPosition();
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {

    return PRE + "&f#S".replace("#", String.valueOf(this.style));
  }
}
