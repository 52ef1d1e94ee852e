/*
 * Routes the Command contract through overridable hooks: parseArguments passes down parse,
 * parseValue and parseArgs, and execute calls apply, so a subclass overrides whichever level suits
 * it. Payload bytes are kept for encodedValue and argument, and shared US-locale formats turn
 * floats into text.
 */
package aspose.pcl.command;

import aspose.pcl.writer.DrawingContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base of the HP-GL/2, layout, printer and raster command families. Each family implements the
 * parse and apply step under its own name; the defaults below route the Command contract to
 * whichever one a subclass overrides.
 */
public abstract class PclCommand extends Command
{
    public static final String PREFIX = "\u001b";

    /**
     * Locale.US keeps '.' as the decimal separator whatever the default locale; "0.####" prints
     * 2.5f as "2.5" and 3f as "3".
     */
    protected static final DecimalFormat decimalFormat = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
    protected static final DecimalFormat numberFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The "0.0" part always keeps one decimal, so 3f becomes "3.0" here but "3" with
     * decimalFormat.
     */
    protected static final DecimalFormat precision = new DecimalFormat("0.0###", DecimalFormatSymbols.getInstance(Locale.US));
    protected static final DecimalFormat unit = new DecimalFormat("0.#####", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Left null unless parsePayload was called after parseArguments reported payload bytes.
     */
    private byte[] payload;

    @Override
    public int parseArguments(String arguments)
    {
        return parse(arguments);
    }

    public int parse(String arguments)
    {
        return parseValue(arguments);
    }

    public int parseValue(String arguments)
    {
        return parseArgs(arguments);
    }

    public int parseArgs(String arguments)
    {
        // Zero means no payload bytes follow, so the parser does not call parsePayload.
        return 0;
    }

    @Override
    public void parsePayload(byte[] data)
    {
        // Keeps the array reference as given, and a second call replaces the first payload.
        payload = data;
    }

    public byte[] encodedValue()
    {
        return payload;
    }

    public byte[] argument()
    {
        return payload;
    }

    @Override
    public void execute(DrawingContext context)
    {
        apply(context);
    }

    public void apply(DrawingContext context)
    {
    }

    public boolean isPrintable()
    {
        return true;
    }

    public String formatFloat(float value, DecimalFormat format)
    {
        // A null format falls back to decimalFormat, so 1.25f prints as "1.25".
        return (format == null ? decimalFormat : format).format(value);
    }

    public String formatValue(float value, DecimalFormat format)
    {
        return formatFloat(value, format);
    }

    public String formatNumber(float value, DecimalFormat format)
    {
        return formatFloat(value, format);
    }

    public String formatNumber(int value, DecimalFormat format)
    {
        // Integers never carry a fraction, so the format argument is not used.
        return String.valueOf(value);
    }
}
