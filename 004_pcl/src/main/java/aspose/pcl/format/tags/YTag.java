package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * A numeric ESC*p...Y command.
 */
public class YTag extends ValueTag
{

  /** Number of units */
  private int value;

  /** True if the value was given without a plus sign and is not negative */
  private boolean signed = false;

  /** {@inheritDoc} */
  @Override
  public int parse(String current)
  {

    // Drops the two leading characters and the trailing letter. Integer.parseInt throws on a
    // fraction such as "2.5".
    String data = current.substring(2, current.length() - 1);
    if (data.indexOf('+') > -1)
    {
      this.value = Integer.parseInt(data.substring(1));
    }
    else
    {
      // A value of zero or more without a plus sets the flag, so "0" moves but "+0" does not.
      this.value = Integer.parseInt(data);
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

    // Values must lie strictly between -32768 and 32768.
    if (this.value > -32768 && this.value < 32768 && (this.value != 0 || this.signed))
    {
      page.moveVertical(LayoutUtils.ratioFromPoints((float) this.value, page.getState().getUnitResolution()), this.signed);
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
    return PRE + "*p#Y".replace("#", s);
  }

}
