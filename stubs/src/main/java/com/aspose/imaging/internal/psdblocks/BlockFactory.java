package com.aspose.imaging.internal.psdblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptor.BooleanBlock;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.descriptors.IntegerDescriptor;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.system.io.Stream;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's PSD descriptor item factory, written from the calls in
 * 003_com. It reads one item of an action descriptor (key, 4-character type, value, all
 * big-endian) from the stream's position: 'long', 'doub', 'bool' and 'Objc' items become their
 * typed blocks; the other value types of the format ('TEXT', 'enum', 'UntF', 'UnFl', 'VlLs',
 * 'tdta', 'type', 'GlbC', 'GlbO', 'alis', 'comp') keep their value bytes as read, so they are
 * written back unchanged. For a type it does not know it puts the stream back where the item
 * starts and returns null (the handlers then read the item's head themselves).
 */
public final class BlockFactory {
    private static final int LONG = 0x6C6F6E67;
    private static final int DOUB = 0x646F7562;
    private static final int BOOL = 0x626F6F6C;
    private static final int OBJC = 0x4F626A63;
    private static final int GLBO = 0x476C624F;
    private static final int TEXT = 0x54455854;
    private static final int ENUM = 0x656E756D;
    private static final int UNTF = 0x556E7446;
    private static final int UNFL = 0x556E466C;
    private static final int VLLS = 0x566C4C73;
    private static final int TDTA = 0x74647461;
    private static final int TYPE = 0x74797065;
    private static final int GLBC = 0x476C6243;
    private static final int ALIS = 0x616C6973;
    private static final int COMP = 0x636F6D70;

    private BlockFactory() {
    }

    public static ChildBlock create(Stream stream) {
        StreamContainer container = new StreamContainer(stream);
        long start = container.getPosition();
        ClassIdentifier key = new ClassIdentifier(StreamReader.readIdentifier(container));
        int osType = StreamReader.readInt(container);
        ChildBlock block = readValue(container, key, osType);
        if (block == null) {
            container.seek(start, 0);
        }
        return block;
    }

    private static ChildBlock readValue(StreamContainer container, ClassIdentifier key, int osType) {
        switch (osType) {
            case LONG: {
                IntegerDescriptor block = new IntegerDescriptor(key);
                block.setValue(StreamReader.readInt(container));
                return block;
            }
            case DOUB: {
                DoubleStructure block = new DoubleStructure(key);
                block.setValue(ByteReader.readDouble(StreamReader.readBytes(container, 8), 0));
                return block;
            }
            case BOOL: {
                BooleanBlock block = new BooleanBlock(key);
                block.setValue(StreamReader.readBytes(container, 1)[0] != 0);
                return block;
            }
            case OBJC: {
                String name = readUnicodeString(container);
                ClassIdentifier classId = new ClassIdentifier(StreamReader.readIdentifier(container));
                int count = StreamReader.readInt(container);
                ChildBlock[] items = new ChildBlock[count];
                for (int i = 0; i < count; i++) {
                    items[i] = create(container.getInternalStream());
                    if (items[i] == null) {
                        return null;
                    }
                }
                return new DescriptorBlock(key, name, classId, items);
            }
            default: {
                long valueStart = container.getPosition();
                if (!skipValue(container, osType)) {
                    return null;
                }
                int length = (int) (container.getPosition() - valueStart);
                return new RawValueBlock(key, osType, container.toBytes(valueStart, length));
            }
        }
    }

    private static String readUnicodeString(StreamContainer container) {
        int count = StreamReader.readInt(container);
        return new String(StreamReader.readBytes(container, 2 * count), StandardCharsets.UTF_16BE);
    }

    private static void skip(StreamContainer container, long count) {
        container.seek(container.getPosition() + count, 0);
        if (container.getPosition() > container.getLength()) {
            throw new com.aspose.imaging.coreexceptions.imageformats.PsdImageException("Descriptor item runs past the end of the data.");
        }
    }

    private static void skipIdentifier(StreamContainer container) {
        StreamReader.readIdentifier(container);
    }

    /** Moves past a value of the given type; false for a type it does not know. */
    private static boolean skipValue(StreamContainer container, int osType) {
        switch (osType) {
            case LONG:
                skip(container, 4);
                return true;
            case DOUB:
            case COMP:
                skip(container, 8);
                return true;
            case BOOL:
                skip(container, 1);
                return true;
            case TEXT:
                skip(container, 2L * StreamReader.readInt(container));
                return true;
            case ENUM:
                skipIdentifier(container);
                skipIdentifier(container);
                return true;
            case UNTF:
                skip(container, 12);
                return true;
            case UNFL:
                skip(container, 4);
                skip(container, 8L * StreamReader.readInt(container));
                return true;
            case TDTA:
            case ALIS:
                skip(container, StreamReader.readInt(container) & 0xFFFFFFFFL);
                return true;
            case TYPE:
            case GLBC:
                skip(container, 2L * StreamReader.readInt(container));
                skipIdentifier(container);
                return true;
            case OBJC:
            case GLBO: {
                skip(container, 2L * StreamReader.readInt(container));
                skipIdentifier(container);
                int count = StreamReader.readInt(container);
                for (int i = 0; i < count; i++) {
                    skipIdentifier(container);
                    if (!skipValue(container, StreamReader.readInt(container))) {
                        return false;
                    }
                }
                return true;
            }
            case VLLS: {
                int count = StreamReader.readInt(container);
                for (int i = 0; i < count; i++) {
                    if (!skipValue(container, StreamReader.readInt(container))) {
                        return false;
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** An item whose value bytes are kept as read. */
    private static final class RawValueBlock extends ChildBlock {
        private final int osType;
        private final byte[] value;

        RawValueBlock(ClassIdentifier key, int osType, byte[] value) {
            super(key);
            this.osType = osType;
            this.value = value;
        }

        @Override
        public int getOsType() {
            return osType;
        }

        @Override
        public int getValueLength() {
            return value.length;
        }

        @Override
        public void writeValue(StreamContainer stream) {
            stream.write(value);
        }
    }
}
