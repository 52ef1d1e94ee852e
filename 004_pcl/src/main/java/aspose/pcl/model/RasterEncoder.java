package aspose.pcl.model;

import aspose.pcl.color.ColorSpec;
import aspose.pcl.document.Color;
import aspose.pcl.format.codes.RowDescriptorCode;
import aspose.pcl.raster.CompressionMethod;
import aspose.pcl.raster.MethodRowDecoder;
import aspose.pcl.raster.PackBitsDecoder;
import aspose.pcl.raster.RunLengthDecoder;
import aspose.pcl.raster.SkipRunDecoder;
import aspose.pcl.raster.UnencodedDecoder;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.render.TextPlacer;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The raster graphics state (ESC *t, *r and *b): resolution, compression method, raster size and
 * presentation, and the rows decoded since the start of the raster, which become an image.
 */
public class RasterEncoder
{
    /**
     * One decoded row of one plane.
     */
    public class RowBuffer
    {
        private final byte[] data;

        public RowBuffer(byte[] data)
        {
            this.data = data;
        }

        public byte[] getData()
        {
            return data;
        }
    }

    private final GridLayout grid;

    private int resolution = 75;
    private int compression = 0;
    private int rasterWidth = 0;
    private int rasterHeight = 0;
    private int presentation = 0;
    private int offset = 0;
    private float destinationWidth = 0;
    private float destinationHeight = 0;
    private boolean scaling = false;

    private ColorSpec color;
    private int planeCount = 1;
    private int pixelBits = 1;
    private boolean direct = false;
    private byte[][] seedRows = new byte[1][];
    private int plane = 0;
    private final List<RowBuffer> pendingPlanes = new ArrayList<RowBuffer>();
    private final List<byte[][]> rows = new ArrayList<byte[][]>();
    private int maxDepth = 0;
    private int bytesPerRow = -1;

    private Point2D.Float origin = new Point2D.Float();
    private float width = 0;
    private float height = 0;

    public RasterEncoder(GridLayout grid)
    {
        this.grid = grid;
    }

    public GridLayout getGrid()
    {
        return grid;
    }

    /**
     * Starts a raster (ESC *r#A): 0 and 2 start at the left graphics margin, 1 and 3 at the cursor;
     * 2 and 3 scale the raster to the destination size.
     */
    public void startPlane(int mode)
    {
        rows.clear();
        pendingPlanes.clear();
        plane = 0;
        maxDepth = 0;
        width = 0;
        height = 0;
        bytesPerRow = -1;
        scaling = mode >= 2;
        configurePixels();
        seedRows = new byte[planeCount][];
        TextPlacer.setLinePosition(this, mode);
        TextPlacer.offsetForRotation(this);
    }

    /**
     * Transfers one row (ESC *b#W, lastPlane true) or one plane of a row (ESC *b#V) in the
     * current compression method.
     */
    public void setBoxParam(byte[] data, int length, boolean lastPlane)
    {
        if (data == null)
        {
            data = new byte[0];
        }
        length = Math.min(length, data.length);
        if (rasterHeight > 0 && rows.size() >= rasterHeight)
        {
            return;
        }
        boolean rotate180 = grid.getRotation() == 180 && presentation == 0;
        if (compression == CompressionMethod.ADAPTIVE.ordinal())
        {
            MethodRowDecoder.decodeCompressedBlock(this, Arrays.copyOf(data, length), length, null, rotate180);
        }
        else
        {
            encodeRows(data, 0, length, CompressionMethod.values()[compression], rotate180);
        }
        if (lastPlane)
        {
            commitRow();
        }
        else
        {
            plane = Math.min(plane + 1, planeCount - 1);
        }
    }

    /**
     * Decodes one block of row data in the given method. Empty and duplicate row blocks carry a
     * row count instead of data. Returns the number of row bytes produced.
     */
    public int encodeRows(byte[] row, int offset, int length, CompressionMethod method, boolean rotate180)
    {
        switch (method)
        {
            case UNENCODED:
                return UnencodedDecoder.decodeUnencoded(this, row, offset, length, null);
            case RUN_LENGTH:
                return RunLengthDecoder.decodeRunLength(this, row, offset, length, null);
            case TIFF:
                return PackBitsDecoder.decodePackBits(this, row, offset, length, null);
            case DELTA_ROW:
                return SkipRunDecoder.decodeSkipRuns(this, row, offset, length, null);
            case EMPTY_ROW:
            {
                byte[] empty = new byte[getBytesPerRow()];
                for (int idx = 0; idx < length; ++idx)
                {
                    addBuffer(new RowBuffer(empty.clone()));
                }
                setRowBuffer(empty);
                return length * empty.length;
            }
            case DUPLICATE_ROW:
            {
                byte[] seed = getRowBuffer();
                for (int idx = 0; idx < length; ++idx)
                {
                    addBuffer(new RowBuffer(seed.clone()));
                }
                return length * seed.length;
            }
            case ADAPTIVE:
                return MethodRowDecoder.decodeCompressedBlock(this, Arrays.copyOfRange(row, offset, offset + length), length, null, rotate180);
            default:
                return -1;
        }
    }

