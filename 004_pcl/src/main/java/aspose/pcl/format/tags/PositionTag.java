package aspose.pcl.format.tags;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * Combined ESC&a command holding rotation (P), left indent (L), top indent (M),
 * width (R), vertical offset (V), height (C) and horizontal offset (H) values.
 */
public class PositionTag extends ValueTag
{

  /** Specifies a rotation in degrees */
  private int rotation = -10;

  /** Specifies the left indent */
  private int leftIndent = -10;

  /** Specifies the top indent */
  private int topIndent = -10;

  /** Specifies the width */
  private float width = -32768;

  /** Specifies the vertical offset */
  private float verticalOffset = -32768;

  /** Specifies the height */
  private float height = -32768;

  /** Specifies the horizontal offset */
  private float horizontalOffset = -32768;

  /** True when a height of zero or more was given without a plus sign */
  boolean heightSigned = false;

  /** True when a horizontal offset of zero or more was given without a plus sign */
  boolean horizontalOffsetSigned = false;

  /** True when a width of zero or more was given without a plus sign */
  boolean widthSigned = false;

  /** True when a vertical offset of zero or more was given without a plus sign */
  boolean verticalOffsetSigned = false;

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#parse(java.lang.String)
   */
  @Override
  public int parse(String current)
  {
    // Drops the two characters in front of the parameters, so only values, signs, dots and
    // parameter letters are left to scan.
    String data = current.substring(2);
    StringBuilder token = new StringBuilder();
    for (char c : data.toCharArray())
    {
      // A letter closes the value collected so far and stores it under that letter. Any character
      // that is not a letter, digit, sign or dot is skipped.
      if (Character.isLetter(c))
      {
        this.parseToken(c, token);
        token = new StringBuilder();
      }
      else if (Character.isDigit(c) || c == '-' || c == '+' || c == '.')
      {
        token.append(c);
      }
    }

    // Always returns 0.
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see aspose.pcl.format.PclCommand#applyTo(aspose.pcl.writer.DrawingContext)
   */
  @Override
  public void applyTo(DrawingContext page)
  {
    // The unset marker -10 is not a multiple of 90 (-10 % 90 is -10), so an absent rotation is
    // never applied.
    if (this.rotation % 90 == 0)
    {
      page.setRotation(this.rotation);
    }
    // Both indents default to -10, so only values of zero or more reach the state.
    if (this.leftIndent > -1)
    {
      page.getState().setLeftIndent((this.leftIndent));
    }
    if (this.topIndent > -1)
    {
      page.getState().setTopIndent((this.topIndent));
    }
    // -32768 marks an absent value. A zero only moves when the flag is set, i.e. "0" without a
    // plus is written as a zero move.
    if (this.width > -32768 && this.width < 32768 && (this.width != 0 || this.widthSigned))
    {
      page.moveVertical(LayoutUtils.lineSpan(this.width, page.getState().getLineHeight()), this.widthSigned);
    }
    if (this.verticalOffset > -32768 && this.verticalOffset < 32768 && (this.verticalOffset != 0 || this.verticalOffsetSigned))
    {
      // The cast cuts the fraction toward zero, so 12.7 moves 12 tenths and -3.9 moves -3.
      page.moveVertical(LayoutUtils.wholeTenthsToPoints((int) this.verticalOffset), this.verticalOffsetSigned);
    }
    // Unlike the vertical checks, there is no upper bound here.
    if (this.height > -32768 && (this.height != 0 || this.heightSigned))
    {
      page.moveHorizontal(LayoutUtils.charSpan(this.height, page.getState().getCharWidth()), this.heightSigned);
    }
    if (this.horizontalOffset > -32768 && (this.horizontalOffset != 0 || this.horizontalOffsetSigned))
    {
      page.moveHorizontal(LayoutUtils.tenthsToPoints(this.horizontalOffset), this.horizontalOffsetSigned);
    }
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Parameters are written in the fixed order p, l, m, r, v, c, h, whatever order they were
    // parsed in.
    StringBuilder sb = new StringBuilder(PRE);
    sb.append("&a");
    if (this.rotation != -10)
    {
      sb.append(this.rotation);
      sb.append("p");
    }
    if (this.leftIndent != -10)
    {
      sb.append(this.leftIndent);
      sb.append("l");
    }
    if (this.topIndent != -10)
    {
      sb.append(this.topIndent);
      sb.append("m");
    }
    if (this.width > -32768)
    {

      // A value of zero or more with the flag clear came in with a plus, so the plus is written
      // back.
      if (!this.widthSigned && this.width >= 0)
      {
        sb.append('+');
      }
      sb.append(formatValue(this.width,countFormat));
      sb.append("r");
    }
    if (this.verticalOffset > -32768)
    {

      if (!this.verticalOffsetSigned && this.verticalOffset >= 0)
      {
        sb.append('+');
      }
      sb.append(formatValue(this.verticalOffset, decipointFormat));
      sb.append("v");
    }
    if (this.height != -32768)
    {
      if (!this.heightSigned && this.height >= 0)
      {
        sb.append('+');
      }
      sb.append(formatValue(this.height, countFormat));
      sb.append("c");
    }
    if (this.horizontalOffset != -32768)
    {
      if (!this.horizontalOffsetSigned && this.horizontalOffset >= 0)
      {
        sb.append('+');
      }
      sb.append(formatValue(this.horizontalOffset, decipointFormat));
      sb.append("h");
    }

    // The last parameter letter is uppercase, as PCL requires for the end of a combined command.
    // For example, "&a5l10m" becomes "&a5l10M".
    char last = sb.charAt(sb.length() - 1);
    if (Character.isLowerCase(last))
    {
      sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(last)));
    }
    return sb.toString();
  }

  /**
   * Stores a collected value under the parameter letter that follows it.
   * 
   * @param part The parameter letter
   * @param store The collected value
   */
  private void parseToken(char part, StringBuilder store)
  {

    // A letter with no value in front of it changes nothing.
    if (store.length() == 0)
      return; // This is an empty token
    String value = store.toString();
    switch (part)
    {
      case 'P':
      case 'p':
        // Integer.parseInt throws NumberFormatException for a token such as "1.5" or "5-".
        this.rotation = Integer.parseInt(value);
        break;
      case 'L':
      case 'l':
        this.leftIndent = Integer.parseInt(value);
        break;
      case 'M':
      case 'm':
        this.topIndent = Integer.parseInt(value);
        break;
      case 'R':
      case 'r':
        // A plus anywhere in the value drops the first character. Nothing resets a flag to false,
        // so once set it stays set for the rest of the command.
        if (value.indexOf('+') > -1)
        {
          this.width = Float.parseFloat(value.substring(1));
        }
        else
        {
          this.width = Float.parseFloat(value);
          // Negative values leave the flag as it was.
          if (value.indexOf('-') < 0)
          {
            this.widthSigned = true;
          }
        }
        break;
      case 'V':
      case 'v':
        if (value.indexOf('+') > -1)
        {
          this.verticalOffset = Float.parseFloat(value.substring(1));
        }
        else
        {
          this.verticalOffset = Float.parseFloat(value);
          if (value.indexOf('-') < 0)
          {
            this.verticalOffsetSigned = true;
          }
        }
        break;
      case 'C':
      case 'c':
        if (value.indexOf('+') > -1)
        {
          this.height = Float.parseFloat(value.substring(1));
        }
        else
        {
          this.height = Float.parseFloat(value);
          if (value.indexOf('-') < 0)
          {
            this.heightSigned = true;
          }
        }
        break;
      case 'H':
      case 'h':
        if (value.indexOf('+') > -1)
        {
          this.horizontalOffset = Float.parseFloat(value.substring(1));
        }
        else
        {
          this.horizontalOffset = Float.parseFloat(value);
          if (value.indexOf('-') < 0)
          {
            this.horizontalOffsetSigned = true;
          }
        }
        break;
    }
  }
}
