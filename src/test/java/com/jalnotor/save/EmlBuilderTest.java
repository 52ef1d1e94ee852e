package com.jalnotor.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.email.MailMessage;
import com.aspose.email.SaveOptions;
import com.jalnotor.PstToEml.PstCalendarEmlBuilder;
import com.jalnotor.PstToEml.PstContactEmlBuilder;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The .eml builders of the save job (com.jalnotor.PstToEml), written through MailMessage and read
 * back with jakarta.mail.
 */
class EmlBuilderTest {

    @Test
    void calendarItemBecomesAMeetingRequestWithThreeViews() throws Exception {
        EmailModel model = new EmailModel();
        model.setSubject("Budget review");
        model.setFromParts("Alice", "alice@example.com");
        model.setTo("Bob <bob@example.com>; carol@example.com");
        model.setDate("2024-03-05 10:00:00");
        model.setCalendarStart("2024-03-05 10:00:00");
        model.setCalendarEnd("2024-03-05 11:00:00");
        model.setCalendarLocation("Room 4");
        model.setBody("Agenda: numbers");

        MimeMessage mime = readBack(new PstCalendarEmlBuilder().build(model, new PstSaveFilterCriteria(), null));

        assertEquals("Budget review", mime.getSubject());
        assertEquals("alice@example.com", ((InternetAddress) mime.getFrom()[0]).getAddress());
        assertEquals(2, mime.getRecipients(Message.RecipientType.TO).length);
        ContentType type = new ContentType(mime.getContentType());
        assertTrue(type.match("multipart/alternative"));
        assertNotNull(type.getParameter("boundary"));
        MimeMultipart views = (MimeMultipart) mime.getContent();
        assertEquals(3, views.getCount());
        assertTrue(views.getBodyPart(0).isMimeType("text/plain"));
        assertTrue(views.getBodyPart(1).isMimeType("text/html"));
        assertTrue(views.getBodyPart(2).isMimeType("text/calendar"));
        String ics = new String(views.getBodyPart(2).getInputStream().readAllBytes(), "UTF-8");
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(ics.contains("METHOD:REQUEST"));
        assertTrue(ics.contains("DTSTART:" + utc.format(local.parse("2024-03-05 10:00:00"))));
        assertTrue(ics.contains("LOCATION:Room 4"));
    }

    @Test
    void contactBecomesAPlainAndHtmlMessageFromItsAddress() throws Exception {
        ContactModel contact = new ContactModel();
        contact.setDisplayName("Dana Smith");
        contact.setEmail1Address("dana@example.com");
        contact.setCompanyName("Acme");

        MimeMessage mime = readBack(new PstContactEmlBuilder().build(contact));

        assertEquals("Dana Smith", mime.getSubject());
        InternetAddress from = (InternetAddress) mime.getFrom()[0];
        assertEquals("dana@example.com", from.getAddress());
        assertEquals("Dana Smith", from.getPersonal());
        MimeMultipart views = (MimeMultipart) mime.getContent();
        assertEquals(2, views.getCount());
        assertTrue(((String) views.getBodyPart(0).getContent()).contains("Company: Acme"));
        assertTrue(views.getBodyPart(1).isMimeType("text/html"));
    }

    @Test
    void aDayFirstMeetingStartIsReadDayFirst() throws Exception {
        EmailModel model = new EmailModel();
        model.setSubject("Year end");
        model.setCalendarStart("25-12-2024 10:30:00");
        model.setCalendarEnd("25-12-2024 11:30:00");

        MimeMessage mime = readBack(new PstCalendarEmlBuilder().build(model, new PstSaveFilterCriteria(), null));

        String ics = new String(((MimeMultipart) mime.getContent()).getBodyPart(2).getInputStream().readAllBytes(), "UTF-8");
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertTrue(ics.contains("DTSTART:" + utc.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-12-25 10:30"))), ics);
    }

    @Test
    void aQuotedContactNameStaysOneSender() throws Exception {
        ContactModel contact = new ContactModel();
        contact.setDisplayName("Dana \"DJ, Jr\" Smith");
        contact.setEmail1Address("dana@example.com");

        MimeMessage mime = readBack(new PstContactEmlBuilder().build(contact));

        assertEquals(1, mime.getFrom().length);
        InternetAddress from = (InternetAddress) mime.getFrom()[0];
        assertEquals("dana@example.com", from.getAddress());
        assertEquals("Dana \"DJ, Jr\" Smith", from.getPersonal());
    }

    private static MimeMessage readBack(MailMessage message) throws Exception {
        ByteArrayOutputStream eml = new ByteArrayOutputStream();
        message.save(eml, SaveOptions.getDefaultEml());
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml.toByteArray()));
    }
}
