package aspose.pcl.commands;

import aspose.pcl.command.Command;
import aspose.pcl.writer.DrawingContext;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base of the font and raster-code command families: parse (or parseValue) reads the sequence,
 * execute (or apply) runs it, and the bytes that follow a sequence are kept as its data.
 */
public abstract class PclCommand extends Command
{
    public static final String PREFIX = "\u001b";
    protected static final String ESCAPE = PREFIX;

    protected static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
    protected static final DecimalFormat valueFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    private byte[] data;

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
        return 0;
    }

    @Override
    public void parsePayload(byte[] data)
    {
        this.data = data;
    }

    public byte[] getData()
    {
        return data;
    }

    public byte[] getSuffix()
    {
        return data;
    }

    @Override
    public void execute(DrawingContext context)
    {
        apply(context);
    }

    public void apply(DrawingContext context)
    {
    }

    public String format(float value, DecimalFormat format)
    {
        return (format == null ? NUMBER_FORMAT : format).format(value);
    }
}
