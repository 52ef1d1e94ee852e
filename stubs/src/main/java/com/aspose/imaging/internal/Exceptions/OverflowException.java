package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's OverflowException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class OverflowException extends java.lang.ArithmeticException {
    public OverflowException(String message) {
        super(message);
    }
}
