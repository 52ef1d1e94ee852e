package aspose.pcl.format.shadows;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class ShadowCode extends PclCommand {

  /**
   * Stays -1 until parsing succeeds, so toString before that yields "&s-1C".
   */
  private int shadow = -1;

  @Override
  public int parseValue(String code) {
    // Drops the first two characters and the final letter; the middle must be an integer.
    shadow = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    // The command is parsed but has no effect on the drawing context.
  }

  public String toString() {
    return PclCommand.PREFIX + "&s#C".replace("#", String.valueOf(shadow));
  }

}
