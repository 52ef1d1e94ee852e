package com.aspose.imaging.internal.globalization;

import java.util.Locale;

/**
 * Stand-in for the imaging library's .NET CultureInfo: the culture whose number format applies.
 */
public final class CultureInfo {
    private static final CultureInfo INVARIANT = new CultureInfo(Locale.ROOT);

    private final Locale locale;

    private CultureInfo(Locale locale) {
        this.locale = locale;
    }

    public static CultureInfo getInvariantCulture() {
        return INVARIANT;
    }

    public Locale getLocale() {
        return locale;
    }
}
