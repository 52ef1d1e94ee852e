package com.aspose.imaging;

/**
 * Stand-in for the imaging library's raw-data source, written from the calls in 003_com.
 */
public interface IRasterImageRawDataLoader {
    boolean isRawDataAvailable();

    RawDataSettings getRawDataSettings();

    void loadRawData(Rectangle rectangle, RawDataSettings settings, IPartialRawDataLoader dataLoader);
}
