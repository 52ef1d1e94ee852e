package com.aspose.imaging.coreexceptions;

/**
 * Stand-in for the imaging library's error for data that does not match its description.
 */
public class DataMissmatchError extends RuntimeException {
    public DataMissmatchError(String message) {
        super(message);
    }
}
