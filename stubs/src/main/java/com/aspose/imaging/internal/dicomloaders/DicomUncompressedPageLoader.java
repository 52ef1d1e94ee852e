/*
 * Splits the pixel data into pages in readHeader, which must run first; a frame count below 1
 * still gives one page. loadPage must come next, because the pixel loaders throw while a page
 * holds no bytes. loadPage keeps reading until the frame is full and throws if the stream ends
 * early. The 16-bit stretch divides by at least 1: with values 100 to 300, 200 becomes
 * (200-100)*255/200 = 127, and a flat frame gives black.
 */
package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IPartialRawDataLoader;
import com.aspose.imaging.LoadOptions;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.coreexceptions.DataMissmatchError;
import com.aspose.imaging.fileformats.dicom.DicomImageInfo;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.system.io.Stream;

/**
 * Stand-in for the imaging library's page loader of uncompressed DICOM pixel data, written from
 * DicomPageLoader: the frames lie one after another from the pixel data offset, each width x
 * height x bytes-per-pixel long. A loaded page holds its frame's bytes. Pixels convert to ARGB32
 * for 8-bit grey, 16-bit grey (little-endian, stretched linearly from the frame's lowest to its
 * highest value) and 8-bit RGB (interleaved samples).
 */
class DicomUncompressedPageLoader extends DicomPageLoader {

    DicomUncompressedPageLoader(DicomImageInfo dicomImageInfo) {
        super(dicomImageInfo);
    }

    @Override
    public void readHeader(Stream stream) {
        pages = new DicomPage[Math.max(1, imageInfo.getNumberOfFrames())];
        long frameLength = getFrameLength();
        for (int i = 0; i < pages.length; i++) {
            DicomPage page = new DicomPage();
            page.setOffset(imageInfo.getOffset() + i * frameLength);
            page.setLength(frameLength);
            pages[i] = page;
        }
    }

    @Override
    public void loadPage(Stream stream, int pageNumber, LoadOptions loadOptions) {
        DicomPage page = pages[pageNumber];
        seekAbsolute(page.getOffset(), stream);
        byte[] data = new byte[(int) page.getLength()];
        int total = 0;
        while (total < data.length) {
            int n = stream.read(data, total, data.length - total);
            if (n <= 0) {
                throw new DataMissmatchError("The pixel data of frame " + pageNumber + " is truncated: "
                        + total + " of " + data.length + " bytes");
            }
            total += n;
        }
        page.setData(data);
    }

    @Override
    protected void loadArgbPixels(Rectangle rectangle, int pageNumber, IPartialArgb32PixelLoader partialLoader) {
        byte[] data = getPageData(pageNumber);
        int width = imageInfo.getWidth();
        int bits = imageInfo.getBitsAllocated();
        int samples = imageInfo.getSamplesPerPixel();
        int[] pixels = new int[rectangle.getWidth() * rectangle.getHeight()];
        int low = 0;
        int range = 1;
        if (samples == 1 && bits == 16) {
            low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            for (int i = 0; i + 1 < data.length; i += 2) {
                int value = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
                low = Math.min(low, value);
                high = Math.max(high, value);
            }
            range = Math.max(1, high - low);
        } else if (!(bits == 8 && (samples == 1 || samples == 3))) {
            throw new NotSupportedException(bits + "-bit data with " + samples + " samples per pixel is not supported");
        }
        int k = 0;
        for (int y = rectangle.getTop(); y < rectangle.getBottom(); y++) {
            for (int x = rectangle.getLeft(); x < rectangle.getRight(); x++) {
                int at = (y * width + x) * getBytesPerPixel();
                int r;
                int g;
                int b;
                if (samples == 3) {
                    r = data[at] & 0xFF;
                    g = data[at + 1] & 0xFF;
                    b = data[at + 2] & 0xFF;
                } else if (bits == 16) {
                    int value = (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
                    r = g = b = (value - low) * 255 / range;
                } else {
                    r = g = b = data[at] & 0xFF;
                }
                pixels[k++] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        partialLoader.process(rectangle, pixels);
    }

    @Override
    protected void loadRawPixels(Rectangle rectangle, int pageNumber, IPartialRawDataLoader rawDataLoader) {
        byte[] data = getPageData(pageNumber);
        int rowBytes = rectangle.getWidth() * getBytesPerPixel();
        byte[] raw = new byte[rowBytes * rectangle.getHeight()];
        for (int y = 0; y < rectangle.getHeight(); y++) {
            int from = ((rectangle.getTop() + y) * imageInfo.getWidth() + rectangle.getLeft()) * getBytesPerPixel();
            System.arraycopy(data, from, raw, y * rowBytes, rowBytes);
        }
        rawDataLoader.process(rectangle, raw);
    }

    private long getFrameLength() {
        return (long) imageInfo.getWidth() * imageInfo.getHeight() * getBytesPerPixel();
    }

    private byte[] getPageData(int pageNumber) {
        Object data = pages[pageNumber].getData();
        if (!(data instanceof byte[])) {
            throw new DataMissmatchError("The page " + pageNumber + " is not loaded");
        }
        return (byte[]) data;
    }
}
