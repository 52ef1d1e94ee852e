package com.aspose.imaging.coreexceptions;

/**
 * Stand-in for the imaging library's general image exception.
 */
public class ImageException extends RuntimeException {
    public ImageException(String message) {
        super(message);
    }

    public ImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
