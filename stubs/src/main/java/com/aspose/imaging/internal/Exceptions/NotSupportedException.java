package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's NotSupportedException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class NotSupportedException extends UnsupportedOperationException {
    public NotSupportedException() {
        super("Specified method is not supported.");
    }

    public NotSupportedException(String message) {
        super(message);
    }
}
