/*
 * Parses an integer color level and sets it on the text state only when it is 0..5; toString
 * writes it back as "*b<n>M" after the prefix.
 */
package aspose.pcl.format.codes;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class ColorLevelCode extends PclCommand {

  private int level;

  @Override
  public int parseValue(String code) {
    level = Integer.parseInt(code.substring(2, code.length() - 1));
    return 0;
  }

  @Override
  public void apply(DrawingContext context) {
    if (level > -1 && level < 6) {
      context.getTextState().setColorLevel(level);
    }
  }

  public String toString() {
    return PREFIX + "*b#M".replace("#", String.valueOf(level));
  }

}
