/*
 * Parses an integer resolution and sets it on the text state only when it is one of 75, 100, 150,
 * 200, 300 or 600; any other value is dropped without error.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class ResolutionCode extends PclCommand {

  private int dpi;

  @Override
  public int parseValue(String code) {
    dpi = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (dpi == 75 || dpi == 100 || dpi == 150 || dpi == 200 || dpi == 300 || dpi == 600) {
      context.getTextState().setResolution(dpi);
    }
  }

  public String toString() {
    return PclCommand.PREFIX + "*t#R".replace("#", String.valueOf(dpi));
  }

}
