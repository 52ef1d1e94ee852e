/*
 * Builds the REST answer for a bug list query. It turns request parameters into a filter, runs the
 * query, and writes one page of full bugs as a JSON document into a temporary file. That file is
 * then handed back as a raw input stream with a JSON header. setupFilterStruct normalises operator
 * and list parameters in req.mCurrent before FilterStruct.populateFilterStruct reads them. process
 * then swaps in report filters or columns if asked, pages the result and streams it. The last file
 * per track and login is kept in mLastStreamFiles, so a later call with showLastCache=1 can resend
 * it without querying again.
 */
package com.other;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class RestApiGetBugList implements Action {

    /** the file of each user's last bug list, by track and login, for showLastCache */
    static Hashtable mLastStreamFiles = new Hashtable();

    /**
     * Builds the key for mLastStreamFiles from the profile's context id and login id joined by a
     * colon. It returns an empty key when the long-term session holds no userProfile.
     */
    static String lastCacheKey(Request req) {
        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        return (up == null) ? "" : up.mContextId + ":" + up.mLoginId;
    }

    /**
     * Rewrites req.mCurrent in place, so it must run before populateFilterStruct. Comparison
     * operators become their numeric codes through symbolToInt. And/or joiners become codes
     * through andOrToInt. List values become Vectors. The stored values are strings, so ">=" is
     * stored as "4".
     */
    public static FilterStruct setupFilterStruct(Request req,BugManager bm) {
        req.mCurrent.remove("UseProjectMask");
        FilterStruct fs = new FilterStruct(bm.mContextId);
        if ( req.mCurrent.get("mPriorityOp") != null )
            req.mCurrent.put("mPriorityOp", symbolToInt((String) req.mCurrent.get("mPriorityOp")) + "");

        if ( req.mCurrent.get("mPriority2Op") != null )
            req.mCurrent.put("mPriority2Op", symbolToInt((String) req.mCurrent.get("mPriority2Op")) + "");

        if ( req.mCurrent.get("mDateEnteredOp") != null )
            req.mCurrent.put("mDateEnteredOp", symbolToInt((String) req.mCurrent.get("mDateEnteredOp")) + "");

        if ( req.mCurrent.get("mDateEntered2Op") != null )
            req.mCurrent.put("mDateEntered2Op", symbolToInt((String) req.mCurrent.get("mDateEntered2Op")) + "");

        if ( req.mCurrent.get("mDateLastModifiedOp") != null )
            req.mCurrent.put("mDateLastModifiedOp", symbolToInt((String) req.mCurrent.get("mDateLastModifiedOp")) + "");

        if ( req.mCurrent.get("mDateLastModified2Op") != null )
            req.mCurrent.put("mDateLastModified2Op", symbolToInt((String) req.mCurrent.get("mDateLastModified2Op")) + "");

        if ( req.mCurrent.get("mElapsedTimeOp") != null )
            req.mCurrent.put("mElapsedTimeOp", symbolToInt((String) req.mCurrent.get("mElapsedTimeOp")) + "");

        if ( req.mCurrent.get("mElapsedTime2Op") != null )
            req.mCurrent.put("mElapsedTime2Op", symbolToInt((String) req.mCurrent.get("mElapsedTime2Op")) + "");

        if ( req.mCurrent.get("mRejectedCountOp") != null )
            req.mCurrent.put("mRejectedCountOp", symbolToInt((String) req.mCurrent.get("mRejectedCountOp")) + "");

        if ( req.mCurrent.get("mRejectedCount2Op") != null )
            req.mCurrent.put("mRejectedCount2Op", symbolToInt((String) req.mCurrent.get("mRejectedCount2Op")) + "");

        if ( req.mCurrent.get("mActualCompletionDateOp") != null )
            req.mCurrent.put("mActualCompletionDateOp", symbolToInt((String) req.mCurrent.get("mActualCompletionDateOp")) + "");

        if ( req.mCurrent.get("mActualCompletionDate2Op") != null )
            req.mCurrent.put("mActualCompletionDate2Op", symbolToInt((String) req.mCurrent.get("mActualCompletionDate2Op")) + "");

        if ( req.mCurrent.get("mRequestedDueDateOp") != null )
            req.mCurrent.put("mRequestedDueDateOp", symbolToInt((String) req.mCurrent.get("mRequestedDueDateOp")) + "");

        if ( req.mCurrent.get("mRequestedDueDate2Op") != null )
            req.mCurrent.put("mRequestedDueDate2Op", symbolToInt((String) req.mCurrent.get("mRequestedDueDate2Op")) + "");


        if ( req.mCurrent.get("mPriorityAndOr") != null )
            req.mCurrent.put("mPriorityAndOr", andOrToInt((String) req.mCurrent.get("mPriorityAndOr")) + "");

        if ( req.mCurrent.get("mDateEnteredAndOr") != null )
            req.mCurrent.put("mDateEnteredAndOr", andOrToInt((String) req.mCurrent.get("mDateEnteredAndOr")) + "");

        if ( req.mCurrent.get("mDateLastModifiedAndOr") != null )
            req.mCurrent.put("mDateLastModifiedAndOr", andOrToInt((String) req.mCurrent.get("mDateLastModifiedAndOr")) + "");

        if ( req.mCurrent.get("mElapsedTimeAndOr") != null )
            req.mCurrent.put("mElapsedTimeAndOr", andOrToInt((String) req.mCurrent.get("mElapsedTimeAndOr")) + "");

        if ( req.mCurrent.get("mRejectedCountAndOr") != null )
            req.mCurrent.put("mRejectedCountAndOr", andOrToInt((String) req.mCurrent.get("mRejectedCountAndOr")) + "");

        if ( req.mCurrent.get("mActualCompletionDateAndOr") != null )
            req.mCurrent.put("mActualCompletionDateAndOr", andOrToInt((String) req.mCurrent.get("mActualCompletionDateAndOr")) + "");

        if ( req.mCurrent.get("mRequestedDueDateAndOr") != null )
            req.mCurrent.put("mRequestedDueDateAndOr", andOrToInt((String) req.mCurrent.get("mRequestedDueDateAndOr")) + "");

        // Collect list-valued parameters under "INTERNALV:" keys for populateFilterStruct
        Hashtable hashVecs = new Hashtable();
        // Each vector is gathered into hashVecs first and written back only after this loop, so
        // req.mCurrent is not changed while its key set is being iterated.
        Set keys = req.mCurrent.keySet();
        for(Iterator it = keys.iterator(); it.hasNext();){
            String key = (String) it.next();
            if (key.startsWith("INTERNALV")){
                // A key that already holds a colon is a converted entry from an earlier pass and
                // is skipped.
                if (key.indexOf(":")>=0)
                    continue;
                // Example: "INTERNALVmStatus" = "[1,2,3]" loses its brackets, becomes the vector
                // [1,2,3] and is stored under "INTERNALV:mStatus".
                String val = (String) req.mCurrent.get(key);
                if (val.startsWith("["))
                    val = val.substring(1);
                if (val.endsWith("]"))
                    val = val.substring(0,val.length()-1);
                Vector v = Util.string2Vector(val,",");
                hashVecs.put(Util.replaceString(key,"INTERNALV","INTERNALV:"),v);
                continue;
            }
            Object o1 = req.mCurrent.get(key);
            // A JSON array value, say mStatus = ["a","b"], is turned into a Vector of its elements
            // read as strings and filed under "INTERNALV:mStatus".
            if (o1 instanceof JsonArray){
                JsonArray ja = (JsonArray) o1;
                Vector v = new Vector();
                for( int i=0;i<ja.size();i++){
                    v.addElement( ja.get(i).getAsString());
                }
                hashVecs.put("INTERNALV:"+key,v);
            }
        }
        keys = hashVecs.keySet();
        for(Iterator it = keys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            // For each list, the plain key gets the string "placeholder" and the "INTERNALV:" key
            // gets the Vector itself.
            req.mCurrent.put(Util.replaceString(key, "INTERNALV:", ""), "placeholder");
            req.mCurrent.put(key, hashVecs.get(key));
        }

        fs = FilterStruct.populateFilterStruct(req);
        // An explicit mHideClosed of "0" or "false" (any case) shows closed bugs; any other value
        // leaves the populated setting alone. Without the parameter,
        // FilterBugs.checkIfDisplayClosed decides.
        if (req.mCurrent.get("mHideClosed") != null) {
            String closedVal = (String) req.mCurrent.get("mHideClosed");
            if (closedVal.equals("0") || closedVal.equalsIgnoreCase("false"))
                fs.mHideClosed = false;
        } else {
            if (FilterBugs.checkIfDisplayClosed(fs, req)) {
                fs.mHideClosed = false;
            }
        }

        return fs;
    }

    @Override
    public void process(Request req) {
        if (!AdminRestApi.isRestApiEnabled(req)) {
            RestHandler.sendError(req, "API Disabled");
            return;
        }

        // This cache path runs no query. It resends the file written by the last full call for the
        // same key, or answers with an error when none is recorded.
        if ("1".equals(req.mCurrent.get("showLastCache"))) {
            Object lastCache = mLastStreamFiles.get(lastCacheKey(req));
            if (lastCache == null) {
                RestHandler.sendError(req, "No cached bug list");
                return;
            }
            File file = new File((String) lastCache);
            long contentLength = file.length();
            try {
                InputStream is = new FileInputStream(file);
                req.mCurrent.put("RAWINPUTSTREAM", is);
                // The file length is cast to int for the header, so a file over Integer.MAX_VALUE
                // bytes would give a wrong length.
                req.mCurrent.put("SOAP",RestHandler.getJsonHead((int) contentLength));
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
                RestHandler.sendError(req, "Cached bug list not available");
            }
            return;
        }


        BugManager bm = ContextManager.getBugManager(req);


        FilterStruct fs  = setupFilterStruct(req,bm);


        String extras = "";

        Properties props = ContextManager.getGlobalProperties(req);
        // The map extension applies only when the global property FitAppShowMap is "1" and the
        // request names a mapFieldId.
        if ("1".equals(props.get("FitAppShowMap")) && req.mCurrent.get("mapFieldId") != null) {
            int mapFieldId = -1;
            UserField mapField = null;

            try {
                // If the id is missing or not a number, the value stays -1 and the search below is
                // used.
                mapFieldId = Integer.parseInt(req.getAttribute("mapFieldId"));
            } catch (Exception t) {
            }

            if (mapFieldId < 0) {
                // Field ids are walked in sorted order, and the first field with mType 16 is
                // taken.
                for (SortedEnumeration e = new SortedEnumeration(bm.getIntFldList().keys()); e.hasMoreElements(); ) {
                    Double nextId = (Double) e.nextElement();
                    UserField fld = bm.getField(nextId.doubleValue());
                    if (fld.mType == 16) {
                        mapFieldId = fld.mId;
                        mapField = fld;
                        break;
                    }
                }
            } else {
                mapField = bm.getField(mapFieldId);
            }
            if (mapField == null) {
                RestHandler.sendError(req, "No map field found for field id: " + mapFieldId);
                return;
            }
            // The chosen id is added to the JSON head as an extra member, with a leading comma so
            // it follows filterDefinition.
            extras += ",\"mapFieldId\":\"" + mapFieldId + "\"";
            if (mapFieldId > 0) {
                Vector v = fs.mSpNotNull;
                if (v == null)
                    v = new Vector();
            }

        }

        // A stored report's filter replaces the whole filter built from the request. If the id
        // parses but no report is found, a message is logged and the request filter is kept. An id
        // that cannot be parsed ends the call with an error.
        if (req.mCurrent.get("filterFromRs") != null) {
            ReportStruct rs = null;
            try {
                rs = bm.getReport(Long.parseLong((String)req.mCurrent.get("filterFromRs")));
            } catch (NumberFormatException ex) {
                RestHandler.sendError(req, "Invalid report id");
                return;
            }
            if (rs == null)
                ExceptionHandler.addMessage("RestApiGetBugList: can't find report: " + req.mCurrent.get("filterFromRs"));
            else if (rs.mFilter != null)
                fs = rs.mFilter;
        }

        if (req.mCurrent.get("columnsFromRs") != null) {
            ReportStruct rs = null;
            try {
                rs = bm.getReport(Long.parseLong((String)req.mCurrent.get("columnsFromRs")));
            } catch (NumberFormatException ex) {
                RestHandler.sendError(req, "Invalid report id");
                return;
            }
            if (rs == null)
                ExceptionHandler.addMessage("RestApiGetBugList: can't find report: " + req.mCurrent.get("columnsFromRs"));
            else {
                // The report's select columns are joined with commas and stored as mColumn in the
                // request.
                String str = Util.vector2String(rs.mSelectColumns,",");
                req.mCurrent.put("mColumn",str);
            }
        }

        SetDefinition sd=new SetDefinition();
        sd.mBugComparer=new BugComparer(bm.mContextId);
        // The filter is read from fs only here, so any report swap above must happen before this
        // line.
        sd.mFilterStruct=fs;

        if (req.mLongTerm.get("SECFILTER") != null)
            sd.mSecFilterVector=(Vector)req.mLongTerm.get("SECFILTER");

        // The full match list is loaded; paging is applied afterwards, only to what gets written.
        Vector buglist = ContextManager.getBugManager(req).getBugList(sd,req);


        int groupSize = 0;
        int offset = 0;
        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

        if (req.mCurrent.get("groupSize") != null){
            try {
                groupSize = Integer.parseInt(req.getAttribute("groupSize"));
            } catch ( Exception t){}
        }

        // An unparseable or non-positive groupSize falls back to the profile's main menu group
        // size. With no profile it stays 0, and the page is then empty.
        if (groupSize <= 0 && up != null)
            groupSize = up.mMainMenuGroupSize;


        if (req.mCurrent.get("offset") != null) {
            try {
                int o = Integer.parseInt(req.getAttribute("offset"));
                // The offset must index an existing bug, otherwise it stays 0. With an empty list
                // every supplied offset is therefore rejected and logged.
                if (o >= 0 && o < buglist.size())
                    offset = o;
                else
                    ExceptionHandler.addMessage("GetBugList Invalid Offset: " + o);


            } catch (Exception t) {
            }
        }

        BufferedWriter writer = null;
        try {


            File file = File.createTempFile("restapi", ".stream");

            writer = new BufferedWriter(new FileWriter(file, java.nio.charset.StandardCharsets.UTF_8),16384);

            Gson gson = new Gson();
            String desc = sd.mFilterStruct.toString(up);

            desc = HttpHandler.subst(desc, req, null);
            // Gson serialises the description as a quoted, escaped JSON string, so it can be
            // placed directly as a value.
            desc = gson.toJson(desc);

            // The counts are written as JSON strings, not numbers. extras is spliced in verbatim
            // after filterDefinition.
            String head = "{\"status\":\"OK\",\"totalCount\":\"" + buglist.size()
                    + "\",\"offset\":\"" + offset + "\",\"groupSize\":\""
                    + groupSize + "\","
                    + "\"filterDefinition\":" + desc + "" + extras + ",\"bugStructList\":[";
            writer.write(head);

            int fromIndex = offset;
            // Example: 25 bugs, offset 20 and groupSize 10 give min(30, 25) = 25, so bugs 20 to 24
            // are written.
            int toIndex = Math.min(offset + groupSize, buglist.size());

            List<BugStruct> sublist = buglist.subList(fromIndex, toIndex);
            int count = 0;


            for (BugStruct bs : sublist) {
                try {
                    // Each list entry is reloaded as a full bug before serialisation.
                    bs = bm.getFullBug(bs.mId);
                    String next = "{" + RestApiGetId.getJsonBugStruct(bs, req) + "}";
                    // count rises only after a successful write. A bug that throws is therefore
                    // skipped without leaving a stray comma.
                    if (count > 0)
                        next = "," + next;
                    writer.write(next);
                    count++;
                    // Entries are cleared once written, and the writer is flushed every 100 bugs.
                    bs.clearBugEntries();
                    if (count % 100 == 0){
                        writer.flush();
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }

            String foot = new String("]");
            // fieldInfoJson is appended verbatim after the closing bracket. To keep the output
            // valid JSON it must begin with a comma and a complete member.
            if (req.mCurrent.get("fieldInfoJson") != null)
                foot += req.mCurrent.get("fieldInfoJson");

            foot += "}";
            writer.write(foot);


            writer.flush();
            writer.close();

            // The new file replaces this user's cached file, and the file it replaces is deleted.
            // The cache therefore keeps at most one file per key.
            Object prevFile = mLastStreamFiles.put(lastCacheKey(req), file.getPath());
            if (prevFile != null)
                new File((String) prevFile).delete();
            File streamFile = file;
            long contentLength = streamFile.length();
            InputStream is = new FileInputStream(streamFile);
            // The stream stays open and is stored under RAWINPUTSTREAM, to be read by whatever
            // sends the response.
            req.mCurrent.put("RAWINPUTSTREAM", is);
            req.mCurrent.put("SOAP", RestHandler.getJsonHead((int) contentLength));


        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            RestHandler.sendError(req, "Unable to build bug list");
        } finally {
            if (writer != null) {
                try {
                    // The writer is closed again here to cover the error paths. After the normal
                    // close above, this second close has no effect.
                    writer.close();
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }

    }

    /**
     * Maps "and" to 1 and "or" to 2, in any case. Otherwise the text is parsed as a number, so "2"
     * gives 2, and anything unparseable gives 0.
     */
    static public int andOrToInt(String andOr){
        if (andOr.toLowerCase().equals("and"))
            return 1;
        else if (andOr.toLowerCase().equals("or"))
            return 2;


        try{
            return Integer.parseInt(andOr);
        }catch ( Exception t){
            return 0;
        }
    }

    /**
     * Maps the six comparison symbols to 1 ("<") through 6 ("!="), matched exactly. Otherwise it
     * parses a number, so "5" gives 5, and any other text gives 0.
     */
    static public int symbolToInt(String symbol){
        if ( symbol.equals("<"))
            return 1;
        else if ( symbol.equals("<="))
            return 2;
        else if ( symbol.equals("="))
            return 3;
        else if ( symbol.equals(">="))
            return 4;
        else if ( symbol.equals(">"))
            return 5;
        else if ( symbol.equals("!="))
            return 6;
        try{
            return Integer.parseInt(symbol);
        }catch ( Exception t){
            return 0;
        }
    }




}
