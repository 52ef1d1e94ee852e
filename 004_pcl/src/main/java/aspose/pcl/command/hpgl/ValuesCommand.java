package aspose.pcl.command.hpgl;

import aspose.pcl.command.PclCommand;

import java.util.StringTokenizer;

/**
 * Base of the HP-GL/2 commands whose arguments are a list of numbers. The values are null when
 * the mnemonic came without arguments.
 */
public abstract class ValuesCommand extends PclCommand
{
	protected float[] values;

	/**
	 * The two-letter mnemonic, for toString.
	 */
	protected abstract String getMnemonic();

	public int parseArguments(String token)
	{
		if (token.length() > 2)
		{
			StringTokenizer stringTokenizer = new StringTokenizer(token.substring(2), ", +\t");
			values = new float[stringTokenizer.countTokens()];
			int valueNo = 0;
			while (stringTokenizer.hasMoreTokens())
			{
				values[valueNo++] = Float.parseFloat(stringTokenizer.nextToken());
			}
			if (values.length == 0)
			{
				values = null;
			}
		}
		return 0;
	}

	/**
	 * The value at index, or the default when it was not given.
	 */
	protected float value(int index, float defaultValue)
	{
		return values != null && index < values.length ? values[index] : defaultValue;
	}

	public String toString()
	{
		StringBuilder string = new StringBuilder(getMnemonic());
		if (values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				if (i > 0)
				{
					string.append(',');
				}
				string.append(formatValue(values[i], null));
			}
		}
		string.append((char)59);
		return string.toString();
	}
}
