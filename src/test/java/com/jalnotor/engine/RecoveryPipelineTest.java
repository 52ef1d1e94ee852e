package com.jalnotor.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnotor.builder.RecoveredFolderNode;
import com.jalnotor.builder.RecoveredMailboxIndex;

import com.quaderix.model.EmailModel;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoveryPipelineTest {

    private static final Path DIST_LIST = Path.of("../shared/data/dist-list.pst");

    @Test
    void aHealthyStoreIsMountedAndLeftToTheMountedTree() {
        List<Double> steps = new ArrayList<>();
        RecoveryPipelineResult result = new RecoveryPipeline()
                .runWithProgress(DIST_LIST.toFile(), false, (message, progress) -> steps.add(progress));

        assertEquals(RecoveryMode.STANDARD, result.getContext().getEffectiveMode());
        assertTrue(result.getContext().isMountedTreeUsable());
        assertTrue(result.getContext().getAsposeInstance() != null || result.getContext().getLibpstRootFolder() != null);
        assertEquals(0, result.getMailboxIndex().getTotalRecoveredCount());
        assertEquals(0.65, steps.get(steps.size() - 1));
        result.getContext().closeAllHandles();
    }

    @Test
    void aStoreWithZeroedIndexRootsIsSalvagedIntoARecoveredTree(@TempDir Path dir) throws Exception {
        byte[] bytes = Files.readAllBytes(DIST_LIST);
        // The NBT and BBT root references of the Unicode header (offsets 216 to 247).
        Arrays.fill(bytes, 216, 248, (byte) 0);
        File damaged = dir.resolve("damaged.pst").toFile();
        Files.write(damaged.toPath(), bytes);

        RecoveryPipelineResult result = new RecoveryPipeline().run(damaged);

        assertFalse(result.getContext().isMountedTreeUsable());
        assertNotEquals(RecoveryMode.STANDARD, result.getContext().getEffectiveMode());
        RecoveredMailboxIndex index = result.getMailboxIndex();
        assertTrue(index.getTotalRecoveredCount() > 0);
        assertEquals(index.getTotalRecoveredCount(), index.getAllRecoveredItems().size());
        int inFolders = 0;
        for (String id : index.getTopLevelFolderIds()) {
            RecoveredFolderNode folder = index.getFolder(id);
            assertTrue(folder != null && !folder.getDisplayName().isEmpty());
        }
        for (List<?> items : index.getFolderItemsById().values()) {
            inFolders += items.size();
        }
        assertTrue(inFolders > 0);
    }

    @Test
    void eachCarvedHeaderBlockBecomesOneMail() throws Exception {
        String gap = "\n\n\n";
        String text = gap + "Received: from a.example\r\nFrom: ann@example.com\r\nTo: bob@example.com\r\n"
                + "Subject: Budget\r\nDate: Mon, 1 Jan 2024 10:00:00 +0000\r\n" + gap
                + "Received: from b.example\r\nFrom: cid@example.com\r\nTo: dan@example.com\r\n"
                + "Subject: Minutes\r\nDate: Tue, 2 Jan 2024 10:00:00 +0000\r\n" + gap;
        Method carve = PstRecoveryManager.class.getDeclaredMethod("extractMailLikeRecords", String.class);
        carve.setAccessible(true);

        @SuppressWarnings("unchecked")
        List<EmailModel> mails = (List<EmailModel>) carve.invoke(null, text);

        assertEquals(2, mails.size());
        assertEquals("Budget", mails.get(0).getSubject());
        assertEquals("ann@example.com", mails.get(0).getFrom());
        assertEquals("Minutes", mails.get(1).getSubject());
        assertEquals("dan@example.com", mails.get(1).getTo());
    }
}
