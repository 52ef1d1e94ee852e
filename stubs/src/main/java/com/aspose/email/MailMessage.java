package com.aspose.email;

import jakarta.mail.Header;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for Aspose.Email's MailMessage (not served by any registry): an e-mail message that is
 * loaded from and saved as .eml through jakarta.mail.
 * <p>
 * Header fields live in getHeaders(); the setters for From, Subject, Date, Message-ID and
 * X-Mailer and the To/Cc lists write those fields, so the last write wins. At save, fields set in
 * getHeaders() replace the ones jakarta.mail writes itself, text beyond ASCII in RFC 2047 encoded
 * words; Content-Type and Content-Transfer-Encoding always come from the body structure that is
 * saved (a multipart type needs its boundary), so those set in getHeaders() are not written. The
 * body is the alternate views when there are any, else the plain and HTML bodies; with
 * attachments it goes into multipart/mixed. A loaded message keeps its own MIME body unless a
 * body, view or attachment is set. With SaveOptions.getDefaultMsgUnicode() the same message is
 * written as an Outlook .msg (see MsgFile).
 */
public class MailMessage {

    private static final Set<String> ADDRESS_FIELDS =
            Set.of("from", "to", "cc", "bcc", "reply-to", "sender", "resent-from", "resent-to", "resent-cc");

    private final HeaderCollection headers = new HeaderCollection();
    private final MailAddressCollection to = new MailAddressCollection(headers, "To");
    private final MailAddressCollection cc = new MailAddressCollection(headers, "Cc");
    private final AlternateViewCollection alternateViews = new AlternateViewCollection();
    private final AttachmentCollection attachments = new AttachmentCollection();
    private String body;
    private String htmlBody;
    private boolean bodySet;
    private MimeMessage loaded;

    public MailMessage() {
    }

