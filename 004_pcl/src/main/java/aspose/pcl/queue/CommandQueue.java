package aspose.pcl.queue;

import aspose.pcl.command.Command;
import aspose.pcl.writer.DrawingContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue between the parsers, which put commands, and the writer of type T, which takes them.
 */
public class CommandQueue<T extends DrawingContext>
{
    private final BlockingQueue<Command> queue = new LinkedBlockingQueue<Command>();

    public BlockingQueue<Command> get()
    {
        return queue;
    }

    public BlockingQueue<Command> getQueue()
    {
        return queue;
    }
}
