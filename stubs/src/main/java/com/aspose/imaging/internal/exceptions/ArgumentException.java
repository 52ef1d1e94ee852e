package com.aspose.imaging.internal.exceptions;

/**
 * Stand-in for the imaging library's ArgumentException under its exceptions package; the same
 * exception as {@link com.aspose.imaging.internal.Exceptions.ArgumentException}.
 */
public class ArgumentException extends com.aspose.imaging.internal.Exceptions.ArgumentException {
    public ArgumentException(String message) {
        super(message);
    }
}
