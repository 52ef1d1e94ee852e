package com.aspose.imaging.internal.fonts;

/**
 * Stand-in for the imaging library's font name record of the PSD text font table, written from
 * the calls in TextDataSerializer: an id, a platform id and the font's name.
 */
public class FontName {
    private int id;
    private int platformId;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
