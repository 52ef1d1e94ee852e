/*
 * Wraps a caller-supplied byte array as a layer resource and writes it unchanged after a
 * signature, a type id and a 32-bit unsigned length.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.layertransform.LayerResource;

public class TaggedDataBlock extends LayerResource {
    private final byte[] data;

    public TaggedDataBlock(byte[] data)
    {
        this.data = data;
    }

    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }

    @Override
    public int getSignature()
    {
        return SIGNATURE;
    }

    
    @Override
    public int getDataSize() {
        // The length of the wrapped array with no padding added.
        return this.data.length;
    }
	
    @Override
    public int getLengthFieldSize()	{
        return 6;
    }
    
    @Override
	public void write(StreamContainer stream, int lengthSize) {
		byte[] sigBytes = BigEndianBitConverter.int32ToBytes(SIGNATURE);
        byte[] typeBytes = BigEndianBitConverter.int32ToBytes(TYPE_ID);
        // The size is written from getDataSize before the data, so it equals the array length.
        byte[] sizeBytes = BigEndianBitConverter.uint32ToBytes((long)this.getDataSize());
        stream.write(sigBytes);
        stream.write(typeBytes);
        stream.write(sizeBytes);
        // Position where the data begins, passed to writeLength once the data has been written.
        long bookmark = stream.getPosition();
        stream.write(this.data);
        BlockLengthHelper.writeLength(stream, bookmark);
	}    

    private static final int SIGNATURE = 0x3842494D;
    public static final int TYPE_ID = 0x636D6C73;
}
