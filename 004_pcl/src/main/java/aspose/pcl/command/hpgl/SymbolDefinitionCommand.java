/*
 * SD mnemonic; isStandard true makes the base define the standard label font.
 */
package aspose.pcl.command.hpgl;

/**
 * (SD) Standard font definition.
 */
public class SymbolDefinitionCommand extends FontDefinitionCommand
{
	protected String getMnemonic()
	{
		return "SD";
	}

	protected boolean isStandard()
	{
		return true;
	}
}
