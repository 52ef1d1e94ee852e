package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.runtime.Convert;

/// <summary>
/// Brightness/contrast image resource block.
/// </summary>
public class BrightnessContrastResource extends ResourceBlock {
	/**
	 * The default block is eight zero bytes, so all four fields read back as zero until set.
	 */
	public BrightnessContrastResource() {
		setData(new byte[8]);
	}

	/**
	 * Layout is four 16-bit fields at offsets 0, 2, 4 and 6: brightness, contrast, means and the
	 * legacy flag. The getters decode them big-endian.
	 */
	public BrightnessContrastResource(short brightness, short contrast, short means,
			boolean useLegacy) {
		setData(new byte[8]);
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(brightness, getData(), 0);
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(contrast, getData(), 2);
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(means, getData(), 4);
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(Convert.toInt16(useLegacy), getData(), 6);
	}

	public BrightnessContrastResource(byte[] data) {
		// Only an array of exactly 8 bytes is accepted, matching the four 16-bit fields. A null
		// array fails on the length check.
		if (data.length != 8) {
			throw new com.aspose.imaging.internal.Exceptions.Exception("Invalid brit Resource value");
		}
		setData(data);
	}

	/// <summary>
	/// Gets the brightness.
	/// </summary>
	/// <value>
	/// The brightness.
	/// </value>
	public final short getBrightness() {
		return BigEndianBitConverter.toInt16(getData(), 0);
	}

	/// <summary>
	/// Sets the brightness.
	/// </summary>
	/// <value>
	/// The brightness.
	/// </value>
	public final void setBrightness(short value) {
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(value, getData(), 0);
	}

	/// <summary>
	/// Gets the contrast.
	/// </summary>
	/// <value>
	/// The contrast.
	/// </value>
	public final short getContrast() {
		return BigEndianBitConverter.toInt16(getData(), 2);
	}

	/// <summary>
	/// Sets the contrast.
	/// </summary>
	/// <value>
	/// The contrast.
	/// </value>
	public final void setContrast(short value) {
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(value, getData(), 2);
	}

	/// <summary>
	/// Gets the means.
	/// </summary>
	/// <value>
	/// The means.
	/// </value>
	public final short getMeans() {
		return BigEndianBitConverter.toInt16(getData(), 4);
	}

	/// <summary>
	/// Sets the means.
	/// </summary>
	/// <value>
	/// The means.
	/// </value>
	public final void setMeans(short value) {
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(value, getData(), 4);
	}

	/// <summary>
	/// Gets a value indicating whether this <see cref="BrightnessContrastResource"/> is legacy.
	/// </summary>
	/// <value>
	/// <c>true</c> if legacy; otherwise, <c>false</c>.
	/// </value>
	public final boolean isUseLegacy() {
		return Convert.toBoolean(BigEndianBitConverter.toInt16(getData(), 6));
	}

	/// <summary>
	/// Sets the legacy.
	/// </summary>
	/// <value>
	/// The legacy.
	/// </value>
	public final void setUseLegacy(boolean value) {
		com.aspose.imaging.internal.conversion.bytes.ArrayWriter.writeInt16(Convert.toInt16(value), getData(), 6);
	}

	@Override
	public int getTypeId() {
		return TYPE_ID;
	}
	
	@Override
	public int getDataSize() {
		int result = 0;
		// Returns 0 when no data array is set. Otherwise it returns the array length, which every
		// constructor here makes 8.
		if (getData() != null) {
			result += getData().length;
		}
		return result;
	}

	@Override
	public int getLengthFieldSize() {
		// The length field of this block is 4 bytes wide.
		return 4;
	}

	public static final int TYPE_ID = 0x62726974;
}
