/*
 * Models a shape layer resource made of a flag, a six-value transform, info records, control
 * points, bounds, glyph indices and a raw payload, and writes them in that order after the common
 * header. The three counts are derived from array lengths rather than stored, and write uses each
 * count both as the written field and as its loop bound, so the two agree. getDataSize mirrors
 * write field by field, so both must change together. write also stamps color values into fixed
 * positions of the stored payload array before emitting it.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.bits.BitConverter;
import com.aspose.imaging.internal.layertransform.LayerResource;

public class ShapeDescriptor extends LayerResource {
    /**
     * Fixed type id reported by getTypeId for every instance, unlike RawDataBlock where it is set
     * per instance.
     */
    public static final int typeId = 1954108264;
    public short getFlagA()
    {
        return flagA;
    }

    public void setFlagA(short flagA)
    {
        this.flagA = flagA;
    }

    private short flagA;

    public double[] getTransformMatrix()
    {
        return transformMatrix;
    }

    public void setTransformMatrix(double[] transformMatrix)
    {
        this.transformMatrix = transformMatrix;
    }

    private double[] transformMatrix;

    public short getFlagB()
    {
        return flagB;
    }

    public void setFlagB(short flagB)
    {
        this.flagB = flagB;
    }

    private short flagB;

    /**
     * Derived from the array length, with null meaning zero records. The cast to short fits the
     * 16-bit field that write emits, and lengths above 32767 wrap when narrowed.
     */
    public short getInfoRecordCount()
    {
        short result = 0;

        if (this.getInfoRecords() != null)
        {
            result = (short) this.getInfoRecords().length;
        }

        return result;
    }

    public ShapeInfoRecord[] getInfoRecords()
    {
        return infoRecords;
    }

    public void setInfoRecords(ShapeInfoRecord[] infoRecords)
    {
        this.infoRecords = infoRecords;
    }

    private ShapeInfoRecord[] infoRecords;

    /**
     * Follows the same rule as the info record count: null gives zero, and the length is narrowed
     * to short.
     */
    public short getControlPointCount()
    {
        short result = 0;

        if (this.getControlPoints() != null)
        {
            result = (short) this.getControlPoints().length;
        }

        return result;
    }

    public ControlPoint[] getControlPoints()
    {
        return controlPoints;
    }

    public void setControlPoints(ControlPoint[] controlPoints)
    {
        this.controlPoints = controlPoints;
    }

    private ControlPoint[] controlPoints;

    public short getExtraCount()
    {
        return extraCount;
    }

    public void setExtraCount(short extraCount)
    {
        this.extraCount = extraCount;
    }

    private short extraCount;

    public int getBoundsA()
    {
        return boundsA;
    }

    public void setBoundsA(int boundsA)
    {
        this.boundsA = boundsA;
    }

    private int boundsA;

    public int getBoundsB()
    {
        return boundsB;
    }

    public void setBoundsB(int boundsB)
    {
        this.boundsB = boundsB;
    }

    private int boundsB;

    public int getBoundsC()
    {
        return boundsC;
    }

    public void setBoundsC(int boundsC)
    {
        this.boundsC = boundsC;
    }

    private int boundsC;

    public int getBoundsD()
    {
        return boundsD;
    }

    public void setBoundsD(int boundsD)
    {
        this.boundsD = boundsD;
    }

    private int boundsD;

    public int getBoundsE()
    {
        return boundsE;
    }

    public void setBoundsE(int boundsE)
    {
        this.boundsE = boundsE;
    }

    private int boundsE;

    public int getBoundsF()
    {
        return boundsF;
    }

    public void setBoundsF(int boundsF)
    {
        this.boundsF = boundsF;
    }

    private int boundsF;

    /**
     * Null gives zero; write uses this count both for the stored field and as the loop bound over
     * glyphIndices.
     */
    public short getGlyphCount()
    {
        short result = 0;

        if (this.getGlyphIndices() != null)
        {
            result = (short) this.getGlyphIndices().length;
        }

        return result;
    }

    public GlyphIndex[] getGlyphIndices()
    {
        return glyphIndices;
    }

    public void setGlyphIndices(GlyphIndex[] glyphIndices)
    {
        this.glyphIndices = glyphIndices;
    }

    private GlyphIndex[] glyphIndices;


    public short getColorA()
    {
        return colorA;
    }

    public void setColorA(short colorA)
    {
        this.colorA = colorA;
    }

    private short colorA;

    public short getColorB()
    {
        return colorB;
    }

    public void setColorB(short colorB)
    {
        this.colorB = colorB;
    }

    private short colorB;

    public short getColorC()
    {
        return colorC;
    }

    public void setColorC(short colorC)
    {
        this.colorC = colorC;
    }

    private short colorC;

    public short getColorD()
    {
        return colorD;
    }

    public void setColorD(short colorD)
    {
        this.colorD = colorD;
    }

    private short colorD;

    public short getColorE()
    {
        return colorE;
    }

    public void setColorE(short colorE)
    {
        this.colorE = colorE;
    }

    private short colorE;

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] payload)
    {
        this.payload = payload;
    }

    private byte[] payload;

    @Override
    public int getSignature()
    {
        return 943868237;
    }

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public int getDataSize()
    {
        // Fixed leading part: flagA (2), six doubles of 8 bytes each (48), flagB (2) and the info
        // record count (2), 54 bytes in all.
        int size = 2 + 48 + 2 + 2;

        // Each info record reports its own size because its names vary in length; this loop reads
        // the array directly, so infoRecords has to be set before sizing.
        for (ShapeInfoRecord infoRecord : this.getInfoRecords())
        {
            size += infoRecord.getSerializedSize();
        }

        // Count field (2) plus 26 bytes per control point, the exact width ControlPoint.writeTo
        // emits; three points give 2 + 78 = 80.
        size += 2 + 26 * this.getControlPointCount();

        // extraCount (2) and the six bounds values of 4 bytes each, 26 bytes in all.
        size += 2 + 4 + 4 + 4 + 4 + 4 + 4;

        // Glyph count (2), the four zero bytes written after it, and 4 bytes per glyph as
        // GlyphIndex.writeTo emits; two glyphs give 2 + 4 + 8 = 14.
        size += 2 + 4 + 4 * this.getGlyphIndices().length;

        // The payload is emitted in full by write, so its whole length is added.
        size += this.getPayload().length;

        return size;
    }

    @Override
    public int getFormatVersion()
    {
        return 5;
    }

    @Override
    public void write(StreamContainer streamContainer, int type)
    {
        // The body after the header follows the same field order that getDataSize counts.
        this.writeHeader(streamContainer);

        streamContainer.write(BitConverter.getBytes(this.getFlagA()));

        // Only a matrix of exactly six values is written; null or any other length yields 48 zero
        // bytes, so the body keeps the same width either way.
        if ((this.getTransformMatrix() != null) && (this.getTransformMatrix().length == 6))
        {
            for (double item : this.getTransformMatrix())
            {
                streamContainer.write(BitConverter.getBytes(item));
            }
        }
        else
        {
            streamContainer.write(new byte[48]);
        }

        streamContainer.write(BitConverter.getBytes(this.getFlagB()));

        short infoRecordCount = this.getInfoRecordCount();
        streamContainer.write(BitConverter.getBytes(infoRecordCount));

        ShapeInfoRecord[] infoRecords = this.getInfoRecords();

        // The loop uses the derived count, not a fresh array length, so the count field and the
        // records written agree.
        for (int index = 0; index < infoRecordCount; index++)
        {
            infoRecords[index].writeTo(streamContainer);
        }

        short controlPointCount = this.getControlPointCount();
        streamContainer.write(BitConverter.getBytes(controlPointCount));

        ControlPoint[] controlPoints = this.getControlPoints();

        for (int index = 0; index < controlPointCount; index++)
        {
            // The type argument is passed through unchanged to each point.
            controlPoints[index].writeTo(streamContainer, type);
        }

        streamContainer.write(BitConverter.getBytes(this.getExtraCount()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsA()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsB()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsC()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsD()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsE()));
        streamContainer.write(BitConverter.getBytes(this.getBoundsF()));

        short glyphCount = this.getGlyphCount();
        streamContainer.write(BitConverter.getBytes(glyphCount));

        // Four zero bytes sit between the glyph count and the glyph entries, matching the +4 in
        // getDataSize.
        streamContainer.write(new byte[4]);

        GlyphIndex[] glyphIndices = this.getGlyphIndices();

        for (int index = 0; index < glyphCount; index++)
        {
            glyphIndices[index].writeTo(streamContainer, type);
        }

        // payload is the stored array, not a copy, so the writes below change it for every later
        // reader; it must hold at least 33 bytes because index 32 is written.
        byte[] payload = this.getPayload();

        // Each color is narrowed to its low byte and stored twice, with colorB through colorE
        // filling bytes 25 to 32 as pairs. For example, colorB = 0x1FF stores 0xFF in bytes 25 and
        // 26.
        payload[25] = payload[26] = (byte) this.getColorB();
        payload[27] = payload[28] = (byte) this.getColorC();
        payload[29] = payload[30] = (byte) this.getColorD();
        payload[31] = payload[32] = (byte) this.getColorE();

        // The first pair is cleared and the same four colors are repeated in pairs at bytes 2 to
        // 9, so both regions carry matching values.
        payload[0] = payload[1] = 0x00;
        payload[2] = payload[3] = (byte) this.getColorB();
        payload[4] = payload[5] = (byte) this.getColorC();
        payload[6] = payload[7] = (byte) this.getColorD();
        payload[8] = payload[9] = (byte) this.getColorE();

        // Written last with the colors just placed, and counted in full by getDataSize.
        streamContainer.write(this.getPayload());
    }
}
