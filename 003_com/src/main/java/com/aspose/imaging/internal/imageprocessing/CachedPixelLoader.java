/*
 * Serves an image's Argb32 pixels and raw data from a cache that is filled lazily from a source
 * loader. Before the first load or save, raw-data queries go to the source loader. The first load
 * or save copies the desired area into the cached loader, then disposes and drops the source. From
 * then on, every call uses the cache. The cached loader comes from setRasterImage, so that must be
 * called before any palette access, load or save.
 */
package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.DisposableObject;
import com.aspose.imaging.IColorPalette;
import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IPartialRawDataLoader;
import com.aspose.imaging.IRasterImageArgb32PixelLoader;
import com.aspose.imaging.IRasterImageRawDataLoader;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.RawDataSettings;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.conversion.CastHelper;
import com.aspose.imaging.internal.pixelprocessing.IPaletteArgb32PixelLoader;
import com.aspose.imaging.internal.pixelprocessing.PartialPixelSaver;
import com.aspose.imaging.internal.pixelprocessing.PixelLoaderProcessor;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;
import com.aspose.imaging.system.IDisposable;

public class CachedPixelLoader extends DisposableObject implements IPaletteArgb32PixelLoader {
    private final CacheDataLoader cache;
    private final Rectangle desiredArea = new Rectangle();
    private final Object lock = new Object();

    /**
     * Volatile so a thread reading it outside the lock sees the null written after the copy; null
     * means the cache already holds the area.
     */
    private volatile IRasterImageArgb32PixelLoader sourceLoader;
    /**
     * Assigned only by setRasterImage; it receives the copied pixels and serves all reads after
     * the copy.
     */
    private IPaletteArgb32PixelLoader cachedLoader;

    public CachedPixelLoader(CacheDataLoader cacheDataLoader, IRasterImageArgb32PixelLoader sourcePixelLoader,
            Rectangle rectangle) {
        if (cacheDataLoader == null) {
            throw new ArgumentNullException("cacheDataLoader");
        }
        if (sourcePixelLoader == null) {
            throw new ArgumentNullException("sourcePixelLoader");
        }
        if (rectangle.getWidth() <= 0 || rectangle.getHeight() <= 0) {
            throw new ArgumentException("Desired area cannot be empty", "desiredArea");
        }
        cache = cacheDataLoader;
        this.sourceLoader = sourcePixelLoader;
        // Copies the values so later changes to the caller's rectangle cannot move the area to be
        // cached.
        rectangle.CloneTo(this.desiredArea);
    }

    @Override
    public final boolean isRawDataAvailable() {
        return getActiveLoader().isRawDataAvailable();
    }

    @Override
    public final RawDataSettings getRawDataSettings() {
        return getActiveLoader().getRawDataSettings();
    }

    @Override
    public final IColorPalette getPalette() {
        return cachedLoader.getPalette();
    }

    @Override
    public final void setPalette(IColorPalette value) {
        cachedLoader.setPalette(value);
    }

    /**
     * Reads the volatile field once so the null check and the returned value refer to the same
     * loader.
     */
    private IRasterImageRawDataLoader getActiveLoader() {
        IRasterImageArgb32PixelLoader loader = sourceLoader;
        return loader != null ? loader : cachedLoader;
    }

    public final void setRasterImage(RasterImage value) {
        if (value == null) {
            throw new ArgumentNullException("image");
        }
        cachedLoader = cache.createLoader(value);
    }

    @Override
    public final void saveArgb32Pixels(Rectangle rectangleToSave, int[] pixels) {
        // Fills the cache first so the pixels saved here are not overwritten afterwards by the
        // copy from the source.
        loadSourcePixels();
        cachedLoader.saveArgb32Pixels(rectangleToSave, pixels);
    }

    @Override
    public final void loadRawData(Rectangle rawDataBounds, RawDataSettings settings, IPartialRawDataLoader dataLoader) {
        loadSourcePixels();
        // After loadSourcePixels the source field is null, so this resolves to the cached loader.
        getActiveLoader().loadRawData(rawDataBounds, settings, dataLoader);
    }

    @Override
    public final void loadPartialArgb32Pixels(Rectangle rectangle, IPartialArgb32PixelLoader dataLoader) {
        loadSourcePixels();
        cachedLoader.loadPartialArgb32Pixels(rectangle, dataLoader);
    }

    @Override
    protected void releaseManagedResources() {
        // Disposes whichever of the two loaders implements IDisposable before the base release
        // runs.
        IDisposable disposable = CastHelper.tryCast(sourceLoader,
                IDisposable.class);
        if (disposable != null) {
            disposable.dispose();
        }

        disposable = CastHelper.tryCast(cachedLoader, IDisposable.class);
        if (disposable != null) {
            disposable.dispose();
        }

        super.releaseManagedResources();
    }

    private void loadSourcePixels() {
        // The unlocked check skips the lock on every call after the copy. The check inside the
        // lock stops a second waiting thread from copying again once the first has finished.
        if (sourceLoader != null) {
            synchronized (lock) {
                if (sourceLoader != null) {
                    // Reads desiredArea from the source piece by piece and writes each piece into
                    // the cached loader.
                    RectangleProcessing.processArea(desiredArea, new PixelLoaderProcessor(sourceLoader, new PartialPixelSaver(cachedLoader)));

                    if (sourceLoader instanceof IDisposable) {
                        ((IDisposable)sourceLoader).dispose();
                    }

                    // Cleared only after the copy and dispose, so other threads see null only once
                    // the cache is complete.
                    sourceLoader = null;
                }
            }
        }
    }
}
