/*
 * Exercises the streaming CSV export of PstCsvExportService, once fed by PstDirectSourceCollector
 * from a mounted PST and otherwise fed from mail entries built in memory. The export takes a
 * producer that pushes PstExportEntry objects into a sink, the expected count and a
 * PstSaveFilterCriteria set to CSV, and returns the number of rows written. The tests check the
 * header with one row per item, the per-folder cap in demo mode, and duplicate removal by the
 * selected fields.
 */
package com.jalnotor.PstToCsv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.email.PersonalStorage;
import com.jalnotor.engine.PstMountResult;
import com.jalnotor.engine.standard.StandardRecoveryEngine;
import com.jalnotor.save.PstDirectSourceCollector;
import com.jalnotor.save.PstExportEntry;
import com.jalnotor.save.PstSaveFilterCriteria;
import com.quaderix.model.EmailModel;
import com.valredex.pst.activation.StartingFrameController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PstCsvExportServiceTest {

    /**
     * The shared test store, resolved against the working directory. It is made absolute because
     * its path is the key in the maps the collector reads.
     */
    private static final File DIST_LIST = new File("../shared/data/dist-list.pst").getAbsoluteFile();

    /**
     * Forces CSV on the given criteria and streams the entries in list order. The remaining
     * arguments are left empty or null.
     */
    private static int export(List<PstExportEntry> entries, File csv, PstSaveFilterCriteria criteria) throws Exception {
        criteria.setSaveFormat(PstSaveFilterCriteria.SaveFormat.CSV);
        return new PstCsvExportService().exportStreaming(null, csv, sink -> entries.forEach(sink),
                entries.size(), List.of(), criteria, "mail.pst", "", null, null, null);
    }

    /**
     * Builds a mail with its body already loaded and a fixed sender, recipient and date, so
     * entries differ only by folder, subject and body.
     */
    private static PstExportEntry mail(String folder, String subject, String body) {
        EmailModel model = new EmailModel("ann@example.com", "bob@example.com", subject, "2024-03-05 10:00");
        model.setBody(body);
        model.setBodyLoaded(true);
        return PstExportEntry.fromEmail(model, folder);
    }

    @Test
    void writesOneRowPerItemOfTheCheckedStore(@TempDir Path dir) throws Exception {
        PstMountResult mount = StandardRecoveryEngine.open(DIST_LIST);
        TreeItem<String> pstNode = new TreeItem<>(DIST_LIST.getName());
        Map<TreeItem<String>, String> pstNodes = new HashMap<>();
        pstNodes.put(pstNode, DIST_LIST.getPath());
        Map<String, PersonalStorage> stores = new HashMap<>();
        stores.put(DIST_LIST.getPath(), mount.getAsposeInstance());
        // The collector finds the store through the node's path, so that path must be the same key
        // in both maps.
        PstDirectSourceCollector collector = new PstDirectSourceCollector(pstNodes, stores, new HashMap<>(), pstNode);
        File csv = dir.resolve("out.csv").toFile();

        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        criteria.setSaveFormat(PstSaveFilterCriteria.SaveFormat.CSV);
        int rows = new PstCsvExportService().exportStreaming(null, csv,
                sink -> {
                    // The sink callback cannot throw checked exceptions, so collection failures
                    // are rethrown unchecked.
                    try {
                        collector.collectStreaming(pstNode, null, sink);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, 4, List.of(), criteria, DIST_LIST.getPath(), "", null, null, null);
        // The mount is closed as soon as the export returns, since nothing uses it again.
        mount.getContext().closeAllHandles();

        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        assertEquals(4, rows);
        // The header begins with a UTF-8 byte order mark. The five lines are the header plus one
        // row for each of the four items.
        assertEquals("\uFEFFSubject,Body,From,To,Cc,Bcc,Date,MessageClass,AttachmentName", lines.get(0));
        assertEquals(5, lines.size());
        assertTrue(lines.get(1).startsWith("Test appointment,"));
        assertTrue(lines.get(1).contains("This is a complete test"));
        assertTrue(lines.get(1).contains("IPM.Appointment"));
        assertTrue(lines.get(2).contains("contact1@rjohnson.id.au"));
    }

    @Test
    void demoModeWritesAtMostOneHundredItemsPerFolder(@TempDir Path dir) throws Exception {
        // isDemo is a static field shared by every test, so its old value is saved here and
        // restored in finally.
        Boolean demo = StartingFrameController.isDemo;
        StartingFrameController.isDemo = true;
        try {
            List<PstExportEntry> entries = new ArrayList<>();
            for (int i = 0; i < 120; i++) {
                entries.add(mail("Inbox", "Inbox item " + i, "body " + i));
            }
            for (int i = 0; i < 3; i++) {
                entries.add(mail("Sent Items", "Sent item " + i, "body " + i));
            }
            File csv = dir.resolve("demo.csv").toFile();

            assertEquals(103, export(entries, csv, new PstSaveFilterCriteria()));
            List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
            assertEquals(104, lines.size());
            assertTrue(lines.get(100).startsWith("Inbox item 99,"));
            assertTrue(lines.get(101).startsWith("Sent item 0,"));
        } finally {
            StartingFrameController.isDemo = demo;
        }
    }

    @Test
    void duplicatesAreSkippedByTheSelectedFields(@TempDir Path dir) throws Exception {
        // The first two entries share subject, sender and recipient, and differ only in folder and
        // in the HTML markup around the body. The third differs in body and the fourth in subject.
        List<PstExportEntry> entries = List.of(
                mail("Inbox", "Report", "<p>Figures</p>"),
                mail("Inbox\\Old", "Report", "Figures"),
                mail("Inbox", "Report", "Other figures"),
                mail("Inbox", "Summary", "Figures"));
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        criteria.setRemoveDuplicates(true);

        // With the default fields three rows come out, so the first two count as one item: neither
        // the markup nor the folder separates them.
        assertEquals(3, export(entries, dir.resolve("a.csv").toFile(), criteria));

        criteria.setDuplicateByBody(false);
        // Ignoring the body also merges the third entry into the first, leaving only the first
        // mail and the Summary mail.
        assertEquals(2, export(entries, dir.resolve("b.csv").toFile(), criteria));

        // No field selected: nothing counts as a duplicate.
        criteria.setDuplicateByTo(false);
        criteria.setDuplicateByFrom(false);
        criteria.setDuplicateBySubject(false);
        assertEquals(4, export(entries, dir.resolve("c.csv").toFile(), criteria));
    }
}
