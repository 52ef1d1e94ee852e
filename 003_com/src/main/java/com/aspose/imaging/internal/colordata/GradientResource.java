package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Color;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.dotnet.MathUtils;
import com.aspose.imaging.internal.exceptions.ArgumentException;
import com.aspose.imaging.internal.gradientdata.ColorStopFactory;
import com.aspose.imaging.internal.gradientdata.GradientTypes;
import com.aspose.imaging.internal.gradientdata.OpacityStop;
import com.aspose.imaging.internal.gradientdata.OpacityStopFactory;
import com.aspose.imaging.internal.gradients.GradientBuilder;
import com.aspose.imaging.internal.gradients.GradientOffset;
import com.aspose.imaging.internal.resources.ColorStop;
import com.aspose.imaging.internal.streams.StreamHelper;
import com.aspose.imaging.internal.structures.BooleanStructure;
import com.aspose.imaging.internal.structures.EnumeratedStructure;
import com.aspose.imaging.internal.structures.UnitStructure;
import com.aspose.imaging.system.collections.Generic.List;

public class GradientResource extends ColorResourceBase {

    public static final int DEFAULT_SCALE = 100;
    private static final double EPSILON = 0.0001;
    private static final int DEFAULT_MIDPOINT = 50;
    private static final int DEFAULT_INTERVAL = 4096;

    public static final int TYPE_ID = 0x4764466C;
    private final Color color = new Color();

    private int gradientType;
    private double interval;
    private boolean reverse;
    private boolean dither;
    private boolean align;
    private int scale;
    private double angle;
    private GradientOffset transform;
    private ColorStop[] colorStops;
    private OpacityStop[] opacityStops;
    private String name;
    private final List<ChildBlock> extraEntries = new List<ChildBlock>();
    private boolean modified;
    private int cachedSize;

    public GradientResource() {
        this.modified = true;
        this.interval = DEFAULT_INTERVAL;
        this.scale = DEFAULT_SCALE;
        this.name = "Gradient\u0000";
        this.transform = new GradientOffset();
        this.colorStops = createDefaultColorStops();
        this.opacityStops = createDefaultOpacityStops();
    }

    public final Color getColor() {
        return color.Clone();
    }

    public final void setColor(Color value) {
        value.CloneTo(this.color);
    }

    @Override
    public int getSignature() {
        return 943868237;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        if (this.modified) {
            List<ChildBlock> entries = this.buildEntries();

            int size = 4 + 6 + 8 + 4;

            for (ChildBlock entry : entries) {
                size += entry.getSize();
            }

            this.cachedSize = BlockLengthHelper.alignLength(size);
            this.modified = false;
        }

        return this.cachedSize;
    }

    @Override
    public int getLengthFieldSize() {
        return 6;
    }

    public final double getAngle() {
        return this.angle;
    }

    public final void setAngle(double value) {
        if (value < -180 || value > 180) {
            throw new ArgumentException("Angle must be in range from -180 to 180");
        }

        this.angle = value;
    }

    public final double getOffsetX() {
        return this.transform.getX();
    }

    public final void setOffsetX(double value) {
        this.transform.setX(value);
        this.modified = true;
    }

    public final double getOffsetY() {
        return this.transform.getY();
    }

    public final void setOffsetY(double value) {
        this.transform.setY(value);
        this.modified = true;
    }

    public final int getGradientType() {
        return this.gradientType;
    }

    public final void setGradientType(int value) {
        this.gradientType = value;
    }

    public final ColorStop[] getColorStops() {
        return this.colorStops;
    }

    public final void setColorStops(ColorStop[] value) {
        this.colorStops = value;
        this.modified = true;
    }

    public final OpacityStop[] getOpacityStops() {
        return this.opacityStops;
    }

    public final void setOpacityStops(OpacityStop[] value) {
        this.opacityStops = value;
        this.modified = true;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
        this.modified = true;
    }

    public final double getInterval() {
        return this.interval;
    }

