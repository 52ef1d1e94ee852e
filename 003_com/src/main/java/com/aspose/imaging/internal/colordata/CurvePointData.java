package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Point;
import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.errors.ImagingException;
import com.aspose.imaging.internal.runtime.Comparison;
import com.aspose.imaging.internal.runtime.Convert;
import com.aspose.imaging.internal.runtime.MathHelper;
import com.aspose.imaging.internal.text.Encoding;
import com.aspose.imaging.system.collections.Generic.List;

/// <summary>
/// Curve point data stored per channel.
/// </summary>
public final class CurvePointData extends CurveBase {
	/// <summary>
	/// The version written to the curve data.
	/// </summary>
	private static final short VERSION = 1;

	/// <summary>
	/// The number of the channels defined by a curve data.
	/// </summary>
	private static final short CURVE_CHANNEL_COUNT = 4;

	/// <summary>
	/// The size of one point in bytes.
	/// </summary>
	private static final int POINT_SIZE = 4;

	/// <summary>
	/// The collection of curve points.
	/// </summary>
	private List<List<Point>> curvePoints = new List<List<Point>>();

	/// <summary>
	/// Initializes a new instance of the <see cref="CurvePointData"/> class.
	/// </summary>
	/// <param name="channels">The number of channels.</param>
	public CurvePointData(int channels)
	{
		super(channels);
		for (int i = 0; i < channels; i++)
		{
			curvePoints.addItem(new List<Point>());
		}
	}

	/// <inheritdoc />
	@Override
	public int getDataLength()
	{
		// Base length is a 2-byte version plus a 4-byte channel mask. Each channel with points
		// adds a 2-byte count and 4 bytes per point. One channel with 3 points gives 6 + 2 + 12 =
		// 20.
		int len = 6;

		int count = this.curvePoints.size();
		for (int i = 0; i < count; i++)
		{
			if (hasChannelData(i))
			{
				len += this.curvePoints.get_Item(i).size() * POINT_SIZE + 2;
			}
		}

		return len;
	}

	/// <inheritdoc />
	@Override
	public int getFullLength()
	{
		// Tagged form: "Crv " (4), version (2) and active channel count (4), plus 2-byte index and
		// 2-byte count per active channel and 4 bytes per point. One channel with 3 points gives
		// 10 + 4 + 12 = 26.
		int len = 4 + 2 + 4 + countActiveChannels() * (2 + 2);// Curve header

		int count = this.curvePoints.size();
		for (int i = 0; i < count; i++)
		{
			if (hasChannelData(i))
			{
				len += this.curvePoints.get_Item(i).size() * POINT_SIZE;
			}
		}

		return len;
	}

	/// <summary>
	/// Sets the point value.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	/// <param name="point">The point index.</param>
	/// <param name="x">The X value.</param>
	/// <param name="y">The Y value.</param>
	public final void setPoint(int channel, int point, byte x, byte y)
	{
		// Replaces in place, with no re-sort and no duplicate-X check. Both coordinates are masked
		// to 0..255.
		this.curvePoints.get_Item(channel).set_Item(point, new Point(x & 0xff, y & 0xff));
	}

	/// <summary>
	/// Adds a point at the specified channel.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	/// <param name="x">The X value.</param>
	/// <param name="y">The Y value.</param>
	/// <exception cref="ImagingException">A point with the same X value already exists.</exception>
	public final void addPoint(int channel, byte x, byte y)
	{
		List<Point> points = this.curvePoints.get_Item(channel);

		int pointCount = points.size();
		for (int i = 0; i < pointCount; i++)
		{
			// Duplicates are found by unsigned X, so byte -1 matches an existing X of 255.
			if (points.get_Item(i).getX() == (x & 0xff))
			{
				throw new ImagingException("The point you trying to add already exists");
			}
		}

		// The first point on an empty channel also seeds the (0,0) and (255,255) end points, except
		// an end point whose X matches the new point.
		if (pointCount == 0)
		{
			if ((x & 0xff) != 0)
			{
				points.addItem(new Point(0, 0));
			}

			if ((x & 0xff) != 0xff)
			{
				points.addItem(new Point(0xff, 0xff));
			}
		}

		// Appended unsorted; sortPoints restores ascending X order.
		points.addItem(new Point(x & 0xff, y & 0xff));

		this.sortPoints(channel);
	}

	/// <summary>
	/// Gets the point at the specified channel.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	/// <param name="point">The point index.</param>
	/// <returns>The point at the specified channel.</returns>
	public final Point getPoint(int channel, int point)
	{
		return this.curvePoints.get_Item(channel).get_Item(point);
	}

