/*
 * Decodes one run-length row of count/value byte pairs into a fresh row of the encoder's
 * bytesPerRow width. A copy of that row is added to the encoder's history, and the row becomes the
 * buffer that later delta decoding starts from.
 */
package aspose.pcl.raster;

import aspose.pcl.model.RasterEncoder;
import aspose.pcl.render.LittleEndianWriter;

import java.util.Arrays;

public class RunLengthDecoder {
    public static int decodeRunLength(RasterEncoder encoder, final byte[] row, int offset, int rowLength, LittleEndianWriter writer) {
        if (row.length < 2)
            throw new IllegalArgumentException("Invalid row data length for RunLength compression method. I must be multiple of 2.");
        if (offset > row.length)
            throw new IllegalArgumentException("Offset greater than length of the data block.");
        if (offset + rowLength > row.length)
            rowLength = row.length - offset;

        byte[] newRow = new byte[encoder.getBytesPerRow()];
        int k = 0, i = 0;
        // The pair 0x02 0xAA writes three 0xAA bytes; runs are cut at the row end, and a trailing
        // lone count byte is ignored.
        while ((k < rowLength) && (i < encoder.getBytesPerRow())) {
            int runLength = (row[offset + k] & 0xFF) + 1; // repeat count is the byte value plus one
            k++;
            if (k > rowLength - 1) break; // incomplete count/value pair
            if (i + runLength > encoder.getBytesPerRow()) // the row exceeded
                runLength = encoder.getBytesPerRow() - i;
            byte fillByte = row[offset + k];
            Arrays.fill(newRow, i, i + runLength, fillByte);
            k++;
            i += runLength;
        }
        if (i < encoder.getBytesPerRow())
            Arrays.fill(newRow, i, newRow.length - 1, (byte) 0x00);

        // Only the i bytes actually decoded count toward the depth.
        encoder.raiseMaxDepth(i);
        encoder.addBuffer(encoder.new RowBuffer(Arrays.copyOf(newRow, newRow.length))); // dynamic collecting of previous decoded rows
        // The full row width is reported, however much of it the input covered.
        int bytesGrown = encoder.getBytesPerRow();
        encoder.setRowBuffer(newRow); // newly decoded row
        return bytesGrown;
    }
}
