package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's ArithmeticException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class ArithmeticException extends java.lang.ArithmeticException {
    public ArithmeticException(String message) {
        super(message);
    }
}
