package com.aspose.imaging.fileformats.cdr.types;

/**
 * Stand-in for the imaging library's CorelDRAW image fill: the id of the bitmap or pattern it
 * shows.
 */
public class CdrImageFill {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }
}
