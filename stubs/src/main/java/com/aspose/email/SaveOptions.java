package com.aspose.email;

/**
 * Stand-in for Aspose.Email's SaveOptions (not served by any registry). Two formats are written:
 * .eml (RFC 822 / MIME) and Outlook .msg with Unicode strings (a compound file made with Apache
 * POI's POIFS).
 */
public class SaveOptions {

    private static final SaveOptions DEFAULT_EML = new SaveOptions(false);
    private static final SaveOptions DEFAULT_MSG_UNICODE = new SaveOptions(true);

    private final boolean msg;

    private SaveOptions(boolean msg) {
        this.msg = msg;
    }

    public static SaveOptions getDefaultEml() {
        return DEFAULT_EML;
    }

    public static SaveOptions getDefaultMsgUnicode() {
        return DEFAULT_MSG_UNICODE;
    }

    boolean isMsg() {
        return msg;
    }
}
