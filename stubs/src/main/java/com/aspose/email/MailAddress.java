package com.aspose.email;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for Aspose.Email's MailAddress (not served by any registry): an address with an
 * optional display name, checked and written by jakarta.mail's InternetAddress. An address that is
 * not valid throws IllegalArgumentException.
 */
public class MailAddress {

    private final InternetAddress address;

    public MailAddress(String address, String displayName) {
        try {
            this.address = new InternetAddress(address == null ? "" : address.trim(), true);
            this.address.validate();
            if (displayName != null && !displayName.trim().isEmpty()) {
                this.address.setPersonal(displayName.trim(), "UTF-8");
            }
        } catch (AddressException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Invalid address: " + address, e);
        }
    }

    /**
     * The header form, "Name" &lt;address&gt; or the bare address.
     */
    @Override
    public String toString() {
        return address.toUnicodeString();
    }
}
