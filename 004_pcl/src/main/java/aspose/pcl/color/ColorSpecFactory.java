/*
 * Builds ColorSpec instances from parameter bytes and fills their individual settings from further
 * byte blocks. decode reads a 6-byte header (color space, encoding, bits per component and three
 * component counts), then range data shaped by the color space. It then picks a fixed or
 * grid-generated IndexedPalette. The read methods each take one block and a target spec, ignore
 * blocks of the wrong length, and set only their own fields. The create methods build palettes on
 * their own and are also used by decode.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.document.PclColorSpaceType;
import aspose.pcl.model.DefaultPalette;
import aspose.pcl.model.Palette;
import com.aspose.foundation.base.BytesReader;

import java.io.IOException;
import java.util.Arrays;

public class ColorSpecFactory
{


    /**
     * Code -3 gives the 3-bit CMY palette and 3 gives the 3-bit RGB palette; any other code keeps
     * the default palette and RGB. Bits per component is then copied from whichever palette ended
     * up in place.
     */
    public static ColorSpec createByCode(int pcDirect) {
        ColorSpec spec = new ColorSpec(true);
        if (pcDirect == -3) {
            spec.setPalette(new CmyPalette3Bit());
            spec.setColorSpace(PclColorSpaceType.CMY);
        } else if (pcDirect == 3) {
            spec.setPalette(new RgbPalette3Bit());
            spec.setColorSpace(PclColorSpaceType.RGB);
        }

        spec.setBitsPerComponent(spec.getPalette().getBitsPerPixel());

        return spec;
    }

    public static ColorSpec decode(byte[] data) {
        ColorSpec spec = new ColorSpec(false);
        if (data == null) {
            return null;
        }

        BytesReader reader = new BytesReader(data);

        //Color Space of the palette
        int colorSpaceCode = reader.readByte() & 0xff;
        // The lookup is by enum ordinal, so a code beyond the enum's size throws
        // ArrayIndexOutOfBoundsException; the encoding lookup below does the same.
        spec.setColorSpace(PclColorSpaceType.values()[colorSpaceCode]);

        //Index Encoding
        int encodingCode = reader.readByte() & 0xff;
        spec.setEncodingMode(PixelEncodingMode.values()[encodingCode]);

        //Bits Per Component
        int bitsPerComponents = reader.readByte() & 0xff;
        spec.setBitsPerComponent(bitsPerComponents);


        //Components count [R, G, B]
        int rComponentCount = reader.readByte() & 0xff;
        int gComponentCount = reader.readByte() & 0xff;
        int bComponentCount = reader.readByte() & 0xff;

        spec.setComponentCount(rComponentCount);
        // The three counts must match, and only the first is stored as the component count.
        if (rComponentCount != gComponentCount || rComponentCount != bComponentCount) {
            throw new RuntimeException("Bits per components are different!!!");
        }


        // The reader now sits after the 6-byte header, so each range reader continues from byte 6.
        // A color space matching none of these branches keeps the ranges from the ColorSpec
        // initializers.
        if (spec.getColorSpace().equals(PclColorSpaceType.RGB) || spec.getColorSpace().equals(PclColorSpaceType.CMY)) {
            readRgbRange(spec, reader);
        } else if (spec.getColorSpace().equals(PclColorSpaceType.CIE_Lab)) {
            readLabRange(spec, reader);
        } else if (spec.getColorSpace().equals(PclColorSpaceType.Colorimetric_RGB)) {
            readColorimetricValues(spec, reader);
        } else if (spec.getColorSpace().equals(PclColorSpaceType.Luminance_Chrominance)) {
            readLuminanceValues(spec, reader);
        }

        IndexedPalette palette;
        // RGB and CMY with up to 8 bits use the fixed tables from createPalette. More bits, and
        // every other color space, get a grid spanning the min/max ranges just read.
        if (spec.getColorSpace().equals(PclColorSpaceType.RGB) || spec.getColorSpace().equals(PclColorSpaceType.CMY)) {
            if (bitsPerComponents <= 8) {
                palette = createPalette(bitsPerComponents, spec.getColorSpace());
            } else {
                palette = createGridPalette(bitsPerComponents, spec.getMinX(), spec.getMaxX(), spec.getMinY(), spec.getMaxY(), spec.getMinZ(), spec.getMaxZ());
            }
        } else {
            palette = createGridPalette(bitsPerComponents, spec.getMinX(), spec.getMaxX(), spec.getMinY(), spec.getMaxY(), spec.getMinZ(), spec.getMaxZ());
        }
        // Indexed encodings use one index of bitsPerComponent bits per pixel. Any other encoding
        // packs three components, so a component count of 8 gives 24 bits per pixel.
        if (spec.getEncodingMode().equals(PixelEncodingMode.INDEXED_BY_PIXEL) || spec.getEncodingMode().equals(PixelEncodingMode.INDEXED_BY_PLANE)) {
            palette.setBitsPerPixel(spec.getBitsPerComponent());
        } else {
            palette.setBitsPerPixel(3 * spec.getComponentCount());
        }

        // The IndexedPalette turns directMode off through setPalette.
        spec.setPalette(palette);
        return spec;
    }

    /**
     * Block layout: one unused byte, a plane-count byte, then for each plane a 16-bit width, a
     * 16-bit height and width×height pixel bytes. Blocks under 7 or over 32768 bytes are ignored.
     */
    static public void readPlanes(byte[] data, ColorSpec spec) {
        if (data == null || data.length < 7 || data.length > 32768) {
            return;
        }
        BytesReader reader = new BytesReader(data);

        reader.readByte(); // first byte is not used
        int planeCount = reader.readByte() & 0xff;

        PixelPlane[] planes = new PixelPlane[planeCount];

        try {
            // keeps the IOException handler legal for the compiler
            if (false) {
                throw (IOException) null;
            }
            for (int planeNum = 0; planeNum < planeCount; ++planeNum) {
                short planeWidth = reader.readShort();
                short planeHeight = reader.readShort();
                // A negative size, or one larger than the whole block, returns without calling
                // setPlanes, so planes already read are discarded.
                if (planeWidth < 0 || planeHeight < 0 || planeWidth * planeHeight > data.length) {
                    return;
                }

                byte[] pixels = new byte[planeWidth * planeHeight];
                reader.read(pixels, 0, pixels.length);

                planes[planeNum] = new PixelPlane(planeWidth, planeHeight, pixels);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        spec.setPlanes(planes);

    }

    /**
     * Accepts exactly 8 bytes only: two floats stored as range A and range B.
     */
    static public void readRangeAB(byte[] data, ColorSpec spec) {
        if (data == null || data.length != 8) {
            return;
        }
        BytesReader reader = new BytesReader(data);
        float valueA = reader.readFloat();
        float valueB = reader.readFloat();

        spec.setRangeA(valueA);
        spec.setRangeB(valueB);
    }

    /**
     * Accepts a missing or empty block, which installs an empty ColorLookupTable, or a 770-byte
     * block. That block holds one color-space byte, one skipped byte and 768 table bytes. Any
     * other length leaves the current table.
     */
    static public void readColorTable(byte[] data, ColorSpec spec) {
        if (data != null && data.length != 0 && data.length != 770) {
            return;
        }
        if (data == null || data.length == 0) {
            spec.setColorTable(new ColorLookupTable());
            return;
        }

        BytesReader reader = new BytesReader(data);

        //Color Space of the palette
        int colorSpaceCode = reader.readByte() & 0xff;
        reader.readByte();
        byte[] colorTable = new byte[768];

        try {
            // keeps the IOException handler legal for the compiler
            if (false) {
                throw (IOException) null;
            }
            reader.read(colorTable, 0, colorTable.length);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        spec.setColorTable(new ColorLookupTable(PclColorSpaceType.values()[colorSpaceCode], colorTable));
    }

    /**
     * Byte 0 is skipped, byte 1 selects the setting and byte 2 is its value, which unlike the
     * selector is not masked with 0xff. Selector 0 sets the end index, 1 the start index, 3 the
     * scaling algorithm and 4 the treatment by ordinal; other selectors and out-of-range ordinals
     * change nothing.
     */
    static public void readTreatment(byte[] data, ColorSpec spec) {
        if (data == null || data.length < 3) {
            return;
        }

        BytesReader reader = new BytesReader(data);

        reader.readByte();
        int whatToChange = reader.readByte() & 0xff;
        int code = reader.readByte();

        switch (whatToChange) {
            case 0:  //End-Index
                spec.setEndIndex(code);
                break;
            case 1: // Start-Index
                spec.setStartIndex(code);
                break;
            case 3:// Scaling vs Clipping
                if (code >= 0 && code < ScalingAlgorithm.values().length) {
                    spec.setScalingAlgorithm(ScalingAlgorithm.values()[code]);
                }
                break;
            case 4: //Color Treatment
                if (code >= 0 && code < ColorTreatment.values().length) {
                    spec.setTreatment(ColorTreatment.values()[code]);
                }
                break;
        }

    }


    /**
     * Reads six unsigned 16-bit bounds in X, Y, Z min/max order, but only when the block is longer
     * than the 6-byte header; otherwise the 0 to 255 defaults remain.
     */
    static void readRgbRange(ColorSpec spec, BytesReader reader) {
        if (reader.getBuffer().limit() > 6) {
            spec.setMinX(reader.readUInt16());
            spec.setMaxX(reader.readUInt16());
            spec.setMinY(reader.readUInt16());
            spec.setMaxY(reader.readUInt16());
            spec.setMinZ(reader.readUInt16());
            spec.setMaxZ(reader.readUInt16());
        }
    }

    /**
     * A header-only block of exactly 6 bytes gets default ranges of X 0 to 100 and Y, Z -100 to
     * 100. Otherwise six floats are read in min/max order.
     */
    static void readLabRange(ColorSpec spec, BytesReader reader) {
        if (reader.getBuffer().limit() == 6) {
            spec.setMinX(0);
            spec.setMaxX(100);
            spec.setMinY(-100);
            spec.setMaxY(100);
            spec.setMinZ(-100);
            spec.setMaxZ(100);
        } else {
            spec.setMinX(reader.readFloat());
            spec.setMaxX(reader.readFloat());
            spec.setMinY(reader.readFloat());
            spec.setMaxY(reader.readFloat());
            spec.setMinZ(reader.readFloat());
            spec.setMaxZ(reader.readFloat());
        }
    }

    /**
     * Exactly 6 bytes gives 0 to 1 ranges on all three axes. Otherwise it reads four interleaved
     * gamma X/Y pairs, three interleaved primary X/Y pairs and six range floats, 20 floats in all
     * after the header.
     */
    static void readColorimetricValues(ColorSpec spec, BytesReader reader) {
        if (reader.getBuffer().limit() == 6) {
            spec.setMinX(0);
            spec.setMaxX(1);
            spec.setMinY(0);
            spec.setMaxY(1);
            spec.setMinZ(0);
            spec.setMaxZ(1);
        } else {
            float[] gammaX = new float[4];
            float[] gammaY = new float[4];

            for (int idx = 0; idx < 4; ++idx) {
                gammaX[idx] = reader.readFloat();
                gammaY[idx] = reader.readFloat();
            }

            spec.setGammaX(gammaX);
            spec.setGammaY(gammaY);

            float[] primaryX = new float[3];
            float[] primaryY = new float[3];

            for (int idx = 0; idx < 3; ++idx) {
                primaryX[idx] = reader.readFloat();
                primaryY[idx] = reader.readFloat();
            }

            spec.setPrimaryX(primaryX);
            spec.setPrimaryY(primaryY);

            spec.setMinX(reader.readFloat());
            spec.setMaxX(reader.readFloat());
            spec.setMinY(reader.readFloat());
            spec.setMaxY(reader.readFloat());
            spec.setMinZ(reader.readFloat());
            spec.setMaxZ(reader.readFloat());
        }

    }

    /**
     * Exactly 6 bytes gives X 0 to 1, Y ±0.89 and Z ±0.70. Otherwise it reads a 9-float transform
     * matrix, six range floats, four gamma X/Y pairs and three primary X/Y pairs; the gamma arrays
     * have five slots, so the fifth stays 0.
     */
    static void readLuminanceValues(ColorSpec spec, BytesReader reader) {
        if (reader.getBuffer().limit() == 6) {
            spec.setMinX(0);
            spec.setMaxX(1);
            spec.setMinY(-0.89f);
            spec.setMaxY(0.89f);
            spec.setMinZ(-0.70f);
            spec.setMaxZ(0.70f);
        } else {
            float[] transformMatrix = new float[9];
            float[] gammaX = new float[5];
            float[] gammaY = new float[5];
            float[] primaryX = new float[3];
            float[] primaryY = new float[3];

            for (int i = 0; i < 9; i++) {
                transformMatrix[i] = reader.readFloat();
            }
            spec.setTransformMatrix(transformMatrix);

            spec.setMinX(reader.readFloat());
            spec.setMaxX(reader.readFloat());
            spec.setMinY(reader.readFloat());
            spec.setMaxY(reader.readFloat());
            spec.setMinZ(reader.readFloat());
            spec.setMaxZ(reader.readFloat());


            for (int i = 0; i < 4; i++) {
                gammaX[i] = reader.readFloat();
                gammaY[i] = reader.readFloat();
            }

            spec.setGammaX(gammaX);
            spec.setGammaY(gammaY);

            for (int i = 0; i < 3; i++) {
                primaryX[i] = reader.readFloat();
                primaryY[i] = reader.readFloat();
            }

            spec.setPrimaryX(primaryX);
            spec.setPrimaryY(primaryY);
        }
    }

    /**
     * 1 bit maps to the default palette, 2 bits to the 2-bit table, and any other count, including
     * 3 to 8 from decode, to the 3-bit table. The chosen colors are wrapped in a new
     * IndexedPalette, and decode calls this only for RGB and CMY.
     */
    static public IndexedPalette createPalette(int bitsPerComponents, PclColorSpaceType colorSpaceType) {
        Palette palette = null;
        if (colorSpaceType.equals(PclColorSpaceType.RGB)) {
            if (bitsPerComponents == 1) {
                palette = new DefaultPalette();
            } else if (bitsPerComponents == 2) {
                palette = new RgbPalette2Bit();
            } else {
                palette = new RgbPalette3Bit();
            }
        } else if (colorSpaceType.equals(PclColorSpaceType.CMY)) {
            if (bitsPerComponents == 1) {
                palette = new DefaultPalette();
            } else if (bitsPerComponents == 2) {
                palette = new CmyPalette2Bit();
            } else {
                palette = new CmyPalette3Bit();
            }
        }

        return new IndexedPalette(palette.getColors());
    }

    /**
     * Builds up to 256 colors by stepping each axis over its range in a regular grid. The size is
     * capped at 256; below 32 the method returns at once with every slot left unset.
     */
    static public IndexedPalette createGridPalette(int bitsPerComponents, float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        int paletteSize = (int) Math.pow(2, bitsPerComponents);

        if (paletteSize > 256) {
            paletteSize = 256;
        } else if (paletteSize < 32) {
            return new IndexedPalette(new Color[paletteSize]);
        }

        Color colors[] = new Color[paletteSize];

        float gridSizeX = (maxX - minX) / (paletteSize - 1);
        float gridSizeY = (maxY - minY) / (paletteSize - 1);
        float gridSizeZ = (maxZ - minZ) / (paletteSize - 1);

        // Each axis advances by valueBarier grid cells. For 8 bits over 0 to 255: size 256, cell
        // 1, integer cube root 6, step 256/5 = 51. That gives 0, 51, ..., 255 on each axis, six
        // values per axis and 216 colors, after which the array is trimmed to 216.
        int valueBarierX = paletteSize / ((int) Math.cbrt(paletteSize) - 1);
        int valueBarierY = paletteSize / ((int) Math.cbrt(paletteSize) - 1);
        int valueBarierZ = paletteSize / ((int) Math.cbrt(paletteSize) - 1);

        System.out.println("paletteSize = " + paletteSize + ", multiplier = " + valueBarierX);

        int counter = 0;

        for (float valueX = minX; (valueX <= minX + (paletteSize - 1) * gridSizeX) && (counter < paletteSize); valueX += valueBarierX * gridSizeX) {
            for (float valueY = minY; (valueY <= minY + (paletteSize - 1) * gridSizeY) && (counter < paletteSize); valueY += valueBarierY * gridSizeY) {
                for (float valueZ = minZ; (valueZ <= minZ + (paletteSize - 1) * gridSizeZ) && (counter < paletteSize); valueZ += valueBarierZ * gridSizeZ) {
                    colors[counter++] = new Color(valueX, valueY, valueZ);
                }
            }
        }
        // Drops the unused tail when fewer than 255 colors were generated.
        if (counter < 255) {
            colors = Arrays.copyOf(colors, counter);
        }
        return new IndexedPalette(colors);
    }

    /**
     * 2, 4 and 8 bits map to the monochrome, red-green and ColorModel palettes. Other values count
     * the halvings that stay at 2 or more, plus one: 32 halves to 16, 8, 4 and 2, giving 5 and a
     * 32-entry grid, while 16 gives 4 and a 16-slot result from createGridPalette.
     */
    static public Palette createPaletteForBits(int bits, float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
        if (bits == 2) {
            return new MonochromePalette();
        } else if (bits == 4) {
            return new RedGreenPalette();
        } else if (bits == 8) {
            return new ColorModel();
        } else {
            int usedBytes = 1;
            int bitLength = bits;
            while ((bitLength = bitLength / 2) >= 2) {
                usedBytes += 1;
            }
            return ColorSpecFactory.createGridPalette(usedBytes, minX, maxX, minY, maxY, minZ, maxZ);

        }
    }

    /**
     * Writes the current colors into the array returned by a new ColorModel's getColors, up to the
     * shorter of the two lengths. setPalette then turns directMode off.
     */
    static public void widenPalette(ColorSpec spec) {
        Palette p = new ColorModel();
        Palette current = spec.getPalette();
        for (int idx = 0; idx < current.getColors().length && idx < p.getColors().length; ++idx) {
            p.getColors()[idx] = current.getColors()[idx];
        }
        spec.setPalette(p);
    }

}
