package com.aspose.imaging.internal.dicom;

/**
 * Stand-in for the imaging library's DICOM compression description, written from
 * DicomPageLoader.create: the type picks the page loader (0 uncompressed, 1 JPEG-LS, 2
 * encapsulated frames, 3 JPEG) and the name is shown when the type is not supported.
 */
public class DicomCompression {
    private final int type;
    private final String name;

    public DicomCompression(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
