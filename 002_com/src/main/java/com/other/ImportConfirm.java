/*
 * Imports the rows of a parsed spreadsheet into the tracking system, either as new items or as
 * added history entries on existing ones. process checks permission, then either runs processFull
 * directly or starts an ImportConfirmThread for the login. processFull parses and validates the
 * file, then addInfo walks each data row. For each row, addInfo fills the request's mCurrent map
 * through populateRequest, may first create linked items in other tracks, and calls
 * populateImportedBugStruct to build a BugEntry and store the item, followed by attachments and
 * reverse relationships. When a thread is in use, entries for existing items are queued during the
 * row pass and written in a second pass at the end of addInfo, while confirmString collects the
 * log that the user sees.
 */
package com.other;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Works on the table that readImportFile fills: mRows holds each parsed row as a Vector of
 * strings, with row 0 as the headers, and mLineCount counts the rows. The file must therefore be
 * read before addInfo or the special import helpers run.
 */
public class ImportConfirm extends ImportCheck implements Action {
    /**
     * Holds the header key most recently looked up. Because it is a field rather than a local, the
     * NumberFormatException handlers in addInfo can name the column that was being read when
     * populateImportedBugStruct failed.
     */
    String sWorkingKey = "";
    /**
     * Accumulates the HTML import log, including <SUB ...> placeholders, across all rows.
     * processFull creates it, prepends the file summary and stores the final text in the session.
     */
    StringBuffer confirmString;
    /**
     * Other track relationships collected while importing an item, processed
     * once the item has been stored.
     */
    public Vector mAddOtherTrackList = null;
    /**
     * Header names to import into other tracks, keyed by track id.
     */
    public Hashtable mImportMultiTrackFieldNames = null;
    /**
     * Tracks whose items created during the import are linked to the items of
     * a track, keyed by track id.
     */
    public Hashtable mImportMultiTrackLinkToCreatedItems = null;