    public final void setInterval(double value) {
        if (value <= 0) {
            throw new ArgumentException("Gradient interval can not be less than 0. Default value is 4096");
        }

        this.interval = value;
    }

    public final int getScale() {
        return this.scale;
    }

    public final void setScale(int value) {
        if (value < 1 || value > 1000) {
            throw new ArgumentException("Scale must be in range from 1 to 1000.");
        }

        this.scale = value;
        this.modified = true;
    }

    public final boolean isReverse() {
        return this.reverse;
    }

    public final void setReverse(boolean value) {
        this.reverse = value;
        this.modified = true;
    }

    public final boolean isDither() {
        return this.dither;
    }

    public final void setDither(boolean value) {
        this.dither = value;
        this.modified = true;
    }

    public final boolean isAlign() {
        return this.align;
    }

    public final void setAlign(boolean value) {
        this.align = value;
    }

    public final GradientOffset getTransform() {
        return this.transform;
    }

    public final void setTransform(GradientOffset value) {
        this.transform = value;
        this.modified = true;
    }

    @Override
    public void write(StreamContainer container, int fullDataSize) {
        this.writeHeader(container);

        long length = container.getPosition();

        container.write(BigEndianConverter.getBytes(16));
        StreamHelper.writeUnicodeString(container, "\u0000");

        new ClassIdentifier("null").write(container);

        List<ChildBlock> entries = buildEntries();
        int count = entries.size();

        container.write(BigEndianConverter.getBytes(count));
        for (int i = 0; i < count; i++) {
            entries.get_Item(i).write(container);
        }

        BlockLengthHelper.writeLength(container, length);
    }

    public final void addEntry(ChildBlock entry) {
        this.extraEntries.addItem(entry);
        this.modified = true;
    }

    public static ColorStop[] createDefaultColorStops() {
        return new ColorStop[]{
                ColorStopFactory.create(Color.getWhite(), 0, DEFAULT_MIDPOINT),
                ColorStopFactory.create(Color.getBlack(), DEFAULT_INTERVAL, DEFAULT_MIDPOINT)
        };
    }

    public static OpacityStop[] createDefaultOpacityStops() {
        return new OpacityStop[]{
                OpacityStopFactory.create(100.0, 0, DEFAULT_MIDPOINT),
                OpacityStopFactory.create(0.0, DEFAULT_INTERVAL, DEFAULT_MIDPOINT)
        };
    }

    private List<ChildBlock> buildEntries() {
        GradientBuilder builder = new GradientBuilder();

        builder.setColorStops(colorStops);
        builder.setOpacityStops(opacityStops);
        builder.setName(name);
        builder.setForm("CstS");
        builder.setInterval(interval);

        List<ChildBlock> list = new List<ChildBlock>();
        if (this.reverse) {
            list.addItem(BooleanStructure.create(new ClassIdentifier("Rvrs"), this.reverse));
        }

        if (this.dither) {
            list.addItem(BooleanStructure.create(new ClassIdentifier("Dthr"), this.dither));
        }

        list.addRange(new ChildBlock[]{
                new EnumeratedStructure(new ClassIdentifier("Type"), new ClassIdentifier("GrdT"), GradientTypes.toIdentifier(gradientType)),
                BooleanStructure.create(new ClassIdentifier("Algn"), align),
                builder.build(),
                new UnitStructure(new ClassIdentifier("Angl"), this.angle, 0x23416E67)
        });

        if (scale != DEFAULT_SCALE) {
            UnitStructure comp = new UnitStructure(new ClassIdentifier("Scl "));
            comp.setValue((double) scale);

            list.addItem(comp);
        }

        if (this.transform != null && (MathUtils.abs(transform.getX()) > EPSILON || MathUtils.abs(transform.getY()) > EPSILON)) {
            list.addItem(transform.toStructure());
        }

        for (ChildBlock entry : this.extraEntries) {
            list.addItem(entry);
        }

        return list;
    }
}
