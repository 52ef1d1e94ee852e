/*
 * Mutable settings for a mailbox migration: credentials and auth mode, the target mailbox, which
 * item kinds to copy, which fields count toward duplicate matching, an optional date window, batch
 * size, resume progress and the selected mailboxes. Setters normalise values as they arrive by
 * trimming strings, turning null strings into "", and clamping numbers into range. validate() then
 * checks the fields against each other and returns the first problem as readable text, or null
 * when there is none. It reads flags and values together, such as adminMode with targetUserUpn, so
 * it gives a true answer only after all setters have run.
 */
package com.jalnotor.export.office365;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all user-defined configuration for an Office 365 migration task.
 */

public class Office365MigrationConfig {

    // ── Auth method ───────────────────────────────────────────────────────────

    /** Tenant ID (GUID or domain) */
    private String tenantId;

    /** Azure AD App Client ID */
    private String clientId;

    /** Client Secret — required for non-device-code flow */
    private String clientSecret;

    /**
     * If true, use Microsoft Device Code flow.
     * If false, a client secret is required.
     */
    private boolean useDeviceCode;

    // ── Target mailbox ────────────────────────────────────────────────────────

    /**
     * UPN / email of the target Office 365 mailbox.
     */
    private String targetUserUpn;

    /**
     * When true, no target mailbox UPN is required.
     */
    private boolean adminMode;

    // ── Migration options ────────────────────────────────────────────────────

    private boolean migrateEmails    = true;
    private boolean migrateContacts  = true;
    private boolean migrateCalendar  = true;

    /**
     * Off by default. The dedupBy flags below are stored separately and keep their own defaults
     * whatever this flag holds.
     */
    private boolean removeDuplicates  = false;

    // Individual deduplication options
    private boolean dedupByFrom       = true;
    private boolean dedupByTo         = true;
    private boolean dedupBySubject    = true;
    private boolean dedupByDate       = true;
    private boolean dedupByCc         = false;  // off by default
    private boolean dedupByBcc        = false;
    private boolean followTreeHierarchy = true;
    /**
     * Defaults to true; nothing else in this class reads it.
     */
    public boolean isFollowTreeHierarchy() { return followTreeHierarchy; }
    public void setFollowTreeHierarchy(boolean v) { this.followTreeHierarchy = v; }

    // Resume support
    private String  resumeJobId;          // job ID to resume

    /**
     * The setters for doneItems and totalItems turn negative input into zero. validate() checks
     * none of the resume fields.
     */
    private boolean isResumeMode  = false;
    private int     doneItems     = 0;    // items already done
    private int     totalItems    = 0;
    // Mailboxes selected for migration
    private List<String> selectedMailboxes = new ArrayList<>();



    /**
     * Either date may be null, meaning no limit on that side; validate() compares them only when
     * both are set.
     */
    private LocalDate dateFrom;
    private LocalDate dateTo;

    /** Batch size (must be between 1 and 20) */
    private int batchSize = 10;

    /** True when the target is a shared mailbox */
    private boolean sharedMailbox;

    // ── Validate ─────────────────────────────────────────────────────────────

    /**
     * Validates the config. Returns null if valid, or a human-readable error string.
     */
    public String validate() {
        // Checks run in a fixed order and the first failure is returned. isEmpty makes null, ""
        // and whitespace-only count as missing.
        if (isEmpty(tenantId))                return "Tenant ID is required.";
        if (isEmpty(clientId))                return "Client ID is required.";
        if (!useDeviceCode && isEmpty(clientSecret))
            return "Client Secret is required (or enable Device Code flow).";
        // Admin mode skips both mailbox checks. Without it, a null or blank UPN returns here, so
        // the contains call below never sees null.
        if (!adminMode && isEmpty(targetUserUpn))
            return "Target mailbox (UPN) is required.";
        // The only test is for an '@' somewhere, so "user@" passes.
        if (!adminMode && !targetUserUpn.contains("@"))
            return "Target mailbox must be a valid email address.";
        if (dateFrom != null && dateTo != null && dateFrom.isAfter(dateTo))
            return "Date From cannot be after Date To.";
        // Mirrors the clamp in setBatchSize.
        if (batchSize < 1 || batchSize > 20)
            return "Batch size must be between 1 and 20.";
        return null;
    }


