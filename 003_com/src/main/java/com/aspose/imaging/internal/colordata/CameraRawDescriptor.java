/*
 * Models a descriptor resource block whose seven named child blocks, four integers and three
 * booleans, live in a dictionary keyed by identifier name. The constructor builds the defaults
 * through initEntries, then sets means to 127 and version to 1, and each typed accessor casts the
 * entry for its key. getDataSize and write must agree. write emits a fixed prefix, then the seven
 * keyed blocks in keys order, then any extra blocks from addEntry, and finally patches the length.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.descriptor.BooleanBlock;
import com.aspose.imaging.internal.descriptor.IntegerBlock;
import com.aspose.imaging.internal.streams.StreamHelper;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.Dictionary;

import java.util.Arrays;
import java.util.Iterator;

public class CameraRawDescriptor extends ResourceBlock
{
    /**
     * Fixes the write order of the built-in entries. The first four become IntegerBlocks and the
     * last three BooleanBlocks, so reordering changes both the block types and the output order.
     */
    private String[] keys = { "Vrsn", "Brgh", "Cntr", "means", "Lab ", "useLegacy", "Auto" };
    private Dictionary<String, ChildBlock> entries;

    public CameraRawDescriptor()
    {
        entries = new Dictionary<String, ChildBlock>(7);
        initEntries();
        setMeans(127);
        setVersion(1);
    }

    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }

    @Override
    public int getLengthFieldSize()
    {
        return 6;
    }

    public final int getVersion()
    {
        // Throws ClassCastException if addEntry has replaced this key with a block of another
        // type.
        return ((IntegerBlock) entries.get_Item("Vrsn")).getValue();
    }

    public final void setVersion(int value)
    {
        ((IntegerBlock) entries.get_Item("Vrsn")).setValue(value);
    }

    public final int getBrightness()
    {
        return ((IntegerBlock) entries.get_Item("Brgh")).getValue();
    }

    public final void setBrightness(int value)
    {
        ((IntegerBlock) entries.get_Item("Brgh")).setValue(value);
    }

    public final int getContrast()
    {
        return ((IntegerBlock) entries.get_Item("Cntr")).getValue();
    }

    public final void setContrast(int value)
    {
        ((IntegerBlock) entries.get_Item("Cntr")).setValue(value);
    }

    public final int getMeans()
    {
        return ((IntegerBlock) entries.get_Item("means")).getValue();
    }

    public final void setMeans(int value)
    {
        ((IntegerBlock) entries.get_Item("means")).setValue(value);
    }

    public final boolean isLab()
    {
        return ((BooleanBlock) entries.get_Item("Lab ")).getValue();
    }

    public final void setLab(boolean value)
    {
        ((BooleanBlock) entries.get_Item("Lab ")).setValue(value);
    }

    public final boolean isUseLegacy()
    {
        return ((BooleanBlock) entries.get_Item("useLegacy")).getValue();
    }

    public final void setUseLegacy(boolean value)
    {
        ((BooleanBlock) entries.get_Item("useLegacy")).setValue(value);
    }

    public final boolean isAuto()
    {
        return ((BooleanBlock) entries.get_Item("Auto")).getValue();
    }

    public final void setAuto(boolean value)
    {
        ((BooleanBlock) entries.get_Item("Auto")).setValue(value);
    }

    @Override
    public int getDataSize()
    {
        // Size of the fixed prefix that write emits before the entries. The 8 matches
        // ClassIdentifier("null"), which is four zero bytes plus four ASCII bytes, and the two 4s
        // are the int32 values written on either side of it.
        int res = 4 + 6 + 8 + 4;
        if (entries != null)
        {
            Iterator iterator = entries.getValues().iterator();
            try
            {
                while (iterator.hasNext())
                {
                    ChildBlock entry = (ChildBlock)iterator.next();
                    // Null values add nothing, and the total is padded by
                    // BlockLengthHelper.padLength afterwards.
                    if (entry != null)
                    {
                        res += entry.getSize();
                    }
                }
            }
            finally
            {
                ((IDisposable)iterator).dispose();
            }
        }

        return BlockLengthHelper.padLength(res);
    }

    @Override
    public void write(StreamContainer container, int lengthFieldSize)
    {
        writeHeader(container);
        // Marks the position just after the header, so writeLength can fill in the number of bytes
        // written since.
        long offset = container.getPosition();
        container.write(BigEndianBitConverter.int32ToBytes(16));
        StreamHelper.writeString(container, "\0");
        new ClassIdentifier("null").write(container);
        container.write(BigEndianBitConverter.int32ToBytes(entries.size()));
        String[] orderedKeys = keys;
        int keyCount = orderedKeys.length;

        // initEntries puts all seven keys in place, so each lookup finds a block. A block that
        // addEntry stored under one of these names is written here, in its keys slot.
        for (int index = 0; index < keyCount; ++index)
        {
            String key = orderedKeys[index];
            entries.get_Item(key).write(container);
        }

        Iterator iterator = entries.getValues().iterator();
        try
        {
            while (iterator.hasNext())
            {
                ChildBlock entry = (ChildBlock)iterator.next();
                // Skips blocks already written in the keyed loop, so each block is written exactly
                // once.
                if (entry != null && !Arrays.asList(keys).contains(entry.getIdentifier().getName()))
                {
                    entry.write(container);
                }
            }
        }
        finally
        {
            ((IDisposable)iterator).dispose();
        }

        BlockLengthHelper.writeLength(container, offset);
    }

    public final void addEntry(ChildBlock block)
    {
        // Keyed by the identifier's name, so a block with an existing name replaces the old one
        // and the entry count that write emits stays the same.
        entries.set_Item(block.getIdentifier().getName(), block);
    }

    private void initEntries()
    {
        int i;
        String key;
        // Indices 0 to 3 of keys get IntegerBlocks and 4 to 6 get BooleanBlocks. Each identifier
        // is built from its key, so 4-byte names are written fixed-length and the others with a
        // length prefix.
        for (i = 0; i < 4; ++i)
        {
            key = keys[i];
            entries.addItem(key, new IntegerBlock(new ClassIdentifier(key)));
        }

        for (i = 4; i < 7; ++i)
        {
            key = keys[i];
            entries.addItem(key, new BooleanBlock(new ClassIdentifier(key)));
        }
    }

    private static final int PADDING = 16;
    public static final int TYPE_ID = 0x43674564;
}
