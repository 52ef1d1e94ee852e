/*
 * Round-trips an object graph through ObjectSerializer and checks SubStream as a bounded window
 * over another stream. roundTrip writes a value under its declared type into a byte buffer, then
 * reads it back from a reader over the same bytes, so both sides use the same declared type. The
 * nested classes provide fields declared as a base type that hold a subclass, and a proxy
 * subclass.
 */
package com.aspose.imaging.internal.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.binaryio.SerializationReader;
import com.aspose.imaging.internal.binaryio.SerializationWriter;
import com.aspose.imaging.internal.proxies.ProxyBase;
import com.aspose.imaging.internal.runtime.TypeInfo;
import com.aspose.imaging.system.collections.Generic.IGenericList;
import com.aspose.imaging.system.collections.Generic.List;
import com.aspose.imaging.system.io.MemoryStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ObjectSerializerTest {

    static class Shape {
        String name;
    }

    static class Circle extends Shape {
        double radius;
    }

    /**
     * Adds only the ProxyBase marker; all of its fields come from Circle.
     */
    static class CircleProxy extends Circle implements ProxyBase {
    }

    /**
     * Covers null, primitive, byte-array and list fields alongside two Shape fields that hold
     * subclasses.
     */
    static class Drawing {
        Shape main;
        Shape second;
        Shape missing;
        int count;
        byte[] data;
        IGenericList<Object> items;
    }

    /**
     * Write and read share the declared type, so a concrete class that differs from it has to be
     * carried in the bytes themselves.
     */
    private static Object roundTrip(Object value, Class<?> declared) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectSerializer.writeObject(value, TypeInfo.getType(declared), new SerializationWriter(bytes));
        return ObjectSerializer.readObject(TypeInfo.getType(declared),
                new SerializationReader(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    void objectGraphReadsBackWithItsSubtypes() {
        Drawing drawing = new Drawing();
        Circle circle = new Circle();
        circle.name = "c";
        circle.radius = 2.5;
        drawing.main = circle;
        CircleProxy proxy = new CircleProxy();
        proxy.name = "p";
        proxy.radius = 1;
        drawing.second = proxy;
        drawing.count = 7;
        drawing.data = new byte[] {1, 2, 3};
        // The list mixes a string, a boxed int and null, to check that each element keeps its own
        // type.
        List<Object> items = new List<Object>();
        items.addItem("text");
        items.addItem(42);
        items.addItem(null);
        drawing.items = items;

        Drawing copy = (Drawing) roundTrip(drawing, Drawing.class);

        assertSame(Circle.class, copy.main.getClass());
        assertEquals("c", copy.main.name);
        assertEquals(2.5, ((Circle) copy.main).radius);
        // A proxy is written as the class it stands in for.
        assertSame(Circle.class, copy.second.getClass());
        assertEquals("p", copy.second.name);
        assertNull(copy.missing);
        assertEquals(7, copy.count);
        assertArrayEquals(new byte[] {1, 2, 3}, copy.data);
        assertEquals(3, copy.items.size());
        assertEquals("text", copy.items.get_Item(0));
        assertEquals(42, copy.items.get_Item(1));
        assertNull(copy.items.get_Item(2));
        // A null top-level value and a boxed zero both survive the round trip.
        assertNull(roundTrip(null, Shape.class));
        assertEquals(0, roundTrip(0, Integer.class));
    }

    @Test
    void subStreamIsAWindowOnItsBaseStream() {
        MemoryStream base = new MemoryStream(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        base.setPosition(3);
        // The window starts at the base's current position 3 and spans 4 bytes.
        SubStream window = new SubStream(base, 4);

        byte[] read = new byte[10];
        // Asking for 10 bytes returns only the 4 inside the window, which are the base's values 3
        // to 6.
        assertEquals(4, window.read(read, 0, 10));
        assertArrayEquals(new byte[] {3, 4, 5, 6}, Arrays.copyOf(read, 4));
        // After the read the window sits at 4, its end, so moving back 3 gives window position 1.
        // That puts the base at 3 + 1 = 4.
        assertEquals(1, window.seek(-3, 2));
        assertEquals(4, base.getPosition());
        // An unknown seek origin and any attempt to resize the window are both refused.
        assertThrows(NotSupportedException.class, () -> window.seek(0, 5));
        assertThrows(NotSupportedException.class, () -> window.setLength(2));
    }
}
