package com.aspose.imaging.internal.serializers;

import com.aspose.imaging.internal.binaryio.SerializationReader;
import com.aspose.imaging.internal.binaryio.SerializationWriter;
import com.aspose.imaging.internal.runtime.TypeInfo;
import com.aspose.imaging.internal.serialization.ObjectSerializer;
import com.aspose.imaging.system.collections.Generic.IGenericList;
import com.aspose.imaging.system.collections.Generic.List;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the imaging library's serializer registry, written from ObjectSerializer. It serves
 * the boxed primitives, String, byte[], enums (by name), generic lists (count, then each item
 * through ObjectSerializer as Object) and any other class with a no-argument constructor: its
 * instance fields, superclass fields first, each through ObjectSerializer with the field's
 * declared type, so a field holding a subclass keeps its class.
 */
public final class SerializerRegistry {
    private static final Map<Class<?>, TypeSerializer> SERIALIZERS = new ConcurrentHashMap<>();

    static {
        SERIALIZERS.put(Boolean.class, serializer((v, w) -> w.writeBoolean((Boolean) v), SerializationReader::readBoolean));
        SERIALIZERS.put(Byte.class, serializer((v, w) -> w.writeInt((Byte) v), r -> (byte) r.readInt()));
        SERIALIZERS.put(Short.class, serializer((v, w) -> w.writeInt((Short) v), r -> (short) r.readInt()));
        SERIALIZERS.put(Character.class, serializer((v, w) -> w.writeInt((Character) v), r -> (char) r.readInt()));
        SERIALIZERS.put(Integer.class, serializer((v, w) -> w.writeInt((Integer) v), SerializationReader::readInt));
        SERIALIZERS.put(Long.class, serializer((v, w) -> w.writeLong((Long) v), SerializationReader::readLong));
        SERIALIZERS.put(Float.class, serializer((v, w) -> w.writeDouble((Float) v), r -> (float) r.readDouble()));
        SERIALIZERS.put(Double.class, serializer((v, w) -> w.writeDouble((Double) v), SerializationReader::readDouble));
        SERIALIZERS.put(String.class, serializer((v, w) -> w.writeString((String) v), SerializationReader::readString));
        SERIALIZERS.put(byte[].class, serializer((v, w) -> w.writeBytes((byte[]) v), SerializationReader::readBytes));
    }

    private SerializerRegistry() {
    }

    public static TypeSerializer getSerializer(TypeInfo type) {
        Class<?> javaClass = box(type.getJavaClass());
        TypeSerializer known = SERIALIZERS.get(javaClass);
        if (known != null) {
            return known;
        }
        if (javaClass.isEnum()) {
            return enumSerializer(javaClass);
        }
        if (IGenericList.class.isAssignableFrom(javaClass)) {
            return LIST;
        }
        return SERIALIZERS.computeIfAbsent(javaClass, SerializerRegistry::fieldSerializer);
    }

    private interface Writer {
        void write(Object value, SerializationWriter writer);
    }

    private interface Reader {
        Object read(SerializationReader reader);
    }

    private static TypeSerializer serializer(Writer writer, Reader reader) {
        return new TypeSerializer() {
            @Override
            public void serialize(Object value, SerializationWriter w) {
                writer.write(value, w);
            }

            @Override
            public Object deserialize(SerializationReader r) {
                return reader.read(r);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static TypeSerializer enumSerializer(Class<?> enumClass) {
        return serializer((v, w) -> w.writeString(((Enum<?>) v).name()),
                r -> Enum.valueOf((Class) enumClass, r.readString()));
    }

    private static final TypeSerializer LIST = serializer((v, w) -> {
        IGenericList<?> list = (IGenericList<?>) v;
        w.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            ObjectSerializer.writeObject(list.get_Item(i), TypeInfo.getType(Object.class), w);
        }
    }, r -> {
        int count = r.readInt();
        List<Object> list = new List<Object>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            list.addItem(ObjectSerializer.readObject(TypeInfo.getType(Object.class), r));
        }
        return list;
    });

    private static TypeSerializer fieldSerializer(Class<?> javaClass) {
        ArrayList<Field> fields = new ArrayList<>();
        for (Class<?> c = javaClass; c != null && c != Object.class; c = c.getSuperclass()) {
            ArrayList<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return new TypeSerializer() {
            @Override
            public void serialize(Object value, SerializationWriter writer) {
                try {
                    for (Field field : fields) {
                        ObjectSerializer.writeObject(field.get(value), TypeInfo.getType(box(field.getType())), writer);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public Object deserialize(SerializationReader reader) {
                try {
                    Constructor<?> constructor = javaClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    Object value = constructor.newInstance();
                    for (Field field : fields) {
                        field.set(value, ObjectSerializer.readObject(TypeInfo.getType(box(field.getType())), reader));
                    }
                    return value;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot deserialize " + javaClass.getName() + ": " + e, e);
                }
            }
        };
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        return Double.class;
    }
}
