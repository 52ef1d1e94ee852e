/*
 * Lists the raster compression methods; the decoders compare their ordinals with numeric block
 * codes.
 */
package aspose.pcl.raster;

public enum CompressionMethod
{
    UNENCODED,      // = 0
    RUN_LENGTH,     // = 1
    TIFF,           // = 2
    DELTA_ROW,      // = 3
    EMPTY_ROW,      // = 4
    ADAPTIVE,       // = 5
    DUPLICATE_ROW
}
