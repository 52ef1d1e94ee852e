package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's PSD descriptor item, written from the calls in 003_com: a
 * key (class identifier), a 4-character type and a value. It is written as the key, the type
 * and the value's bytes; getLength() counts all three.
 */
public abstract class ChildBlock {
    private final ClassIdentifier key;

    protected ChildBlock(ClassIdentifier key) {
        this.key = key;
    }

    public ClassIdentifier getKey() {
        return key;
    }

    public ClassIdentifier getIdentifier() {
        return key;
    }

    public ClassIdentifier getClassIdentifier() {
        return key;
    }

    /** The 4-character type of the value ('long', 'doub', 'Objc', ...) as a big-endian int. */
    public abstract int getOsType();

    /** The bytes of the value alone (a list element is written as its type and value, without a key). */
    public abstract int getValueLength();

    public abstract void writeValue(StreamContainer stream);

    public int getLength() {
        return key.getLength() + 4 + getValueLength();
    }

    public int getSize() {
        return getLength();
    }

    public void write(StreamContainer stream) {
        key.write(stream);
        stream.write(BigEndianConverter.getBytes(getOsType()));
        writeValue(stream);
    }

    /** The same as write. */
    public void save(StreamContainer stream) {
        write(stream);
    }
}
