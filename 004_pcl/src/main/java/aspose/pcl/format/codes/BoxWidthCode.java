/*
 * Parses an integer box width from a code and sets it as the text state's box width only when it
 * is 1..32767; zero and negative values are ignored.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class BoxWidthCode extends PclCommand {

  private int boxWidth;

  @Override
  public int parseValue(String code) {
    boxWidth = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (boxWidth > 0 && boxWidth < 32768) {
      context.getTextState().setBoxWidth(boxWidth);
    }
  }

  public String toString() {
    return PclCommand.PREFIX + "*b#Y".replace("#", String.valueOf(boxWidth));
  }

}
