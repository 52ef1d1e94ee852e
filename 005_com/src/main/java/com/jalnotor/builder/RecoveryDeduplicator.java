/*
 * Keeps a list of email models free of repeats, using a key of subject, sender, recipient and date
 * that is trimmed and lowercased.
 */
package com.jalnotor.builder;

import com.quaderix.model.EmailModel;

import java.util.List;

public class RecoveryDeduplicator {

    /**
     * Rebuilds the key of every existing entry, so each call is linear in list size; returns true
     * only when the model was appended.
     */
    public static boolean addIfUnique(List<EmailModel> list, EmailModel model) {

        if (list == null || model == null) return false;

        String newKey = buildKey(model);

        for (EmailModel existing : list) {

            if (buildKey(existing).equals(newKey)) {
                return false;
            }
        }

        list.add(model);
        return true;
    }

    /**
     * Unlike the key in RecoveredMailboxIndex, message class and folder are left out; a null model
     * gives the empty string.
     */
    public static String buildKey(EmailModel model) {

        if (model == null) return "";

        return safe(model.getSubject()).toLowerCase() + "|" +
               safe(model.getFrom()).toLowerCase() + "|" +
               safe(model.getTo()).toLowerCase() + "|" +
               safe(model.getDate()).toLowerCase();
    }

    private static String safe(String v) {
        return v == null ? "" : v.trim();
    }
}
