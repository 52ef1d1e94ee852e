package com.aspose.email;

import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.pff.PSTMessage;
import com.pff.PSTObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Aspose.Email's PersonalStorage (not served by any registry): opens a PST/OST file
 * for reading and hands the work on to java-libpst. Entry ids are the libpst descriptor node ids
 * written as decimal strings. Failures are thrown unchecked, with libpst's message. Writing a PST
 * is not part of it: the program calls no writer.
 */
public class PersonalStorage {

    private final PSTFile pstFile;

    private PersonalStorage(PSTFile pstFile) {
        this.pstFile = pstFile;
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
        try {
            pstFile.close();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
