package com.aspose.imaging.internal.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the imaging library's embedded resources, written from the calls in 003_com: the
 * bytes of the class-path resource com/aspose/imaging/internal/resources/&lt;name&gt; (003_com's
 * resources ship the default text-engine templates there). A missing resource is refused.
 */
public final class EmbeddedResources {
    private EmbeddedResources() {
    }

    public static byte[] getBytes(String name) {
        try (InputStream in = EmbeddedResources.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("Embedded resource not found: " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read embedded resource " + name, e);
        }
    }
}
