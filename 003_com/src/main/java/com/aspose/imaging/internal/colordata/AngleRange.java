/*
 * Holds a range of four angles in degrees (start, left, right and end) plus three extra 16-bit
 * values, read from and written to a 14-byte big-endian record. Every angle setter re-runs
 * normalizeAngles, which adds 360 where needed so the stored angles rise from start to end across
 * the 0 wrap. The getters and write reduce the angles modulo 360, while the two range tests and
 * getPositionRatio use the raw stored values.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.errors.ImagingException;
import com.aspose.imaging.internal.runtime.MathHelper;
import com.aspose.imaging.internal.runtime.ObjectHelper;
import com.aspose.imaging.internal.runtime.StringHelper;

/// <summary>
/// Range of angles in degrees.
/// </summary>
public class AngleRange {
	/// <summary>
	/// Initializes a new instance of the <see cref="AngleRange"/> class.
	/// </summary>
	public AngleRange() {
        tailFirst = 0;
        tailSecond = 0;
        tailThird = 0;
	}

	/// <summary>
	/// Initializes a new instance of the <see cref="AngleRange"/> class.
	/// </summary>
	/// <param name="obj">The object.</param>
	public AngleRange(byte[] obj) {
		// A null array throws NullPointerException here before the length check, and any length
		// other than 14 raises ImagingException.
		if (obj.length != 14) {
			throw new ImagingException(StringHelper
					.concat(new Object[] { "Expected length of ", ObjectHelper.getTypeName(this), " is 14" }));
		}
		// The setters run in start, left, right, end order, and each one renormalises. Example
		// 330, 350, 10, 30: after all four, the stored values are 330, 350, 370 and 390, and the
		// getters return 330, 350, 10 and 30.
		this.setStartAngle(BigEndianBitConverter.toInt16(obj, angle0));
		this.setLeftAngle(BigEndianBitConverter.toInt16(obj, (angle1)));
		this.setRightAngle(BigEndianBitConverter.toInt16(obj, (angle2)));
		this.setEndAngle(BigEndianBitConverter.toInt16(obj, (angle3)));
        tailFirst = BigEndianBitConverter.toInt16(obj, (angle4));
        tailSecond = BigEndianBitConverter.toInt16(obj, (angle5));
        tailThird = BigEndianBitConverter.toInt16(obj, (angle6));
	}

	/**
	 * After normalisation a stored angle may exceed 359, so use the getters when a value in 0..359
	 * is needed.
	 */
	private short startAngle;
	private short leftAngle;
	private short rightAngle;
	private short endAngle;
	private short tailFirst;
	private short tailSecond;
	private short tailThird;

    public final short getTailFirst()
    {
        return this.tailFirst;
    }

    public final void setTailFirst(short value)
    {
        this.tailFirst = value;
    }

    public final short getTailSecond()
    {
        return this.tailSecond;
    }

    public final void setTailSecond(short value)
    {
        this.tailSecond = value;
    }

    public final short getTailThird()
    {
        return this.tailThird;
    }

    public final void setTailThird(short value)
    {
        this.tailThird = value;
    }

    public final short getStartAngle()
    {
        return (short)(this.startAngle % 360);
    }

    public final void setStartAngle(short value)
    {
        this.startAngle = value;
        normalizeAngles();
    }

    public final short getLeftAngle()
    {
        return (short)(this.leftAngle % 360);
    }

    public final void setLeftAngle(short value)
    {
        this.leftAngle = value;
        normalizeAngles();
    }

    public final short getRightAngle()
    {
        return (short)(this.rightAngle % 360);
    }

    public final void setRightAngle(short value)
    {
        this.rightAngle = value;
        normalizeAngles();
    }

    public final short getEndAngle()
    {
        return (short)(this.endAngle % 360);
    }

    public final void setEndAngle(short value)
    {

        this.endAngle = value;
        normalizeAngles();
    }

    public final boolean isInOuterRange(double degrees)
    {
        // Tests both the angle and the angle plus 360 against the stored span. With start 330 and
        // end 390, 5 degrees fails the first test and passes as 365.
        return  (degrees >= startAngle && degrees <= endAngle) ||
                (degrees + 360 >= startAngle && degrees + 360 <= endAngle);
    }

    public final boolean isInInnerRange(double degrees)
    {
        return (degrees >= leftAngle && degrees <= rightAngle) ||
               (degrees + 360 >= leftAngle && degrees + 360 <= rightAngle);
    }

    public final double getPositionRatio(double degrees)
    {
        // Measure from whichever outer edge is nearer.
        if (MathHelper.abs((degrees - startAngle) % 360) <= MathHelper.abs((endAngle - degrees) % 360))
        {
            // Example with start 330, left 350, end 390 and degrees 340: 10 is no more than 50, so
            // the result is 10 / 20 = 0.5. When left equals start the divisor is zero, so the
            // double division gives infinity or NaN instead of throwing.
            return ((degrees - startAngle + 360) % 360) / (double)(leftAngle - startAngle);
        }

        // Divides the distance back from end by the width of the right ramp, end minus right.
        return ((endAngle - degrees + 360) % 360) / (double)(endAngle - rightAngle);
    }

    public final void write(StreamContainer stream)
    {
        // The angles go out through the getters, reduced modulo 360, at the same order and offsets
        // the byte constructor reads.
        stream.write(BigEndianBitConverter.int16ToBytes(getStartAngle()));
        stream.write(BigEndianBitConverter.int16ToBytes(getLeftAngle()));
        stream.write(BigEndianBitConverter.int16ToBytes(getRightAngle()));
        stream.write(BigEndianBitConverter.int16ToBytes(getEndAngle()));
        stream.write(BigEndianBitConverter.int16ToBytes(this.tailFirst));
        stream.write(BigEndianBitConverter.int16ToBytes(this.tailSecond));
        stream.write(BigEndianBitConverter.int16ToBytes(this.tailThird));
    }

    /**
     * Each test adds 360 at most once, and the checks run in order, so lifting left can in turn
     * lift right and then end.
     */
    private void normalizeAngles()
    {
        if (leftAngle < startAngle)
        {
            leftAngle += 360;
        }

        if (rightAngle < leftAngle)
        {
            rightAngle += 360;
        }

        if (endAngle < rightAngle)
        {
            endAngle += 360;
        }
    }

	/**
	 * Byte offsets of the seven 16-bit fields are 0, 2, 4, 6, 8, 10 and 12, which fill the 14-byte
	 * record.
	 */
	private static final int angle0 = 0;
	private static final int angle1 = angle0 + 2;
	private static final int angle2 = angle1 + 2;
	private static final int angle3 = angle2 + 2;
    private static final int angle4 = angle3 + 2;
    private static final int angle5 = angle4 + 2;
    private static final int angle6 = angle5 + 2;
}
