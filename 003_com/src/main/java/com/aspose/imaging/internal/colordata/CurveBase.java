package com.aspose.imaging.internal.colordata;

/**
 * Base for curve blocks. A channel with identity points is treated as absent and is left out of
 * masks and counts.
 */
public abstract class CurveBase {
    // Variables
    private int curveCount;
    
    /**
     * Initializes the new instance
     * 
     * @param curveCount Count of curves
     */
    public CurveBase(int curveCount)
    {
        this.curveCount = curveCount; 
    }
    
    public final int getCurveCount()
    {
        return this.curveCount;
    }
    
    public abstract int getDataLength();
    public abstract int getFullLength();

    /**
     * Create default channels
     * 
     * @param countCurves Channels count
     * @return Array of default 256-points channels
     */
    public static byte[][] createChannels(int countCurves)
    {
        byte[][] channels = new byte[countCurves][];
        // A single identity template is built once and cloned for each channel, so no two channels
        // share an array.
        byte[] points = new byte[256];
        for (int i = 0; i < points.length; i++)
        {
            // Values 128..255 wrap to negative bytes. Readers recover them with & 0xff.
            points[i] = (byte)i;
        }
        for(int i = 0; i < countCurves; i++)
        {
            channels[i] = points.clone();
        }
        return channels;
    }
    
    /**
     * Checks for channel presence by map
     * 
     * @param mask Map of the channels
     * @param index Index of the channel
     * @return True if channel is present, false if not
     */
    public static boolean hasChannel(int mask, int index)
    {
        // The bit is cut to one byte, so channels 0 to 7 map to bits 0x01 to 0x80. For example,
        // index 2 tests 0x04, which mask 0x05 has set.
        return (mask & ((byte)(1<<index) & 0xff)) == ((byte)(1<<index) & 0xff);
    }
    
    /**
     * Gets the curve data as byte array
     * 
     * @return All possible non-tagged data as byte array
     */
    public abstract byte[] toBytes();
    
    /**
     * Gets the tagged data as byte array
     * 
     * @return All possible tagged data as byte array
     */
    public abstract byte[] toTaggedBytes();
    
    /**
     * Returns the channels information as array of arrays
     * 
     * @return Arrays of arrays with channels information
     */
    public abstract byte[][] getChannelData();
    
    /**
     * Gets the curve data as byte array (tagged and non-tagged)
     * 
     * @return All possible Curves block data
     */
    public final byte[] toCombinedBytes()
    {
        // The untagged block is followed directly by the tagged one with no padding. The total is
        // getDataLength() + getFullLength().
        byte[] data = toBytes();
        byte[] taggedData = toTaggedBytes();
        
        byte[] result = new byte[data.length + taggedData.length];
        
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(taggedData, 0,
                         result, data.length, taggedData.length);
        
        return result;
    }
    
    /**
     * Get the channel bit mask
     * 
     * @return Channel bit mask
     */
    public final int getChannelMask()
    {
        int mask = 0;
        for (int i = 0, channelCount = getChannelCount(); i < channelCount; i++) {
            if (this.hasChannelData(i)) {
                // For example, if channels 0 and 2 have changed points, the mask is 0x01 | 0x04 =
                // 0x05.
                mask |= (byte)(1<<i) & 0xff;
            }
        }

        return mask;
    }
    
    protected abstract boolean hasChannelData(int channelIndex);
    protected abstract int getChannelCount();
    
    public abstract void parseData(byte[] data);
}
