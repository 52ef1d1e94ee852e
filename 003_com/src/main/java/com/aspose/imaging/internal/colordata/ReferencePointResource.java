/*
 * Stores a reference point as two doubles and writes it after the resource header as 16 bytes of
 * big-endian data, x first and then y.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.exceptions.ArgumentException;
import com.aspose.imaging.internal.layertransform.LayerResource;

public class ReferencePointResource extends LayerResource {
    public static final int TYPE_ID = 0x66787270;
    private double x;
    private double y;

    public ReferencePointResource(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public ReferencePointResource() {
        this(0, 0);
    }

    /**
     * Accepts exactly 16 bytes, reading x from offset 0 and y from offset 8, the same layout write
     * produces. Any other length throws ArgumentException.
     */
    public ReferencePointResource(byte[] data) {
        if (data.length != 16)
            throw new ArgumentException("Invalid Fxrp Resource value");

        this.x = BigEndianConverter.toDouble(data, 0);
        this.y = BigEndianConverter.toDouble(data, 8);
    }

    public final double getX() {
        return this.x;
    }

    public final void setX(double value) {
        this.x = value;
    }

    public final double getY() {
        return this.y;
    }

    public final void setY(double value) {
        this.y = value;
    }

    @Override
    public int getSignature() {
        return 943868237;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        // Fixed at 16 because the payload is always two 8-byte doubles, whatever their values.
        return 16;
    }

    @Override
    public int getLengthFieldSize() {
        return 5;
    }

    @Override
    public void write(StreamContainer streamContainer, int dataLength) {
        // The header comes first, and the two doubles follow in the order the byte-array
        // constructor reads them.
        this.writeHeader(streamContainer);

        byte[] rawX = BigEndianConverter.getBytes(this.x);
        byte[] rawY = BigEndianConverter.getBytes(this.y);
        streamContainer.write(rawX);
        streamContainer.write(rawY);
    }


}
