package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's .NET Exception shim.
 */
public class Exception extends RuntimeException {
    public Exception(String message) {
        super(message);
    }
}
