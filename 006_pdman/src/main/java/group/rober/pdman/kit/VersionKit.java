/*
 * Sorts dotted numeric version strings newest first by splitting each on dots, parsing the parts
 * as ints, comparing them part by part, and joining them back with dots.
 */
package group.rober.pdman.kit;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VersionKit  {

    public static List<String> sort(List<String> versions) {
        // The output is rebuilt from ints, so "1.05" comes back as "1.5". A non-numeric part
        // throws NumberFormatException.
        List<String> versionArray = versions.stream().map(s -> s.split("\\."))
        .map(strArr -> Stream.of(strArr).mapToInt(Integer::valueOf).toArray())
        .sorted(VersionKit::comparator)
        .map(array -> Arrays.stream(array).mapToObj(String::valueOf).collect(Collectors.joining(".")))
        .collect(Collectors.toList());
        return versionArray;
    }

    // orders versions from newest to oldest
    private static  int comparator(int[] array1, int[] array2) {
        int res = 0;
        for (int i = 0; i < Math.max(array1.length, array2.length); i++) {
            // A missing part counts as 0, so "1" equals "1.0". For 1.2 against 1.10 the result is
            // 10-2=8, so 1.10 sorts first.
            res = (i < array2.length ? array2[i] : 0) - (i < array1.length ? array1[i] : 0);
            if (res != 0) {
                return res;
            }
        }
        return res;
    }

}
