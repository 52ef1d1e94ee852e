/*
 * Splits a raster row into blocks and hands each one to the encoder's encodeRows. Each block is a
 * one-byte method, a two-byte length and, for methods that carry data, that many bytes. Only the
 * bytes before offset are scanned. The counts the encoder returns are summed, and a -1 from it
 * ends the scan.
 */
package aspose.pcl.raster;

import aspose.pcl.model.RasterEncoder;
import aspose.pcl.render.LittleEndianWriter;

import java.nio.ByteBuffer;

public class MethodRowDecoder {
    public static int decodeCompressedBlock(RasterEncoder encoder, final byte[] row, int offset, LittleEndianWriter writer, boolean isRotate180) {
        int numBytes = 0, blockLength, blockMethod;
        if (row.length < 3) return 0;
        if (offset > row.length) offset = row.length;
        int pos = 0;
        ByteBuffer buffer = ByteBuffer.wrap(row);
        // The loop needs at least the method byte and one more byte left before offset.
        while (pos < offset && ((pos + 1) < offset)) {
            blockMethod = buffer.get(pos) & 0xFF;
            if ((blockMethod > CompressionMethod.DELTA_ROW.ordinal()) && (pos + 3) > offset) break;
            // Method bytes above ADAPTIVE end the scan, so values() is only indexed with a valid
            // ordinal.
            if (blockMethod > CompressionMethod.ADAPTIVE.ordinal()) break;
            pos++;
            // ADAPTIVE blocks are passed on as DUPLICATE_ROW
            if (blockMethod == CompressionMethod.ADAPTIVE.ordinal()) blockMethod = CompressionMethod.DUPLICATE_ROW.ordinal();
            if (pos + 2 > row.length) break;
            // ByteBuffer reads big-endian by default: length bytes 0x01 0x02 give 258.
            blockLength = buffer.getShort(pos) & 0xFFFF;
            pos += 2;
            // A data length running past offset is cut to the bytes left, and never below zero.
            if (blockMethod < CompressionMethod.EMPTY_ROW.ordinal() && ((pos + blockLength) > offset)) blockLength = Math.max(0, offset - pos);
            int bytesGrown = encoder.encodeRows(row, pos, blockLength, CompressionMethod.values()[blockMethod], isRotate180);
            if (bytesGrown == -1) break;
            numBytes += bytesGrown;
            // EMPTY_ROW and DUPLICATE_ROW blocks carry no data to skip
            if (blockMethod < CompressionMethod.EMPTY_ROW.ordinal()) pos += blockLength;
        }
        return numBytes;
    }
}
