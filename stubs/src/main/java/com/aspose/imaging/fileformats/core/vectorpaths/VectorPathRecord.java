package com.aspose.imaging.fileformats.core.vectorpaths;

/**
 * Stand-in for the imaging library's PSD path record: one 26-byte record of a vector path, its
 * 2-byte big-endian selector (record type) and the 24 bytes that follow, kept as they are.
 */
public class VectorPathRecord {
    public static final int RECORD_SIZE = 26;

    private final short type;
    private final byte[] data;

    public VectorPathRecord(short type, byte[] data) {
        if (data == null || data.length != RECORD_SIZE - 2) {
            throw new IllegalArgumentException("A path record holds 24 bytes after its selector.");
        }
        this.type = type;
        this.data = data.clone();
    }

    public short getType() {
        return type;
    }

    public byte[] getData() {
        return data.clone();
    }
}
