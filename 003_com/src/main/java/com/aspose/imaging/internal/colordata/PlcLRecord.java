package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BitConverter;
import com.aspose.imaging.internal.io.StreamHelper;
import com.aspose.imaging.internal.runtime.ColorSource;

/**
 * <p>plcL resource.</p>
 */
public class PlcLRecord extends ResourceBlock
{
    /**
     * Code of this instance.
     */
    public static final int typeId = 1349274724;

    /**
     * Tag of this instance.
     */
    public static final String tag = "plcL";

    /**
     * <p>Initializes a new instance of the <see cref="PlcLRecord"/> class.</p>
     *
     * @param host      Container instance.
     * @param resSource Flag passed to the base resource.
     */
    public PlcLRecord(ColorSource host, boolean resSource)
    {
        super(host, resSource);
    }

    /**
     * <p>Initializes a new instance of the <see cref="PlcLRecord"/> class.</p>
     */
    public PlcLRecord()
    {
    }

    /**
     * <p>Gets signature of the structure.</p>
     *
     * @return Code of entity.
     */
    @Override
    public int getSignature()
    {
        return 0x3842494D;
    }

    /**
     * <p>Gets Id of the resource.</p>
     *
     * @return Resource id.
     */
    @Override
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * <p>Gets size of the resource in bytes.</p>
     *
     * @return Resource size.
     */
    @Override
    public int getSize()
    {
        // The size is 133 fixed bytes plus the path string, 4 more bytes and the descriptor. Null
        // child entries add nothing.
        int result = 133 + StreamHelper.getStringSize(getPath()) + 4 + getDescriptor().getSize();

        if (getChildBlocks() != null)
        {
            for (ChildBlock entry : getChildBlocks())
            {
                if (entry != null)
                {
                    result += entry.getSize();
                }
            }
        }

        // The returned size is the one passed through alignSize, not the raw sum.
        return BlockLengthHelper.alignSize(result);
    }

    /**
     * <p>Gets version of the resource.</p>
     *
     * @return Resource version.
     */
    @Override
    public int getVersion()
    {
        return 6;
    }

    /**
     * <p>Gets array of the entries that defines resource structure.</p>
     *
     * @return Array of the entries.
     */
    @Override
    public ChildBlock[] getEntries()
    {
        return super.getEntries();
    }

    /**
     * <p>Sets array of the entries that defines resource structure.</p>
     *
     * @param value Array of the entries.
     */
    @Override
    public void setEntries(ChildBlock[] value)
    {
        super.setEntries(value);
        // refreshSize comes after refreshChildBlocks because getSize sums getChildBlocks(). The
        // size must reflect the new children.
        refreshChildBlocks();
        refreshSize();
    }

    /**
     * <p>Writes specified object into specified .</p>
     *
     * @param stream    Stream.
     * @param byteOrder - defines how multibyte data will be written.
     */
    @Override
    public void write( StreamContainer stream,
                       int byteOrder)
    {
        writeHeader(stream);
        long startPos = stream.getPosition();
        // The tag is written as a fixed 4-character field.
        StreamHelper.writeFixedString(stream, tag, 4);
        stream.write(BitConverter.getBytes(getFormatVersion()));
        StreamHelper.writeValue(stream, getUniqueId().toString());
        stream.write(BitConverter.getBytes(getPageNumber()));
        stream.write(BitConverter.getBytes(getTotalPages()));
        stream.write(BitConverter.getBytes(getAntiAliasPolicy()));
        stream.write(BitConverter.getBytes(getPlacedLayerType()));

        double[] values = getTransformation();
        // The transform is written only when it has exactly 8 doubles (8×8 = 64 bytes). Otherwise
        // 64 zero bytes keep the later fields at the same offsets.
        if (values != null && values.length == 8)
        {
            for (double value : values)
            {
                stream.write(BitConverter.getBytes(value));
            }
        }
        else
        {
            stream.write(new byte[64]);
        }

        stream.write(BitConverter.getBytes(getWarpVersion()));
        stream.write(BitConverter.getBytes(getDescriptorVersion()));
        StreamHelper.writeString(stream, getPath());
        stream.write(new byte[3]);
        StreamHelper.writeValue(stream, getDescriptor().getValue());

        ChildBlock[] entries = getChildBlocks();
        if (entries != null)
        {
            stream.write(BitConverter.getBytes(entries.length));
            for (ChildBlock entry : entries)
            {
                entry.write(stream);
            }
        }
        else
        {
            // Without child blocks, a zero Int32 count is still written, so the count field is
            // always present.
            stream.write(new byte[4]);
        }

        BlockLengthHelper.writeLength(stream, startPos);
    }

    /**
     * <p>Reloads structure.</p>
     */
    @Override
    public void reload()
    {
        // Goes through setEntries so that the child blocks and size are refreshed along with the
        // entries.
        setEntries(loadEntries());
    }
}
