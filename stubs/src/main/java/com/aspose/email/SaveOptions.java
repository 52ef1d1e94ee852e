package com.aspose.email;

/**
 * Stand-in for Aspose.Email's SaveOptions (not served by any registry). The program saves only
 * as .eml (RFC 822 / MIME), so that is the one format there is.
 */
public class SaveOptions {

    private static final SaveOptions DEFAULT_EML = new SaveOptions();

    private SaveOptions() {
    }

    public static SaveOptions getDefaultEml() {
        return DEFAULT_EML;
    }
}
