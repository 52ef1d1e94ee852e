/*
 * Renders a configured HTML fragment picked by the "string" parameter and runs a few special pages
 * before it is rendered. process optionally copies a ticket's fields into the request, handles the
 * sEhrTest generate and clear actions, and for sCbiAccessReview first resolves the access review
 * field ids with initCbiAccessReviewFields, then calls processCbiAccessReview. That method filters
 * tickets by reviewer, delegate or manager, may apply delegate or update-all changes through
 * SubmitBug, and builds either a clinic list or per-ticket rows with getCbiAccessReviewRow. The
 * field ids are static and shared by every method and request, so they must be loaded before any
 * filter or row is built.
 */
package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An Action used to programmatically generate HTML.
 *
 * The page to render is chosen by the "string" request parameter.
 *
 * @see ModifyBug
 */
public class CustomPage implements Action {
    /**
     * Field ids for the access review user fields; -1 means not yet resolved. They are static, so
     * once initCbiAccessReviewFields fills them they serve every later request in every context.
     */
    public static int CBI_ACCESSREVIEW_TRACK = -1;
    public static int CBI_ACCESSREVIEW_REVIEWER = -1;
    public static int CBI_ACCESSREVIEW_USERNAME = -1;
    public static int CBI_ACCESSREVIEW_STATUS = -1;
    public static int CBI_ACCESSREVIEW_COMMENT = -1;
    public static int CBI_ACCESSREVIEW_CLINICNAME = -1;
    public static int CBI_ACCESSREVIEW_DELEGATEDTO = -1;
    public static int CBI_ACCESSREVIEW_MANAGER = -1;
    public static int CBI_ACCESSREVIEW_FLAG = -1;
    public static String CBI_ACCESS_REVIEWER = "CBI_ACCESS_REVIEWER";

    @Override
    public void process(Request req) {
        // Loads the named ticket and copies its fields into mCurrent under the "bs." prefix so the
        // page can substitute them; a non-numeric bugId makes Long.parseLong throw
        // NumberFormatException.
        if (req.mCurrent.get("bugId") != null) {
            BugStruct bs = ContextManager.getBugManager(req).getBugFromBugTable(Long.parseLong((String) req.mCurrent.get("bugId")));
            UserProfile up = (UserProfile)(req.mLongTerm.get("userProfile"));
            HttpHandler.getInstance().populateObject(req.mCurrent, "bs.", bs, up);
        }

        // Only the presence of noHeader matters, not its value.
        boolean noHeader = req.mCurrent.get("noHeader")!=null;

        // Generate custom HTML based on param string
        String customPageString = req.getAttribute("string");

        // Puts getAiSummary and promptString into mCurrent, runs AjaxUtil on the same request,
        // then copies its ehrResult attribute into result for the page.
        if ("sEhrTest".equals(customPageString) && req.mCurrent.get("generate") != null) {
            req.mCurrent.put("getAiSummary", "1");
            req.mCurrent.put("promptString", "sEhrPrompt");
            new AjaxUtil().process(req);
            req.mCurrent.put("result", req.getAttribute("ehrResult"));
        } else if ("sEhrTest".equals(customPageString) && req.mCurrent.get("clearData") != null) {
            // Needs ADMIN in the long-term session; otherwise it switches to the error page and
            // returns before CUSTOMHTML is set.
            if (req.mLongTerm.get("ADMIN") == null) {
                req.mCurrent.put("page", "com.other.error");
                req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
                return;
            }
            BugManager bm = BugManager.getInstance(62);
            try {
                // The context id is checked before deleting, so data is removed only when the
                // manager returned really belongs to context 62 (and 63 below).
                if (bm.getContextId() == 62) {
                    bm.getStorageHelper().deleteBugData();
                    bm.resetBugList();
                }
                bm = BugManager.getInstance(63);
                if (bm.getContextId() == 63) {
                    bm.getStorageHelper().deleteBugData();
                    bm.resetBugList();
                }
                req.mCurrent.put("result", "Cleared");
            } catch (Exception ex) {
                req.mCurrent.put("result", "Error during clear");
            }
        }

        // The access review page always renders without header and footer.
        if ("sCbiAccessReview".equals(customPageString)) {
            initCbiAccessReviewFields(req);
            noHeader = true;

            // STATUS stays negative only when the ids could not be parsed, because
            // initCbiAccessReviewFields parses all eight before assigning any.
            if (CBI_ACCESSREVIEW_STATUS < 0) {
                req.mCurrent.put("CBI_ACCESS_REVIEW_ROWS", "<tr><td colspan=4><center><br><br>Access Review field IDs not set!</center><br><br></td></tr>");
            } else {
                try {
                    processCbiAccessReview(req);
                } catch (Exception ex) {
                    // Errors are logged and the page still renders, possibly without
                    // CBI_ACCESS_REVIEW_ROWS.
                    ExceptionHandler.handleException(ex);
                }
            }
        }

        // The page string is wrapped as a substitution tag; a missing parameter gives "<SUB null>"
        // through string concatenation.
        req.mCurrent.put("CUSTOMHTML", "<SUB " + customPageString + ">");

        // Render the page without header and footer
        if (noHeader) {
            req.mCurrent.put("page", "com.other.CustomPageNoHeader");
        }
    }

