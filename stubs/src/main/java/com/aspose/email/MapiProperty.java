package com.aspose.email;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Stand-in for Aspose.Email's MapiProperty (not served by any registry): one property value read
 * by MapiPropertyCollection.
 */
public class MapiProperty {

    private final Object value;

    MapiProperty(Object value) {
        this.value = value;
    }

    /**
     * Text as it is, numbers and flags in decimal, binaries as UTF-8; a time gives null.
     */
    public String getString() {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value instanceof Date ? null : String.valueOf(value);
    }

    public Date getDateTime() {
        return value instanceof Date ? (Date) value : null;
    }
}
