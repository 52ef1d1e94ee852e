package aspose.pcl.command.special;

/**
 * ESC*c#L: the HP-GL/2 plot height in inches.
 */
public class SymbolLCommand extends SymbolCommand
{
}
