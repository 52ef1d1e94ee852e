/*
 * Binds the shared smart-object parser to one resource ID and makes it build a ModelCopyDocument;
 * matches and read come from SmartObjectResourceHandler.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.internal.colordata.DocumentBase;
import com.aspose.imaging.internal.colordata.ModelCopyDocument;

public class SmartObjectContentHandler extends SmartObjectResourceHandler {
    @Override
    public int getResourceId() {
        return 1399802949;
    }

    @Override
    public DocumentBase createDescriptor() {
        return new ModelCopyDocument();
    }
}
