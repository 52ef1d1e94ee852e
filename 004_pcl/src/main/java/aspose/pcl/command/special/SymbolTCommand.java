package aspose.pcl.command.special;

/**
 * ESC*c0T: anchors the picture frame at the PCL cursor.
 */
public class SymbolTCommand extends SymbolCommand
{
}
