package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.Color;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.KeyValuePair;
import com.aspose.imaging.system.collections.Generic.List;

/**
 * Stand-in for the imaging library's object parser of PSD text-engine data, written from the
 * calls in TextDataSerializer. It builds values from the tokens of PsToken: "&lt;&lt; /Key value
 * ... &gt;&gt;" gives a Dictionary, "[ ... ]" a List, "/Name" a NameToken, "( ... )" the string's
 * bytes, numbers an Integer or Double, and true/false a Boolean. The static members walk such a
 * tree along a key path: names joined by '.', each optionally followed by "[n]" to take item n of
 * a list (e.g. "View.Frames[0].Resource").
 */
public class ObjectParser {
    private final TokenReader reader;

    public ObjectParser(TokenReader reader) {
        this.reader = reader;
    }

    /** Reads one value; data that ends early or holds a misplaced token is refused. */
    public Object parse() {
        return readValue(nextToken());
    }

    private PsToken nextToken() {
        PsToken token = PsToken.parseToken(reader);
        while (token != null && token.getType() == 6) {
            token = PsToken.parseToken(reader);
        }
        return token;
    }

    private Object readValue(PsToken token) {
        if (token == null) {
            throw new TokenParseException("Unexpected end of text data.", reader);
        }
        switch (token.getType()) {
            case 3: {
                Dictionary<String, Object> dictionary = new Dictionary<String, Object>();
                while (true) {
                    PsToken next = nextToken();
                    if (next != null && next.getType() == 4) {
                        return dictionary;
                    }
                    if (next == null || next.getType() != 5) {
                        throw new TokenParseException("A dictionary key was expected.", reader);
                    }
                    dictionary.set_Item((String) next.getValue(), readValue(nextToken()));
                }
            }
            case 1: {
                List<Object> list = new List<Object>();
                while (true) {
                    PsToken next = nextToken();
                    if (next != null && next.getType() == 2) {
                        return list;
                    }
                    list.addItem(readValue(next));
                }
            }
            case 5:
                return new NameToken((String) token.getValue());
            case 0:
            case 7:
            case 8:
            case 9:
                return token.getValue();
            default:
                throw new TokenParseException("Unexpected token " + token, reader);
        }
    }

    /** The value at the key path, or null when a part of the path is missing. */
    public static Object getValue(Object root, String path) {
        Object current = root;
        for (String part : path.split("\\.")) {
            current = step(current, part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /** The list at the key path; a path without a list is refused. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Object root, String path) {
        Object value = getValue(root, path);
        if (!(value instanceof List)) {
            throw new IllegalArgumentException("The text data holds no list at " + path + ".");
        }
        return (List<T>) value;
    }

    /** The dictionary at the key path, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static Dictionary<String, Object> getDictionary(Object root, String path) {
        Object value = getValue(root, path);
        return value instanceof Dictionary ? (Dictionary<String, Object>) value : null;
    }

    /**
     * The colour at the key: a dictionary whose list holds the alpha, red, green and blue
     * fractions (0 to 1), as TextDataSerializer writes colours.
     */
    public static Color getNumber(Object value, String key) {
        Dictionary<String, Object> color = getDictionary(value, key);
        if (color != null) {
            for (KeyValuePair<String, Object> entry : color) {
                if (entry.getValue() instanceof List) {
                    List<?> values = (List<?>) entry.getValue();
                    if (values.size() >= 4) {
                        return Color.fromArgb(channel(values.get_Item(0)), channel(values.get_Item(1)),
                                channel(values.get_Item(2)), channel(values.get_Item(3)));
                    }
                }
            }
        }
        throw new IllegalArgumentException("The text data holds no colour at " + key + ".");
    }

    /**
     * Sets the value at the key path, adding the dictionaries of the path that are missing. A
     * root that is not a dictionary, or a path through another kind of value, is refused.
     */
    @SuppressWarnings("unchecked")
    public static void setValue(Object root, String path, Object value) {
        if (root == null) {
            throw new IllegalArgumentException("No dictionary to set " + path + " in.");
        }
        String[] parts = path.split("\\.");
        Object current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = step(current, parts[i]);
            if (next == null && current instanceof Dictionary && parts[i].indexOf('[') < 0) {
                next = new Dictionary<String, Object>();
                ((Dictionary<String, Object>) current).set_Item(parts[i], next);
            }
            if (next == null) {
                throw new IllegalArgumentException("The text data has no place for " + path + ".");
            }
            current = next;
        }
        String last = parts[parts.length - 1];
        int bracket = last.indexOf('[');
        if (bracket >= 0) {
            Object list = step(current, last.substring(0, last.lastIndexOf('[')));
            if (!(list instanceof List)) {
                throw new IllegalArgumentException("The text data holds no list at " + path + ".");
            }
            ((List<Object>) list).set_Item(lastIndex(last), value);
        } else if (current instanceof Dictionary) {
            ((Dictionary<String, Object>) current).set_Item(last, value);
        } else {
            throw new IllegalArgumentException("The text data holds no dictionary for " + path + ".");
        }
    }

    /** One part of a path: a key, then any "[n]" items. */
    @SuppressWarnings("unchecked")
    private static Object step(Object current, String part) {
        int bracket = part.indexOf('[');
        String key = bracket < 0 ? part : part.substring(0, bracket);
        Object value = current;
        if (!key.isEmpty()) {
            if (!(current instanceof Dictionary) || !((Dictionary<String, Object>) current).containsKey(key)) {
                return null;
            }
            value = ((Dictionary<String, Object>) current).get_Item(key);
        }
        while (bracket >= 0) {
            int close = part.indexOf(']', bracket);
            int index = Integer.parseInt(part.substring(bracket + 1, close));
            if (!(value instanceof List) || index < 0 || index >= ((List<Object>) value).size()) {
                return null;
            }
            value = ((List<Object>) value).get_Item(index);
            bracket = part.indexOf('[', close);
        }
        return value;
    }

    private static int lastIndex(String part) {
        int open = part.lastIndexOf('[');
        return Integer.parseInt(part.substring(open + 1, part.indexOf(']', open)));
    }

    private static int channel(Object fraction) {
        return (int) Math.round(((Number) fraction).doubleValue() * 255);
    }
}
