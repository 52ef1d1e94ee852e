package com.aspose.imaging.fileformats.core.vectorpaths;

/**
 * Stand-in for the imaging library's vector path data interface, written from its implementer in
 * 003_com: the path records of a PSD vector mask and the mask's version and flags.
 */
public interface IVectorPathData {
    VectorPathRecord[] getPaths();

    void setPaths(VectorPathRecord[] value);

    int getVersion();

    void setVersion(int value);

    boolean isDisabled();

    void setDisabled(boolean value);

    boolean isNotLinked();

    void setNotLinked(boolean value);

    boolean isInverted();

    void setInverted(boolean value);
}
