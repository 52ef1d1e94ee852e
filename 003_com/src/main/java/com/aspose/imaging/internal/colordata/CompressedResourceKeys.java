/*
 * Supplies the ResourceKeyProvider lookups as short numeric dotted paths, where ResourceKeys
 * returns named paths for the same getters. Several getters share a value, so different lookups
 * can reach the same path. Sheet names are the numeric ids themselves, and default sheet and color
 * data come from embedded resources whose names end in Compressed.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.resources.EmbeddedResources;
import com.aspose.imaging.internal.runtime.IntegerText;

public class CompressedResourceKeys implements ResourceKeyProvider
{
	@Override
	public final String getResourcesKey()
	{
		return "1";
	}

	@Override
	public final String getTextObjectsKey()
	{
		return "1.1";
	}

	@Override
	public final String getFrameResourceKey()
	{
		// Same shape as the named View.Frames[0].Resource key: an index in brackets between dotted
		// segments.
		return "1.0[0].0";
	}

	@Override
	public final String getTextFrameSetKey()
	{
		return "0.8.0";
	}

	@Override
	public final String getResourceKey()
	{
		return "0";
	}

	@Override
	public final String getBezierPointsKey()
	{
		return "1.0";
	}

	@Override
	public final String getFrameMatrixKey()
	{
		return "2.2";
	}

	@Override
	public final String getTextModelKey()
	{
		return "0.0";
	}

	@Override
	public final String getStyleRunKey()
	{
		return "0.6.0";
	}

	@Override
	public final String getLengthKey()
	{
		// Same value as getResourcesKey, getParagraphLengthKey and getValuesKey.
		return "1";
	}

	@Override
	public final String getStyleFeaturesKey()
	{
		return "0.0.6";
	}

	@Override
	public final String getParagraphRunKey()
	{
		return "0.5.0";
	}

	@Override
	public final String getParagraphLengthKey()
	{
		return "1";
	}

	@Override
	public final String getParagraphFeaturesKey()
	{
		return "0";
	}

	@Override
	public final String getFeaturesKey()
	{
		return "32";
	}

	@Override
	public final String getParagraphSheetKey()
	{
		return "0.0";
	}

	@Override
	public final String getParagraphSheetAltKey()
	{
		// Alt and Alt2 return the same path, and it differs from getParagraphSheetKey.
		return "0.0.5";
	}

	@Override
	public final String getParagraphSheetAlt2Key()
	{
		return "0.0.5";
	}

	@Override
	public final String getRunDataKey()
	{
		return "0.0";
	}

	@Override
	public final String getColorKey()
	{
		return "0";
	}

	@Override
	public final String getValuesKey()
	{
		return "1";
	}

	@Override
	public final String getOriginalStyleFeaturesKey()
	{
		return "1.2";
	}

	@Override
	public final String getOriginalParagraphFeaturesKey()
	{
		return "1.3";
	}

	@Override
	public final String getStyleSheetName(int stylesheetId)
	{
		// The numeric id is formatted directly as the name, with no enum lookup as in
		// ResourceKeys.
		return IntegerText.format(stylesheetId);
	}

	@Override
	public final String getParagraphSheetName(int paragraphSheetId)
	{
		return IntegerText.format(paragraphSheetId);
	}

	@Override
	public final byte[] getDefaultStyleSheetData()
	{
		return EmbeddedResources.getBytes("DefaultStyleSheetDataCompressed");
	}

	@Override
	public final byte[] getDefaultParagraphSheetData()
	{
		return EmbeddedResources.getBytes("DefaultParagraphSheetDataCompressed");
	}

	@Override
	public final byte[] getDefaultColorData()
	{
		return EmbeddedResources.getBytes("DefaultColorDataCompressed");
	}
}