    // ── Individual dedup getters/setters ─────────────────────────────────────
    public boolean isDedupByFrom()       { return dedupByFrom; }
    public void setDedupByFrom(boolean v){ this.dedupByFrom = v; }
    public boolean isDedupByTo()         { return dedupByTo;   }
    public void setDedupByTo(boolean v)  { this.dedupByTo   = v; }
    public boolean isDedupBySubject()       { return dedupBySubject;   }
    public void setDedupBySubject(boolean v){ this.dedupBySubject = v; }
    public boolean isDedupByDate()          { return dedupByDate;      }
    public void setDedupByDate(boolean v)   { this.dedupByDate    = v; }
    public boolean isDedupByCc()            { return dedupByCc;        }
    public void setDedupByCc(boolean v)     { this.dedupByCc      = v; }
    public boolean isDedupByBcc()           { return dedupByBcc;       }
    public void setDedupByBcc(boolean v)    { this.dedupByBcc     = v; }

    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ── Getters / Setters ─────────────────────────────────────────────────────

    public String getTenantId() { return tenantId; }
    /**
     * Null becomes "" and surrounding whitespace is removed, so "  abc " is stored as "abc". The
     * same rule applies to the client ID and the UPN.
     */
    public void setTenantId(String v) { this.tenantId = v == null ? "" : v.trim(); }

    public String getClientId() { return clientId; }
    public void setClientId(String v) { this.clientId = v == null ? "" : v.trim(); }

    public String getClientSecret() { return clientSecret; }
    /**
     * Unlike the IDs, the secret is not trimmed, so any spaces in it are kept exactly.
     */
    public void setClientSecret(String v) { this.clientSecret = v == null ? "" : v; }

    public boolean isUseDeviceCode() { return useDeviceCode; }
    public void setUseDeviceCode(boolean v) { this.useDeviceCode = v; }

    public String getTargetUserUpn() { return targetUserUpn; }
    public void setTargetUserUpn(String v) { this.targetUserUpn = v == null ? "" : v.trim(); }

    public boolean isAdminMode() { return adminMode; }
    public void setAdminMode(boolean v) { this.adminMode = v; }

    public boolean isMigrateEmails() { return migrateEmails; }
    public void setMigrateEmails(boolean v) { this.migrateEmails = v; }

    public boolean isMigrateContacts() { return migrateContacts; }
    public void setMigrateContacts(boolean v) { this.migrateContacts = v; }

    public boolean isMigrateCalendar() { return migrateCalendar; }
    public void setMigrateCalendar(boolean v) { this.migrateCalendar = v; }

    public boolean isRemoveDuplicates() { return removeDuplicates; }
    public void setRemoveDuplicates(boolean v) { this.removeDuplicates = v; }

    public LocalDate getDateFrom() { return dateFrom; }
    public void setDateFrom(LocalDate v) { this.dateFrom = v; }

    public LocalDate getDateTo() { return dateTo; }
    public void setDateTo(LocalDate v) { this.dateTo = v; }

    public int getBatchSize() { return batchSize; }
    /**
     * Clamps into 1..20: 0 becomes 1, 50 becomes 20, 7 stays 7.
     */
    public void setBatchSize(int v) { this.batchSize = Math.max(1, Math.min(20, v)); }

    public boolean isSharedMailbox() { return sharedMailbox; }
    public void setSharedMailbox(boolean sharedMailbox) { this.sharedMailbox = sharedMailbox; }

    public String getResumeJobId()           { return resumeJobId; }
    /**
     * Null becomes "", and other input is trimmed.
     */
    public void   setResumeJobId(String jobId){ this.resumeJobId = jobId == null ? "" : jobId.trim(); }
    public boolean isResumeMode()            { return isResumeMode; }
    public void    setResumeMode(boolean v)  { this.isResumeMode = v; }
    public int    getDoneItems()             { return doneItems; }
    public void   setDoneItems(int v)        { this.doneItems = Math.max(0, v); }
    public int    getTotalItems()            { return totalItems; }
    public void   setTotalItems(int v)       { this.totalItems = Math.max(0, v); }

    public List<String> getSelectedMailboxes() { return selectedMailboxes; }
    /**
     * Keeps the caller's list object itself rather than a copy, and the getter returns that same
     * list. Later changes on either side are therefore shared. Null is replaced by a new empty
     * list, so the getter never returns null.
     */
    public void setSelectedMailboxes(List<String> v) {
        this.selectedMailboxes = v != null ? v : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "Office365MigrationConfig{" +
               "tenant=" + tenantId +
               ", client=" + clientId +
               ", upn=" + targetUserUpn +
               ", adminMode=" + adminMode +
               ", deviceCode=" + useDeviceCode +
               '}';
    }
}
