/*
 * Mounts a sample PST with the standard recovery engine, links its PersonalStorage to a tree node
 * through two lookup maps, and runs the direct source collector from that node. Each collected
 * entry becomes one line of kind, folder path and name, so a single list comparison checks order,
 * folders and item kinds. The first and third entries are then checked in detail.
 */
package com.jalnotor.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.email.PersonalStorage;
import com.jalnotor.engine.PstMountResult;
import com.jalnotor.engine.standard.StandardRecoveryEngine;
import com.quaderix.model.EmailModel;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.scene.control.TreeItem;
import org.junit.jupiter.api.Test;

class PstDirectSourceCollectorTest {

    /**
     * Resolved against the working directory, so the test must run from a module that sits next to
     * the shared data folder.
     */
    private static final File DIST_LIST = new File("../shared/data/dist-list.pst").getAbsoluteFile();

    @Test
    void listsTheFoldersAndItemsOfTheMountedStore() throws Exception {
        PstMountResult mount = StandardRecoveryEngine.open(DIST_LIST);
        TreeItem<String> pstNode = new TreeItem<>(DIST_LIST.getName());
        // The node maps to the file path and the path maps to the mounted storage; the third map
        // is passed empty.
        Map<TreeItem<String>, String> pstNodes = new HashMap<>();
        pstNodes.put(pstNode, DIST_LIST.getPath());
        Map<String, PersonalStorage> stores = new HashMap<>();
        stores.put(DIST_LIST.getPath(), mount.getAsposeInstance());

        List<PstExportEntry> entries =
                new PstDirectSourceCollector(pstNodes, stores, new HashMap<>(), pstNode).collect(pstNode);

        List<String> lines = new ArrayList<>();
        for (PstExportEntry entry : entries) {
            String name = entry.getEmailModel() != null
                    ? entry.getEmailModel().getSubject()
                    : entry.getContactModel().getDisplayName() + " " + entry.getContactModel().getEmail1Address();
            lines.add(entry.getKind() + " " + entry.getFolderPath() + " " + name);
        }
        // Folder paths are joined with backslashes and start at the store's root folder.
        String top = "Top of Outlook data file\\Top of Personal Folders\\";
        assertEquals(List.of(
                "CALENDAR " + top + "Calendar Test appointment",
                "CONTACT " + top + "Contacts contact name 1 contact1@rjohnson.id.au",
                "EMAIL " + top + "Contacts test dist list",
                "EMAIL Top of Outlook data file\\Freebusy Data LocalFreebusy"), lines);

        EmailModel appointment = entries.get(0).getEmailModel();
        // The appointment starts at 15:00 UTC; formatting that instant in the default zone gives
        // the local text the model must hold, whatever zone the JVM runs in.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(Date.from(Instant.parse("2016-08-02T15:00:00Z")));
        assertEquals(start, appointment.getCalendarStart());
        assertEquals(2, appointment.getAttachmentNames().size());
        assertTrue(appointment.getBody().contains("This is a complete test"));
        assertEquals("2097348", appointment.getAsposeEntryIdString());

        // The distribution list comes through as an email entry whose raw MIME bytes parse back to
        // its subject.
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(entries.get(2).getRawMimeBytes()));
        assertEquals("test dist list", mime.getSubject());
        // Store handles stay open until the mount context closes them.
        mount.getContext().closeAllHandles();
    }
}
