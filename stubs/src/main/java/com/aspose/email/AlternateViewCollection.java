package com.aspose.email;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Aspose.Email's AlternateViewCollection (not served by any registry): the
 * alternative bodies of a MailMessage, in the order they are written.
 */
public class AlternateViewCollection {

    private final List<AlternateView> views = new ArrayList<>();

    public void addItem(AlternateView view) {
        views.add(view);
    }

    public void clear() {
        views.clear();
    }

    List<AlternateView> list() {
        return views;
    }
}
