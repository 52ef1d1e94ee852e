package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's ArgumentOutOfRangeException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class ArgumentOutOfRangeException extends ArgumentException {
    public ArgumentOutOfRangeException(String paramName) {
        super("Specified argument was out of the range of valid values.", paramName);
    }

    public ArgumentOutOfRangeException(String paramName, String message) {
        super(message, paramName);
    }
}
