package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.runtime.ColorSource;

/**
 * Stand-in for the imaging library's base of colour-bearing PSD resources, written from its
 * subclasses in 003_com. They name the layer resource members in two ways (getHeaderId or
 * getSignature, getLength or getDataSize, getVersion or getFormatVersion, writeTo or write);
 * each pair stands for one member, so a subclass overrides one name of each pair and the other
 * name hands on to it. The colour source is the colour mode the colours are stored in.
 */
public abstract class ColorResourceBase extends LayerResource {
    private ColorSource source;

    public ColorSource getSource() {
        return source;
    }

    public void setSource(ColorSource source) {
        this.source = source;
    }

    public int getHeaderId() {
        return 0x3842494D; // '8BIM'
    }

    @Override
    public int getSignature() {
        return getHeaderId();
    }

    public int getLength() {
        return getDataSize();
    }

    @Override
    public int getDataSize() {
        return getLength();
    }

    public int getVersion() {
        return 0;
    }

    @Override
    public int getFormatVersion() {
        return getVersion();
    }

    public void writeTo(StreamContainer stream, int type) {
        write(stream, type);
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeTo(stream, type);
    }

    /** The same as writeHeader. */
    public void saveHeader(StreamContainer stream) {
        writeHeader(stream);
    }
}