	/// <summary>
	/// Gets the point count at the specified channel.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	/// <returns>The point count at the specified channel.</returns>
	public final int getPointCount(int channel)
	{
		return this.curvePoints.get_Item(channel).size();
	}

	/// <summary>
	/// Removes a point to the specified channel.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	/// <param name="pointIndex">The point index.</param>
	public final void removePoint(int channel, int pointIndex)
	{
		List<Point> points = this.curvePoints.get_Item(channel);
		points.removeAt(pointIndex);
		// A channel left with fewer than two points is emptied. It then drops out of hasChannelData,
		// the mask and every length count.
		if (points.size() < 2)
		{
			points.clear();
		}
	}

	/// <inheritdoc />
	@Override
	public byte[] toBytes()
	{
		// Point data starts at offset 6, after the 2-byte version and the 4-byte channel mask.
		int curPos = 2 + 2 + 2;
		byte[] buf = new byte[this.getDataLength()];

		BigEndianBitConverter.writeInt16(VERSION, buf, 0);
		BigEndianBitConverter.writeInt32(getChannelMask(), buf, 2);

		int stride = 0;
		int channels = this.curvePoints.size();
		for (int i = 0; i < channels; i++)
		{
			if (this.hasChannelData(i))
			{
				List<Point> pts = this.curvePoints.get_Item(i);
				short pvc = (short)pts.size();
				// Each channel takes a 16-bit count plus 4 bytes per point. stride tracks where
				// the next channel begins.
				int delta = 2 + pvc * POINT_SIZE;

				BigEndianBitConverter.writeInt16(pvc, buf, curPos + stride);

				byte[] data = encodePoints(pts);
				System.arraycopy(data, 0, buf, 2 + curPos + stride, data.length);

				stride += delta;
			}
		}

		return buf;
	}

	/// <inheritdoc />
	@Override
	public byte[] toTaggedBytes()
	{
		byte[] sign = Encoding.getEncoding("Latin1").getBytes("Crv ");
		// Channel records start at 10: 4 signature bytes, 2 version bytes and 4 count bytes.
		int curPos = sign.length + 2 + 4;
		byte[] buf = new byte[this.getFullLength()];

		// Signature
		System.arraycopy(sign, 0, buf, 0, sign.length);

		// The tagged form writes version 4, while toBytes writes VERSION (1).
		byte[] ver = BigEndianBitConverter.int16ToBytes((short) 4);
		System.arraycopy(ver, 0, buf, sign.length, ver.length);

		// Channel count
		byte[] cnt = BigEndianBitConverter.int32ToBytes(this.countActiveChannels());
		System.arraycopy(cnt, 0, buf, sign.length + ver.length, cnt.length);

		int stride = 0;
		int count = this.curvePoints.size();
		// The stored index is the real channel index, not its rank among active channels, so empty
		// channels leave gaps.
		for (short i = 0; i < count; i++)
		{
			if (this.hasChannelData(i))
			{
				List<Point> pts = this.curvePoints.get_Item(i);
				short pvc = (short)pts.size();
				int delta = 4 + pvc * POINT_SIZE;
				byte[] buff = new byte[delta];
				byte[] x = BigEndianBitConverter.int16ToBytes(i);
				System.arraycopy(x, 0, buff, 0, x.length);

				x = BigEndianBitConverter.int16ToBytes(pvc);
				System.arraycopy(x, 0, buff, 2, x.length);

				byte[] data = encodePoints(pts);
				System.arraycopy(data, 0, buff, 4, data.length);

				System.arraycopy(buff, 0, buf, curPos + stride, buff.length);
				stride += buff.length;
			}
		}

		return buf;
	}

	/// <inheritdoc />
	@Override
	public byte[][] getChannelData() {
		byte[][] data = CurveBase.createChannels(this.getCurveCount());
		Spline spl = new Spline();
		for (int i = 0; i < this.getCurveCount(); i++)
		{
			int count = this.curvePoints.get_Item(i).size();

			// Invert interpolation data
			Point[] orig = this.curvePoints.get_Item(i).toArray(new Point[0]);
			Point[] pts = new Point[orig.length];
			// Mirrors the curve: reverses the order and maps each coordinate v to 255 - v, keeping
			// X ascending. (0,0),(128,200),(255,255) becomes (0,0),(127,55),(255,255).
			for (int j = orig.length - 1; j >= 0; j--)
			{
				pts[orig.length - (1 + j)] = new Point(255 - orig[j].getX(), 255 - orig[j].getY());
			}

			// Channels with fewer than two points keep the table returned by createChannels.
			if (count >= 2)
			{
				byte[] subCurve = new byte[256];
				// Two points use linear interpolation. More points use the spline, clamped to
				// 0..255 before conversion.
				if (count == 2)
				{
					for (int j = 0; j < 256; j++)
					{
						subCurve[j] = interpolate(pts[0], pts[1], j);
					}
					data[i] = subCurve;
				}
				else
				{
					spl.build(pts);
					for (int j = 0; j < 256; j++)
					{
						subCurve[j] = Convert.toByte(MathHelper.max(0, MathHelper.min(255, spl.interpolate(j))));
					}
					data[i] = subCurve;
				}
			}
		}
		return data;
	}
	
