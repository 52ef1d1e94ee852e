package com.aspose.email;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Email's MailAddressCollection (not served by any registry): the To or Cc
 * list of a MailMessage. Each change rewrites that header field of the message (an empty list
 * removes it), so a later getHeaders().set of the same field wins, and the other way round.
 */
public class MailAddressCollection {

    private final HeaderCollection headers;
    private final String headerName;
    private final List<MailAddress> addresses = new ArrayList<>();

    MailAddressCollection(HeaderCollection headers, String headerName) {
        this.headers = headers;
        this.headerName = headerName;
    }

    /**
     * Adds every address of a header-style list, e.g. "Name" &lt;a@b.c&gt;, d@e.f.
     */
    public void add(String addressList) {
        try {
            for (InternetAddress parsed : InternetAddress.parse(addressList, false)) {
                addresses.add(new MailAddress(parsed.getAddress(), parsed.getPersonal()));
            }
        } catch (AddressException e) {
            throw new IllegalArgumentException("Invalid address list: " + addressList, e);
        }
        write();
    }

    public void addMailAddress(MailAddress address) {
        addresses.add(address);
        write();
    }

    public void clear() {
        addresses.clear();
        write();
    }

    /**
     * Fills the list from a parsed message without touching its header field.
     */
    void load(InternetAddress[] parsed) {
        addresses.clear();
        if (parsed == null) {
            return;
        }
        for (InternetAddress address : parsed) {
            try {
                addresses.add(new MailAddress(address.getAddress(), address.getPersonal()));
            } catch (IllegalArgumentException ignored) {
                // A malformed address in a received message stays in the header only.
            }
        }
    }

    private void write() {
        if (addresses.isEmpty()) {
            headers.remove(headerName);
            return;
        }
        List<String> values = new ArrayList<>();
        for (MailAddress address : addresses) {
            values.add(address.toString());
        }
        headers.set(headerName, String.join(", ", values));
    }
}
