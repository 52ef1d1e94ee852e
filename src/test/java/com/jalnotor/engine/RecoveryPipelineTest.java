/*
 * Runs RecoveryPipeline on the test store and on a copy whose index roots are zeroed. A store that
 * mounts is handed on to the mounted tree with nothing salvaged. A store that cannot be mounted
 * leaves STANDARD mode, and its items are collected into a RecoveredMailboxIndex whose counts and
 * folders must agree.
 */
package com.jalnotor.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnotor.builder.RecoveredFolderNode;
import com.jalnotor.builder.RecoveredMailboxIndex;

import java.io.File;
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
        // Collects every progress value that is reported. The last one is 0.65, so a healthy run
        // stops reporting at that point.
        List<Double> steps = new ArrayList<>();
        RecoveryPipelineResult result = new RecoveryPipeline()
                .runWithProgress(DIST_LIST.toFile(), false, (message, progress) -> steps.add(progress));

        assertEquals(RecoveryMode.STANDARD, result.getContext().getEffectiveMode());
        assertTrue(result.getContext().isMountedTreeUsable());
        // Either mount kind is accepted, as long as one of the two roots is available.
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
        // The damage is written to a temporary file so the shared test store stays intact.
        Files.write(damaged.toPath(), bytes);

        RecoveryPipelineResult result = new RecoveryPipeline().run(damaged);

        assertFalse(result.getContext().isMountedTreeUsable());
        assertNotEquals(RecoveryMode.STANDARD, result.getContext().getEffectiveMode());
        RecoveredMailboxIndex index = result.getMailboxIndex();
        assertTrue(index.getTotalRecoveredCount() > 0);
        // The total count must match the flat item list, and every top-level folder id must
        // resolve to a folder with a name.
        assertEquals(index.getTotalRecoveredCount(), index.getAllRecoveredItems().size());
        int inFolders = 0;
        for (String id : index.getTopLevelFolderIds()) {
            RecoveredFolderNode folder = index.getFolder(id);
            assertTrue(folder != null && !folder.getDisplayName().isEmpty());
        }
        // Some items must also be filed under folders, not only held in the flat list.
        for (List<?> items : index.getFolderItemsById().values()) {
            inFolders += items.size();
        }
        assertTrue(inFolders > 0);
    }
}
