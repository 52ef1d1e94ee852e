package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * A numeric ESC&a...R command.
 */
public class RightTag extends ValueTag
{
  /** Number of units */
  private float value;

  /** True if the value was given without a plus sign and is not negative */
  private boolean signed = false;

  /** {@inheritDoc} */
  @Override
  public int parse(String current)
  {

    // Drops the two leading characters and the trailing letter, e.g. "&a3R" leaves "3".
    String data = current.substring(2, current.length() - 1);
    if (data.indexOf('+') > -1)
    {
      this.value = Float.parseFloat(data.substring(1)); // Ignore the plus sign
    }
    else
    {
      // A value of zero or more without a plus sets the flag, so "0" moves but "+0" does not.
      this.value = Float.parseFloat(data);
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
      // The value is counted in lines, using the line height from the current state.
      page.moveVertical(LayoutUtils.lineSpan(this.value, page.getState().getLineHeight()), this.signed);
    }
  }

  /**
   * Converts to PCL command
   */
  @Override
  public String toString()
  {
    String s = countFormat.format(this.value);
    if (!this.signed && this.value > 0)
    {
      s = "+" + s;
    }
    return PRE + "&a#R".replace("#", s);
  }

}
