package com.aspose.email;

import com.pff.PSTObject;
import com.pff.PSTRecipient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for Aspose.Email's MapiPropertyCollection (not served by any registry): the MAPI
 * properties of a message, attachment or recipient, looked up by property tag (id in the high 16
 * bits, type in the low 16). java-libpst keeps its property readers non-public, so they are
 * reached by reflection. Strings (0x001E, 0x001F), integers (0x0003), booleans (0x000B), times
 * (0x0040) and binaries (0x0102) are read; an absent property gives null.
 */
public class MapiPropertyCollection {

    private final Object source;

    MapiPropertyCollection(Object source) {
        this.source = source;
    }

    public MapiProperty get_Item(long tag) {
        int id = (int) ((tag >>> 16) & 0xFFFF);
        int type = (int) (tag & 0xFFFF);
        try {
            Object value = source instanceof PSTRecipient ? readRecipient(id, type) : readObject(id, type);
            return value == null ? null : new MapiProperty(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read property 0x" + Long.toHexString(tag), e);
        }
    }

    String stringValue(long tag) {
        MapiProperty property = get_Item(tag);
        return property == null ? null : property.getString();
    }

    private Object readObject(int id, int type) throws ReflectiveOperationException {
        if (!has(PSTObject.class, "items", id)) {
            return null;
        }
        switch (type) {
            case 0x001E:
            case 0x001F:
                return call(PSTObject.class, "getStringItem", id);
            case 0x0003:
                return call(PSTObject.class, "getIntItem", id);
            case 0x000B:
                return call(PSTObject.class, "getBooleanItem", id);
            case 0x0040:
                return ((PSTObject) source).getDateItem(id);
            case 0x0102:
                return call(PSTObject.class, "getBinaryItem", id);
            default:
                return null;
        }
    }

    private Object readRecipient(int id, int type) throws ReflectiveOperationException {
        if (!has(PSTRecipient.class, "details", id)) {
            return null;
        }
        switch (type) {
            case 0x001E:
            case 0x001F:
                return call(PSTRecipient.class, "getString", id);
            case 0x0003:
                return call(PSTRecipient.class, "getInt", id);
            default:
                return null;
        }
    }

    private boolean has(Class<?> owner, String fieldName, int id) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(fieldName);
        field.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) field.get(source);
        return map != null && map.containsKey(id);
    }

    private Object call(Class<?> owner, String methodName, int id) throws ReflectiveOperationException {
        Method method = owner.getDeclaredMethod(methodName, int.class);
        method.setAccessible(true);
        return method.invoke(source, id);
    }
}
