package com.jalnotor.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnotor.engine.PstMountResult;
import com.jalnotor.engine.standard.StandardRecoveryEngine;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TreeItem;
import javafx.stage.Window;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import testsupport.Fx;

class PstFormatExportServiceTest {

    private static final File DIST_LIST = new File("../shared/data/dist-list.pst").getAbsoluteFile();

    private static final String RAW_MAIL = "From: Ann <ann@example.com>\r\n"
            + "To: bob@example.com\r\n"
            + "Subject: Quarterly report\r\n"
            + "Date: Tue, 5 Mar 2024 10:00:00 +0000\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
            + "From the desk of Ann: the figures.\r\n"
            + "--b1\r\nContent-Type: text/plain; name=\"notes.txt\"\r\n"
            + "Content-Disposition: attachment; filename=\"notes.txt\"\r\n\r\nnote text\r\n"
            + "--b1--\r\n";

    private static List<PstExportEntry> items() {
        EmailModel mail = new EmailModel("Ann <ann@example.com>", "bob@example.com", "Quarterly report", "2024-03-05 10:00");
        mail.setBodyLoaded(true);
        PstExportEntry mailEntry = PstExportEntry.fromEmail(mail, "Inbox");
        mailEntry.setRawMimeBytes(RAW_MAIL.getBytes(StandardCharsets.US_ASCII));

        EmailModel meeting = new EmailModel("Ann <ann@example.com>", "bob@example.com", "Budget meeting", "2024-03-06 09:00");
        meeting.setMessageClass("IPM.Appointment");
        meeting.setCalendarStart("2024-03-06 09:00:00");
        meeting.setCalendarLocation("Room 4");
        meeting.setBody("Agenda");

        ContactModel contact = new ContactModel();
        contact.setDisplayName("Dana Smith");
        contact.setEmail1Address("dana@example.com");

        return List.of(mailEntry, PstExportEntry.fromEmail(meeting, "Calendar"),
                PstExportEntry.fromContact(contact, "Contacts"));
    }

    private static PstSaveFilterCriteria criteria(PstSaveFilterCriteria.SaveFormat format) {
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        criteria.setSaveFormat(format);
        return criteria;
    }

    private static int export(List<PstExportEntry> entries, File dest, PstSaveFilterCriteria criteria,
                              Runnable stop) throws Exception {
        return new PstFormatExportService().exportStreaming(null, dest, sink -> entries.forEach(sink),
                entries.size(), List.of(), criteria, "/data/mail.pst", "", stop, null, null);
    }

    /** Saves dist-list.pst as the window saves a mounted file, with the total the window passes. */
    private static int exportMounted(File dest, PstSaveFilterCriteria criteria, Runnable stop) throws Exception {
        PstMountResult mount = StandardRecoveryEngine.open(DIST_LIST);
        TreeItem<String> pstNode = new TreeItem<>(DIST_LIST.getName());
        PstDirectSourceCollector collector = new PstDirectSourceCollector(new HashMap<>(Map.of(pstNode, DIST_LIST.getPath())),
                new HashMap<>(Map.of(DIST_LIST.getPath(), mount.getAsposeInstance())), new HashMap<>(), pstNode);
        List<TreeItem<String>> starts = List.of(pstNode);
        try {
            return new PstFormatExportService().exportStreaming(null, dest, sink -> {
                try {
                    collector.collectCheckedNodesStreaming(starts, null, sink);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }, collector.countCheckedNodes(starts), List.of(), criteria, DIST_LIST.getPath(), "", stop, null, null);
        } finally {
            mount.getContext().closeAllHandles();
        }
    }

    private static MimeMessage read(byte[] eml) throws Exception {
        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(eml));
    }

