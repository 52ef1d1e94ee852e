package com.aspose.email;

import jakarta.activation.DataHandler;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.ParseException;
import jakarta.mail.util.ByteArrayDataSource;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Aspose.Email's AlternateView (not served by any registry): one alternative body of
 * a MailMessage (plain text, HTML, a calendar ...), written as one part of multipart/alternative.
 */
public class AlternateView {

    private final byte[] content;
    private final String contentType;

    private AlternateView(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    /**
     * The media type may carry parameters ("text/calendar; method=REQUEST"). The charset is the
     * media type's own, else the one given, else UTF-8.
     */
    public static AlternateView createAlternateViewFromString(String content, Charset charset, String mediaType) {
        try {
            ContentType type = new ContentType(mediaType == null ? "text/plain" : mediaType);
            Charset encoding = charset == null ? StandardCharsets.UTF_8 : charset;
            if (type.getParameter("charset") != null) {
                encoding = Charset.forName(type.getParameter("charset"));
            } else {
                type.setParameter("charset", encoding.name());
            }
            String text = content == null ? "" : content;
            return new AlternateView(text.getBytes(encoding), type.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid media type: " + mediaType, e);
        }
    }

    DataHandler dataHandler() {
        return new DataHandler(new ByteArrayDataSource(content, contentType));
    }
}
