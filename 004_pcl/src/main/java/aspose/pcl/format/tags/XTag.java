package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * A numeric data command containing a number of units
 * Signed or unsigned with signed indicating a positive relative distance
 */
public class XTag extends ValueTag
{
  /** Number of units */
  private int value;

  /** True if the value was given without a plus sign and is not negative */
  private boolean signed = false;

  /** {@inheritDoc} */
  @Override
  public int parse(String current)
  {

    // Drops the two leading characters and the trailing letter, e.g. "*p-40X" leaves "-40".
    String data = current.substring(2, current.length() - 1);
    if (data.indexOf('+') > -1)
    {
      this.value = Integer.parseInt(data.substring(1)); // Ignore the plus sign
    }
    else
    {
      // Integer.parseInt throws NumberFormatException on a fraction such as "1.5".
      this.value = Integer.parseInt(data);
      // A value of zero or more without a plus sets the flag, so "0" moves but "+0" does not.
      if (this.value >= 0)
      {
        this.signed = true;
      }
    }
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  public void applyTo(DrawingContext page)
  {

    if (this.value > -32768 && (this.value != 0 || this.signed))
    {
      // Units are converted with the unit resolution of the current state.
      page.moveHorizontal(LayoutUtils.ratioFromPoints((float) this.value, page.getState().getUnitResolution()), this.signed);
    }
  }

  /**
   * Converts to PCL command
   */
  @Override
  public String toString()
  {
    String s = String.valueOf(this.value);
    if (!this.signed && this.value > 0)
    {
      s = "+" + s;
    }
    return PRE + "*p#X".replace("#", s);
  }
}
