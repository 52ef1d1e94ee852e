/*
 * Models a layer resource that describes a warp and writes it as a fixed-order binary block. The
 * data are two class identifiers, two labels, a six-value transform matrix, two arrays of child
 * blocks and several numeric fields. write emits the header, then the body, and at the end records
 * the body length measured from the position after the header. getDataSize predicts that length by
 * summing fixed and variable parts and aligning the total, so the two methods must stay in step.
 * getTextIndex reads an integer entry from the second child array.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.bits.BitConverter;
import com.aspose.imaging.internal.casting.CastHelper;
import com.aspose.imaging.internal.descriptors.IntegerDescriptor;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.strings.StringSerializer;

/**
 * Represents the resource of layer containing warp descriptor.
 */
public class WarpDescriptor extends LayerResource
{
    /**
     * Resource type code, shared by all instances and returned by getTypeId.
     */
    public static final int typeId = 1417237352;
    private ClassIdentifier classId;
    private ClassIdentifier warpClassId;
    private String primaryLabel;
    private int version;
    private short flagValue;
    /**
     * Written only when it holds exactly six values, eight bytes each. A null matrix or one of any
     * other length writes 48 zero bytes instead, so the block size never depends on it.
     */
    private double[] transformMatrix;
    private int extentL;
    private int extentM;
    private int extentN;
    private int extentO;
    private short modeFlag;
    private int resolution;
    private short depth;
    private String secondaryLabel;
    /**
     * Written after the warp class identifier and preceded by its count. When null, a zero count
     * of four bytes is written instead.
     */
    private ChildBlock[] pathsA;
    /**
     * Written after the class identifier and preceded by its count. This is also the array that
     * getTextIndex searches.
     */
    private ChildBlock[] pathsB;

    /**
     * Initializes a new instance of the <see cref="WarpDescriptor"/> class.
     *
     * @param classId The class identifier.
     * @param warpClassId The warp class identifier.
     */
    public WarpDescriptor(ClassIdentifier classId, final ClassIdentifier warpClassId)
    {
        if (classId == null)
        {
            throw new ArgumentNullException("classID");
        }
        if (warpClassId == null)
        {
            throw new ArgumentNullException("warpClassID");
        }
        this.classId = classId;
        this.warpClassId = warpClassId;
    }

    public ChildBlock[] getPathsA()
    {
        return pathsA;
    }

    public void setPathsA(ChildBlock[] pathsA)
    {
        this.pathsA = pathsA;
    }

    public String getSecondaryLabel()
    {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel)
    {
        this.secondaryLabel = secondaryLabel;
    }

    /**
     * Gets the warp class identifier.
     *
     * @return The warp class identifier.
     */
    public ClassIdentifier getWarpClassId()
    {
        return warpClassId;
    }

    /**
     * Sets the warp class identifier.
     *
     * @param value The warp class identifier.
     * @throws ArgumentNullException ArgumentNullException.
     */
    public void setWarpClassId(final ClassIdentifier value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        warpClassId = value;
    }

    public short getDepth()
    {
        return depth;
    }

    public void setDepth(short depth)
    {
        this.depth = depth;
    }

    public int getResolution()
    {
        return resolution;
    }

    public void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    public short getModeFlag()
    {
        return modeFlag;
    }

    public void setModeFlag(short modeFlag)
    {
        this.modeFlag = modeFlag;
    }

    public int getExtentO()
    {
        return extentO;
    }

    public void setExtentO(int extentO)
    {
        this.extentO = extentO;
    }

    public int getExtentN()
    {
        return extentN;
    }

    public void setExtentN(int extentN)
    {
        this.extentN = extentN;
    }

    public int getExtentM()
    {
        return extentM;
    }

    public void setExtentM(int extentM)
    {
        this.extentM = extentM;
    }

    public int getExtentL()
    {
        return extentL;
    }

    public void setExtentL(int extentL)
    {
        this.extentL = extentL;
    }

    public double[] getTransformMatrix()
    {
        return transformMatrix;
    }

    public void setTransformMatrix(double[] transformMatrix)
    {
        this.transformMatrix = transformMatrix;
    }

    public short getFlagValue()
    {
        return flagValue;
    }