    private static List<Path> files(Path dir, String ext) throws Exception {
        try (Stream<Path> all = Files.walk(dir)) {
            return all.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void emlFilesMirrorTheFoldersAndReadBack(@TempDir Path dir) throws Exception {
        PstSaveFilterCriteria criteria = criteria(PstSaveFilterCriteria.SaveFormat.EML);
        criteria.setAttachmentMode(PstSaveFilterCriteria.AttachmentMode.EXTRACT_TO_FOLDER);

        assertEquals(3, export(items(), dir.toFile(), criteria, null));

        MimeMessage mail = read(Files.readAllBytes(dir.resolve("Inbox/Quarterly report.eml")));
        assertEquals("Quarterly report", mail.getSubject());
        assertEquals("ann@example.com", ((InternetAddress) mail.getFrom()[0]).getAddress());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        assertEquals(1, parts.getCount());
        assertTrue(String.valueOf(parts.getBodyPart(0).getContent()).contains("the figures"));
        assertEquals("note text", Files.readString(dir.resolve("Attachment/Quarterly report/notes.txt")).trim());
        MimeMessage meeting = read(Files.readAllBytes(dir.resolve("Calendar/Budget meeting.eml")));
        assertTrue(((MimeMultipart) meeting.getContent()).getBodyPart(2).isMimeType("text/calendar"));
        MimeMessage contact = read(Files.readAllBytes(dir.resolve("Contacts/Dana Smith.eml")));
        assertEquals("dana@example.com", ((InternetAddress) contact.getFrom()[0]).getAddress());
    }

    @Test
    void mboxHoldsEveryMessageInOneFile(@TempDir Path dir) throws Exception {
        assertEquals(3, export(items(), dir.toFile(), criteria(PstSaveFilterCriteria.SaveFormat.MBOX), null));

        String mbox = Files.readString(dir.resolve("mail.mbox"), StandardCharsets.ISO_8859_1);
        assertTrue(mbox.startsWith("From "));
        List<String> subjects = new ArrayList<>();
        for (String message : mbox.split("(?m)^From MAILER-DAEMON .*\n")) {
            if (message.isBlank()) {
                continue;
            }
            String unquoted = message.replaceAll("(?m)^>(>*From )", "$1");
            MimeMessage mime = read(unquoted.getBytes(StandardCharsets.ISO_8859_1));
            subjects.add(mime.getSubject());
            if ("Quarterly report".equals(mime.getSubject())) {
                // The body line starting with "From " is quoted in the file and restored here.
                assertTrue(mbox.contains("\n>From the desk of Ann"));
                assertEquals(2, ((MimeMultipart) mime.getContent()).getCount());
            }
        }
        assertEquals(List.of("Quarterly report", "Budget meeting", "Dana Smith"), subjects);
    }

    @Test
    void msgPdfAndPstFormatsWriteTheirFiles(@TempDir Path dir) throws Exception {
        File msgDir = dir.resolve("msg").toFile();
        assertEquals(3, export(items(), msgDir, criteria(PstSaveFilterCriteria.SaveFormat.MSG), null));
        try (POIFSFileSystem msg = new POIFSFileSystem(new File(msgDir, "Inbox/Quarterly report.msg"))) {
            try (DocumentInputStream subject = msg.createDocumentInputStream("__substg1.0_0037001F")) {
                assertEquals("Quarterly report", new String(subject.readAllBytes(), StandardCharsets.UTF_16LE));
            }
            assertTrue(msg.getRoot().hasEntry("__recip_version1.0_#00000000"));
            assertTrue(msg.getRoot().hasEntry("__attach_version1.0_#00000000"));
        }
        try (POIFSFileSystem msg = new POIFSFileSystem(new File(msgDir, "Calendar/Budget meeting.msg"))) {
            try (DocumentInputStream type = msg.createDocumentInputStream("__substg1.0_001A001F")) {
                assertEquals("IPM.Appointment", new String(type.readAllBytes(), StandardCharsets.UTF_16LE));
            }
            ByteBuffer props = ByteBuffer.wrap(msg.createDocumentInputStream("__properties_version1.0").readAllBytes())
                    .order(ByteOrder.LITTLE_ENDIAN);
            long start = 0;
            for (int i = 32; i + 16 <= props.limit(); i += 16) {
                start = props.getInt(i) == 0x00600040 ? props.getLong(i + 8) / 10000L - 11644473600000L : start;
            }
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-06 09:00").getTime(), start);
        }

        PstSaveFilterCriteria pdf = criteria(PstSaveFilterCriteria.SaveFormat.PDF);
        pdf.setPdfExportMode(PstSaveFilterCriteria.PdfExportMode.MERGED_PDF);
        File pdfDir = dir.resolve("pdf").toFile();
        assertEquals(3, export(items(), pdfDir, pdf, null));
        try (PDDocument document = PDDocument.load(new File(pdfDir, "mail.pdf"))) {
            assertEquals(3, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Quarterly report") && text.contains("the figures") && text.contains("notes.txt"));
            assertTrue(text.contains("Room 4") && text.contains("Dana Smith"));
        }

        PstSaveFilterCriteria pst = criteria(PstSaveFilterCriteria.SaveFormat.PST);
        pst.getSplitOptions().setSplitEnabled(true);
        pst.getSplitOptions().setMaxPartSizeBytes(1500);
        File pstDir = dir.resolve("pst").toFile();
        assertEquals(3, export(items(), pstDir, pst, null));
        String part1 = Files.readString(new File(pstDir, "mail.pst").toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(part1.startsWith("X-Stand-In:"));
        assertTrue(part1.contains("X-Folder-Path: Inbox\n"));
        assertTrue(new File(pstDir, "mail_part_2.pst").isFile());

        PstSaveFilterCriteria csv = criteria(PstSaveFilterCriteria.SaveFormat.CSV);
        assertThrows(IllegalArgumentException.class, () -> export(items(), dir.toFile(), csv, null));
    }

    @Test
    void aStoppedExportResumesWithTheRemainingItems(@TempDir Path dir) throws Exception {
        List<PstExportEntry> entries = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            EmailModel model = new EmailModel("ann@example.com", "bob@example.com", "Item " + i, "2024-03-05 10:00");
            model.setBody("Body " + i);
            entries.add(PstExportEntry.fromEmail(model, "Inbox"));
        }
        PstSaveFilterCriteria criteria = criteria(PstSaveFilterCriteria.SaveFormat.EML);
        AtomicInteger checks = new AtomicInteger();
        Runnable stopAfterTwo = () -> {
            if (checks.incrementAndGet() > 3) {
                throw new CancellationException("stopped by user");
            }
        };
        assertThrows(CancellationException.class, () -> export(entries, dir.toFile(), criteria, stopAfterTwo));
        assertEquals(2, files(dir, ".eml").size());

        // The second run finds the incomplete job and asks; the user picks Continue.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // another test of this JVM started the toolkit
        }
        Thread clicker = new Thread(() -> clickWhenShown("Continue"));
        clicker.setDaemon(true);
        clicker.start();
        int written = export(entries, dir.toFile(), criteria, null);

        assertEquals(3, written);
        List<Path> eml = files(dir, ".eml");
        assertEquals(5, eml.size());
        assertEquals(dir.resolve("Inbox/Item 0.eml"), eml.get(0));
        assertEquals(dir.resolve("Inbox/Item 4.eml"), eml.get(4));
    }

    @Test
    void aStoppedSaveOfAMountedFileOffersToContinue(@TempDir Path dir) throws Exception {
        PstSaveFilterCriteria criteria = criteria(PstSaveFilterCriteria.SaveFormat.EML);
        AtomicInteger checks = new AtomicInteger();
        assertThrows(CancellationException.class, () -> exportMounted(dir.toFile(), criteria, () -> {
            if (checks.incrementAndGet() > 2) {
                throw new CancellationException("stopped by user");
            }
        }));
        assertEquals(1, files(dir, ".eml").size());

        Fx.start();
        Thread clicker = new Thread(() -> clickWhenShown("Continue"));
        clicker.setDaemon(true);
        clicker.start();
        assertEquals(3, exportMounted(dir.toFile(), criteria, null));
        assertEquals(4, files(dir, ".eml").size());
    }

    @Test
    void anAppointmentKeepsItsAttachments(@TempDir Path dir) throws Exception {
        exportMounted(dir.toFile(), criteria(PstSaveFilterCriteria.SaveFormat.EML), null);
        Path eml = files(dir, ".eml").stream().filter(p -> p.endsWith("Test appointment.eml")).findFirst().orElseThrow();
        MimeMultipart parts = (MimeMultipart) read(Files.readAllBytes(eml)).getContent();
        int attachments = 0;
        for (int i = 0; i < parts.getCount(); i++) {
            attachments += "attachment".equalsIgnoreCase(parts.getBodyPart(i).getDisposition()) ? 1 : 0;
        }
        assertEquals(2, attachments);
    }

    private static void clickWhenShown(String text) {
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            AtomicInteger clicked = new AtomicInteger();
            Platform.runLater(() -> {
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                        DialogPane pane = (DialogPane) window.getScene().getRoot();
                        for (ButtonType type : pane.getButtonTypes()) {
                            if (type.getText().equals(text)) {
                                ((Button) pane.lookupButton(type)).fire();
                                clicked.incrementAndGet();
                            }
                        }
                    }
                }
            });
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (clicked.get() > 0) {
                return;
            }
        }
    }
}
