package aspose.pcl.command.special;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HP-GL/2 picture frame commands of the "*c" group, alone or combined ("*c0t5760x4320Y"):
 * X and Y give the frame width and height in decipoints, K and L the plot size in inches, and
 * T (value 0) anchors the frame at the PCL cursor.
 */
public class SymbolCommand extends PclCommand
{
    private final Map<Character, Float> values = new LinkedHashMap<Character, Float>();

    @Override
    public int parseValue(String command)
    {
        // Letters end a value; digits, '.' and '-' build it. A letter with no value is ignored.
        StringBuilder sb = new StringBuilder();
        for (char c : command.substring(2).toCharArray())
        {
            if (Character.isLetter(c))
            {
                if (sb.length() > 0)
                {
                    values.put(Character.toUpperCase(c), Float.parseFloat(sb.toString()));
                }
                sb = new StringBuilder();
            }
            else if (Character.isDigit(c) || c == '.' || c == '-')
            {
                sb.append(c);
            }
        }
        return 0;
    }

    @Override
    public void apply(DrawingContext context)
    {
        for (Map.Entry<Character, Float> entry : values.entrySet())
        {
            float value = entry.getValue();
            switch (entry.getKey())
            {
                case 'X':
                    if (value >= 0)
                        context.getPlotter().setScale(LayoutUtils.tenthsToPoints(value));
                    break;
                case 'Y':
                    if (value >= 0)
                        context.getPlotter().setRotation(LayoutUtils.tenthsToPoints(value));
                    break;
                case 'K':
                    if (value >= 0)
                        context.getPlotter().setSpacing(LayoutUtils.toPoints(value));
                    break;
                case 'L':
                    if (value >= 0)
                        context.getPlotter().setWidth(LayoutUtils.toPoints(value));
                    break;
                case 'T':
                    if (value == 0)
                        context.getPlotter().setPoint(context.getLayout().getCursorPosition());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(PREFIX);
        sb.append("*c");
        for (Map.Entry<Character, Float> entry : values.entrySet())
        {
            sb.append(formatFloat(entry.getValue(), null));
            sb.append(Character.toLowerCase(entry.getKey()));
        }
        char last = sb.charAt(sb.length() - 1);
        sb.setCharAt(sb.length() - 1, Character.toUpperCase(last));
        return sb.toString();
    }
}