    /**
     * Returns true only for a user missing from the context's USERS table who has at least one
     * matching ticket. The queries run in order (flag C as reviewer, flag C as delegate, flag L as
     * manager) and the first non-empty result ends the search.
     */
    public static boolean processCbiAccessReviewCheckIfReviewerExists(int contextId, String userId, String email) {
        ExceptionHandler.addMessage("CBI looking for existing access reviews: " + userId + "/" + email);
        BugManager bm = ContextManager.getBugManager(contextId);
        ConfigInfo ci = ContextManager.getConfigInfo(contextId);
        Hashtable userHash = ci.getHashtable(ConfigInfo.USERS);
        // A known user id, or a null email, returns false without querying any tickets.
        if (userHash.get(userId) != null || email == null) {
            ExceptionHandler.addMessage("CBI - NOT external, found in users hash: " + userId + "/" + email);
            return false;
        }

        // A temporary request built from a fresh Request gives this context; the field ids are
        // loaded before any filter key is built from them.
        Request tempReq = DashboardComponent.getTempRequestForContext(new Request(), contextId);
        initCbiAccessReviewFields(tempReq);
        SetDefinition sd = MainMenu.initSetDefinition(tempReq);
        sd.mFilterStruct = new FilterStruct(contextId);
        sd.mFilterStruct.mUserFields = new Hashtable();
        Vector filterValue = new Vector();
        filterValue.add(email);

        // Check for C flags over in clinic
        Vector filterFlagValue = new Vector();
        filterFlagValue.add("C");
        // Filter keys are field ids as strings, each mapped to a Vector of allowed values; here
        // the flag C and the email sit in the filter together.
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_FLAG, filterFlagValue);
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_REVIEWER, filterValue);
        Vector buglist = bm.getBugList(sd, tempReq);
        if (buglist != null && !buglist.isEmpty()) {
            ExceptionHandler.addMessage("CBI - IS external, found C tickets for " + userId + "/" + email);
            return true;
        }

        // Check for C flags over in clinic (delegated)
        sd.mFilterStruct.mUserFields.remove(""+CBI_ACCESSREVIEW_REVIEWER);
        // The reviewer entry is swapped for delegated-to while the C flag entry stays, and the
        // same email vector is reused.
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_DELEGATEDTO, filterValue);
        Vector buglistDelegated = bm.getBugList(sd, tempReq);
        if (buglistDelegated != null && !buglistDelegated.isEmpty()) {
            ExceptionHandler.addMessage("CBI - IS external, found C tickets (delegated) for " + userId + "/" + email);
            return true;
        }

        // Check for L flags over in a non-clinic list
        filterFlagValue.clear();
        // The flag vector already in the filter is cleared and refilled in place, so it now holds
        // only L; the put below stores the same object again.
        filterFlagValue.add("L");
        sd.mFilterStruct.mUserFields.remove(""+CBI_ACCESSREVIEW_DELEGATEDTO);
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_MANAGER, filterValue);
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_FLAG, filterFlagValue);
        Vector buglistNonClinic = bm.getBugList(sd, tempReq);
        if (buglistNonClinic != null && !buglistNonClinic.isEmpty()) {
            ExceptionHandler.addMessage("CBI - IS external, found L tickets for " + userId + "/" + email);
            return true;
        }

        // Log of the three result sizes when every query came back empty.
        ExceptionHandler.addMessage("CBI - IS external, but found no tickets or all N [" + buglist.size() + "," + buglistDelegated.size() + "," + buglistNonClinic.size() + "] for " + userId + "/" + email);
        return false;
    }

    /**
     * Fills CBI_ACCESS_REVIEW_ROWS, clinicNameArray and header labels for the current user. A user
     * with C-flag reviewer tickets gets the clinic view; otherwise the delegated C tickets plus
     * manager L tickets are listed as plain rows. Delegate and update-all submissions are applied
     * while the list is built.
     */
    public static void processCbiAccessReview(Request req) {
        BugManager bm = ContextManager.getBugManager(req);

        // Column labels for the row view; the clinic list replaces them further down.
        req.mCurrent.put("userNameHeader", "User Name");
        req.mCurrent.put("statusHeader", "Status");
        req.mCurrent.put("commentHeader", "Comments");
        req.mCurrent.put("actionHeader", "Action");

        // Separate request used only to submit ticket updates, carrying the caller's login.
        Request tempReq = DashboardComponent.getTempRequestForContext(req, bm.mContextId);
        tempReq.mLongTerm.put("login", req.getAttribute("login"));
        UserProfile up = (UserProfile)(req.mLongTerm.get("userProfile"));
        ExceptionHandler.addMessage("processCbiAccessReview:" + req.getAttribute("login") + " - " + up.es1.recipient);
        SetDefinition sd = MainMenu.initSetDefinition(tempReq);
        sd.mFilterStruct = new FilterStruct(bm.mContextId);
        sd.mFilterStruct.mUserFields = new Hashtable();

        // The recipient value from the profile names the user, with the login as the fallback when
        // it is null or empty.
        String whoIsUpdating = up.es1.recipient;
        if (whoIsUpdating == null || whoIsUpdating.length() == 0) {
            whoIsUpdating = req.getAttribute("login");
        }

        // create list of people we can delegate to
        Hashtable areaDirectors = new Hashtable();
        // Walks every ticket in the context and keeps the distinct manager field values as
        // hashtable keys, which become the delegate choices.
        Hashtable allTickets = bm.getBugList();
        Enumeration ticketEnum = allTickets.elements();
        while (ticketEnum.hasMoreElements()) {
            BugStruct bs = (BugStruct)ticketEnum.nextElement();
            String areaDirector = (String)bs.getUserField(CBI_ACCESSREVIEW_MANAGER);
            if (areaDirector == null) {
                continue;
            }

            areaDirectors.put(areaDirector, "1");
        }

        String delegateToList = "";
        // The global property is read from context 0; when it is present the user's own address is
        // left out of the dropdown.
        boolean disableSelfDelegate = ContextManager.getGlobalProperties(0).get("cbiAccessReviewDisableSelfDelgate") != null;
        // Sorting gives the options a stable order.
        SortedEnumeration sortedEmails = new SortedEnumeration(areaDirectors.keys());
        while (sortedEmails.hasMoreElements()) {
            String email = (String)sortedEmails.nextElement();
            if (email.equals(whoIsUpdating) && disableSelfDelegate) {
                continue;
            }

            delegateToList += "<option value=\"" + email +  "\">" + email + "</option>";
        }

        // A submit id of "-1" or "-2" means update all tickets that still lack a status.
        String id = (String)req.mCurrent.get("cbiAccessReviewSubmit");
        boolean updatingAll = "-1".equals(id) || "-2".equals(id);
        boolean delegate = req.mCurrent.get("cbiDelegate") != null;
        String delegateTo = null;

        Vector filterValue = new Vector();
        Vector filterFlagValue = new Vector();

        // Check for C flags assigned to this reviewer
        filterFlagValue.add("C");
        filterValue.add(whoIsUpdating);
        
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_REVIEWER, filterValue);
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_FLAG, filterFlagValue);

        boolean nonClinic = false;
        // First query: C-flagged tickets where this user is the reviewer; an empty result switches
        // to the non-clinic view.
        Vector buglist = bm.getBugList(sd, req);
        if (buglist.size() == 0) {
            nonClinic = true;
        }

        sd.mFilterStruct.mUserFields.remove(""+CBI_ACCESSREVIEW_REVIEWER);
        // Second query with the same value vector as delegated-to; its result replaces the list
        // only in the non-clinic view.
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_DELEGATEDTO, filterValue);

        // Check for C flags over in clinic (delegated)
        Vector buglistDelegated = bm.getBugList(sd, req);
        if (nonClinic) {
            buglist = buglistDelegated;
        }

        // Check for L flags over in a non-clinic list
        sd.mFilterStruct.mUserFields.remove(""+CBI_ACCESSREVIEW_DELEGATEDTO);
        // Third query: L-flagged tickets this user manages, appended in the non-clinic view.
        // Example: 0 reviewer tickets, 2 delegated and 3 managed gives 5 rows shown without
        // clinics.
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_MANAGER, filterValue);
        filterFlagValue.removeAllElements();
        filterFlagValue.add("L");
        sd.mFilterStruct.mUserFields.put(""+CBI_ACCESSREVIEW_FLAG, filterFlagValue);

        Vector buglistNonClinic = bm.getBugList(sd, req);
        if (nonClinic && buglistNonClinic.size() > 0) {
            buglist.addAll(buglistNonClinic);
        }

        // drill down to clinic
        String currentClinic = (String)req.mCurrent.get("currentClinic");
        // The non-clinic view ignores currentClinic, and a blank value counts as none, which shows
        // the clinic list.
        if (nonClinic || (currentClinic != null && currentClinic.trim().length() == 0)) {
            currentClinic = null;
        }

        StringBuffer accessReviewRows = new StringBuffer();
        StringBuffer accessReviewRowsCompleted = new StringBuffer();
        String updateAllRow = "";
        // Stays true until a ticket not flagged N is seen; it decides the "no access reviews"
        // message.
        boolean empty = true;
        Hashtable clinics = new Hashtable();
        String clinicName = null;
        String clinicNameArrayForJs = "";
        Hashtable clinicsDelgatedTo = new Hashtable();

        // build list
        BugComparer bc = new BugComparer(bm.mContextId, 100+CBI_ACCESSREVIEW_USERNAME);
        bc.setSortOrder(true);
        // Tickets are walked in the order given by a comparer built on the username field id.
        SortedEnumeration se = new SortedEnumeration(buglist.elements(), bc);
        while (se.hasMoreElements()) {
            BugStruct bs = (BugStruct)se.nextElement();
            // skip entries flagged N
            try {
                // Tickets flagged N are skipped entirely; if reading the flag throws, the ticket
                // is still processed and empty keeps its value.
                Object val = bs.getUserField(CBI_ACCESSREVIEW_FLAG);
                if ("N".equals(val)) {
                    continue;
                }

                empty = false;
            } catch (Exception ex) {
                // empty keeps its current value
            }

            clinicName = (String)bs.getUserField(CBI_ACCESSREVIEW_CLINICNAME);
            String accessReviewStatus = bs.getValueOrEmptyString(bs.getUserField(CBI_ACCESSREVIEW_STATUS));
            String delegatedTo = bs.getValueOrEmptyString(bs.getUserField(CBI_ACCESSREVIEW_DELEGATEDTO));

            // Per-clinic tally: a clinic is first marked "1", and any ticket with an empty status
            // sets "0", which no later ticket undoes. Example: statuses "Approved" then "" leave
            // the clinic at "0", shown as Incomplete.
            if (clinicName != null) {
                // In a drilled-down clinic, tickets from other clinics are skipped, while tickets
                // with no clinic name still show.
                if (currentClinic != null && !clinicName.equals(currentClinic)) {
                    continue;
                }

                if (clinics.get(clinicName) == null) {
                    clinics.put(clinicName, "1");
                }

                if (accessReviewStatus.length() == 0) {
                    clinics.put(clinicName, "0");
                }

                // When several tickets of a clinic are delegated, the last one walked decides the
                // label.
                if (delegatedTo.length() > 0) {
                    clinicsDelgatedTo.put(clinicName, delegatedTo);
                }
            }
            
            // A row is rendered for every ticket, even in the clinic-list view, where those rows
            // are thrown away later.
            getCbiAccessReviewRow(req, accessReviewRows, accessReviewRowsCompleted, bs, false, false);
            empty = false;

            // Delegation reads the target once from cbiStatus and writes it into the delegated-to
            // field of every listed ticket through SubmitBug. The keys in tempReq are overwritten
            // on each pass, so no per-ticket cleanup is needed.
            if (delegate) {
                if (delegateTo == null) {
                    delegateTo = req.getAttribute("cbiStatus");
                }

                tempReq.mCurrent.put("mId", ""+bs.mId);
                tempReq.mCurrent.put("field"+CBI_ACCESSREVIEW_DELEGATEDTO, delegateTo);
                tempReq.mCurrent.put("RESTAPI UPDATE", "1");
                SubmitBug sb = new SubmitBug();
                sb.process(tempReq);
            } else if (updatingAll && accessReviewStatus.length() == 0) {
                tempReq.mCurrent.put("mId", ""+bs.mId);
                tempReq.mCurrent.put("field"+CBI_ACCESSREVIEW_STATUS, req.getAttribute("cbiStatus"));
                tempReq.mCurrent.put("field"+CBI_ACCESSREVIEW_COMMENT, req.getAttribute("cbiComment"));
                tempReq.mCurrent.put("RESTAPI UPDATE", "1");
                SubmitBug sb = new SubmitBug();
                sb.process(tempReq);
            }
        }

        // Clinic-list view: the ticket rows are dropped and one row per clinic is built, with
        // incomplete clinics first and completed ones at the bottom.
        if (currentClinic == null && !nonClinic) {
            ExceptionHandler.addMessage("CBI " + whoIsUpdating + " viewing clinic list: " + clinics.keys());
            accessReviewRows = new StringBuffer();
            accessReviewRowsCompleted = new StringBuffer();
            req.mCurrent.put("userNameHeader", "Clinic Name");
            req.mCurrent.put("commentHeader", "Delegate To");
            req.mCurrent.put("actionHeader", "Action");
            int clinicId = 0;

            Vector completedClinics = new Vector();

            // format clinic list
            SortedEnumeration sortedClinics = new SortedEnumeration(clinics.keys());
            while (sortedClinics.hasMoreElements()) {
                String clinic = (String)sortedClinics.nextElement();
                // Clinics at "1" are held back for the bottom list, so this loop only writes
                // Incomplete rows.
                if ("1".equals(clinics.get(clinic))) {
                    completedClinics.add(clinic);
                    continue;
                }

                // The clinic name is URL-encoded for the View link and HTML-escaped for display.
                String encodedClinic = LocalURLEncoder.encode(clinic);
                String delegatedTo = (String)clinicsDelgatedTo.get(clinic);
                accessReviewRows.append(
                    "<tr><td>" + escapeHtml(clinic) +
                            (delegatedTo != null ? " <span style='font-size: 80%; color: #808080;'>" + "(Delegated to " + escapeHtml(delegatedTo) + ")" + "</span>" : "") + "</td><td>" +
                            ("1".equals(clinics.get(clinic)) ? "Complete" : "Incomplete") +
                            "</td><td><select name=\"delegate\" id=cbiAccessReviewRow" + clinicId + "Status><option value=\"\"> </option>" + delegateToList + "</select></td><td>" +
                            "<button type=\"button\" id=cbiAccessReviewRowClinicNameView onclick=\"window.location.href='<SUB URLADD>?page=com.other.CustomPage&string=sCbiAccessReview&currentClinic=" + encodedClinic + "';\">View</button> " +
                            "<button type=\"button\" id=cbiAccessReviewRow" + clinicId + "Submit onclick=\"cbiAccessReviewDelegate(" + clinicId + ")\">Delegate</button></td></tr>"
                );

                // Names are appended in the same order clinicId counts, so position N in the
                // JavaScript array lines up with the element ids built from N.
                if (clinicNameArrayForJs.length() > 0) {
                    clinicNameArrayForJs += ",";
                }
                clinicNameArrayForJs += "\"" + ModifyBug.escapeForJavascript(clinic) + "\"";
                clinicId++;
            }

            // format completed clinics list - show at bottom
            for (int i = 0; i < completedClinics.size(); i++) {
                String clinic = (String)completedClinics.get(i);

                String encodedClinic = LocalURLEncoder.encode(clinic);
                String delegatedTo = (String)clinicsDelgatedTo.get(clinic);
                accessReviewRows.append(
                    "<tr><td>" + escapeHtml(clinic) +
                            (delegatedTo != null ? " <span style='font-size: 80%; color: #808080;'>" + "(Delegated to " + escapeHtml(delegatedTo) + ")" + "</span>" : "") + "</td><td>" +
                            ("1".equals(clinics.get(clinic)) ? "Complete" : "Incomplete") +
                            "</td><td><select name=\"delegate\" id=cbiAccessReviewRow" + clinicId + "Status><option value=\"\"> </option>" + delegateToList + "</select></td><td>" +
                            "<button type=\"button\" id=cbiAccessReviewRowClinicNameView onclick=\"window.location.href='<SUB URLADD>?page=com.other.CustomPage&string=sCbiAccessReview&currentClinic=" + encodedClinic + "';\">View</button> " +
                            "<button type=\"button\" id=cbiAccessReviewRow" + clinicId + "Submit onclick=\"cbiAccessReviewDelegate(" + clinicId + ")\">Delegate</button></td></tr>"
                );

                if (clinicNameArrayForJs.length() > 0) {
                    clinicNameArrayForJs += ",";
                }
                clinicNameArrayForJs += "\"" + ModifyBug.escapeForJavascript(clinic) + "\"";
                clinicId++;
            }
        } else {
            // Row view: extra columns, plus a back link and title only when a clinic was drilled
            // into.
            req.mCurrent.put("CBI_EXTRACOLS", "<SUB sCbiAccessReviewExtraCols>");

            if (!nonClinic) {
                req.mCurrent.put("backToClinicListButton", "<center><button type=\"button\" id=backToClinicList onclick=\"window.location.href='<SUB URLADD>?page=com.other.CustomPage&string=sCbiAccessReview';\">Back to Clinic List</button></center>");
                req.mCurrent.put("titleClinicName", " - " + escapeHtml(currentClinic));
            }

            // if in clinic view, add update all row at end of rows
            updateAllRow = getCbiAccessReviewRow(req, null, null, new BugStruct(bm.mContextId), true, false);
            accessReviewRowsCompleted.append(updateAllRow);
        }

        req.mCurrent.put("clinicNameArray", clinicNameArrayForJs);

        // notify delegated to
        if (delegateTo != null && delegateTo.indexOf("@") > 0) {
            req.mCurrent.put("DELEGATED_FROM", whoIsUpdating);
            // CLINIC is null when delegating from the clinic list.
            req.mCurrent.put("CLINIC", currentClinic);
            try {
                MailMessage mm = new MailMessage(ContextManager.getContextId(req));
                String bcc = HttpHandler.subst("<SUB sCbiAccessReviewDelegateNotificationBcc>", req, null);
                mm.mSubject = HttpHandler.subst("<SUB sCbiAccessReviewDelegateNotificationSubject>", req, null);
                mm.mTo = delegateTo;
                // BCC is set only when the configured value is non-empty.
                if (bcc != null && bcc.length() > 0) {
                    mm.mBCC = bcc;
                }

                mm.mContentType = "text/html";
                mm.mContent = HttpHandler.subst("<SUB sCbiAccessReviewDelegateNotificationBody>", req, null);
                MailManager.sendMail(mm);
            } catch (Exception ex) {
                // A mail failure is logged and does not stop the page.
                ExceptionHandler.handleException(ex);
            }
        }

        String rowTable = accessReviewRows.toString() + accessReviewRowsCompleted.toString();
        // When nothing visible was found, the message replaces every row, including the update-all
        // row.
        if (empty) {
            rowTable = "<tr><td colspan=4><center><br><br>There are currently no access reviews assigned</center><br><br></td></tr>";
        }
        req.mCurrent.put("CBI_ACCESS_REVIEW_ROWS", rowTable);
    }

    /**
     * Synchronized lazy load that runs until it succeeds. All eight ids are parsed before any is
     * assigned, so a missing or non-numeric entry leaves every id at -1 and the next call retries.
     * STATUS is assigned last because callers test it to see whether the ids are set.
     */
    public static synchronized void initCbiAccessReviewFields(Request req) {
        if (CBI_ACCESSREVIEW_STATUS < 0) {
            try {
                int status = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewStatusFieldId>", req, null));
                int comment = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewCommentFieldId>", req, null));
                int reviewer = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewReviewerFieldId>", req, null));
                int username = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewUsernameFieldId>", req, null));
                int clinicName = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewClinicNameFieldId>", req, null));
                int delegatedTo = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewDelegatedToFieldId>", req, null));
                int manager = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewManagerFieldId>", req, null));
                int flag = Integer.parseInt(HttpHandler.subst("<SUB sCbiAccessReviewFlagFieldId>", req, null));
                CBI_ACCESSREVIEW_COMMENT = comment;
                CBI_ACCESSREVIEW_REVIEWER = reviewer;
                CBI_ACCESSREVIEW_USERNAME = username;
                CBI_ACCESSREVIEW_CLINICNAME = clinicName;
                CBI_ACCESSREVIEW_DELEGATEDTO = delegatedTo;
                CBI_ACCESSREVIEW_MANAGER = manager;
                CBI_ACCESSREVIEW_FLAG = flag;
                CBI_ACCESSREVIEW_STATUS = status;
            } catch (Exception ex) {
                // field ids not configured; all stay unset
            }
        }
    }

    /**
     * Returns null for null. The ampersand is replaced first so the entities added later are not
     * escaped twice; for example a<b&c becomes a&lt;b&amp;c.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * True at the first element whose flag is not N; an element that throws while being read is
     * skipped. A null or all-N list gives false.
     */
    public static boolean cbiAccessReviewAtLeastOneVisible(Vector buglist) {
        if (buglist == null) {
            return false;
        }

        for (int i = 0; i < buglist.size(); i++) {
            // skip entries flagged N
            try {
                BugStruct bs = (BugStruct)buglist.get(i);
                Object val = bs.getUserField(CBI_ACCESSREVIEW_FLAG);
                if ("N".equals(val)) {
                    continue;
                }

                return true;
            } catch (Exception ex) {
            }
        }
        
        return false;
    }

    /**
     * Renders one access review row from a template and appends it to rows when editable or to
     * readonlyRows when read-only, skipping a null buffer, and returns it either way. The ajax
     * flag drops the tr wrapper and, together with edit, adds a Cancel button.
     */
    public static String getCbiAccessReviewRow(Request req, StringBuffer rows, StringBuffer readonlyRows, BugStruct bs, boolean edit, boolean ajax) {
        String ret = "";
        Request rowReq = DashboardComponent.getTempRequestForContext(req, bs.mContextId);
        HttpHandler.getInstance().populateObject(rowReq.mCurrent, "bs.", bs, null);

        String userName = (String)bs.getUserField(CBI_ACCESSREVIEW_USERNAME);
        String updateAllRowStyle = "";
        // A negative id marks the synthetic update-all row, which gets a label and a highlight in
        // place of a user name.
        if (bs.mId < 0) {
            userName = "<b>Update All</b>";
            updateAllRowStyle = "style='background-color: #e6f3ff;' ";
        }

        String accessReviewStatus = bs.getValueOrEmptyString(bs.getUserField(CBI_ACCESSREVIEW_STATUS));
        String accessReviewComment = (String)bs.getUserField(CBI_ACCESSREVIEW_COMMENT);

        rowReq.mCurrent.put("bugId", bs.mId);
        rowReq.mCurrent.put("cbiAccessReviewUsername", bs.getValueOrEmptyString(userName));
        rowReq.mCurrent.put("cbiAccessReviewStatus", accessReviewStatus);
        // Makes a key per status; for example status Approved sets
        // cbiAccessReviewStatusApprovedSelected to "selected" for the template to use.
        rowReq.mCurrent.put("cbiAccessReviewStatus"+accessReviewStatus+"Selected", "selected");
        rowReq.mCurrent.put("cbiAccessReviewComment", bs.getValueOrEmptyString(accessReviewComment));
        if (ajax && edit) {
            // The bugId tags in the button are resolved in the substitution below, since bugId was
            // put into rowReq above.
            rowReq.mCurrent.put("cbiCancelButton", "<button type=\"button\" id=cbiAccessReviewRow<SUB bugId>Cancel onclick=\"cbiAccessReviewCancel('<SUB bugId>')\">Cancel</button>");
        }

        String row = null;

        String trPre = "";
        String trPost = "";
        if (!ajax) {
            trPre = "<tr " + updateAllRowStyle + "id=cbiAccessReviewRow" + bs.mId + ">";
            trPost = "</tr>";
        }

        // A ticket with a status that is not being edited gets the read-only template; an empty
        // status or edit=true gives the editable one.
        if (accessReviewStatus.length() != 0 && !edit) {
            row = HttpHandler.subst(trPre + "<SUB sCbiAccessReviewRowReadonly>" + trPost, rowReq, null);
            if (readonlyRows != null) {
                readonlyRows.append(row);
            }
        } else {
            row = HttpHandler.subst(trPre + "<SUB sCbiAccessReviewRow>" + trPost, rowReq, null);
            if (rows != null) {
                rows.append(row);
            }
        }
        
        return row;
    }
}
