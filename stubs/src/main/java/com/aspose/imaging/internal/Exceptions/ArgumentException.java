package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's ArgumentException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class ArgumentException extends IllegalArgumentException {
    public ArgumentException(String message) {
        this(message, null);
    }

    public ArgumentException(String message, String paramName) {
        super(paramName == null ? message : message + " (Parameter '" + paramName + "')");
    }
}
