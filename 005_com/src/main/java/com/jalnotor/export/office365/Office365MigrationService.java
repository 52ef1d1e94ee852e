/*
 * Moves items streamed from a PST file into one Exchange Online mailbox through Microsoft Graph,
 * one item at a time. migrate checks mailbox quota when a source path is known, opens or resumes a
 * job in the shared PstExportResumeManager, then gives the entry source a handler that routes each
 * entry by kind to a Graph call: MIME or JSON message import, contact, calendar event, task or
 * note, with attachments added separately by uploadAttachments. Each item runs in a retry loop
 * that waits out network loss, backs off on throttling, refreshes the token on 401 and asks
 * mailboxFullListener when the mailbox is full; errors prefixed FATAL_ set isFatalAbort and end
 * the run. Folder IDs, the PST calendar ID and duplicate signatures are per-service state, and
 * resetSession clears the folder and calendar parts between PSTs. setSourcePstPath and
 * setPstFileName are read by migrate, so they take effect only when called before it.
 */
package com.jalnotor.export.office365;

import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;
import com.jalnotor.export.office365.Office365GraphClient.GraphException;
import com.jalnotor.log.LogReportManager;
import com.jalnotor.save.ExportItemKind;
import com.jalnotor.save.PstExportEntry;
import com.jalnotor.skip.PstExportResumeManager;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Orchestrates the PST-to-Office 365 migration pipeline.
 * <p>
 * For each PST item received from the {@code entrySource} streamer it:
 * <ul>
 *   <li>Resolves or creates the target mailbox folder on the fly via the
 *       Microsoft Graph REST API (results are cached per session).</li>
 *   <li>Imports emails as MIME or JSON, and creates contacts, calendar
 *       events, tasks and notes through their Graph endpoints.</li>
 *   <li>Uploads any file attachments as Graph attachment resources.</li>
 *   <li>Records per-item progress so an interrupted migration can be resumed.</li>
 * </ul>
 * The {@code stopCheck} hook is called before each item for cooperative cancellation.
 */
public class Office365MigrationService {

    /**
     * Every item re-reads its switches from this object (which kinds to migrate, dedup fields,
     * follow-tree mode, admin mode, date range) rather than from a snapshot taken when migrate
     * starts.
     */
    private final Office365MigrationConfig  config;
    /**
     * The Graph client is built on this auth manager, which is why the retry code refreshes tokens
     * through authManager.forceTokenRefresh rather than through the client.
     */
    private final Office365AuthManager      authManager;
    /**
     * All Graph traffic goes through this one client: folders, messages, contacts, events, tasks,
     * attachments and quota lookups; resetSession clears its cache.
     */
    private final Office365GraphClient      graphClient;
    /**
     * Supplies folder-name mapping and well-known folder IDs to resolveFolderId and
     * buildMappedFolderPath; contact and task JSON come from the class's static helpers instead.
     */
    private final Office365FolderMapper     folderMapper;

    /**
     * Volatile so a flag set on one thread is seen by the entry handler. Once set, each later
     * entry of the same run is refused at the top of the handler; migrate clears it when it starts.
     */
    private volatile boolean isFatalAbort = false;
    /**
     * Null when openShared failed in the constructor; every resume method then returns at once and
     * migrate runs with no skip-ahead and no progress records.
     */
    private PstExportResumeManager          resumeManager;
    /**
     * Set by initializeOrResumeJob; its doneItems gives the number of leading entries migrate
     * drops on resume and is overwritten by the periodic sync, and its jobId keys every markDone,
     * markFailed and markPending call.
     */
    private PstExportResumeManager.JobSession   currentJobSession;
    /**
     * Read by migrate for the pre-flight quota check and by job lookup; set through
     * setSourcePstPath or by initializeOrResumeJob, which stores whatever path it is handed.
     */
    private String                          sourcePstPath;
    /**
     * Fixed label passed to createOrResumeJob as the job's root folder, separate from the
     * GUI-chosen folder prefix.
     */
    private static final String             ROOT_FOLDER_PATH = "Office365Migration";
    /** Per-session calendar name and its Graph Calendar ID. Reset per PST. */
    private String pstCalendarName = null;  // from PST filename
    /**
     * Null means the calendar has not been looked up yet; an empty string means the lookup failed
     * or returned nothing, after which events go to the default calendar without another lookup
     * until setPstFileName or resetSession sets it back to null.
     */
    private String pstCalendarId = null;
    /** Per-mailbox signatures of already migrated emails for duplicate filtering. */
    private final Map<String, Set<String>> seenEmailSignaturesByMailbox = new HashMap<>();
/**
 * Cache from normalized folder path → Graph folder ID.
 * Cleared at the start of each migration and on session reset.
 */
private final Map<String, String> folderIdCache = new HashMap<>();
    /** Optional fetcher for oversize/corrupted PST attachments */
    private java.util.function.BiFunction<EmailModel, Integer, byte[]> oversizeAttachmentFetcher;
    
    /**
     * Called by uploadAttachments with the model and attachment index when the model's bytes for
     * that index are null or empty; a throw or an empty result leaves that attachment skipped.
     */
    public void setOversizeAttachmentFetcher(java.util.function.BiFunction<EmailModel, Integer, byte[]> fetcher) {
        this.oversizeAttachmentFetcher = fetcher;
    }

    /**
     * Given false when a wait for connectivity begins and true when it ends, once per item attempt
     * or attachment attempt that had to wait.
     */
    private java.util.function.Consumer<Boolean> networkStatusListener;

    public void setNetworkStatusListener(java.util.function.Consumer<Boolean> listener) {
        this.networkStatusListener = listener;
    }
    /**
     * Changed only through addBytesTransferred; the upload paths in migrate and uploadAttachments
     * add their byte counts to lastResult instead, so this total and the result's total are kept
     * separately.
     */
    private long totalBytesTransferred = 0L;

    /**
     * A plain add on a non-volatile field with no synchronisation, so concurrent callers can lose
     * updates.
     */
    public void addBytesTransferred(long bytes) {
        this.totalBytesTransferred += bytes;
    }

    public long getTotalBytesTransferred() {
        return this.totalBytesTransferred;
    }




    /**
     * Receives the folder prefix once per migrate call, after job setup and before the first entry
     * is handled.
     */
    private java.util.function.Consumer<String> folderResolvedListener;
    public void setFolderResolvedListener(java.util.function.Consumer<String> listener) {
        this.folderResolvedListener = listener;
    }


    /**
     * Called on the migrating thread, which waits for its answer: true re-checks the quota or
     * retries the item or attachment, false ends the run with a FATAL_MAILBOX_FULL_CANCELLED error
     * or an InsufficientMailboxStorageException.
     */
    private java.util.function.Supplier<Boolean> mailboxFullListener;

    public void setMailboxFullListener(java.util.function.Supplier<Boolean> listener) {
        this.mailboxFullListener = listener;
    }

    /**
     * Thrown only by the pre-flight check in migrate; availableMailboxBytes is quota minus used
     * clamped at zero, so a mailbox already over its quota reports 0.
     */
    public static class InsufficientMailboxStorageException extends Exception {
        public final long pstFileSizeBytes;
        public final long availableMailboxBytes;

        public InsufficientMailboxStorageException(String message, long pstFileSizeBytes, long availableMailboxBytes) {
            super(message);
            this.pstFileSizeBytes = pstFileSizeBytes;
            this.availableMailboxBytes = availableMailboxBytes;
        }
    }
    /**
     * Functional interface combining {@link java.util.function.Consumer} with a
     * checked {@link Exception} throw so that it can be used as the
     * {@code entrySource} parameter of
     * {@link #migrate(ThrowingConsumer, int, Runnable, java.util.function.Consumer, ProgressListener, String)}.
     *
     * @param <T> the consumed type
     */
    @FunctionalInterface
    public interface ThrowingConsumer<T> {
        /**
         * migrate passes its per-item handler here; the handler ends the stream by throwing
         * RuntimeException (stop request, fatal abort), and migrate's finally block saves progress
         * whether accept returns or throws.
         */
        void accept(T t) throws Exception;
    }

    /** Callback for streaming progress updates to the UI. */
    @FunctionalInterface
    public interface ProgressListener {
        /**
         * Called after each PST item is processed.
         *
         * @param currentItem  index of the item just processed
         * @param totalItems   total estimated item count
         * @param statusMessage  human-readable status (action and subject line)
         */
        void onProgress(int currentItem, int totalItems, String statusMessage);
    }

    /**
     * Initialises the migration service with a configuration.
     *
     * @param config  migration settings
     */
    public Office365MigrationService(Office365MigrationConfig config) {
        this.config         = config;
        // The auth manager is created before the Graph client because the client is constructed on
        // it.
        this.authManager    = new Office365AuthManager(config);
        this.graphClient    = new Office365GraphClient(authManager);
        this.folderMapper   = new Office365FolderMapper();
        
        // Initialize resume manager
        try {
            // A failure here is not fatal: the manager stays null and the service works without
            // resume support, with every resume method returning early.
            this.resumeManager = PstExportResumeManager.openShared();
        } catch (Exception e) {
            System.err.println("Warning: Could not initialize resume manager: " + e.getMessage());
            this.resumeManager = null;
        }
    }

    /**
     * Authenticates the user email for Office 365 Migration.
     * The GUI must call this with the user email address before starting a migration.
     * 
     * @param email The single user UPN to migrate the data
     * @throws Exception If the token acquisition fails.
     */
    public void authenticateInteractive(String email) throws Exception {
        // Delegates to the auth manager for the user sign-in flow; inside migrate the only token
        // call is forceTokenRefresh after a 401-style error.
        authManager.authenticateInteractive(email);
    }
    public void authenticateInteractiveAdmin(String email) throws Exception 
    {
        // Admin variant of the interactive sign-in; config.isAdminMode decides separately whether
        // 404 and access-denied errors count as fatal during migration.
        authManager.authenticateInteractiveAdmin(email);
    }
    public void authenticateAdmin() throws Exception {
        // Uses client credentials, with no interactive sign-in.
        authManager.authenticateClientCredentials();
    }
    /**
     * Fetches the full tenant directory so the GUI has unified visibility.
     * @return Live list of users exactly as they exist in Office 365.
     */
    public List<Office365GraphClient.GraphUser> fetchAllUsers() throws Exception {
        return graphClient.fetchAllUsers();
    }


    /** PST file name set via GUI — used as calendar name instead of folder structure. */
    public void setPstFileName(String pstFileName) {
        // A null or blank name is ignored, leaving any earlier calendar name and calendar ID in
        // place.
        if (pstFileName == null || pstFileName.trim().isEmpty()) {
            return;
        }

        String name = pstFileName.trim();

        // Remove extension
        if (name.toLowerCase(Locale.ENGLISH).endsWith(".pst") || name.toLowerCase(Locale.ENGLISH).endsWith(".ost")) {
            // The extension check ignores case, so Archive.PST becomes Archive; any other
            // extension, such as .bak, stays part of the name.
            name = name.substring(0, name.lastIndexOf('.'));
        }

        // Store the base name only
        this.pstCalendarName = name.trim();

        // reset cached calendar id so it recreates with correct name
        this.pstCalendarId = null;

        // migrate later appends a dot, the target UPN and a numeric suffix to this base name
        // unless the name already contains the UPN.
        System.out.println("[O365] PST calendar name set to: " + pstCalendarName);
    }



        /**
         * Verifies that the configured credentials can communicate with Exchange Online.
         *
         * @return the result of the Graph connection probe
         * @throws GraphException if the probe fails due to invalid credentials, no network, etc.
         */
        public String verifyConnection() throws Office365GraphClient.GraphException {
            // The probe is made against the target UPN from config, the same mailbox migrate
            // writes to.
            return graphClient.verifyConnection(config.getTargetUserUpn());
        }

    /**
     * Replaced at the start of every migrate call, before the quota check, so getCurrentResult and
     * getLastResult return a partly filled result while a run is in progress or after it failed.
     */
    private Office365MigrationResult lastResult;

    public Office365MigrationResult getCurrentResult() {
        return lastResult;
    }

    private Runnable activeStopCheck;

    // ─────────────────────────────────────────────────────────────
    // Main pipeline entry point
    // ─────────────────────────────────────────────────────────────

