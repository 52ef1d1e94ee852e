/*
 * Parses an alignment value and always passes it to the drawing context, first replacing anything
 * outside 0..3 with 0, which also changes the stored field that toString prints.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowAlignCode extends PclCommand {

  private int align;

  @Override
  public int parseValue(String code) {
    align = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (align < 0 || align > 3) {
      align = 0;
    }
    context.setRowAlign(align);
  }

  public String toString() {
    return PclCommand.PREFIX + "*r#A".replace("#", String.valueOf(align));
  }

}
