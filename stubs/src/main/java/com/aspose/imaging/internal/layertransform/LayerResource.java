package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's PSD layer resource (an "additional layer information"
 * block), written from its subclasses in 003_com. A block is written as its signature, its type
 * id and a 4-byte length (all big-endian; 8 bytes for some keys of large documents), followed by
 * getDataSize() bytes of data.
 */
public abstract class LayerResource {
    private static final int SIGNATURE_8BIM = 0x3842494D;
    private static final int SIGNATURE_8B64 = 0x38423634;

    /** Keys whose length is 8 bytes wide in the large document format (PSB). */
    private static final int[] EXTENDED_KEYS = {
        0x4C4D736B, // LMsk
        0x4C723136, // Lr16
        0x4C723332, // Lr32
        0x4C617972, // Layr
        0x4D743136, // Mt16
        0x4D743332, // Mt32
        0x4D74726E, // Mtrn
        0x416C7068, // Alph
        0x464D736B, // FMsk
        0x6C6E6B32, // lnk2
        0x46456964, // FEid
        0x46586964, // FXid
        0x50785344, // PxSD
    };

    private int resourceKey;

    public int getSignature() {
        return SIGNATURE_8BIM;
    }

    public abstract int getTypeId();

    public abstract int getDataSize();

    public int getFormatVersion() {
        return 0;
    }

    /** Width class of the length field as the subclasses report it; the header writes 4 bytes. */
    public int getLengthFieldSize() {
        return 4;
    }

    public int getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(int resourceKey) {
        this.resourceKey = resourceKey;
    }

    public abstract void write(StreamContainer stream, int type);

    /** True when the block carries one of the image file's own signatures (8BIM or 8B64). */
    public boolean usesExplicitSignature() {
        int signature = getSignature();
        return signature == SIGNATURE_8BIM || signature == SIGNATURE_8B64;
    }

    public void writeHeader(StreamContainer stream) {
        writeHeaderWithSignature(stream, getSignature());
    }

    /** Under the large-document signature (8B64) the keys of isExtendedVersion get an 8-byte length. */
    public void writeHeaderWithSignature(StreamContainer stream, int signature) {
        stream.write(BigEndianConverter.getBytes(signature));
        stream.write(BigEndianConverter.getBytes(getTypeId()));
        if (signature == SIGNATURE_8B64 && isExtendedVersion(getTypeId())) {
            stream.write(BigEndianConverter.getBytes((long) getDataSize()));
        } else {
            stream.write(BigEndianConverter.getUInt32Bytes(getDataSize()));
        }
    }

    public static boolean isExtendedVersion(int resourceKey) {
        for (int key : EXTENDED_KEYS) {
            if (key == resourceKey) {
                return true;
            }
        }
        return false;
    }
}