    /**
     * Runs the full PST → Office 365 migration pipeline.
     * <p>
     * Do not call this from the UI thread.
     *
     * @param entrySource      PST item streamer
     * @param estimatedTotal   pre-counted total item count (for progress bar)
     * @param stopCheck        cooperative cancellation hook — called before each
     *                         item; throws {@link RuntimeException} to stop
     * @param onSubject        receives status text for the UI (may be null)
     * @param onProgress       called after each item to update the UI progress bar
     * @param folderRootPrefix GUI-provided root folder name in the target mailbox
     *
     * @return a {@link Office365MigrationResult} with per-item success/failure counters
     *
     * @throws Exception if a fatal, unrecoverable error occurs (insufficient mailbox
     *                   storage, auth failure, etc.)
     */
    public Office365MigrationResult migrate(
            ThrowingConsumer<Consumer<PstExportEntry>> entrySource,
            int estimatedTotal,
            Runnable stopCheck,
            Consumer<String> onSubject,
            ProgressListener onProgress,
            String folderRootPrefix   // GUI-provided folder name
    ) throws Exception {

        // Stored for the service; the per-item handler below calls the parameter itself before
        // each entry that is not fast-forwarded.
        this.activeStopCheck = stopCheck;
        // A fatal stop ends only the run that met it; each new run starts without it.
        this.isFatalAbort = false;

        // Clear Graph folder cache at start of each PST session
        if (folderIdCache != null) folderIdCache.clear();

        // A new result per run; lastResult points at it at once so uploadAttachments and the MIME
        // path, which write through lastResult, count into this run.
        Office365MigrationResult result = new Office365MigrationResult();
        this.lastResult = result;
        result.markStarted();
        // ── PRE-FLIGHT VERIFICATION: Check remaining mailbox capacity ──
        if (sourcePstPath != null && !sourcePstPath.trim().isEmpty()) {
            // The quota check runs only when a source path was set beforehand and that file
            // exists; otherwise the run goes straight to job setup with no capacity check.
            File pstFile = new File(sourcePstPath);
            if (pstFile.exists()) {
                // The PST size is reported in the exception but not compared with the remaining
                // space; only the fixed 5 MB floor below decides.
                long pstFileSizeBytes = pstFile.length();
                boolean isResumeGuard = false;
                try {
                    // Check if property or method is accessible
                    isResumeGuard = (boolean) config.getClass().getMethod("isResumeMode").invoke(config);
                } catch (Exception e) {
                    try {
                        isResumeGuard = config.getClass().getField("resumeMode").getBoolean(config);
                    } catch (Exception e2) {}
                }
// Retry loop for low storage
                        boolean storageSufficient = false;
                            // Loops again only when the user chooses Retry; every other outcome
                            // sets storageSufficient or throws, so without a listener the body
                            // runs once.
                            while (!storageSufficient) {
                                // Index 0 is read as the quota and index 1 as the used size; null
                                // or any other array length is treated further down as size
                                // unknown and lets the run go on, while an exception from this
                                // call leaves migrate.
                                long[] storageStats = graphClient.getMailboxStorageStatsWithFallback(config.getTargetUserUpn());
                                if (storageStats != null && storageStats.length == 2) {
                                    long totalSize = storageStats[0];
                                    long usedSize = storageStats[1];
                                    // Clamped so a mailbox already over its quota reads as 0
                                    // remaining instead of a negative number.
                                    long remainingSize = Math.max(0, totalSize - usedSize);

                                    // Divides by 1,073,741,824 for display only; for example a
                                    // 53,687,091,200-byte quota prints as 50.00 GB.
                                    double pstSizeGB = pstFileSizeBytes / (1024.0 * 1024.0 * 1024.0);
                                    double totalSizeGB = totalSize / (1024.0 * 1024.0 * 1024.0);
                                    double usedSizeGB = usedSize / (1024.0 * 1024.0 * 1024.0);
                                    double remainingSizeGB = remainingSize / (1024.0 * 1024.0 * 1024.0);

                                    String totalStr = String.format("%.2f GB", totalSizeGB);
                                    String usedStr = String.format("%.2f GB", usedSizeGB);
                                    String remStr = String.format("%.2f GB", remainingSizeGB);

                        // 5 × 1024 × 1024 = 5,242,880 bytes; any remaining space below this counts
                        // as a full mailbox.
                        final long MB_5 = 5L * 1024 * 1024;

                // Example: a 50 GB quota with 3 MB left falls under the floor and stops here,
                // while 6 MB left passes even for a PST far larger than that.
                if (remainingSize < MB_5) {
                    String msg = String.format(
                            "Mailbox is currently full. Please free up space.%n" +
                            "Total Mailbox: %s | Used Mailbox: %s | Remaining: %s",
                            totalStr, usedStr, remStr);

                    LogReportManager.getInstance().warn("MIGRATION_ABORT_STORAGE", msg);
                    // The same text goes to the UI subject line so the user sees the sizes before
                    // the listener asks for a decision.
                    if (onSubject != null) onSubject.accept(msg);

                    // If we have a listener, ask user to retry or cancel. Otherwise, throw as usual.
                    if (mailboxFullListener != null) {
                        // Blocks this thread until the listener answers; after Retry the quota is
                        // fetched again from Graph on the next pass.
                        boolean retry = mailboxFullListener.get();
                        if (retry) {
                            System.out.println("🔄 User clicked Retry. Re-checking mailbox storage...");
                            continue; // Loops back to check storage again
                        } else {
                            // The flag refuses the entries of this run only; the next migrate
                            // call clears it.
                            this.isFatalAbort = true; // Safely stops the engine
                            // The flag is set before throwing, but the exception leaves migrate
                            // before job setup and before any entry is streamed.
                            throw new InsufficientMailboxStorageException(msg, pstFileSizeBytes, remainingSize);
                        }
                    } else {
                        // Without a listener there is no prompt: the run ends before job setup
                        // with the quota and usage figures in the message.
                        throw new InsufficientMailboxStorageException(msg, pstFileSizeBytes, remainingSize);
                    }
                }
                storageSufficient = true; // Passed check
            } else {
                System.out.println("[STORAGE CHECK] Mailbox Size: (Could not be determined via API)");
                LogReportManager.getInstance().warn("MIGRATION_STORAGE_INFO", 
                        "Mailbox size could not be determined for user: " + config.getTargetUserUpn());
                // A missing or malformed stats result is treated as enough space, so the run
                // continues without a capacity figure.
                storageSufficient = true; // Exit anyway if we can't read the sizing limits
            }
        }
            }
        }
        // An estimate of zero or less becomes 1, so progress listeners never receive a zero total.
        int total = Math.max(1, estimatedTotal);

        // ── SINGLE PHASE: On-the-Fly Folder Creation & Item Migration ─────────────
        System.out.println("[O365] ── Starting Single-Phase Migration: On-the-fly hierarchy and upload ──");
        if (onSubject != null) onSubject.accept("Connecting to folders and starting upload…");
        if (onProgress != null) onProgress.onProgress(0, total, "Starting upload…");
        
        // Check resume mode safely
        boolean isResume = false;
        try {
            // Resume mode is read reflectively, first through an isResumeMode method and then
            // through a public resumeMode field; if neither can be read the run is treated as new.
            isResume = (boolean) config.getClass().getMethod("isResumeMode").invoke(config);
        } catch (Exception e) {
            try {
                isResume = config.getClass().getField("resumeMode").getBoolean(config);
            } catch (Exception e2) {}
        }
        // One-element array so the lambda below, which can capture only effectively final locals,
        // reads the prefix through it.
        String[] actualFolderPrefix = new String[]{folderRootPrefix};

        try {
            String srcPath = this.sourcePstPath != null ? this.sourcePstPath : "unknown";
            // Uses unknown as the source when no path was set, and initializeOrResumeJob stores
            // that value as sourcePstPath when a resume manager exists.
            initializeOrResumeJob(srcPath, total, "O365: " + config.getTargetUserUpn(), actualFolderPrefix[0]);
        } catch (Exception e) {
            // A setup failure is logged and the run continues with whatever currentJobSession
            // already holds, possibly none, in which case resume records are not written.
            System.err.println("Could not initialize job: " + e.getMessage());
        }

        // ── Configure PST Calendar Name ───────────────
        if (this.pstCalendarName != null && config.getTargetUserUpn() != null && !pstCalendarName.contains(config.getTargetUserUpn())) {
            // The fallback suffix is the current time in milliseconds; with a job session the
            // absolute hash of its job ID is used instead, so resuming the same job from the same
            // base name rebuilds the same calendar name.
            String uniqueSuffix = String.valueOf(System.currentTimeMillis());
            if (this.currentJobSession != null && this.currentJobSession.jobId != null) {
                uniqueSuffix = String.valueOf(Math.abs(this.currentJobSession.jobId.hashCode()));
            }
            // Example: base Archive, UPN <upn> and hash 12345 give Archive.<upn>12345; the
            // contains check above keeps a second run on the same service from appending again.
            this.pstCalendarName = this.pstCalendarName + "." + config.getTargetUserUpn() + uniqueSuffix;
            System.out.println("[O365] Calendar name formatted to: " + this.pstCalendarName);
        }

        // Counts handled entries for progress and sync; it is an array so the lambda can change
        // it, and on resume it starts at the skip threshold.
        int[] itemCount = new int[]{0};
        // Use saved progress for resume
        int skipThreshold = isResume && this.currentJobSession != null ? this.currentJobSession.doneItems : 0;
        // Counts every non-null entry the streamer delivers, fast-forwarded ones included, and is
        // compared with skipThreshold to decide which entries to drop.
        int[] streamIndex = new int[]{0};

        // ── Accurate tracking for Resume ───────────────
        if (isResume && this.currentJobSession != null) {
            System.out.println("Resuming migration. Physically dropping the first " + skipThreshold + " duplicate items...");
            // Starting at the threshold keeps later sync values absolute: with 12 items done
            // before, the first newly handled item is saved as 13, not 1.
            itemCount[0] = skipThreshold;
            
            // Re-inflate exact stats so UI doesn't reset to 0
            int prevSkipped = 0;
            try {
                // The earlier skip count is read reflectively from a skippedItems field or a
                // getSkippedItems method; when neither exists it stays 0 and all done items are
                // restored as email successes.
                prevSkipped = this.currentJobSession.getClass().getField("skippedItems").getInt(this.currentJobSession);
            } catch (Exception e2) {
                try { prevSkipped = (int) this.currentJobSession.getClass().getMethod("getSkippedItems").invoke(this.currentJobSession); } catch (Exception e3) {}
            }

            // Example: doneItems 12 with 2 skipped restores 10 email successes and 2 skips, 12 in
            // total; every restored success is booked as an email whatever kind it really was.
            int actualSuccess = Math.max(0, this.currentJobSession.doneItems - prevSkipped);
            for (int i = 0; i < actualSuccess; i++) {
                result.incrementEmailSuccess();
                result.incrementTotal();
            }
            for (int i = 0; i < prevSkipped; i++) {
                result.incrementSkipped();
                result.incrementTotal();
            }
            
            System.out.println("Routing resume data into existing folder: " + actualFolderPrefix[0]);
        } else {
            System.out.println("Starting new migration job");
        }
        // Called on new jobs too, with the prefix exactly as passed in.
        if (this.folderResolvedListener != null) {
            this.folderResolvedListener.accept(actualFolderPrefix[0]);
        }
// ─────────────────────────────────────────────────────────────────

        // ---- Force the resume progress to be persisted immediately ----
        final java.util.function.Consumer<Integer> forceDbSync = (count) -> {
            // Does nothing without a resume manager or job session; otherwise doneItems is set in
            // memory first, so getProcessedItemCount reflects the count even when no persisting
            // method is found.
            if (this.resumeManager != null && this.currentJobSession != null) {
                this.currentJobSession.doneItems = count;
                
                // Commit through the resume manager's progress method, if it has one
                try {
                    // The manager is probed by reflection for updateJobProgress(String, int), then
                    // updateProgress(String, int); if neither exists or both throw, only the
                    // in-memory count changes.
                    java.lang.reflect.Method updateMethod = this.resumeManager.getClass().getMethod("updateJobProgress", String.class, int.class);
                    updateMethod.invoke(this.resumeManager, this.currentJobSession.jobId, count);
                } catch (Exception e) {
                    try {
                        java.lang.reflect.Method updateMethod2 = this.resumeManager.getClass().getMethod("updateProgress", String.class, int.class);
                        updateMethod2.invoke(this.resumeManager, this.currentJobSession.jobId, count);
                    } catch (Exception e2) {}
                }
            }
        };



        try {

            entrySource.accept(entry -> {
                // Null entries are dropped before any counter moves, so they neither advance
                // streamIndex nor count towards the skip threshold.
                if (entry == null) return;

                // Fatal auth/network abort check
                if (this.isFatalAbort) {
                    // Once a fatal error has been seen, every later entry throws here before any
                    // work, which ends the stream if the streamer lets the exception through.
                    throw new RuntimeException("FATAL_TOKEN_REFRESH_FAILED: Migration was halted.");
                }

                streamIndex[0]++;

                // --- Fast Forward Loop: Drop already migrated items instantly ---
                if (streamIndex[0] <= skipThreshold) {
                        // Fast-forwarded entries only report progress, using the stream position
                        // as the item number; they skip stopCheck, are not counted in itemCount
                        // and are not written to the resume store.
                        if (onProgress != null) {
                            String skipSubj = "";
                            try {
                                if (entry.getKind() == com.jalnotor.save.ExportItemKind.CONTACT && entry.getContactModel() != null) {
                                    skipSubj = safe(entry.getContactModel().getDisplayName());
                                } else if (entry.getEmailModel() != null) {
                                    skipSubj = safe(entry.getEmailModel().getSubject());
                                }
                            } catch(Exception ignored) {}
                            // Falls back to a positional label such as Item 7 when neither a
                            // subject nor a contact name is available.
                            if (skipSubj.isEmpty()) skipSubj = "Item " + streamIndex[0];
                            onProgress.onProgress(streamIndex[0], total, "Skipping: " + skipSubj);
                        }
                        return; 
                    }
                // --- END FAST FORWARD BLOCK ---

                if (stopCheck != null) {
                        try {
                            // Runs before any work on the entry, so a stop leaves this entry
                            // untouched and the finally block saves the count reached so far.
                            stopCheck.run();
                        } catch (RuntimeException e) {
                            // ── Abort execution immediately if user hits stop! ──
                            throw e; 
                        }
                    }

                String subject    = "";
                String pstFolder  = safe(entry.getFolderPath());
                String itemId     = "unknown_id";
                // Prefix for the progress text; branches change it to Skipping, Skipping Duplicate
                // or Failed, and it stays Writing for items that were uploaded.
                String uiAction   = "Writing: ";

                if (resumeManager != null) {
                    // The resume manager derives the item key from the entry; if that throws, the
                    // item is recorded under unknown_id, which every such item then shares.
                    try { itemId = resumeManager.createItemId(entry); } catch (Exception ignored) {}
                }

                // Capture the subject before any failures happen
                try {
                    // The subject is captured before the retry loop so logs and failure records
                    // name the item even when processing fails early; contacts use their display
                    // name.
                    if (entry.getKind() == com.jalnotor.save.ExportItemKind.CONTACT && entry.getContactModel() != null) {
                        subject = safe(entry.getContactModel().getDisplayName());
                    } else if (entry.getEmailModel() != null) {
                        subject = safe(entry.getEmailModel().getSubject());
                    }
                } catch (Exception ignored) {}

                // Up to 15 attempts per item; the throttling backoff starts from delaySeconds = 2,
                // which is used as a power-of-two exponent further down.
                int maxAttempts = 15;
                int attempt     = 1;
                long delaySeconds = 2; 
                boolean itemSuccess = false;

                // Each pass first waits for connectivity, then makes one attempt; the loop ends on
                // success, on a skip or recorded failure that reaches the break, or once the
                // attempt counter passes 15.
                while (attempt <= maxAttempts && !itemSuccess) {
                    
                    // --- PAUSE AND RESUME MIDWAY NETWORK CHECK ---
                                        boolean wasDisconnected = false;
                                        // Polls every 3 seconds with no limit, so an outage holds
                                        // this item, and every entry behind it in the stream,
                                        // until a connection to the Graph root succeeds.
                                        while (!isInternetAvailable()) {
                                            if (!wasDisconnected) {
                                                wasDisconnected = true;
                                                if (networkStatusListener != null) networkStatusListener.accept(false);
                                                System.out.println("[Network] Connection lost. Thread paused. Waiting for internet...");
                                                if (onSubject != null) {
                                                    onSubject.accept("Network Error. Paused...");
                                                }
                                            }
                                            try {
                                                Thread.sleep(3000); // Wait for the connection to return before pushing the next item
                                            } catch (InterruptedException ie) {
                                                Thread.currentThread().interrupt();
                                                // An interrupt returns from the handler for this
                                                // entry without counting it or reporting progress;
                                                // the interrupt flag is restored so later code on
                                                // this thread can see it.
                                                return;
                                            }
                                        }
                    
                                        if (wasDisconnected) {
                                            if (networkStatusListener != null) networkStatusListener.accept(true);
                                            System.out.println("[Network] Connection restored. Resuming...");
                                            if (onSubject != null) {
                                                onSubject.accept("Connection Restored! Resuming...");
                                            }
                                        }

                    try {
                        // The total is counted on the first attempt only, so ordinary retries of
                        // the same item do not raise it.
                        if (attempt == 1) result.incrementTotal();

                        ExportItemKind kind = entry.getKind();

                        // Entries with no kind are handled as emails.
                        if (kind == ExportItemKind.EMAIL || kind == null) {
                            // A disabled kind is counted as skipped and recorded with status
                            // SKIPPED, which markItemAsProcessed stores through markPending.
                            if (!config.isMigrateEmails()) {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                            } else {

                                // A missing model is counted as a skip, not a failure.
                                EmailModel model = entry.getEmailModel();
                                if (model == null) {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                } else if (!passesDateFilter(model.getDate())) {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                } else {
                                    // Duplicate detection (optional)
                                    String dedupSignature = buildEmailDedupSignature(model);
                                    // Signatures are grouped by the lowercased target UPN, so the
                                    // same message migrated into two different target mailboxes is
                                    // not treated as a duplicate.
                                    String mailboxKey = safe(config.getTargetUserUpn()).trim().toLowerCase(Locale.ENGLISH);
                                    if (dedupSignature != null) {
                                        // The set is created on first use and never cleared in
                                        // this class, so duplicates are detected across every
                                        // migrate call on this service, including after
                                        // resetSession.
                                        Set<String> seenForMailbox = seenEmailSignaturesByMailbox.computeIfAbsent(mailboxKey, k -> new LinkedHashSet<>());
                                        // The signature is recorded only after the upload
                                        // succeeds, so a retry of this item, or a copy of an item
                                        // that failed, is not taken for a duplicate.
                                        if (seenForMailbox.contains(dedupSignature)) {
                                            uiAction = "Skipping Duplicate: ";
                                            result.incrementSkipped();
                                            markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                            // break leaves the retry loop with itemSuccess false,
                                            // but the item still counts in itemCount and shows as
                                            // Skipping Duplicate in progress.
                                            break; // skip this duplicate item
                                        }
                                    }

                                    // Runs before any payload is built so the MIME header rewrite
                                    // and the JSON below use the recipients read back from the
                                    // PST.
                                    resolveRecipientsIfNeeded(model);
                                    subject = safe(model.getSubject()); // refresh subject

                                    // Follow-tree mode keeps the PST path as it is under the
                                    // prefix; otherwise buildMappedFolderPath places well-known
                                    // top folders, such as an inbox, directly under the prefix.
                                    String folderPath = config.isFollowTreeHierarchy()
                                            ? buildFolderPath(pstFolder, actualFolderPrefix[0])
                                            : buildMappedFolderPath(pstFolder, actualFolderPrefix[0]);

                                    // Resolves, and if needed creates, the whole folder chain in
                                    // Graph before the upload; a Graph failure there sends the
                                    // item to inbox instead of failing it.
                                    String folderId = resolveFolderId(folderPath);
                                    
                                    // Native MIME path
                                    if (entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0) {
                                        // When the streamer supplied raw MIME, the original
                                        // message is uploaded with only its address headers
                                        // replaced from the model.
                                        byte[] uploadBytes = entry.getRawMimeBytes();
                                        
                                        // Clean up From/To/CC headers for Native MIME
                                        try (java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(uploadBytes)) {
                                            // Parsing or saving failures are ignored below, so the
                                            // original bytes go up unchanged when Aspose cannot
                                            // load them.
                                            com.aspose.email.MailMessage cleanMail = com.aspose.email.MailMessage.load(bais);
                                            boolean modified = false;
                                            
                                            // extractEmail yields unknown@localhost when the
                                            // model's From has no address, and in that case the
                                            // original From header is kept.
                                            String fromEmail = extractEmail(model.getFrom());
                                            if (!fromEmail.equals("unknown@localhost") && !fromEmail.isEmpty()) {
                                                cleanMail.setFrom(new com.aspose.email.MailAddress(fromEmail, extractName(model.getFrom())));
                                                modified = true;
                                            }
                                            
                                            if (!safe(model.getTo()).isEmpty()) {
                                                // The To list is cleared before rebuilding, so when
                                                // the model has To text but none of its parts
                                                // carries an address, the uploaded message has no To
                                                // recipients.
                                                cleanMail.getTo().clear();
                                                for (String t : model.getTo().split(";")) {
                                                    if (!t.trim().isEmpty()) {
                                                        String toAddress = extractEmail(t);
                                                        if (!toAddress.equals("unknown@localhost")) {
                                                            // Quotes are removed from the name before it is
                                                            // wrapped in new quotes; for example Bob "B" <b@d>
                                                            // becomes "Bob B" <b@d>.
                                                            String cleanName = extractName(t).replace("\"", "");
                                                            String formattedTo = "\"" + cleanName + "\" <" + toAddress + ">";
                                                            cleanMail.getTo().add(formattedTo); 
                                                        }
                                                    }
                                                }
                                                modified = true;
                                            }
                                            
                                            if (!safe(model.getCc()).isEmpty()) {
                                                cleanMail.getCC().clear();
                                                for (String c : model.getCc().split(";")) {
                                                    if (!c.trim().isEmpty()) {
                                                        String ccAddress = extractEmail(c);
                                                        if (!ccAddress.equals("unknown@localhost")) {
                                                            String cleanName = extractName(c).replace("\"", "");
                                                            String formattedCc = "\"" + cleanName + "\" <" + ccAddress + ">";
                                                            cleanMail.getCC().add(formattedCc); 
                                                        }
                                                    }
                                                }
                                                modified = true;
                                            }
                                            
                                            // The message is saved again only when a header was
                                            // replaced, so an untouched message keeps its exact
                                            // original bytes.
                                            if (modified) {
                                                try (java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream()) {
                                                    cleanMail.save(baos, com.aspose.email.SaveOptions.getDefaultEml());
                                                    uploadBytes = baos.toByteArray(); 
                                                }
                                            }
                                        } catch (Exception ignored) {}

                                        // Only this MIME path adds the uploaded size to the
                                        // result; the JSON path below counts bytes only through
                                        // attachments that upload.
                                        graphClient.importMimeMessage(config.getTargetUserUpn(), folderId, uploadBytes, false);
                                        if (this.lastResult != null) {
                                            this.lastResult.addBytesTransferred(uploadBytes.length);
                                        }
                                    } else {
                                        // Fallback strictly to JSON if no raw MIME bytes were extracted
                                        String json = buildJsonFromEmailModel(model);
                                        // Without raw MIME the message is created from JSON, and
                                        // its attachments are then added one by one to the
                                        // returned message ID.
                                        String msgId = graphClient.importJsonMessage(config.getTargetUserUpn(), folderId, json);
                                        uploadAttachments(msgId, model);
                                    }

                                    // Print success log to terminals
                                    int attachCount = 0;
                                    // The logged count comes from the names list first, then the
                                    // byte list; it is the model's count, not the number actually
                                    // uploaded.
                                    if (model.getAttachmentNames() != null && !model.getAttachmentNames().isEmpty()) {
                                        attachCount = model.getAttachmentNames().size();
                                    } else if (model.getAttachmentBytes() != null && !model.getAttachmentBytes().isEmpty()) {
                                        attachCount = model.getAttachmentBytes().size();
                                    }
                                    String attachStr = attachCount > 0 ? " [Attachments: " + attachCount + "]" : "";
                                    String successLog = "Migrated Email: '" + subject + "'" + attachStr + " -> Folder: '" + folderPath + "'";
                                    System.out.println("[O365-EMAIL] " + successLog);
                                    com.jalnotor.log.LogReportManager.getInstance().info("MIGRATION_SUCCESS", successLog);
                                    if (dedupSignature != null) {
                                        // get cannot return null here because computeIfAbsent
                                        // above created the set for this mailbox key.
                                        seenEmailSignaturesByMailbox.get(mailboxKey).add(dedupSignature);
                                    }

                                    markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                    result.incrementEmailSuccess();
                                    itemSuccess = true; // will exit while loop
                                }
                            }
                        }

                        else if (kind == ExportItemKind.CONTACT) {
                            // Contacts have their own switch; when it is off the contact is
                            // skipped and logged.
                            if (!config.isMigrateContacts()) {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                LogReportManager.getInstance().info("MIGRATION_SKIP", "Skipped Contact (Migration disabled for contacts): " + subject);
                            } else {

                                ContactModel contact = entry.getContactModel();
                                EmailModel emailModel = entry.getEmailModel();
                                // Raw MIME on a contact entry is taken as proof that it is really
                                // a message.
                                boolean hasMime = entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0;

                                // Items classified as contacts may really be emails (raw MIME, routing data or no contact fields)
                                boolean isActuallyEmail = false;
                                if (hasMime) {
                                    isActuallyEmail = true;
                                } else if (contact == null && emailModel != null) {
                                    isActuallyEmail = true;
                                } else if (emailModel != null) {
                                    boolean hasRouting = !safe(emailModel.getFrom()).isEmpty() || !safe(emailModel.getTo()).isEmpty();
                                    // Example: a contact with only a display name, and no email,
                                    // given name, surname or company, is a fake contact and goes
                                    // up as an email when an email model exists; a contact with a
                                    // surname is also sent as an email if its email model has From
                                    // or To text, because routing data wins.
                                    boolean isFakeContact = safe(contact.getEmail1Address()).isEmpty()
                                            && safe(contact.getGivenName()).isEmpty()
                                            && safe(contact.getSurname()).isEmpty()
                                            && safe(contact.getCompanyName()).isEmpty();
                                    if (hasRouting || isFakeContact) isActuallyEmail = true;
                                }

                                if (isActuallyEmail) {
                                    // The email subject replaces the contact name in logs and
                                    // progress when the email model has one.
                                    subject = (emailModel != null && !safe(emailModel.getSubject()).isEmpty())
                                            ? safe(emailModel.getSubject())
                                            : subject;
                                    LogReportManager.getInstance().warn("MIGRATION_SALVAGE", "Item classified as Contact but contains email routing data. Proactively salvaging as Email: " + subject);
                                    // Salvaged items go to the mail folder for the entry's PST
                                    // path, resolved the same way as ordinary emails, and count as
                                    // email successes.
                                    String mailFolderPath = config.isFollowTreeHierarchy()
                                            ? buildFolderPath(pstFolder, actualFolderPrefix[0])
                                            : buildMappedFolderPath(pstFolder, actualFolderPrefix[0]);
                                    String mailFolderId = resolveFolderId(mailFolderPath);
                                    // MIME is preferred; the JSON route adds the model's
                                    // attachments separately to the new message.
                                    if (hasMime) {
                                        graphClient.importMimeMessage(config.getTargetUserUpn(), mailFolderId, entry.getRawMimeBytes(), false);
                                    } else if (emailModel != null) {
                                        String emailJson = buildJsonFromEmailModel(emailModel);
                                        String msgId = graphClient.importJsonMessage(config.getTargetUserUpn(), mailFolderId, emailJson);
                                        uploadAttachments(msgId, emailModel);
                                    }
                                    markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                    result.incrementEmailSuccess();
                                    itemSuccess = true;
                                } else if (contact != null) {
                                    // The display name becomes the subject so logs and progress
                                    // name the contact.
                                    subject = safe(contact.getDisplayName());
                                    // Only display name, given name, surname, first email address
                                    // and company are sent; other contact fields in the model are
                                    // not migrated.
                                    String json = Office365FolderMapper.buildContactJson(
                                            contact.getDisplayName(),
                                            contact.getGivenName(),
                                            contact.getSurname(),
                                            contact.getEmail1Address(),
                                            contact.getCompanyName()
                                    );
                                    try {
                                        graphClient.createContact(config.getTargetUserUpn(), json);
                                        LogReportManager.getInstance().info("MIGRATION_SUCCESS", "Successfully migrated Contact: " + subject);
                                    } catch (GraphException ex) {
                                        // A 400 from Graph with an email model available turns the
                                        // contact into a mail item instead of failing it; without
                                        // an email model the error is logged and rethrown into the
                                        // retry handling.
                                        if (ex.getMessage() != null && ex.getMessage().contains("400") && emailModel != null) {
                                            LogReportManager.getInstance().warn("MIGRATION_SALVAGE", "Graph rejected Contact format. Salvaging as Email: " + subject);
                                            String mailFolderPath = config.isFollowTreeHierarchy()
                                                    ? buildFolderPath(pstFolder, actualFolderPrefix[0])
                                                    : buildMappedFolderPath(pstFolder, actualFolderPrefix[0]);
                                            String mailFolderId = resolveFolderId(mailFolderPath);
                                            if (hasMime) {
                                                graphClient.importMimeMessage(config.getTargetUserUpn(), mailFolderId, entry.getRawMimeBytes(), false);
                                            } else {
                                                String emailJson = buildJsonFromEmailModel(emailModel);
                                                String msgId = graphClient.importJsonMessage(config.getTargetUserUpn(), mailFolderId, emailJson);
                                                uploadAttachments(msgId, emailModel);
                                            }
                                            markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                            result.incrementEmailSuccess();
                                            itemSuccess = true;
                                            // itemSuccess is already true, so continue only
                                            // re-tests the loop condition and leaves the loop,
                                            // skipping the contact bookkeeping below.
                                            continue;
                                        }
                                        LogReportManager.getInstance().error("MIGRATION_FAILED", "Failed to migrate Contact: " + subject, ex);
                                        // Rethrown errors reach the outer catch, which sorts them
                                        // by message text into retry, token refresh, fatal stop or
                                        // failure.
                                        throw ex;
                                    }
                                    markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                    result.incrementContactSuccess();
                                    itemSuccess = true;
                                } else {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                    LogReportManager.getInstance().warn("MIGRATION_SKIP", "Skipped Contact (Model is completely null and has no email fallback): " + subject);
                                }
                            }
                        }

                        else if (kind == ExportItemKind.CALENDAR) {
                            // Calendar items have their own switch; when it is off they are
                            // skipped.
                            if (!config.isMigrateCalendar()) {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                            } else {

                                EmailModel model = entry.getEmailModel();
                                if (model == null) {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                } else {

                                    resolveRecipientsIfNeeded(model);
                                    subject = safe(model.getSubject());

                                    // ensure calendar only once
                                    if (pstCalendarId == null && pstCalendarName != null && !pstCalendarName.isEmpty()) {
                                        try {
                                            // Looked up or created once per session and cached; a
                                            // null or blank ID from Graph is stored as an empty
                                            // string so the lookup is not repeated for each event.
                                            String resolvedId = graphClient.ensureCalendar(config.getTargetUserUpn(), pstCalendarName);
                                            pstCalendarId = (resolvedId != null && !resolvedId.trim().isEmpty()) ? resolvedId : "";
                                        } catch (GraphException ex) {
                                            // A Graph failure is also cached as an empty string,
                                            // so every later event in this session goes to the
                                            // default calendar.
                                            pstCalendarId = "";
                                            System.err.println("[O365] Could not ensure PST calendar '" + pstCalendarName + "': " + ex.getMessage() + ". Will use default calendar for all events.");
                                        }
                                    }
                                    // Null is passed when no PST calendar is available, the case
                                    // the log above describes as using the default calendar.
                                    String effectiveCalendarId = (pstCalendarId != null && !pstCalendarId.isEmpty())
                                            ? pstCalendarId
                                            : null;

                                    String rawStart = safe(model.getCalendarStart());
                                    // An event with no start of its own uses the item date.
                                    if (rawStart.isEmpty()) rawStart = safe(model.getDate());

                                    String startIso = toIso8601(rawStart);
                                    // An unparseable start, or one with the year prefix 0001, 1601
                                    // or 0000, is replaced with a fixed start so the event carries
                                    // a date Graph can take.
                                    if (startIso == null || startIso.startsWith("0001-") || startIso.startsWith("1601-") || startIso.startsWith("0000-")) {
                                        startIso = "1970-01-01T00:00:00"; // Force a safe historical date for old or corrupt PSTs
                                    }
                                    if (startIso.length() >= 19) startIso = startIso.substring(0, 19);

                                    String rawEnd = safe(model.getCalendarEnd());
                                    String endIso = toIso8601(rawEnd);
                                    if (endIso == null || endIso.startsWith("0001-") || endIso.startsWith("1601-") || endIso.startsWith("0000-")) {
                                        // A missing, unparseable or sentinel end becomes the start
                                        // plus 60 minutes, for example 10:00 to 11:00.
                                        endIso = computeDefaultEndTime(startIso, 60); // Default to 60 minutes if corrupted
                                    } else {
                                        if (endIso.length() >= 19) endIso = endIso.substring(0, 19);
                                        try {
                                            java.time.LocalDateTime sTime = java.time.LocalDateTime.parse(startIso);
                                            java.time.LocalDateTime eTime = java.time.LocalDateTime.parse(endIso);
                                            // An end at or before the start is replaced too: start
                                            // 10:00 with end 09:30 becomes 11:00, and equal times
                                            // become a one-hour event.
                                            if (eTime.isBefore(sTime) || eTime.isEqual(sTime)) {
                                                endIso = computeDefaultEndTime(startIso, 60);
                                            }
                                        } catch (Exception ignored) {
                                            // A parse failure of either value also falls back to
                                            // the one-hour default.
                                            endIso = computeDefaultEndTime(startIso, 60);
                                        }
                                    }

                                    String location = safe(model.getCalendarLocation());
                                    String bodyContent = safe(model.getBody());

                                    // 1. Build the clean JSON, kept for the fallback in the catch block
                                    String safeSubject  = Office365GraphClient.escapeJson(subject.isEmpty() ? "Calendar Event" : subject);
                                    // Values are escaped before they are placed between quotes,
                                    // because the payload is built by string concatenation.
                                    String safeBody     = Office365GraphClient.escapeJson(bodyContent);
                                    String safeLocation = Office365GraphClient.escapeJson(location);

                                    StringBuilder jsonBuilder = new StringBuilder();
                                    // The body is sent as HTML and both times are labelled UTC, as
                                    // the wall-clock values toIso8601 produced, without any zone
                                    // conversion here.
                                    jsonBuilder
                                            .append("{")
                                            .append("\"subject\":\"").append(safeSubject).append("\",")
                                            .append("\"body\":{\"contentType\":\"html\",\"content\":\"").append(safeBody).append("\"},")
                                            .append("\"start\":{\"dateTime\":\"").append(startIso).append("\",\"timeZone\":\"UTC\"},")
                                            .append("\"end\":{\"dateTime\":\"").append(endIso).append("\",\"timeZone\":\"UTC\"},")
                                            .append("\"location\":{\"displayName\":\"").append(safeLocation).append("\"}");

                                    // ── Attendee list is built but not attached to the payload ──
                                    if (!safe(model.getTo()).isEmpty()) {
                                        StringBuilder attendeesJson = new StringBuilder();
                                        String[] toParts = safe(model.getTo()).split(";");
                                        boolean first = true;
                                        for (String t : toParts) {
                                            String email = extractEmail(t);
                                            if (!email.isEmpty() && !email.equals("unknown@localhost") && email.contains("@")) {
                                                if (!first) attendeesJson.append(",");
                                                String name = Office365GraphClient.escapeJson(extractName(t));
                                                attendeesJson.append("{\"emailAddress\":{\"address\":\"")
                                                        .append(Office365GraphClient.escapeJson(email))
                                                        .append("\",\"name\":\"")
                                                        .append(name)
                                                        .append("\"},\"type\":\"required\"}");
                                                first = false;
                                            }
                                        }
                                        if (attendeesJson.length() > 0) {

                                        }
                                    }
                                    // ── END ATTENDEES ─────────────────────────────────────────────────
                                    
                                    jsonBuilder.append("}");
                                    // 2. Save the clean JSON before adding timestamps
                                    String originalCleanJson = jsonBuilder.toString();

                                    // 3. Inject the timestamps as extended properties
                                    String json = originalCleanJson;
                                    // The item date, or the start when the date cannot be parsed,
                                    // is cut to 19 characters, marked with a trailing Z and stored
                                    // in two SystemTime extended properties.
                                    try {
                                        String fallbackIso = toIso8601(safe(model.getDate()));
                                        if (fallbackIso == null) fallbackIso = startIso;
                                        if (fallbackIso.length() >= 19) fallbackIso = fallbackIso.substring(0, 19) + "Z";
                                        else if (!fallbackIso.endsWith("Z")) fallbackIso = fallbackIso + "Z";

                                        // The properties are spliced in before the closing brace;
                                        // any failure leaves json equal to originalCleanJson.
                                        if (json.trim().endsWith("}")) {
                                            json = json.trim();
                                            json = json.substring(0, json.length() - 1)
                                                + ",\"singleValueExtendedProperties\":[{\"id\":\"SystemTime 0x0039\",\"value\":\"" + fallbackIso + "\"},{\"id\":\"SystemTime 0x0E06\",\"value\":\"" + fallbackIso + "\"}]}";
                                        }
                                    } catch (Exception ignored) {}

                                    // ── Create the event, falling back to the clean JSON on 400 ──
                                    try {
                                        // The first attempt sends the JSON with extended
                                        // properties; a 400 reply gets one more try with
                                        // originalCleanJson.
                                        graphClient.createCalendarEvent(config.getTargetUserUpn(), effectiveCalendarId, json);

                                    } catch (GraphException ex) {
                                        // If the timestamps broke the Graph API, fall back to the clean JSON
                                        if (ex.getMessage() != null && ex.getMessage().contains("400")) {
                                            try {
                                                // Try to create it one more time using the clean, original JSON
                                                graphClient.createCalendarEvent(config.getTargetUserUpn(), effectiveCalendarId, originalCleanJson);
                                            } catch (GraphException ex2) {
                                                // A second 400 marks the event skipped and sets
                                                // itemSuccess so the retry loop stops; any other
                                                // error from either attempt goes to the outer retry
                                                // handling.
                                                if (ex2.getMessage() != null && ex2.getMessage().contains("400")) {
                                                    // Skip gracefully
                                                    LogReportManager.getInstance().warn("MIGRATION_SKIP", "Confirmed calendar event rejected by Graph API after 2 attempts (400). Skipping to preserve calendar integrity: " + subject);
                                                    System.out.println("⚠️ Calendar event rejected by Graph API. Payload was: " + originalCleanJson);
                                                    uiAction = "Skipping: "; 
                                                    result.incrementSkipped();
                                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                                    itemSuccess = true;
                                                } else throw ex2;
                                            }
                                        } else throw ex;
                                    }
                                    // Runs only when the event was created, since within this
                                    // branch uiAction is set to Skipping only by the double-400
                                    // path.
                                    if (!"Skipping: ".equals(uiAction)) {
                                        // Also save the raw MIME to the mail folder as a backup
                                        try {
                                            // Event items with raw MIME are also imported as
                                            // messages into their mail folder; errors there are
                                            // swallowed and do not affect the event's DONE status.
                                            String mailFolderPath = config.isFollowTreeHierarchy()
                                                    ? buildFolderPath(pstFolder, actualFolderPrefix[0])
                                                    : buildMappedFolderPath(pstFolder, actualFolderPrefix[0]);
                                            String mailFolderId = resolveFolderId(mailFolderPath);
                                            if (entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0) {
                                                graphClient.importMimeMessage(config.getTargetUserUpn(), mailFolderId, entry.getRawMimeBytes(), false);
                                            }
                                        } catch (Exception ignored) {}

                                        markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                        result.incrementEventSuccess();
                                        itemSuccess = true;
                                    }
                                }
                            }
                        }

                        else if (kind == ExportItemKind.TASK) {
                            // Tasks have no switch of their own; they follow the email setting.
                            if (!config.isMigrateEmails()) {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                LogReportManager.getInstance().info("MIGRATION_SKIP", "Skipped Task (Migration disabled): " + subject);
                            } else {

                                EmailModel model = entry.getEmailModel();
                                if (model == null) {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                    LogReportManager.getInstance().warn("MIGRATION_SKIP", "Skipped Task (Model is null): " + subject);
                                } else {
                                    subject = safe(model.getSubject());
                                    // The body is stripped of HTML; the third argument is always
                                    // null and the status always notStarted.
                                    String taskJson = Office365FolderMapper.buildTaskJson(
                                            subject,
                                            stripHtml(safe(model.getBody())),
                                            null,
                                            "notStarted"
                                    );
                                    try {
                                        graphClient.createTask(config.getTargetUserUpn(), taskJson);
                                        LogReportManager.getInstance().info("MIGRATION_SUCCESS", "Successfully migrated Task: " + subject);
                                    } catch (GraphException ex) {
                                        // Any Graph error text containing 400 salvages the task as
                                        // an email into the mapped mail folder and counts it as an
                                        // email success; other errors are logged and rethrown.
                                        if (ex.getMessage() != null && ex.getMessage().contains("400")) {
                                            LogReportManager.getInstance().warn("MIGRATION_SALVAGE", "Graph rejected Task format. Salvaging as normal email: " + subject);
                                            String mailFolderPath = config.isFollowTreeHierarchy()
                                                    ? buildFolderPath(pstFolder, actualFolderPrefix[0])
                                                    : buildMappedFolderPath(pstFolder, actualFolderPrefix[0]);
                                            String mailFolderId = resolveFolderId(mailFolderPath);
                                            if (entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0) {
                                                graphClient.importMimeMessage(config.getTargetUserUpn(), mailFolderId, entry.getRawMimeBytes(), false);
                                            } else {
                                                String emailJson = buildJsonFromEmailModel(model);
                                                String msgId = graphClient.importJsonMessage(config.getTargetUserUpn(), mailFolderId, emailJson);
                                                uploadAttachments(msgId, model);
                                            }
                                            markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                            result.incrementEmailSuccess();
                                            itemSuccess = true;
                                            continue;
                                        } else {
                                            LogReportManager.getInstance().error("MIGRATION_FAILED", "Failed to migrate Task: " + subject, ex);
                                            throw ex; 
                                        }
                                    }
                                    markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                    result.incrementTaskSuccess();
                                    itemSuccess = true;
                                }
                            }
                        }

                        else if (kind == com.jalnotor.save.ExportItemKind.NOTE) {
                            // Notes have no config switch and are migrated whenever the entry
                            // carries an email model.
                            EmailModel model = entry.getEmailModel();
                            if (model != null) {
                                subject = safe(model.getSubject());

                                // Import directly into the built-in notes folder
                                String folderId = "notes";
                                // The note is imported into the well-known notes folder as a
                                // message with a sticky-note message class built by buildNoteJson.
                                String noteJson = buildNoteJson(model);

                                try {
                                    String msgId = graphClient.importJsonMessage(config.getTargetUserUpn(), folderId, noteJson);
                                    uploadAttachments(msgId, model);

                                    String successLog = "Migrated Note: '" + subject + "' -> Built-in Notes Folder";
                                    System.out.println("[O365-NOTE] " + successLog);
                                    com.jalnotor.log.LogReportManager.getInstance().info("MIGRATION_SUCCESS", successLog);

                                    markItemAsProcessed(itemId, pstFolder, subject, "DONE");
                                    // Notes are counted as email successes.
                                    result.incrementEmailSuccess();
                                    itemSuccess = true;
                                } catch (Exception ex) {
                                    // Rethrown unchanged so the outer catch applies its retry
                                    // rules.
                                    throw ex;
                                }
                            } else {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                            }
                        }

                        else {
                            // Remaining kinds follow the email switch and are filed in day folders
                            // under the PST path.
                            if (!config.isMigrateEmails()) {
                                uiAction = "Skipping: ";
                                result.incrementSkipped();
                                markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                            } else {
                                EmailModel model = entry.getEmailModel();
                                // A missing model or a date outside the filter skips the item;
                                // resolveRecipientsIfNeeded runs only for items that pass.
                                if (model != null && passesDateFilter(model.getDate())) {
                                    resolveRecipientsIfNeeded(model);
                                    subject = safe(model.getSubject());
                                    // The day path is built from the PST folder without the GUI
                                    // prefix and ignores follow-tree mode: Inbox/Project plus a
                                    // readable date gives Inbox/Project/<yyyy-MM-dd>, or
                                    // Inbox/Project/No Date when the date cannot be read.
                                    String dayPath = buildDayWiseFolderPath(pstFolder, safe(model.getDate()));
                                    String folderId = resolveFolderId(dayPath);

                                    boolean hasRawMime = entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0;
                                    
                                    // ---- Build MIME from the raw bytes or from the model ----
                                    String mimeString = buildMimeFromEmailModel(model, entry);
                                    // Raw MIME bytes are uploaded as they are; only the model-built
                                    // MIME is encoded as UTF-8 here.
                                    byte[] mimeBytes = hasRawMime ? entry.getRawMimeBytes() : mimeString.getBytes(java.nio.charset.StandardCharsets.UTF_8);

                                    // Raw MIME is uploaded byte for byte; otherwise the
                                    // model-built MIME carries no attachments, which are added
                                    // afterwards to the returned message ID.
                                    String msgId = graphClient.importMimeMessage(config.getTargetUserUpn(), folderId, mimeBytes, false);
                                    
                                    // Upload attachments separately when no raw MIME was available
                                    if (!hasRawMime) uploadAttachments(msgId, model);

                                    // The resume record here uses the day path rather than the PST
                                    // folder, unlike the other branches.
                                    markItemAsProcessed(itemId, dayPath, subject, "DONE");
                                    result.incrementEmailSuccess();
                                    itemSuccess = true;
                                } else {
                                    uiAction = "Skipping: ";
                                    result.incrementSkipped();
                                    markItemAsProcessed(itemId, pstFolder, subject, "SKIPPED");
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Classification below looks only at the message text, testing fixed
                        // substrings in a fixed order; the first matching rule decides the
                        // outcome.
                        String errMsg = ex.getMessage() != null ? ex.getMessage() : "";

                        // FATAL_ errors, including those thrown by uploadAttachments, are rethrown
                        // with the flag set, which ends the stream and makes every later entry
                        // throw at the top of the handler.
                        if (this.isFatalAbort || errMsg.contains("FATAL_")) {
                            this.isFatalAbort = true;
                            throw new RuntimeException(errMsg, ex);
                        }

                        // Every caught error is logged with its attempt number before
                        // classification, so a retried item leaves one log entry per failed
                        // attempt.
                        com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_SERVICE",
                            "Error processing item: '" + subject + "' in folder: '" + pstFolder + "' (Attempt " + attempt + ")", ex);

                        // Quota errors are matched case-sensitively here, while uploadAttachments
                        // lowercases first; both treat 507 and insufficient-storage text as a full
                        // mailbox.
                        if (errMsg.contains("507") || errMsg.contains("QuotaExceeded") || errMsg.contains("ErrorQuotaExceeded") || errMsg.contains("InsufficientStorage")) {
                                    
                                                    // Ask for retry if mailbox is full
                                                    if (mailboxFullListener != null) {
                                                        com.jalnotor.log.LogReportManager.getInstance().warn("MIGRATION_PAUSED", "Mailbox storage is full for user: " + config.getTargetUserUpn() + ". Pausing for user cleanup.");
                                                        // Blocks this thread until the user answers the
                                                        // prompt.
                                                        boolean retry = mailboxFullListener.get();
                                                        if (retry) {
                                                            com.jalnotor.log.LogReportManager.getInstance().info("MIGRATION_RESUMED", "User freed up space. Resuming item migration...");
                                                            // Retry resets the counter to 1 so the item gets a
                                                            // full 15 attempts after space is freed; the loop
                                                            // then repeats this same item.
                                                            attempt = 1; // Reset attempt counter and try this same item again!
                                                            continue;
                                                        } else {
                                                            this.isFatalAbort = true;
                                                            throw new RuntimeException("FATAL_MAILBOX_FULL_CANCELLED: " + errMsg);
                                                        }
                                                    } else {
                                                        com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_FATAL", "Mailbox storage is full for user: " + config.getTargetUserUpn(), ex);
                                                        // Without a listener a full mailbox ends the run;
                                                        // this path throws without setting isFatalAbort.
                                                        throw new RuntimeException("FATAL_MAILBOX_FULL: " + errMsg);
                                                    }
                        }

                        // Only in admin mode are 404, missing-store and access-denied errors
                        // fatal; for a user sign-in they fall through to the rules below.
                        if (config.isAdminMode() && (errMsg.contains("404") || errMsg.contains("not found in the store") || errMsg.contains("Access is denied"))) {
                            com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_FATAL", "Admin Access Denied to mailbox: " + config.getTargetUserUpn(), ex);
                            throw new RuntimeException("FATAL_ACCESS_DENIED: " + errMsg);
                        }

                        // Retryable network / throttling
                        if (errMsg.contains("429") || errMsg.contains("TooManyRequests") ||
                            errMsg.contains("throttled") || errMsg.contains("502") ||
                            errMsg.contains("503") || errMsg.contains("504") ||
                            errMsg.contains("timeout") || errMsg.contains("reset")) {

                            // The wait is 2 to the power delaySeconds: 4, 8, 16, 32 and 64
                            // seconds, then capped at 120 from the sixth throttled attempt of the
                            // item on.
                            int waitTime = Math.min(120, (int) Math.pow(2, delaySeconds));
                            com.jalnotor.log.LogReportManager.getInstance().warn("MIGRATION_NETWORK", "Throttled/Network Error [" + errMsg + "] — waiting " + waitTime + " seconds before retry.");
                            try {
                                Thread.sleep(waitTime * 1000L);
                                delaySeconds++;
                                attempt++;
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                // An interrupt during backoff returns without counting this entry,
                                // as in the network wait.
                                return;
                            }
                            continue;
                        }
                        // Token expired → refresh
                        else if (errMsg.contains("401") || errMsg.contains("InvalidToken") ||
                                 errMsg.contains("InvalidAuthenticationToken") || errMsg.contains("expired")) {

                            com.jalnotor.log.LogReportManager.getInstance().info("MIGRATION_AUTH", "Token expired during item migration — refreshing Graph client...");
                            try {
                                // A successful refresh uses up one attempt and retries the same
                                // item; a failed refresh sets the fatal flag and ends the run.
                                authManager.forceTokenRefresh();
                                com.jalnotor.log.LogReportManager.getInstance().info("MIGRATION_AUTH", "Token refreshed successfully.");
                                attempt++;
                            } catch (Exception refreshEx) {
                                com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_FATAL", "Token refresh failed. Halting migration to prevent data loss.", refreshEx);
                                this.isFatalAbort = true;
                                throw new RuntimeException("FATAL_TOKEN_REFRESH_FAILED: " + refreshEx.getMessage(), refreshEx);
                            }
                            continue;
                        }
                        // HTTP 400 — Permanent data/format error (malformed JSON/MIME).
                        // Do NOT retry: record the failure and move to the next item immediately.
                        else if (errMsg.contains("400") && (errMsg.toLowerCase(java.util.Locale.ENGLISH).contains("failed validation") || errMsg.toLowerCase(java.util.Locale.ENGLISH).contains("invalid"))) {

                            // A 400 whose text mentions failed validation or invalid is final at
                            // once: the item is marked FAILED, recorded in the result, and the
                            // break below leaves the loop.
                            uiAction = "Failed: ";
                            markItemAsProcessed(itemId, pstFolder, subject, "FAILED");

                            result.recordFailure(subject, pstFolder, ex.getMessage());

                            com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_FAILED", "Item failed Graph validation (permanent, not retried): '" + subject + "'", ex);
                        }
                        // Irresolvable conflict (strict condition matching)
                        else if (errMsg.contains("ErrorIrresolvableConflict")) {
                            // Conflicts wait a flat 2 seconds per attempt and retry until the
                            // attempt limit.
                            com.jalnotor.log.LogReportManager.getInstance().warn("MIGRATION_CONFLICT", "Irresolvable conflict for item: '" + subject + "'. Retrying...");
                            try { Thread.sleep(2000); attempt++; } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
                            continue;
                        }
                        // Retry logic
                        else if (attempt < maxAttempts) {
                            // Unrecognised errors get a flat 2-second pause and another attempt,
                            // up to attempt 15.
                            try {
                                Thread.sleep(2000); // flat delay for retryable errors
                                attempt++;
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                            continue;
                        } else {
                            // On the 15th unrecognised error the item is recorded as failed in
                            // both the resume store and the result.
                            uiAction = "Failed: ";
                            markItemAsProcessed(itemId, pstFolder, subject, "FAILED");
                            result.recordFailure(subject, pstFolder, ex.getMessage());
                            com.jalnotor.log.LogReportManager.getInstance().error("MIGRATION_FAILED", "Item permanently failed after " + maxAttempts + " attempts: '" + subject + "'", ex);
                        }
                    }
                    // Reached after a success, a skip or a recorded failure; every retry path
                    // above uses continue instead.
                    break;
                }

                // Counted for every entry that got past the fast-forward and stop checks and was
                // not interrupted, whatever its outcome.
                itemCount[0]++;
                
                // Periodic save: triggers after every 5 processed items
                if (itemCount[0] % 5 == 0) {
                    // Saved every 5 counted items, at 5, 10, 15 and so on; on resume the count
                    // starts at the threshold, so after 12 done items the first saves come at 15
                    // and 20.
                    forceDbSync.accept(itemCount[0]);
                    try {
                        updateJobProgress(itemCount[0]);
                    } catch (Exception e) {}
                }

                if (onProgress != null) {
                    // Progress uses itemCount, so on resume the bar continues from the saved
                    // count; the label uses the stream position when there is no subject.
                    String finalSubject = subject.isEmpty() ? "Item " + streamIndex[0] : subject;
                    onProgress.onProgress(itemCount[0], total, uiAction + finalSubject);
                }
            });
        } finally {
            // Persist the final progress
            System.out.println("Migration stopped. Forcing final instant DB sync: " + itemCount[0]);
            // Runs in finally, so the count reached is written even when a stop request or fatal
            // error ends the stream.
            forceDbSync.accept(itemCount[0]);
            try {
                updateJobProgress(itemCount[0]);
            } catch (Exception e) {}
        }

        // Reached when the streamer returned normally although the fatal flag was set; the job is
        // then not marked completed.
        if (this.isFatalAbort) {
            throw new RuntimeException(
                "FATAL_TOKEN_REFRESH_FAILED: Migration was halted due to an " +
                "authentication failure. Your progress has been saved. " +
                "Please fix the credentials and use Resume to continue."
            );
        }

        // Only a normal return from the streamer with no fatal flag marks the job completed and
        // the result finished; a stop thrown by stopCheck skips both.
        completeJob();
        result.markFinished();
        return result;
    }

    /**
     * Returns null, meaning no duplicate filtering, when the model is null, removal is off, or no
     * field is selected; otherwise a string of the enabled fields in a fixed order.
     */
    private String buildEmailDedupSignature(EmailModel model) {
        if (model == null || !config.isRemoveDuplicates()) {
            return null;
        }

        boolean anyFieldEnabled = config.isDedupByFrom()
                || config.isDedupByTo()
                || config.isDedupBySubject()
                || config.isDedupByDate()
                || config.isDedupByCc()
                || config.isDedupByBcc();

        // No fields selected: no duplicate filtering.
        if (!anyFieldEnabled) {
            return null;
        }

        // Example: with From and Subject enabled and only the From text giving the sender, "Bob"
        // <B@D> with subject '  Hello   World ' yields EMAIL|FROM=b@d|SUBJECT=hello world.
        StringBuilder sig = new StringBuilder("EMAIL");
        if (config.isDedupByFrom()) {
            sig.append("|FROM=").append(normalizeDedupAddress(resolveEmailFromForDedup(model)));
        }
        if (config.isDedupByTo()) {
            sig.append("|TO=").append(normalizeDedupAddress(safe(model.getTo())));
        }
        if (config.isDedupBySubject()) {
            sig.append("|SUBJECT=").append(normalizeDedupText(safe(model.getSubject())));
        }
        if (config.isDedupByDate()) {
            sig.append("|DATE=").append(normalizeDedupDate(safe(model.getDate())));
        }
        if (config.isDedupByCc()) {
            sig.append("|CC=").append(normalizeDedupAddress(safe(model.getCc())));
        }
        if (config.isDedupByBcc()) {
            sig.append("|BCC=").append(normalizeDedupAddress(safe(model.getBcc())));
        }
        return sig.toString();
    }

    private String resolveEmailFromForDedup(EmailModel model) {
        // Prefers the bare sender address, then the full From text, then the display name, so two
        // copies differ only if their best available sender value differs.
        String email = safe(model.getFromEmail());
        if (!email.isEmpty()) {
            return email;
        }
        String from = safe(model.getFrom());
        if (!from.isEmpty()) {
            return from;
        }
        return safe(model.getFromName());
    }

    private String normalizeDedupAddress(String value) {
        String v = safe(value).toLowerCase(java.util.Locale.ENGLISH);
        if (v.isEmpty()) {
            return "";
        }
        // CR, LF and commas are treated as separators just like semicolons, so lists written
        // either way compare equal.
        v = v.replace('\r', ';').replace('\n', ';').replace(',', ';');
        String[] parts = v.split("[;]");
        List<String> cleaned = new ArrayList<>();
        for (String part : parts) {
            String p = safe(part).toLowerCase(java.util.Locale.ENGLISH);
            int lt = p.indexOf('<');
            int gt = p.indexOf('>');
            if (lt >= 0 && gt > lt) {
                // Only the text inside angle brackets is kept, dropping the display name.
                p = p.substring(lt + 1, gt).trim();
            }
            p = p.replace("\"", "").trim();
            if (!p.isEmpty()) {
                cleaned.add(p);
            }
        }
        // Sorting makes recipient order irrelevant: b@d;a@c and a@c;b@d normalise to the same
        // value; repeated addresses within one list are kept.
        Collections.sort(cleaned);
        return String.join(";", cleaned);
    }

    private String normalizeDedupText(String value) {
        // Lowercases, turns non-breaking spaces into spaces and collapses whitespace runs, so
        // subjects that differ only in case or spacing match.
        return safe(value)
                .toLowerCase(java.util.Locale.ENGLISH)
                .replace('\u00A0', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    private String normalizeDedupDate(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        // When toIso8601 cannot parse the value, the raw text is compared after the same
        // normalisation as subjects, so the time of day then matters.
        String iso = toIso8601(value);
        if (iso != null && iso.length() >= 10) {
            return iso.substring(0, 10); // YYYY-MM-DD granularity
        }
        return normalizeDedupText(value);
    }

    /**
     * Builds a folder path for a PST folder whose top-level segment is a
     * well-known Outlook folder, placed under the selected root prefix.
     * Other folders fall back to {@link #buildFolderPath(String, String)}.
     */
    private String buildMappedFolderPath(String pstFolderPath, String folderRootPrefix) {
        // Backslashes become slashes, repeated slashes collapse and edge slashes go, so
        // \Top\\Inbox\ becomes Top/Inbox; an empty path becomes inbox.
        String folder = safe(pstFolderPath).replace('\\', '/').replaceAll("/+", "/").replaceAll("^/+|/+$", "");
        if (folder.isEmpty()) {
            folder = "inbox";
        }

        // Root prefixes that folderMapper recognises are removed before the first segment is
        // tested; if that removes everything, the normalised path is used as it is.
        String noRoots = folderMapper.stripRootPrefixes(folder);
        if (noRoots.isEmpty()) {
            noRoots = folder;
        }

        int slash = noRoots.indexOf('/');
        String firstSegment = (slash >= 0 ? noRoots.substring(0, slash) : noRoots).trim();
        // Only the first segment decides: Inbox/Work gives Inbox/Work under the prefix when
        // folderMapper knows Inbox, keeping the segment name rather than its ID.
        String wellKnownId = folderMapper.getWellKnownId(firstSegment);

        if (wellKnownId != null) {
            String remainder = (slash >= 0 ? noRoots.substring(slash + 1) : "").trim();
            String mappedPath = remainder.isEmpty() ? firstSegment : (firstSegment + "/" + remainder);

            String prefix = safe(folderRootPrefix).replace('\\', '/').replaceAll("/+", "/").replaceAll("^/+|/+$", "");
            return prefix.isEmpty() ? mappedPath : (prefix + "/" + mappedPath);
        }

        // The fallback gets the original, unstripped path, so for unknown top folders any root
        // prefixes stay in the result.
        return buildFolderPath(pstFolderPath, folderRootPrefix);
    }


    /**
     * Lightweight ping to check if the Graph host is resolvable/reachable.
     */
    private boolean isInternetAvailable() {
        try {
            // Only the connect step is tried, with a 3-second connect timeout; no request is sent
            // and any exception reads as offline.
            java.net.URL url = new java.net.URL(Office365GraphClient.GRAPH_ROOT);
            java.net.URLConnection connection = url.openConnection();
            connection.setConnectTimeout(3000); // 3-second timeout
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resets all internal session state between PST files.
     * Must be called when migrating multiple PSTs to the same Office365 account
     * so that each new PST session starts clean:
     * - Calendar cache cleared (new PST may belong to a different user)
     * - Folder ID cache cleared (new PST folder structure is different)
     * - Graph client cache cleared
     */
    public void resetSession() {
        // Duplicate signatures and the resume session are not cleared here; folderIdCache is also
        // cleared at the start of each migrate call.
        this.pstCalendarId = null;
        this.pstCalendarName = null;
        if (this.folderIdCache != null) {
            this.folderIdCache.clear();
        }
        if (this.graphClient != null) {
            graphClient.clearCache();
        }
    }

    /**
     * Builds the full Graph folder path using the root folder name from the GUI
     * combined with the PST source folder path.
     *
     * @param pstFolderPath raw folder path from the PST entry
     * @param folderRootName GUI-provided root folder name
     */
    private String buildFolderPath(String pstFolderPath, String folderRootName) {
        // Example: PST path \Inbox\\Work\ with root Archive gives Archive/Inbox/Work; an empty PST
        // path gives Archive/inbox, and an empty root leaves the PST path alone.
        String folder = safe(pstFolderPath).replace('\\', '/').replaceAll("/+", "/").replaceAll("^/+|/+$", "");
        if (folder.isEmpty()) {
            folder = "inbox";
        }
        // Prepend the GUI-provided folder name
        String root = safe(folderRootName).replace('\\', '/').replaceAll("/+", "/").replaceAll("^/+|/+$", "");
        return root.isEmpty() ? folder : root + "/" + folder;
    }

    /**
     * Uploads all file attachments listed in {@code model} to {@code messageId}
     * in config.getTargetUserUpn()'s mailbox via the Graph attachment API.
     */
    private void uploadAttachments(String messageId, EmailModel model) {
        // Nothing is uploaded without a message ID or when the model has no byte list; names are
        // optional.
        if (messageId == null || messageId.isEmpty() || model == null) return;

        List<byte[]> bytes = model.getAttachmentBytes();
        List<String> names = model.getAttachmentNames();
        if (bytes == null || bytes.isEmpty()) return;

        for (int i = 0; i < bytes.size(); i++) {
            byte[] data = null;
            
            try {
                // Reading the list entry is guarded separately so a failure there still lets the
                // oversize fetcher try the same index.
                data = bytes.get(i);
            } catch (Throwable t) {
                com.jalnotor.log.LogReportManager.getInstance().warn("O365_ATTACHMENT", "Failed to extract base attachment data: " + t.getMessage());
                System.err.println("[O365] Warning: Failed to extract base attachment data: " + t.getMessage());
            }

            if (data == null || data.length == 0) {
                if (oversizeAttachmentFetcher != null) {
                    try {
                        data = oversizeAttachmentFetcher.apply(model, i);
                    } catch (Throwable fetchEx) {
                        com.jalnotor.log.LogReportManager.getInstance().warn("O365_ATTACHMENT", "Aspose oversize fetcher failed for attachment " + i + ": " + fetchEx.getMessage());
                        System.err.println("[O365] Aspose oversize fetcher failed for attachment " + i + " (File is likely corrupted): " + fetchEx.getMessage());
                    }
                }
            }

            // Empty attachments are skipped before incrementAttachmentTotal, so they appear in no
            // attachment counter.
            if (data == null || data.length == 0) {
                com.jalnotor.log.LogReportManager.getInstance().info("O365_ATTACHMENT", "Attachment " + i + " data is empty. Silently skipping.");
                System.err.println("[O365] Attachment " + i + " data is empty or unreadable. Silently skipping.");
                continue;
            }
            
            if (this.lastResult != null) {
                this.lastResult.incrementAttachmentTotal();
            }

            // Names are matched by index; a short or null names list yields attachment_0,
            // attachment_1 and so on.
            String fileName = (names != null && i < names.size() && names.get(i) != null)
                    ? names.get(i) : "attachment_" + i;
            String mimeType = guessMimeType(fileName);

            // Give large payloads plenty of chances to survive token expiry and connection stalls
            int maxAttempts = 15; 
            boolean uploaded = false;
            GraphException lastError = null;
            long delaySeconds = 2;

            // Note large files (over 3 MB); these require an upload session in the Graph client
            boolean isLargeFile = data.length > 3_145_728;
            // 3,145,728 bytes is 3 × 1024 × 1024; larger payloads are only logged here, and the
            // same addAttachment call is made for every size.
            if (isLargeFile) {
                com.jalnotor.log.LogReportManager.getInstance().info("O365_ATTACHMENT", 
                    "Attachment '" + fileName + "' is large (" + (data.length / 1024 / 1024) + "MB). " +
                    "Using Graph Upload Session.");
                System.out.println("[O365] Info: Attachment '" + fileName + "' is large (" + (data.length / 1024 / 1024) + "MB). " +
                                   "Ensure graphClient.addAttachment uses an Upload Session internally.");
            }

            // Each pass waits for connectivity, then makes one addAttachment call; only
            // GraphException is caught, so other exceptions leave this method and reach migrate's
            // item retry.
            for (int attempt = 1; attempt <= maxAttempts; attempt++) {
                // PAUSE RULE: Wait for internet connectivity before API push
                boolean wasDisconnected = false;
                while (!isInternetAvailable()) {
                    if (!wasDisconnected) {
                        wasDisconnected = true;
                        if (networkStatusListener != null) networkStatusListener.accept(false);
                        com.jalnotor.log.LogReportManager.getInstance().warn("NETWORK", "Connection lost during attachment '" + fileName + "'. Thread paused.");
                        System.out.println("[Network] Connection lost during attachment. Thread paused.");
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        // An interrupt ends the whole method, leaving this and all later
                        // attachments of the message neither uploaded nor counted as failed.
                        return;
                    }
                }

                if (wasDisconnected) {
                    if (networkStatusListener != null) networkStatusListener.accept(true);
                    com.jalnotor.log.LogReportManager.getInstance().info("NETWORK", "Connection restored. Resuming attachment upload...");
                    System.out.println("[Network] Connection restored. Resuming attachment upload...");
                }

                try {
                    graphClient.addAttachment(
                            config.getTargetUserUpn(), messageId, model.getSubject(), fileName, mimeType, data);
                    
                    uploaded = true;
                    com.jalnotor.log.LogReportManager.getInstance().info("O365_ATTACHMENT", "Successfully uploaded: " + fileName);
                    if (this.lastResult != null) {
                        this.lastResult.addBytesTransferred(data.length);
                    }
                    break; 

                } catch (GraphException ex) {
                    lastError = ex;
                    String rawMsg = ex.getMessage() == null ? "" : ex.getMessage();
                    String msg = rawMsg.toLowerCase(Locale.ENGLISH);
                    
                    com.jalnotor.log.LogReportManager.getInstance().warn("O365_ATTACHMENT", "Upload failed for '" + fileName + "' (Attempt " + attempt + "): " + rawMsg);

                    // 1. Mailbox Full
                    if (msg.contains("507") || msg.contains("quotaexceeded") || msg.contains("insufficientstorage")) {
                        if (mailboxFullListener != null) {
                            com.jalnotor.log.LogReportManager.getInstance().warn("O365_PAUSED", "Mailbox full during attachment upload. Pausing for user cleanup.");
                            boolean retry = mailboxFullListener.get();
                            if (retry) {
                                com.jalnotor.log.LogReportManager.getInstance().info("O365_RESUMED", "User freed up space. Resuming attachment upload...");
                                // Zero because the loop's increment runs next, giving the
                                // attachment a fresh 15 attempts starting at 1.
                                attempt = 0; 
                            } else {
                                this.isFatalAbort = true;
                                throw new RuntimeException("FATAL_MAILBOX_FULL_CANCELLED: " + rawMsg);
                            }
                        } else {
                            com.jalnotor.log.LogReportManager.getInstance().error("O365_FATAL", "Mailbox full during attachment upload.", ex);
                            // Unlike migrate's own no-listener path, this one sets the fatal flag
                            // before throwing.
                            this.isFatalAbort = true;
                            throw new RuntimeException("FATAL_MAILBOX_FULL: " + rawMsg);
                        }
                    } 
                    // 2. Access Denied
                    else if (config.isAdminMode() && (msg.contains("404") || msg.contains("not found in the store") || msg.contains("access is denied"))) {
                        com.jalnotor.log.LogReportManager.getInstance().error("O365_FATAL", "Access denied during attachment upload.", ex);
                        this.isFatalAbort = true;
                        throw new RuntimeException("FATAL_ACCESS_DENIED: " + rawMsg);
                    } 
                    // 3. Throttling & Network Stalls (RETRY gracefully!)
                    else if (msg.contains("429") || msg.contains("toomanyrequests") || msg.contains("throttled") || 
                               msg.contains("502") || msg.contains("503") || msg.contains("504") || 
                               msg.contains("timeout") || msg.contains("reset")) {
                        
                        // Extract "Retry-After" if Microsoft provides it in the error payload
                        int waitTime = Math.min(120, (int) Math.pow(2, delaySeconds));
                        // A Retry-After value in the error text, such as Retry-After: 30 or
                        // retry_after=30, replaces the computed backoff and is used without the
                        // 120-second cap.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("retry[-_]after['\"]?\\s*[:=]\\s*(\\d+)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(rawMsg);
                        if (m.find()) {
                            try {
                                waitTime = Integer.parseInt(m.group(1));
                                System.out.println("ℹ️ Respecting Graph API 'Retry-After' directive: " + waitTime + "s.");
                            } catch (NumberFormatException ignored) {}
                        }
                                
                        com.jalnotor.log.LogReportManager.getInstance().warn("O365_NETWORK", "Throttled on attachment attempt " + attempt + " — waiting " + waitTime + " seconds.");
                        System.out.println("⏳ Throttled/Server Error on attachment attempt " + attempt + "/15 (" + msg + ") — waiting " + waitTime + " seconds...");
                        
                        try {
                            Thread.sleep(waitTime * 1000L);
                            // delaySeconds grows even when Retry-After was used, so a later
                            // throttle without that value waits longer.
                            delaySeconds++;
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            return; 
                        }
                    } 
                    // 4. Token Expired
                    else if (msg.contains("401") || msg.contains("invalidtoken") || msg.contains("expired")) {
                        com.jalnotor.log.LogReportManager.getInstance().warn("O365_AUTH", "Token expired during attachment. Refreshing Graph client...");
                        System.out.println("🔁 Token expired during attachment — refreshing Graph client...");
                        try { 
                            com.jalnotor.log.LogReportManager.getInstance().info("O365_AUTH", "Token refreshed successfully.");
                            // A successful refresh falls through to the next attempt with no added
                            // pause.
                            authManager.forceTokenRefresh(); 
                        }
                        catch (Exception refreshEx) {
                            com.jalnotor.log.LogReportManager.getInstance().error("O365_FATAL", "Token refresh permanently failed during attachment.", refreshEx);
                            this.isFatalAbort = true;
                            System.err.println("❌ FATAL: Token refresh failed during attachment upload.");
                            throw new RuntimeException("FATAL_TOKEN_REFRESH_FAILED: " + refreshEx.getMessage(), refreshEx);
                        }
                    } 
                    // 5. Conflicts
                    else if (msg.contains("errorirresolvableconflict") || msg.contains("412")) {
                        // Conflicts and 412 responses wait 2 seconds and try again.
                        try { Thread.sleep(2000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); return; }
                    } 
                    // 6. Unknown errors: flat delay, then retry
                    else {
                        // No pause after the last attempt, since the loop ends and the failure is
                        // recorded below.
                        if (attempt < maxAttempts) {
                            try { Thread.sleep(2000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); return; }
                        }
                    }
                }
            }

            // Counters change once per attachment, not per attempt; a failed attachment does not
            // fail its message, which migrate still marks as done.
            if (uploaded) {
                if (this.lastResult != null) {
                    this.lastResult.incrementAttachmentSuccess();
                }
            } else {
                com.jalnotor.log.LogReportManager.getInstance().error("O365_ATTACHMENT", "Failed to upload attachment '" + fileName + "' after 15 attempts.", lastError);
                System.err.println("[O365] Warning: failed to upload attachment '" + fileName + "': " + (lastError != null ? lastError.getMessage() : "unknown error"));
                if (this.lastResult != null) {
                    this.lastResult.incrementAttachmentFailed();
                }
            }
        }
    }


    /**
     * Very basic MIME type detection by file extension.
     * Graph API needs the MIME type for the attachment {@code contentType} field.
     */
    private String guessMimeType(String fileName) {
        // Matching is by lowercase suffix only; unknown or missing extensions, such as a name with
        // no dot, give application/octet-stream.
        if (fileName == null) return "application/octet-stream";
        String lower = fileName.toLowerCase(Locale.ENGLISH);
        if (lower.endsWith(".pdf"))  return "application/pdf";
        if (lower.endsWith(".doc"))  return "application/msword";
        if (lower.endsWith(".docx")) return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        if (lower.endsWith(".xls"))  return "application/vnd.ms-excel";
        if (lower.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (lower.endsWith(".ppt"))  return "application/vnd.ms-powerpoint";
        if (lower.endsWith(".pptx")) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        if (lower.endsWith(".png"))  return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif"))  return "image/gif";
        if (lower.endsWith(".bmp"))  return "image/bmp";
        if (lower.endsWith(".txt"))  return "text/plain";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".xml"))  return "application/xml";
        if (lower.endsWith(".zip"))  return "application/zip";
        if (lower.endsWith(".rar"))  return "application/x-rar-compressed";
        
        // ── Email, message and audio types ────────
        if (lower.endsWith(".eml"))  return "message/rfc822";
        if (lower.endsWith(".msg"))  return "application/vnd.ms-outlook";
        if (lower.endsWith(".mp3"))  return "audio/mpeg";
        if (lower.endsWith(".wav"))  return "audio/wav";
        if (lower.endsWith(".m4a"))  return "audio/mp4";
        if (lower.endsWith(".ogg"))  return "audio/ogg";
        
        return "application/octet-stream";
    }

    /**
     * Checks the maximum and currently used mailbox storage, and calculates available space.
     *
     * @param targetUpn The User Principal Name (UPN) of the mailbox to check.
     * @return The available free space in bytes, or -1 if the storage quota could not be determined.
     * @throws GraphException if a network or token refresh issue occurs during the API call.
     */
    public long getAvailableMailboxSpace(String targetUpn) throws GraphException {
        if (graphClient != null) {
            // Calls getMailboxStorageStats, whereas migrate's pre-flight uses
            // getMailboxStorageStatsWithFallback.
            long[] stats = graphClient.getMailboxStorageStats(targetUpn);
            if (stats != null && stats.length == 2) {
                long totalSize = stats[0];
                long usedSize = stats[1];
                // Example: quota 100 and used 120 return 0, not -20; -1 stays reserved for the
                // unknown case.
                return Math.max(0, totalSize - usedSize);
            }
        }
        // Returning -1 means we couldn't retrieve the storage limits
        return -1;
    }



    /**
     * Builds a Graph v1.0 message JSON object from an {@link EmailModel}.
     */
    private String buildJsonFromEmailModel(EmailModel model) {
        // Builds the JSON by string concatenation; every text value goes through escapeJson before
        // it is quoted.
        StringBuilder sb = new StringBuilder("{");

        sb.append("\"subject\":\"").append(Office365GraphClient.escapeJson(safe(model.getSubject()))).append("\",");

        String body = safe(model.getBody());
        // An empty body is replaced with a short placeholder paragraph, and the body is always
        // sent as HTML.
        if (body.isEmpty()) body = "<html><body><p>No message body.</p></body></html>";
        sb.append("\"body\":{\"contentType\":\"html\",\"content\":\"")
          .append(Office365GraphClient.escapeJson(body)).append("\"},");

        // from + sender
        String rawFrom = safe(model.getFrom());
        String fromName  = Office365GraphClient.escapeJson(extractName(rawFrom));
        String fromEmail = Office365GraphClient.escapeJson(extractEmail(rawFrom));
        // The same object fills both from and sender; a From of just Bob gives name Bob with
        // address unknown@localhost.
        String fromObj = "{\"emailAddress\":{\"name\":\"" + fromName + "\",\"address\":\"" + fromEmail + "\"}}";
        sb.append("\"from\":").append(fromObj).append(",");
        sb.append("\"sender\":").append(fromObj).append(",");

        // toRecipients
        sb.append("\"toRecipients\":[");
        String rawTo = safe(model.getTo());
        String[] toParts = rawTo.split(";");
        boolean first = true;
        for (String t : toParts) {
            if (t.trim().isEmpty()) continue;
            if (!first) sb.append(",");
            String tName  = Office365GraphClient.escapeJson(extractName(t));
            String tEmail = Office365GraphClient.escapeJson(extractEmail(t));
            sb.append("{\"emailAddress\":{\"name\":\"").append(tName)
              .append("\",\"address\":\"").append(tEmail).append("\"}}");
            first = false;
        }
        // When no To part had text, one placeholder recipient is added; Cc and Bcc may stay empty
        // arrays.
        if (first) {
            sb.append("{\"emailAddress\":{\"name\":\"Unknown\",\"address\":\"unknown@localhost\"}}");
        }
        sb.append("],");

        // ccRecipients
        sb.append("\"ccRecipients\":[");
        String rawCc = safe(model.getCc());
        String[] ccParts = rawCc.split(";");
        boolean firstCc = true;
        for (String c : ccParts) {
            if (c.trim().isEmpty()) continue;
            if (!firstCc) sb.append(",");
            String cName  = Office365GraphClient.escapeJson(extractName(c));
            String cEmail = Office365GraphClient.escapeJson(extractEmail(c));
            sb.append("{\"emailAddress\":{\"name\":\"").append(cName)
              .append("\",\"address\":\"").append(cEmail).append("\"}}");
            firstCc = false;
        }
        sb.append("],");

        // bccRecipients as structured emailAddress objects
        sb.append("\"bccRecipients\":[");
        String rawBcc = safe(model.getBcc());
        String[] bccParts = rawBcc.split(";");
        boolean firstBcc = true;
        for (String b : bccParts) {
            if (b.trim().isEmpty()) continue;
            if (!firstBcc) sb.append(",");
            String bName  = Office365GraphClient.escapeJson(extractName(b));
            String bEmail = Office365GraphClient.escapeJson(extractEmail(b));
            sb.append("{\"emailAddress\":{\"name\":\"").append(bName)
              .append("\",\"address\":\"").append(bEmail).append("\"}}");
            firstBcc = false;
        }
        sb.append("],");

        // Extended properties carry the historical date
        String isoDate = toIso8601(safe(model.getDate()));
        // Three extended properties are written: an Integer with value 1 and the item date in two
        // SystemTime properties; the date is toIso8601's local wall-clock value with no offset.
        sb.append("\"singleValueExtendedProperties\":[")
          .append("{\"id\":\"Integer 0x0E07\",\"value\":\"1\"},")
          .append("{\"id\":\"SystemTime 0x0039\",\"value\":\"").append(isoDate).append("\"},")
          .append("{\"id\":\"SystemTime 0x0E06\",\"value\":\"").append(isoDate).append("\"}")
          .append("]");
        
        sb.append("}");
        return sb.toString();
    }



    private String extractEmail(String raw) {
        // Examples: "Bob" <b@d> gives b@d, a bare b@d gives b@d, and Bob or <bob> gives
        // unknown@localhost, the marker callers test for.
        if (raw == null || raw.trim().isEmpty()) return "unknown@localhost";
        int start = raw.indexOf('<');
        int end   = raw.indexOf('>');
        if (start >= 0 && end > start) {
            String e = raw.substring(start + 1, end).trim();
            if (e.contains("@")) return e;
        }
        if (raw.contains("@")) return raw.trim();
        return "unknown@localhost";
    }

    private String extractName(String raw) {
        // Examples: "Bob" <b@d> gives Bob; <b@d>, with the bracket at position 0, is returned
        // whole; empty input gives Unknown.
        if (raw == null || raw.trim().isEmpty()) return "Unknown";
        int start = raw.indexOf('<');
        if (start > 0) return raw.substring(0, start).replace("\"", "").trim();
        return raw.trim();
    }

    /** Result of the last migration run. Null if not yet executed. */
    public Office365MigrationResult getLastResult() { return lastResult; }

    // ─────────────────────────────────────────────────────────────
    // Utilities
    // ─────────────────────────────────────────────────────────────

    /**
     * Builds a day-wise folder path by appending the email date to the
     * original PST folder path.
     *
     * Example:
     *   pstFolderPath = "Inbox/Project"
     *   rawDate = "2024-01-15"
     *   result  = "Inbox/Project/2024-01-15"
     */
    private String buildDayWiseFolderPath(String pstFolderPath, String rawDate) {
        String folder = safe(pstFolderPath)
                .replace('\\', '/')
                .replaceAll("/+", "/")
                .replaceAll("^/+|/+$", "");
        // The default here is Inbox with a capital I, while the other path builders default to
        // inbox.
        if (folder.isEmpty()) folder = "Inbox";

        String dayLabel = extractDayLabel(rawDate);
        return folder + "/" + dayLabel;
    }

    /**
     * Normalizes an email date string to yyyy-MM-dd day-wise label.
     */
    private String extractDayLabel(String rawDate) {
        // The fast path takes the first 10 characters when they look like yyyy-MM-dd. Other
        // patterns are tried in order; parsing is strict but may take only a prefix, and the
        // first pattern that accepts the text wins. The day is read in the JVM default time zone,
        // and unparseable text is filed under No Date.
        String value = safe(rawDate).trim();
        if (value.isEmpty()) {
            return "No Date";
        }

        // Fast-path for already normalized or ISO-like values.
        if (value.length() >= 10) {
            String candidate = value.substring(0, 10);
            // Only the shape is checked, so a value with month 13 still passes through unchanged.
            if (candidate.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return candidate;
            }
        }

        // Dash-separated day-first patterns are tried before slash-separated month-first ones, so
        // a slash date is read month first here.
        String[] patterns = new String[] {
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd",
                "EEE MMM dd HH:mm:ss zzz yyyy",
                "dd-MM-yyyy HH:mm:ss",
                "dd-MM-yyyy HH:mm",
                "MM/dd/yyyy HH:mm:ss",
                "MM/dd/yyyy HH:mm"
        };

        for (String pattern : patterns) {
            try {
                java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH);
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them into the next year.
                fmt.setLenient(false);
                java.util.Date d = fmt.parse(value);
                // Calendar.getInstance uses the JVM default time zone, so a value with a zone is
                // converted to local time before the day is read and may land on a neighbouring
                // day.
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(d);
                return String.format("%04d-%02d-%02d",
                        cal.get(java.util.Calendar.YEAR),
                        cal.get(java.util.Calendar.MONTH) + 1,
                        cal.get(java.util.Calendar.DAY_OF_MONTH));
            } catch (Exception ignore) {
                // Continue with other formats.
            }
        }

        return "No Date";
    }

    private String extractItemDate(PstExportEntry entry) {
        // Returns the model's raw date text, or an empty string when the entry, its model or its
        // date is missing or when reading them throws.
        if (entry == null) return "";
        try {
            if (entry.getEmailModel() == null) return "";
            String d = safe(entry.getEmailModel().getDate());
            if (d.isEmpty()) return "";
            return d;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Re-reads From/To/CC/BCC from the source PST for Aspose-extracted models
     * before Graph-compatible payload creation.
     *
     * <p>Some PST/MSG extraction paths leave the model recipient fields empty or
     * hold Exchange legacy DNs; this resolver reads MAPI recipients directly.</p>
     */

    private void resolveRecipientsIfNeeded(EmailModel model) {
        if (model == null) {
            return;
        }

        // Only models from the ASPOSE engine with a known PST path and entry ID are touched; all
        // others keep their recipients.
        if (!"ASPOSE".equalsIgnoreCase(safe(model.getSourceEngine()))) {
            return;
        }

        String pstPath = safe(model.getSourcePstPath());
        // The entry ID string is preferred, with getSourceAsposeEntryId as the fallback.
        String entryIdStr = safe(model.getAsposeEntryIdString());
        if (entryIdStr.isEmpty()) {
            entryIdStr = safe(model.getSourceAsposeEntryId());
        }

        if (pstPath.isEmpty() || entryIdStr.isEmpty() || !new File(pstPath).exists()) {
            return;
        }

        PersonalStorage pst = null;

        try {
            // The PST is opened and disposed on every call, that is once per email, calendar or
            // default-branch item; the finally block disposes it even after a failure.
            pst = PersonalStorage.fromFile(pstPath);

            MapiMessage msg = pst.extractMessage(entryIdStr);

            // Nothing changes when the message has no recipients, so the model's existing headers
            // stay.
            if (msg != null && msg.getRecipients() != null && msg.getRecipients().size() > 0) {

                StringBuilder toSb = new StringBuilder();
                StringBuilder ccSb = new StringBuilder();
                StringBuilder bccSb = new StringBuilder();

                for (int i = 0; i < msg.getRecipients().size(); i++) {

                    com.aspose.email.MapiRecipient recip =
                            msg.getRecipients().get_Item(i);

                    String display = safe(recip.getDisplayName()).trim();
                    String email = safe(recip.getEmailAddress()).trim();

                    // Resolve SMTP when the address is missing or an Exchange legacy DN
                    if (email.isEmpty() || looksLikeExchangeLegacyDn(email)) {
                        // A missing or legacy-DN address is replaced with the recipient's SMTP
                        // property, which may come back empty.
                        email = resolveSmtpAddress(recip);
                    }

                    String entry;

                    // Example: display Bob with b@d gives "Bob" <b@d>; a display equal to the
                    // address gives just b@d; no address gives the display name alone; neither
                    // drops the recipient.
                    if (!display.isEmpty() && !email.isEmpty() && !display.equalsIgnoreCase(email)) {
                        entry = "\"" + display.replace("\"", "") + "\" <" + email + ">";
                    } else if (!email.isEmpty()) {
                        entry = email;
                    } else if (!display.isEmpty()) {
                        entry = display;
                    } else {
                        continue;
                    }

                    // MAPI recipient types: 1 = To, 2 = Cc, 3 = Bcc
                    int rType = recip.getRecipientType();

                    // Recipient types other than 1, 2 and 3 are left out of all three lists.
                    if (rType == 1) {
                        if (toSb.length() > 0) toSb.append("; ");
                        toSb.append(entry);
                    } else if (rType == 2) {
                        if (ccSb.length() > 0) ccSb.append("; ");
                        ccSb.append(entry);
                    } else if (rType == 3) {
                        if (bccSb.length() > 0) bccSb.append("; ");
                        bccSb.append(entry);
                    }
                }

                // Resolve SENDER (same SMTP fallback as recipients)
                String fromDisplay = safe(msg.getSenderName()).trim();
                String fromEmail   = safe(msg.getSenderEmailAddress()).trim();

                // If email unusable, try message-level SMTP property
                if (fromEmail.isEmpty() || looksLikeExchangeLegacyDn(fromEmail)) {
                    try {
                        // The message-level SMTP property is read only when the sender address is
                        // missing or not an SMTP address; errors reading it are ignored.
                        com.aspose.email.MapiProperty prop = msg.getProperties().get_Item(0x5D01001FL);
                        if (prop != null) {
                            String smtp = safe(prop.getString()).trim();
                            if (!smtp.isEmpty() && smtp.contains("@")) {
                                fromEmail = smtp;
                            }
                        }
                    } catch (Exception ignored) {}
                }

                String fromResult = "";

                // force RFC format (no raw /o/ exposure)
                if (!fromDisplay.isEmpty() && !fromEmail.isEmpty() && !fromDisplay.equalsIgnoreCase(fromEmail)) {
                    fromResult = "\"" + fromDisplay.replace("\"", "") + "\" <" + fromEmail + ">";
                } else if (!fromEmail.isEmpty()) {
                    fromResult = fromEmail;
                } else if (!fromDisplay.isEmpty()) {
                    fromResult = fromDisplay;
                }

                // All four fields are overwritten together, so a message whose sender cannot be
                // resolved leaves the model with an empty From.
                model.setFrom(fromResult);                
                model.setTo(toSb.toString());
                model.setCc(ccSb.toString());
                model.setBcc(bccSb.toString());
            }

        } catch (Exception ex) {
            // On failure the model keeps what it held before, since the setters run last.
            System.out.println("[O365-DEBUG] Failed to resolve PST recipients: " + ex.getMessage());
        } finally {
            if (pst != null) {
                try {
                    pst.dispose();
                } catch (Exception ignored) {
                }
            }
        }
    }
  
    // Builds a Microsoft Graph v1.0 compliant JSON payload for a PST Note item.

    private String buildNoteJson(EmailModel model) {
        StringBuilder sb = new StringBuilder("{");

        sb.append("\"subject\":\"").append(Office365GraphClient.escapeJson(safe(model.getSubject()))).append("\",");

        // Clean the body into plain text
        String rawBody = safe(model.getBody());

        // 1. Unescape HTML entities from the PST database
        rawBody = rawBody.replaceAll("(?i)&amp;", "&");
        // &amp; is decoded first, so &amp;lt; ends up as <. Entities are decoded before tags are
        // removed, so an encoded tag such as &lt;b&gt; is removed as well.
        rawBody = rawBody.replaceAll("(?i)&nbsp;", " ");
        rawBody = rawBody.replaceAll("(?i)&#160;", " ");
        rawBody = rawBody.replaceAll("(?i)&#43;", "+");
        rawBody = rawBody.replaceAll("(?i)&lt;", "<");
        rawBody = rawBody.replaceAll("(?i)&gt;", ">");
        rawBody = rawBody.replaceAll("(?i)&quot;", "\"");
        rawBody = rawBody.replaceAll("(?i)&apos;", "'");
        rawBody = rawBody.replaceAll("(?i)&#39;", "'");

        // 2. Strip out invisible CSS blocks
        rawBody = rawBody.replaceAll("(?is)<head>.*?</head>", "");
        rawBody = rawBody.replaceAll("(?is)<style[^>]*>.*?</style>", "");

        // 3. Convert proper HTML line breaks into readable text newlines
        rawBody = rawBody.replaceAll("(?i)<br[^>]*>", "\n");
        // Paragraph and div ends become newlines before the other tags are removed, so block
        // structure survives as line breaks.
        rawBody = rawBody.replaceAll("(?i)</p>", "\n");
        rawBody = rawBody.replaceAll("(?i)</div>", "\n");

        // 4. Remove the remaining tags
        String plainTextBody = rawBody.replaceAll("<[^>]+>", "").trim();

        // Reduce multiple blank lines to just two newlines (max 1 empty line)
        plainTextBody = plainTextBody.replaceAll("\\n{3,}", "\n\n");

        // An empty result becomes Empty Note so the note always has visible text.
        if (plainTextBody.isEmpty()) plainTextBody = "Empty Note";

        // Send to Graph API as "text" type
        sb.append("\"body\":{\"contentType\":\"text\",\"content\":\"")
            .append(Office365GraphClient.escapeJson(plainTextBody)).append("\"},");

        String isoDate = toIso8601(safe(model.getDate()));
        // Unlike message JSON, a missing or unparseable date becomes the fixed value
        // 1970-01-01T00:00:00.
        if (isoDate == null || isoDate.isEmpty()) isoDate = "1970-01-01T00:00:00";

        // A String property carrying IPM.StickyNote is sent with the two date properties; the
        // target folder is chosen by the caller.
        sb.append("\"singleValueExtendedProperties\":[")
            .append("{\"id\":\"String 0x001A\",\"value\":\"IPM.StickyNote\"},")
            .append("{\"id\":\"SystemTime 0x0039\",\"value\":\"").append(isoDate).append("\"},")
            .append("{\"id\":\"SystemTime 0x0E06\",\"value\":\"").append(isoDate).append("\"}")
            .append("]");

        sb.append("}");
        return sb.toString();
    }


    private boolean looksLikeExchangeLegacyDn(String email) {
        if (email == null) return false;

        String upper = email.toUpperCase(Locale.ENGLISH);
        // Any value without @ also counts, so a plain display name is sent for SMTP resolution
        // just like a legacy DN; /o=Org/ou=Site gives true and b@d gives false.
        return upper.startsWith("/O=")
                || upper.startsWith("/OU=")
                || !email.contains("@");
    }

    private String resolveSmtpAddress(com.aspose.email.MapiRecipient recip) {
        if (recip == null) {
            return "";
        }

        long[] smtpTags = new long[]{
                0x39FE001FL, // recipient SMTP (Unicode)
                0x39FE001EL  // recipient SMTP (ANSI)
        };

        // The Unicode tag is tried before the ANSI one; the first value containing @ wins, and
        // lookup errors move on to the next source.
        for (long tag : smtpTags) {
            try {
                com.aspose.email.MapiProperty prop = recip.getProperties().get_Item(tag);
                if (prop == null) {
                    continue;
                }

                String val = safe(prop.getString()).trim();
                if (!val.isEmpty() && val.contains("@")) {
                    return val;
                }
            } catch (Exception ignored) {
            }
        }

        try {
            String addr = safe(recip.getEmailAddress()).trim();
            // The recipient's own address is used last, only when it looks like an SMTP address;
            // otherwise the empty string tells the caller nothing was found.
            if (!addr.isEmpty() && addr.contains("@") && !looksLikeExchangeLegacyDn(addr)) {
                return addr;
            }
        } catch (Exception ignored) {
        }

        return "";
    }


    private String buildMimeFromEmailModel(EmailModel emailModel, PstExportEntry entry) {

        if (entry.getRawMimeBytes() != null && entry.getRawMimeBytes().length > 0) {
            // With raw MIME the bytes are decoded as UTF-8 text; the default branch of migrate
            // uploads the raw bytes instead of this string in that case.
            return new String(entry.getRawMimeBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }

        StringBuilder mime = new StringBuilder();

        mime.append("MIME-Version: 1.0\r\n");
        mime.append("Content-Type: text/html; charset=UTF-8\r\n");
        mime.append("Content-Transfer-Encoding: quoted-printable\r\n");
        // Each call makes a new random Message-ID, so repeated imports of the same model never
        // share one.
        mime.append("Message-ID: <")
                .append(java.util.UUID.randomUUID())
                .append("@pst-migration.local>\r\n");         

        String from = safe(emailModel.getFrom());
        if (from.isEmpty()) {
            // A model without From gets unknown@localhost so the message still has a sender
            // header.
            from = "unknown@localhost";
        }

        appendHeader(mime, "From", from);

        // --- Recipient Handling ---
        String toEmail = safe(emailModel.getToEmail());
        String toName  = safe(emailModel.getToName());
        String to      = safe(emailModel.getTo());

        String toHeader = "";

        // The To header prefers the separate address and name fields, then the combined To text,
        // then the undisclosed-recipients group; the name is quoted without escaping.
        if (!toEmail.isEmpty()) {
            toHeader = toName.isEmpty()
                    ? toEmail
                    : "\"" + toName + "\" <" + toEmail + ">";
        } else if (!to.isEmpty()) {
            toHeader = to;
        } else {
            // RFC-compliant fallback
            toHeader = "undisclosed-recipients:;";
        }

        appendHeader(mime, "To", toHeader);

        String cc = safe(emailModel.getCc());
        if (!cc.isEmpty()) {
            appendHeader(mime, "Cc", cc);
        }

        String bcc = safe(emailModel.getBcc());
        if (!bcc.isEmpty()) {
            // Bcc is written into the headers whenever the model has it.
            appendHeader(mime, "Bcc", bcc);
        }

        String dateStr = safe(emailModel.getDate());
        if (dateStr.isEmpty()) {
            // The model date is copied verbatim; only a missing date is replaced by the current
            // time in RFC 1123 form.
            dateStr = java.time.ZonedDateTime.now()
                    .format(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME);
        }

        appendHeader(mime, "Date", dateStr);

        String subject = safe(emailModel.getSubject());
        appendHeader(mime, "Subject", subject);

        // The blank line ends the headers; the body follows as quoted-printable, matching the
        // Content-Transfer-Encoding header written first.
        mime.append("\r\n");

        String body = safe(emailModel.getBody());
        if (body.isEmpty()) {
            body = "<html><body></body></html>";
        }

        String encodedBody = encodeQuotedPrintable(body);
        mime.append(encodedBody);

        return mime.toString();
    }

    /**
     * Subject: plus a space is 9 characters, so values up to 67 characters fit in 76; a longer
     * line is folded (RFC 5322) before its spaces into lines of at most 76 characters where the
     * value has spaces to fold at. Empty values write no header.
     */
    private void appendHeader(StringBuilder sb, String name, String value) {
        if (value == null || value.isEmpty()) return;

        String line = name + ": " + value;

        // Lines over 76 chars are folded before the last space that keeps them within 76 (or the
        // first space after, if none); each continuation line starts with that space
        int min = name.length() + 2;
        // min rules out the space after the colon, which would leave the header name alone on its
        // line, and after the first fold the continuation's leading space at index 0, which would
        // cut nothing and loop forever.
        while (line.length() > 76) {
            int cut = line.lastIndexOf(' ', 76);
            // Example: a word longer than 76 characters with no earlier space is cut at the next
            // space after it, giving a line over 76; with no space left at all the rest is written
            // unfolded.
            if (cut < min) cut = line.indexOf(' ', min);
            if (cut < 0) break;
            sb.append(line, 0, cut).append("\r\n");
            line = line.substring(cut);
            // From here on the line starts with the folding space at index 0, so only index 2
            // onward can be a cut point.
            min = 2;
        }
        sb.append(line).append("\r\n");
    }

    /**
     * Resolve destination Graph folder ID.
     *
     * <p>Resolution order:
     * <ol>
     *   <li>Fast path: flat Outlook folder name → Graph well-known string
     *       (e.g. "Inbox" → "inbox").  No API call.</li>
     *   <li>Hierarchy path: "Inbox/Work/Reports" → each segment is ensured
     *       in Graph under its parent.  Result is cached.</li>
     * </ol>
     */
    private String resolveFolderId(String folderPath) {
        // Null or empty input, before or after normalising, maps to the well-known inbox with no
        // cache entry and no API call.
        if (folderPath == null || folderPath.isEmpty()) return "inbox";
        String normalized = folderPath.replace('\\', '/')
                                      .replaceAll("/+", "/")
                                      .replaceAll("^/+|/+$", "");
        if (normalized.isEmpty()) return "inbox";

        // ── Fast path: cache hit ──────────────────────────────────────────────
        if (folderIdCache.containsKey(normalized)) {
            // Cache keys are normalised input paths and partial mapped paths; both kinds share
            // this one map.
            return folderIdCache.get(normalized);
        }

        // Apply folder path mapping (best-effort static mapping without API)
        String mappedPath = folderMapper.mapFolderPath(normalized);

        // If mapping produced a known well-known ID, return it directly
        // without an API call, UNLESS follow-tree mode active.
        if (!config.isFollowTreeHierarchy()) {
            // In mapped mode a well-known result is returned and cached at once; follow-tree mode
            // goes on to the check below, which applies the same test.
            mappedPath = folderMapper.mapFolderPath(normalized);
            if (folderMapper.isWellKnownFolder(mappedPath)) {
                folderIdCache.put(normalized, mappedPath);
                return mappedPath;
            }
        }

        // ── Already a well-known ID? ──────────────────────────────────────────────
        if (folderMapper.isWellKnownFolder(mappedPath)) {
            folderIdCache.put(normalized, mappedPath);
            return mappedPath;
        }

        // ── Slow path: hierarchy walk + auto-create ───────────────────────────
        // Walk each segment; keep track of the LAST valid parent ID so that
        // newly created folders don't lose context.
        try {
            // Example in mapped mode: Inbox/Work/Reports with Inbox well known anchors at the
            // inbox ID, ensures Work under it and Reports under Work, caching Inbox/Work and
            // Inbox/Work/Reports.
            String[] segments = mappedPath.split("/");
            String currentParentId = null; // null = resolve from Graph root (create new top-level folders)
            StringBuilder partial = new StringBuilder();

            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i].trim();
                // Empty segments from doubled slashes in the mapped path are ignored.
                if (segment.isEmpty()) continue;

                // Only use a well-known ID as a bootstrap anchor for the first segment.
                // After that, always pass the newly-resolved parentId so subfolders
                // are created INSIDE the parent, not directly under Graph root.
                if (i == 0 && !config.isFollowTreeHierarchy()) {
                    String wellKnownId = folderMapper.getWellKnownId(segment);
                    if (wellKnownId != null) {
                        currentParentId = wellKnownId;
                        partial.append(segment);
                        folderIdCache.put(segment, wellKnownId);
                        continue;
                    }
                }

                if (partial.length() > 0) partial.append("/");
                partial.append(segment);
                String cacheKey = partial.toString();

                if (folderIdCache.containsKey(cacheKey)) {
                    currentParentId = folderIdCache.get(cacheKey);
                } else {
                    // ensureFolder creates the folder if it doesn't exist
                    currentParentId = graphClient.ensureFolder(
                            config.getTargetUserUpn(), segment, currentParentId);
                    // Each ensured segment is cached under its partial path, so sibling folders
                    // created later reuse the parent's ID.
                    folderIdCache.put(cacheKey, currentParentId);
                    System.out.println("[O365-FOLDER] Created segment: " + cacheKey + " → id=" + currentParentId);
                }
            }

            // The final ID is also cached under the original normalised path, so the next item in
            // the same folder takes the fast path.
            folderIdCache.put(normalized, currentParentId);
            return currentParentId;
        } catch (GraphException ex) {
            System.err.println("[O365] Could not create hierarchy for '" + normalized
                    + "': " + ex.getMessage() + " → falling back to inbox");
            // A failure is cached as inbox, so later items for the same path go to inbox without
            // calling Graph again until the cache is cleared.
            folderIdCache.put(normalized, "inbox");
            return "inbox";
        }
    }


    /**
     * Honours the date-range filter set in {@link Office365MigrationConfig}.
     *
     * @param dateString  PST date string (leading yyyy-MM-dd is compared)
     * @return {@code true} if the item passes the filter (or no filter is set),
     *         {@code false} if it should be skipped
     */
    private boolean passesDateFilter(String dateString) {
        // With both bounds absent there is no filtering.
        if (config.getDateFrom() == null && config.getDateTo() == null) return true;
        if (dateString == null || dateString.isEmpty()) return true; // no date → pass

        try {
            // Try ISO-8601 first (yyyy-MM-dd), truncating time component
            LocalDate d = LocalDate.parse(
                    dateString.trim().substring(0, Math.min(10, dateString.trim().length())),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd"));

            // Bounds are inclusive, so items dated exactly on either bound pass; only the first 10
            // characters are parsed, so day-first or other formats throw and pass as well.
            if (config.getDateFrom() != null && d.isBefore(config.getDateFrom())) return false;
            if (config.getDateTo()   != null && d.isAfter(config.getDateTo()))   return false;
            return true;
        } catch (Exception e) {
            // Unparseable date — let it through
            return true;
        }
    }

    /**
     * Converts a PST-style date string (various locale formats) into a
     * yyyy-MM-dd'T'HH:mm:ss string.
     * Returns {@code null} on parse failure.
     */
    private String toIso8601(String pstDate) {
        if (pstDate == null || pstDate.isEmpty()) return null;
        String s = pstDate.trim();

        // Already in yyyy-MM-ddTHH:mm:ss format
        if (s.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*")) {
            // Anything after the seconds, such as fractions or a zone offset, is dropped rather
            // than applied.
            return s.substring(0, 19);
        }

        // "yyyy-MM-dd HH:mm:ss" (space variant)
        if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*")) {
            return s.substring(0, 19).replace(" ", "T");
        }

        // "yyyy-MM-dd HH:mm" (no seconds)
        if (s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            // Seconds are filled in as :00.
            return s.replace(" ", "T") + ":00";
        }

        // Date-only "yyyy-MM-dd" → append midnight time
        if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return s + "T00:00:00";
        }

        // Try several legacy Java date formats
        String[] legacyFormats = {
            "EEE MMM dd HH:mm:ss zzz yyyy",   // Fri Mar 06 14:30:00 UTC 2024
            "EEE, dd MMM yyyy HH:mm:ss Z",     // Fri, 06 Mar 2024 14:30:00 +0000
            "dd-MM-yyyy HH:mm:ss",
            "dd/MM/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy HH:mm"
        };
        // Legacy formats use SimpleDateFormat's lenient default and local time zone, and the first
        // that parses a prefix wins; dd/MM is tried before MM/dd, so slash dates are read day
        // first here, unlike extractDayLabel.
        for (String fmt : legacyFormats) {
            try {
                java.util.Date d = new java.text.SimpleDateFormat(fmt, Locale.ENGLISH).parse(s);
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTime(d);
                return String.format("%04d-%02d-%02dT%02d:%02d:%02d",
                        cal.get(java.util.Calendar.YEAR),
                        cal.get(java.util.Calendar.MONTH) + 1,
                        cal.get(java.util.Calendar.DAY_OF_MONTH),
                        cal.get(java.util.Calendar.HOUR_OF_DAY),
                        cal.get(java.util.Calendar.MINUTE),
                        cal.get(java.util.Calendar.SECOND));
            } catch (Exception ignored) {}
        }

        System.err.println("[O365] toIso8601: could not parse date string: '" + pstDate + "'");
        // Null tells callers to use their own fallback, such as the fixed 1970 start for events.
        return null;
    }

    /**
     * Estimates an end-time that is {@code plusMinutes} after {@code startIso},
     * or returns {@code startIso} unchanged if parsing fails.
     */
    private String computeDefaultEndTime(String startIso, int plusMinutes) {
        try {
            java.time.LocalDateTime ldt = java.time.LocalDateTime.parse(startIso);
            // Crosses midnight: start 23:30 plus 60 minutes gives 00:30 on the next day.
            return ldt.plusMinutes(plusMinutes)
                      .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        } catch (Exception e) {
            return startIso; // fallback — same time (zero-duration)
        }
    }

    /**
     * Strips HTML tags from a string and condenses whitespace.
     * Used to build a clean task note body from a PST HTML field.
     */
    private String stripHtml(String html) {
        if (html == null) return "";
        // Tags become spaces and runs of two or more whitespace characters collapse to one space,
        // so <p>a</p><p>b</p> yields a b; a single newline is kept as it is.
        return html.replaceAll("<[^>]+>", " ")
                   .replaceAll("\\s{2,}", " ")
                   .trim();
    }

    /**
     * Encodes a string to quoted-printable of its UTF-8 bytes for MIME transport.
     *
     * <p>Line length and character allowlist follow RFC 2045 §6.7.</p>
     */
    private String encodeQuotedPrintable(String input) {
        if (input == null) return "";
        StringBuilder sb = new StringBuilder();
        int lineLen = 0;
        for (byte b : input.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            // Masking with 0xFF turns signed bytes into 0 to 255, so the UTF-8 bytes of é, C3 and
            // A9, are written as =C3=A9.
            char c = (char) (b & 0xFF);
            if (c == '\r') {
                // CR is dropped; LF is emitted as CRLF below
                continue;
            }
            if (c == '\n') {
                sb.append("\r\n");
                lineLen = 0;
                continue;
            }
            // Allowed printable ASCII: 0x21–0x7E except '='
            // Also allow tab and space
            if ((c >= 0x21 && c <= 0x7E && c != '=') || c == 0x09 || c == 0x20) {
                // Soft breaks keep each line at 75 characters before the = marker, 76 in all.
                if (lineLen >= 75) { sb.append("=\r\n"); lineLen = 0; }
                sb.append(c);
                lineLen++;
            } else {
                // Encode as =XX hex
                String hex = "=" + String.format("%02X", (int) c);
                // An escape is never split across a soft break: with 74 characters already on the
                // line, =C3 moves to the next line.
                if (lineLen + hex.length() > 75) { sb.append("=\r\n"); lineLen = 0; }
                sb.append(hex);
                lineLen += hex.length();
            }
        }
        return sb.toString();
    }

    /** Null-safe string helper. */
    private static String safe(String s) {
        return s == null ? "" : s;
    }

    // =========================================================================
    // RESUME SUPPORT: Track migrated items for ExportManager integration
    // =========================================================================

    /**
     * Initializes resume tracking and loads existing records if resuming.
     * <p>Call this once before starting the migration loop.</p>
     */
    public void initializeOrResumeJob(String sourcePstPath, int totalItems, String displayName, String folderRootPrefix) throws Exception {
        if (resumeManager == null) {
            // Without a resume manager the method returns before storing sourcePstPath.
            return; // Resume not available, continue without tracking
        }

        this.sourcePstPath = sourcePstPath;

        // STEP 1: Placeholder File objects that report the O365 target path as-is
        String rawO365Path = config.getTargetUserUpn() + "/" + folderRootPrefix;
        // The job's output location is the target UPN and folder prefix joined with a slash.
        String cleanO365Path = rawO365Path.replace("\\", "/");
        
        // Anonymous File subclasses report that string unchanged from getAbsolutePath, getPath and
        // toString, so the resume store records the mailbox path rather than one resolved against
        // the working directory.
        java.io.File dummyOutputFile = new java.io.File(cleanO365Path) {
            @Override public String getAbsolutePath() { return cleanO365Path; }
            @Override public String getPath() { return cleanO365Path; }
            @Override public String toString() { return cleanO365Path; }
        };
        
        java.io.File dummyOutputFolder = new java.io.File(cleanO365Path) {
            @Override public String getAbsolutePath() { return cleanO365Path; }
            @Override public String getPath() { return cleanO365Path; }
            @Override public String toString() { return cleanO365Path; }
        };

        try {
            // STEP 2: Check if the GUI explicitly passed a Resume Job ID
            boolean isResume = false;
            String resumeJobId = null;
            
            // Direct calls are tried first; reflection is used only when they throw.
            try { isResume = config.isResumeMode(); } catch (Throwable t) {
                try { isResume = (boolean) config.getClass().getMethod("isResumeMode").invoke(config); } catch (Exception ex) {}
            }
            
            try { resumeJobId = config.getResumeJobId(); } catch (Throwable t) {
                try { resumeJobId = (String) config.getClass().getMethod("getResumeJobId").invoke(config); } catch (Exception ex) {
                    try { resumeJobId = (String) config.getClass().getField("resumeJobId").get(config); } catch (Exception e) {}
                }
            }

            if (isResume && resumeJobId != null && !resumeJobId.isEmpty()) {
                // Normalize paths for safe matching
                String pathFwd = sourcePstPath != null ? sourcePstPath.replace("\\", "/").toLowerCase() : "";
                String pathBck = sourcePstPath != null ? sourcePstPath.replace("/", "\\").toLowerCase() : "";
                
                List<PstExportResumeManager.JobSession> jobs = new ArrayList<>();
                try { 
                    List<PstExportResumeManager.JobSession> list1 = resumeManager.findIncompleteJobsBySourcePath(pathFwd, PstExportResumeManager.ExportType.OFFICE_365);
                    if (list1 != null) jobs.addAll(list1);
                } catch (Exception ignored) {}
                
                try { 
                    List<PstExportResumeManager.JobSession> list2 = resumeManager.findIncompleteJobsBySourcePath(pathBck, PstExportResumeManager.ExportType.OFFICE_365);
                    if (list2 != null) jobs.addAll(list2);
                } catch (Exception ignored) {}
                
                for (PstExportResumeManager.JobSession job : jobs) {
                    // A job is reused only when its ID equals the requested one exactly;
                    // createOrResumeJob is then not called and the stored record is left as it is.
                    if (resumeJobId.equals(job.jobId)) {
                        currentJobSession = job;
                        System.out.println("✅ Resuming exact job ID without DB overwrite: " + resumeJobId);
                        return;
                    }
                }
                // A requested ID that is not found falls through to creating or resuming by path.
                System.err.println("⚠️ Warning: Resume Job ID " + resumeJobId + " was requested but not found in DB for path " + sourcePstPath);
            }

            // STEP 3: Standard behavior (New job, or fallback)
            this.currentJobSession = resumeManager.createOrResumeJob(
                normalizePath(sourcePstPath),
                ROOT_FOLDER_PATH,
                dummyOutputFile,
                dummyOutputFolder,
                PstExportResumeManager.ExportType.OFFICE_365,
                totalItems,
                null,
                displayName
            );
            // createOrResumeJob receives the path lowercased with forward slashes and the fixed
            // root label; errors are logged and rethrown to migrate, which logs them again and
            // carries on.
            System.out.println("Job initialized: " + currentJobSession.jobId);
        } catch (Exception e) {
            System.err.println("Failed to initialize job: " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Records an item's status in the resume manager:
     * DONE, FAILED, or anything else as pending.
     */
    public void markItemAsProcessed(String itemId, String folderPath, String itemName, String status) {
        if (resumeManager == null || currentJobSession == null) {
            return; // Resume not available
        }

        try {
            // Status is compared ignoring case; SKIPPED and any other value are stored through
            // markPending, and FAILED gets a fixed reason rather than the exception text.
            if ("DONE".equalsIgnoreCase(status)) {
                resumeManager.markDone(currentJobSession.jobId, itemId, folderPath, itemName, null);
            } else if ("FAILED".equalsIgnoreCase(status)) {
                resumeManager.markFailed(currentJobSession.jobId, itemId, folderPath, itemName, "Item migration failed");
            } else {
                resumeManager.markPending(currentJobSession.jobId, itemId, folderPath, itemName);
            }
        } catch (Exception e) {
            // Store errors are printed and never stop the migration.
            System.err.println("Warning: Failed to mark item as processed: " + e.getMessage());
        }
    }

/**
 * Updates the overall job progress. No-op: progress is recorded per item by
 * markItemAsProcessed() and by the periodic sync in migrate().
 */
public void updateJobProgress(int doneItems) {
}

    /**
     * Marks the entire migration job as completed.
     * <p>Call this when all items have been successfully migrated.</p>
     */
    public void completeJob() {
        if (resumeManager == null || currentJobSession == null) {
            return;
        }

        try {
            // migrate calls this only after the streamer returned normally with no fatal flag set.
            resumeManager.markCompleted(currentJobSession.jobId);
            System.out.println("Migration job marked as completed: " + currentJobSession.jobId);
        } catch (Exception e) {
            System.err.println("Warning: Failed to mark job as completed: " + e.getMessage());
        }
    }

    /**
     * Marks the migration job as failed.
     * <p>Call this if the migration encountered an unrecoverable error.</p>
     */
    public void failJob(String reason) {
        if (resumeManager == null || currentJobSession == null) {
            return;
        }

        try {
            // The reason is printed but not passed to markJobFailed.
            resumeManager.markJobFailed(currentJobSession.jobId);
            System.err.println("Migration job marked as failed: " + currentJobSession.jobId + " Reason: " + reason);
        } catch (Exception e) {
            System.err.println("Warning: Failed to mark job as failed: " + e.getMessage());
        }
    }

    /**
     * Returns the number of items already migrated to Office 365 in the current job session.
     */
    public int getProcessedItemCount() {
        if (currentJobSession == null) {
            return 0;
        }
        // migrate refreshes doneItems only every 5 items and at the end, so during a run this can
        // trail the real count by up to 4.
        return currentJobSession.doneItems;
    }

    /**
     * Sets the source PST path for tracking purposes.
     */
    public void setSourcePstPath(String pstPath) {
        // Only a path set before migrate enables the quota pre-flight and lets resume jobs be
        // matched by path.
        this.sourcePstPath = pstPath;
    }

    /**
     * Normalizes a PST file path for consistent lookups across sessions.
     */
    private String normalizePath(String path) {
        if (path == null || path.isEmpty()) return "";
        // Uses toLowerCase without a locale, so the result follows the default locale; the resume
        // lookup builds its forward-slash form the same way.
        return path.replace("\\", "/").toLowerCase();
    }

}
