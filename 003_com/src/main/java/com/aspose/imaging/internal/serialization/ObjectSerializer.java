package com.aspose.imaging.internal.serialization;

import com.aspose.imaging.internal.binaryio.SerializationReader;
import com.aspose.imaging.internal.binaryio.SerializationWriter;
import com.aspose.imaging.internal.lang.Operators;
import com.aspose.imaging.internal.proxies.ProxyBase;
import com.aspose.imaging.internal.reflection.TypeUtils;
import com.aspose.imaging.internal.runtime.ObjectExtensions;
import com.aspose.imaging.internal.runtime.TypeInfo;
import com.aspose.imaging.internal.serializers.SerializerRegistry;
import com.aspose.imaging.system.collections.Generic.IGenericList;

/**
 * Auxiliary universal class for (de)serializing object graphs
 */
public final class ObjectSerializer {
    /**
     * Writes the object to the serialization context
     *
     * @param source  The source.
     * @param type    The type.
     * @param context The serialization context.
     */
    public static void writeObject(Object source, TypeInfo type, SerializationWriter context) {
        boolean bValue = TypeUtils.isDefaultValue(source, type.getJavaClass());
        context.writeBoolean(bValue);
        if (!bValue) {
            TypeInfo subType = ObjectExtensions.getType(source);
            bValue = subType != type;
            // generic lists are written with their declared type
            if (bValue && isGenericList(type)) {
                bValue = false;
                subType = type;
            }
            if (bValue && TypeUtils.isSubclassOf(subType, Operators.typeOf(ProxyBase.class))) {
                subType = subType.getBaseType();
                bValue = subType != type;
            }

            context.writeBoolean(bValue);
            if (bValue) {
                context.writeString(subType.getFullName());
            }

            SerializerRegistry.getSerializer(subType).serialize(source, context);
        }
    }

    /**
     * Reads the object from a binary reader
     *
     * @param type    The type.
     * @param context The deserialization context.
     * @return The object that has been read.
     */
    public static Object readObject(TypeInfo type, SerializationReader context) {
        if (context.readBoolean()) {
            return TypeUtils.getDefaultValue(type.getJavaClass());
        }

        TypeInfo subType;
        if (!context.readBoolean()) {
            subType = type;
        } else {
            subType = TypeInfo.getType(context.readString());
        }

        return SerializerRegistry.getSerializer(subType).deserialize(context);
    }

    public static boolean isGenericList(TypeInfo type) {
        return type.isGenericType() && type.getGenericTypeDefinition() == Operators.typeOf(IGenericList.class);
    }

    private ObjectSerializer() {
    }
}