    /**
     * Collects a decoded plane row; a row is complete when all its planes are in.
     */
    public void addBuffer(RowBuffer buffer)
    {
        pendingPlanes.add(buffer);
        if (pendingPlanes.size() >= planeCount)
        {
            commitRow();
        }
    }

    private void commitRow()
    {
        if (pendingPlanes.isEmpty())
        {
            return;
        }
        byte[][] planes = new byte[pendingPlanes.size()][];
        for (int idx = 0; idx < planes.length; ++idx)
        {
            planes[idx] = pendingPlanes.get(idx).getData();
        }
        pendingPlanes.clear();
        plane = 0;
        if (rasterHeight <= 0 || rows.size() < rasterHeight)
        {
            rows.add(planes);
        }
    }

    /**
     * The seed row of the current plane: the last row decoded, which delta row compression
     * changes.
     */
    public byte[] getRowBuffer()
    {
        if (seedRows[plane] == null || seedRows[plane].length != getBytesPerRow())
        {
            seedRows[plane] = new byte[getBytesPerRow()];
        }
        return seedRows[plane];
    }

    public void setRowBuffer(byte[] row)
    {
        seedRows[plane] = row;
    }

    public void raiseMaxDepth(int depth)
    {
        maxDepth = Math.max(maxDepth, depth);
    }

    /**
     * Bytes in a row: from the raster width, else as many as fit between the raster origin and
     * the edge of the page at the raster resolution.
     */
    public int getBytesPerRow()
    {
        if (bytesPerRow < 0)
        {
            if (rasterWidth > 0)
            {
                bytesPerRow = (rasterWidth * pixelBits + 7) / 8;
            }
            else
            {
                float points = LayoutUtils.remainingWidth(grid, this);
                bytesPerRow = Math.max(1, (int)Math.ceil(points * resolution / 72f / 8f));
            }
        }
        return bytesPerRow;
    }

    /**
     * The image of the rows decoded so far; the rows are then cleared.
     */
    public BufferedImage finish()
    {
        commitRow();
        int pixelsWide = rasterWidth > 0 ? rasterWidth : maxDepth * 8 / pixelBits;
        int rowCount = rows.size();
        width = pixelsWide;
        height = rowCount;
        if (pixelsWide == 0 || rowCount == 0)
        {
            rows.clear();
            offset = 0;
            return null;
        }
        BufferedImage image = new BufferedImage(pixelsWide, rowCount, BufferedImage.TYPE_INT_ARGB);
        int[] argb = direct ? null : paletteArgb();
        for (int y = 0; y < rowCount; ++y)
        {
            byte[][] planes = rows.get(y);
            for (int x = 0; x < pixelsWide; ++x)
            {
                int value;
                if (direct)
                {
                    int rgb = 0;
                    int componentBits = planes.length == 1 ? pixelBits / 3 : pixelBits;
                    int componentMax = (1 << componentBits) - 1;
                    for (int c = 0; c < 3; ++c)
                    {
                        int component = planes.length == 1
                                ? bits(planes[0], x * pixelBits + c * componentBits, componentBits)
                                : c < planes.length ? bits(planes[c], x * pixelBits, componentBits) : 0;
                        rgb = rgb << 8 | component * 255 / componentMax;
                    }
                    value = (rgb & 0xFFFFFF) == 0xFFFFFF ? 0 : 0xFF000000 | rgb;
                }
                else
                {
                    int index = 0;
                    for (int p = 0; p < planes.length; ++p)
                    {
                        index |= bits(planes[p], x * pixelBits, pixelBits) << (p * pixelBits);
                    }
                    value = index < argb.length ? argb[index] : 0;
                }
                image.setRGB(x, y, value);
            }
        }
        rows.clear();
        offset = 0;
        return image;
    }

    /**
     * count bits of a row starting at bit, most significant first.
     */
    private static int bits(byte[] data, int bit, int count)
    {
        int value = 0;
        for (int idx = bit; idx < bit + count; ++idx)
        {
            int b = idx / 8 < data.length ? (data[idx / 8] >> (7 - idx % 8)) & 1 : 0;
            value = value << 1 | b;
        }
        return value;
    }

