package com.aspose.imaging.internal.errors;

/**
 * Stand-in for the imaging library's argument error.
 */
public class ArgumentError extends IllegalArgumentException {
    public ArgumentError(String message) {
        super(message);
    }
}
