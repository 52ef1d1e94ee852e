/*
 * Holds one spline knot, x and y, together with the linear, quadratic and cubic terms Spline
 * evaluates from it; copying and equality work field by field.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.types.StructBase;

public class SplinePoint extends StructBase
{
	protected double y;
	protected double linear;
	protected double quadratic;
	protected double cubic;
	protected double x;


	public void copyTo(SplinePoint newPoint)
	{
		newPoint.y = this.y;
		newPoint.linear = this.linear;
		newPoint.quadratic = this.quadratic;
		newPoint.cubic = this.cubic;
		newPoint.x = this.x;
	}

	public SplinePoint copy()
	{
		SplinePoint point = new SplinePoint();
		copyTo(point);
		return point;
	}

	private boolean equalsPoint(SplinePoint point)
	{
		// Exact double comparison on all five fields, so values that differ only by rounding are
		// unequal.
		return point.y == this.y && point.linear == this.linear && point.quadratic == this.quadratic
				&& point.cubic == this.cubic && point.x == this.x;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof SplinePoint))
		{
			return false;
		}
		return equalsPoint((SplinePoint)obj);
	}

	public static boolean equalPoints(SplinePoint left, SplinePoint right)
	{
		return left.equals(right);
	}

	@Override
	public int hashCode()
	{
		// XORs the raw bits of all five fields and keeps the low 32 bits of the result.
		return (int)(Double.doubleToRawLongBits(this.y) ^ Double.doubleToRawLongBits(this.linear)
				^ Double.doubleToRawLongBits(this.quadratic)
				^ Double.doubleToRawLongBits(this.cubic)
				^ Double.doubleToRawLongBits(this.x));
	}

	@Override
	public Object Clone()
	{
		return copy();
	}

	@Override
	public void CloneTo(Object value)
	{
		// value must be a SplinePoint, or the cast throws.
		copyTo((SplinePoint)value);
	}
}