    /**
     * Planes per row and bits per pixel in a plane, from the pixel encoding of the colour: indexed
     * by plane (one bit per plane), indexed by pixel (one plane), direct by plane (a plane per
     * component) or direct by pixel (three components in one plane).
     */
    private void configurePixels()
    {
        planeCount = 1;
        pixelBits = 1;
        direct = false;
        if (color == null)
        {
            return;
        }
        int bitsPerIndex = Math.max(1, color.getPalette().getBitsPerPixel());
        int bitsPerComponent = Math.max(1, color.getBitsPerComponent());
        switch (color.getEncodingMode())
        {
            case INDEXED_BY_PIXEL:
                pixelBits = bitsPerIndex;
                break;
            case DIRECT_BY_PLANE:
                direct = true;
                planeCount = 3;
                pixelBits = bitsPerComponent;
                break;
            case DIRECT_BY_PIXEL:
                direct = true;
                pixelBits = 3 * bitsPerComponent;
                break;
            default:
                planeCount = Math.min(bitsPerIndex, 8);
                break;
        }
    }

    /**
     * Ends the raster: the image of its rows, and the cursor moved below it.
     */
    public BufferedImage flush()
    {
        BufferedImage image = finish();
        TextPlacer.setNextPosition(this);
        return image;
    }

    /**
     * The colours of the pixel indexes; white is left transparent so that the page shows through.
     */
    private int[] paletteArgb()
    {
        if (color == null || color.getPalette().getColors().length <= 2)
        {
            return new int[] {0, 0xFF000000};
        }
        Color[] colors = color.getPalette().getColors();
        int[] argb = new int[colors.length];
        for (int idx = 0; idx < colors.length; ++idx)
        {
            Color c = colors[idx];
            if (c == null)
            {
                continue;
            }
            int r = clamp(c.getX());
            int g = clamp(c.getY());
            int b = clamp(c.getZ());
            argb[idx] = (r == 255 && g == 255 && b == 255) ? 0 : 0xFF000000 | r << 16 | g << 8 | b;
        }
        return argb;
    }

    private static int clamp(float value)
    {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    public void setColor(ColorSpec color)
    {
        this.color = color;
    }

    /**
     * The compression method (ESC *b#M).
     */
    public void setColorLevel(int level)
    {
        this.compression = level;
    }

    /**
     * The raster Y offset (ESC *b#Y): skips rows, which are left empty.
     */
    public void setBoxWidth(int rowsToSkip)
    {
        offset += rowsToSkip;
        byte[] empty = new byte[getBytesPerRow()];
        for (int idx = 0; idx < rowsToSkip; ++idx)
        {
            byte[][] planes = new byte[planeCount][];
            Arrays.fill(planes, empty);
            if (rasterHeight <= 0 || rows.size() < rasterHeight)
            {
                rows.add(planes);
            }
        }
        Arrays.fill(seedRows, null);
    }

    public int getOffset()
    {
        return offset;
    }

    /**
     * The raster resolution in dots per inch (ESC *t#R).
     */
    public void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    /**
     * The presentation mode (ESC *r#F): 0 follows the print direction, 3 the logical page.
     */
    public void setRowFormat(int presentation)
    {
        this.presentation = presentation;
    }

    public int getColorMode()
    {
        return presentation;
    }

    /**
     * The raster width in pixels (ESC *r#S).
     */
    public void setRowSpacing(int rasterWidth)
    {
        this.rasterWidth = rasterWidth;
        this.bytesPerRow = -1;
    }

    /**
     * The raster height in rows (ESC *r#T).
     */
    public void setRowType(int rasterHeight)
    {
        this.rasterHeight = rasterHeight;
    }

    /**
     * The destination raster height in points (ESC *t#V).
     */
    public void setTextWidth(float destinationHeight)
    {
        this.destinationHeight = destinationHeight;
    }

    /**
     * The destination raster width in points (ESC *t#H).
     */
    public void setTextHeight(float destinationWidth)
    {
        this.destinationWidth = destinationWidth;
    }

    /**
     * The combined ESC *r form: presentation (F), width (S) and height (T); -10 marks a field not
     * given.
     */
    public void applyRowDescriptor(RowDescriptorCode descriptor)
    {
        if (descriptor.getFirstRow() != -10)
        {
            setRowFormat(descriptor.getFirstRow());
        }
        if (descriptor.getSpacingValue() != -10)
        {
            setRowSpacing(descriptor.getSpacingValue());
        }
        if (descriptor.getTabValue() != -10)
        {
            setRowType(descriptor.getTabValue());
        }
    }

    public Point2D.Float getOrigin()
    {
        return origin;
    }

    public void setOrigin(Point2D.Float origin)
    {
        this.origin = origin;
    }

    /**
     * Width of the last raster in pixels.
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * Height of the last raster in rows.
     */
    public float getHeight()
    {
        return height;
    }

    /**
     * Points per pixel: from the resolution, or from the destination size when the raster was
     * started in scale mode.
     */
    public float getScale()
    {
        if (scaling && destinationWidth > 0 && width > 0)
        {
            return destinationWidth / width;
        }
        if (scaling && destinationHeight > 0 && height > 0)
        {
            return destinationHeight / height;
        }
        return 72f / resolution;
    }
}
