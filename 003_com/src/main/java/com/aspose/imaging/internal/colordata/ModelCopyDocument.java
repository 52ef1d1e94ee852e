/*
 * Document type reporting TYPE_CODE. Its full constructor gives DocumentBase the result of
 * colorSource.copy() rather than the caller's instance, unlike ModelDocument.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.runtime.ColorSource;

public class ModelCopyDocument extends DocumentBase
{
	public static final int TYPE_CODE = 0x536F4C45; //'SoLE'

	public ModelCopyDocument(ColorSource colorSource, boolean skipFirstResource, boolean skipSecondResource)
	{
		super(colorSource.copy(), skipFirstResource, skipSecondResource);
	}

	public ModelCopyDocument()
	{
	}

	@Override
	public int getTypeId()
	{
		return TYPE_CODE;
	}
}
