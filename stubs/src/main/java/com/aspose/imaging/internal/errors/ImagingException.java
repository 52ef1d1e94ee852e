package com.aspose.imaging.internal.errors;

import com.aspose.imaging.coreexceptions.ImageException;

/**
 * Stand-in for the imaging library's internal imaging exception.
 */
public class ImagingException extends ImageException {
    public ImagingException(String message) {
        super(message);
    }
}
