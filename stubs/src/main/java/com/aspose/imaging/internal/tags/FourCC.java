package com.aspose.imaging.internal.tags;

/**
 * Stand-in for the imaging library's four-character code: a tag compared with a name.
 */
public final class FourCC implements Comparable<String> {
    private final String code;

    public FourCC(String code) {
        if (code == null || code.length() != 4) {
            throw new IllegalArgumentException("A four-character code has 4 characters.");
        }
        this.code = code;
    }

    @Override
    public int compareTo(String name) {
        return code.compareTo(name);
    }

    @Override
    public String toString() {
        return code;
    }
}
