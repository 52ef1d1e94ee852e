package com.aspose.imaging.internal.psdblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.TextResource;
import com.aspose.imaging.internal.document.DocumentModel;
import com.aspose.imaging.internal.layertransform.LayerResource;

/**
 * Stand-in for the imaging library's PSD text engine data resource ('Txt2', the key
 * DescriptorResourceHandler matches), written from the calls in DescriptorResourceHandler and
 * TextDataSerializer: a plain stand-in of the text engine that keeps the text-engine data
 * as bytes (written back after the header) and the document model it was given. The real block
 * would also parse and rebuild its document model from those bytes, which would outgrow all its
 * callers.
 */
public class TextDataBlock extends LayerResource implements TextResource {
    public static final int TYPE_ID = 0x54787432; // 'Txt2'

    private byte[] data = new byte[0];
    private DocumentModel document = new DocumentModel();

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getBytes() {
        return data;
    }

    @Override
    public void setBytes(byte[] bytes) {
        this.data = bytes;
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    @Override
    public void setDocument(DocumentModel document) {
        this.document = document;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        return data.length;
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        stream.write(data);
    }
}
