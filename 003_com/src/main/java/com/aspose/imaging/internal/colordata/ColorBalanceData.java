package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.bits.BitConverter;
import com.aspose.imaging.internal.errors.ArgumentException;
import com.aspose.imaging.internal.lang.BoolConverter;
import com.aspose.imaging.internal.lang.StringHelper;

/**
 * Represents the <br>color balance</br> of an image adjustment layer.
 */
public class ColorBalanceData extends ImageResource  {
    /**
     * Identifier returned by getClassId. dataSize is the fixed body length that write produces and
     * that the byte-array constructor requires.
     */
    public static final int classId = 1651273315;
    /**
     * Size of the internal data for ColorBalance resource.
     */
    public static final int dataSize = 20;

    /**
     * Error message that is thrown when a property of the layer has an incorrect balance range.
     */
    private final static String balanceRangeMessage = " Balance must be in range from -100 to +100";

    /**
     * Each label is the channel name followed by the shared range message, which starts with a
     * space, so it reads e.g. "Shadows Cyan Red Balance must be in range from -100 to +100". The
     * matching setter uses it as the message of its out-of-range error.
     */
    public static final String shadowsCyanRedLabel = StringHelper.concat(new String[]{"Shadows Cyan Red", balanceRangeMessage});
    public static final String shadowsMagentaGreenLabel = StringHelper.concat(new String[]{"Shadows Magenta Green", balanceRangeMessage});
    public static final String shadowsYellowBlueLabel = StringHelper.concat(new String[]{"Shadows Yellow Blue", balanceRangeMessage});

    public static final String midtonesCyanRedLabel = StringHelper.concat(new String[]{"Midtones Cyan Red", balanceRangeMessage});

    public static final String midtonesMagentaGreenLabel = StringHelper.concat(new String[]{"Midtones Magenta Green", balanceRangeMessage});

    public static final String midtonesYellowBlueLabel = StringHelper.concat(new String[]{"Midtones Yellow Blue", balanceRangeMessage});

    public static final String highlightsCyanRedLabel = StringHelper.concat(new String[]{"Highlights Cyan Red", balanceRangeMessage});

    public static final String highlightsMagentaGreenLabel = StringHelper.concat(new String[]{"Highlights Magenta Green", balanceRangeMessage});

    public static final String highlightsYellowBlueLabel = StringHelper.concat(new String[]{"Highlights Yellow Blue", balanceRangeMessage});

    /**
     * The cyan/red balance for the shadow tone adjustment.
     */
    private short shadowsCyanRed;

    /**
     * The magenta/green balance for the shadow tone adjustment.
     */
    private short shadowsMagentaGreen;

    /**
     * The yellow/blue balance for the shadow tone adjustment.
     */
    private short shadowsYellowBlue;

    /**
     * The cyan/red balance for the midtone adjustment.
     */
    private short midtonesCyanRed;

    /**
     * The magenta/green balance for the midtone adjustment.
     */
    private short midtonesMagentaGreen;

    /**
     * The yellow/blue balance for the midtone adjustment.
     */
    private short midtonesYellowBlue;

    /**
     * The cyan/red balance for the highlight adjustment.
     */
    private short highlightsCyanRed;

    /**
     * The magenta/green balance for the highlight adjustment.
     */
    private short highlightsMagentaGreen;

    /**
     * The yellow/blue balance for the highlight adjustment.
     */
    private short highlightsYellowBlue;

    /**
     * Determines whether luminosity values are preserved or not.
     */
    private boolean preserveLuminosity;

    /**
     * Initializes a new instance of the <see cref="ColorBalanceData"/> class.
     */
    public ColorBalanceData() {
        // Starts with twenty zero bytes of raw data. Every balance stays 0 and luminosity is not
        // preserved.
        setRawData(new byte[dataSize]);
    }

