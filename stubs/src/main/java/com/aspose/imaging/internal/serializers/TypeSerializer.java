package com.aspose.imaging.internal.serializers;

import com.aspose.imaging.internal.binaryio.SerializationReader;
import com.aspose.imaging.internal.binaryio.SerializationWriter;

/**
 * Stand-in for the imaging library's serializer of one type: writes a non-null value and reads it
 * back.
 */
public interface TypeSerializer {
    void serialize(Object value, SerializationWriter writer);

    Object deserialize(SerializationReader reader);
}
