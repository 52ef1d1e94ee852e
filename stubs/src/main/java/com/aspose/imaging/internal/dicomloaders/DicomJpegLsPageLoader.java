package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.LoadOptions;
import com.aspose.imaging.fileformats.dicom.DicomImageInfo;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.system.io.Stream;

/**
 * Plain stand-in for the imaging library's JPEG-LS page loader: a JPEG-LS codec would outgrow
 * all its callers and the JDK has none. The encapsulated frames are found as DicomMultiPageLoader
 * finds them; loading a page is refused.
 */
class DicomJpegLsPageLoader extends DicomMultiPageLoader {

    DicomJpegLsPageLoader(DicomImageInfo dicomImageInfo) {
        super(dicomImageInfo);
    }

    @Override
    public void loadPage(Stream stream, int page, LoadOptions loadOptions) {
        throw new NotSupportedException("JPEG-LS compressed DICOM data cannot be decoded");
    }
}
