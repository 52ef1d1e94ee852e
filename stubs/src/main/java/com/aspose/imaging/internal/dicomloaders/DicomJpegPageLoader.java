package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.fileformats.dicom.DicomImageInfo;

/**
 * Stand-in for the imaging library's page loader of JPEG-compressed DICOM data: the frames are
 * encapsulated JPEG streams, read and decoded (by ImageIO) as DicomMultiPageLoader does. JPEG
 * kinds that ImageIO cannot decode (lossless JPEG) are refused by the decoder.
 */
class DicomJpegPageLoader extends DicomMultiPageLoader {

    DicomJpegPageLoader(DicomImageInfo dicomImageInfo) {
        super(dicomImageInfo);
    }
}
