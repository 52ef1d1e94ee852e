package aspose.pcl.command.hpgl;

import aspose.pcl.document.FontSpec;
import aspose.pcl.font.Typeface;
import aspose.pcl.render.FontManager;
import aspose.pcl.writer.DrawingContext;

import com.aspose.foundation.base.FontFactory;

import java.awt.Font;

/**
 * Base of SD and AD: defines the standard or the alternate label font by kind-value pairs
 * (3 pitch, 4 height, 5 posture, 6 stroke weight, 7 typeface); kinds not given keep the font's
 * current value.
 */
public abstract class FontDefinitionCommand extends ValuesCommand
{
	/**
	 * True for the standard font, false for the alternate one.
	 */
	protected abstract boolean isStandard();

	public void apply(DrawingContext context)
	{
		FontSpec current = context.getPlotter().createGroup(isStandard());
		String name = current.getName();
		float size = current.getSize();
		int style = current.getStyle();

		if (values != null)
		{
			for (int i = 0; i + 1 < values.length; i += 2)
			{
				int kind = (int)values[i];
				float value = values[i + 1];
				switch (kind)
				{
					case 3:
						// characters per inch; 10 pitch is a 12 point font
						if (value > 0)
						{
							size = 120f / value;
						}
						break;
					case 4:
						if (value > 0)
						{
							size = value;
						}
						break;
					case 5:
						style = value == 0 ? style & ~Font.ITALIC : style | Font.ITALIC;
						break;
					case 6:
						style = value >= 3 ? style | Font.BOLD : style & ~Font.BOLD;
						break;
					case 7:
						String family = Typeface.fromValue((int)value).getName();
						if (family != null)
						{
							name = FontManager.findInstalledFont(family, false);
						}
						break;
				}
			}
		}
		else
		{
			name = FontManager.findInstalledFont("Courier", false);
			size = 12f;
			style = Font.PLAIN;
		}

		context.getPlotter().applyGroup(new FontSpec(FontFactory.create(name, size, style)), isStandard());
	}
}
