/*
 * Serializes one color, a name and a class identifier as a typed resource record. getLength
 * predicts the size that writeTo emits. Both build the color structure from getColor() and
 * getFormatCode() at call time, so they agree only while the color and source stay unchanged
 * between the two calls.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Color;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colorio.ColorStructures;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.textio.UnicodeStrings;

public class ColorDescriptor extends ColorResourceBase
{
	private Color _color = new Color();
	private ClassIdentifier _fontInfo;
	private String _name;

	public ColorDescriptor()
	{
		_name = "\0";
		_fontInfo = new ClassIdentifier("null");
	}

	public ColorDescriptor(Color color)
	{
		this();
		setColor(color);
	}

	public final Color getColor()
	{
		return _color.Clone();
	}

	public final void setColor(Color value)
	{
		_color = value.Clone();
	}

	public static final int SIGNATURE = 0x536F436F; //'SoCo'

	@Override
	public int getHeaderId()
	{
		return 0x3842494D; //'8BIM'
	}

	@Override
	public int getTypeId()
	{
		return SIGNATURE;
	}

	@Override
	public int getLength()
	{
		int headerSize = 4;
		// The header plus the name, counted as 4 bytes and two more per char; the default one-char
		// name gives 4 + 4 + 2 = 10.
		int so = headerSize + (4 + _name.length() * 2);
		so = so + _fontInfo.getLength();
		// Four bytes for the int that writeTo emits just before the color structure.
		so = so + 4;
		so = so + ColorStructures.create(getColor(), getFormatCode()).getLength();
		return so;
	}

	@Override
	public int getVersion()
	{
		return 6;
	}

	public final short getFormatCode()
	{
		return getSource() != null ? getSource().getFormatCode() : 3;
	}

	@Override
	public void writeTo(StreamContainer stream, int padding)
	{
		writeHeader(stream);
		// Position just after the header, handed to BlockLengthHelper.writeLength once the body is
		// complete.
		long offset = stream.getPosition();
		stream.write(BigEndianConverter.getBytes(0x00000010));
		UnicodeStrings.write(stream, _name);
		_fontInfo.write(stream);
		stream.write(BigEndianConverter.getBytes(0x00000001));
		ColorStructures.create(getColor(), getFormatCode()).write(stream);
		BlockLengthHelper.writeLength(stream, offset);
	}

	public final void setNameAndFont(String name, ClassIdentifier fontInfo)
	{
		_name = name;
		_fontInfo = fontInfo;
	}
}
