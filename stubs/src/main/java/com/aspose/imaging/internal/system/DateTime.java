package com.aspose.imaging.internal.system;

import java.time.LocalDateTime;

/**
 * Stand-in for the imaging library's .NET DateTime shim used by PsCalculator: the current local
 * time and its millisecond field.
 */
public final class DateTime {
    private final LocalDateTime value;

    private DateTime(LocalDateTime value) {
        this.value = value;
    }

    public static DateTime getNow() {
        return new DateTime(LocalDateTime.now());
    }

    public int getMillisecond() {
        return value.getNano() / 1_000_000;
    }
}
