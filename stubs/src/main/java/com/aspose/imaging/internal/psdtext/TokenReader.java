package com.aspose.imaging.internal.psdtext;

/**
 * Stand-in for the imaging library's reader of PSD text-engine data, written from the calls in
 * 003_com: the bytes of the data read one at a time, as bytes or as Latin-1 characters, with one
 * byte of look-ahead. Reading past the end is refused.
 */
public class TokenReader {
    private final byte[] data;
    private int position;

    public TokenReader(byte[] data) {
        this.data = data;
    }

    public boolean hasNext() {
        return position < data.length;
    }

    public int getPosition() {
        return position;
    }

    /** The next byte (0 to 255) without consuming it, or -1 at the end. */
    public int peek() {
        return hasNext() ? data[position] & 0xFF : -1;
    }

    public byte readByte() {
        if (!hasNext()) {
            throw new TokenParseException("Unexpected end of text data.", this);
        }
        return data[position++];
    }

    public char readChar() {
        return (char) (readByte() & 0xFF);
    }
}
