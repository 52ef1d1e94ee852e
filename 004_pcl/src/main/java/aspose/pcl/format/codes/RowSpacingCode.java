/*
 * Parses an integer row spacing and sets it on the text state only when it is zero or more; the
 * initial -1 means nothing is applied before parsing.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowSpacingCode extends PclCommand {

  private int spacing = -1;

  @Override
  public int parseValue(String code) {
    spacing = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (spacing > -1) {
      context.getTextState().setRowSpacing(spacing);
    }
  }

  public String toString() {
    return PclCommand.PREFIX + "*r#S".replace("#", String.valueOf(spacing));
  }

}
