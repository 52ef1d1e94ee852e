package com.aspose.words;

/**
 * Stand-in for the Aspose.Words licence class. No licence data ships with this build, so this
 * stand-in accepts none: every licence file or stream it is given is refused and the library
 * stays in its evaluation mode.
 */
public class License {

    public License() {
    }

    public void setLicense(String licenseName) {
        throw new IllegalStateException("No Aspose.Words licence is accepted by this build: " + licenseName);
    }
}