    /**
     * Initializes a new instance of the <see cref="ColorBalanceData"/> class.
     *
     * @param data The internal data of resource.
     * @throws ArgumentException The data is wrong.
     */
    public ColorBalanceData(byte[] data) {
        // A null array is accepted. The instance keeps all balances at 0 and luminosity off, and
        // no raw data is set.
        if (data == null) {
            return;
        }

        // Any length other than exactly 20 bytes is rejected before anything is stored.
        if (data.length != dataSize) {
            throw new ArgumentException("Wrong data length");
        }

        setRawData(data);

        // Nine 16-bit balances at even offsets 0 to 16, in shadows, midtones, highlights order,
        // each as cyan/red, magenta/green, yellow/blue. Values are taken as stored; the -100 to
        // 100 check of the setters is not applied here.
        shadowsCyanRed = BitConverter.toInt16(data, 0);
        shadowsMagentaGreen = BitConverter.toInt16(data, 2);
        shadowsYellowBlue = BitConverter.toInt16(data, 4);
        midtonesCyanRed = BitConverter.toInt16(data, 6);
        midtonesMagentaGreen = BitConverter.toInt16(data, 8);
        midtonesYellowBlue = BitConverter.toInt16(data, 10);
        highlightsCyanRed = BitConverter.toInt16(data, 12);
        highlightsMagentaGreen = BitConverter.toInt16(data, 14);
        highlightsYellowBlue = BitConverter.toInt16(data, 16);
        preserveLuminosity = BoolConverter.toBoolean(data[18]);
    }

    /**
     * Gets a value indicating whether luminosity values are preserved or not.
     *
     * @return <c>true</c> if luminosity is preserved; otherwise <c>false</c>.
     */
    public final boolean isPreserveLuminosity() {
        return this.preserveLuminosity;
    }

    /**
     * Sets a value indicating whether luminosity values are preserved or not.
     *
     * @param value <c>true</c> if luminosity is preserved; otherwise <c>false</c>.
     */
    public final void setPreserveLuminosity(boolean value) {
        this.preserveLuminosity = value;
    }

    /**
     *
     * Gets the cyan/red balance for the shadow tone adjustment.
     *
     * @return The cyan/red balance.
     */
    public final short getShadowsCyanRed()
    {
        return shadowsCyanRed;
    }

    /**
     * Sets the cyan/red balance for the shadow tone adjustment.
     * Valid range is -100 to 100.
     *
     * @param value The cyan/red balance.
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setShadowsCyanRed(short value) {
        // Both ends are inclusive: -100 and 100 pass, while -101 and 101 throw with
        // shadowsCyanRedLabel. On failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(shadowsCyanRedLabel);
        }

        shadowsCyanRed = value;
    }

    /**
     * Gets the magenta/green balance for the shadow tone adjustment.
     *
     * @return The magenta/green balance.
     */
    public final short getShadowsMagentaGreen()
    {
        return shadowsMagentaGreen;
    }

    /**
     * Sets the magenta/green balance for the shadow tone adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setShadowsMagentaGreen(short value) {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(shadowsMagentaGreenLabel);
        }

        shadowsMagentaGreen = value;
    }

    /**
     * Gets the yellow/blue balance for the shadow tone adjustment.
     *
     * @return The yellow/blue balance.
     */
    public final short getShadowsYellowBlue()
    {
        return shadowsYellowBlue;
    }

    /**
     * Sets the yellow/blue balance for the shadow tone adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setShadowsYellowBlue(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(shadowsYellowBlueLabel);
        }

        shadowsYellowBlue = value;
    }

    /**
     * Gets the cyan/red balance for the midtone adjustment.
     *
     * @return The cyan/red balance.
     */
    public final short getMidtonesCyanRed()
    {
        return midtonesCyanRed;
    }

    /**
     * Sets the cyan/red balance for the midtone adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setMidtonesCyanRed(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(midtonesCyanRedLabel);
        }

        midtonesCyanRed = value;
    }

    /**
     * Gets the magenta/green balance for the midtone adjustment.
     *
     * @return The magenta/green balance.
     */
    public final short getMidtonesMagentaGreen()
    {
        return midtonesMagentaGreen;
    }

