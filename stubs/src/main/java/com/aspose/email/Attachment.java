package com.aspose.email;

import jakarta.activation.DataHandler;
import jakarta.activation.FileTypeMap;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for Aspose.Email's Attachment (not served by any registry): a file attached to a
 * MailMessage. The file is read when the attachment is made; a missing file throws.
 */
public class Attachment {

    private String name;
    private final byte[] data;
    private final String mediaType;

    public Attachment(String path) {
        File file = new File(path);
        try {
            this.data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read attachment " + path, e);
        }
        this.name = file.getName();
        this.mediaType = null;
    }

    Attachment(String name, byte[] data, String mediaType) {
        this.name = name;
        this.data = data;
        this.mediaType = mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /**
     * The media type given, else the one the name's extension maps to.
     */
    DataHandler dataHandler() {
        String type = mediaType != null ? mediaType : FileTypeMap.getDefaultFileTypeMap().getContentType(name);
        return new DataHandler(new ByteArrayDataSource(data, type));
    }
}
