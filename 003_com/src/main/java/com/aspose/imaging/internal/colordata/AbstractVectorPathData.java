/*
 * Exposes a set of vector path records as a layer resource. Every path and flag accessor delegates
 * to a single VectorPathDataImpl, which also produces the serialized bytes. The class keeps a byte
 * snapshot of that serialization, taken from the constructor argument or by captureState, and
 * isModified compares a fresh serialization against it. write emits the shared header, then the
 * current serialization, then hands the body's start position to BlockLengthHelper. The accessors
 * are final, while the signature, size, format version and write can be overridden by subclasses.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.fileformats.core.vectorpaths.IVectorPathData;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.vectorpaths.VectorPathDataImpl;

/**
 * Represents  vector path data
 */
public abstract class AbstractVectorPathData extends LayerResource implements IVectorPathData {
    /**
     * Owns the parsed path state; every accessor and both serialization paths read from it, and
     * being final it is never replaced after construction.
     */
    private final VectorPathDataImpl pathData;
    /**
     * Baseline for isModified, set by both constructors: to the given array or to a serialization
     * of the empty path data.
     */
    private byte[] originalBytes;

    /// <summary>
    /// Initializes a new instance of the <see cref="AbstractVectorPathData"/> class.
    /// </summary>
    /// <param name="data">The data.</param>
    protected AbstractVectorPathData(final byte[] data) {
        // The array reference is kept as is, so later changes the caller makes to data also change
        // the baseline isModified compares against.
        originalBytes = data;
        pathData = new VectorPathDataImpl(data);
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="AbstractVectorPathData"/> class.
    /// </summary>
    protected AbstractVectorPathData() {
        pathData = new VectorPathDataImpl();
        // Takes the baseline from the empty path data right away; without it originalBytes would
        // stay null and isModified would fail on its first length check.
        captureState();
    }

    /**
     * Gets the paths.
     *
     * @return The paths.
     */
    @Override
    public final VectorPathRecord[] getPaths() {
        return pathData.getPaths();
    }

    /**
     * <p>Sets the paths.</p>
     *
     * @param value The paths.
     */
    @Override
    public final void setPaths(final VectorPathRecord[] value) {
        pathData.setPaths(value);
    }

    @Override
    public final int getVersion()
    {
        // A stored version of 0 is reported as 3 when the format version is 6. Since
        // getFormatVersion can be overridden, a subclass returning another value gets the stored 0
        // back. For example, stored 0 with format 6 gives 3, and stored 2 gives 2.
        if (pathData.getVersion() == 0 && this.getFormatVersion() == 6)
        {
            return 3;
        }
        else
        {
            return pathData.getVersion();
        }
    }

    @Override
    public final void setVersion(int value)
    {
        pathData.setVersion(value);
    }

    @Override
    public final boolean isDisabled()
    {
        return pathData.isDisabled();
    }

    @Override
    public final void setDisabled(boolean value)
    {
        pathData.setDisabled(value);
    }

    @Override
    public final boolean isNotLinked()
    {
        return pathData.isNotLinked();
    }

    @Override
    public final void setNotLinked(boolean value)
    {
        pathData.setNotLinked(value);
    }

    @Override
    public final boolean isInverted()
    {
        return pathData.isInverted();
    }

    @Override
    public final void setInverted(boolean value)
    {
        pathData.setInverted(value);
    }

    @Override
    public int getSignature() {
        return 943868237;
    }

    @Override
    public int getDataSize() {
        return pathData.getLength();
    }

    @Override
    public int getFormatVersion() {
        return 6;
    }

    @Override
    public void write(StreamContainer streamContainer, int type) {
        writeHeader(streamContainer);

        // Marks where the body starts, just after the header, and is passed to the block length
        // step once the body is written.
        long initialPosition = streamContainer.getPosition();

        streamContainer.write(pathData.toByteArray());

        BlockLengthHelper.writeBlockLength(streamContainer, initialPosition);
    }

    /**
     * To determine if path was modified or not
     *
     * @return True if path was modified
     */
    public final boolean isModified() {
        byte[] newBytes = pathData.toByteArray();

        // A length difference decides the answer without a scan; equal lengths fall through to a
        // byte-by-byte comparison that stops at the first mismatch.
        if (originalBytes.length != newBytes.length)
        {
            return true;
        }

        for (int i = 0; i < newBytes.length; i++)
        {
            if (newBytes[i] != originalBytes[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * To capture the state of iPath
     */
    public final void captureState() {
        // Resets the baseline to the current serialization, so an unchanged path then compares
        // equal in isModified.
        originalBytes = pathData.toByteArray();
    }
}