    /**
     * Sets the magenta/green balance for the midtone adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setMidtonesMagentaGreen(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if ((value < -100) || (value > 100)) {
            throw new ArgumentOutOfRangeException(midtonesMagentaGreenLabel);
        }

        midtonesMagentaGreen = value;
    }

    /**
     * Gets the yellow/blue balance for the midtone adjustment.
     *
     * @return The yellow/blue balance.
     */
    public final short getMidtonesYellowBlue()
    {
            return midtonesYellowBlue;
    }

    /**
     * Sets the yellow/blue balance for the midtone adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setMidtonesYellowBlue(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(midtonesYellowBlueLabel);
        }

        midtonesYellowBlue = value;
    }

    /**
     * Gets the cyan/red balance for the highlight adjustment.
     *
     * @return The cyan/red balance.
     */
    public final short getHighlightsCyanRed()
    {
        return highlightsCyanRed;
    }

    /**
     * Sets the cyan/red balance for the highlight adjustment.
     *  Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setHighlightsCyanRed(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(highlightsCyanRedLabel);
        }

        highlightsCyanRed = value;
    }

    /**
     * Gets the magenta/green balance for the highlight adjustment.
     *
     * @return The magenta/green balance.
     */
    public final short getHighlightsMagentaGreen()
    {
        return highlightsMagentaGreen;
    }

    /**
     * Sets the magenta/green balance for the highlight adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setHighlightsMagentaGreen(short value)
    {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(highlightsMagentaGreenLabel);
        }

        highlightsMagentaGreen = value;
    }

    /**
     * Gets the yellow/blue balance for the highlight adjustment.
     *
     * @return The yellow/blue balance.
     */
    public final short getHighlightsYellowBlue()
    {
        return highlightsYellowBlue;
    }

    /**
     * Sets the yellow/blue balance for the highlight adjustment.
     * Valid range is -100 to 100.
     *
     * @throws ArgumentOutOfRangeException The value has an invalid range.
     */
    public final void setHighlightsYellowBlue(short value) {
        // Same inclusive -100 to 100 rule; on failure the old value is kept.
        if (value < -100 || value > 100) {
            throw new ArgumentOutOfRangeException(highlightsYellowBlueLabel);
        }

        highlightsYellowBlue = value;
    }

    @Override
    public int getClassId()
    {
        return classId;
    }

    @Override
    public int getDataSize()
    {
        return dataSize;
    }

    @Override
    public int getFormatVersion() {
        // Fixed format version of this resource.
        return 0x01;
    }

    @Override
    public void write(StreamContainer streamContainer, int version) {
        // The body is 20 bytes to match dataSize: nine 2-byte balances in the order the
        // constructor reads them (18 bytes), one luminosity byte, then one pad byte. Reordering
        // these writes changes the layout.
        writeHeader(streamContainer);

        streamContainer.write(BitConverter.getBytes(shadowsCyanRed));
        streamContainer.write(BitConverter.getBytes(shadowsMagentaGreen));
        streamContainer.write(BitConverter.getBytes(shadowsYellowBlue));
        streamContainer.write(BitConverter.getBytes(midtonesCyanRed));
        streamContainer.write(BitConverter.getBytes(midtonesMagentaGreen));
        streamContainer.write(BitConverter.getBytes(midtonesYellowBlue));
        streamContainer.write(BitConverter.getBytes(highlightsCyanRed));
        streamContainer.write(BitConverter.getBytes(highlightsMagentaGreen));
        streamContainer.write(BitConverter.getBytes(highlightsYellowBlue));
        streamContainer.writeByte(BoolConverter.toByte(preserveLuminosity));
        // The zero byte pads the body from 19 to 20 bytes.
        streamContainer.writeByte((byte)0);
    }
}
