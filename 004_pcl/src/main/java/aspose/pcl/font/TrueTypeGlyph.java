/*
 * Holds one TrueType character's data, key and checksum, plus further glyph data by key for a
 * keyed character.
 */
package aspose.pcl.font;

import java.util.HashMap;
import java.util.Map;

/**
 * A TrueType character: its glyph data under a glyph key. A keyed character (code 65535) holds
 * extra glyphs by key.
 */
public class TrueTypeGlyph extends SoftFontCharacter
{
    private short dataLength;
    /**
     * Starts at -1, so a glyph never given a key differs from one keyed 0.
     */
    private short key = -1;
    private byte checksum;
    private byte[] data;
    private boolean keyed;
    private final Map<Short, byte[]> keyedData = new HashMap<Short, byte[]>();

    public TrueTypeGlyph(SoftFontHeaderFormat format)
    {
        super(format);
    }

    public void setDataLength(short dataLength)
    {
        this.dataLength = dataLength;
    }

    public short getKey()
    {
        return key;
    }

    public void setKey(short key)
    {
        this.key = key;
    }

    public void setChecksum(byte checksum)
    {
        this.checksum = checksum;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public boolean isKeyed()
    {
        return keyed;
    }

    public void setKeyed(boolean keyed)
    {
        this.keyed = keyed;
    }

    public Map<Short, byte[]> getKeyedData()
    {
        return keyedData;
    }

    /**
     * A repeated key replaces the earlier bytes, since the HashMap keeps one entry per key.
     * getKeyedData returns this same live map.
     */
    public void putKeyedData(short key, byte[] glyphData)
    {
        keyedData.put(key, glyphData);
    }

    @Override
    public boolean isComplete()
    {
        // Uses the declared dataLength, not the data array: dataLength 120 with 80 bytes loaded
        // gives false, and 120 loaded gives true.
        return getLoadedLength() >= dataLength;
    }
}
