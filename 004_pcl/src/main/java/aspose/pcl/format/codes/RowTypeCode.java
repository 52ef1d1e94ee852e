/*
 * Parses an integer row type and sets it on the text state when it is zero or greater; negative
 * values leave the state unchanged.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowTypeCode extends PclCommand {

  private int type;

  @Override
  public int parseValue(String code) {
    type = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (type > -1) {
        context.getTextState().setRowType(type);
    }
  }

  public String toString() {
    return PclCommand.PREFIX + "*r#T".replace("#", String.valueOf(type));
  }

}
