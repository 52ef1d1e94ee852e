package com.aspose.email;

/**
 * Stand-in for the Aspose.Email licence class. No licence data ships with this build, so this
 * stand-in accepts none: every licence file or stream it is given is refused and the library
 * stays in its evaluation mode.
 */
public class License {

    public License() {
    }

    public void setLicense(String licenseName) {
        throw new IllegalStateException("No Aspose.Email licence is accepted by this build: " + licenseName);
    }
}
