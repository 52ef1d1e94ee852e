package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.dotnet.DateTime;
import com.aspose.imaging.system.io.MemoryStream;

/**
 * Stand-in for the imaging library's timestamp entry of a PSD metadata block ('shmd'), written
 * from the calls in MetadataBlock: it is the layer time resource (LayerTimeMetadata, key 'cust')
 * under another name. Inside the metadata block it is written as a 16-byte entry header
 * (signature, key, four zero bytes for the copy flag and padding, length) and the body that
 * LayerTimeMetadata writes.
 */
public class TimestampItem extends LayerTimeMetadata {
    public TimestampItem() {
    }

    public DateTime getDateTime() {
        return getTimeStamp();
    }

    public void setTicks(long ticks) {
        setTime(new DateTime(ticks));
    }

    @Override
    public void write(StreamContainer stream, int version) {
        StreamContainer resource = new StreamContainer(new MemoryStream(), true);
        try {
            super.write(resource, version);
            byte[] bytes = resource.toBytes();
            stream.write(bytes, 0, 8);
            stream.write(new byte[4]);
            stream.write(bytes, 8, bytes.length - 8);
        } finally {
            resource.close();
        }
    }
}
