package com.aspose.imaging.coreexceptions.imageformats;

import com.aspose.imaging.coreexceptions.ImageException;

/**
 * Stand-in for the imaging library's PSD format exception.
 */
public class PsdImageException extends ImageException {
    public PsdImageException(String message) {
        super(message);
    }
}