    public static MailMessage load(InputStream stream) {
        try {
            MailMessage mail = new MailMessage();
            MimeMessage mime = new MimeMessage(session(), stream);
            for (Header header : headerList(mime)) {
                if (!isContentHeader(header.getName())) {
                    mail.headers.add(header.getName(), header.getValue());
                }
            }
            mail.to.load(recipients(mime, Message.RecipientType.TO));
            mail.cc.load(recipients(mime, Message.RecipientType.CC));
            mail.readBodies(mime);
            mail.loaded = mime;
            return mail;
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public HeaderCollection getHeaders() {
        return headers;
    }

    public MailAddressCollection getTo() {
        return to;
    }

    public MailAddressCollection getCC() {
        return cc;
    }

    public AlternateViewCollection getAlternateViews() {
        return alternateViews;
    }

    public AttachmentCollection getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        bodySet = true;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
        bodySet = true;
    }

    public void setFrom(MailAddress from) {
        headers.set("From", from.toString());
    }

    public void setSubject(String subject) {
        headers.set("Subject", subject);
    }

    public void setDate(Date date) {
        headers.set("Date", new MailDateFormat().format(date));
    }

    public void setMessageId(String messageId) {
        headers.set("Message-ID", messageId);
    }

    public void setXMailer(String xMailer) {
        headers.set("X-Mailer", xMailer);
    }

    /**
     * Writes the message as .eml, or as .msg when the options ask for it (SaveOptions
     * getDefaultMsgUnicode()).
     */
    public void save(OutputStream stream, SaveOptions options) {
        if (options != null && options.isMsg()) {
            ByteArrayOutputStream eml = new ByteArrayOutputStream();
            save(eml, SaveOptions.getDefaultEml());
            try {
                MsgFile.write(new MimeMessage(session(), new ByteArrayInputStream(eml.toByteArray())), stream);
            } catch (MessagingException | IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            return;
        }
        try {
            MimeMessage mime;
            if (loaded != null && !bodySet && alternateViews.list().isEmpty() && attachments.list().isEmpty()) {
                mime = loaded;
                for (Header header : headerList(mime)) {
                    if (!isContentHeader(header.getName())) {
                        mime.removeHeader(header.getName());
                    }
                }
            } else {
                mime = new MimeMessage(session());
                writeBody(mime);
                mime.saveChanges();
            }
            List<Header> fields = new ArrayList<>(headers.all());
            fields.removeIf(field -> isStructureHeader(field.getName()));
            for (Header field : fields) {
                mime.removeHeader(field.getName());
            }
            for (Header field : fields) {
                mime.addHeader(field.getName(), encoded(field.getName(), field.getValue()));
            }
            mime.writeTo(stream);
            stream.flush();
        } catch (MessagingException | IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void writeBody(MimeMessage mime) throws MessagingException {
        List<MimeBodyPart> views = new ArrayList<>();
        List<AlternateView> given = new ArrayList<>(alternateViews.list());
        if (given.isEmpty()) {
            if (body != null) {
                given.add(AlternateView.createAlternateViewFromString(body, null, "text/plain"));
            }
            if (htmlBody != null) {
                given.add(AlternateView.createAlternateViewFromString(htmlBody, null, "text/html"));
            }
            if (given.isEmpty()) {
                given.add(AlternateView.createAlternateViewFromString("", null, "text/plain"));
            }
        }
        for (AlternateView view : given) {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(view.dataHandler());
            views.add(part);
        }

        MimeMultipart alternative = null;
        if (views.size() > 1) {
            alternative = new MimeMultipart("alternative");
            for (MimeBodyPart part : views) {
                alternative.addBodyPart(part);
            }
        }

        if (attachments.list().isEmpty()) {
            if (alternative != null) {
                mime.setContent(alternative);
            } else {
                mime.setDataHandler(views.get(0).getDataHandler());
            }
            return;
        }

        MimeMultipart mixed = new MimeMultipart("mixed");
        if (alternative != null) {
            MimeBodyPart wrapper = new MimeBodyPart();
            wrapper.setContent(alternative);
            mixed.addBodyPart(wrapper);
        } else {
            mixed.addBodyPart(views.get(0));
        }
        for (Attachment attachment : attachments.list()) {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(attachment.dataHandler());
            part.setFileName(attachment.getName());
            part.setDisposition(Part.ATTACHMENT);
            mixed.addBodyPart(part);
        }
        mime.setContent(mixed);
    }

    /**
     * The first plain and the first HTML part that are not attachments.
     */
    private void readBodies(Part part) throws MessagingException, IOException {
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                readBodies(multipart.getBodyPart(i));
            }
            return;
        }
        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            return;
        }
        if (body == null && part.isMimeType("text/plain")) {
            body = String.valueOf(part.getContent());
        } else if (htmlBody == null && part.isMimeType("text/html")) {
            htmlBody = String.valueOf(part.getContent());
        }
    }

    /**
     * A field that is no valid address list leaves the list empty; the field itself is kept.
     */
    private static InternetAddress[] recipients(MimeMessage mime, Message.RecipientType type)
            throws MessagingException {
        try {
            return (InternetAddress[]) mime.getRecipients(type);
        } catch (AddressException e) {
            return null;
        }
    }

    private static List<Header> headerList(MimeMessage mime) throws MessagingException {
        return new ArrayList<>(Collections.list(mime.getAllHeaders()));
    }

    private static boolean isStructureHeader(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.equals("content-type") || lower.equals("content-transfer-encoding");
    }

    private static boolean isContentHeader(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.startsWith("content-") || lower.equals("mime-version");
    }

    /**
     * A value with characters beyond ASCII is written in RFC 2047 encoded words: in an address list
     * only the display names, in any other field (or a list that does not parse) the whole text.
     */
    private static String encoded(String name, String value) throws MessagingException, IOException {
        if (value == null || value.chars().allMatch(c -> c < 0x80)) {
            return value;
        }
        if (ADDRESS_FIELDS.contains(name.toLowerCase(Locale.ROOT))) {
            try {
                InternetAddress[] addresses = InternetAddress.parseHeader(value, false);
                for (InternetAddress address : addresses) {
                    if (address.getPersonal() != null) {
                        address.setPersonal(address.getPersonal(), "UTF-8");
                    }
                }
                String list = InternetAddress.toString(addresses, name.length() + 2);
                if (list.chars().allMatch(c -> c < 0x80)) {
                    return list;
                }
            } catch (AddressException e) {
                // Falls through: text that is no address list is encoded whole.
            }
        }
        return MimeUtility.fold(name.length() + 2, MimeUtility.encodeText(value, "UTF-8", null));
    }

    private static Session session() {
        return Session.getInstance(new Properties());
    }
}