    public void setFlagValue(short flagValue)
    {
        this.flagValue = flagValue;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getPrimaryLabel()
    {
        return primaryLabel;
    }

    public void setPrimaryLabel(String primaryLabel)
    {
        this.primaryLabel = primaryLabel;
    }

    /**
     * Gets the class identifier.
     *
     * @return The class identifier.
     */
    public ClassIdentifier getClassId()
    {
        return classId;
    }

    /**
     * Sets the class identifier.
     *
     * @param value  The class identifier.
     * @throws ArgumentNullException ArgumentNullException.
     */
    public void setClassId(final ClassIdentifier value)
    {
        if (value == null)
        {
            throw new ArgumentNullException("value");
        }
        classId = value;
    }

    /**
     * Returns the value of the first pathsB entry that casts to IntegerDescriptor and whose key is
     * named TextIndex; later matches are ignored. A null array, an empty array, or no match yields
     * -1, and entries of other types are skipped.
     */
    public final int getTextIndex()
    {
        int index = -1;
        ChildBlock[] pathsb = getPathsB();
        if (pathsb == null)
        {
            return index;
        }
        for (ChildBlock childBlock : pathsb)
        {
            final IntegerDescriptor data = CastHelper.tryCast(childBlock, IntegerDescriptor.class);
            if (data != null && "TextIndex".equals(data.getKey().getName()))
            {
                index = data.getValue();
                break;
            }
        }

        return index;
    }

    public ChildBlock[] getPathsB()
    {
        return pathsB;
    }

    public void setPathsB(ChildBlock[] pathsB)
    {
        this.pathsB = pathsB;
    }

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

    /**
     * Must equal the body bytes write produces before alignment. For example, with no child blocks
     * the result is alignSize(86 + both label sizes + both identifier lengths).
     */
    @Override
    public int getDataSize()
    {
        // The constant 78 plus the two added 4s give 86 bytes. That matches the fixed fields write
        // emits: 2 mode flag, 48 matrix, 2 flag, 4 version, 4 and 4 for the two counts, 2 depth, 4
        // resolution and 16 for the extents.
        int size = 78 + StringSerializer.getUnicodeStringSize(this.getPrimaryLabel()) + 4;

        size += this.getClassId().getLength();

        size += StringSerializer.getUnicodeStringSize(this.getSecondaryLabel()) + 4 + this.getWarpClassId().getLength();

        // Null entries add nothing to the size, and a null array adds nothing beyond its count
        // bytes, which are already part of the fixed 86.
        if (this.getPathsB() != null)
        {
            for (ChildBlock bl : this.getPathsB())
            {
                if (bl != null)
                {
                    size += bl.getLength();
                }
            }
        }

        if (this.getPathsA() != null)
        {
            for (ChildBlock bl : this.getPathsA())
            {
                if (bl != null)
                {
                    size += bl.getLength();
                }
            }
        }

        return BlockLengthHelper.alignSize(size);
    }

    @Override
    public int getFormatVersion()
    {
        return 6;
    }

    @Override
    public void write(StreamContainer streamContainer, int type)
    {
        this.writeHeader(streamContainer);

        // Taken after the header, so the length recorded at the end spans only the body bytes.
        long initialPosition = streamContainer.getPosition();

        // The order of the writes below fixes the binary layout. Any field added, removed or
        // resized here needs the same change in getDataSize.
        streamContainer.write(BitConverter.getBytes(this.getModeFlag()));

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

        streamContainer.write(BitConverter.getBytes(this.getFlagValue()));
        streamContainer.write(BitConverter.getBytes(this.getVersion()));
        StringSerializer.writeUnicodeString(streamContainer, this.getPrimaryLabel());

        this.getClassId().write(streamContainer);
        // A null array still writes a four-byte zero count, so readers always find a count at this
        // point.
        if (this.getPathsB() != null)
        {
            streamContainer.write(BitConverter.getBytes(this.getPathsB().length));

            for (ChildBlock childBlock : this.getPathsB())
            {
                childBlock.write(streamContainer);
            }
        }
        else
        {
            streamContainer.write(new byte[4]);
        }

        // Depth and resolution come between the first child list and the second label, mirroring
        // the label, identifier and list sequence of the first half.
        streamContainer.write(BitConverter.getBytes(this.getDepth()));
        streamContainer.write(BitConverter.getBytes(this.getResolution()));
        StringSerializer.writeUnicodeString(streamContainer, this.getSecondaryLabel());

        this.getWarpClassId().write(streamContainer);
        if (this.getPathsA() != null)
        {
            streamContainer.write(BitConverter.getBytes(this.getPathsA().length));

            for (ChildBlock childBlock : this.getPathsA())
            {
                childBlock.write(streamContainer);
            }
        }
        else
        {
            streamContainer.write(new byte[4]);
        }

        // The extents are written in O, N, M, L order, the reverse of their field declarations.
        streamContainer.write(BitConverter.getBytes(this.getExtentO()));
        streamContainer.write(BitConverter.getBytes(this.getExtentN()));
        streamContainer.write(BitConverter.getBytes(this.getExtentM()));
        streamContainer.write(BitConverter.getBytes(this.getExtentL()));

        // Runs last, once every body byte is in the stream, so the recorded length covers the
        // whole body from initialPosition.
        BlockLengthHelper.writeBlockLength(streamContainer, initialPosition);
    }

}
