package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * Represents a position offset command ESC*p<xOffset>X ESC *p<yOffset>Y
 */
public class OffsetTag extends ValueTag
{
  /** Value of the R parameter */
  private int rotation = -10;

  /** The vertical offset */
  private int yOffset = -32768;

  /** The horizontal offset */
  private int xOffset = -32768;

  /** True when a non-negative X offset was given without a sign */
  boolean xSigned = false;

  /** True when a non-negative Y offset was given without a sign */
  boolean ySigned = false;

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#parse(java.lang.String)
   */
  @Override
  public int parse(String current)
  {
    // Drops the two characters in front of the parameters.
    String data = current.substring(2);
    StringBuilder token = new StringBuilder();
    for (char c : data.toCharArray())
    {
      // Dots are not collected here, so "1.5x" stores 15.
      if (Character.isLetter(c))
      {
        this.parseToken(c, token);
        token = new StringBuilder();
      }
      else if (Character.isDigit(c) || c == '-' || c == '+')
      {
        token.append(c);
      }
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
    if (this.rotation > -1)
    {
    }
    // -32768 marks an absent value. Y must also stay below 32768, while X has no upper bound.
    if (this.yOffset > -32768 && this.yOffset < 32768 && (this.yOffset != 0 || this.ySigned))
    {
      // The offset is converted using the current unit resolution from the drawing state.
      page.moveVertical(LayoutUtils.ratioFromPoints((float) this.yOffset, page.getState().getUnitResolution()), this.ySigned);
    }
    if (this.xOffset > -32768 && (this.xOffset != 0 || this.xSigned))
    {
      page.moveHorizontal(LayoutUtils.ratioFromPoints((float) this.xOffset, page.getState().getUnitResolution()), this.xSigned);
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(PRE);
    sb.append("*p");
    // Parameters are written in the order r, x, y.
    if (this.rotation != -10)
    {
      sb.append(this.rotation);
      sb.append("r");
    }
    if (this.xOffset != -32768)
    {
      if (!this.xSigned && this.xOffset >= 0)
      {
        sb.append('+');
      }
      sb.append(this.xOffset);
      sb.append("x");
    }
    if (this.yOffset > -32768)
    {
      if (!this.ySigned && this.yOffset >= 0)
      {
        sb.append('+');
      }
      sb.append(this.yOffset);
      sb.append("y");
    }
    // Uppercases the final parameter letter, e.g. "*p+5x" becomes "*p+5X".
    char last = sb.charAt(sb.length() - 1);
    if (Character.isLowerCase(last))
    {
      sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(last)));
    }
    return sb.toString();
  }

  /**
   * Parses a single token
   * 
   * @param part Part to parse
   * @param store The store of the token
   */
  private void parseToken(char part, StringBuilder store)
  {
    // A letter with no value before it is ignored.
    if (store.length() == 0)
      return; // This is an empty token
    String value = store.toString();
    switch (part)
    {
      case 'R':
      case 'r':
        this.rotation = Integer.parseInt(value);
        break;
      case 'Y':
      case 'y':
        // Only the first character is dropped, so "+5" gives 5. Integer.parseInt throws on a value
        // that has a second sign.
        if (value.indexOf('+') > -1)
        {
          this.yOffset = Integer.parseInt(value.substring(1));
        }
        else
        {
          this.yOffset = Integer.parseInt(value);
          if (this.yOffset >= 0 && value.indexOf('-') < 0)
          {
            this.ySigned = true;
          }
        }
        break;
      case 'X':
      case 'x':
        if (value.indexOf('+') > -1)
        {
          this.xOffset = Integer.parseInt(value.substring(1));
        }
        else
        {
          this.xOffset = Integer.parseInt(value);
          if (this.xOffset >= 0 && value.indexOf('-') < 0)
          {
            this.xSigned = true;
          }
        }
        break;
    }
  }
}
