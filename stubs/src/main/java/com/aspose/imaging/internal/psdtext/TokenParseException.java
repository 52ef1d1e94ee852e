package com.aspose.imaging.internal.psdtext;

/**
 * Stand-in for the imaging library's text-engine parse error; the message tells the position of
 * the reader when one is given.
 */
public class TokenParseException extends RuntimeException {
    public TokenParseException(String message) {
        super(message);
    }

    public TokenParseException(String message, TokenReader reader) {
        super(message + " (at byte " + reader.getPosition() + ")");
    }

    public TokenParseException(String message, TokenReader reader, Throwable cause) {
        super(message + " (at byte " + reader.getPosition() + ")", cause);
    }
}
