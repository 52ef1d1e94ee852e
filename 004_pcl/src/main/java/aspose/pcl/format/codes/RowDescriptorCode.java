/*
 * Parses a compound row code into four optional values, each a digit run ended by its letter, and
 * hands the whole command to the text state, which reads the values through the getters. A value
 * of -10 marks a field the code did not set; toString writes only the set fields and uppercases
 * the final letter.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowDescriptorCode extends PclCommand {

  private int firstRow = -10;
  private int spacingValue = -10;
  private int tabValue = -10;
  private int alignMode = -10;

  @Override
  public int parseValue(String code) {
    // For "*r2f5s1A" the body "2f5s1A" sets first row 2, spacing 5 and align mode 1; letters other
    // than F, S, T and A discard their digits.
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
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    context.getTextState().applyRowDescriptor(this);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(PREFIX);
    sb.append("*r");
    if (firstRow != -10) {
      sb.append(firstRow);
      sb.append("f");
    }
    if (spacingValue != -10) {
      sb.append(spacingValue);
      sb.append("s");
    }
    if (tabValue != -10) {
      sb.append(tabValue);
      sb.append("t");
    }
    if (this.alignMode != -10) {
      sb.append(this.alignMode);
      sb.append("A");
    }
    char ch = sb.charAt(sb.length() - 1);
    if (Character.isLowerCase(ch)) {
      sb.replace(sb.length() - 1, sb.length(), String.valueOf(Character.toUpperCase(ch)));
    }
    return sb.toString();
  }

  private void parseToken(char ch, StringBuilder sb) {
    if (sb.length() == 0) {
      return;
    }
    switch (ch) {
      case 'F':
      case 'f':
        firstRow = Integer.parseInt(sb.toString());
        break;
      case 'T':
      case 't':
        tabValue = Integer.parseInt(sb.toString());
        break;
      case 'S':
      case 's':
        spacingValue = Integer.parseInt(sb.toString());
        break;
      case 'a':
      case 'A':
        this.alignMode = Integer.parseInt(sb.toString());
        // A minus sign is never buffered, so parsed values are non-negative, and with this clamp
        // getAlignMode returns only -10, 0 or 1.
        if (this.alignMode > 1) {
          this.alignMode = 0;
        }
        break;
    }
  }

  public int getFirstRow() {
    return firstRow;
  }

  public int getTabValue() {
    return tabValue;
  }

  public int getSpacingValue() {
    return spacingValue;
  }

  public int getAlignMode() {
    return alignMode;
  }
}
