package aspose.pcl.command.special;

/**
 * ESC*c#Y: the picture frame height in decipoints.
 */
public class SymbolYCommand extends SymbolCommand
{
}
