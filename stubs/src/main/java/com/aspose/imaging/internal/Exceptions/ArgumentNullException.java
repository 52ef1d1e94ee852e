package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's ArgumentNullException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class ArgumentNullException extends ArgumentException {
    public ArgumentNullException(String paramName) {
        super("Value cannot be null.", paramName);
    }
}
