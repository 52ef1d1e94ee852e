package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Point;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BitConverter;
import com.aspose.imaging.internal.descriptor.BooleanStructure;
import com.aspose.imaging.internal.descriptor.UnitFloatStructure;

/**
 * LabelRecord LayerResource
 */

public class LabelRecord extends ColorResourceBase
{
    private static final double EPSILON = 0.0001;
    private static final int PHASE_BLOCK_ID = 0x04;
    private static final int SCALE_BLOCK_ID = 0x06;
    private static final int FLAG_BLOCK_ID = 0x04;
    private String key = "\u0000";
    public static final int TYPE_ID = 0x5074466C; // PtFl
    private ClassIdentifier data = new ClassIdentifier("null");
    private String name;
    private String value;
    private com.aspose.imaging.internal.descriptor.DescriptorStructure body;
    private int size;
    private Point origin = new Point();
    private double scale = 100;
    private boolean linked = true;
    private com.aspose.imaging.internal.descriptor.DescriptorStructure phase;
    private UnitFloatStructure scaleBlock;
    private BooleanStructure linkBlock;


    private boolean aligned = true;


    private BooleanStructure alignBlock;


    public LabelRecord(String key, String value)
    {
        this.name = key;
        this.value = value;
        update();
    }

    @Override
    public int getSignature() {
        return 0x3842494D; // 8BIM
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getLength() {
        return size;
    }

    @Override
    public int getVersion() {
        return 6;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
        update();
    }

    public final Point getOrigin() {
        return origin;
    }

    public final void setOrigin(Point value) {
        value.CloneTo(origin);
        update();
    }

    public final double getScale() {
        return scale;
    }

    public final void setScale(double value) {
        scale = value;
        update();
    }

    public final boolean isLinked() {
        return linked;
    }

    public final void setLinked(boolean value) {
        linked = value;
        update();
    }

    public final boolean isAligned() {
        return aligned;
    }

    public final void setAligned(boolean value) {
        aligned = value;
        update();
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
        update();
    }

    private void update() {
        body = com.aspose.imaging.internal.descriptorbuilding.DescriptorBuilder.build(name, value);
        // 4 for the value 16, then the key as a Unicode string: a 4-byte count and 2 bytes a
        // character (10 for the default "\0").
        int length = 4 + 4 + key.length() * 2
                + data.getLength()
                + 4
                + body.getLength();
        if (!origin.isEmpty()) {
            phase = com.aspose.imaging.internal.pointdescriptors.PointDescriptorBuilder.build("phase", origin.getX(), origin.getY(), true);
            length += phase.getLength();
        } else {
            phase = null;
        }

        if (com.aspose.imaging.internal.runtime.MathHelper.abs(scale - 100.0d) > EPSILON) {
            if (scaleBlock == null) {
                scaleBlock = new UnitFloatStructure(new ClassIdentifier("Scl "));
                scaleBlock.setValue(scale);
                scaleBlock.setUnit(0x23507263); // #Prc
            } else {
                scaleBlock.setValue(scale);
            }

            length += scaleBlock.getLength();
        } else {
            scaleBlock = null;
        }

        if (!aligned) {
            alignBlock = new BooleanStructure(new ClassIdentifier("Algn"));
            alignBlock.setValue(aligned);

            length += alignBlock.getLength();
        } else {
            alignBlock = null;
        }

        if (!linked) {
            linkBlock = new BooleanStructure(new ClassIdentifier("Lnkd"));
            linkBlock.setValue(linked);

            length += linkBlock.getLength();
        } else {
            linkBlock = null;
        }

        size = BlockLengthHelper.alignLength(length);
    }

    @Override
    public void write(StreamContainer s, int version) {
        saveHeader(s);
        final long start = s.getPosition();
        s.write(BitConverter.getBytes(16));
        com.aspose.imaging.internal.streamio.StreamHelper.writeString(s, key);
        data.write(s);
        s.write(BitConverter.getBytes(countBlocks()));
        if (alignBlock != null) {
            alignBlock.save(s);
        }
        if (linkBlock != null) {
            linkBlock.save(s);
        }
        if (phase != null) {
            phase.save(s);
        }
        if (scaleBlock != null)
            scaleBlock.save(s);

        body.save(s);
        BlockLengthHelper.writeLength(s, start);
    }

    public final void setData(String key, ClassIdentifier data) {
        this.key = key;
        this.data = data;
        update();
    }

    private int countBlocks() {
        int count = 0x1;
        if (linkBlock != null) {
            count += 0x1;
        }

        if (alignBlock != null) {
            count += 0x1;
        }

        if (scaleBlock != null) {
            count += 0x1;
        }

        if (phase != null) {
            count += 0x1;
        }

        return count;
    }
}
