package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.runtime.ColorSource;

import java.util.UUID;

/**
 * Stand-in for the imaging library's PSD resource block, written from its subclasses in 003_com
 * and from DocumentHandler. The adjustment resources keep their body as bytes: by default it is
 * written after the header and padded with zeros to getDataSize(). The placed-layer resources
 * (PlcLRecord, the smart-object documents) also carry the host colour source and a flag given to
 * the constructor, a name, id, type, flags and padding, a descriptor whose items are the entries
 * of the resource, and the placed-layer fields (unique id, page number and count, anti-alias
 * policy, layer type, transformation, warp and descriptor versions, path). getSize() and
 * getDataSize() name one member: a subclass overrides one of them and the other hands on to it.
 * Sizes are worked out when asked, so refreshSize has nothing to keep.
 */
public abstract class ResourceBlock extends LayerResource {
    private byte[] data;
    private ColorSource colorSource;
    private boolean tag;
    private String name = "";
    private int resourceId;
    private int type;
    private int flags;
    private int padding;
    private int state;
    private DescriptorBlock descriptor = new DescriptorBlock(ClassIdentifier.createNull(), "", ClassIdentifier.createNull(), new ChildBlock[0]);
    private ChildBlock[] entries = new ChildBlock[0];
    private ChildBlock[] childBlocks = new ChildBlock[0];
    private UUID uniqueId = UUID.randomUUID();
    private int pageNumber = 1;
    private int totalPages = 1;
    private int antiAliasPolicy;
    private int placedLayerType;
    private double[] transformation = new double[8];
    private int warpVersion;
    private int descriptorVersion = 16;
    private String path = "";

    protected ResourceBlock() {
    }

    protected ResourceBlock(ColorSource host, boolean tag) {
        this.colorSource = host;
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public ColorSource getColorSource() {
        return colorSource;
    }

    public void setColorSource(ColorSource colorSource) {
        this.colorSource = colorSource;
    }

    public boolean getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public DescriptorBlock getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(DescriptorBlock descriptor) {
        this.descriptor = descriptor;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getAntiAliasPolicy() {
        return antiAliasPolicy;
    }

    public int getPlacedLayerType() {
        return placedLayerType;
    }

    public double[] getTransformation() {
        return transformation;
    }

    public int getWarpVersion() {
        return warpVersion;
    }

    public int getDescriptorVersion() {
        return descriptorVersion;
    }

    public String getPath() {
        return path;
    }

    public int getVersion() {
        return 0;
    }

    public ChildBlock[] getEntries() {
        return entries;
    }

    public void setEntries(ChildBlock[] entries) {
        this.entries = entries;
    }

    /** The entries that the descriptor holds. */
    public ChildBlock[] loadEntries() {
        return getDescriptor().getItems();
    }

    /** Reads the entries again from the descriptor. */
    public void reload() {
        setEntries(loadEntries());
    }

    public ChildBlock[] getChildBlocks() {
        return childBlocks;
    }

    /** The child blocks become the entries that are set (null entries are dropped). */
    public void refreshChildBlocks() {
        ChildBlock[] source = entries == null ? new ChildBlock[0] : entries;
        java.util.List<ChildBlock> blocks = new java.util.ArrayList<>();
        for (ChildBlock entry : source) {
            if (entry != null) {
                blocks.add(entry);
            }
        }
        childBlocks = blocks.toArray(new ChildBlock[0]);
    }

    public void refreshSize() {
    }

    public int getSize() {
        return getDataSize();
    }

    @Override
    public int getDataSize() {
        return getSize();
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        int length = 0;
        if (data != null) {
            stream.write(data);
            length = data.length;
        }
        if (getDataSize() > length) {
            stream.write(new byte[getDataSize() - length]);
        }
    }

    /** Refuses data whose first bytes are not the given Latin-1 tag. */
    public static void validate(byte[] fragment, String expected, String message) {
        if (!new String(fragment, java.nio.charset.StandardCharsets.ISO_8859_1).equals(expected)) {
            throw new com.aspose.imaging.coreexceptions.imageformats.PsdImageException(message);
        }
    }

    /** Refuses a value other than the expected one. */
    public static void validate(int value, int expected, String message) {
        if (value != expected) {
            throw new com.aspose.imaging.coreexceptions.imageformats.PsdImageException(message);
        }
    }
}
