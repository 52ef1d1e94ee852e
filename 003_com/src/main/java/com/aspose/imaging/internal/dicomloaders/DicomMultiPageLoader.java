package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.IImageLoader;
import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IPartialRawDataLoader;
import com.aspose.imaging.ImageLoadersRegistry;
import com.aspose.imaging.LoadOptions;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.DataMissmatchError;
import com.aspose.imaging.fileformats.dicom.DicomImageInfo;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.lang.Operators;
import com.aspose.imaging.internal.loading.IAdditionalHandler;
import com.aspose.imaging.internal.pixelloading.IndexedPixelLoader;
import com.aspose.imaging.internal.raster.RasterDecoder;
import com.aspose.imaging.internal.raster.RectangleSplitter;
import com.aspose.imaging.internal.raster.StreamContainerFactory;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.io.Stream;

import java.util.Iterator;

/**
 * Implements the page loader for a multi-page data case
 */
class DicomMultiPageLoader extends DicomPageLoader {
    /**
     * Create a new instance of the {@link DicomMultiPageLoader} class
     *
     * @param dicomImageInfo The dicom image information.
     */
    public DicomMultiPageLoader(DicomImageInfo dicomImageInfo) {
        super(dicomImageInfo);
    }

    /**
     * Reads the meta data of the dicom file
     *
     * @param stream The stream instance that supplies the data
     */
    @Override
    public void readHeader(Stream stream) {
        stream.setPosition(0);
        seekRelative(imageInfo.getOffset() + 4, stream);
        // obtain a number of the segments
        pages = new DicomPage[(imageInfo.getNumberOfFrames() == 0 ? 1 : imageInfo.getNumberOfFrames())];

        // read the table of the segment offsets
        long tableEnd = stream.getPosition() + 4 + readUInt32(stream);

        if (pages.length == 1) {
            DicomPage page = new DicomPage();
            page.setOffset(tableEnd);
            pages[0] = page;
            return;
        }

        int counter = 0;
        while (stream.getPosition() < tableEnd && stream.getPosition() < stream.getLength()) {
            long segmentOffset = readUInt32(stream) + tableEnd;
            DicomPage page = new DicomPage();
            page.setOffset(segmentOffset);

            if (counter < pages.length) {
                pages[counter] = page;
                counter++;

                continue;
            }

            throw new ArgumentOutOfRangeException("Page index out of range.");
        }

        if (counter < pages.length) {
            // the offset table is empty or short, so walk the items that follow it
            long next = tableEnd;
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] == null) {
                    pages[i] = new DicomPage();
                    pages[i].setOffset(next);
                }
                stream.setPosition(0);
                seekRelative(pages[i].getOffset() + 4, stream);
                next = pages[i].getOffset() + 8 + readUInt32(stream);
            }
        }
    }

    /**
     * Loads the pixels as argb32 data
     *
     * @param rectangle     The loading rectangle.
     * @param pageNumber    The number of the page whose argb32 data will be loaded.
     * @param partialLoader The partial pixel loader instance.
     */
    @Override
    protected void loadArgbPixels(Rectangle rectangle, int pageNumber, IPartialArgb32PixelLoader partialLoader) {
        RasterImage image = Operators.as(pages[pageNumber].getData(), RasterImage.class);

        if (image != null && image.getFileFormat() == 512L) {
            RasterDecoder decoder = RasterDecoder.getInstance();
            decoder.attach(image, decoder.hashCode() ^ image.hashCode());
            int frameId = (int) ((IndexedPixelLoader) partialLoader).getFrameId(1L);
            Rectangle pageBounds = getLoadingContext().acquireBounds(frameId, rectangle, this);

            try {
                Iterator iterator = RectangleSplitter.split(rectangle, pageBounds).iterator();
                try {
                    while ((iterator.hasNext())) {
                        Rectangle bounds = (Rectangle) iterator.next();
                        decoder.decode(image, bounds, partialLoader);
                    }
                } finally {
                    if (Operators.isInstance(iterator, IDisposable.class)) {
                        ((IDisposable) iterator).dispose();
                    }
                }
            } finally {
                getLoadingContext().release(this);
            }
            return;
        }

        throw new DataMissmatchError("The Decoder data is missing");
    }

    /**
     * Loads the pixels as raw data
     *
     * @param rectangle     The loading rectangle.
     * @param pageNumber    The number of the page whose raw data will be loaded.
     * @param rawDataLoader The loader instance of raw data loader.
     */
    @Override
    protected void loadRawPixels(Rectangle rectangle, int pageNumber, IPartialRawDataLoader rawDataLoader) {
        throw new NotSupportedException();
    }

    /**
     * Loads the page data
     *
     * @param stream      The stream instance that supplies the data
     * @param page        The zero-based page number
     * @param loadOptions The load options
     */
    @Override
    public void loadPage(Stream stream, int page, LoadOptions loadOptions) {
        stream.setPosition(0);
        seekRelative(pages[page].getOffset() + 4, stream);
        readUInt32(stream);

        long length = stream.getLength() - stream.getPosition() - 8;
        StreamContainer container = StreamContainerFactory.create(length);
        copyBytes(stream, container, length);

        IImageLoader loader = ImageLoadersRegistry
                .getFirstSupportedDescriptorByFileFormat(512L).createInstance();
        if (Operators.is(loader, IAdditionalHandler.class)) {
            ((IAdditionalHandler) loader).setLoadingContext(getLoadingContext());
        }

        RasterImage image;
        try {
            image = (RasterImage) loader.load(container, new LoadOptions());
        } catch (RuntimeException e) {
            container.dispose();
            throw e;
        }

        image.setDataStreamContainer(container);
        image.applyLoadingContext(getLoadingContext(), false);
        IDisposable disposable = Operators.as(pages[page].getData(), IDisposable.class);
        if (disposable != null) {
            disposable.dispose();
        }

        pages[page].setData(image);
    }
}
