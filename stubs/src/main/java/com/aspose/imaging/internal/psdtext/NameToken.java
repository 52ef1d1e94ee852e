package com.aspose.imaging.internal.psdtext;

/**
 * Stand-in for the imaging library's name value of PSD text-engine data (written "/Name"),
 * written from the calls in 003_com.
 */
public class NameToken {
    private final String name;

    public NameToken(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NameToken && ((NameToken) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "/" + name;
    }
}
