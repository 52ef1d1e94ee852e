/*
 * Parses the bitmap soft font header and bitmap glyph data blocks from a BinaryReader, filling
 * SoftFontHeader and SoftFontGlyph objects. readFontHeader reads fixed-size fields in strict byte
 * order and splits packed words through the FontCodec decode helpers. readCharacter parses the
 * character descriptor only on a glyph's first block. It then hands the raster to
 * readUncompressedCharacter or readCompressedCharacter. Both fill a buffer of 8-pixel-aligned rows
 * and advance the glyph's loaded length, so later continuation blocks append where the previous
 * block stopped.
 */
package aspose.pcl.font.codec;

import aspose.pcl.font.BitmapFontHeader;
import aspose.pcl.font.CharacterClass;
import aspose.pcl.font.FontValues;
import aspose.pcl.font.SoftFontCharacter;
import aspose.pcl.font.SoftFontGlyph;
import aspose.pcl.font.SoftFontHeader;
import aspose.pcl.font.SoftFontHeaderFormat;
import com.aspose.foundation.base.BinaryReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Has no fields: all progress of a glyph across blocks lives in the glyph's loaded length and data
 * buffer, so one instance can serve every glyph of a font.
 */
public class BitmapFontCodec extends FontCodec
{
    /**
     * Every read advances the reader, so the calls must stay in this order; dropping or reordering
     * one shifts every later field. The header must be a BitmapFontHeader when its format is
     * BITMAP_WITH_RESOLUTION, because it is cast there.
     */
    @Override
    public void readFontHeader(BinaryReader in, SoftFontHeader header, int endIndex)
    {
        // unsigned char
        setCodeRanges(FontValues.toFontType(in.readByte()), header);

        // unsigned char[2]
        byte[] bytes = new byte[2];

        // This byte is the high half of the 16-bit style word; its low half comes several fields
        // later, so both halves are held in bytes until the second is read.
        bytes[0] = (byte)in.readByte();

        // skipped
        in.readByte();

        // unsigned char[2]
        header.setBaselinePosition(in.readUInt16());

        // unsigned char[2]
        header.setCellWidth(in.readUInt16());

        // unsigned char[2]
        header.setCellHeight(in.readUInt16());

        //unsigned char
        header.setOrientation(FontValues.toOrientation(in.readByte()));

        // True---->1
        // False --->0
        header.setFixedPitch(!in.readBoolean());

        // unsigned char[2]
        header.setSymbolSet(FontValues.toSymbolSet(in.readUInt16()));

        // unsigned char[2]
        header.setPitch(in.readUInt16());

        // unsigned char[2]
        header.setHeight(in.readUInt16());

        // unsigned char[2]
        header.setXHeight(in.readUInt16());

        //unsigned char
        header.setWidthType(FontValues.toWidthType(in.readByte()));

        // unsigned char
        bytes[1] = (byte)in.readByte();

        // ByteBuffer reads big-endian, so the word is bytes[0] shifted left by 8 plus bytes[1],
        // unsigned; e.g. bytes 0x00 and 0x05 give 5.
        decodeAttributes(ByteBuffer.wrap(bytes).getChar(), header);


        //unsigned char
        header.setStrokeWeight(FontValues.toStrokeWeight(in.readByte()));

        //unsigned char[2]
        decodeFontDescriptor(in.readUInt16(), header);

        //unsigned char
        header.setSerifStyle(FontValues.toSerifStyle(in.readByte()));

        //unsigned char
        header.setQuality(FontValues.toQuality(in.readByte()));

        //unsigned char
        header.setPlacement(FontValues.toPlacement(in.readByte()));

        //signed char
        header.setUnderlinePosition((short)in.readByte());
        //signed char
        header.setUnderlineThickness((short)in.readByte());

        //unsigned char[2]
        header.setTextHeight(in.readUInt16());
        //unsigned char[2]
        header.setTextWidth(in.readUInt16());

        //unsigned char[2]
        in.readUInt16();
        //unsigned char[2]
        in.readUInt16();

        // unsigned char/signed char
        header.setPitchExtended((short)in.readByte());
        // unsigned char/signed char
        header.setHeightExtended((short)in.readByte());

        //unsigned char[2]
        header.setCapHeight(in.readUInt16());

        //unsigned char[4]
        decodeCharacterInfo(in.readInt32(), header);

        // unsigned char[16] (null padded)
        byte[] fontNameBytes = in.readBytes(16);

        // converting to string and remove zeros
        String fontName = stripNulls(new String(fontNameBytes));

        // removing leading and trailing spaces
        fontName = fontName.trim();

        header.setFontName(fontName);

        // Only this format carries the two resolution words after the name; the plain BITMAP
        // format goes straight on to the trailing data.
        if (header.getHeaderFormat().equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION))
        {
            ((BitmapFontHeader)header).setXResolution(in.readUInt16());
            ((BitmapFontHeader)header).setYResolution(in.readUInt16());
        }

