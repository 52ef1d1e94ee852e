/*
 * Parses a decimal width, for example 12.5 from "*t12.5V", converts it with
 * LayoutUtils.tenthsToPoints when it is above -1, and stores the result as the text width.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

public class TextWidthCode extends PclCommand {

  private float width = -1;

  @Override
  public int parseValue(String code) {
    width = Float.parseFloat(code.substring(2, code.length() - 1));
      return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    // The check is strictly above -1, so a value such as -0.5 still passes and is converted.
    if (width > -1) {
      context.getTextState().setTextWidth(LayoutUtils.tenthsToPoints(width));
    }
  }

  public String toString() {
    String formatted = NUMBER_FORMAT.format(width);
    return PclCommand.PREFIX + "*t#V".replace("#", formatted);
  }

}
