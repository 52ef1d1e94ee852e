/*
 * Document type reporting TYPE_CODE. Its full constructor passes the caller's color source and
 * skip flags to DocumentBase unchanged, unlike ModelCopyDocument.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.runtime.ColorSource;

public class ModelDocument extends DocumentBase
{
	public static final int TYPE_CODE = 0x536F4C64; //'SoLd'

	public ModelDocument(ColorSource colorSource, boolean skipFirstResource, boolean skipSecondResource)
	{
		super(colorSource, skipFirstResource, skipSecondResource);
	}

	public ModelDocument()
	{
	}

	@Override
	public int getTypeId()
	{
		return TYPE_CODE;
	}
}
