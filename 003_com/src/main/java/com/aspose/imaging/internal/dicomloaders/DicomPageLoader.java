package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.DisposableObject;
import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IPartialRawDataLoader;
import com.aspose.imaging.LoadOptions;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.fileformats.dicom.DicomImageInfo;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.Exceptions.OverflowException;
import com.aspose.imaging.internal.dicom.DicomCompression;
import com.aspose.imaging.internal.loading.IAdditionalHandler;
import com.aspose.imaging.internal.loading.LoadingContext;
import com.aspose.imaging.internal.runtime.BitConverter;
import com.aspose.imaging.internal.runtime.StringExtensions;
import com.aspose.imaging.system.io.Stream;

/**
 * Implements the page loader for dicom formats
 */
public abstract class DicomPageLoader extends DisposableObject implements IAdditionalHandler {
    /**
     * The dicom image information
     */
    protected final DicomImageInfo imageInfo;
    /**
     * The data bags for the page
     */
    protected DicomPage[] pages;
    /**
     * The asynchronous loading context
     */
    private LoadingContext loaderContext;

    /**
     * Create a new instance of the {@link DicomPageLoader} class
     */
    protected DicomPageLoader(DicomImageInfo dicomImageInfo) {
        imageInfo = dicomImageInfo;
    }

    /**
     * Gets a value indicating whether partial loading uses raw data
     */
    public boolean usesRawData() {
        return false;
    }

    /**
     * Gets the asynchronous loading context
     */
    @Override
    public final LoadingContext getLoadingContext() {
        return loaderContext;
    }

    /**
     * Sets the asynchronous loading context
     */
    @Override
    public final void setLoadingContext(LoadingContext value) {
        loaderContext = value;
    }

    /**
     * Creates a corresponding loader based on format type
     *
     * @param dicomImageInfo The dicom image information.
     */
    public static DicomPageLoader create(DicomImageInfo dicomImageInfo) {
        DicomCompression compression = dicomImageInfo.getCompression();
        switch (compression.getType()) {
            case 0: {
                return new DicomUncompressedPageLoader(dicomImageInfo);
            }

            case 1: {
                return new DicomJpegLsPageLoader(dicomImageInfo);
            }

            case 2: {
                return new DicomMultiPageLoader(dicomImageInfo);
            }

            case 3: {
                return new DicomJpegPageLoader(dicomImageInfo);
            }

            default: {
                throw new NotSupportedException(StringExtensions.format("This format:'{0}', is not supported", new Object[]{compression.getName()}));
            }
        }
    }

    public final void loadPartial(Rectangle rectangle, int pageNumber, IPartialArgb32PixelLoader partialLoader, IPartialRawDataLoader rawDataLoader) {
        if (usesRawData()) {
            if (rawDataLoader == null) {
                throw new ArgumentNullException("rawDataLoader");
            }

            loadRawPixels(rectangle.Clone(), pageNumber, rawDataLoader);
        } else {
            if (partialLoader == null) {
                throw new ArgumentNullException("pixelLoader");
            }

            loadArgbPixels(rectangle.Clone(), pageNumber, partialLoader);
        }
    }

    /**
     * Clear the data bag and frees the resources
     *
     * @param pageNumber The zero-based index of the page whose data wll be deleted.
     */
    public final void disposePage(int pageNumber) {
        DicomPage page = pages[pageNumber];
        if (page != null) {
            page.releaseData();
        }
    }

    /**
     * Loads the page data
     *
     * @param stream      The stream instance that supplies the data
     * @param pageNumber  The zero-based index of the page that should be loaded
     * @param loadOptions The load options
     */
    public abstract void loadPage(Stream stream, int pageNumber, LoadOptions loadOptions);

    /**
     * Reads the meta data of the dicom file
     */
    public abstract void readHeader(Stream stream);

    /**
     * Loads the pixels as argb32 data
     *
     * @param rectangle     The loading rectangle.
     * @param pageNumber    The number of the page whose argb32 data will be loaded.
     * @param partialLoader The partial pixel loader instance.
     */
    protected abstract void loadArgbPixels(Rectangle rectangle, int pageNumber, IPartialArgb32PixelLoader partialLoader);

    /**
     * Loads the pixels as raw data
     *
     * @param rectangle     The loading rectangle.
     * @param pageNumber    The number of the page whose raw data will be loaded.
     * @param rawDataLoader The loader instance of raw data loader.
     */
    protected abstract void loadRawPixels(Rectangle rectangle, int pageNumber, IPartialRawDataLoader rawDataLoader);

    /**
     * Releases unmanaged and - optionally - managed resources
     */
    @Override
    protected void releaseManagedResources() {
        if (pages != null) {
            for (DicomPage page : pages) {
                if (page != null) {
                    page.dispose();
                }
            }
        }

        super.releaseManagedResources();
    }

    protected static int readUInt32(Stream stream) {
        byte[] buffer = new byte[4];
        stream.read(buffer, 0, buffer.length);
        return BitConverter.toUInt32(buffer, 0);
    }

    protected static void seekRelative(long offset, Stream stream) {
        seekAbsolute(stream.getPosition() + offset, stream);
    }

    protected static void seekAbsolute(long offset, Stream stream) {
        if (offset > stream.getLength()) {
            throw new OverflowException("The stream position out of range.");
        }
        stream.setPosition(offset);
    }

    protected static void copyBytes(Stream source, StreamContainer destination, long length) {
        long offset = 8 * 1024;
        long targetPosition = Math.min(source.getPosition() + length, source.getLength());
        byte[] buffer = new byte[(int) offset];
        while (source.getPosition() < targetPosition) {
            offset = source.getPosition() + offset < targetPosition ? offset : targetPosition - source.getPosition();
            if (offset != buffer.length) {
                buffer = new byte[(int) offset];
            }

            int bytesRead = source.read(buffer, 0, buffer.length);
            if (bytesRead <= 0) {
                break;
            }

            destination.write(buffer, 0, bytesRead);
        }
    }

    protected final int getBytesPerPixel() {
        return (imageInfo.getBitsAllocated() >> 3) * imageInfo.getSamplesPerPixel();
    }
}
