/*
 * Uses the same smart-object parser as the content handler, keyed to a different resource ID and
 * building a ModelDocument.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.internal.colordata.DocumentBase;
import com.aspose.imaging.internal.colordata.ModelDocument;

public class SmartObjectLayerHandler extends SmartObjectResourceHandler {
    @Override
    public int getResourceId() {
        return 1399802980;
    }

    @Override
    public DocumentBase createDescriptor() {
        return new ModelDocument();
    }
}
