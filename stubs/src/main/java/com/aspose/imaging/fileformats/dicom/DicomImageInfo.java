package com.aspose.imaging.fileformats.dicom;

import com.aspose.imaging.internal.dicom.DicomCompression;

/**
 * Stand-in for the imaging library's DICOM image information, written from the DICOM page
 * loaders: the header values they read. The offset is the stream offset of the pixel data
 * element's value.
 */
public class DicomImageInfo {
    private final int width;
    private final int height;
    private final int bitsAllocated;
    private final int samplesPerPixel;
    private final int numberOfFrames;
    private final long offset;
    private final DicomCompression compression;

    public DicomImageInfo(int width, int height, int bitsAllocated, int samplesPerPixel, int numberOfFrames,
            long offset, DicomCompression compression) {
        this.width = width;
        this.height = height;
        this.bitsAllocated = bitsAllocated;
        this.samplesPerPixel = samplesPerPixel;
        this.numberOfFrames = numberOfFrames;
        this.offset = offset;
        this.compression = compression;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitsAllocated() {
        return bitsAllocated;
    }

    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public long getOffset() {
        return offset;
    }

    public DicomCompression getCompression() {
        return compression;
    }
}
