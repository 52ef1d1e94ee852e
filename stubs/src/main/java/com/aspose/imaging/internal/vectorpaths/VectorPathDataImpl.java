/*
 * Parses an 8-byte header and fixed-size records, rejecting any length that leaves a partial
 * record; toByteArray rebuilds the same layout from the version, the flags and each record's type
 * and data. Flags are kept as one int, so bits other than 1, 2 and 4 survive a round trip.
 */
package com.aspose.imaging.internal.vectorpaths;

import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.fileformats.core.vectorpaths.BezierKnotRecord;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's vector path data, written from AbstractVectorPathData in
 * 003_com. The bytes of a PSD vector mask: a 4-byte version, 4 bytes of flags (bit 0 inverted,
 * bit 1 not linked, bit 2 disabled), then 26-byte path records, all big-endian. Bezier knots
 * (selectors 1, 2, 4, 5) are read as {@link BezierKnotRecord}s.
 */
public class VectorPathDataImpl {
    private static final int HEADER_SIZE = 8;

    private int version;
    private int flags;
    private VectorPathRecord[] paths = new VectorPathRecord[0];

    public VectorPathDataImpl() {
    }

    public VectorPathDataImpl(byte[] data) {
        if (data.length < HEADER_SIZE || (data.length - HEADER_SIZE) % VectorPathRecord.RECORD_SIZE != 0) {
            throw new PsdImageException("Wrong vector path data length: " + data.length + " bytes.");
        }
        version = BigEndianConverter.toInt32(data, 0);
        flags = BigEndianConverter.toInt32(data, 4);
        int count = (data.length - HEADER_SIZE) / VectorPathRecord.RECORD_SIZE;
        paths = new VectorPathRecord[count];
        for (int i = 0; i < count; i++) {
            int offset = HEADER_SIZE + i * VectorPathRecord.RECORD_SIZE;
            byte[] body = new byte[VectorPathRecord.RECORD_SIZE - 2];
            System.arraycopy(data, offset + 2, body, 0, body.length);
            short type = BigEndianConverter.toInt16(data, offset);
            // Selectors 1, 2, 4 and 5 are the Bezier knots of closed and open subpaths.
            paths[i] = (type == 1 || type == 2 || type == 4 || type == 5)
                    ? new BezierKnotRecord(type, body) : new VectorPathRecord(type, body);
        }
    }

    public VectorPathRecord[] getPaths() {
        return paths;
    }

    public void setPaths(VectorPathRecord[] value) {
        paths = value == null ? new VectorPathRecord[0] : value;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int value) {
        version = value;
    }

    private boolean flag(int bit) {
        return (flags & bit) != 0;
    }

    private void setFlag(int bit, boolean value) {
        flags = value ? flags | bit : flags & ~bit;
    }

    public boolean isInverted() {
        return flag(1);
    }

    public void setInverted(boolean value) {
        setFlag(1, value);
    }

    public boolean isNotLinked() {
        return flag(2);
    }

    public void setNotLinked(boolean value) {
        setFlag(2, value);
    }

    public boolean isDisabled() {
        return flag(4);
    }

    public void setDisabled(boolean value) {
        setFlag(4, value);
    }

    public int getLength() {
        return HEADER_SIZE + paths.length * VectorPathRecord.RECORD_SIZE;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[getLength()];
        BigEndianConverter.writeBytes(version, result, 0);
        BigEndianConverter.writeBytes(flags, result, 4);
        for (int i = 0; i < paths.length; i++) {
            int offset = HEADER_SIZE + i * VectorPathRecord.RECORD_SIZE;
            BigEndianConverter.writeBytes(paths[i].getType(), result, offset);
            System.arraycopy(paths[i].getData(), 0, result, offset + 2, VectorPathRecord.RECORD_SIZE - 2);
        }
        return result;
    }
}
