/*
 * Converts between a binary pixel record and an array of packed int pixels. The parsing
 * constructor reads a 28-byte header (version, total length, bounds, depth). It then walks a
 * format-dependent number of channel entries and decodes the first three through readBlock, raw or
 * PackBits, into bytes of each pixel. It keeps the consumed bytes plus trailing padding as data.
 * Going the other way, setPixelsWithBounds stores pixels and bounds and calls rebuildData, which
 * splits the pixels with splitChannels and writes the same layout back.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.compression.PackBitsReader;
import com.aspose.imaging.internal.conversion.ArrayCloner;
import com.aspose.imaging.internal.conversion.ByteConverter;
import com.aspose.imaging.internal.errors.ArgumentError;
import com.aspose.imaging.internal.memory.buffers.BufferHelper;
import com.aspose.imaging.internal.runtime.BooleanConverter;
import com.aspose.imaging.internal.tuples.Pair;
import com.aspose.imaging.system.io.MemoryStream;

public class PixelBlock
{
	/**
	 * Size of an empty channel entry. The parser skips this many bytes when an entry's length
	 * field is zero, and rebuildData writes such entries after the three channel entries.
	 */
	private static final int ENTRY_SIZE = 32;
	/**
	 * setPixels replaces this array without rebuilding data; setPixelsWithBounds does both.
	 */
	private int[] pixels;

	public final int[] getPixels()
	{
		return pixels;
	}

	public final void setPixels(int[] value)
	{
		pixels = value;
	}

	private byte[] data;
	private final int depth;
	private Rectangle _bounds = new Rectangle();

	public final Rectangle getBounds()
	{
		return _bounds;
	}

	private final int version;

	public final int getVersion()
	{
		return version;
	}

	/**
	 * Chooses the layout: 7 means four entries and no trailing padding, and any other value means
	 * five entries and 24 padding bytes. The default constructor leaves it 0.
	 */
	private short format;

	public final int getDataLength()
	{
		return data.length;
	}

	public PixelBlock(byte[] data, short imageFormat)
	{
		format = imageFormat;
		version = ByteConverter.toInt32(data, 0);
		ByteConverter.toInt32(data, 4);
		_bounds = readRectangle(data, 8);
		depth = ByteConverter.toInt32(data, 24);
		int pos = 28;
		int frameCount = frameCountFor(format);
		int area = areaOf(_bounds);
		// areaOf has capped area*4 at Integer.MAX_VALUE, so this product cannot overflow.
		int length = area * 4;
		byte[] pixelBuffer = new byte[length];
		pixels = new int[area];
		for (int i = 0; i <= frameCount - 1; i++)
		{
			// The second int of each entry is its length, not counting the entry's first 8 bytes,
			// so a filled entry ends at pos + blockLength + 8.
			int blockLength = ByteConverter.toInt32(data, pos + 4);
			if (blockLength == 0)
			{
				pos += ENTRY_SIZE;
			}
			else
			{
				// Only the first three channels carry color data
				if (i < 3)
				{
					int[] lenRef = new int[] {pos};
					Pair<byte[], Rectangle> blockResult = readBlock(data, blockLength, lenRef);
					pos = lenRef[0];
					byte[] decodedPixels = blockResult.getFirst();
					// A channel shorter than the bounds leaves the remaining pixels' bytes zero,
					// and extra decoded bytes are ignored.
					int pixelCount = Math.min(decodedPixels.length, pixels.length);
					for (int k = 0; k < pixelCount; k++)
					{
						// Channel i goes to byte 2 - i of each pixel's 4-byte group: channel 0 at
						// offset 2, channel 2 at offset 0.
						pixelBuffer[k * 4 + (2 - i)] = decodedPixels[k];
					}
				}
				else
				{
					pos += blockLength + 8;
				}
			}
		}

		// Format 7 adds nothing after the last entry and every other format adds 24 bytes; data
		// keeps exactly this prefix of the input.
		int totalUsed = pos + paddingFor(format);
		if (totalUsed < 0 || totalUsed > data.length)
		{
			throw new ArgumentError("Pixel block data is truncated");
		}
		this.data = new byte[totalUsed];
		System.arraycopy(data, 0, this.data, 0, totalUsed);
		for (int i = 0; i < pixelBuffer.length; i++)
		{
			// Offset 3 of every group gets 0xFF, the one byte that no channel writes.
			if (i % 4 == 3)
			{
				pixelBuffer[i] = -1;
			}
		}

		BufferHelper.blockCopy(pixelBuffer, 0, pixels, 0, pixelBuffer.length);
	}

	public PixelBlock()
	{
		version = 3;
		depth = 24;
		Rectangle areaRectangle = new Rectangle(0, 0, 4, 1);
		// format stays 0, so rebuildData writes the five-entry layout with 24 trailing bytes; for
		// this 4x1 block that gives 221 bytes of data.
		setPixelsWithBounds(new int[] {-16777216, -1, -1, -1}, areaRectangle);
	}

	public final void setPixelsWithBounds(int[] value, Rectangle areaRectangle)
	{
		// The check runs before any field changes, so a mismatch leaves bounds, pixels and data as
		// they were.
		if (areaRectangle.getWidth() * areaRectangle.getHeight() != value.length)
		{
			throw new ArgumentError("Pixels array length must be equal to bounds area");
		}

		_bounds = areaRectangle.Clone();
		this.pixels = ArrayCloner.copyOf(value);
		this.rebuildData();
	}

	public final byte[] getData()
	{
		return data;
	}

	/**
	 * pos is a one-element in/out cursor that enters at the entry's start and leaves at the next
	 * entry's start. The 23 bytes after the 8-byte prefix hold an int, the entry's own rectangle,
	 * a short and the compression flag, and the pixel bytes follow them.
	 */
	private static Pair<byte[], Rectangle> readBlock(byte[] data, int length, int[] pos)
	{
		int entrySize = 23;
		// The long cast keeps the end-of-entry check from wrapping when pos or length is near
		// Integer.MAX_VALUE.
		if (length < entrySize || pos[0] < 0 || (long)pos[0] + 8 + length > data.length)
		{
			throw new ArgumentError("Invalid pixel block length");
		}
		ByteConverter.toInt32(data, pos[0] + 8);
		Rectangle n = readRectangle(data, pos[0] + 12);
		ByteConverter.toInt16(data, pos[0] + 28);
		boolean isCompressed = BooleanConverter.toBoolean(data[pos[0] + 30]);
		// The buffer is sized from the entry's own rectangle, not from the block bounds.
		int pixelCount = areaOf(n);
		byte[] pixels = new byte[pixelCount];
		if (isCompressed)
		{
			// Compressed bytes start after the 23-byte header plus width*2 bytes; length 100 with
			// width 10 leaves 100 - 23 - 20 = 57 bytes for PackBits.
			long compressedSize = (long)length - entrySize - (long)n.getWidth() * 2;
			if (compressedSize < 0)
			{
				throw new ArgumentError("Invalid pixel block length");
			}
			int compressedLength = (int)compressedSize;
			byte[] compressedData = new byte[compressedLength];
			System.arraycopy(data, pos[0] + 8 + entrySize + n.getWidth() * 2, compressedData, 0,
					compressedLength);
			MemoryStream memoryStream = new MemoryStream(compressedData);
			StreamContainer streamContainer = new StreamContainer(memoryStream);
			streamContainer.setPosition(0);
			PackBitsReader packbitsMerge = new PackBitsReader(streamContainer, compressedLength);
			try
			{
				packbitsMerge.read(pixels, 0, pixels.length);
			}
			finally
			{
				packbitsMerge.close();
			}
		}
		else
		{
			// Raw data may be shorter than the area, which leaves the tail zero, but it may not be
			// longer.
			if (length - entrySize > pixelCount)
			{
				throw new ArgumentError("Invalid pixel block length");
			}
			System.arraycopy(data, pos[0] + 8 + entrySize, pixels, 0, length - entrySize);
		}

		pos[0] = pos[0] + (length + 8);
		return new Pair<byte[], Rectangle>(pixels, n);
	}

	private byte[][] splitChannels()
	{
		byte[][] result = new byte[3][];
		Rectangle bounds = this._bounds;
		int count = bounds.getWidth() * bounds.getHeight();
		for (int i = 0; i < 3; i++)
		{
			result[i] = new byte[count];
		}
		int[] buffer = getPixels();
		for (int i = 0; i < buffer.length; i++)
		{
			// Channel 0 takes bits 16–23, channel 1 bits 8–15 and channel 2 bits 0–7; the top byte
			// is not stored.
			result[0][i] = (byte)((pixels[i] >> 16) & 0xff);
			result[1][i] = (byte)((pixels[i] >> 8) & 0xff);
			result[2][i] = (byte)(pixels[i] & 0xff);
		}
		return result;
	}

	private static int areaOf(Rectangle rectangle)
	{
		int width = rectangle.getWidth();
		int height = rectangle.getHeight();
		long area = (long)width * height;
		// Rejecting area*4 above Integer.MAX_VALUE keeps the constructor's four-bytes-per-pixel
		// buffer within int range.
		if (width < 0 || height < 0 || area * 4 > Integer.MAX_VALUE)
		{
			throw new ArgumentError("Invalid pixel block bounds");
		}
		return (int)area;
	}

	private static int frameCountFor(short imageFormat)
	{
		return imageFormat == 7 ? 4 : 5;
	}

	private static int paddingFor(short imageFormat)
	{
		return imageFormat == 7 ? 0 : 24;
	}

	private void rebuildData()
	{
		MemoryStream stream = new MemoryStream();
		StreamContainer container = new StreamContainer(stream, true);
		try
		{
			int start = (int)container.getPosition();
			container.write(ByteConverter.getBytes(version));
			container.write(ByteConverter.getBytes(0));
			writeRectangle(container);
			container.write(ByteConverter.getBytes(depth));
			byte[][] components = this.splitChannels();
			Rectangle bounds = this._bounds;
			int pixelCount = bounds.getWidth() * bounds.getHeight();
			// Each entry holds the marker 1, the length pixelCount + 23, an int 8, the bounds, a
			// short 8, a 0 flag for uncompressed data and then the channel bytes; its 8 + 23 +
			// pixelCount bytes match the parser's step of length + 8.
			for (int i = 0; i < 3; i++)
			{
				container.write(ByteConverter.getBytes(1));
				container.write(ByteConverter.getBytes(pixelCount + 23));
				container.write(ByteConverter.getBytes(8));
				writeRectangle(container);
				container.write(ByteConverter.getBytes((short)8));
				container.write(new byte[] { 0 });
				container.write(components[i]);
			}

			byte[] padding = new byte[ENTRY_SIZE];
			// Empty 32-byte entries bring the count to what the parser expects for the format.
			for (int i = 0; i < frameCountFor(format) - 3; i++)
			{
				container.write(padding);
			}

			// With 24 padding bytes, 20 are written here and 4 after the total is taken; with
			// format 7 both writes are empty.
			container.write(new byte[Math.max(paddingFor(format) - 4, 0)]);
			// The total is taken before any final 4 zero bytes, so those bytes are not counted.
			int totalLength = (int)container.getPosition() - start;
			container.write(new byte[Math.min(paddingFor(format), 4)]);
			// Patch the total length right after the version field
			container.setPosition(start + 4);
			// For a 4x1 block in format 0 the stored total is 28 + 3*35 + 2*32 + 20 = 217, and
			// data ends up 221 bytes long.
			container.write(ByteConverter.getBytes(totalLength));
			data = container.toBytes();
		}
		finally
		{
			container.close();
		}
	}

	private static Rectangle readRectangle(byte[] data, int offset)
	{
		// Stored as top, left, bottom, right.
		int top = ByteConverter.toInt32(data, offset);
		int left = ByteConverter.toInt32(data, offset + 4);
		int bottom = ByteConverter.toInt32(data, offset + 8);
		int right = ByteConverter.toInt32(data, offset + 12);
		// Top 0, left 0, bottom 1 and right 4 give a rectangle at (0, 0) that is 4 wide and 1
		// high.
		return new Rectangle(left, top, right - left, bottom - top);
	}

	private void writeRectangle(StreamContainer container)
	{
		// Written in the same top, left, bottom, right order that readRectangle reads.
		container.write(ByteConverter.getBytes(_bounds.getTop()));
		container.write(ByteConverter.getBytes(_bounds.getLeft()));
		container.write(ByteConverter.getBytes(_bounds.getBottom()));
		container.write(ByteConverter.getBytes(_bounds.getRight()));
	}
}
