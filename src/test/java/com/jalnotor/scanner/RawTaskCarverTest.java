package com.jalnotor.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaderix.model.EmailModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RawTaskCarverTest {

    @Test
    void carvesOrphanItemsByTheirMessageClassAndDropsEmptyOnes(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(new byte[5000]);
        // An orphan task: message class and subject as Unicode string properties.
        raw.write(property(0x001A, "IPM.Task"));
        raw.write(property(0x0037, "Renew the office lease"));
        raw.write(new byte[40000]);
        // The same task again (a second copy of the block) is carved once.
        raw.write(property(0x001A, "IPM.Task"));
        raw.write(property(0x0037, "Renew the office lease"));
        raw.write(new byte[40000]);
        // A message class in ASCII next to readable header text.
        raw.write("IPM.Note\nSubject: Quarterly figures\nFrom: ann@example.com\n".getBytes(StandardCharsets.US_ASCII));
        raw.write(new byte[40000]);
        // A class with nothing readable around it is no item; nor is "IPM." without a name.
        raw.write(property(0x001A, "IPM.Appointment"));
        raw.write(new byte[40000]);
        raw.write("IPM.\u0001".getBytes(StandardCharsets.US_ASCII));
        raw.write(new byte[1000]);
        File file = dir.resolve("orphans.bin").toFile();
        Files.write(file.toPath(), raw.toByteArray());

        List<EmailModel> carved = RawTaskCarver.carveOrphanMessages(file);

        assertEquals(2, carved.size());
        EmailModel task = carved.get(0);
        assertEquals("IPM.Task", task.getMessageClass());
        assertEquals("Renew the office lease", task.getSubject());
        assertEquals("Tasks", task.getFolder());
        EmailModel note = carved.get(1);
        assertEquals("IPM.Note", note.getMessageClass());
        assertEquals("Quarterly figures", note.getSubject());
        assertEquals("ann@example.com", note.getFrom());

        assertTrue(RawTaskCarver.carveOrphanMessages(dir.resolve("missing.bin").toFile()).isEmpty());
        try {
            RawTaskCarver.carveOrphanMessages(file, () -> { throw new CancellationException("stop"); });
            throw new AssertionError("the stop check was not honoured");
        } catch (CancellationException expected) {
            // stopped
        }
    }

    /** A property tag (id, type PT_UNICODE), four reserved bytes, then the UTF-16LE text. */
    private static byte[] property(int id, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id & 0xFF);
        out.write(id >> 8);
        out.write(0x1F);
        out.write(0x00);
        out.writeBytes(new byte[4]);
        out.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
        out.writeBytes(new byte[2]);
        return out.toByteArray();
    }
}
