/*
 * Applies a delta row to a copy of the encoder's current row buffer. Each command byte skips
 * forward over unchanged bytes and then copies one to eight replacement bytes from the input. The
 * patched row is saved to the encoder's history and becomes the new row buffer, so the result
 * depends on the row decoded before it.
 */
package aspose.pcl.raster;

import aspose.pcl.model.RasterEncoder;
import aspose.pcl.render.LittleEndianWriter;

import java.util.Arrays;

public class SkipRunDecoder
{
    public static int decodeSkipRuns(RasterEncoder encoder, final byte[] row, int offset, int rowLength, LittleEndianWriter writer)
    {
        // Non-empty input under two bytes yields 0 and leaves the encoder untouched.
        if (rowLength > 0 && row.length < 2)
            return 0;
        if (offset > row.length)
            throw new RuntimeException("Offset greater than length of the data block.");
        if (offset + rowLength > row.length)
            rowLength = row.length - offset;

        // Bytes that are not replaced keep the previous row's values.
        byte[] newRow = Arrays.copyOf(encoder.getRowBuffer(), encoder.getRowBuffer().length);
        int originalRowSizeCount = row.length;

        int i = 0;
        int rowCount = 0;
        while ((i < rowLength) && (rowCount < encoder.getBytesPerRow()))
        {
            // Command 0x43 (binary 010 00011) skips 3 bytes and replaces the next 3.
            int value = (row[offset + i] & 0xFF);
            i++;
            // upper 3 bits: replacement byte count minus one, lower 5 bits: skip offset
            int emptySize = 1 + (value >> 5);
            int skipLength = value & 0x1F;

            // Offset 31 is extended by the bytes that follow, each 255 meaning another byte comes:
            // 0x1F, 0xFF, 0x05 give 31+255+5 = 291.
            if (skipLength == 31)
            {
                if (offset + i > row.length - 1)
                {
                    System.out.println("offset + k > row.length - 1 : first");
                    break;
                }
                value = (row[offset + i] & 0xFF);
                i++;
                skipLength += value;
                if (value == 255)
                {
                    do {
                        if (offset + i > row.length - 1)
                        {
                            System.out.println("offset + k > row.length - 1 : second");
                            break;
                        }
                        value = (row[offset + i] & 0xFF);
                        skipLength += value;
                        i++;
                    }while (value == 255);
                }
            }

            // The replacement count is cut to the input left; extension bytes can carry i past
            // rowLength, making the count negative and ending the loop.
            if (emptySize > rowLength - i)
                emptySize = rowLength - i;
            if (emptySize < 0)
                break;

            // Offsets count from the byte after the previous replacement; a skip past the row end
            // stops decoding, while an overlong replacement is trimmed.
            if (rowCount + skipLength > encoder.getBytesPerRow())
                break;

            int destPos = rowCount + skipLength;

            if (destPos + emptySize > encoder.getBytesPerRow())
                emptySize = encoder.getBytesPerRow() - destPos;
            System.arraycopy(row, offset + i, newRow, destPos, emptySize);

            i += emptySize;
            // At rowCount 0, command 0x43 copies into bytes 3 to 5 and leaves rowCount at 6.
            rowCount += skipLength + emptySize;
        }

        encoder.addBuffer(encoder.new RowBuffer((Arrays.copyOf(newRow, newRow.length))));
        int copiedRowSize = encoder.getBytesPerRow();

        encoder.setRowBuffer(newRow);
        // The depth is raised to the position reached, while the full row width is returned.
        encoder.raiseMaxDepth(rowCount);

        return copiedRowSize;
    }
}
