/*
 * AD mnemonic; isStandard false makes the base define the alternate label font.
 */
package aspose.pcl.command.hpgl;

/**
 * (AD) Alternate font definition.
 */
public class AlternateDescriptorCommand extends FontDefinitionCommand
{
	protected String getMnemonic()
	{
		return "AD";
	}

	protected boolean isStandard()
	{
		return false;
	}
}
