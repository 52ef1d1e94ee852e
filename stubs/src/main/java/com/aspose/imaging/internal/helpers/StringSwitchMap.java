package com.aspose.imaging.internal.helpers;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the imaging library's string switch map: the index of a name in a fixed list
 * (for a switch on strings), -1 for a name that is not in it.
 */
public final class StringSwitchMap {
    private final List<String> names;

    public StringSwitchMap(String... names) {
        this.names = Arrays.asList(names.clone());
    }

    public int indexOf(String name) {
        return names.indexOf(name);
    }
}
