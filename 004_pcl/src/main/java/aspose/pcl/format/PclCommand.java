package aspose.pcl.format;

import aspose.pcl.command.Command;
import aspose.pcl.writer.DrawingContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base of the cursor-position tags: parse reads the sequence and applyTo runs it.
 */
public abstract class PclCommand extends Command
{
    public static final String PRE = "\u001b";

    /** Whole rows and columns, or signed unit counts, may carry a fraction. */
    protected static final DecimalFormat countFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    /** Decipoints keep up to two decimals. */
    protected static final DecimalFormat decipointFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public int parseArguments(String arguments)
    {
        return parse(arguments);
    }

    public abstract int parse(String arguments);

    @Override
    public void execute(DrawingContext context)
    {
        applyTo(context);
    }

    public abstract void applyTo(DrawingContext context);

    public String formatValue(float value, DecimalFormat format)
    {
        return (format == null ? countFormat : format).format(value);
    }
}
