package aspose.pcl.render;

/**
 * Provides bit operations and other.
 */
public final class BitmapUtils {
	/**
	 * Packs the bytes of the bitmap array to the bits. Splits width of the
	 * bitmap array by 8 bits to equal bitmap array width. Packs bytes of the
	 * bitmap array to the array of bits.
	 * 
	 * @param content
	 *            of the bitmap array
	 * @param width
	 *            the width width of array
	 * @param height
	 *            the height height of array
	 * @return the new content
	 */
	public static byte[] packBits(byte[] content, int width, int height) {
		// Content holds one byte per pixel, and each byte must be 0 or 1, because the bytes are
		// appended as decimal text and parsed in base 2.
		if (content.length != width * height) {
			throw new IllegalArgumentException("Row data length isn't equal width*height.");
		}
		byte[] array = null;
		// Rows are rounded up to whole bytes. Example: width 10 gives 2 bytes per row, and the
		// second byte is padded with 6 zero bits.
		int newWidth = width / 8;
		if (newWidth * 8 < width)
			newWidth++;
		array = new byte[newWidth * height];
		if (newWidth == width / 8) {
			for (int k = 0; k < content.length; k += width) {
				for (int j = 0; j < width; j += 8) {
					StringBuilder sb = new StringBuilder();
					for (int b = 0; b < 8; b++) {
						sb.append(content[k + j + b]);
					}
					// The first pixel becomes the most significant bit. "11111111" parses to 255,
					// which is -1 as a byte.
					array[(k / width) * newWidth + j / 8] = (byte) Integer.parseInt(sb.toString(), 2);
				}
			}
		} else {
			// (newWidth == width / 8 + 1)
			for (int k = 0; k < content.length; k += width) {
				for (int j = 0; j < width; j += 8) {
					StringBuilder sb = new StringBuilder();
					for (int b = j; b < width && b < j + 8; b++) {
						sb.append(content[k + b]);
					}
					// pad the last byte of the row with zero bits
					for (int b = sb.length(); b < 8; b++) {
						sb.append(0);
					}
					array[(k / width) * newWidth + j / 8] = (byte) Integer.parseInt(sb
							.toString(), 2);
				}
			}
		}
		return array;
	}

	/**
	 * Unpacks bits of the bitmap array to the bytes.
	 * 
	 * @param content
	 *            of the bitmap array
	 * @return the unpacked array
	 */
	public static byte[] unpackBits(byte[] content) {
		// Each byte expands to 8 pixels, most significant bit first, and row padding comes back as
		// pixels. Example: 0x05 becomes 0,0,0,0,0,1,0,1.
		byte[] array = new byte[content.length * 8];
		int k = 0;
		for (int i = 0; i < content.length; i++) {
			int m = content[i] & 0xff;
			String s = Integer.toBinaryString(m);
			// toBinaryString drops leading zeros, so they are written back here first.
			for (int j = 0; j < 8 - s.length(); j++) {
				array[k++] = (byte) 0;
			}
			for (char ch : s.toCharArray()) {
				array[k++] = (byte) Character.getNumericValue(ch);
			}
		}
		return array;
	}

	/**
	 * Scale bytes.
	 * 
	 * @param content
	 *            unpacked bitmap array
	 * @param width
	 *            initial width of array
	 * @param height
	 *            initial height of array
	 * @param rx
	 *            horisontal scale factor
	 * @param ry
	 *            vertical scale factor
	 * @return the scaled array, or <code>content</code> if it cannot be scaled
	 */
	public static byte[] scaleBytes(byte[] content, int width, int height, float rx, float ry) {
		// Scaling goes ahead only when the new length divides evenly by both scaled dimensions;
		// otherwise the same array is returned. Example: 4x2 with rx 2 and ry 1 gives 16, and 16
		// is divisible by 8 and by 2.
		int newLenght = (int) (content.length * rx * ry);
		if ((newLenght % (width * rx) != 0) || (newLenght % (height * ry) != 0))
			return content;
		byte[] newContent = new byte[newLenght];
		// The row width comes from the data, not from width, so padded rows are scaled with their
		// padding.
		int rowWidth = content.length / height;
		if (ry >= 1) {
			for (int i = 0; i < height; i++) {
				byte[] row = new byte[(int) (rowWidth * rx)];
				if (rx >= 1) {
					for (int j = 0; j < rowWidth; j++)
						for (int k = 0; k < rx; k++) {
							row[(int) (j * rx) + k] = content[i * rowWidth + j];
						}
				} else {
					// Shrinking keeps every (1/rx)-th pixel: rx 0.5 keeps pixels 0, 2, 4 and so
					// on.
					for (int j = 0; j < rowWidth; j += (int) (1 / rx)) {
						row[(int) (j * rx)] = content[i * rowWidth + j];
					}
				}
				for (int k = 0; k < ry; k++) {
					System.arraycopy(row, 0, newContent, (int) (i * rowWidth * rx * ry)
							+ (int) (k * rowWidth * rx), row.length);
				}
			}
		} else {
			// reduce height
			for (int i = 0; i < height; i += (int) (1 / ry)) {
				byte[] row = new byte[(int) (rowWidth * rx)];
				if (rx >= 1) {
					for (int j = 0; j < rowWidth; j++)
						for (int k = 0; k < rx; k++) {
							row[(int) (j * rx) + k] = content[i * rowWidth + j];
						}
				} else {
					for (int j = 0; j < rowWidth; j += (int) (1 / rx)) {
						row[(int) (j * rx)] = content[i * rowWidth + j];
					}
				}
				System.arraycopy(row, 0, newContent, (int) (i * rowWidth * rx * ry), row.length);
			}
		}
		return newContent;
	}

	/**
	 * Scales bitmap by packing attributes of bitmap array.
	 * 
	 * @param bits
	 *            packed array
	 * @param width
	 *            initial width of array
	 * @param height
	 *            initial height of array
	 * @param rx
	 *            horisontal scale factor
	 * @param ry
	 *            vertical scale factor
	 * @return the scaled packed array, or <code>bits</code> if it cannot be scaled
	 */
	public static byte[] scaleBits(byte[] bits, int width, int height, float rx, float ry) {
		// The unpacked length is bits.length * 8, with each row padded to whole bytes. The row
		// padding (and any data after the last row) is dropped before scaling, so packBits gets
		// width*height pixels per scale.
		byte[] unpackedBits = unpackBits(bits);
		int rowBits = (width + 7) / 8 * 8;
		if (unpackedBits.length != width * height && unpackedBits.length >= rowBits * height) {
			byte[] trimmed = new byte[width * height];
			for (int i = 0; i < height; i++) {
				System.arraycopy(unpackedBits, i * rowBits, trimmed, i * width, width);
			}
			unpackedBits = trimmed;
		}
		byte[] newBytes = BitmapUtils.scaleBytes(unpackedBits, width, height, rx, ry);
		int newLenght = newBytes.length;
		if ((newLenght % (width * rx) != 0) || (newLenght % (height * ry) != 0))
			return bits;
		return packBits(newBytes, (int) (width * rx), (int) (height * ry));
	}
}
