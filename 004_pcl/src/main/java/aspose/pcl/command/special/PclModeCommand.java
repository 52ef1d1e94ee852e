package aspose.pcl.command.special;

import aspose.pcl.command.pcl.mode.ModeEnterCommand;

/**
 * ESC%#A met in PCL data: the same switch back to PCL as in HP-GL/2.
 */
public class PclModeCommand extends ModeEnterCommand
{
}
