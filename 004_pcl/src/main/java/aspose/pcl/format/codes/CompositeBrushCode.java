/*
 * Parses a code holding several number-letter pairs into up to four settings, applies each
 * in-range one to the text state, and rebuilds the code text from the settings that were set.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class CompositeBrushCode extends PclCommand {

  /**
   * -10 for colorLevel and rowValue and -1 for width and height mark a value never parsed; parsed
   * values are built from digits only, so they never match these marks.
   */
  private int colorLevel = -10;
  private int widthValue = -1;
  private int heightValue = -1;
  private int rowValue = -10;

  @Override
  public int parseValue(String code) {
    // Digits collect until a letter hands them to parseToken and the buffer restarts; other
    // characters such as '-' are skipped, and digits after the last letter are dropped, so a
    // remainder "3m100w" sets colorLevel 3 and widthValue 100 and returns 100.
    char[] chars = code.substring(2).toCharArray();
    StringBuilder sb = new StringBuilder();
    for (char ch : chars) {
      if (Character.isLetter(ch)) {
        parseToken(ch, sb);
        sb = new StringBuilder();
      } else if (Character.isDigit(ch)) {
        sb.append(ch);
      }
    }
    if (widthValue > -1) {
      return widthValue;
    }
    if (heightValue > -1) {
      return heightValue;
    }
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (colorLevel > -1 && colorLevel < 6) {
      context.getTextState().setColorLevel(colorLevel);
    }
    // Only 1 to 32767 counts here, while width and height also accept 0.
    if (rowValue > 0 && rowValue < 32768) {
      context.getTextState().setBoxWidth(rowValue);
    }
    if (widthValue > -1 && widthValue < 32768) {
      context.getTextState().setBoxParam(getSuffix(), widthValue, true);
    }
    if (heightValue > -1 && heightValue < 32768) {
      context.getTextState().setBoxParam(getSuffix(), heightValue, false);
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(PREFIX);
    sb.append("*b");
    if (colorLevel != -10) {
      sb.append(colorLevel);
      sb.append("m");
    }
    if (rowValue != -10) {
      sb.append(rowValue);
      sb.append("y");
    }
    if (widthValue != -1) {
      sb.append(widthValue);
      sb.append("w");
    }
    if (heightValue != -1) {
      sb.append(heightValue);
      sb.append("v");
    }
    // The last parameter letter is uppercased to end the code, giving e.g. "*b3m100W".
    char ch = sb.charAt(sb.length() - 1);
    if (Character.isLowerCase(ch)) {
      sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(ch)));
    }
    if (getSuffix() != null) {
      sb.append(dataText(getSuffix()));
    }
    return sb.toString();
  }

  private void parseToken(char ch, StringBuilder sb) {
    // A letter with no digits before it changes nothing; letters other than m, y, w and v discard
    // their digits.
    if (sb.length() == 0) {
      return;
    }
    switch (ch) {
      case 'M':
      case 'm':
        colorLevel = Integer.parseInt(sb.toString());
        break;
      case 'Y':
      case 'y':
        rowValue = Integer.parseInt(sb.toString());
        break;
      case 'W':
      case 'w':
        widthValue = Integer.parseInt(sb.toString());
        break;
      case 'V':
      case 'v':
        heightValue = Integer.parseInt(sb.toString());
        break;
    }
  }

}
