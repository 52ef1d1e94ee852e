package aspose.pcl.command.special;

/**
 * ESC*c#K: the HP-GL/2 plot width in inches.
 */
public class SymbolKCommand extends SymbolCommand
{
}
