package com.aspose.email;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Part of the Aspose.Email stand-in (not served by any registry): the Outlook .msg writer behind
 * SaveOptions.getDefaultMsgUnicode(). It writes a MIME message as an [MS-OXMSG] compound file
 * through Apache POI's POIFS: the message properties (class IPM.Note, subject, sender, display
 * lists, dates, Message-ID, transport headers, plain and HTML body), one storage per recipient
 * and per attachment, and an empty named-property map. A message with a text/calendar part is
 * written as an appointment: class IPM.Appointment, its DTSTART and DTEND as start and end date.
 */
final class MsgFile {

    private static final int PT_LONG = 0x0003;
    private static final int PT_SYSTIME = 0x0040;
    private static final int PT_UNICODE = 0x001F;
    private static final int PT_BINARY = 0x0102;

    private MsgFile() {
    }

    static void write(MimeMessage mime, OutputStream stream) throws MessagingException, IOException {
        Contents contents = new Contents();
        contents.collect(mime);

        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            DirectoryEntry root = fs.getRoot();
            DirectoryEntry nameId = root.createDirectory("__nameid_version1.0");
            nameId.createDocument("__substg1.0_00020102", InputStream.nullInputStream());
            nameId.createDocument("__substg1.0_00030102", InputStream.nullInputStream());
            nameId.createDocument("__substg1.0_00040102", InputStream.nullInputStream());

            Properties props = new Properties();
            props.string(0x001A, contents.calendar != null ? "IPM.Appointment" : "IPM.Note");
            props.string(0x0037, mime.getSubject());
            InternetAddress from = first(mime.getFrom());
            if (from != null) {
                String name = from.getPersonal() != null ? from.getPersonal() : from.getAddress();
                props.string(0x0C1A, name);
                props.string(0x0C1F, from.getAddress());
                props.string(0x0C1E, "SMTP");
                props.string(0x0042, name);
                props.string(0x0065, from.getAddress());
                props.string(0x5D01, from.getAddress());
            }
            props.string(0x0E04, displayList(mime.getRecipients(Message.RecipientType.TO)));
            props.string(0x0E03, displayList(mime.getRecipients(Message.RecipientType.CC)));
            props.string(0x0E02, displayList(mime.getRecipients(Message.RecipientType.BCC)));
            Date date = mime.getSentDate();
            if (date != null) {
                props.time(0x0039, date);
                props.time(0x0E06, date);
            }
            if (contents.calendar != null) {
                props.time(0x0060, icsTime(contents.calendar, "DTSTART"));
                props.time(0x0061, icsTime(contents.calendar, "DTEND"));
            }
            props.string(0x1035, mime.getMessageID());
            props.string(0x007D, transportHeaders(mime));
            props.string(0x1000, contents.plain);
            if (contents.html != null) {
                props.binary(0x1013, contents.html.getBytes(StandardCharsets.UTF_8));
                props.longValue(0x3FDE, 65001);
            }
            // PR_STORE_SUPPORT_MASK: strings are Unicode.
            props.longValue(0x340D, 0x00040000);
            props.longValue(0x0E07, 1);

            int recipientIndex = 0;
            recipientIndex = addRecipients(root, mime.getRecipients(Message.RecipientType.TO), 1, recipientIndex);
            recipientIndex = addRecipients(root, mime.getRecipients(Message.RecipientType.CC), 2, recipientIndex);
            recipientIndex = addRecipients(root, mime.getRecipients(Message.RecipientType.BCC), 3, recipientIndex);

            int attachmentIndex = 0;
            for (Part part : contents.attachments) {
                DirectoryEntry dir = root.createDirectory(String.format("__attach_version1.0_#%08X", attachmentIndex));
                Properties attach = new Properties();
                String fileName = part.getFileName() != null ? part.getFileName() : "attachment" + (attachmentIndex + 1);
                attach.longValue(0x3705, 1);
                attach.longValue(0x0E21, attachmentIndex);
                attach.string(0x3707, fileName);
                attach.string(0x3704, fileName);
                attach.string(0x3001, fileName);
                int dot = fileName.lastIndexOf('.');
                attach.string(0x3703, dot >= 0 ? fileName.substring(dot) : null);
                attach.string(0x370E, part.getContentType() == null ? null : part.getContentType().split(";")[0].trim());
                try (InputStream in = part.getInputStream()) {
                    attach.binary(0x3701, in.readAllBytes());
                }
                attach.writeTo(dir, 8, 0, 0, 0, 0);
                attachmentIndex++;
            }

            props.writeTo(root, 32, recipientIndex, attachmentIndex, recipientIndex, attachmentIndex);
            fs.writeFilesystem(stream);
        }
        stream.flush();
    }

    private static int addRecipients(DirectoryEntry root, Address[] addresses, int type, int index)
            throws IOException {
        if (addresses == null) {
            return index;
        }
        for (Address address : addresses) {
            if (!(address instanceof InternetAddress)) {
                continue;
            }
            InternetAddress internet = (InternetAddress) address;
            DirectoryEntry dir = root.createDirectory(String.format("__recip_version1.0_#%08X", index));
            Properties recipient = new Properties();
            recipient.longValue(0x0C15, type);
            recipient.longValue(0x3000, index);
            recipient.string(0x3001, internet.getPersonal() != null ? internet.getPersonal() : internet.getAddress());
            recipient.string(0x3002, "SMTP");
            recipient.string(0x3003, internet.getAddress());
            recipient.string(0x39FE, internet.getAddress());
            recipient.writeTo(dir, 8, 0, 0, 0, 0);
            index++;
        }
        return index;
    }

    private static InternetAddress first(Address[] addresses) {
        if (addresses != null) {
            for (Address address : addresses) {
                if (address instanceof InternetAddress) {
                    return (InternetAddress) address;
                }
            }
        }
        return null;
    }

    private static String displayList(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            if (address instanceof InternetAddress) {
                InternetAddress internet = (InternetAddress) address;
                names.add(internet.getPersonal() != null ? internet.getPersonal() : internet.getAddress());
            } else {
                names.add(address.toString());
            }
        }
        return String.join("; ", names);
    }

    private static String transportHeaders(MimeMessage mime) throws MessagingException {
        StringBuilder sb = new StringBuilder();
        Enumeration<String> lines = mime.getAllHeaderLines();
        while (lines.hasMoreElements()) {
            sb.append(lines.nextElement()).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The time of an iCalendar property (UTC when it ends in Z, else this machine's zone); null
     * when the text has none.
     */
    private static Date icsTime(String ics, String name) {
        Matcher m = Pattern.compile("(?m)^" + name + "[;:][^\\r\\n]*?(\\d{8}T\\d{6})(Z?)\\s*$").matcher(ics);
        if (!m.find()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        if (!m.group(2).isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.parse(m.group(1), new ParsePosition(0));
    }

    /**
     * The first plain, HTML and calendar part that are not attachments, and the attachments.
     */
    private static final class Contents {
        String plain;
        String html;
        String calendar;
        final List<Part> attachments = new ArrayList<>();

        void collect(Part part) throws MessagingException, IOException {
            if (part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    collect(multipart.getBodyPart(i));
                }
                return;
            }
            boolean attachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())
                    || (part.getFileName() != null && !part.isMimeType("text/*"));
            if (!attachment && plain == null && part.isMimeType("text/plain")) {
                plain = String.valueOf(part.getContent());
            } else if (!attachment && html == null && part.isMimeType("text/html")) {
                html = String.valueOf(part.getContent());
            } else if (!attachment && calendar == null && part.isMimeType("text/calendar")) {
                try (InputStream in = part.getInputStream()) {
                    calendar = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else if (!attachment && part.isMimeType("text/*")) {
                return;
            } else {
                attachments.add(part);
            }
        }
    }

    /**
     * One property stream: 16-byte entries (tag, flags, value); strings and binaries go to their
     * own __substg1.0_ streams, the entry holding their size.
     */
    private static final class Properties {
        private final ByteArrayOutputStream entries = new ByteArrayOutputStream();
        private final List<Object[]> streams = new ArrayList<>();

        void string(int id, String value) {
            if (value == null || value.isEmpty()) {
                return;
            }
            byte[] data = value.getBytes(StandardCharsets.UTF_16LE);
            variable(id, PT_UNICODE, data, data.length + 2);
        }

        void binary(int id, byte[] data) {
            variable(id, PT_BINARY, data, data.length);
        }

        void longValue(int id, int value) {
            ByteBuffer entry = entry(id, PT_LONG);
            entry.putInt(value).putInt(0);
            entries.writeBytes(entry.array());
        }

        void time(int id, Date date) {
            if (date == null) {
                return;
            }
            ByteBuffer entry = entry(id, PT_SYSTIME);
            entry.putLong((date.getTime() + 11644473600000L) * 10000L);
            entries.writeBytes(entry.array());
        }

        private void variable(int id, int type, byte[] data, int size) {
            ByteBuffer entry = entry(id, type);
            entry.putInt(size).putInt(0);
            entries.writeBytes(entry.array());
            streams.add(new Object[]{String.format("__substg1.0_%04X%04X", id, type), data});
        }

        private ByteBuffer entry(int id, int type) {
            ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            // Flags 6: readable and writable.
            entry.putInt((id << 16) | type).putInt(6);
            return entry;
        }

        /**
         * headerSize is 32 for the message itself (with the next ids and counts of recipients and
         * attachments) and 8 for a recipient or attachment.
         */
        void writeTo(DirectoryEntry dir, int headerSize, int nextRecipient, int nextAttachment,
                     int recipientCount, int attachmentCount) throws IOException {
            ByteBuffer header = ByteBuffer.allocate(headerSize).order(ByteOrder.LITTLE_ENDIAN);
            if (headerSize == 32) {
                header.putLong(0).putInt(nextRecipient).putInt(nextAttachment)
                        .putInt(recipientCount).putInt(attachmentCount).putLong(0);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(header.array());
            out.writeBytes(entries.toByteArray());
            dir.createDocument("__properties_version1.0", new java.io.ByteArrayInputStream(out.toByteArray()));
            for (Object[] stream : streams) {
                dir.createDocument((String) stream[0], new java.io.ByteArrayInputStream((byte[]) stream[1]));
            }
        }
    }
}
