package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.resources.EmbeddedResources;
import com.aspose.imaging.system.EnumExtensions;

/**
 * Descriptor paths spelled as dotted names. CompressedResourceKeys answers the same keys with
 * numeric paths, and both must supply every key of ResourceKeyProvider.
 */
public class ResourceKeys implements ResourceKeyProvider
{
	@Override
	public final String getResourcesKey()
	{
		return "DocumentResources";
	}

	@Override
	public final String getTextObjectsKey()
	{
		return "DocumentObjects.TextObjects";
	}

	@Override
	public final String getFrameResourceKey()
	{
		// The bracket selects the first element of Frames.
		return "View.Frames[0].Resource";
	}

	@Override
	public final String getTextFrameSetKey()
	{
		return "DocumentResources.TextFrameSet.Resources";
	}

	@Override
	public final String getResourceKey()
	{
		return "Resource";
	}

	@Override
	public final String getBezierPointsKey()
	{
		return "Bezier.Points";
	}

	@Override
	public final String getFrameMatrixKey()
	{
		return "Data.FrameMatrix";
	}

	@Override
	public final String getTextModelKey()
	{
		return "Model.Text";
	}

	@Override
	public final String getStyleRunKey()
	{
		return "Model.StyleRun.RunArray";
	}

	@Override
	public final String getLengthKey()
	{
		return "Length";
	}

	@Override
	public final String getStyleFeaturesKey()
	{
		return "RunData.StyleSheet.Features";
	}

	@Override
	public final String getParagraphRunKey()
	{
		return "Model.ParagraphRun.RunArray";
	}

	@Override
	public final String getParagraphLengthKey()
	{
		return "Length";
	}

	@Override
	public final String getParagraphFeaturesKey()
	{
		return "Features";
	}

	@Override
	public final String getFeaturesKey()
	{
		return "Features";
	}

	@Override
	public final String getParagraphSheetKey()
	{
		return "RunData.ParagraphSheet";
	}

	@Override
	public final String getParagraphSheetAltKey()
	{
		// Both paragraph-sheet alternates equal getParagraphSheetKey here, while
		// CompressedResourceKeys maps them to a different path.
		return "RunData.ParagraphSheet";
	}

	@Override
	public final String getParagraphSheetAlt2Key()
	{
		return "RunData.ParagraphSheet";
	}

	@Override
	public final String getRunDataKey()
	{
		return "RunData";
	}

	@Override
	public final String getColorKey()
	{
		return "Color";
	}

	@Override
	public final String getValuesKey()
	{
		return "Values";
	}

	@Override
	public final String getOriginalStyleFeaturesKey()
	{
		return "DocumentObjects.OriginalNormalStyleFeatures";
	}

	@Override
	public final String getOriginalParagraphFeaturesKey()
	{
		return "DocumentObjects.OriginalNormalParagraphFeatures";
	}

	@Override
	public final String getStyleSheetName(int stylesheetId)
	{
		// Sheet ids become enum constant names here but go through IntegerText in
		// CompressedResourceKeys.
		return EnumExtensions.toString(StyleSheetProperty.class, stylesheetId);
	}

	@Override
	public final String getParagraphSheetName(int paragraphSheetId)
	{
		return EnumExtensions.toString(ParagraphSheetProperty.class, paragraphSheetId);
	}

	@Override
	public final byte[] getDefaultStyleSheetData()
	{
		// Defaults come from the embedded Full resources; the compressed provider reads the
		// Compressed ones.
		return EmbeddedResources.getBytes("DefaultStyleSheetDataFull");
	}

	@Override
	public final byte[] getDefaultParagraphSheetData()
	{
		return EmbeddedResources.getBytes("DefaultParagraphSheetDataFull");
	}

	@Override
	public final byte[] getDefaultColorData()
	{
		return EmbeddedResources.getBytes("DefaultColorDataFull");
	}
}
