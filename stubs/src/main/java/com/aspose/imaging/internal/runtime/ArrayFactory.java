package com.aspose.imaging.internal.runtime;

import com.aspose.imaging.internal.types.InstanceFactory;
import com.aspose.imaging.internal.types.TypeHelper;

import java.lang.reflect.Array;

/**
 * Stand-in for the imaging library's array factory (.NET Array.CreateInstance), written from
 * the calls in 003_com: a new array of the type, each slot holding a default instance when the
 * type has a registered factory (a value type), else null.
 */
public final class ArrayFactory {
    private ArrayFactory() {
    }

    public static Object createInstance(Class<?> type, int length) {
        Object array = Array.newInstance(type, length);
        InstanceFactory factory = TypeHelper.getFactory(type);
        if (factory != null) {
            for (int i = 0; i < length; i++) {
                Array.set(array, i, factory.newInstance());
            }
        }
        return array;
    }

    public static Object toJavaArray(Object array) {
        return array;
    }
}
