package com.aspose.imaging.internal.codec;

import com.aspose.imaging.internal.psdtext.NameToken;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.KeyValuePair;
import com.aspose.imaging.system.collections.Generic.List;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's codec of PSD text-engine data, written from the calls in
 * TextDataSerializer. It writes a value tree back as text-engine data that ObjectParser reads:
 * a Dictionary as "&lt;&lt;" with one "/Key value" per line and "&gt;&gt;", a List as "[ a b ]", a
 * NameToken as "/Name", a string's bytes as "( ... )" with ')' escaped, an Integer in decimal, a
 * Double with a decimal point, and a Boolean as true/false. wrap puts the byte-order mark of
 * big-endian UTF-16 (FE FF) in front of text bytes, as the engine stores its strings.
 */
public final class DataCodec {
    private DataCodec() {
    }

    public static byte[] wrap(byte[] text) {
        byte[] result = new byte[text.length + 2];
        result[0] = (byte) 0xFE;
        result[1] = (byte) 0xFF;
        System.arraycopy(text, 0, result, 2, text.length);
        return result;
    }

    public static byte[] serialize(Object root) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, root);
        return out.toByteArray();
    }

    public static float toFloat(Object value) {
        return ((Number) value).floatValue();
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value instanceof Dictionary) {
            ascii(out, "<<");
            for (KeyValuePair<?, ?> entry : (Dictionary<?, ?>) value) {
                ascii(out, "\n/" + entry.getKey() + " ");
                write(out, entry.getValue());
            }
            ascii(out, "\n>>");
        } else if (value instanceof List) {
            ascii(out, "[");
            for (Object item : (List<?>) value) {
                ascii(out, " ");
                write(out, item);
            }
            ascii(out, " ]");
        } else if (value instanceof byte[]) {
            out.write('(');
            for (byte b : (byte[]) value) {
                if (b == ')') {
                    out.write('\\');
                }
                out.write(b);
            }
            out.write(')');
        } else if (value instanceof NameToken) {
            ascii(out, value.toString());
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            ascii(out, value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (Double.isNaN(number) || Double.isInfinite(number)) {
                throw new IllegalArgumentException("Text data cannot hold the number " + number + ".");
            }
            String text = BigDecimal.valueOf(number).toPlainString();
            ascii(out, text.indexOf('.') < 0 ? text + ".0" : text);
        } else if (value instanceof Boolean) {
            ascii(out, value.toString());
        } else {
            throw new IllegalArgumentException("Text data cannot hold a value of type "
                    + (value == null ? "null" : value.getClass().getName()) + ".");
        }
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
