package com.aspose.imaging.internal.dotnet;

import java.util.Date;

/**
 * Stand-in for the imaging library's .NET DateTime shim, written from the calls in 003_com: an
 * instant held as 100-nanosecond ticks from 1970-01-01 (UTC), with millisecond arithmetic and
 * conversion to and from java.util.Date.
 */
public final class DateTime {
    private static final long TICKS_PER_MILLISECOND = 10_000L;

    private final long ticks;

    /** The instant the given number of ticks after 1970-01-01 (UTC). */
    public DateTime(long ticks) {
        this.ticks = ticks;
    }

    public long getTicks() {
        return ticks;
    }

    /** A date and time of day; the kind (local, UTC) is taken as UTC. */
    public DateTime(int year, int month, int day, int hour, int minute, int second, long kind) {
        this(java.time.LocalDateTime.of(year, month, day, hour, minute, second)
                .toInstant(java.time.ZoneOffset.UTC).toEpochMilli() * TICKS_PER_MILLISECOND);
    }

    public static DateTime getNow() {
        return new DateTime(System.currentTimeMillis() * TICKS_PER_MILLISECOND);
    }

    public static DateTime fromDate(Date value) {
        return new DateTime(value.getTime() * TICKS_PER_MILLISECOND);
    }

    public static Date toDate(DateTime value) {
        return new Date(Math.floorDiv(value.ticks, TICKS_PER_MILLISECOND));
    }

    /** Adds milliseconds, rounded to the nearest millisecond as .NET does. */
    public DateTime addMilliseconds(double milliseconds) {
        return new DateTime(ticks + Math.round(milliseconds) * TICKS_PER_MILLISECOND);
    }

    public static Span subtract(DateTime left, DateTime right) {
        return new Span(left.ticks - right.ticks);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DateTime && ((DateTime) obj).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ticks);
    }

    /** The difference of two instants (.NET TimeSpan). */
    public static final class Span {
        private final long ticks;

        private Span(long ticks) {
            this.ticks = ticks;
        }

        public double getTotalMilliseconds() {
            return ticks / (double) TICKS_PER_MILLISECOND;
        }
    }
}
