/*
 * Parses TrueType soft font headers and glyph data blocks. readFontHeader reads the same fixed
 * fields as the bitmap header, then the scale factor, underline metrics and variety. It then reads
 * the segmented data, whose CC, CP, GT, PA and XZ segments readSegment stores on the
 * TrueTypeFontHeader. readCharacter reads a glyph's descriptor, length and key on its first block
 * and fills a buffer across later blocks. lastKey carries between calls the key that a keyed
 * glyph's next continuation belongs to, so one instance must receive one font's blocks in stream
 * order.
 */
package aspose.pcl.font.codec;

import aspose.pcl.font.FontValues;
import aspose.pcl.font.SoftFontCharacter;
import aspose.pcl.font.SoftFontHeader;
import aspose.pcl.font.TrueTypeFontHeader;
import aspose.pcl.font.TrueTypeGlyph;
import com.aspose.foundation.base.BinaryReader;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TrueTypeFontCodec extends FontCodec
{
    /**
     * Key of the glyph buffer still being filled: -1 before any character is read and 0 after a
     * glyph completes.
     */
    private short lastKey = -1;

    /**
     * The header must be a TrueTypeFontHeader, since it is cast after the shared fields. Each read
     * advances the reader, so the order of calls must match the byte layout.
     */
    @Override
    public void readFontHeader(BinaryReader inputStream, SoftFontHeader header, int endIndex)
    {
        // unsigned char
        setCodeRanges(FontValues.toFontType(inputStream.readByte()), header);

        // unsigned char[2]
        byte[] bytes = new byte[2];
        // High byte of the style word; the low byte follows the width type, and the two are joined
        // for decodeAttributes.
        bytes[0] = (byte)inputStream.readByte();

        // skipped
        inputStream.readByte();

        // unsigned char[2]
        header.setBaselinePosition(inputStream.readUInt16());

        // unsigned char[2]
        header.setCellWidth(inputStream.readUInt16());

        // unsigned char[2]
        header.setCellHeight(inputStream.readUInt16());

        //unsigned char
        header.setOrientation(FontValues.toOrientation(inputStream.readByte()));

        // True---->1
        // False --->0
        header.setFixedPitch(!inputStream.readBoolean());

        // unsigned char[2]
        header.setSymbolSet(FontValues.toSymbolSet(inputStream.readUInt16()));

        // unsigned char[2]
        header.setPitch(inputStream.readUInt16());

        // unsigned char[2]
        header.setHeight(inputStream.readUInt16());

        // unsigned char[2]
        header.setXHeight(inputStream.readUInt16());

        //unsigned char
        header.setWidthType(FontValues.toWidthType(inputStream.readByte()));

        // unsigned char
        bytes[1] = (byte)inputStream.readByte();

        // The big-endian join puts bytes[0] in the high 8 bits; e.g. 0x00 and 0x05 give 5.
        decodeAttributes(ByteBuffer.wrap(bytes).getChar(), header);


        //unsigned char
        header.setStrokeWeight(FontValues.toStrokeWeight(inputStream.readByte()));

        //unsigned char[2]
        decodeFontDescriptor(inputStream.readUInt16(), header);

        //unsigned char
        header.setSerifStyle(FontValues.toSerifStyle(inputStream.readByte()));

        //unsigned char
        header.setQuality(FontValues.toQuality(inputStream.readByte()));

        //unsigned char
        header.setPlacement(FontValues.toPlacement(inputStream.readByte()));

        //signed char
        header.setUnderlinePosition((short)inputStream.readByte());
        //signed char
        header.setUnderlineThickness((short)inputStream.readByte());

        //unsigned char[2]
        header.setTextHeight(inputStream.readUInt16());
        //unsigned char[2]
        header.setTextWidth(inputStream.readUInt16());

        //unsigned char[2]
        inputStream.readUInt16();
        //unsigned char[2]
        inputStream.readUInt16();

        // unsigned char/signed char
        header.setPitchExtended((short)inputStream.readByte());
        // unsigned char/signed char
        header.setHeightExtended((short)inputStream.readByte());

        //unsigned char[2]
        header.setCapHeight(inputStream.readUInt16());

        //unsigned char[4]
        decodeCharacterInfo(inputStream.readInt32(), header);

        // unsigned char[16] (null padded)
        byte[] fontNameBytes = inputStream.readBytes(16);

        // converting to string and remove zeros
        String fontName = stripNulls(new String(fontNameBytes));

        // removing leading and trailing spaces
        fontName = fontName.trim();

        header.setFontName(fontName);

        TrueTypeFontHeader ttfHeader = (TrueTypeFontHeader)header;


        // These TrueType-specific fields follow the 16-byte name directly; the byte read between
        // underline thickness and variety is not stored.
        ttfHeader.setScaleFactor(inputStream.readUInt16());
        ttfHeader.setUnderlinePosition(inputStream.readInt16());
        ttfHeader.setUnderlineThickness(inputStream.readUInt16());
        inputStream.readByte();
        ttfHeader.setVariety((short)inputStream.readByte());

        try
        {
            // keeps the IOException handler below legal
            if (false)
            {
                throw (IOException) null;
            }
            // Copies every byte from the current position up to offset endIndex as the raw
            // segmented data; the segment loop that follows starts reading at endIndex.
            byte[] segments = inputStream.readBytes(endIndex - inputStream.getPosition());

            ttfHeader.setSegmentedData(segments);
            int segmentID = -1;

            // The loop ends when readSegment returns -1, which happens for id bytes 0xFFFF because
            // readUInt16 yields a short that sign-extends. It also ends when the input is
            // exhausted. A skipped byte and the checksum follow the last segment.
            while ((segmentID = readSegment(inputStream, ttfHeader)) != -1)
            {
                if (inputStream.getPosition() >= inputStream.getLength())
                {
                    break;
                }
            }

            //unsigned char
            inputStream.readByte();

            ttfHeader.setChecksum((short)inputStream.readByte());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error in reading segmented data of TTF header from PCL file.");
        }
    }

    /**
     * On a glyph's first block (loaded length 0), the descriptor, data length and key are read and
     * a new buffer is allocated. Later blocks fetch the buffer back, either from the keyed map
     * through lastKey or from the glyph's own data.
     */
    @Override
    public void readCharacter(BinaryReader in, SoftFontCharacter character)
    {
        TrueTypeGlyph ttfCharacter = (TrueTypeGlyph)character;
        byte[] tmpArr = null;
        short key = -1;

        if (ttfCharacter.getLoadedLength() == 0)
        {

            //unsigned char. Descriptor size.
            int descriptorSize = in.readByte();
            //unsigned char
            in.readByte();
            // rest of the descriptor
            in.readBytes(descriptorSize - 2);
            //unsigned char [2]. Data length.
            short dataLen = in.readUInt16();
            // The buffer holds the read length minus 4; e.g. a length of 104 gives a 100-byte
            // buffer.
            ttfCharacter.setDataLength((short)(dataLen - 4));
            tmpArr = new byte[dataLen - 4];
            //unsigned char [2]. Key.
            key = in.readUInt16();
        }
        else
        {
            if (ttfCharacter.isKeyed())
            {
                key = lastKey;
                tmpArr = ttfCharacter.getKeyedData().get(key);
            }
            else
            {
                tmpArr = ttfCharacter.getData();
                key = ttfCharacter.getKey();
            }
        }

        // A keyed continuation with no buffer under lastKey, or a key still at -1, is rejected
        // before any data is copied.
        if (tmpArr == null || key == -1)
        {
            throw new RuntimeException("Invalid Character: " + key);
        }

        try
        {
            // keeps the IOException handler below legal
            if (false)
            {
                throw (IOException) null;
            }
            // Leaves the last 2 bytes of the block for the skipped byte and checksum read at the
            // end; e.g. with 50 input bytes left and 100 still needed, 48 are read.
            int readLength = Math.max(0, Math.min(
                (int)(in.getLength() - in.getPosition() - 2),
                tmpArr.length - ttfCharacter.getLoadedLength()));
            int dataReaded = in.read(
                tmpArr,
                ttfCharacter.getLoadedLength(),
                readLength);

            ttfCharacter.setLoadedLength(ttfCharacter.getLoadedLength() + dataReaded);

            // Resetting the loaded length makes the next block given for this glyph parse a
            // descriptor again, and setting lastKey to 0 ends the keyed continuation.
            if (ttfCharacter.isComplete() == true)
            {
                ttfCharacter.setLoadedLength(0);
                lastKey = 0;
            }
            else
            {
                // Keeps the key so that the next continuation of a keyed glyph finds its partial
                // buffer.
                lastKey = key;
            }

            // The buffer goes back where the next block will look for it: into the keyed map for
            // keyed data, otherwise into the glyph's main data with its key.
            if (ttfCharacter.isKeyed())
            {
                ttfCharacter.putKeyedData(key, tmpArr);
            }
            else
            {
                ttfCharacter.setData(tmpArr);
                ttfCharacter.setKey(key);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error in reading character data of TTF font character from PCL file.");
        }

        //unsigned char
        in.readByte();
        ttfCharacter.setChecksum((byte)in.readByte());
    }

    /**
     * Reads a 2-byte id and a 2-byte length, then that many bytes; ids other than the five handled
     * are read past and dropped. The id is returned so the caller can test for the end.
     */
    private int readSegment(BinaryReader in, TrueTypeFontHeader ttfHeader)
    {
        // unsigned char[2]
        int segment = in.readUInt16();
        // unsigned char[2]
        int tableLen = in.readUInt16();
        byte[] buffer = in.readBytes(tableLen);

        switch (segment)
        {
            case 0x4343:    // "CC"
                ttfHeader.setCcSegment(buffer);
                break;
            case 0x4350:    // "CP"
                ttfHeader.setCpSegment(buffer);
                break;
            case 0x4754:    // "GT"
                ttfHeader.setGtSegment(buffer);
                break;
            case 0x5041:    // "PA"
                ttfHeader.setPaSegment(buffer);
                break;
            case 0x585A:    // "XZ"
                ttfHeader.setXzSegment(buffer);
                break;
            default:
                break;
        }

        return segment;
    }
}
