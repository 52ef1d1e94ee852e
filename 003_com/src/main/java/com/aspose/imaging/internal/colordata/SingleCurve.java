package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.exceptions.ArgumentException;
import com.aspose.imaging.internal.text.Encoding;

/**
 * Curve data holding 256 point values per channel
 */
public final class SingleCurve extends CurveBase {
    // Constants
    private static final short VERSION = 1;
    private static final short TAGGED_VERSION = 3;

    /**
     * One value per possible byte index, so index & 0xff always lands inside a channel array.
     */
    private static final int POINTS_PER_CHANNEL = 256;

    // Variables
    private final byte[][] channels;

    /**
     * Initializes the new instance
     *
     * @param curveCount Count of curves
     */
    public SingleCurve(int curveCount) {
        super(curveCount);
        // Every channel starts as the identity curve, where each point equals its index.
        // hasChannelData treats that as having no data.
        channels = createChannels(curveCount);

    }

    /**
     * Counts only active channels. For example, two changed channels give 2 + 4 + 2 * 256 = 518
     * bytes.
     */
    @Override
    public int getDataLength() {
        // version + channel mask + points
        return 2 + 4 + countActiveChannels() * POINTS_PER_CHANNEL;
    }

    /**
     * Each active channel also carries a 2-byte index. For example, two changed channels give 4 +
     * 2 + 4 + 2 * 258 = 526 bytes.
     */
    @Override
    public int getFullLength() {
        // tag + version + curve count + indexed points
        return 4 + 2 + 4 + countActiveChannels() * (POINTS_PER_CHANNEL + 2);
    }

    /**
     * Sets some value to the point in channel
     *
     * @param channel Index of the channel
     * @param index   Index of the point (0-255)
     * @param value   New value to set
     */
    public final void setPoint(int channel, byte index, byte value) {
        // The mask turns signed bytes -128..-1 into points 128..255.
        channels[channel][index & 0xff] = value;
    }

    /**
     * Gets the value from point in channel
     *
     * @param channel Index of the channel
     * @param index   Index of the point (0-255)
     * @return Value of point
     */
    public final byte getPoint(int channel, byte index) {
        return channels[channel][index & 0xff];
    }

    /**
     * Sets the point with the given index in channel to a value equal to that index
     *
     * @param channel Index of the channel
     * @param index   Index of the point (0-255)
     */
    public final void setPoint(int channel, byte index) {
        // A channel whose every point was reset this way counts as unchanged again and is left out
        // of the output.
        channels[channel][index & 0xff] = index;
    }

    /**
     * Sets the channel to the new array
     *
     * @param channel Index of the channel
     * @param bytes   Byte array to set
     */
    public final void setChannel(int channel, byte[] bytes) {
        if (bytes.length != POINTS_PER_CHANNEL)
            throw new ArgumentException("To set Whole Channel value you should use byte array " +
                    "with length = " + POINTS_PER_CHANNEL);
        // The array is kept as given, so later writes to the caller's array change this curve.
        channels[channel] = bytes;
    }

    @Override
    public byte[] toBytes() {
        // Point data starts after the 2-byte version and the 4-byte channel mask.
        int pos = 6;
        byte[] data = new byte[getDataLength()];
        //version
        BigEndianConverter.writeBytes(VERSION, data, 0);
        //points maps
        BigEndianConverter.writeBytes(getChannelMask(), data, 2);
        //points include trailing
        for (int i = 0; i < channels.length; i++) {
            // Identity channels are skipped here, and their mask bits are clear. parseData relies
            // on channels appearing in ascending index order.
            if (hasChannelData(i)) {
                byte[] pointsData = channels[i];
                System.arraycopy(pointsData, 0, data, pos, pointsData.length);
                pos += pointsData.length;
            }
        }
        return data;
    }

    @Override
    public byte[] toTaggedBytes() {
        // Layout is the "Crv " tag, a 2-byte version, a 4-byte active count, then an index and 256
        // points per active channel.
        byte[] data = Encoding.getEncoding("Latin1").getBytes("Crv ");

        // tag + version + curve count
        int pos = data.length + 2 + 4;

        byte[] buffer = new byte[getFullLength()];

        System.arraycopy(data, 0, buffer, 0, data.length);
        data = BigEndianConverter.getBytes(TAGGED_VERSION);
        System.arraycopy(data, 0, buffer, 4, data.length);

        // This count matches the number of blocks written below, because both use hasChannelData.
        data = BigEndianConverter.getBytes(countActiveChannels());
        System.arraycopy(data, 0, buffer, 6, data.length);

        // The scratch block is reused for every channel. Each pass overwrites the index and all
        // 256 points, so nothing stale carries over.
        byte[] points = new byte[POINTS_PER_CHANNEL + 2];
        int channelCount = getChannelCount();
        for (short i = 0; i < channelCount; i++) {
            if (!hasChannelData(i)) {
                continue;
            }

            byte[] channelData = channels[i];
            data = BigEndianConverter.getBytes(i);
            System.arraycopy(data, 0, points, 0, data.length);
            System.arraycopy(channelData, 0, points, 2, channelData.length);
            // skipped channels take no space
            System.arraycopy(points, 0, buffer, pos, points.length);
            pos += points.length;
        }
        return buffer;
    }

    @Override
    public byte[][] getChannelData() {
        // Only the outer array is new. The inner channel arrays are shared, so edits to them
        // change this curve.
        byte[][] copy = new byte[getCurveCount()][];
        System.arraycopy(channels, 0, copy, 0, copy.length);

        return copy;
    }

    /**
     * Expects the toBytes layout. The version is skipped, not checked. Channels whose mask bit is
     * clear keep their current points. Input that is too short makes the copy throw.
     */
    @Override
    public void parseData(byte[] data) {
        int pos = 0;

        //points map
        int mask = BigEndianConverter.toInt32(data, pos + 2);
        // version + channel mask
        pos += 6;

        //points include trailing
        for (int i = 0, curveCount = getCurveCount(); i < curveCount; i++) {
            if (hasChannel(mask, i)) {
                byte[] pointsData = new byte[POINTS_PER_CHANNEL];
                System.arraycopy(data, pos, pointsData, 0, pointsData.length);
                pos += pointsData.length;
                channels[i] = pointsData;
            }
        }
    }

    /**
     * A channel has data only if some point differs from its own index. The unsigned compare makes
     * stored bytes -128..-1 match indices 128..255.
     */
    @Override
    protected boolean hasChannelData(int channelIndex) {
        byte[] data = channels[channelIndex];
        for (int i = 0; i < data.length; i++) {
            if ((data[i] & 0xff) != i) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected int getChannelCount() {
        return channels.length;
    }

    /**
     * Sizes are computed before writing, so this must agree with the channels that toBytes and
     * toTaggedBytes emit.
     */
    private int countActiveChannels() {
        int res = 0;
        for (int i = 0, channelCount = getChannelCount(); i < channelCount; i++) {
            if (hasChannelData(i)) {
                res++;
            }
        }

        return res;
    }
}
