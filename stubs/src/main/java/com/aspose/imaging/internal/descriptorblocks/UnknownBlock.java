package com.aspose.imaging.internal.descriptorblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;

/**
 * Stand-in for the imaging library's unknown descriptor item, written from its callers in
 * 003_com: an item the block factory does not read. The handlers take its key and the 4 bytes
 * after it (kept here as an int) and nothing more, so it writes back exactly those.
 */
public class UnknownBlock extends ChildBlock {
    private final int osType;

    public UnknownBlock(ClassIdentifier key, int osType) {
        super(key);
        this.osType = osType;
    }

    @Override
    public int getOsType() {
        return osType;
    }

    @Override
    public int getValueLength() {
        return 0;
    }

    @Override
    public void writeValue(StreamContainer stream) {
    }
}
