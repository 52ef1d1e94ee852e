package com.aspose.imaging.internal.document;

/**
 * Stand-in for the imaging library's font table item of the PSD text document model, written
 * from the calls in TextDataSerializer: an id and the font data of the given type.
 */
public class FontTableItem<T> {
    private final Class<T> dataType;
    private int id;
    private T data;

    public FontTableItem(Class<T> dataType) {
        this.dataType = dataType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = dataType.cast(data);
    }
}
