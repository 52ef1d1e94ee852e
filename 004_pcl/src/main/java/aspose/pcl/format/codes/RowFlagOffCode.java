/*
 * Takes no value from its code and clears the drawing context's row flag; it is written back as
 * "*rC" after the prefix.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RowFlagOffCode extends PclCommand {

  public int parseValue(String code) {
    return 0;
  }

  public void apply(DrawingContext context) {
    context.setRowFlag(false);
  }

  public String toString() {
    return PclCommand.PREFIX + "*rC";
  }

}