        try
        {
            // keeps the IOException handler below legal
            if (false)
            {
                throw (IOException) null;
            }
            if (in.getPosition() < (in.getLength() - 1))
            {
                byte[] xclData = in.readBlock((int)(in.getLength() - 1 - in.getPosition()));
                header.setCopyright(new String(xclData));
            }
        }
        catch (IOException e)
        {
            // ignored
        }
    }

    /**
     * A glyph with loaded length 0 is on its first block, so its descriptor is parsed; a
     * continuation block carries raster data only and reuses the class already stored on the
     * glyph.
     */
    @Override
    public void readCharacter(BinaryReader in, SoftFontCharacter character)
    {
        SoftFontGlyph softFontGlyph = (SoftFontGlyph)character;
        CharacterClass characterClass = softFontGlyph.getCharacterClass();

        if (softFontGlyph.getLoadedLength() == 0)
        {
            //unsigned char -- N/A
            in.readByte();
            //unsigned char [class]
            characterClass = FontValues.toCharacterClass(in.readByte());
            softFontGlyph.setCharacterClass(characterClass);
            //unsigned char [orientation]
            softFontGlyph.setOrientation(FontValues.toOrientation(in.readByte()));
            //unsigned char -- N/A
            in.readByte();
            //signed char [2]
            softFontGlyph.setLeftOffset(in.readInt16());
            //signed char [2]
            softFontGlyph.setTopOffset(in.readInt16());
            //unsigned char [2]
            softFontGlyph.setWidth(in.readUInt16());
            //unsigned char [2]
            softFontGlyph.setHeight(in.readUInt16());
            //signed char [2]
            short deltaX = in.readInt16();
            softFontGlyph.setDeltaX(deltaX);
        }

        try
        {
            // keeps the IOException handler below legal
            if (false)
            {
                throw (IOException) null;
            }
            // The class picks the raster decoder; any class other than BITMAP_COMPRESSED is read
            // as raw rows.
            if (characterClass.equals(CharacterClass.BITMAP_COMPRESSED))
            {
                readCompressedCharacter(in, softFontGlyph);
            }
            else
            {
                readUncompressedCharacter(in, softFontGlyph);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Exception catched:", e);
        }
    }

    /**
     * Copies raw rows straight into the glyph buffer; each row is padded to a whole number of
     * bytes.
     */
    protected void readUncompressedCharacter(BinaryReader in, SoftFontGlyph softFontGlyph)
    {
        int bAlignWidth = softFontGlyph.getWidth();
        if (bAlignWidth % 8 != 0)
        {
            // Rounds up to a multiple of 8: a width of 13 becomes 16, so each row uses 2 bytes,
            // and a height of 10 then gives a 20-byte buffer. An already aligned width is
            // unchanged, so the rounding stays stable after the width is overwritten below.
            bAlignWidth = 8 * (bAlignWidth / 8) + 8;
        }
        // Only the first block allocates the buffer; continuation blocks keep writing into the
        // buffer the glyph already holds.
        softFontGlyph.setData(softFontGlyph.getLoadedLength() > 0 ? softFontGlyph.getData() : new byte[bAlignWidth / 8 * softFontGlyph.getHeight()]);
        // Reads no more than the input holds and no more than the buffer still lacks, and never a
        // negative count; e.g. a 20-byte buffer with 12 bytes loaded and 30 input bytes left reads
        // 8.
        int readLength = Math.max(0, Math.min(
            (int)(in.getLength() - in.getPosition()),
            softFontGlyph.getData().length - softFontGlyph.getLoadedLength()));
        int dataReaded = in.read(
            softFontGlyph.getData(),
            softFontGlyph.getLoadedLength(),
            readLength);
        softFontGlyph.setLoadedLength(softFontGlyph.getLoadedLength() + dataReaded);
        // Storing the aligned width lets users of the glyph treat every row as bAlignWidth/8
        // bytes, with the padding bits included in the raw data.
        softFontGlyph.setWidth((short)bAlignWidth);
    }

    /**
     * Decodes run-length rows. Each row is a repeat count followed by alternating run lengths that
     * start with a run of 0 bits, and the finished row is written repeat+1 times.
     */
    protected void readCompressedCharacter(BinaryReader in, SoftFontGlyph softFontGlyph)
    {
        int totalDataLength = 0;
        int bAlignWidth = softFontGlyph.getWidth();
        if (bAlignWidth%8 != 0)
        {
            bAlignWidth = 8*(bAlignWidth/8) + 8;
        }

        byte[] chData = softFontGlyph.getLoadedLength() > 0 ? softFontGlyph.getData() : new byte[bAlignWidth/8 * softFontGlyph.getHeight()];

        // Stops once the buffer is full or fewer than two input bytes remain, so a block that ends
        // mid-glyph leaves the rest of the glyph for a continuation.
        while (softFontGlyph.getLoadedLength() + totalDataLength < chData.length && in.getPosition() + 1 < in.getLength())
        {
            //unsigned char
            int nRepeat = in.readByte() & 0xff;

            int p = 0;
            // m holds the bit character to write and starts at '0'. A zero-length run only swaps
            // the bit value, which is how a row that begins with 1 bits is encoded.
            int m = '0';

            char[] chs = new char[bAlignWidth];

            // zero align part
            Arrays.fill(chs, '0');

            // Runs are added until p reaches the glyph's width; positions from there up to the
            // aligned width stay '0'.
            while (p < softFontGlyph.getWidth() && in.getPosition() < in.getLength())
            {
                //unsigned char
                int n = in.readByte() & 0xff;

                // A run that would pass the aligned row end is clipped to fit.
                if (p + n > chs.length)
                {
                    n = chs.length - p;
                }
                Arrays.fill(chs, p, p + n, (char)m);

                p += n;
                //switch 0 <==> 1;
                m = m == 48 ? 49 : 48;
            }

            int byteLen2 = bAlignWidth / 8;
            byte[] chData2 = new byte[bAlignWidth / 8];

            for (int i = 0; i < byteLen2; ++i)
            {
                // Each 8-character slice is parsed as binary. E.g. width 10 with runs 3, 4, 3
                // gives 0001111000 plus six padding zeros, so the bytes are 0x1E and 0x00.
                chData2[i] = (byte)Integer.parseInt(new String(chs, i * 8, 8), 2);
            }

            int actualLen = chData2.length;
            // A repeat count of 0 still writes the row once. When a copy would overflow the
            // buffer, only the part that fits is copied, and every later repeat copies 0 bytes.
            for (int i = 0; i < nRepeat+1; ++i)
            {
                if (softFontGlyph.getLoadedLength() + totalDataLength + chData2.length > chData.length)
                {
                    actualLen = chData.length - (softFontGlyph.getLoadedLength() + totalDataLength);
                }

                System.arraycopy(chData2, 0, chData, softFontGlyph.getLoadedLength() + totalDataLength, actualLen);
                totalDataLength += actualLen;
            }
        }
        softFontGlyph.setData(chData);
        // totalDataLength counts only this block's bytes, so it is added to the length loaded by
        // earlier blocks.
        softFontGlyph.setLoadedLength(softFontGlyph.getLoadedLength() + totalDataLength);
        softFontGlyph.setWidth((short)bAlignWidth);
    }

}