	private static byte interpolate(Point p1, Point p2, int pos) {
		// Integer linear interpolation clamped to [0, p2.y]. For p1 (0,0), p2 (255,255) and pos
		// 100, the result is 100. The byte cast keeps the low 8 bits, so 200 is stored as -56.
		// Equal X on both points throws ArithmeticException.
		return (byte)MathHelper.maxInt(0, MathHelper.minInt(p2.getY(), (p1.getY() + (p2.getY() - p1.getY()) * (pos - p1.getX()) / (p2.getX() - p1.getX()))));
	}

	/// <inheritdoc />
	@Override
	public void parseData(byte[] data)
	{
		int curPos = 2 + 2;
		// At least 8 bytes are needed. The low 16 bits of the 32-bit mask are read at offset 4, and the first
		// channel's count is read from offset 6.
		if (data.length < curPos + 4)
		{
			throw new ImagingException("Curve data is too short.");
		}

		int channels = BigEndianBitConverter.toInt16(data, curPos);
		curPos += 2;

		int count = this.getCurveCount();
		for (int i = 0; i < count; i++)
		{
			// Only channels with their mask bit set consume bytes. Mask bits at or above
			// getCurveCount are never looked at.
			if (CurveBase.hasChannel(channels, i))
			{
				if (curPos + 2 > data.length)
				{
					throw new ImagingException("Curve data is too short.");
				}

				short pointCount = BigEndianBitConverter.toInt16(data, curPos);
				// The bound is checked in long so a large count cannot overflow int. Negative
				// counts are rejected.
				if (pointCount < 0 || (long)curPos + 2 + (long)pointCount * POINT_SIZE > data.length)
				{
					throw new ImagingException("Invalid curve point count.");
				}

				for (int j = 0; j < pointCount; j++)
				{
					// Each point is stored Y first, then X, matching encodePoints.
					short y = BigEndianBitConverter.toInt16(data, 2 + curPos + j * POINT_SIZE);
					short x = BigEndianBitConverter.toInt16(data, 2 + curPos + j * POINT_SIZE + 2);
					// Points are appended to any already present, with no sorting or duplicate
					// check.
					this.curvePoints.get_Item(i).addItem(new Point(x, y));
				}

				curPos += 2 + pointCount * POINT_SIZE;
			}
		}

	}

	/// <inheritdoc />
	@Override
	protected boolean hasChannelData(int channel)
	{
		return this.curvePoints.get_Item(channel).size() > 0;
	}

	/// <inheritdoc />
	@Override
	protected int getChannelCount()
	{
		return this.curvePoints.size();
	}

	/// <summary>
	/// Converts the point list into a byte array, Y before X for each point.
	/// </summary>
	/// <param name="points">The points that belong to a single channel.</param>
	/// <returns>The byte array of the points.</returns>
	private static byte[] encodePoints(List<Point> points)
	{
		int count = points.size();
		// 4 bytes per point, Y then X, each as a big-endian 16-bit value. x=64, y=192 gives 00 C0
		// 00 40.
		byte[] buf = new byte[count * POINT_SIZE];
		for (int i = 0; i < count; i++)
		{
			BigEndianBitConverter.writeInt16((short)points.get_Item(i).getY(), buf, i * POINT_SIZE);
			BigEndianBitConverter.writeInt16((short)points.get_Item(i).getX(), buf, i * POINT_SIZE + 2);
		}

		return buf;
	}

	/// <summary>
	/// Counts the active channels.
	/// </summary>
	/// <returns>The number of the active channels.</returns>
	private int countActiveChannels() {
		int count = 0;
		for (int i = 0, l = getChannelCount(); i < l; i++) {
			if (hasChannelData(i)) {
				count++;
			}
		}

		return count;
	}

	/// <summary>
	/// Sorts the point array at the specified channel index.
	/// </summary>
	/// <param name="channel">The channel index.</param>
	private void sortPoints(int channel)
	{
		this.curvePoints.get_Item(channel).sort(new Comparison<Point>() {
			@Override
			public int compare(Point x, Point xx) 
			{
				return compareByX(x, xx);
			}
		});
	}

	private static int compareByX(Point x, Point y)
	{
		// Both X values fit in 16 bits, so the difference cannot overflow int.
		return x.getX() - y.getX();
	}
}
