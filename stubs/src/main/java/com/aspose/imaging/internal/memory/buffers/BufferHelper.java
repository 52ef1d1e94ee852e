package com.aspose.imaging.internal.memory.buffers;

/**
 * Stand-in for the imaging library's buffer helper (.NET Buffer.BlockCopy): copies count bytes
 * into an int array, four bytes to an int, low byte first.
 */
public final class BufferHelper {
    private BufferHelper() {
    }

    public static void blockCopy(byte[] source, int sourceOffset, int[] target, int targetByteOffset, int count) {
        if (sourceOffset < 0 || targetByteOffset < 0 || count < 0 || sourceOffset + count > source.length
                || targetByteOffset + count > target.length * 4L) {
            throw new IllegalArgumentException("Offset and length were out of bounds for the array");
        }
        for (int i = 0; i < count; i++) {
            int byteIndex = targetByteOffset + i;
            int shift = (byteIndex % 4) * 8;
            int slot = byteIndex / 4;
            target[slot] = (target[slot] & ~(0xFF << shift)) | (source[sourceOffset + i] & 0xFF) << shift;
        }
    }
}
