package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.document.DocumentModel;
import com.aspose.imaging.system.collections.Generic.Dictionary;

/**
 * Stand-in for the imaging library's PSD text resource, written from the calls in
 * TextDataSerializer and DescriptorResourceHandler: the bytes of the text-engine data and the
 * document model (style sheet and font table) that goes with them. Data whose top-level keys are
 * numbers is read with the numeric keys (CompressedResourceKeys), any other with the named ones
 * (ResourceKeys).
 */
public interface TextResource {
    byte[] getBytes();

    void setBytes(byte[] bytes);

    DocumentModel getDocument();

    void setDocument(DocumentModel document);

    static ResourceKeyProvider createKeyProvider(Dictionary<String, Object> dictionary) {
        for (com.aspose.imaging.system.collections.Generic.KeyValuePair<String, Object> entry : dictionary) {
            if (entry.getKey().matches("[0-9]+")) {
                return new CompressedResourceKeys();
            }
        }
        return new ResourceKeys();
    }
}
