package com.aspose.imaging;

import com.aspose.imaging.coreexceptions.ImageException;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.io.Stream;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the imaging library's Image, written from the calls in 003_com: loadFromStream
 * decodes the stream with ImageIO (PNG, JPEG, BMP, GIF) into a RasterImage held in memory.
 */
public abstract class Image extends DisposableObject implements IDisposable {

    public static Image loadFromStream(Stream stream) {
        return decode(new InputStream() {
            @Override
            public int read() {
                return stream.readByte();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (len == 0) {
                    return 0;
                }
                int n = stream.read(b, off, len);
                return n <= 0 ? -1 : n;
            }
        });
    }

    /** Decodes the first image of the input with ImageIO. */
    static RasterImage decode(InputStream input) {
        BufferedImage decoded;
        try {
            decoded = ImageIO.read(input);
        } catch (IOException e) {
            throw new ImageException("Cannot open an image: " + e.getMessage(), e);
        }
        if (decoded == null) {
            throw new ImageException("Cannot open an image. The image file format may be not supported at the moment.");
        }
        return new RasterImage(decoded);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** The pixels are decoded when the image is loaded, so an image is always cached. */
    public boolean isCached() {
        return true;
    }

    public void cacheData() {
    }
}
