package com.aspose.email;

import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

/**
 * Stand-in for Aspose.Email's PersonalStorage (not served by any registry): opens a PST/OST file
 * for reading and hands the work on to java-libpst. Entry ids are the libpst descriptor node ids
 * written as decimal strings. Failures are thrown unchecked, with libpst's message.
 * <p>
 * create(path, version) is a plain stand-in for a PST writer, which no served package provides
 * and which would outgrow all its callers: the file it writes is NOT an Outlook PST. It is a text
 * container that starts with a line saying so, then holds each added message as an mbox entry
 * ("From " line, an X-Folder-Path header naming the folder, the .eml text), so the export runs,
 * the file grows as items are added, and nothing is lost.
 */
public class PersonalStorage {

    static final String WRITER_BANNER =
            "X-Stand-In: written by the PST writer stand-in; this file is not an Outlook PST.\n\n";

    private final PSTFile pstFile;
    private final File writeFile;

    private PersonalStorage(PSTFile pstFile) {
        this.pstFile = pstFile;
        this.writeFile = null;
    }

    private PersonalStorage(File writeFile) {
        this.pstFile = null;
        this.writeFile = writeFile;
    }

    /**
     * Starts the stand-in container at path (see the class comment), empty until the first
     * message; an existing file is kept and added to, so a resumed export goes on where it
     * stopped.
     */
    public static PersonalStorage create(String path, int fileFormatVersion) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                Files.createFile(file.toPath());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return new PersonalStorage(file);
    }

    void append(String folderPath, MapiMessage message) {
        ByteArrayOutputStream eml = new ByteArrayOutputStream();
        message.save(eml, SaveOptions.getDefaultEml());
        String text = new String(eml.toByteArray(), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
        StringBuilder entry = new StringBuilder();
        if (writeFile.length() == 0L) {
            entry.append(WRITER_BANNER);
        }
        entry.append("From MAILER-DAEMON ").append(new Date()).append('\n');
        entry.append("X-Folder-Path: ").append(folderPath).append('\n');
        for (String line : text.split("\n", -1)) {
            entry.append(line.matches(">*From .*") ? ">" + line : line).append('\n');
        }
        entry.append('\n');
        try {
            Files.write(writeFile.toPath(), entry.toString().getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static PersonalStorage fromFile(String path) {
        try {
            return new PersonalStorage(new PSTFile(path));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Reads the whole stream into memory and opens that copy; the stream is left open.
     */
    public static PersonalStorage fromStream(InputStream stream) {
        try {
            return new PersonalStorage(new PSTFile(stream.readAllBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public FolderInfo getRootFolder() {
        if (writeFile != null) {
            return new FolderInfo(this, "");
        }
        try {
            return new FolderInfo(pstFile.getRootFolder());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public FolderInfo getFolderById(String entryId) {
        PSTObject object = load(entryId);
        if (!(object instanceof PSTFolder)) {
            throw new IllegalArgumentException("Entry " + entryId + " is not a folder.");
        }
        return new FolderInfo((PSTFolder) object);
    }

    public MapiMessage extractMessage(MessageInfo info) {
        return extractMessage(info.getEntryIdString());
    }

    public MapiMessage extractMessage(String entryId) {
        PSTObject object = load(entryId);
        if (!(object instanceof PSTMessage)) {
            throw new IllegalArgumentException("Entry " + entryId + " is not a message.");
        }
        return new MapiMessage((PSTMessage) object);
    }

    public MapiAttachmentCollection extractAttachments(String entryId) {
        return extractMessage(entryId).getAttachments();
    }

    private PSTObject load(String entryId) {
        long id;
        try {
            id = Long.parseLong(entryId.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid entry id: " + entryId, e);
        }
        try {
            return PSTObject.detectAndLoadPSTObject(pstFile, id);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void dispose() {
        close();
    }

    public void close() {
        if (writeFile != null) {
            return;
        }
        try {
            pstFile.close();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