    /**
     * Validates one date cell strictly against the user's input format. The marker [CLEARED], an
     * empty value and any value starting with Random are accepted without parsing, because later
     * steps clear the field or generate a date for them. On failure it stores a message under
     * ImportCheckError and returns false.
     */
    public static boolean checkDate(Request req, String key, String value) {
        if ("[CLEARED]".equals(value)) {
            return true;
        }
        // The substituted format text only fills the error message; the parse itself uses the
        // formatter built from the user profile.
        String format = HttpHandler.subst("<SUB sDateFormatInput>", req, null);
        try {
            UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
            SimpleDateFormat sdf = ModifyBug.getDateFormatInput(up);
            // With leniency off, an out-of-range part such as day 31 in a 30-day month is rejected
            // instead of rolling over into the next month.
            sdf.setLenient(false);
            if (value.length() > 0 && !value.startsWith("Random")) {
                sdf.parse(value);
            }
        } catch (Exception ex) {
            req.mCurrent.put("ImportCheckError", "Problem with import date format of " + key + ": " + value + " [required format is " + format + "]");
            ExceptionHandler.handleException(ex);
            return false;
        }
        return true;
    }
    /**
     * Checks one cell against the rules of its column, stores the problem under ImportCheckError
     * and returns false. Priority cells must be whole numbers, the four standard date columns and
     * type 5 custom fields go through checkDate, and type 4 fields must parse as a double. Type 2
     * fields must match a list entry when importEnforceListValues is set globally. populateRequest
     * ignores the boolean and relies on the stored message.
     */
    public static boolean fieldValueCheck(Request req, String sHeader, String sValue) {
        String priority = HttpHandler.subst("<SUB sColumnPriority>", req, null);
        // The header may still carry the [H] historical prefix, so both spellings of the priority
        // column are matched.
        if (sHeader.equals(priority) || sHeader.equals("[H]" + priority)) {
            if (sValue.trim().length() > 0) {
                try {
                    Integer.parseInt(sValue);
                } catch (Exception ex) {
                    req.mCurrent.put("ImportCheckError", "Problem formatting of " + sHeader + ": " + sValue);
                    ExceptionHandler.handleException(ex);
                    return false;
                }
            }
        }
        BugManager bm = ContextManager.getBugManager(req);
        // Each standard date title is substituted for this request before comparing, so the match
        // follows whatever column titles the request resolves to.
        if (HttpHandler.subst((String)MainMenu.mTitleTable.get(MainMenu.DATELASTMODIFIED), req, null).equals(sHeader)) {
            if (!checkDate(req, sHeader, sValue)) {
                return false;
            }
        } else if (HttpHandler.subst((String)MainMenu.mTitleTable.get(MainMenu.ENTEREDDATE), req, null).equals(sHeader)) {
            // an entered date may start with Initial (the item's first entry is dated)
            if (!checkDate(req, sHeader, sValue.startsWith("Initial") ? sValue.substring("Initial".length()) : sValue)) {
                return false;
            }
        } else if (HttpHandler.subst((String)MainMenu.mTitleTable.get(MainMenu.ACTUALCOMPLETIONDATE), req, null).equals(sHeader)) {
            if (!checkDate(req, sHeader, sValue)) {
                return false;
            }
        } else if (HttpHandler.subst((String)MainMenu.mTitleTable.get(MainMenu.REQUESTEDDUEDATE), req, null).equals(sHeader)) {
            if (!checkDate(req, sHeader, sValue)) {
                return false;
            }
        } else  {
            // Any other header is looked up as a custom field by name; an unknown header yields
            // null and passes unchecked.
            UserField uf = bm.getField(sHeader);
            if (uf != null && uf.mType == 5) {
                if (!checkDate(req, sHeader, sValue)) {
                    return false;
                }
            }
            // Empty and [CLEARED] number cells are allowed, since they leave the field unchanged
            // or clear it.
            if (!"".equals(sValue) && !"[CLEARED]".equals(sValue) && uf != null && uf.mType == 4) {
                try {
                    Double.parseDouble(sValue);
                } catch (Exception ex) {
                    req.mCurrent.put("ImportCheckError", "Problem importing to number type field " + sHeader + ": [" + sValue + "] - value is not a number");
                    return false;
                }
            } else if (uf != null && uf.mType == 2 && ContextManager.getGlobalProperties(0).get("importEnforceListValues") != null) {
                String importIgnoreUpdateFields = ContextManager.getGlobalProperties(req).getProperty("importIgnoreUpdateFields");
                boolean ignore = false;
                if (importIgnoreUpdateFields != null) {
                    StringTokenizer st = new StringTokenizer(importIgnoreUpdateFields);
                    while(st.hasMoreTokens()) { // Field ids are listed with an offset of 100
                        String ignoreFieldId = st.nextToken();
                        if (("" + (uf.mId + 100)).equals(ignoreFieldId)) {
                            ignore = true;
                            break;
                        }
                    }
                }
                if (!ignore) {
                    boolean containsHour = false;
                    // For the configured hour field, a cell of 9 is also accepted when the list
                    // holds 09.
                    String clrHourField = ContextManager.getGlobalProperties(req).getProperty("hourField");
                    if (("" + uf.mId).equals(clrHourField)) { // Hour field values may be stored with a leading zero
                        containsHour = uf.mList.contains("0" + sValue);
                    }
                    if (!containsHour && !uf.mList.contains(sValue)) {
                        req.mCurrent.put("ImportCheckError", "Problem importing to list field " + sHeader + ": " + sValue + " [list field does not accept this value]");
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Reduces priority cells to their digits, so P2 (high) becomes 2 and a cell without digits
     * becomes empty; other columns are returned unchanged. populateRequest applies this before
     * fieldValueCheck, so the integer check sees the cleaned value.
     */
    public static String fieldValueQuickFix(Request req, String sHeader, String sValue) {
        String priority = HttpHandler.subst("<SUB sColumnPriority>", req, null);
        if (!sHeader.equals(priority) && !sHeader.equals("[H]" + priority)) {
            return sValue;
        }
        String sPri = new String("");
        for (int i = 0; i < sValue.length(); i++) {
            char c = sValue.charAt(i);
            if (Character.isDigit(c)) {
                sPri += c;
            }
        }
        return sPri;
    }
    /**
     * Turns a standard field key into the column header text used for this request by substituting
     * the field's title template. populateImportedBugStruct reads each standard value from the
     * request under this key.
     */
    public static String getSearchKey(Request req, Integer key) {
        String s = (String)MainMenu.mTitleTable.get(key);
        return HttpHandler.subst(s, req, null);
    }
    /**
     * Maps a displayed id back to the stored numeric id. Each project is tried in turn: a matching
     * suffix is cut off, then a matching prefix, and the first project leaving a non-empty
     * remainder decides. Without unique ids the remainder is returned as is; with them it is
     * offset by project id times Project.UNIQUE_ID_MODULUS, so remainder 42 in project 3 gives 42
     * + 3 × UNIQUE_ID_MODULUS. Input that matches no project comes back unchanged.
     */
    public static String convertToUniqueId(String uniqueId, int contextId) {
        BugManager bm = ContextManager.getBugManager(contextId);
        Hashtable projects = bm.getProjectList();
        Enumeration e = projects.elements();
        while(e.hasMoreElements()) { // Strip the project prefix or suffix from the id
            Project p = (Project)e.nextElement();
            String temp = "";
            if (p.mSuffix != null && p.mSuffix.trim().length() > 0 && uniqueId.endsWith(p.mSuffix)) {
                temp = uniqueId.substring(0, uniqueId.lastIndexOf(p.mSuffix));
            }
            // When both affixes match, the prefix result replaces the suffix result, so only the
            // prefix is removed.
            if (p.mPrefix != null && p.mPrefix.trim().length() > 0 && uniqueId.indexOf(p.mPrefix) == 0) {
                try {
                    temp = uniqueId.substring(p.mPrefix.length());
                } catch (Exception e1) {}
            }
            if (temp.length() > 0) {
                if (!p.mUniqueId) {
                    return temp;
                }
                if (temp.length() > 0) {
                    try {
                        // A remainder that is not a number makes the loop move on to the next
                        // project, ending with the unchanged input if none parses.
                        long id = Long.parseLong(temp);
                        id = id + (p.mId * Project.UNIQUE_ID_MODULUS);
                        return "" + id;
                    } catch (Exception e1) {}
                }
            }
        }
        return uniqueId;
    }
    /**
     * Reads a whole attachment file into a String. The canonical path, with links and .. segments
     * resolved, must lie inside the importedAttachments folder under the working directory;
     * otherwise an IOException is thrown before the file is opened.
     */
    public String getContent(String dir, String filename) throws SelroriaDataAccessException, IOException {
        File file = new File(dir, filename);
        if (!file.getCanonicalPath().startsWith(new File("importedAttachments").getCanonicalPath() + File.separator)) {
            throw new IOException("Not in the importedAttachments folder: " + file);
        }
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        byte[] buffer = new byte[1000];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        // Copies the stream in chunks of up to 1000 bytes until read returns -1; the finally block
        // closes the stream even when a read fails.
        do {
            len = dis.read(buffer, 0, 1000);
            if (len > 0) {
                baos.write(buffer, 0, len);
            }
        } while (len >= 0);
        } finally {
            dis.close();
        }
        // toString(0) turns each byte into the character with the same value in 0 to 255, so the
        // content is kept as one char per byte rather than decoded in a charset.
        String ret = baos.toString(0);
        baos.close();
        return ret;
    }
    /**
     * Imports the files listed in the attachments column, one path per line. Each file is stored,
     * queued for scan, added to the item and noted on the item's newest history entry. A failing
     * file is logged and the remaining paths are still tried.
     */
    public void populateAttachments(BugStruct bs, Request req) throws Exception {
        Properties baseProps = ContextManager.getGlobalProperties(0);
        double maxSizeLimit = -1;
        boolean overMaxSizeLimit = false;
        String overMaxSizeLimitErrorMessage = "";
        try {
            maxSizeLimit = new Double("" + baseProps.get("attachmentMaxFileSize")).doubleValue();
        } catch (Exception e) {}
        BugManager bm = ContextManager.getBugManager(req);
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
        // Attachments
        sWorkingKey = getSearchKey(req, MainMenu.ATTACHMENTS);
        String attachmentList = req.getAttribute(sWorkingKey);
        Properties props0 = ContextManager.getGlobalProperties(0);
        // With ADOBE_IMPORT set to 1, every file in importedAttachments/<unique project id> is
        // appended to the list as an extra path line.
        if ("1".equals(props0.get("ADOBE_IMPORT"))) { // Special adobe import for attachments
            File dir = new File("importedAttachments/" + bs.mUniqueProjectId);
            if (dir.exists()) {
                File[] list = dir.listFiles();
                for (int f = 0; f < list.length; f++) {
                    attachmentList += list[f] + "\n";
                }
            }
        }
        StringTokenizer st = new StringTokenizer(attachmentList, "\r\n");
        while(st.hasMoreTokens()) {
            String path = st.nextToken();
            try {
                String dir = "";
                String filename = "";
                // Splits at the last forward slash, falling back to the last backslash. With
                // neither, dir is null and the name alone is resolved against the working
                // directory.
                int fnIndex = path.lastIndexOf("/");
                if (fnIndex == -1) {
                    fnIndex = path.lastIndexOf("\\");
                }
                if (path.length() > fnIndex) { // Extra sanity check
                    dir = fnIndex >= 0 ? path.substring(0, fnIndex) : null;
                    filename = path.substring(fnIndex + 1);
                }
                AttachmentDescriptor ad = null;
                // getContent refuses paths outside importedAttachments; such a path throws here
                // and is reported by the catch below, and the loop moves on.
                Object contents = getContent(dir, filename);
                ad = SubmitBug.populateAttachmentDescriptor(req, "", filename, bs.mId, "", "1.0", -1L, bm);
                bm.storeAttachment(ad, contents);
                ad.queueForScan();
                bm.addAttachment(ad);
                // Reloads the item after adding the attachment and annotates its last history
                // entry with the attachment note. The reassignment changes only this method's
                // local reference, not the struct the caller holds.
                bs = bm.getFullBug(bs.mId);
                BugEntry be = (BugEntry)bs.mBugHistory.elementAt(bs.mBugHistory.size() - 1);
                String sAtt = "";
                sAtt += "<SUB sAttachNote> " + SubmitBug.stripPathFromFilename(filename);
                sAtt = HttpHandler.subst(sAtt, null, strings);
                be.setTraceField(bs.mContextId, MainMenu.ATTACHMENTS, sAtt);
                // Stored once per attachment, so each file already processed stays saved with its
                // note even if a later file fails.
                bm.storeBug(bs);
            } catch (Exception ex) {
                ExceptionHandler.addMessage("Bug: " + bs.mId + " - Trouble Importing Attachment: " + path);
                ExceptionHandler.handleException(ex);
            }
        }
    }
    /**
     * Records a changed standard value on the entry and returns what the item field should become,
     * or null when nothing changed. An empty cell, or one equal to the old value, returns null.
     * [CLEARED] is traced and returned as an empty string, so an old subject abc with a [CLEARED]
     * cell ends up empty.
     */
    public static String setTraceField(int contextId, BugEntry be, Integer field, String val, String oldval) {
        if (val.length() > 0 && !val.equals(oldval)) {
            if (val.equals("[CLEARED]")) {
                val = "";
            }
            be.setTraceField(contextId, field, val);
            return val;
        }
        return null;
    }
    /**
     * Builds a pseudo-random timestamp from a Random marker. Random+N (default 20) moves forward
     * from mustBeAfter, or from now, by 0 to 2 days (minDayIncr default 3) plus 0 to N−1 days, 0
     * to 23 hours and 0 to 59 minutes. Otherwise a new item goes back up to N−1 days for Random-N
     * (default 90), plus up to 4 hours and 59 minutes. An added entry with mustBeAfter moves
     * forward from that date without the extra days.
     */
    public static Date getRandomDate(String in, Date mustBeAfter, boolean addingEntry) throws Exception {
        Date now = new Date();
        Date retDate = null;
        // The one-millisecond pause moves the clock on, so consecutive calls seed the generator
        // with different times instead of repeating the same offsets.
        java.lang.Thread.sleep(1);
        Random generator = new Random();
        generator.setSeed(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        int randomPlus = 0;
        if (in.startsWith("Random+")) {
            addingEntry = true;
            if (in.length() > 7) {
                // Random+10 gives randomPlus between 0 and 9; Random+0 makes nextInt throw
                // IllegalArgumentException.
                randomPlus = generator.nextInt(Integer.parseInt(in.substring(7))); // Random+XX adds up to XX days
            } else {
                randomPlus = generator.nextInt(20);
            }
            if (mustBeAfter == null) {
                mustBeAfter = now;
            }
        }
        if (addingEntry && mustBeAfter != null) {
            cal.setTime(mustBeAfter);
            int minDayIncr = 3;
            if (in.startsWith("minDayIncr")) {
                minDayIncr = Integer.parseInt(in.substring(10));
            }
            int dayOffset = 0;
            // A minDayIncr of 0 or less suppresses the day offset entirely, including randomPlus.
            if (minDayIncr > 0) {
                dayOffset = generator.nextInt(minDayIncr) + randomPlus;
            }
            int hourOffset = generator.nextInt(24);
            int minuteOffset = generator.nextInt(60);
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            cal.add(Calendar.HOUR, hourOffset);
            cal.add(Calendar.MINUTE, minuteOffset);
        } else { // back as far as 90 days by default
            int randomMinus = 90;
            if (in.startsWith("Random-") && in.length() > 7) {
                try {
                    randomMinus = Integer.parseInt(in.substring(7));
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
            // Random-30 moves back 0 to 29 days; a non-numeric count is logged and the 90-day
            // default is kept.
            int dayOffset = generator.nextInt(randomMinus) * -1;
            int hourOffset = generator.nextInt(5) * -1;
            int minuteOffset = generator.nextInt(60) * -1;
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            cal.add(Calendar.HOUR, hourOffset);
            cal.add(Calendar.MINUTE, minuteOffset);
        }
        // Only a Random+ draw with randomPlus above zero may stay in the future; every other
        // result at or after now is replaced by now.
        if ((randomPlus <= 0) && !cal.getTime().before(now)) {
            retDate = now;
        } else {
            retDate = cal.getTime();
        }
        return retDate;
    }
    /**
     * Fills the bug structure from the request values of an import row and stores it,
     * or hands the entry to the import thread when updating an existing bug.
     */
    public boolean populateImportedBugStruct(BugStruct bs, Request req, int row, int numEntries) throws Exception {
        // mId receives the numeric id from the ID column. It stays -1 when the cell is empty or
        // cannot be converted, and the struct then keeps the id it came with.
        long mId = -1;
        String project = null;
        boolean logErrors = true;
        // noImportErrorMessages is set for the second pass at the end of addInfo, so warnings
        // already logged in the row pass are not repeated.
        if (req.mCurrent.get("noImportErrorMessages") != null) {
            logErrors = false;
        }
        // An item without a project takes the first configured project name.
        if ("".equals(bs.mProject)) { // Get default project name for system if necessary
            Enumeration set = ContextManager.getConfigInfo(req).getList(ConfigInfo.PROJECT, null);
            if (set != null && set.hasMoreElements()) {
                bs.mProject = (String)set.nextElement();
            }
        }
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        BugManager bm = ContextManager.getBugManager(req);
        sWorkingKey = getSearchKey(req, MainMenu.ID);
        String user = req.getAttribute("login");
        // A non-null thread means this import runs in the background, and entries for existing
        // items are queued on it instead of being stored immediately.
        ImportConfirmThread ict = bm.getDataImportThread(user);
        boolean addingEntry = false;
        // Any non-empty overwrite value makes an existing id be written from a fresh struct
        // instead of receiving an added entry.
        boolean overwrite = (req.mCurrent.get("overwrite") != null && ((String)req.mCurrent.get("overwrite")).length() > 0);
        Vector ignoreUpdateFields = null;

        // -1 marks a fresh struct; a struct that already has an id was matched to an existing item
        // and always gets an entry added.
        if (bs.mId == -1) {
            try {
                String id = req.getAttribute(sWorkingKey);
                if (id.length() > 0) {
                    // After conversion, a value above UNIQUE_ID_MODULUS encodes its project as id
                    // / UNIQUE_ID_MODULUS, so 3 × UNIQUE_ID_MODULUS + 42 selects the project whose
                    // id is 3.
                    id = convertToUniqueId(id, bm.mContextId);
                    mId = Long.parseLong(id);
                    if (mId > Project.UNIQUE_ID_MODULUS) { // Project will be set by this
                        int num = (int)(mId / Project.UNIQUE_ID_MODULUS);
                        Enumeration e = ci.getList(ConfigInfo.PROJECT, null);
                        // The loop does not stop on a match, so the last listed project with that
                        // id sets the project name.
                        while(e.hasMoreElements()) {
                            String name = (String)e.nextElement();
                            Project proj = bm.getProject(name);
                            if (proj != null && proj.mId == num) {
                                bs.mProject = proj.mName;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("Trouble with : " + req.getAttribute(sWorkingKey));
                ExceptionHandler.handleException(ex);
            }
            if (mId > 0) {
                bs.mId = mId;
                try {
                    BugStruct existingBs = bm.getBugFromBugTable(bs.mId);
                    // Without overwrite, an existing id becomes an added entry. When no thread
                    // runs, the full item with its history is loaded. A background import only
                    // flags the thread, leaving the fresh struct in place until the final writing
                    // pass.
                    if (existingBs != null) { // if bug ID exists modify bug
                        if (!overwrite) {
                            addingEntry = true;
                            if (ict == null) {
                                bs = bm.getFullBug(bs.mId);
                            } else {
                                ict.mAddingEntry = true;
                            }
                        } else {
                            // With overwrite, the fresh struct carrying the same id is what gets
                            // stored, and the log records a warning.
                            confirmString.append("<SUB sConfirmWARNING>: ID [" + bs.mId + "] has been overwritten<BR>\n");
                        }
                    }
                } catch (Exception e) {}
            }
        } else {
            addingEntry = true;
            bs = bm.getFullBug(bs.mId);
        }
        if (addingEntry) {
            // importIgnoreUpdateFields lists field ids plus 100 that updates of existing items
            // must leave untouched; new items still receive those fields.
            String importIgnoreUpdateFields = ContextManager.getGlobalProperties(req).getProperty("importIgnoreUpdateFields");
            if (importIgnoreUpdateFields != null) {
                ignoreUpdateFields = new Vector();
                StringTokenizer st = new StringTokenizer(importIgnoreUpdateFields);
                while(st.hasMoreTokens()) {
                    String ignoreFieldId = st.nextToken();
                    ignoreUpdateFields.add(ignoreFieldId);
                }
            }
        }

        UserProfile up = (UserProfile)req.mLongTerm.get("userProfile"); // Get user profile information for the date parser
        sWorkingKey = getSearchKey(req, MainMenu.ENTEREDBY);
        String mEnteredBy = req.getAttribute(sWorkingKey);
        // A missing entered-by value falls back to the importing login.
        if (mEnteredBy == null || mEnteredBy.length() <= 0) {
            mEnteredBy = req.getAttribute("login");
        }
        bs.mEnteredBy = mEnteredBy;

        sWorkingKey = getSearchKey(req, MainMenu.STATUS);
        String mStatus = req.getAttribute(sWorkingKey);
        // An empty status keeps the item's current status if it has one, otherwise the substituted
        // default status.
        if (mStatus == null || mStatus.length() <= 0) {
            if (bs.mCurrentStatus != null && bs.mCurrentStatus.length() > 0) {
                mStatus = bs.mCurrentStatus;
            } else {
                mStatus = HttpHandler.subst("<SUB sDefaultStatus>", req, null);
            }
        }

        /**
         * The assigned user is looked up as given first.  If no such user exists and the
         * name carries a [..] tag, the tag is stripped and the user looked up again.
         */
        sWorkingKey = getSearchKey(req, MainMenu.ASSIGNEDTO);
        String mCurrentAssignedTo = req.getAttribute(sWorkingKey);
        if (mCurrentAssignedTo != null && mCurrentAssignedTo.length() > 0) {
            // Tag stripping happens only when the name as given is unknown. [QA]jane drops
            // everything through the ], while jane [QA] keeps the text before the character
            // preceding [, giving jane. The stripped name is used only if it belongs to a known
            // user.
            UserProfile upCheck = BugManager.getInstance(bs.mContextId).getUserProfile(mCurrentAssignedTo);
            int tagIndex = mCurrentAssignedTo.indexOf('[');
            if (upCheck == null && tagIndex >= 0) {
                String noTagCheck = null;
                try {
                    if (tagIndex == 0) {
                        noTagCheck = mCurrentAssignedTo.substring(mCurrentAssignedTo.indexOf(']') + 1);
                    } else {
                        noTagCheck = mCurrentAssignedTo.substring(0, tagIndex - 1);
                    }
                } catch (Exception e) {}
                if (noTagCheck != null) {
                    upCheck = BugManager.getInstance(bs.mContextId).getUserProfile(noTagCheck);
                    if (upCheck != null) {
                        mCurrentAssignedTo = noTagCheck;
                    }
                }
            }
        } else {
            // With no assigned-to cell, a new item goes to the importing login, while an added
            // entry keeps the current assignee.
            if (!addingEntry) {
                mCurrentAssignedTo = req.getAttribute("login");
            } else {
                mCurrentAssignedTo = bs.mCurrentAssignedTo;
            }
        }

        sWorkingKey = HttpHandler.subst("<SUB sDescription>", req, null);
        String mDescription = req.getAttribute(sWorkingKey);
        // Converts bare line feeds to CRLF when importFixLF is set either on this request or
        // globally.
        if (req.mCurrent.get("importFixLF") != null || ContextManager.getGlobalProperties(0).get("importFixLF") != null) {
            mDescription = mDescription.replaceAll("\n", "\r\n");
        }
        // A new item gets the current time as its entered date, so the date comparisons below
        // always have a value.
        if (bs.mDateEntered == null) {
            bs.mDateEntered = new Date();
        }
        String ed = "";
        String md = "";
        Date dateLastModified = null;
        boolean dateSet = false;
        // toSet becomes the new entry's timestamp; it starts at the item's entered date and is
        // replaced by the entered or modified date columns.
        Date toSet = bs.mDateEntered;
        try {
            sWorkingKey = this.getSearchKey(req, MainMenu.ENTEREDDATE);
            ed = req.getAttribute(sWorkingKey);
            sWorkingKey = this.getSearchKey(req, MainMenu.DATELASTMODIFIED);
            md = req.getAttribute(sWorkingKey);
            if (ed != null && ed.length() > 0) {
                SimpleDateFormat sdf = ModifyBug.getDateFormatInput(up);
                // Random generates a date after the last modification when adding an entry.
                // Initial<date> re-dates the first history entry and the entered date but leaves
                // toSet as it was. Anything else is parsed in the user's input format.
                if (ed.startsWith("Random")) {
                    toSet = getRandomDate(ed, bs.mDateLastModified, addingEntry);
                } else if (ed.startsWith("Initial")) {
                    Date newEd = sdf.parse(ed.substring("Initial".length()));
                    if (bs.mBugHistory != null) {
                        ((BugEntry)bs.mBugHistory.firstElement()).mWhen = newEd;
                        bs.mDateEntered = newEd;
                    }
                } else {
                    toSet = sdf.parse(ed);
                }
                if (toSet != null) {
                    dateSet = true;
                }
            }
            // The modified date becomes the entry time when no entered date was given. When both
            // exist and it differs from the item's entered date, it is kept in dateLastModified
            // for an extra history entry on new items.
            if (md != null && md.length() > 0) {
                SimpleDateFormat sdf = ModifyBug.getDateFormatInput(up);
                Date d;
                if (md.startsWith("Random")) {
                    d = getRandomDate(md, bs.mDateLastModified, addingEntry);
                } else {
                    d = sdf.parse(md);
                }
                if ((!dateSet)) {
                    toSet = d;
                    dateSet = true;
                } else if (!bs.mDateEntered.equals(d)) {
                    dateLastModified = d;
                }
            }
        } catch (Exception e) {
            System.out.println(sWorkingKey + " - " + ed);
            ExceptionHandler.handleException(e);
        }
        if (!dateSet) {
            toSet = new Date();
        }
        // Built before the field values so each change below can be traced on this entry as well
        // as copied onto the struct.
        BugEntry be = new BugEntry(mEnteredBy, mStatus, mCurrentAssignedTo, mDescription, toSet);
        String traceValue = null;
        Date traceDate = null;
        double traceDouble = -1;

        sWorkingKey = this.getSearchKey(req, MainMenu.SUBJECT);
        traceValue = req.getAttribute(sWorkingKey);
        // Each standard text field follows the same pattern: setTraceField returns null for no
        // change, otherwise the value to store, which may be empty for [CLEARED].
        traceValue = setTraceField(bs.mContextId, be, MainMenu.SUBJECT, traceValue, bs.mSubject);
        if (traceValue != null) {
            bs.mSubject = traceValue;
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.PROJECT);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.PROJECT, traceValue, bs.mProject);
        if (traceValue != null) {
            bs.mProject = traceValue;
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.AREA);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.AREA, traceValue, bs.mArea);
        if (traceValue != null) {
            bs.mArea = traceValue;
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.ENVIRONMENT);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.ENVIRONMENT, traceValue, bs.mEnvironment);
        if (traceValue != null) {
            bs.mEnvironment = traceValue;
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.VERSION);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.VERSION, traceValue, bs.mVersion);
        if (traceValue != null) {
            bs.mVersion = traceValue;
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.PRIORITY);
        String pri = req.getAttribute(sWorkingKey);
        // Priority changes only on a valid integer that differs from the current one; a
        // non-numeric or empty cell leaves it untouched.
        try {
            int temp = Integer.parseInt(pri);
            if (temp != bs.mPriority) {
                bs.mPriority = temp;
                be.setTraceField(bs.mContextId, MainMenu.PRIORITY, "" + bs.mPriority);
            }
        } catch (Exception e) {}
        sWorkingKey = this.getSearchKey(req, MainMenu.NOTIFYLIST);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.NOTIFYLIST, traceValue, bs.mNotifyList);
        if (traceValue != null) {
            // The notify list is passed through BugStruct.validateNotifyList before it is stored
            // on the item, while the entry traces the value as imported.
            bs.mNotifyList = BugStruct.validateNotifyList(bs.mContextId, traceValue);
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.REQUESTEDDUEDATE);
        traceValue = req.getAttribute(sWorkingKey);
        // A due date cell may be a Random marker or a date. When SubmitBug.getDate returns null
        // the date is cleared, and a set date is traced as epoch milliseconds text.
        if (traceValue.length() > 0) {
            if (traceValue.startsWith("Random")) {
                traceDate = getRandomDate(traceValue, null, addingEntry);
            } else {
                traceDate = SubmitBug.getDate(req, sWorkingKey, up);
            }
            if (traceDate != null) {
                bs.mRequestedDueDate = (Date)traceDate.clone();
                be.setTraceField(bs.mContextId, MainMenu.REQUESTEDDUEDATE, "" + bs.mRequestedDueDate.getTime());
            } else {
                bs.mRequestedDueDate = null;
                be.setTraceField(bs.mContextId, MainMenu.REQUESTEDDUEDATE, null);
            }
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.ACTUALCOMPLETIONDATE);
        traceValue = req.getAttribute(sWorkingKey);
        if (traceValue.length() > 0) {
            if (traceValue.startsWith("Random")) {
                traceDate = getRandomDate(traceValue, null, addingEntry);
            } else {
                traceDate = SubmitBug.getDate(req, sWorkingKey, up);
            }
            if (traceDate != null) {
                bs.mActualCompletionDate = (Date)traceDate.clone();
                be.setTraceField(bs.mContextId, MainMenu.ACTUALCOMPLETIONDATE, "" + bs.mActualCompletionDate.getTime());
            } else {
                bs.mActualCompletionDate = null;
                be.setTraceField(bs.mContextId, MainMenu.ACTUALCOMPLETIONDATE, null);
            }
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.ESTIMATEDHOURS);
        traceValue = req.getAttribute(sWorkingKey);
        // Hour and percent columns are read through SubmitBug.getDouble and traced only when the
        // number differs from the current one.
        if (traceValue.length() > 0) {
            traceDouble = SubmitBug.getDouble(req, sWorkingKey);
            if (traceDouble != bs.mEstimatedHours) {
                bs.mEstimatedHours = traceDouble;
                be.setTraceField(bs.mContextId, MainMenu.ESTIMATEDHOURS, bs.mEstimatedHours + "");
            }
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.ACTUALHOURS);
        traceValue = req.getAttribute(sWorkingKey);
        if (traceValue.length() > 0) {
            traceDouble = SubmitBug.getDouble(req, sWorkingKey);
            if (traceDouble != bs.mActualHours) {
                bs.mActualHours = traceDouble;
                be.setTraceField(bs.mContextId, MainMenu.ACTUALHOURS, bs.mActualHours + "");
            }
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.PERCENTCOMPLETE);
        traceValue = req.getAttribute(sWorkingKey);
        if (traceValue.length() > 0) {
            traceDouble = SubmitBug.getDouble(req, sWorkingKey);
            if (traceDouble != bs.mPercentComplete) {
                bs.mPercentComplete = traceDouble;
                be.setTraceField(bs.mContextId, MainMenu.PERCENTCOMPLETE, bs.mPercentComplete + "");
            }
        }
        long oldParent = bs.mParent;
        sWorkingKey = this.getSearchKey(req, MainMenu.PARENT);
        // The parent column may hold a plain number or a project-formatted id; any change is
        // traced on the entry.
        long newParent = SubmitBug.getLongOrUniqueId(req, sWorkingKey, "<SUB sColumnParent>");
        if (newParent != oldParent) {
            bs.mParent = newParent;
            be.setTraceField(bs.mContextId, MainMenu.PARENT, "" + bs.mParent);
        }
        if (oldParent > 0 && (oldParent != bs.mParent)) { // Old parent changed; nothing done here
        }
        sWorkingKey = this.getSearchKey(req, MainMenu.ATTACHMENTS);
        traceValue = req.getAttribute(sWorkingKey);
        // Attachments and notes are compared against --, so any other non-empty cell is traced;
        // the files themselves are imported later by populateAttachments.
        traceValue = setTraceField(bs.mContextId, be, MainMenu.ATTACHMENTS, traceValue, "--");
        sWorkingKey = this.getSearchKey(req, MainMenu.NOTES);
        traceValue = req.getAttribute(sWorkingKey);
        traceValue = setTraceField(bs.mContextId, be, MainMenu.NOTES, traceValue, "--");

        ci.getHashtable(ConfigInfo.FIELDS);
        // Every custom field of the track is visited, and its cell is looked up in mCurrent by
        // field name; a null value below means no column supplied it and the field is skipped.
        Hashtable mFields = bm.getFieldTable();
        Enumeration eFieldValues = mFields.elements();
        while(eFieldValues.hasMoreElements()) {
            UserField uf = (UserField)eFieldValues.nextElement();
            // For added entries, fields listed in importIgnoreUpdateFields are skipped; field 12
            // is listed there as 112.
            if (addingEntry && ignoreUpdateFields != null) {
                if (ignoreUpdateFields.contains("" + (uf.mId + 100))) {
                    continue;
                }
            }
            String value = (String)req.mCurrent.get(uf.mName);
            Vector vectorVal = null;

            // Type 11 fields ignore the cell. With ADOBE_IMPORT, the values of fields 15 and 16
            // are built from the row's CINAME and IS_ columns; otherwise the field's own handler
            // supplies the value.
            if (uf.mType == 11) { // Custom fields supply their own import value
                Properties props0 = ContextManager.getGlobalProperties(0);
                if ("1".equals(props0.get("ADOBE_IMPORT"))) {
                    if (uf.mId == 15) {
                        value = adobeSpecialImport15(uf, req, row);
                    } else if (uf.mId == 16) {
                        value = adobeSpecialImport16(uf, req, row);
                    }
                } else {
                    value = uf.getCustomUserField().customGetImportValue(req, bs, be);
                }
            }
            if (value == null) {
                continue;
            }
            // Date fields are stored as epoch milliseconds text; when neither the Random marker
            // nor SubmitBug.getDate yields a date, the original text is kept.
            if (uf.mType == 5 && (!"[CLEARED]".equals(value))) { // Need to change value from date string to long
                Date date = null;
                if (value.startsWith("Random")) {
                    date = getRandomDate(value, null, addingEntry);
                } else {
                    date = SubmitBug.getDate(req, uf.mName, uf.mName, up, "");
                }
                if (date != null) {
                    value = "" + date.getTime();
                }
            }

            boolean mapEvidence = false;
            UserField evidenceField = null;
            Vector evidenceToMap = null;

            // Each id referenced by a type 9 or 10 field is also queued in mAddOtherTrackList,
            // which addInfo passes to processReverseRelationships once the item is stored.
            if ((uf.mType == 9 || uf.mType == 10) && value != null && value.trim().length() > 0 && !("[CLEARED]").equals(value)) { // Relationships are collected and added after the item is stored
                // Related track items may be matched by a custom field value instead of their id
                int relatedFieldUseCustomFieldValue = 0;
                try {
                    // relatedField<id>UseCustomFieldValue names a field of the other track whose
                    // values are matched instead of ids.
                    relatedFieldUseCustomFieldValue = Integer.parseInt((String)ContextManager.getGlobalProperties(req).get("relatedField" + uf.mId + "UseCustomFieldValue"));
                } catch (Exception e) {}
                if (relatedFieldUseCustomFieldValue > 0) {
                    ExceptionHandler.addMessage("Import trying to convert related track ID list with custom field values: " + value); // Debugging for custom field usage
                    Vector customFieldValuesToConvert = new Vector();
                    // Values may be separated by semicolons or commas.
                    StringTokenizer st = new StringTokenizer(value, ";,");
                    while(st.hasMoreTokens()) {
                        String customFieldValue = st.nextToken();
                        customFieldValuesToConvert.add(customFieldValue);
                    }
                    BugManager otherBm = BugManager.getInstance(uf.mOtherTrack);
                    Enumeration e = otherBm.getBugList().elements();
                    String convertedIdList = "";
                    Hashtable prefixVals = new Hashtable();
                    String prefix = HttpHandler.subst("<SUB sRelatedFieldUseCustomFieldValuePrefix1>", req, null);
                    int prefixFieldNum = -1;
                    try {
                        prefixFieldNum = Integer.parseInt(HttpHandler.subst("<SUB sRelatedFieldUseCustomFieldValuePrefixFieldNum>", req, null));
                    } catch (Exception e1) {}
                    int prefixCount = 1;
                    // Reads the pairs Prefix1/PrefixValue1, Prefix2/PrefixValue2 and so on until a
                    // prefix substitutes to an empty string, mapping each prefix-field value to
                    // its prefix text.
                    while (prefix != null && prefix.length() > 0) {
                        try {
                            String prefixValue = HttpHandler.subst("<SUB sRelatedFieldUseCustomFieldValuePrefixValue" + prefixCount + ">", req, null);
                            prefixVals.put(prefixValue, prefix);
                            prefix = HttpHandler.subst("<SUB sRelatedFieldUseCustomFieldValuePrefix" + ++prefixCount + ">", req, null);
                        } catch (Exception ex) {
                            prefix = null;
                        }
                    }
                    // Each other-track item's value, with a prefix added when its prefix field
                    // maps to one, is compared with the wanted values. A matched value is removed,
                    // so the first item wins, and the scan ends once all values are found. With
                    // PrefixValue1 EU and Prefix1 E-, an item whose prefix field is EU and whose
                    // value is 100 matches E-100.
                    while(!customFieldValuesToConvert.isEmpty() && e.hasMoreElements()) {
                        BugStruct otherBs = (BugStruct)e.nextElement();
                        String otherValue = (String)otherBs.getUserField(relatedFieldUseCustomFieldValue);
                        if (prefixFieldNum > 0) {
                            String prefixValue = (String)otherBs.getUserField(prefixFieldNum);
                            String prefixForBs = (String)prefixVals.get(prefixValue);
                            if (prefixForBs != null) {
                                otherValue = prefixForBs + otherValue;
                            }
                        }
                        if (customFieldValuesToConvert.contains(otherValue)) {
                            convertedIdList += otherBs.mId + " ";
                            customFieldValuesToConvert.remove(otherValue);
                        }
                    }
                    if (convertedIdList.length() > 0) {
                        ExceptionHandler.addMessage("Import converted related track ID list with custom field values: " + convertedIdList + "/" + value); // Debugging for custom field usage
                        // If any value converts, the cell becomes the space-separated id list and
                        // unmatched values are dropped; if none converts, the original text is
                        // kept.
                        value = convertedIdList;
                    }
                }
                int importMappingField = 0;
                int importEvidenceField = 0;
                try {
                    // Evidence mapping applies only when importMappingField and
                    // importEvidenceField both parse as positive ids and this field is the mapping
                    // field.
                    importMappingField = Integer.parseInt((String)ContextManager.getGlobalProperties(req).get("importMappingField"));
                    importEvidenceField = Integer.parseInt((String)ContextManager.getGlobalProperties(req).get("importEvidenceField"));
                } catch (Exception e) {}
                mapEvidence = importMappingField > 0 && importEvidenceField > 0 && (importMappingField == uf.mId);
                if (mapEvidence) {
                    evidenceField = bm.getField(importEvidenceField);
                }
                if (mAddOtherTrackList == null) {
                    mAddOtherTrackList = new Vector();
                }
                // Ids are split on whitespace, so each id in the list queues one relationship.
                StringTokenizer st = new StringTokenizer(value);
                while(st.hasMoreElements()) {
                    String nextId = st.nextToken();
                    mAddOtherTrackList.addElement(new OtherTrackItemStruct(uf.mOtherTrack, uf.mOtherTrackField, nextId));
                    if (mapEvidence) {
                        try {
                            // Each referenced id is looked up in this track. Its evidence list is
                            // copied, without duplicates, both into the queue and into the entry's
                            // evidence field. A failed lookup is logged and that id contributes no
                            // evidence.
                            Long mappedControlId = Long.parseLong(nextId);
                            BugStruct mappedControl = bm.getBugFromBugTable(mappedControlId);
                            String evidenceList = (String)mappedControl.getUserField(importEvidenceField);
                            if (evidenceList != null) {
                                if (evidenceToMap == null) {
                                    evidenceToMap = new Vector();
                                }
                                StringTokenizer st2 = new StringTokenizer(evidenceList);
                                while(st2.hasMoreElements()) {
                                    String nextEvidenceId = st2.nextToken();
                                    if (!evidenceToMap.contains(nextEvidenceId)) {
                                        evidenceToMap.add(nextEvidenceId);
                                        mAddOtherTrackList.addElement(new OtherTrackItemStruct(evidenceField.mOtherTrack, evidenceField.mOtherTrackField, nextEvidenceId));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                }
            }
            // Currency number fields accept a plain number first, then a formatted amount via
            // UserField.parseCurrencyValue. Either way the value is rewritten as a plain double
            // such as 1234.5. An unreadable non-blank cell is logged as a warning and still stored
            // as text.
            if (uf.mType == 4 && uf.mCurrency) {
                Double test = 0.0D;
                boolean changed = false;
                try {
                    test = Double.parseDouble(value);
                    changed = true;
                } catch (Exception e) {}
                if (!changed) {
                    try {
                        Number result = UserField.parseCurrencyValue(req, value);
                        test = result.doubleValue();
                        changed = true;
                    } catch (Exception e) {}
                }
                if (changed) {
                    value = "" + test;
                } else if (logErrors) {
                    if (value != null && !"".equals(value.trim())) {
                        confirmString.append("Warning: row " + row + " not able to import value \"" + value + "\" for Currency type Number field " + uf.mName + "<br>\n");
                    }
                }
            }
            // With importMultiselectXO<id> set, the cell is a mask read position by position
            // against the list keys, in the order uf.mList.keys() yields them. Keys A, B, C with
            // XOX select A and C. A mask shorter than the key list throws, the vector is dropped
            // and the raw text is stored instead.
            if (uf.mType == 2 && uf.mMultiSelect && (ContextManager.getGlobalProperties(req).get("importMultiselectXO" + uf.mId) != null)) { // Multi-list import with XO translation
                if (value.length() > 0) {
                    vectorVal = new Vector();
                    try {
                        int count = 0;
                        Enumeration e = uf.mList.keys();
                        while(e.hasMoreElements()) {
                            String listVal = (String)e.nextElement();
                            if (value.charAt(count) == 'X') {
                                vectorVal.add(listVal);
                            }
                            count++;
                        }
                    } catch (Exception ex) {
                        vectorVal = null;
                    }
                }
            } else if (uf.mType == 2 && uf.mMultiSelect) { // Comma-separated vector of options for this column
                value = value.trim();
                // A comma anywhere after the first character turns the cell into a vector through
                // Util.string2Vector. The vector is set immediately, and the remaining steps,
                // including evidence mapping, are skipped for this field.
                if (value.length() > 0 && value.indexOf(",") > 0) {
                    vectorVal = new Vector();
                    vectorVal = Util.string2Vector(value, ",");
                    be.setUserField(uf, vectorVal);
                    continue;
                }
            }
            // The three type 3 options apply in order: CRLF conversion, appending to the existing
            // text after a CRLF, then the importAnritsuTextarea reshaping.
            if (uf.mType == 3 && (req.mCurrent.get("importFixLF") != null || ContextManager.getGlobalProperties(0).get("importFixLF") != null)) {
                value = value.replaceAll("\n", "\r\n");
            }
            if (uf.mType == 3 && ContextManager.getGlobalProperties(0).get("importAppend") != null) {
                String oldvalue = (String)bs.getUserField(uf);
                if ((oldvalue != null) && (oldvalue.length() != 0)) {
                    value = oldvalue + "\r\n" + value;
                }
            }
            if (uf.mType == 3 && ContextManager.getGlobalProperties(0).get("importAnritsuTextarea") != null) {
                // Runs of two or more spaces become line breaks, then more than two consecutive
                // breaks collapse to two, so a, three spaces, b becomes a, CRLF, b.
                value = value.replaceAll(" {2,}", "\r\n");
                value = value.replaceAll("(\r\n){3,}", "\r\n\r\n");
            }
            if (vectorVal != null) {
                be.setUserField(uf, vectorVal);
            } else if (value != null && value.length() > 0) {
                if (value.equals("[CLEARED]")) {
                    value = "";
                }
                be.setUserField(uf, value);
            }

            if (mapEvidence && (evidenceToMap != null)) {
                ExceptionHandler.addMessage("Mapped evidence: " + evidenceToMap); // Debugging for mapping evidence use
                StringBuffer evidenceString = new StringBuffer();
                for(int i = 0; i < evidenceToMap.size(); i++) {
                    evidenceString.append(evidenceToMap.get(i) + " ");
                }
                be.setUserField(evidenceField, evidenceString.toString());
            }
        }
        // With importUniqueEntryDate, an entry dated before the last modification time t, or less
        // than one second after it, is pushed later: an entry at t+400 ms moves to t+1400 ms and
        // one before t moves to t+1000 ms. This keeps entries sorting strictly after the last
        // modification.
        boolean whenBeforeDLM = bs.mDateLastModified != null && be.mWhen.before(bs.mDateLastModified);
        if (ContextManager.getGlobalProperties(0).get("importUniqueEntryDate") != null && bs.mDateLastModified != null) {
            if (whenBeforeDLM || (be.mWhen.getTime() - bs.mDateLastModified.getTime() < 1000)) { // When time close to DLM date, make entry date bigger than DLM date so date sortable
                if (whenBeforeDLM) {
                    be.mWhen = new Date(bs.mDateLastModified.getTime());
                }
                be.mWhen.setTime(be.mWhen.getTime() + 1000);
            }
        }
        // In the row pass of a background import, an added entry is queued on the thread under its
        // item id and row. In the thread's writing pass, every queued entry for this item is added
        // in order and the entry built in this call is not. Otherwise the single entry is added
        // directly.
        if ((ict != null) && addingEntry && !(ict.mWritingBs)) {
            ict.addBugEntryForImport(bs.mId, row, be);
        } else if ((ict != null) && ict.mWritingBs) { // Write all bug entries to the bug struct for final storage
            Vector v = (Vector)ict.mBugsImportingEntries.get("" + bs.mId);
            for(int i = 0; i < v.size(); i++) {
                bs.addBugEntry((BugEntry)v.get(i));
            }
        } else {
            bs.addBugEntry(be);
        }
        // An extra entry at the modified date is added only for new items, and with an Entry ID
        // column only when the history already holds as many entries as the item declares.
        if (((numEntries < 0) || bs.mBugHistory.size() == numEntries) && (!addingEntry) && dateLastModified != null) { // Add separate entry for DLM
            BugEntry be2 = new BugEntry(mEnteredBy, mStatus, mCurrentAssignedTo, "", dateLastModified);
            bs.addBugEntry(be2);
        }
        // Storage is deferred only for added entries while a background import is still in its
        // queueing pass.
        if ((ict == null) || !addingEntry || ict.mWritingBs) {
            bm.storeBug(bs);
            bs.updateCalculatedFields();
        }
        return(project != null);
    }
    /**
     * Returns a new vector of header names with a leading [H] removed, so [H]Status becomes Status
     * and historical columns match the same fields as normal ones.
     */
    public Vector stripHistoricalPrefix(Vector headers) {
        Vector ret = new Vector();
        for(int i = 0; i < headers.size(); i++) { // Strip out the historical prefix for import checking
            String h = (String)headers.elementAt(i);
            if ((h.indexOf("[H]") == 0)) {
                h = h.substring("[H]".length());
            }
            ret.addElement(h);
        }
        return ret;
    }
    /**
     * Copies one row into req.mCurrent, keyed by header. Each cell is cleaned by
     * fieldValueQuickFix and checked by fieldValueCheck; NULL removes the key, unknown headers are
     * warned about, and columns past the end of a short row are removed. Values from earlier rows
     * stay in mCurrent unless overwritten or removed, which lets importUseLastNonBlankValue carry
     * the last non-blank value forward.
     */
    public void populateRequest(Request req, Vector vHeaderRow, Vector vRow, boolean entry) {
        String sHeader = null;
        String sValue = null;
        Hashtable skippedHeaders = (Hashtable)req.mCurrent.get("skippedHeaders");
        boolean useLastNonBlankValue = (ContextManager.getGlobalProperties(0).get("importUseLastNonBlankValue") != null);
        for (int h = 0; h < vHeaderRow.size(); h++) {
            sHeader = (String)vHeaderRow.elementAt(h);
            if (h < vRow.size()) {
                sValue = (String)vRow.elementAt(h);
                sValue = fieldValueQuickFix(req, sHeader, sValue);
                fieldValueCheck(req, sHeader, sValue);
                if ("NULL".equals(sValue)) {
                    int entryColumn = vHeaderRow.indexOf("Entry ID");
                    // NULL clears a column only when there is no Entry ID column or this row's
                    // Entry ID is 1, so only the row that creates the item can remove values.
                    if (entryColumn < 0 || (entryColumn < vRow.size() && "1".equals(vRow.elementAt(entryColumn)))) { //Don't set when on an entry row other that the first
                        req.mCurrent.remove(sHeader);
                    }
                } else if (!mPossibleHeaderValues.contains(sHeader) && !"Entry ID".equals(sHeader)) {
                        // skippedHeaders is shared through mCurrent for the whole import, so each
                        // unknown header is warned about at most once, and a blank header name
                        // never produces a warning.
                        if (sHeader.length() > 0 && (skippedHeaders == null || (skippedHeaders.get(sHeader) == null))) {
                            if (skippedHeaders != null) {
                                skippedHeaders.put(sHeader, "1"); // Warn only once per header
                            }
                            confirmString.append("<b><SUB sConfirmWARNING>: [" + sHeader + "] <SUB sColumnSkipped></b><BR>\n");
                        }
                } else {
                    // With importUseLastNonBlankValue, an empty cell leaves the previous row's
                    // value in place instead of blanking it.
                    if (!(sValue.length() == 0 && useLastNonBlankValue)) { //Process to keep last non-blank
                        req.mCurrent.put(sHeader, sValue);
                    }
                }
            } else {
                req.mCurrent.remove(sHeader);
            }
        }
    }
    /**
     * Imports all data rows and then, for background imports, writes the queued entries. Before
     * the loop it reads the multi-track settings for context ids 0 to 9 and the
     * update-only-if-field-matches setting. In the loop each row may first create linked items in
     * other tracks, is checked for duplicates or matched to an existing item, and is then
     * imported, with each Entry ID group handled as one item.
     */
    public void addInfo(Request req) {
        String sHeader = "";
        String sValue = "";
        Vector vHeaderRow = (Vector)mRows.elementAt(0);
        // Headers lose their [H] prefix so that name-based field lookups also work for historical
        // columns.
        vHeaderRow = stripHistoricalPrefix(vHeaderRow);
        String user = req.getAttribute("login");
        int entryId = vHeaderRow.indexOf("Entry ID");
        BugManager bm = ContextManager.getBugManager(req);
        Hashtable skippedHeaders = new Hashtable();
        UserField skipDuplicatesField = null;
        int updateOnlyIfFieldMatches = -1;
        UserField updateOnlyIfFieldMatchesUf = null;
        try {
            // The property names a field as id plus 100, so 107 selects field 7; with 100 or less
            // no field is selected and the matching step does nothing.
            updateOnlyIfFieldMatches = Integer.parseInt((String)ContextManager.getGlobalProperties(0).get("importUpdateOnlyIfFieldMatches"));
            if (updateOnlyIfFieldMatches > 100) {
                updateOnlyIfFieldMatchesUf = bm.getField(updateOnlyIfFieldMatches - 100);
            }
        } catch (Exception e) {}
        Hashtable importMultiTrackCreatedItems = new Hashtable();
        Hashtable importMultiTrackUniqueFields = new Hashtable();
        mImportMultiTrackFieldNames = new Hashtable();
        mImportMultiTrackLinkToCreatedItems  = new Hashtable();
        Hashtable importMultiTrackCreateSetsByValue = new Hashtable();
        for(int i = 0; i < 10; i++) {
            // importMultiTrackFieldNames<i> lists the headers imported into track i, and
            // importMultiTrackLinkToCreatedItems<i> lists the tracks whose newly created items
            // track i links to. The unique field and the create-sets option are read from track
            // i's own properties.
            String importMultiTrackFieldNames = ContextManager.getGlobalProperties(req).getProperty("importMultiTrackFieldNames" + i);
            String importMultiTrackLinkToCreatedItems = ContextManager.getGlobalProperties(req).getProperty("importMultiTrackLinkToCreatedItems" + i);
            String importMultiTrackUniqueField = null;
            if (importMultiTrackFieldNames != null) {
                StringTokenizer st = new StringTokenizer(importMultiTrackFieldNames, ",");
                Vector v = new Vector();
                while(st.hasMoreTokens()) {
                    v.add(st.nextToken());
                }
                // Builds a header vector aligned with the row: listed names keep their position
                // and every other column becomes blank, so only the listed columns reach field
                // names in the other track's request.
                Vector v2 = new Vector();
                for(int h = 0; h < vHeaderRow.size(); h++) {
                    Object next = vHeaderRow.get(h);
                    if (v.contains(next)) {
                        v2.add(next);
                    } else {
                        v2.add("");
                    }
                }
                mImportMultiTrackFieldNames.put("" + i, v2);
                importMultiTrackUniqueField = ContextManager.getGlobalProperties(i).getProperty("importMultiTrackUniqueField");
                // With importMultiTrackCreateSetsByValue, rows sharing a unique-field value reuse
                // the item created for the first such row instead of searching the track.
                if (ContextManager.getGlobalProperties(i).getProperty("importMultiTrackCreateSetsByValue") != null) {
                    importMultiTrackCreateSetsByValue.put("" + i, new Hashtable());
                }
            }
            if (importMultiTrackLinkToCreatedItems != null) {
                StringTokenizer st = new StringTokenizer(importMultiTrackLinkToCreatedItems, ",");
                Vector v = new Vector();
                while(st.hasMoreTokens()) {
                    v.add(st.nextToken());
                }
                mImportMultiTrackLinkToCreatedItems.put("" + i, v);
            }
            if (importMultiTrackUniqueField != null) {
                try {
                    BugManager otherBm = ContextManager.getBugManager(i);
                    UserField uf = otherBm.getField(Integer.parseInt(importMultiTrackUniqueField));
                    importMultiTrackUniqueFields.put("" + i, uf);
                } catch(Exception e) {}
            }
        }
        int percentComplete = 0;
        int statusStep = 10;
        // Row-count messages go out every 10 rows, every 50 for more than 1000 lines and every 100
        // for more than 5000.
        if (mLineCount > 1000) { // Report progress less often for large imports
            statusStep = 50;
        }
        if (mLineCount > 5000) {
            statusStep = 100;
        }
        for(int row = 1; row < mLineCount; row++) {
           try {
               if (row % statusStep == 0) {
                   bm.addDataImportMessage(user, "Processed " + row + "/" + mLineCount + " rows");
               }
               // A percentage goes out only when the floor value exceeds the last one by more than
               // one. With 200 lines, row 6 reports 3 and the next report comes at row 10 with 5.
               double newPercentComplete = Math.floor(((double)row / mLineCount) * 100);
               if (newPercentComplete > (percentComplete + 1)) {
                  percentComplete = (int)newPercentComplete;
                   bm.addDataImportMessage(user, "%" + percentComplete);
               }
               long submitStart = System.currentTimeMillis();
               long submitNext = 0;
               long submitLast = submitStart;
               StringBuffer submitLog = new StringBuffer();
               int submitCount = 0;
               final String submitPrefix = "import row:" + row;

               // Cleared for every row so relationships queued for one row are never applied to
               // another.
               mAddOtherTrackList = null;
               Vector vRow = (Vector)mRows.elementAt(row);
               // Rows that are empty or contain only empty cells are logged as skipped.
               if (vRow.size() == 0) {
                   confirmString.append("<SUB sAddingRow> [" + row + "] -> Skipped blank row<BR>\n");
               } else {
                   boolean foundVal = false;
                   for(int i = 0; i < vRow.size(); i++) {
                      String s = (String)vRow.get(i);
                      if (s.length() > 0) {
                         foundVal = true;
                         break;
                      }
                   }
                   if (!foundVal) {
                      confirmString.append("<SUB sAddingRow> [" + row + "] -> Skipped blank row<BR>\n");
                   } else {
                      int origRow = -1;
                      int numEntries = -1;
                      // A row carrying Entry ID N above 1 starts a group of N rows numbered N down
                      // to 1. row jumps to the row with Entry ID 1, which creates the item, and
                      // the rows above it are replayed later as added entries. An Entry ID larger
                      // than N inside a group, or an unreadable one, ends the whole import.
                      if (entryId >= 0) {
                         try {
                            numEntries = Integer.parseInt((String)vRow.elementAt(entryId));
                            if (numEntries > 1) {
                               origRow = row;
                               int currentEntry = numEntries;
                               while(currentEntry > 1) { // Move to the last entry row of this item
                                  row++;
                                  vRow = (Vector)mRows.elementAt(row);
                                  currentEntry = Integer.parseInt((String)vRow.elementAt(entryId));
                                  if (currentEntry > numEntries) {
                                     confirmString.append("Error: Entry ID column of import file out of order on line " + row + "?");
                                     return;
                                  }
                               }
                            }
                         } catch (Exception ex) {
                            confirmString.append("Error reading Entry ID import file on line " + row + "!  Check Exception Log for details.");
                            ExceptionHandler.handleException(ex);
                            return;
                         }
                      }
                      Properties props0 = ContextManager.getGlobalProperties(0);
                      // With ADOBE_IMPORT, row 1 is not data, because adobeSpecialImport15 and
                      // adobeSpecialImport16 read their column names from it.
                      if ("1".equals(props0.get("ADOBE_IMPORT"))) { // Adobe imports skip the first data row
                         if (row == 1) {
                            continue; // with next row
                         }
                      }

                      // First, import in the tracks that we'll be needing to create items for in this track item
                      Vector tracksToCreateItemsIn = (Vector)mImportMultiTrackLinkToCreatedItems.get("" + bm.mContextId);
                      // Tracks in this track's link list are handled first, in listed order, so
                      // the ids of their new items can fill relationship fields of later tracks
                      // and of this row's own item.
                      for(int i = 0; tracksToCreateItemsIn != null && i < tracksToCreateItemsIn.size(); i++) {
                         try {
                            int otherTrackId = Integer.parseInt("" + tracksToCreateItemsIn.get(i));
                            BugManager otherBm = ContextManager.getBugManager(otherTrackId);
                            Vector relatedFieldsToImport = (Vector)mImportMultiTrackFieldNames.get("" + otherTrackId);
                            // Get, update or create bug for import fields in other track
                            if (relatedFieldsToImport != null) {
                               // Each other track gets its own temporary request for that context,
                               // filled from the same row through the aligned header vector.
                               Request tempReq = DashboardComponent.getTempRequestForContext(req, otherTrackId);
                               tempReq.mCurrent.put("skippedHeaders", skippedHeaders); // Save the skipped headers
                               populateRequest(tempReq, relatedFieldsToImport, vRow, false);
                               BugStruct bs = new BugStruct(otherTrackId);
                               UserField uniqueField = (UserField)importMultiTrackUniqueFields.get("" + otherTrackId);
                               Hashtable importSets = (Hashtable)importMultiTrackCreateSetsByValue.get("" + otherTrackId);
                               String parentForSet = null;
                               String parentForSetVal = null;
                               // With create-sets, a value already seen in this import reuses that
                               // item, and a new value is remembered until its item exists.
                               // Without create-sets, the track is filtered for an item, open or
                               // closed, holding the value. With no match, a fresh struct creates
                               // an item.
                               if (uniqueField != null) {
                                  FilterStruct fs = new FilterStruct(otherTrackId);
                                  String val = (String)tempReq.mCurrent.get(uniqueField.mName);
                                  if (val != null && val.length() > 0) {
                                     if (importSets != null) {
                                        parentForSet = (String)importSets.get(val);
                                        if (parentForSet != null) {
                                           try {
                                              BugStruct parentBsForSet = otherBm.getBugFromBugTable(Long.parseLong(parentForSet));
                                              if (parentBsForSet != null) {
                                                 bs = parentBsForSet;
                                              } else {
                                                 // The remembered item is missing, so the value will
                                                 // be mapped again to the item created for this row.
                                                 ExceptionHandler.addMessage("Multi-track import: missing parent item when creating set for track " + i);
                                                 parentForSetVal = val;
                                              }
                                           } catch (Exception ex) {
                                               ExceptionHandler.handleException(ex);
                                           }
                                        } else {
                                           parentForSetVal = val;
                                        }
                                     } else {
                                        fs.mHideClosed = false; // Allow closed bugs to be updated
                                        Vector v = new Vector();
                                        v.add(val);
                                        fs.setUserField(uniqueField, v);
                                        Hashtable passed = fs.filterBugs(otherBm.getBugList().elements(), tempReq, null);
                                        if (!passed.isEmpty()) {
                                           bs = (BugStruct)passed.elements().nextElement();
                                        }
                                     }
                                  }
                               }
                               // Now set the relationship fields relating to items created in other tracks
                               Vector linkToCreatedOtherTrackItems = (Vector)mImportMultiTrackLinkToCreatedItems.get("" + otherTrackId);
                               if (linkToCreatedOtherTrackItems != null) {
                                  // For each track this one links to, that track's most recently
                                  // created item is appended to the first matching type 9 field
                                  // found, unless already listed. importMultiTrackCreatedItems
                                  // keeps ids across rows, so a row that created no item in that
                                  // track reuses the last one.
                                  for(int otherTracksIndex = 0; otherTracksIndex < linkToCreatedOtherTrackItems.size(); otherTracksIndex++) {
                                     String otherTrack = (String)linkToCreatedOtherTrackItems.get(otherTracksIndex);
                                     String otherTrackItemId = (String)importMultiTrackCreatedItems.get(otherTrack);
                                     Hashtable fields = ContextManager.getBugManager(otherTrackId).getFldList();
                                     Enumeration e = fields.elements();
                                     while(e.hasMoreElements()) {
                                        UserField uf = (UserField)e.nextElement();
                                        if (uf.mType == 9 && ("" + uf.mOtherTrack).equals(otherTrack)) {
                                           String current = null;
                                           if (bs.mUserFields != null) {
                                               current = (String)bs.getUserField(uf.mId);
                                           }
                                           if (current != null) {
                                               StringTokenizer st = new StringTokenizer(current, " ");
                                               boolean found = false;
                                               while(st.hasMoreTokens()) {
                                                  if (st.nextToken().equals(otherTrackItemId)) {
                                                     found = true;
                                                     break;
                                                  }
                                               }
                                               if (!found) {
                                                  current += " " + otherTrackItemId;
                                               }
                                           } else {
                                              current = otherTrackItemId;
                                           }
                                           tempReq.mCurrent.put(uf.mName, current);
                                           break; // Done with list
                                        }
                                     }
                                  }
                               }
                               submitNext = System.currentTimeMillis();
                               Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                               submitLast = submitNext;
                               // A struct with an id takes the added-entry path in
                               // populateImportedBugStruct, while a fresh one creates an item.
                               populateImportedBugStruct(bs, tempReq, row, numEntries);
                               submitNext = System.currentTimeMillis();
                               Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                               submitLast = submitNext;
                               long nextBugCount = otherBm.getBugIdNoIncrement();
                               // Keeps the track's id counter above imported ids: with next id 50,
                               // importing id 57 sets it to 58.
                               if (bs.mId >= nextBugCount) { // Keep the next bug id beyond the imported id
                                   otherBm.setBugId(bs.mId + 1);
                               }
                               // Recorded per track id so later tracks and this row's own item can
                               // link to it.
                               importMultiTrackCreatedItems.put("" + otherTrackId, bs.mId + "");
                               confirmString.append("<SUB sAddingRow> [" + row + "] -> Created " + bs.mId + " in track " + otherTrackId + "<BR>\n");
                               // A new create-sets value now maps to the item just created.
                               if (parentForSetVal != null) {
                                  importSets.put(parentForSetVal, bs.mId + "");
                               }
                               // Reverse relationships queued while importing the other-track item
                               // are applied in that track, then cleared before this row's own
                               // import.
                               if (mAddOtherTrackList != null) {
                                   SubmitBug.processReverseRelationships(tempReq, otherBm, bs, mAddOtherTrackList, new Vector());
                                   mAddOtherTrackList = null;
                               }
                            }
                         } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                         }
                      }
                      submitNext = System.currentTimeMillis();
                      Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                      submitLast = submitNext;
                      req.mCurrent.put("skippedHeaders", skippedHeaders); // Save the skipped headers
                      // This track's values are filled after the other tracks are processed, so
                      // the link ids written below override any cell for those relationship
                      // fields.
                      populateRequest(req, vHeaderRow, vRow, false);
                      submitNext = System.currentTimeMillis();
                      Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                      submitLast = submitNext;
                      confirmString.append("<SUB sAddingRow> [" + row + "]<BR>\n");
                      BugStruct bs = new BugStruct(bm.mContextId);
                      // Now set the relationship fields for the items created in other tracks
                      Vector linkToCreatedOtherTrackItems = (Vector)mImportMultiTrackLinkToCreatedItems.get("" + bm.mContextId);
                      // Every type 9 field of this track that points at a linked track receives
                      // that track's latest created id, replacing the cell value rather than
                      // appending to it.
                      if (linkToCreatedOtherTrackItems != null) {
                         for(int i = 0; i < linkToCreatedOtherTrackItems.size(); i++) {
                            String otherTrack = (String)linkToCreatedOtherTrackItems.get(i);
                            String otherTrackItemId = (String)importMultiTrackCreatedItems.get(otherTrack);
                            Hashtable fields = bm.getFldList();
                            Enumeration e = fields.elements();
                            while(e.hasMoreElements()) {
                               UserField uf = (UserField)e.nextElement();
                               if (uf.mType == 9 && ("" + uf.mOtherTrack).equals(otherTrack)) {
                                  req.mCurrent.put(uf.mName, otherTrackItemId);
                               }
                            }
                         }
                      }
                      // Look for duplicate contacts
                      String yonaLoveImportContactFieldName = (String)ContextManager.getGlobalProperties(0).get("yonaLoveImport");
                      String yonaLoveImportLinkedFieldName = (String)ContextManager.getGlobalProperties(0).get("yonaLoveImportLinked");
                      // yonaLoveImport names a field of track 2 that holds contact names; the
                      // row's contact is normalised and searched there. With yonaLoveImportLinked
                      // set, the match's id goes into that field, and the first non-empty of
                      // Street Address and Address 2 to 5 becomes the street address. Without
                      // yonaLoveImportLinked, a row whose contact already exists is skipped.
                      if (yonaLoveImportContactFieldName != null) {
                         if (skipDuplicatesField == null) {
                            skipDuplicatesField = BugManager.getInstance(2).getField(yonaLoveImportContactFieldName);
                         }
                         if (skipDuplicatesField != null) {
                            String contact = (String)req.mCurrent.get(skipDuplicatesField.mName);
                            contact = getYonaLoveContactName(contact); // Get generic contact name
                            req.mCurrent.put(yonaLoveImportContactFieldName, contact);
                            FilterStruct fs = new FilterStruct(2);
                            Vector v = new Vector(1);
                            v.add(contact);
                            fs.setUserField(skipDuplicatesField, v);
                            Hashtable passed = fs.filterBugs(ContextManager.getBugManager(2).getBugList().elements(), req, null);
                            if (yonaLoveImportLinkedFieldName != null) {
                               if (passed.isEmpty()) {
                                  confirmString.append("Row [" + row + "]: No link for <SUB sBug> - \"" + contact + "\" does not exist?<BR>\n");
                               } else {
                                  Enumeration matched = passed.elements();
                                  BugStruct linkedBs = (BugStruct)matched.nextElement();
                                  // Among several matches, the first exact match wins; otherwise
                                  // the last item enumerated is used.
                                  while(matched.hasMoreElements() && !contact.equals(linkedBs.getUserField(skipDuplicatesField))) {
                                     linkedBs = (BugStruct)matched.nextElement();
                                  }
                                  req.mCurrent.put(yonaLoveImportLinkedFieldName, "" + linkedBs.mId);
                                  String temp = req.getAttribute("Street Address");
                                  // Walks Address 2 through Address 5 until one is non-empty.
                                  for(int c = 2; temp.length() == 0 && c <= 5; temp = req.getAttribute("Address " + c++));
                                  if (temp.length() == 0) {
                                     confirmString.append("Row [" + row + "]: no address found for <SUB sBug>?<BR>\n");
                                  }
                                  req.mCurrent.put("Street Address", temp);
                               }
                            } else {
                               if (!passed.isEmpty()) {
                                  confirmString.append("Skipped row [" + row + "]: <SUB sBug> record for \"" + contact + "\" already exists<BR>\n");
                                  continue;
                               }
                            }
                         }
                      }
                      // Update-only mode: the row must match exactly one existing item, open or
                      // closed, by the configured field. That item is loaded, so the row becomes
                      // an added entry; a row with no match, or with no single exact match, is
                      // skipped.
                      if (updateOnlyIfFieldMatches > 0) {
                         FilterStruct fs = new FilterStruct(bm.mContextId);
                         fs.mHideClosed = false; // Allow closed bugs to be updated
                         if (updateOnlyIfFieldMatches >= 100) {
                            if (updateOnlyIfFieldMatchesUf != null) {
                               String ufValue = (String)req.mCurrent.get(updateOnlyIfFieldMatchesUf.mName);
                               if (ufValue != null && ufValue.length() > 0) {
                                  Vector v = new Vector();
                                  v.add(ufValue);
                                  fs.setUserField(updateOnlyIfFieldMatchesUf, v);
                                  Hashtable passed = fs.filterBugs(bm.getBugList().elements(), req, null);
                                  if (passed.size() > 1) { // Several matches: accept one only if field 50 matches exactly
                                     BugStruct found = null;
                                     Enumeration e = passed.elements();
                                     while(e.hasMoreElements()) {
                                        BugStruct test = (BugStruct)e.nextElement();
                                        if (ufValue.equals(test.getUserField(50))) {
                                           if (found != null) {
                                              found = null; // More than one exact match, can't prefer one
                                              break;
                                           }
                                           found = test;
                                        }
                                     }
                                     if (found == null) {
                                        confirmString.append("Skipped row [" + row + "]: multiple <SUB sBug>s match \"" + ufValue + "\"<BR>\n");
                                        continue;
                                     }
                                     passed.clear();
                                     passed.put(found.mId, found);
                                  }
                                  if (passed.size() == 0) {
                                     confirmString.append("Skipped row [" + row + "]: no existing <SUB sBug> match for \"" + ufValue + "\"<BR>\n");
                                     continue;
                                  } else {
                                     BugStruct matchedBs = (BugStruct)passed.elements().nextElement();
                                     try {
                                        bs = bm.getFullBug(matchedBs.mId);
                                     } catch (Exception ex) {
                                        ExceptionHandler.handleException(ex);
                                        continue;
                                     }
                                  }
                               }
                            }
                         }
                      }
                      submitNext = System.currentTimeMillis();
                      Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                      submitLast = submitNext;
                      try {
                         // After the item is stored, its attachments are imported, queued
                         // relationships are applied in reverse and the id counters are moved past
                         // the imported id.
                         boolean unique = populateImportedBugStruct(bs, req, row, numEntries);
                         populateAttachments(bs, req);
                         if (mAddOtherTrackList != null) {
                            SubmitBug.processReverseRelationships(req, bm, bs, mAddOtherTrackList, new Vector());
                            mAddOtherTrackList = null;
                         }
                         Project proj = bm.getProject(bs.mProject);
                         // Projects with unique ids keep their own counter, which rises by one for
                         // each import at or beyond its next id; otherwise the track-wide counter
                         // is set to the imported id plus one.
                         if (proj != null && proj.mUniqueId) {
                            long nextBugCount = proj.getNextIdNoIncrement();
                            if (!unique && (bs.mId >= nextBugCount)) { // Keep the next project id beyond the imported id
                               proj.mCount++;
                               proj.storeProject();
                            }
                         } else { // Else by default get nextId
                            long nextBugCount = bm.getBugIdNoIncrement();
                            if (!unique && (bs.mId >= nextBugCount)) { // Keep the next bug id beyond the imported id
                                bm.setBugId(bs.mId + 1);
                            }
                         }
                      } catch (SelroriaDataAccessException adae) {
                         // A data access failure stops the whole import, while a number format
                         // error is logged with the column held in sWorkingKey and the next row
                         // continues.
                         ExceptionHandler.handleException(adae);
                         confirmString.append(bm.getDataAccessError());
                         return;
                      } catch (NumberFormatException nfe) {
                         confirmString.append("Error - " + nfe + " : column [" + sWorkingKey + "]<BR>\n");
                      } catch (Exception e) {
                         ExceptionHandler.handleException(e);
                      }
                      confirmString.append("<SUB sAddingRow> [" + row + "] -> " + bs.mId + "<BR>\n");
                      int currentRow = row;
                      // Replays the group's remaining rows upward from the creating row, so
                      // entries are added oldest first. For Entry IDs 3, 2, 1 in rows 5 to 7, row
                      // 7 creates the item and rows 6 and 5 add entries 2 and 3.
                      if (origRow >= 0) {
                         while(row > origRow) {
                            row--;
                            vRow = (Vector)mRows.elementAt(row);
                            populateRequest(req, vHeaderRow, vRow, true);
                            try {
                               populateImportedBugStruct(bs, req, row, numEntries);
                               if (mAddOtherTrackList != null) {
                                  SubmitBug.processReverseRelationships(req, bm, bs, mAddOtherTrackList, new Vector());
                                  mAddOtherTrackList = null;
                               }
                            } catch (SelroriaDataAccessException adae) {
                               ExceptionHandler.handleException(adae);
                               confirmString.append(bm.getDataAccessError());
                               return;
                            } catch (NumberFormatException nfe) {
                               confirmString.append("Error - " + nfe + " : column [" + sWorkingKey + "]<BR>\n");
                            } catch (Exception e) {
                               ExceptionHandler.handleException(e);
                            }
                            confirmString.append("<SUB sAddingRow> [" + row + "] -> " + bs.mId + " (" + "Entry ID" + " " + vRow.elementAt(entryId) + ")<BR>\n");
                         }
                      }
                      // Restores row to the last row of the group so the loop resumes after it.
                      row = currentRow;
                      submitNext = System.currentTimeMillis();
                      Util.logTimeToProcess(submitLog, submitPrefix, submitCount++, submitStart, submitLast, submitNext);
                      submitLast = submitNext;
                   }
               }
           } catch (Exception ex) {
                // Any other failure marks only this row as an error and flags the background
                // thread, if there is one, and the loop continues.
                ExceptionHandler.handleException(ex);
                confirmString.append("<SUB sAddingRow> [" + row + "] - ERROR, check Exception Log for details<br><br>");
               ImportConfirmThread ict = bm.getDataImportThread(user);
                if (ict != null) {
                    ict.addErrorMessage();
                    ict.mError = true;
                }
           }
        }
        String lastRowImportMessage = "Processed " + mLineCount + "/" + mLineCount + " rows";
        bm.addDataImportMessage(user, lastRowImportMessage);
        ImportConfirmThread ict = bm.getDataImportThread(user);
        // Second pass for background imports: each item with queued entries is reloaded and its
        // row populated again. populateImportedBugStruct, seeing mWritingBs, then adds every
        // queued entry and stores the item.
        if (ict != null && ict.mAddingEntry) {
            req.mCurrent.put("noImportErrorMessages", "1"); // Don't want to report error messages again
            ict.mWritingBs = true;
            int numToUpdate = ict.mBugsImportingEntries.size();
            int count = 1;
            percentComplete = 0;
            bm.addDataImportMessage(user, "%" + percentComplete);
            bm.addDataImportMessage(user, "Updating " + numToUpdate + "...");
            for(Enumeration e = ict.mBugsImportingEntriesRows.keys(); e.hasMoreElements();) {
                try {
                    String bsIdString = (String)e.nextElement();
                    bm.addDataImportMessage(user, lastRowImportMessage + "<br>Updating " + count + "/" + numToUpdate);
                    double newPercentComplete = Math.floor(((double)count / numToUpdate) * 100);
                    if (newPercentComplete > (percentComplete + 1)) {
                        percentComplete = (int)newPercentComplete;
                        bm.addDataImportMessage(user, "%" + percentComplete);
                    }
                    count++;
                    BugStruct bs = bm.getFullBug(Long.parseLong(bsIdString));
                    // mBugsImportingEntriesRows maps each item id to the row number used to refill
                    // the request before writing.
                    int row = Integer.parseInt((String)ict.mBugsImportingEntriesRows.get(bsIdString));
                    Vector vRow = (Vector)mRows.get(row);
                    populateRequest(req, vHeaderRow, vRow, false);
                    int numEntries = -1;
                    populateImportedBugStruct(bs, req, row, numEntries);
                } catch(Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
        if (ict != null) {
            // Marks the thread complete even when nothing was queued.
            ict.mComplete = true;
        }
    }
    /**
    * @param req This is a <b>Request</b> object.
    */
    @Override
    public void process(Request req) {
        // Only administrators, or members of the groups granted importAdminGroups, may import;
        // everyone else is sent to the error page.
        Vector adminGroups = AdminListFieldMenu.checkSpecialAdminPermission(req, "importAdminGroups");
        if (req.mLongTerm.get("ADMIN") == null && adminGroups.isEmpty()) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        if (req.mCurrent.get("showImportLog") != null) { // Requesting data to show
            // The log is read from the session, where processFull stores it; if it is absent,
            // processFull never got that far.
            String result = (String)req.mLongTerm.get("importConfirmString");
            if (result == null) {
                req.mCurrent.put("page", "com.other.error");
                req.mCurrent.put("errorMessage", "Hit an error that interrupted importing before log could be generated - check Exception Log for details");
                return;
            }
            req.mCurrent.put("confirmString", result);
            return;
        }
        BugManager bm = ContextManager.getBugManager(req);
        String login = req.getAttribute("login");
        if (ContextManager.getGlobalProperties(0).get("disableImportThread") != null ) { // System allows no thread
            // Any previous thread for this login is removed before the import runs on the
            // request's own thread.
            bm.removeDataImportThread(login);
            processFull(req);
        } else { // Use the thread to process and let the frontend support the import
            ImportConfirmThread importThread = bm.getDataImportThread(login);
            // Only one background import runs per login; when a thread already exists, the request
            // just re-enables status polling.
            if (importThread == null) {
                importThread = new ImportConfirmThread();
                importThread.init(req, this, login);
                new Thread(importThread);
                importThread.start();
                bm.addDataImportThread(importThread, req.getAttribute("login"));
            }
            // Tells the page to poll for import progress.
            req.mCurrent.put("enableGetImportStatus", "getImportStatus = true;");
        }
    }
    /**
     * Runs one whole import on the calling thread. The buffers are reset and the data connection
     * checked. The file is then parsed, unknown fields created, and headers validated and checked,
     * in that order, before addInfo imports the rows.
     */
    public void processFull(Request req) {
        mRows = new Vector();
        mCheckString = new StringBuffer("");
        mErrorString = new StringBuffer("");
        confirmString = new StringBuffer("");
        String contents = req.getAttribute("IMPORT_CONTENTS");
        String filename = req.getAttribute("IMPORT_FILENAME");
        BugManager bm = ContextManager.getBugManager(req);
        if (!bm.mBugStorageHelper.checkDataConnection()) {
            req.mCurrent.put("BUGTABLE", bm.getDataAccessError());
            return;
        }
        if (contents != null && contents.length() > 0) {
            readImportFile(contents);
            createUnknownFields(req);
            createValidHeaderList(req, mErrorString);
            checkHeaders(req);
            // When requiredIdColNotFound is present, nothing is imported and the admin import page
            // is shown with the collected errors.
            if (req.mCurrent.get("requiredIdColNotFound") == null) {
                AjaxMainMenuUpdate ammu = AjaxMainMenuUpdate.getInstance(ContextManager.getContextId(req));
                // More than two rows means a header plus at least two data rows; live updates
                // pause for such imports and resume afterwards.
                if (mRows.size() > 2) { // Large import, pause live update during
                    ammu.pauseLiveUpdate(true);
                    ammu.pushAjaxInSessions("showErrorMessage('Import now starting.  Live Update will no longer be accurate!');");
                }
                addInfo(req);
                if (mRows.size() > 2) { // Large import, continue live update after
                    ammu.pauseLiveUpdate(false);
                    ammu.pushAjaxInSessions("stopLiveUpdate('<SUB sStopLiveUpdateImport>');");
                }
                // Both lines are inserted at position 0, so the filename line, inserted last, ends
                // up first.
                confirmString.insert(0, "<SUB sConfirmLines> [" + mLineCount + "] , <SUB sConfirmFields> [" + mHeaderCount + "]<BR>\n");
                confirmString.insert(0, "ReadImportFile --> " + filename + "<BR>\n");
                String result = confirmString.toString();
                req.mCurrent.put("confirmString", result);
                // Also kept in the session so a later showImportLog request can return it.
                req.mLongTerm.put("importConfirmString", result);
                String overwrite = " (No Overwrite)";
                if (req.mCurrent.get("overwrite") != null) {
                    overwrite = " (Overwrite)";
                }
                AdminLogger.addMessage(req, "import", "Data imported from [" + filename + "]" + overwrite);
                req.mLongTerm.remove("IMPORT_CONTENTS"); // Done with it, clear memory
            } else { //Required ID column was not found in the import file, so display the reason.
                mErrorString.insert(0, "<SUB sErrorsFollow> : <BR>\n");
                mErrorString.append("<p>");
                req.mCurrent.put( "errorMessage", "<br>" + mErrorString.toString());
                req.mCurrent.put( "page", "com.other.AdminDataImport");
                HttpHandler.getInstance().processChain(req);
            }
        } else {
            req.mCurrent.put("confirmString", "Invalid URL/filename");
        }
    }
    /**
     * Creates one field per header when createUnknownFieldsOnImport is 1 and the track has no
     * fields yet. Each name is passed through AdminField.safeAdminText. Fields get type 1, except
     * Description, which gets type 3, and all display and history options are switched off.
     */
    public void createUnknownFields(Request req) {
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        BugManager bm = ContextManager.getBugManager(req);
        Hashtable hCurrent= ci.getHashtable(ConfigInfo.FIELDS);
        Properties props0 = ContextManager.getGlobalProperties(0);
        if (!"1".equals(props0.get("createUnknownFieldsOnImport")) || hCurrent.size() > 0) {
            return; // Only create fields when enabled and no fields exist yet
        }
        Vector vRow0 = (Vector)mRows.elementAt(0);
        for(Enumeration e = vRow0.elements(); e.hasMoreElements();) {
            String next = (String)e.nextElement();
            String key = AdminField.safeAdminText(next);
            if (hCurrent.get(key) == null) {
                UserField uf = new UserField(bm.mContextId);
                uf.mName = key;
                uf.mType = 1;
                if (key.equals("Description")) {
                    uf.mType = 3;
                }
                uf.mHistory = false;
                uf.mFullLine = false;
                uf.mLabelWrap = false;
                uf.mRightAlign = false;
                uf.mAddHint = false;
                uf.mCommentFieldHistory = false;
                try {
                    AdminField.storeUserFieldAndSetup(bm, uf, "", key);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }
    }
    /**
     * Normalises a contact name for duplicate matching: text from the first ( onward is dropped,
     * and both sides of the first comma are trimmed, so Smith , John (sales) becomes Smith,John. A
     * ( or comma at position 0 is left alone, and changed names are printed to standard output.
     */
    public static String getYonaLoveContactName(String imported) {
        String ret = imported;
        if (ret.indexOf('(') > 0) {
            ret = ret.substring(0, imported.indexOf('(')); // Drop text from the opening parenthesis on
        }
        if (ret.indexOf(',') > 0) {
            ret = ret.substring(0, ret.indexOf(',')).trim() + ',' + ret.substring(ret.indexOf(',') + 1).trim();
        }
        if (ret.length() != imported.length()) {
            System.out.println("YONA: " + imported + " | " + ret);
        }
        return ret;
    }
    /**
     * Builds field 15's value from CINAME<n> columns, taking the cells of the given row. Each
     * non-NULL value becomes a table row 1:<value>|TD||TR|, ordered by n from 1 to 40. Index 0 is
     * never emitted, an index above 40 is logged and ignored, and headers past the row's length
     * are removed from the request.
     */
    public String adobeSpecialImport15(UserField uf, Request req, int row) {
        String result = "";
        Vector vHeaderRow = (Vector)mRows.elementAt(0);
        Vector vRow = (Vector)mRows.elementAt(row);
        String sHeader = null;
        String sValue = null;
        String ciNamesArray[] = new String[41];
        // Row 1, not row 0, supplies the column names here, which is why addInfo skips row 1 under
        // ADOBE_IMPORT.
        vHeaderRow = (Vector)mRows.elementAt(1);
        for (int h = 0; h < vHeaderRow.size(); h++) {
            sHeader = (String)vHeaderRow.elementAt(h);
            if (h < vRow.size()) {
                sValue = (String)vRow.elementAt(h);
                sValue = fieldValueQuickFix(req, sHeader, sValue);
                if (sHeader.startsWith("CINAME")) {
                    if (!"NULL".equals(sValue)) {
                        int index = -1;
                        try {
                            index = Integer.parseInt(sHeader.substring(6));
                            ciNamesArray[index] = sValue;
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                }
            } else { //different rows have different index
                req.mCurrent.remove(sHeader);
            }
        }
        String ciNames = new String();
        for(int tr = 1; tr < ciNamesArray.length; tr++) {
            if (ciNamesArray[tr] != null) {
                ciNames += "1:" + ciNamesArray[tr] + "|TD|";
                if (ciNames.length() > 0) {
                    ciNames += "|TR|";
                }
            }
        }
        result = ciNames;
        return result;
    }
    /**
     * Builds field 16's value from IS_T<n>, IS_SG<n>, IS_CON<n> and IS_GC<n> columns, n from 1 to
     * 5, each filling slot n of its array. Each slot with any value becomes one table row with
     * cells numbered 1 to 4 from supportTime, supportGroup, supportContact and supportGC. IS_T2 4h
     * and IS_SG2 Ops give 1:4h|TD|2:Ops|TD||TR|, and empty slots add nothing.
     */
    public String adobeSpecialImport16(UserField uf, Request req, int row) {
        String result = "";
        Vector vHeaderRow = (Vector)mRows.elementAt(0);
        Vector vRow = (Vector)mRows.elementAt(row);
        String sHeader = null;
        String sValue = null;
        String[] supportTime = new String[5];
        String[] supportGroup = new String[5];
        String[] supportContact = new String[5];
        String[] supportGC = new String[5];
        vHeaderRow = (Vector)mRows.elementAt(1);
        for (int h = 0; h < vHeaderRow.size(); h++) {
            sHeader = (String)vHeaderRow.elementAt(h);
            if (h < vRow.size()) {
                sValue = (String)vRow.elementAt(h);
                sValue = fieldValueQuickFix(req, sHeader, sValue);
                // A header with a non-numeric or out-of-range number is logged and skipped; since
                // the checks share one try, a failure ends the checks for that header only.
                try{
                    if ( sHeader.startsWith("IS_T") && !"NULL".equals(sValue)) {
                        int index = Integer.parseInt(sHeader.substring(4));
                        supportTime[index - 1] = sValue;
                    }
                    if (sHeader.startsWith("IS_SG") && !"NULL".equals(sValue)) {
                        int index = Integer.parseInt(sHeader.substring(5));
                        supportGroup[index - 1] = sValue;
                    }
                    if (sHeader.startsWith("IS_CON") && !"NULL".equals(sValue)) {
                        int index = Integer.parseInt(sHeader.substring(6));
                        supportContact[index - 1] = sValue;
                    }
                    if (sHeader.startsWith("IS_GC") && !"NULL".equals(sValue)) {
                        int index = Integer.parseInt(sHeader.substring(5));
                        supportGC[index - 1] = sValue;
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            } else { //different rows have different index
                req.mCurrent.remove(sHeader);
            }
        }
        for(int tr = 0; tr < supportTime.length; tr++) {
            String next = "";
            if (supportTime[tr] != null) {
                next += "1:"+supportTime[tr] +"|TD|";
            }
            if (supportGroup[tr] != null) {
                next += "2:"+supportGroup[tr] +"|TD|";
            }
            if (supportContact[tr] != null) {
                next += "3:"+supportContact[tr] +"|TD|";
            }
            if (supportGC[tr] != null) {
                next += "4:"+supportGC[tr] +"|TD|";
            }
            if (next.length() > 0) {
                next += "|TR|";
            }
            result += next;
        }
        return result;
    }
    /**
     * Handles CINAME columns like adobeSpecialImport15, but also writes each value to
     * LegacyConfigItemF15Row<n>Cell1 and sets Configuration Items to the combined text. Cells are
     * numbered by index plus one, so CINAME3 yields 4:<value>|TD||TR|. Indexes 0 to 39 are
     * accepted and others are logged.
     */
    public void populateRequestSpecial(Request req, Vector vHeaderRow, Vector vRow, boolean entry) {
        String sHeader = null;
        String sValue = null;
        String[] ciNamesArray = new String[40];
        vHeaderRow = (Vector)mRows.elementAt(1);
        for (int h = 0; h < vHeaderRow.size(); h++) {
            sHeader = (String)vHeaderRow.elementAt(h);
            if (h < vRow.size()) {
                sValue = (String)vRow.elementAt(h);
                sValue = fieldValueQuickFix(req, sHeader, sValue);
                if (sHeader.startsWith("CINAME")) {
                    if (!"NULL".equals(sValue)) {
                        int index = -1;
                        try {
                            index = Integer.parseInt(sHeader.substring(6));
                            ciNamesArray[index] = sValue;
                            req.mCurrent.put("LegacyConfigItemF15Row" + index + "Cell1", sValue);
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                }
            } else { //different rows have different index
                req.mCurrent.remove(sHeader);
            }
            fieldValueCheck(req, sHeader, sValue);
        }
        String ciNames = new String();
        for(int tr = 0; tr < 40; tr++) {
            if (ciNamesArray[tr] != null) {
                ciNames += (tr + 1) + ":" + ciNamesArray[tr] + "|TD|";
                if (ciNames.length() > 0) {
                    ciNames += "|TR|";
                }
            }
        }
        req.mCurrent.put("Configuration Items", ciNames);
    }

}
