package com.jalnotor.save;

import java.io.Serializable;
import java.util.Locale;

/**
 * One text condition of the save filter (From, To, Subject, Folder, contact name or e-mail). The
 * rule is active when its text is not blank; it then matches a value that contains the text,
 * ignoring case. An inactive rule matches everything.
 */
public class PstTextFilterRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text = "";

    public PstTextFilterRule() {
    }

    public PstTextFilterRule(String text) {
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = PstSaveSupport.safe(text);
    }

    public boolean isActive() {
        return !PstSaveSupport.safe(text).isEmpty();
    }

    public boolean matches(String value) {
        if (!isActive()) {
            return true;
        }
        return PstSaveSupport.safe(value).toLowerCase(Locale.ROOT)
                .contains(PstSaveSupport.safe(text).toLowerCase(Locale.ROOT));
    }
}
