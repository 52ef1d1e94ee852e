/*
 * Vector path data block whose type id is SIGNATURE; parsing and storage stay in the base class.
 */
package com.aspose.imaging.internal.colordata;

public class ImageResourceBlock extends AbstractVectorPathData
{
	public ImageResourceBlock(byte[] data)
	{
		super(data);
	}

	public ImageResourceBlock()
	{
	}

	public static final int SIGNATURE = 0x766D736B; //'vmsk'

	@Override
	public int getTypeId()
	{
		return SIGNATURE;
	}
}
