/*
 * Holds either a libpst item or a MailMessage made by fromMailMessage. Its getters read straight
 * from the PSTMessage. Recipients and attachments are built on the first call and then cached, and
 * a read error is rethrown as IllegalStateException. toMailMessage puts a MIME message together
 * from those getters, and save writes that message out, or the stored MailMessage as it is.
 */
package com.aspose.email;

import com.pff.PSTAppointment;
import com.pff.PSTContact;
import com.pff.PSTMessage;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Aspose.Email's MapiMessage (not served by any registry): one item of a PST, read
 * through java-libpst's PSTMessage, or made by fromMailMessage. It converts to a MailMessage
 * (jakarta.mail underneath) and saves as that message does (.eml or .msg); save(OutputStream)
 * writes .eml.
 */
public class MapiMessage implements IMapiMessageItem {

    private final PSTMessage message;
    private final MailMessage mail;
    private MapiRecipientCollection recipients;
    private MapiAttachmentCollection attachments;

    MapiMessage(PSTMessage message) {
        this.message = message;
        this.mail = null;
    }

    private MapiMessage(MailMessage mail) {
        this.message = null;
        this.mail = mail;
    }

    /**
     * A message made from a MailMessage, to be added to a created store; it is saved as that
     * MailMessage.
     */
    public static MapiMessage fromMailMessage(MailMessage mail) {
        // In this stub such a message keeps only the MailMessage, so its getters read a null
        // PSTMessage and throw NullPointerException. Aspose.Email's fromMailMessage instead fills
        // in the MAPI properties.
        return new MapiMessage(mail);
    }

    public String getSubject() {
        return message.getSubject();
    }

    public String getBody() {
        return message.getBody();
    }

    public String getBodyHtml() {
        return message.getBodyHTML();
    }

    public String getMessageClass() {
        return message.getMessageClass();
    }

    public String getDisplayTo() {
        return message.getDisplayTo();
    }

    public String getSenderName() {
        return message.getSenderName();
    }

    public String getSenderEmailAddress() {
        return message.getSenderEmailAddress();
    }

    public String getSentRepresentingName() {
        return message.getSentRepresentingName();
    }

    public String getSentRepresentingEmailAddress() {
        return message.getSentRepresentingEmailAddress();
    }

    public Date getClientSubmitTime() {
        return message.getClientSubmitTime();
    }

    public Date getDeliveryTime() {
        return message.getMessageDeliveryTime();
    }

    /**
     * The transport headers the item arrived with (none for items made in Outlook).
     */
    public HeaderCollection getHeaders() {
        return new HeaderCollection(message.getTransportMessageHeaders());
    }

    public MapiPropertyCollection getProperties() {
        return new MapiPropertyCollection(message);
    }

    public MapiRecipientCollection getRecipients() {
        if (recipients == null) {
            List<MapiRecipient> list = new ArrayList<>();
            try {
                int count = message.getNumberOfRecipients();
                for (int i = 0; i < count; i++) {
                    list.add(new MapiRecipient(message.getRecipient(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            recipients = new MapiRecipientCollection(list);
        }
        return recipients;
    }

    public MapiAttachmentCollection getAttachments() {
        if (attachments == null) {
            List<MapiAttachment> list = new ArrayList<>();
            try {
                int count = message.getNumberOfAttachments();
                for (int i = 0; i < count; i++) {
                    list.add(new MapiAttachment(message.getAttachment(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            attachments = new MapiAttachmentCollection(list);
        }
        return attachments;
    }

    /**
     * Appointments give a MapiCalendar and contacts a MapiContact; any other item is returned as
     * it is.
     */
    public IMapiMessageItem toMapiMessageItem() {
        if (message instanceof PSTAppointment) {
            return new MapiCalendar((PSTAppointment) message);
        }
        if (message instanceof PSTContact) {
            return new MapiContact((PSTContact) message);
        }
        // Here tasks, notes, journal entries and distribution lists also come back as the message
        // itself, where Aspose.Email gives each its own item type.
        return this;
    }

    /**
     * From (the represented sender first), To, Cc, Bcc, subject, date, Message-ID, plain and HTML
     * bodies, and the attachments; an embedded item becomes a message/rfc822 attachment. Only a
     * MIME conversion is made: asking for TNEF throws.
     */
    public MailMessage toMailMessage(MailConversionOptions options) {
        if (options != null && options.isConvertAsTnef()) {
            throw new UnsupportedOperationException("TNEF conversion is not part of this stand-in.");
        }
        MailMessage mail = new MailMessage();

        // 0x5D01001F: the sender's SMTP address, for a sender named by an Exchange address.
        MailAddress from = address(firstAddress(getSentRepresentingEmailAddress(), getSenderEmailAddress(),
                        getProperties().stringValue(0x5D01001FL)),
                firstNonBlank(getSentRepresentingName(), getSenderName()));
        if (from != null) {
            mail.setFrom(from);
        }

        List<String> bcc = new ArrayList<>();
        for (int i = 0; i < getRecipients().size(); i++) {
            MapiRecipient recipient = getRecipients().get_Item(i);
            // 0x39FE001F: the recipient's SMTP address.
            MailAddress address = address(firstAddress(recipient.getProperties().stringValue(0x39FE001FL),
                    recipient.getEmailAddress()), recipient.getDisplayName());
            if (address == null) {
                continue;
            }
            // Recipient types: 1 = To, 2 = Cc, 3 = Bcc.
            if (recipient.getRecipientType() == 2) {
                mail.getCC().addMailAddress(address);
            } else if (recipient.getRecipientType() == 3) {
                bcc.add(address.toString());
            } else {
                mail.getTo().addMailAddress(address);
            }
        }
        if (!bcc.isEmpty()) {
            mail.getHeaders().set("Bcc", String.join(", ", bcc));
        }

        String subject = getSubject();
        if (subject != null && !subject.isEmpty()) {
            mail.setSubject(subject);
        }
        Date date = getClientSubmitTime() != null ? getClientSubmitTime() : getDeliveryTime();
        if (date != null) {
            mail.setDate(date);
        }
        String messageId = message.getInternetMessageId();
        if (messageId != null && !messageId.trim().isEmpty()) {
            mail.setMessageId(messageId.trim());
        }

        String body = getBody();
        if (body != null && !body.isEmpty()) {
            mail.setBody(body);
        }
        String html = getBodyHtml();
        if (html != null && !html.isEmpty()) {
            mail.setHtmlBody(html);
        }

        for (int i = 0; i < getAttachments().size(); i++) {
            Attachment mailAttachment = getAttachments().get_Item(i).toMailAttachment();
            if (mailAttachment != null) {
                mail.getAttachments().addItem(mailAttachment);
            }
        }
        return mail;
    }

    public void save(OutputStream stream, SaveOptions options) {
        if (mail != null) {
            mail.save(stream, options);
            return;
        }
        toMailMessage(new MailConversionOptions()).save(stream, options);
    }

    public void save(OutputStream stream) {
        save(stream, SaveOptions.getDefaultEml());
    }

    private static MailAddress address(String email, String name) {
        if (email == null || !email.contains("@")) {
            return null;
        }
        try {
            return new MailAddress(email.trim(), name == null ? "" : name.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String firstAddress(String... values) {
        for (String value : values) {
            if (value != null && value.contains("@")) {
                return value;
            }
        }
        return null;
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
