package com.aspose.email;

/**
 * Stand-in for one postal address of an Aspose.Email MapiContact (not served by any registry).
 */
public class MapiContactPhysicalAddress {

    private final String address;

    MapiContactPhysicalAddress(String address) {
        this.address = address;
    }

    /**
     * The whole address as one text.
     */
    public String getAddress() {
        return address;
    }
}
