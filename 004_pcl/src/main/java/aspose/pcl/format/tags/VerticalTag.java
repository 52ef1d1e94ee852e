package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * A numeric ESC&a...V command.
 */
public class VerticalTag extends ValueTag
{
  /** Number of units */
  private float value;

  /** True if the value was given without a plus sign and is not negative */
  private boolean signed = false;

  /** {@inheritDoc} */
  @Override
  public int parse(String current)
  {

    // Drops the two leading characters and the trailing letter, e.g. "&a+12.5V" leaves "+12.5".
    String data = current.substring(2, current.length() - 1);
    if (data.indexOf('+') > -1)
    {
      this.value = Float.parseFloat(data.substring(1)); // Ignore the plus sign
    }
    else
    {
      this.value = Float.parseFloat(data);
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

    if (this.value > -32768 && this.value < 32768 && (this.value != 0 || this.signed))
    {
      // The cast cuts the fraction toward zero, so 12.7 moves 12 tenths.
      page.moveVertical(LayoutUtils.wholeTenthsToPoints((int) this.value), this.signed);
    }
  }

  /**
   * Converts to PCL command
   */
  @Override
  public String toString()
  {
    String s = decipointFormat.format(this.value);
    if (!this.signed && this.value > 0)
    {
      s = "+" + s;
    }
    return PRE + "&a#V".replace("#", s);
  }
}
