package aspose.pcl.canvas;

import aspose.pcl.command.EndCommand;
import aspose.pcl.document.Document;
import aspose.pcl.parser.ControlCodeParser;
import aspose.pcl.parser.EscapeSequenceParser;
import aspose.pcl.parser.PjlParser;
import aspose.pcl.parser.TextParser;
import aspose.pcl.queue.CommandQueue;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.writer.PclWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drives a parse: reads the bytes of a PCL, PJL or HP-GL/2 stream, hands each to the parser it
 * belongs to, and lets a PclWriter on its own thread run the queued commands into a Document.
 */
public class Canvas<T extends DrawingContext> extends CommandQueue<T>
{
    private static final int ESC = 27;
    private static final int PJL_START = '@';

    private Throwable failure;

    /**
     * Parses the whole stream and returns the pages built from it. The stream is wrapped in a
     * BufferedInputStream when it does not support mark and reset, which the parsers need.
     */
    @SuppressWarnings("unchecked")
    public Document parse(InputStream input) throws IOException
    {
        InputStream in = input.markSupported() ? input : new BufferedInputStream(input);

        final PclWriter writer = new PclWriter();
        writer.setCommandQueue((CommandQueue<DrawingContext>) (CommandQueue<?>) this);
        Thread consumer = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    writer.run();
                }
                catch (Throwable t)
                {
                    failure = t;
                }
            }
        }, "pcl-writer");
        consumer.start();

        EscapeSequenceParser escapeParser = new EscapeSequenceParser(this);
        ControlCodeParser controlParser = new ControlCodeParser(this);
        PjlParser pjlParser = new PjlParser(this);
        TextParser textParser = new TextParser(this);

        try
        {
            int c;
            while ((c = in.read()) != -1)
            {
                if (c == ESC)
                {
                    // Text is queued only when -1 is accepted, so it is flushed before every
                    // command to keep the order of the input.
                    textParser.accept(-1, in);
                    escapeParser.handleEscape(c, in);
                }
                else if (c == PJL_START)
                {
                    textParser.accept(-1, in);
                    // Not a PJL line: the parser has rewound, and the '@' is text.
                    if (!pjlParser.parsePjl(c, in))
                    {
                        textParser.accept(c, in);
                    }
                }
                else if (c <= 0x0F || c == 0x20)
                {
                    textParser.accept(-1, in);
                    controlParser.parseControlCode(c, in);
                }
                else
                {
                    textParser.accept(c, in);
                }
            }
            textParser.accept(-1, in);
        }
        finally
        {
            // The writer stops at an end command, also when parsing failed. It runs the first
            // command it takes without checking for the end, so a second end command stops it
            // when the input queued nothing; otherwise that one is left unread.
            get().add(new EndCommand());
            get().add(new EndCommand());
            try
            {
                consumer.join();
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            }
        }
        if (failure != null)
        {
            throw new IOException("PCL writer failed", failure);
        }
        return writer.getPages();
    }
}
