package aspose.pcl.command;

import aspose.pcl.writer.DrawingContext;

import java.nio.charset.StandardCharsets;

/**
 * A parsed PCL, PJL or HP-GL/2 command. The parsers call parseArguments with the mnemonic text
 * (a positive result is the number of payload bytes that follow, handed to parsePayload), and
 * the writer runs execute on its own thread.
 */
public abstract class Command
{
    public abstract int parseArguments(String arguments);

    public void parsePayload(byte[] data)
    {
    }

    public boolean isText()
    {
        return false;
    }

    /**
     * True only for the command that closes the queue.
     */
    public boolean isEnd()
    {
        return false;
    }

    public abstract void execute(DrawingContext context);

    /**
     * Data bytes as toString writes them back, one ISO-8859-1 character a byte; null gives "".
     */
    protected static String dataText(byte[] data)
    {
        return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
    }
}
