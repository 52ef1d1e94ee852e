/*
 * Serializes one layer description in big-endian order: write emits the name, then a channel
 * header built by writeChannelHeader, then the extra bounds and the blending info, while
 * getDataSize predicts the byte count from the same fields. getDataSize and writeChannelHeader
 * compute the missing-channel padding with the same formula, so a layout change must be made in
 * both. All fields are final, but the channel objects are shared with the caller, and the getters
 * return the record's own rectangles.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.layertransform.ChannelInfo;
import com.aspose.imaging.internal.streams.StreamHelper;

public final class LayerRecord {
    private final String name;
    private final Rectangle bounds = new Rectangle();
    private final int blendMode;
    private final int channelCount;
    private final ChannelInfo[] channelInfos;
    private final ChannelInfo mask;
    private final Rectangle extraBounds = new Rectangle();
    private final ChannelInfo blendingInfo;

    /**
     * Both rectangles are copied with CloneTo, while the channel array, the mask and the blending
     * info are kept by reference. name, channelInfos and blendingInfo must be non-null because
     * getDataSize and write dereference them; mask may be null.
     */
    public LayerRecord(String name, Rectangle bounds, int blendMode, int channelCount, ChannelInfo[] channelInfos, ChannelInfo mask, Rectangle extraBounds, ChannelInfo blendingInfo) {
        this.name = name;
        bounds.CloneTo(this.bounds);
        this.blendMode = blendMode;
        this.channelCount = channelCount;
        this.channelInfos = channelInfos;
        this.mask = mask;
        extraBounds.CloneTo(this.extraBounds);
        this.blendingInfo = blendingInfo;
    }

    public int getDataSize() {
        int fullSize = 0;
        fullSize += 4 + this.name.length();
        fullSize++; // name null term

        fullSize += 8;
        fullSize += 16; // bounds

        fullSize += 4;
        fullSize += 4; //Channel count
        ChannelInfo[] chInfos = this.getChannelInfos();
        for (ChannelInfo info : chInfos) {
            fullSize += 12 + info.getSize();
        }
        //Now fullSize must be [fullSize] + size of missing channels (not all channels can have its info definition in the file)
        int missingChannelsHeaderSize = (channelCount * 4) - (4 * (this.getChannelInfos().length)) + 4; // missing channels + end of channels mask

        fullSize += missingChannelsHeaderSize;

        fullSize += 4;
        // A null mask adds nothing beyond the 4-byte mask sign above; otherwise it adds the mask
        // data plus an 8-byte flag and size prefix.
        fullSize += this.mask != null ? this.mask.getSize() + 8 : 0;

        fullSize++;
        fullSize += 16;

        fullSize += this.blendingInfo.getSize() + 8;

        return fullSize;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the record's own rectangle rather than a new clone.
     */
    public Rectangle getBounds() {
        return this.bounds;
    }

    public int getBlendMode() {
        return this.blendMode;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public ChannelInfo[] getChannelInfos() {
        return this.channelInfos;
    }

    public ChannelInfo getMask() {
        return this.mask;
    }

    public Rectangle getExtraBounds() {
        return this.extraBounds;
    }

    public ChannelInfo getBlendingInfo() {
        return this.blendingInfo;
    }

    public void write(StreamContainer stream) {
        StreamHelper.writePascalString(stream, this.name);

        // Three zero bytes follow the Pascal-string name, before the channel header.
        stream.write(new byte[3]);
        this.writeChannelHeader(stream);

        // A flag byte of 1 comes before the extra bounds, which are written top, left, bottom,
        // right like the main bounds.
        stream.writeByte((byte) 1);
        stream.write(BigEndianConverter.getBytes(this.extraBounds.getTop()));
        stream.write(BigEndianConverter.getBytes(this.extraBounds.getLeft()));
        stream.write(BigEndianConverter.getBytes(this.extraBounds.getBottom()));
        stream.write(BigEndianConverter.getBytes(this.extraBounds.getRight()));
        // The blending info gets an unsigned 32-bit prefix taken from getSize, so getSize has to
        // match what blendingInfo.write emits.
        stream.write(BigEndianConverter.getUInt32Bytes((long) this.blendingInfo.getSize()));
        this.blendingInfo.write(stream);
    }

    private void writeChannelHeader(StreamContainer stream) {
        stream.writeByte((byte) 1);
        ChannelInfo[] chInfos = this.getChannelInfos();
        // The length written first covers the bounds, blend mode, channel count, channel entries,
        // padding and mask, but not itself or the leading flag byte.
        long layerChInfoSize = 24;  // 16 bounds + 4 blend mode + 4 channel count
        for (ChannelInfo info : chInfos) {
            layerChInfoSize += 12 + info.getSize();
        }
        //Residual bytes for other channels
        int missingChannelsHeaderSize = (this.channelCount * 4) - (4 * (this.getChannelInfos().length)) + 4; // missing channels + end of channels mask
        layerChInfoSize += missingChannelsHeaderSize;

        layerChInfoSize += 4; //Mask sign

        layerChInfoSize += this.mask != null ? this.mask.getSize() + 8 : 0;


        stream.write(BigEndianConverter.getUInt32Bytes(layerChInfoSize));
        stream.write(BigEndianConverter.getBytes(this.bounds.getTop()));
        stream.write(BigEndianConverter.getBytes(this.bounds.getLeft()));
        stream.write(BigEndianConverter.getBytes(this.bounds.getBottom()));
        stream.write(BigEndianConverter.getBytes(this.bounds.getRight()));
        stream.write(BigEndianConverter.getBytes(this.blendMode));
        stream.write(BigEndianConverter.getBytes(this.channelCount));

        for (ChannelInfo info : this.getChannelInfos()) {
            // Each channel entry is a flag word of 1, then its unsigned 32-bit size, then the
            // channel data.
            stream.write(BigEndianConverter.getBytes(1));
            int ic = info.getSize();
            stream.write(BigEndianConverter.getUInt32Bytes((long) ic));
            info.write(stream);
        }
        // Zero-filled space for channels that have no info entry, sized the same way as in
        // getDataSize.
        stream.write(new byte[missingChannelsHeaderSize]);
        // Mask sign: a 1 followed by the size and the data when a mask exists, otherwise a single
        // 0 word.
        if (this.mask != null) {
            stream.write(BigEndianConverter.getBytes(1));
            stream.write(BigEndianConverter.getUInt32Bytes((long) this.mask.getSize()));
            this.mask.write(stream);
        } else {
            stream.write(BigEndianConverter.getBytes(0));
        }
    }
}
