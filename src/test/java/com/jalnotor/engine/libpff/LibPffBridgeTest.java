/*
 * Runs LibPffBridge against the pffexport tool when it is installed, and checks the export session
 * it returns. The tool path is passed in through a system property that is restored afterwards.
 * The export folder is then searched for an appointment file that contains the test appointment's
 * subject.
 */
package com.jalnotor.engine.libpff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LibPffBridgeTest {

    @Test
    void exportsTheStoreIntoTheSessionFolder() throws Exception {
        File tool = new File("/usr/bin/pffexport");
        // The test is skipped, not failed, when the tool is absent.
        assumeTrue(tool.canExecute(), "pffexport (Debian pff-tools) is not installed");
        // The old value is kept so the finally block can restore or clear the property for later
        // tests.
        String previous = System.getProperty("pst.libpff.pffexport");
        System.setProperty("pst.libpff.pffexport", tool.getPath());
        try {
            LibPffSession session = LibPffBridge.openAndExport(new File("../shared/data/dist-list.pst"));

            assertEquals(0, session.getExitCode());
            assertTrue(session.isUsable());
            assertTrue(session.getLogFile().isFile());
            try (Stream<Path> files = Files.walk(session.getExportDirectory().toPath())) {
                assertTrue(files.anyMatch(p -> p.getFileName().toString().equals("Appointment.txt")
                        && read(p).contains("Test appointment")));
            }
        } finally {
            if (previous == null) {
                System.clearProperty("pst.libpff.pffexport");
            } else {
                System.setProperty("pst.libpff.pffexport", previous);
            }
        }
    }

    /**
     * Decodes as ISO-8859-1, which maps every byte to a char. A file that cannot be read gives an
     * empty string and simply does not match.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file, java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }
}
