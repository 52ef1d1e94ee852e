/*
 * Reads a number from an escape code, stores it in the text state as a box parameter with the flag
 * true, and writes the code back out.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class BoxWrapCode extends PclCommand {

  private int wrapValue;

  @Override
  public int parseValue(String code) {
    // Drops the first two characters and the final letter, so "*b40W" gives 40.
    wrapValue = Integer.parseInt(code.substring(2, code.length() - 1));
    return wrapValue;
  }

  @Override
  public void apply(DrawingContext context) {
    if (wrapValue > -1 && wrapValue < 32768) {
      context.getTextState().setBoxParam(getSuffix(), wrapValue, true);
    }
  }

  public String toString() {
    StringBuilder sb =  new StringBuilder(PREFIX + "*b#W".replace("#", String.valueOf(wrapValue)));
    if (getSuffix() != null) {
      sb.append(dataText(this.getSuffix()));
    }
    return sb.toString();
  }

}
