/*
 * Holds an opaque byte payload as a layer resource whose signature and type id are fixed at
 * construction. The type id also becomes the resource key. The reported data size is the payload
 * length, and write emits a header followed by the payload bytes unchanged.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;

public class RawDataBlock extends LayerResource
{

    public RawDataBlock(int signature, int typeId)
    {
        this.signature = signature;
        this.typeId = typeId;
        setResourceKey(typeId);
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    private final int signature;
    private final int typeId;

    private byte[] data;

    @Override
    public int getSignature()
    {
        return signature;
    }

    @Override
    public int getTypeId()
    {
        return typeId;
    }

    @Override
    public int getDataSize()
    {
        // A null payload counts as zero bytes, which matches write: it then emits only the header.
        int size = 0;

        if (this.data != null)
        {
            size += this.data.length;
        }

        return size;
    }

    @Override
    public int getFormatVersion()
    {
        return 0;
    }

    @Override
    public void write(StreamContainer streamContainer, int type)
    {
        if (this.usesExplicitSignature())
        {
            // Type 2 selects one fixed signature value and every other type selects the other. The
            // second value is the same one WarpDescriptor returns from getSignature.
            this.writeHeaderWithSignature(streamContainer, (type == 2) ? 943863348 : 943868237);
        }
        else
        {
            this.writeHeader(streamContainer);
        }

        if (this.data != null)
        {
            streamContainer.write(this.data);
        }
    }
}
