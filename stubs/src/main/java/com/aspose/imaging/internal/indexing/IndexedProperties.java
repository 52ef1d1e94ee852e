package com.aspose.imaging.internal.indexing;

/**
 * Stand-in for the imaging library's pair of text properties and their index, written from the
 * calls in TextDataSerializer: a run of text, its properties and its index value (the run
 * length the serializer stores).
 */
public class IndexedProperties<P, I> {
    private final P properties;
    private final I index;

    public IndexedProperties(P properties, I index) {
        this.properties = properties;
        this.index = index;
    }

    public P getProperties() {
        return properties;
    }

    public I getIndex() {
        return index;
    }
}
