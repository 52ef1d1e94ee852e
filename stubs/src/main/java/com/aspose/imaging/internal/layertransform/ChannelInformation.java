package com.aspose.imaging.internal.layertransform;

/**
 * Stand-in for the imaging library's channel information of a PSD layer, written from the calls
 * in 003_com: the channel id (0.. colour channels, -1 transparency, -2 layer mask, -3 user
 * mask), its raw bytes, the compression method (0 raw, 1 RLE) and the bytes as stored.
 */
public class ChannelInformation {
    private short channelId;
    private byte[] rawData;
    private short compressionMethod;
    private byte[] channelData;

    public short getChannelId() {
        return channelId;
    }

    public void setChannelId(short value) {
        channelId = value;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] value) {
        rawData = value;
    }

    public short getCompressionMethod() {
        return compressionMethod;
    }

    public void setCompressionMethod(short value) {
        compressionMethod = value;
    }

    public byte[] getChannelData() {
        return channelData;
    }

    public void setChannelData(byte[] value) {
        channelData = value;
    }
}
