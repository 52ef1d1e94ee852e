package com.aspose.email;

import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Aspose.Email's HeaderCollection (not served by any registry): message header
 * fields by name, kept in a jakarta.mail InternetHeaders. Names match without regard to case;
 * set replaces every field of that name.
 */
public class HeaderCollection {

    private final InternetHeaders headers;

    HeaderCollection() {
        headers = new InternetHeaders();
    }

    /**
     * Parses a block of header lines, such as the transport headers kept with a PST item.
     */
    HeaderCollection(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            headers = new InternetHeaders();
            return;
        }
        try {
            headers = new InternetHeaders(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)), true);
        } catch (MessagingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The first field of that name, unfolded and with encoded words decoded, or null.
     */
    public String get(String name) {
        String value = headers.getHeader(name, null);
        if (value == null) {
            return null;
        }
        String unfolded = MimeUtility.unfold(value).trim();
        try {
            return MimeUtility.decodeText(unfolded);
        } catch (UnsupportedEncodingException e) {
            return unfolded;
        }
    }

    public void set(String name, String value) {
        headers.setHeader(name, value);
    }

    public void remove(String name) {
        headers.removeHeader(name);
    }

    void add(String name, String value) {
        headers.addHeader(name, value);
    }

    List<Header> all() {
        return new ArrayList<>(Collections.list(headers.getAllHeaders()));
    }
}
