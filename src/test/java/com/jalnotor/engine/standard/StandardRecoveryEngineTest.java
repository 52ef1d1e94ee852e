/*
 * Checks StandardRecoveryEngine.open and AsposePstHealthChecker on four files: the test store, a
 * copy with a broken signature, a missing file and a mostly empty file. Each mount result carries
 * a context that reports success, the engine used and its logs. Successful mounts have their
 * handles closed at the end of the test.
 */
package com.jalnotor.engine.standard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnotor.ListProfile.AsposePstHealthChecker;
import com.jalnotor.ListProfile.OutlookPstHealthStatus;
import com.jalnotor.engine.PstMountResult;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardRecoveryEngineTest {

    private static final Path DIST_LIST = Path.of("../shared/data/dist-list.pst");

    @Test
    void mountsAHealthyStoreThroughTheAsposeReader() {
        PstMountResult result = StandardRecoveryEngine.open(DIST_LIST.toFile());

        assertTrue(result.getContext().isMountedSuccessfully());
        assertEquals("ASPOSE", result.getContext().getMountedEngine());
        assertTrue(result.hasAsposeMount());
        assertEquals(OutlookPstHealthStatus.HEALTHY, AsposePstHealthChecker.check(DIST_LIST.toFile()));
        result.getContext().closeAllHandles();
    }

    @Test
    void mountsACopyWithABrokenSignatureFromThePatchedStreamAndLeavesTheFile(@TempDir Path dir) throws Exception {
        byte[] bytes = Files.readAllBytes(DIST_LIST);
        // Zeroes the first four bytes, the file signature, in a temporary copy.
        Arrays.fill(bytes, 0, 4, (byte) 0);
        File copy = dir.resolve("broken.pst").toFile();
        Files.write(copy.toPath(), bytes);

        PstMountResult result = StandardRecoveryEngine.open(copy);

        assertTrue(result.getContext().isMountedSuccessfully());
        assertEquals("ASPOSE", result.getContext().getMountedEngine());
        // The mount succeeds by patching the header in memory, as the log shows. The file on disk
        // keeps its broken bytes, and the health check still reports it as corrupted.
        assertTrue(result.getContext().getLogs().stream().anyMatch(l -> l.contains("VirtualPstChannel in-memory patch")));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(OutlookPstHealthStatus.CORRUPTED, AsposePstHealthChecker.check(copy));
        result.getContext().closeAllHandles();
    }

    @Test
    void doesNotMountAMissingOrDamagedFile(@TempDir Path dir) throws Exception {
        File missing = dir.resolve("missing.pst").toFile();
        // A file that does not exist is not mounted, and the context reports the RAW engine.
        PstMountResult none = StandardRecoveryEngine.open(missing);
        assertFalse(none.getContext().isMountedSuccessfully());
        assertEquals("RAW", none.getContext().getMountedEngine());
        assertEquals(OutlookPstHealthStatus.CORRUPTED, AsposePstHealthChecker.check(missing));

        // The file is 8192 bytes long; it keeps only the first eight header bytes of the real
        // store and is zero after them.
        byte[] damaged = new byte[8192];
        System.arraycopy(Files.readAllBytes(DIST_LIST), 0, damaged, 0, 8);
        File cut = dir.resolve("damaged.pst").toFile();
        Files.write(cut.toPath(), damaged);
        PstMountResult failed = StandardRecoveryEngine.open(cut);
        assertFalse(failed.getContext().isMountedSuccessfully());
        assertFalse(failed.hasAsposeMount());
        // The log list holds this status as a whole entry, not just as text inside another
        // message.
        assertTrue(failed.getContext().getLogs().contains("HEAVILY_CORRUPTED"));
        assertEquals(OutlookPstHealthStatus.CORRUPTED, AsposePstHealthChecker.check(cut));
    }
}
