package aspose.pcl.command.hpgl;

import aspose.pcl.command.RelativeSizeCommand;

/**
 * (SR) Relative character size, in percent of the P1-P2 frame.
 */
public class RelativeViewportCommand extends RelativeSizeCommand
{
}
