package com.aspose.email;

/**
 * Stand-in for Aspose.Email's MailConversionOptions (not served by any registry), read by
 * MapiMessage.toMailMessage. The stand-in converts to plain MIME only; asking for TNEF throws.
 */
public class MailConversionOptions {

    private boolean convertAsTnef;

    public void setConvertAsTnef(boolean convertAsTnef) {
        this.convertAsTnef = convertAsTnef;
    }

    boolean isConvertAsTnef() {
        return convertAsTnef;
    }
}
