/*
 * Parses an integer row format and passes it to the text state unchecked, so any value, negative
 * included, reaches setRowFormat; toString writes "*r<n>F".
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowFormatCode extends PclCommand {

  private int format;

  @Override
  public int parseValue(String code) {
    format = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
      context.getTextState().setRowFormat(format);
  }

  public String toString() {
    return PclCommand.PREFIX + "*r#F".replace("#", String.valueOf(format));
  }

}
