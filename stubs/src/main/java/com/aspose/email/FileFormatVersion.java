package com.aspose.email;

/**
 * Stand-in for Aspose.Email's FileFormatVersion (not served by any registry): the PST flavour
 * asked of PersonalStorage.create. The stand-in writer (see PersonalStorage) keeps the value only.
 */
public final class FileFormatVersion {

    public static final int Ansi = 14;
    public static final int Unicode = 23;

    private FileFormatVersion() {
    }
}
