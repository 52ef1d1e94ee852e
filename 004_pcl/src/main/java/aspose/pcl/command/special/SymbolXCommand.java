package aspose.pcl.command.special;

/**
 * ESC*c#X: the picture frame width in decipoints.
 */
public class SymbolXCommand extends SymbolCommand
{
}
