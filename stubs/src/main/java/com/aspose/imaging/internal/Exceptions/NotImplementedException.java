package com.aspose.imaging.internal.Exceptions;

/**
 * Stand-in for the imaging library's NotImplementedException (its .NET exception shim), written from the calls in
 * 003_com.
 */
public class NotImplementedException extends UnsupportedOperationException {
    public NotImplementedException() {
        super("The method or operation is not implemented.");
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
