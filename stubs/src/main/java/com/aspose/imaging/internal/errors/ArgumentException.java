package com.aspose.imaging.internal.errors;

/**
 * Stand-in for the imaging library's ArgumentException under its errors package; the same
 * exception as {@link com.aspose.imaging.internal.Exceptions.ArgumentException}.
 */
public class ArgumentException extends com.aspose.imaging.internal.Exceptions.ArgumentException {
    public ArgumentException(String message) {
        super(message);
    }
}
