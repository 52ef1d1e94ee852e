package com.aspose.imaging.internal.errors;

/**
 * Stand-in for the imaging library's null-argument error.
 */
public class NullArgumentException extends IllegalArgumentException {
    public NullArgumentException(String message) {
        super(message);
    }
}
