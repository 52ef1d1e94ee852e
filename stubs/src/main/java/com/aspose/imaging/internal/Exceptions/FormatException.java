package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's FormatException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class FormatException extends IllegalArgumentException {
    public FormatException(String message) {
        super(message);
    }
}
