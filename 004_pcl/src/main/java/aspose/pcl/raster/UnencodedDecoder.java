/*
 * Copies raw row bytes into a new row of getBytesPerRow() bytes, truncating longer input and
 * zero-filling the rest. It stores a copy in the encoder's buffer list, makes the new row the
 * current row buffer and returns the row width.
 */
package aspose.pcl.raster;

import aspose.pcl.model.RasterEncoder;
import aspose.pcl.render.LittleEndianWriter;

import java.util.Arrays;

public class UnencodedDecoder
{
    public static int decodeUnencoded(RasterEncoder encoder, final byte[] row, int offset, int rowLength, LittleEndianWriter writer)
    {
        if (offset > row.length)
            throw new IllegalArgumentException("Offset greater than length of the data row.");
        if (offset + rowLength > row.length)
            rowLength = row.length - offset;

        int outLength = encoder.getBytesPerRow();
        // For example, with width 8, 12 available bytes copy only 8, while 5 bytes leave the last
        // 3 zero.
        if (rowLength > outLength)
            rowLength = outLength;

        byte[] newRow = new byte[outLength];
        Arrays.fill(newRow, (byte) 0x00);
        System.arraycopy(row, offset, newRow, 0, rowLength);

        encoder.addBuffer(encoder.new RowBuffer(Arrays.copyOf(newRow, newRow.length))); // dynamic collecting of previous decoded rows
        encoder.setRowBuffer(newRow);
        // The depth reported to the encoder is the number of bytes copied.
        encoder.raiseMaxDepth(rowLength);

        return outLength;
    }
}
