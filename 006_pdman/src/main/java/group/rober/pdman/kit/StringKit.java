/*
 * Static string helpers: null- and empty-tolerant defaulting, whitespace-only blank checks, and
 * delimiter joining.
 */
package group.rober.pdman.kit;

import java.util.Iterator;

public abstract class StringKit {

    /**
     * Returns the trimmed string form of s, or replace when s is null or empty.
     */
    public static String nvl(Object s, String replace) {

        // Only a String or a non-null object reaches the empty check; anything other than a String
        // goes through String.valueOf.
        String ss = "";

        if (s instanceof String) {
            ss = (String) s;
        } else if (s == null) {
            return replace;
        } else {
            ss = String.valueOf(s);
        }

        // Only a zero-length string is replaced; a whitespace-only one passes this check and trims
        // to empty, so nvl(" ", "x") returns an empty string while nvl(" a ", "x") returns a.
        if (ss.isEmpty()) {
            return replace;
        }

        return ss.trim();

    }

    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        } else {
            // Every whitespace run is removed before testing, so a string of only spaces, tabs or
            // newlines counts as blank.
            return s.replaceAll("\\s+", "")
                    .isEmpty();
        }
    }

    public static String join(Iterable<String> iterable, String delimter) {
        Iterator<String> iterator = iterable.iterator();
        StringBuffer stringBuffer = new StringBuffer();
        // The delimiter goes before every element except the first: a, b, c with a comma give
        // a,b,c, and an empty iterable gives an empty string.
        boolean first = true;
        while (iterator.hasNext()) {
            if (first) {
                stringBuffer.append(iterator.next());
            } else {
                stringBuffer.append(delimter)
                            .append(iterator.next());
            }
            first = false;
        }
        return stringBuffer.toString();
    }

}
