/*
 * Collects counts and timing for one migration run, so that worker code on several threads can
 * record outcomes and a caller can then read totals or a text report. Item counters are atomic
 * integers. Attachment and byte counters are guarded by the object's own lock. Failure details go
 * into a synchronized list that only grows while it holds fewer than 500 entries. markStarted
 * should run before work begins, and until markFinished runs the duration measures up to the
 * current time.
 */
package com.jalnotor.export.office365;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accumulator for migration statistics.
 */

public class Office365MigrationResult {

    /**
     * Counted separately from the outcome counters below, so nothing here forces the total to
     * equal successes plus failures plus skips.
     */
    private final AtomicInteger totalItems      = new AtomicInteger(0);
    private final AtomicInteger successEmails   = new AtomicInteger(0);
    private final AtomicInteger successContacts = new AtomicInteger(0);
    private final AtomicInteger successEvents   = new AtomicInteger(0);
    private final AtomicInteger successTasks    = new AtomicInteger(0);
    private final AtomicInteger failedItems     = new AtomicInteger(0);
    private final AtomicInteger skippedItems    = new AtomicInteger(0);

    /** Failed item details — capped at 500 entries */
    private static final int MAX_ERRORS = 500;
    /**
     * Wrapped as a synchronized list so that concurrent recordFailure calls can add entries
     * without corrupting the backing ArrayList.
     */
    private final List<FailedItem> failedLog = Collections.synchronizedList(new ArrayList<>());

    /**
     * Both stay zero until marked, and getDurationMillis treats an endMillis of zero as "still
     * running".
     */
    private long startMillis;
    private long endMillis;

    // ── Start / stop timer ───────────────────────────────────────────────────

    public void markStarted()  { startMillis = System.currentTimeMillis(); }
    public void markFinished() { endMillis   = System.currentTimeMillis(); }

    // ── Increment helpers ────────────────────────────────────────────────────

    public void incrementTotal()      { totalItems.incrementAndGet();      }
    public void incrementEmailSuccess()   { successEmails.incrementAndGet();   }
    public void incrementContactSuccess() { successContacts.incrementAndGet(); }
    public void incrementEventSuccess()   { successEvents.incrementAndGet();   }
    public void incrementTaskSuccess()    { successTasks.incrementAndGet();    }
    public void incrementSkipped()        { skippedItems.incrementAndGet();    }

    // ── Attachment counters ──────────────────────────────────────────────────
    private int attachmentTotal  = 0;
    private int attachmentSuccess= 0;
    private int attachmentFailed = 0;

    public synchronized void incrementAttachmentTotal()   { attachmentTotal++;   }
    public synchronized void incrementAttachmentSuccess() { attachmentSuccess++; }
    public synchronized void incrementAttachmentFailed()  { attachmentFailed++;  }

    public synchronized int getAttachmentTotal()   { return attachmentTotal;   }
    public synchronized int getAttachmentSuccess() { return attachmentSuccess; }
    public synchronized int getAttachmentFailed()  { return attachmentFailed;  }

    /**
     * The failure count always goes up, but details are kept only while the log is below the cap.
     * For example, 600 failures give getFailedItems() of 600 and a log of 500 entries.
     */
    public void recordFailure(String itemSubject, String folder, String errorMessage) {
        failedItems.incrementAndGet();
        if (failedLog.size() < MAX_ERRORS) {
            failedLog.add(new FailedItem(itemSubject, folder, errorMessage));
        }
    }

    // ── Bytes transferred tracker ────────────────────────────────────────────
    private long totalBytesTransferred = 0L;

    /** Accumulates the number of bytes sent. */
    public synchronized void addBytesTransferred(long bytes) { totalBytesTransferred += bytes; }
    public synchronized long getTotalBytesTransferred()       { return totalBytesTransferred; }

    // ── Getters ──────────────────────────────────────────────────────────────

    public int getTotalItems()      { return totalItems.get();      }
    public int getSuccessEmails()   { return successEmails.get();   }
    public int getSuccessContacts() { return successContacts.get(); }
    public int getSuccessEvents()   { return successEvents.get();   }
    public int getSuccessTasks()    { return successTasks.get();    }
    public int getFailedItems()     { return failedItems.get();     }
    public int getSkippedItems()    { return skippedItems.get();    }

    /**
     * Adds the four per-type success counters only, so skipped and failed items are excluded. Each
     * counter is read separately rather than as one snapshot.
     */
    public int getTotalSuccess() {
        return successEmails.get() + successContacts.get() + successEvents.get() + successTasks.get();
    }

    /**
     * Returns a read-only view over the live list rather than a copy, so failures recorded later
     * still appear in it.
     */
    public List<FailedItem> getFailedLog() { return Collections.unmodifiableList(failedLog); }

    public long getDurationMillis() {
        // If markStarted was never called, startMillis is zero and the result is the raw current
        // clock value.
        if (endMillis == 0) return System.currentTimeMillis() - startMillis;
        return endMillis - startMillis;
    }

    /**
     * Whole seconds are truncated and each unit carries into the next. For example, 3,725,000 ms
     * gives 3725 s, then 62 m 5 s, then "1h 2m 5s". A value of 59,999 ms gives "59s".
     */
    public String getFormattedDuration() {
        long ms   = getDurationMillis();
        long secs = ms / 1000;
        if (secs < 60) return secs + "s";
        long mins = secs / 60; secs %= 60;
        if (mins < 60) return mins + "m " + secs + "s";
        long hrs = mins / 60; mins %= 60;
        return hrs + "h " + mins + "m " + secs + "s";
    }

    // ── Summary ──────────────────────────────────────────────────────────────

    public String buildSummary(String targetUpn) {
        StringBuilder sb = new StringBuilder();
        sb.append("Migration to ").append(targetUpn).append(" completed.\n\n");
        sb.append("Total Items Processed : ").append(getTotalItems()).append("\n");
        sb.append("  Emails Migrated     : ").append(getSuccessEmails()).append("\n");
        sb.append("  Contacts Migrated   : ").append(getSuccessContacts()).append("\n");
        sb.append("  Events Migrated     : ").append(getSuccessEvents()).append("\n");
        sb.append("  Tasks Migrated      : ").append(getSuccessTasks()).append("\n");
        sb.append("  Skipped             : ").append(getSkippedItems()).append("\n");
        sb.append("  Failed              : ").append(getFailedItems()).append("\n");
        sb.append("  Total Time          : ").append(getFormattedDuration()).append("\n");
        // Lists up to the first ten recorded failures in insertion order. Any failures dropped by
        // the 500 cap are counted in Failed but never listed.
        if (!failedLog.isEmpty()) {
            sb.append("\nFirst ").append(Math.min(failedLog.size(), 10)).append(" failures:\n");
            for (int i = 0; i < Math.min(failedLog.size(), 10); i++) {
                FailedItem f = failedLog.get(i);
                sb.append("  [").append(f.folder).append("] ")
                  .append(f.subject).append(" → ").append(f.error).append("\n");
            }
        }
        return sb.toString();
    }

    // ── Inner class ──────────────────────────────────────────────────────────

    public static class FailedItem {
        public final String subject;
        public final String folder;
        public final String error;

        public FailedItem(String subject, String folder, String error) {
            // Null arguments are replaced with defaults, so the summary lines never print "null"
            // for a subject, folder or error.
            this.subject = subject == null ? "[No subject]" : subject;
            this.folder  = folder  == null ? "" : folder;
            this.error   = error   == null ? "unknown error" : error;
        }
    }
}
