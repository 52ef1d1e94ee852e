package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * A numeric ESC&a...C command.
 */
public class ColumnTag extends ValueTag
{

  /** Number of units */
  private float value;

  /** True if the value was given without a plus sign and is not negative */
  private boolean signed = false;

  /** {@inheritDoc} */
  @Override
  public int parse(String current)
  {

    // Drops the two leading characters and the trailing letter, so "&a-2.5C" leaves "-2.5".
    String data = current.substring(2, current.length() - 1);
    // A plus is assumed to be first and is removed; the flag stays false.
    if (data.indexOf('+') > -1)
    {
      this.value = Float.parseFloat(data.substring(1)); // Ignore the plus sign
    }
    else
    {
      this.value = Float.parseFloat(data);
      // "0" sets the flag and so still moves, while "+0" leaves it clear and is skipped.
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
      // The value is counted in character widths from the current state.
      page.moveHorizontal(LayoutUtils.charSpan(this.value, page.getState().getCharWidth()), this.signed);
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
    return PRE + "&a#C".replace("#", s);
  }

}
