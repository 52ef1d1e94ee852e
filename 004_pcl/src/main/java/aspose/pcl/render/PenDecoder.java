/*
 * Decodes a PE command string into points on a DrawingTool. drawPenCommands walks the characters,
 * handles the one-character control codes, and passes coordinate pairs to readCoordinate. Both
 * methods share the static cursor position. readCoordinate leaves it on the last character it
 * consumed, so the caller's loop increment steps past it. Numbers use 6-bit digits by default and
 * 5-bit digits after a '7'; the low bit of the first digit is the sign. The tool's fill flag and
 * pen weights are restored at the end, but its locked flag is not.
 */
package aspose.pcl.render;

import aspose.pcl.vector.DrawingTool;
import aspose.pcl.vector.NodeWeights;

/**
 * Implements a Pen Commands Decoder.
 */
public final class PenDecoder {
	/**
	 * The cursor is shared by both methods, and drawPenCommands resets it to 0 on each call.
	 */
	private static int position = 0;

	/**
	 * Decodes PE commands and adds the decoded points to the tool.
	 * 
	 * @param tool
	 *            target drawing tool
	 * @param arg
	 *            encoded commands
	 */
	public static void drawPenCommands(DrawingTool tool, String arg) {
		// Once a '7' is seen the mode stays 5 for the rest of the string; nothing switches it
		// back.
		int mode = 6; // 5: 5 bit packing, 6: 6 bit packing.
		float globalScale = 1.0f;
		boolean isFill = tool.isFilled();
		// The weights are cloned so that pen selections made by ':' are undone when decoding ends.
		NodeWeights oldW = (NodeWeights) tool.getWeights().clone();
		tool.setFilled(true);
		tool.setLocked(true);
		char[] buffer = arg.toCharArray();

		for (position = 0; position < buffer.length; position++) {
			char ch = buffer[position];
			switch (ch) {
			case '<': {
				tool.setLocked(false);
				break;
			}
			case '=': {
				tool.setFilled(false);
				break;
			}
			case '>': { // set global scale.
				position++;
				int k = (int) readCoordinate(buffer, mode, 1);
				// For example, k = 2 scales every later coordinate by 1/4.
				globalScale = 1.0f / (1 << k);
				break;
			}
			case ':': { // select pen.
				position++;
				// Encoded pen numbers 1 and 2 map to indices 0 and 1; any other number throws.
				int k = (int) readCoordinate(buffer, mode, 1) - 1;
				if (k < 0 || k > 1) {
					throw new RuntimeException("Incorrect pen  number decoded.");
				}
				tool.getWeights().setSelectedIndex(k);
			}
				break;
			case '7':
				// switch to 5 bit packing
				mode = 5;
				break;
			default:
				// Any character from 0x3f up starts an X,Y pair; all the control characters above
				// lie below 0x3f.
				if (ch > 0x3e) {
					float X = readCoordinate(buffer, mode, globalScale);
					// Steps past X's terminating character so that Y starts on the next one.
					position++;
					float Y = readCoordinate(buffer, mode, globalScale);
					tool.addPoints(new float[] { X, Y });
				} else
					System.out.println("Warning: Ignoring illegal PE char: " + ((int) ch));
			}
		}
		tool.setFilled(isFill);
		tool.setWeights(oldW);
	}

	/**
	 * Reads signed number from char buffer. 
	 * 
	 * @param buffer
	 *            char buffer
	 * @param mode
	 *            packing mode: 5 or 6.
	 * 
	 * @param scale
	 *            scale factor.
	 * @return decoded number
	 */
	private static float readCoordinate(char[] buffer, int mode, float scale) {
		// sign stays 0 until a digit is read, so a buffer with no digits returns 0.
		float sum = 0;
		int sign = 0;
		if (mode == 5) {
			// Terminators are 0x5f to 0x7e and continuation digits 0x3f to 0x5e. Each continuation
			// digit multiplies the weight of the next digit by 32.
			float mult = 0.5f * scale;
			for (; position < buffer.length; position++) {
				char ch = buffer[position];			
				if (ch >= 0x5f && ch < 0x7f) { // last char
					if (sign == 0) { // first char
			                int signCharacter = ch - 0x5f;
			                if ((signCharacter & 1) == 1) {
			                    sign = -1;
			                    sum += (signCharacter & ~1) * mult;
			                } else {
								sign = 1;
								sum += (ch - 0x5f & ~1) * mult;						
			                }
					} else {
						sum += (ch - 0x5f) * mult;
						break;
					}
					break;
				} else if (ch < 0x3f) {
					// CR and LF are skipped silently; other characters below 0x3f are skipped with
					// a warning.
					if ((ch != 0x0d) && (ch != 0x0a)) {
						System.out.println("Warning: Bad PE character: " + ((int) ch));
					}
				} else {
					if (sign == 0) { // first char
						int signCharacter = ch - 0x3f;
						if ((signCharacter & 1) == 1) {
							sign = -1;
							 sum += (signCharacter & ~1) * mult;
						} else {
							sign = 1;
							 sum += (ch - 0x3f & ~1) * mult;
						}
					} else {
						 sum += (ch - 0x3f) * mult;
					}
					// execute amplification
					 mult *= 1 << 5;		
				}
			}
		} else {
			// Example: 'E' (0x45) then 0xc0. The first digit is 6, which is even, so the sign is +
			// and it adds 6 * 0.5 = 3. The weight becomes 32, and the terminator adds 1 * 32,
			// giving 35. A lone 0xc4 gives digit 5, which is odd, so the result is -(4 * 0.5) =
			// -2.
			float mult = 0.5f * scale;
			for (; position < buffer.length; position++) {
				char ch = buffer[position];					
				if (ch >= 0xbf && ch < 0xff) { // last char
					if (sign == 0) { // first char
						int signCharacter = ch - 0xbf;
						if ((signCharacter & 1) == 1) {
							sign = -1;
							sum += (signCharacter & ~1) * mult;						
						} else {
							sign = 1;
							sum += (ch - 191 & ~1) * mult;						
						}
					} else {
						sum += (ch - 191) * mult;
						break;						
					}
					break;
				} else if (ch < 0x3f) {
					// Bad character
					if ((ch != 0x0d) && (ch != 0x0a)) {
						System.out.println("Warning: Bad PE character: " + ((int) ch));
					}
				} else {
					if (sign == 0) { // first char
						int signCharacter = ch - 0x3f;
						if ((signCharacter & 1) == 1) {
							sign = -1;
							sum += (signCharacter & ~1) * mult;						
						} else {
							sign = 1;
							sum += (ch - 63 & ~1) * mult;						
						}
					} else {
						sum += (ch - 63) * mult;													
					}
					// execute amplification
					mult *= 1 << 6;
				}
			}
		}
		// If the buffer ends before a terminator, the partial sum read so far is returned with its
		// sign.
		return sum*sign;
	}
}
