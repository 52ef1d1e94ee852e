/*
 * Decodes one PackBits row into a new row of getBytesPerRow() bytes, stores a copy in the
 * encoder's buffer list, makes the new row the current row buffer and returns the row width. A
 * control byte n from 0 to 127 copies the next n+1 literal bytes. A value from -127 to -1 repeats
 * the next byte 1-n times, and -128 is skipped.
 */
package aspose.pcl.raster;

import aspose.pcl.model.RasterEncoder;
import aspose.pcl.render.LittleEndianWriter;

import java.util.Arrays;

public class PackBitsDecoder
{
    public static int decodePackBits(RasterEncoder encoder, final byte[] row, int offset, int rowLength, LittleEndianWriter writer)
    {
        if (row.length < 2)
            return 0;
        if (offset > row.length)
            throw new RuntimeException("Offset greater than length of the data block.");
        if (offset + rowLength > row.length)
            rowLength = row.length - offset;

        byte[] newRow = new byte[encoder.getBytesPerRow()];
        int k = 0, i = 0;
        while ((k < rowLength) && (i < encoder.getBytesPerRow()))
        {
            byte nByte = row[offset + k];

            if ((nByte > -1) && (nByte <= 127))
            {
                int count = nByte + 1;
                // The literal count is clipped so the copy stays inside rowLength. For example,
                // rowLength 4 with control 4 asks for 5 bytes but copies only 3.
                if (k + count > rowLength - 1)
                    count = rowLength - k - 1;

                if (i + count > encoder.getBytesPerRow())
                    count = encoder.getBytesPerRow() - i;

                k++;
                System.arraycopy(row, offset + k, newRow, i, count);
                k += count;
                i += count;
            }
            else if ((nByte > -128) && (nByte < 0))
            {
                // For example, a control of -3 repeats the following byte 4 times.
                int count = -row[offset + k] + 1;
                // A repeat control with no value byte after it ends decoding.
                if (k + 1 > rowLength - 1)
                    break;

                if (i + count > encoder.getBytesPerRow())
                    count = encoder.getBytesPerRow() - i;

                Arrays.fill(newRow, i, i + count, row[offset + k + 1]);
                k += 2;
                i += count;
            }
            else // (nByte == -128) No operation; ignore byte.
                k++;
        }
        if (i < encoder.getBytesPerRow())
            Arrays.fill(newRow, i, newRow.length - 1, (byte) 0x00);

        // The encoder is told how many bytes this row actually decoded.
        encoder.raiseMaxDepth(i);
        // The buffer list receives a copy, so it does not share an array with the row buffer set
        // below.
        encoder.addBuffer(encoder.new RowBuffer(Arrays.copyOf(newRow, newRow.length)));
        int bytesGrown = encoder.getBytesPerRow();
        encoder.setRowBuffer(newRow); // newly decoded row

        // The full row width is returned even when fewer bytes were decoded.
        return bytesGrown;
    }
}
