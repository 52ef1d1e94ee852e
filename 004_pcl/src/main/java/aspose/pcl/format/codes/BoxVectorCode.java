/*
 * Reads a number from an escape code, stores it in the text state as a box parameter with the flag
 * false, and writes the code back out.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class BoxVectorCode extends PclCommand {

  private int vectorValue;

  @Override
  public int parseValue(String code) {
    // Drops the first two characters and the final letter, so "*b120V" gives 120.
    vectorValue = Integer.parseInt(code.substring(2, code.length() - 1));
    return vectorValue;
  }

  @Override
  public void apply(DrawingContext context) {
    if (vectorValue > -1 && vectorValue < 32768) {
      context.getTextState().setBoxParam(getSuffix(), vectorValue, false);
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(PREFIX + "*b#V".replace("#", String.valueOf(vectorValue)));
    if (getSuffix() != null) {
      sb.append(dataText(getSuffix()));
    }
    return sb.toString();
  }

}
