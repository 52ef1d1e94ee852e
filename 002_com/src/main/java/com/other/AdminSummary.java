/*
 * Builds an administrator summary page and spreadsheet exports of users across tracks, and can
 * suspend users who have been idle since a given year. process checks permission, runs any
 * requested export or suspension, then renders two collapsible HTML tables into the request: one
 * per configured group and one per configured user. The exports build one POI sheet per track
 * through trackToSheet, which takes its rows from getUsersInTrack, and put a raw HTTP response
 * with the .xls bytes under "RAW". Suspension reuses exportSystem with a shared Hashtable under
 * "suspendOldUsersHash", which getUsersInTrack fills with users whose last access across all
 * tracks is at or before the given year.
 */
package com.other;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Fields are not used; results go into r.mCurrent under "groupSummary", "userSummary", "RAW" and
 * "errorString".
 */
public class AdminSummary implements Action {


    /**
     * Holds one user's row for the export and, when suspending, is the value type of the
     * login-keyed suspension table.
     */
    public class ExportUserInfo {
        String login = "";
        String type = "";
        String email = "";
        String tag = "";
        /**
         * Group names as strings; a user without a profile in the track gets the single entry
         * "unknown".
         */
        ArrayList groupsVis = new ArrayList();
        /**
         * Greatest mLastRequestDate over every track where the user has a profile; -1 means none
         * has been recorded yet.
         */
        long lastAccessTime = -1;
        /**
         * mLastRequestDate in the track being exported only; stays -1 if that track is not in the
         * context list.
         */
        long lastAccessTimeForTrack = -1;
        /**
         * Maps Integer context id to the track title, for each track where the user has a profile.
         */
        Hashtable tracksAccessible = new Hashtable();
    }

    /**
     * @param r Request
     * @see Action#process
     */
    public void process(Request r) {

        // see if they are an administrator
        Vector adminGroups =
          AdminListFieldMenu.checkSpecialAdminPermission(r, "adminUserGroupPermission");
        // Access needs either the ADMIN long-term flag or at least one group granting
        // adminUserGroupPermission; otherwise the error page is selected and nothing else runs.
        if (((String) r.mLongTerm.get("ADMIN") == null) && adminGroups.isEmpty()) {
            r.mCurrent.put("page", "com.other.error");
            r.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        // An export only sets "RAW"; the summary below is still built afterwards.
        if ("system".equals(r.getAttribute("export")))
            exportSystem(r);
        else if ("track".equals(r.getAttribute("export")))
            exportTrack(r);

        // A missing or non-numeric "suspendOldUsers" value leaves 0, which skips suspension.
        int suspendOldUsersIfLastAccessYear = 0;
        try {
            suspendOldUsersIfLastAccessYear = Integer.parseInt((String) r.mCurrent.get("suspendOldUsers"));
        } catch (Exception e) {
            // ignore
        }
        if (suspendOldUsersIfLastAccessYear > 0) {
            Date d = new Date();
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year; with a
            // current year of 2024, 2023 is accepted and 2024 or later is rejected.
            int currentYear = d.getYear() + 1900;
            if (suspendOldUsersIfLastAccessYear < currentYear) {
                suspendOldUsers(r);
            } else {
                r.mCurrent.put("errorString", "Did not suspend users, invalid year: " + suspendOldUsersIfLastAccessYear);
            }
        }


        // put up the select menu for administering multiple tracks
        AdminMenu.getAdminSelectMenu(r);


        StringBuffer sb = new StringBuffer();

        // ci supplies both the group list and the user list for the current track; bm resolves
        // names to Group and UserProfile records.
        ConfigInfo ci = ContextManager.getConfigInfo(r);

        // get the group list from the Group Database
        BugManager bm = ContextManager.getBugManager(r);
        DropdownHashtable hGroups = bm.getGroupList();

        // get the group list from the Config File
        DropdownHashtable groupNames = (DropdownHashtable) ci.getHashtable(ConfigInfo.GROUPS);

        Group g = null;
        sb.append("<table class='xsummary xtable xtable-bordered'>\n");
        // Groups come from the config list; each needs a matching record in bm, and names without
        // one are logged and left out of the table.
        for (Enumeration e = groupNames.getList(null); e.hasMoreElements(); ) {
            String groupName = (String) e.nextElement();
            g = bm.getGroup(groupName);
            // The message is prefixed with the context id so the log shows which track has the
            // stale group name.
            if (g == null) {
                ExceptionHandler.addMessage("[C:" + bm.mContextId + "]Problem with group : " + groupName);
                continue;
            }

            // The image calls toggleInnerSection with "G<id>", which pairs it with the
            // "G<id>_INNER" DIV below; that DIV starts hidden, so details show only after a click.
            sb.append("<tr>\n<td class=summaryLabel>" +
              "<IMG id=\"G" + g.mGroupId + "_IMG\" SRC=\"<SUB REVISIONPREFIX>com/other/plus_black.gif\" border=0  onclick=\"toggleInnerSection('G" + g.mGroupId + "');\">&nbsp;&nbsp;" +
              "<a href=\"<SUB URLADD>&page=com.other.AdminGroup&action=edit&key=" + LocalURLEncoder.encode(g.mGroupName) + "\">" + htmlEscape(g.mGroupName) + "</a>" +
              "</td>\n");

            sb.append("<td>\n");
            sb.append("<DIV class=summaryInfo id=\"G" + g.mGroupId + "_INNER\" style=\"display: none;\">");
            sb.append("<table>");
            // Rows are added only for restrictions, so a group with default visibility shows
            // neither line.
            if (!g.mCanSeeInternal) {
                sb.append("<tr><td class=summaryLabel>Group members: </td><td class=summaryInfo>hidden</td></tr>\n");
            }
            if (!g.mShowGroupInNotifyList) {
                sb.append("<tr><td class=summaryLabel>Shown in Notify List: </td><td class=summaryInfo>hidden</td></tr>\n");
            }


            // create list of projects visible
            if (g.mFilter == null) {
                // Without a security filter the group's project list is shown, and an empty list
                // means every project is visible, shown as "All".
                String projectsVis = "";
                if (g.mProjectList.size() > 0) {
                    for (Enumeration p = g.mProjectList.elements(); p.hasMoreElements(); ) {
                        projectsVis += htmlEscape(p.nextElement().toString()) + "<br>";
                    }
                } else {
                    projectsVis = "All";
                }
                sb.append("<tr><td class=summaryLabel>Projects Visible: </td>" +
                  "<td  class=summaryInfo>" + projectsVis + "</td></tr>\n");
            } else {
                sb.append("<tr><td class=summaryLabel>Security Filter: </td>" +
                  "<td  class=summaryInfo>" + htmlEscape(g.mFilter.mFilterName) + "</td></tr>\n");
            }


            // create the Bypass permission(s)
            String bypass = "";
            // This is an else-if chain, so at most one bypass is listed: the first set flag in the
            // order Assigned To, Entered By, Assigned To Group, Entered By Group, Notify List.
            if (g.mSecurityBypassAssignedTo) {
                bypass += "Assigned To<BR>";
            } else if (g.mSecurityBypassEnteredBy) {
                bypass += "Entered By<BR>";
            } else if (g.mSecurityBypassAssignedToGroup) {
                bypass += "Assigned To Group<BR>";
            } else if (g.mSecurityBypassEnteredByGroup) {
                bypass += "Entered By Group<BR>";
            } else if (g.mSecurityBypassNotifyList) {
                bypass += "Notify List<BR>";
            }
            if (bypass.length() > 0) {
                sb.append("<tr><td class=summaryLabel>Additional Permissions: </td>" +
                  "<td  class=summaryInfo>" + bypass + "</td></tr>\n");
            }


            // menu buttons
            String menus = "";
            // As with bypasses, only one menu control is shown, and Create Denied takes precedence
            // over Bulk Update Access.
            if (g.mCannotCreateNew) {
                menus += "Create Denied<BR>";
            } else if (g.mNormalBulkUpdate) {
                menus += "Bulk Update Access<BR>";
            }
            if (menus.length() > 0) {
                sb.append("<tr><td class=summaryLabel>Menu Controls: </td>" +
                  "<td  class=summaryInfo>" + menus + "</td></tr>\n");
            }


            // users in group
            String users = "";
            // Each member links to its profile editor; login names are URL-encoded for the link
            // and HTML-escaped for the text.
            Vector vUsers = bm.getUsersInGroup(g);
            for (Enumeration u = vUsers.elements(); u.hasMoreElements(); ) {
                String user = u.nextElement().toString();
                // linked up
                users += "<a href=\"<SUB URLADD>&page=com.other.EditProfile&category=users&key=" + LocalURLEncoder.encode(user) + "\">" + htmlEscape(user) + "</a><br>";

            }
            sb.append("<tr><td class=summaryLabel>Users: </td>" +
              "<td  class=summaryInfo>" + users + "</td></tr>\n");


            // visible groups
            String groupsVis = "";
            // Names in mGroupList with no matching group record are dropped silently rather than
            // shown.
            Vector vGroups = g.mGroupList;
            for (Enumeration vg = vGroups.elements(); vg.hasMoreElements(); ) {
                String visibleGroupName = (String) vg.nextElement();
                Group grp = bm.getGroup(visibleGroupName);
                if (grp != null) {
                    groupsVis += "<a href=\"<SUB URLADD>&page=com.other.AdminGroup&action=edit&key=" + LocalURLEncoder.encode(grp.mGroupName) + "\">" + htmlEscape(grp.mGroupName) + "</a><br>";
                }
            }
            sb.append("<tr><td class=summaryLabel>Groups Visible: </td>" +
              "<td  class=summaryInfo>" + groupsVis + "</td></tr>\n");

            sb.append("<tr><td>&nbsp;</td></tr>\n");
            sb.append("</table></DIV>");
            sb.append("</td></tr>\n");
        }
        sb.append("</table>\n");
        r.mCurrent.put("groupSummary", sb.toString());

        //-------------------------------------------------------------------

        sb = new StringBuffer();
        sb.append("<table cellpadding=3>");

        // Users are listed in sorted key order from the track's USERS table; a name without a
        // profile gets a one-line "Unknown User" row instead of a collapsible section.
        Hashtable userHash = ci.getHashtable(ConfigInfo.USERS);
        for (SortedEnumeration u = new SortedEnumeration(userHash.keys()); u.hasMoreElements(); ) {

            String userName = u.nextElement().toString();
            UserProfile up = bm.getUserProfile(userName);
            if (up == null) {
                sb.append("<tr><td class=summaryLabel>Unknown User: </td>" +
                  "<td class=summaryInfo>" + htmlEscape(userName) + "</td></tr>\n");
                continue;
            }
            String tag = "";
            String email = "";
            String type = "";

            // create info
            if (up.mUserTag != null && up.mUserTag.length() > 0) {
                tag = "[" + up.mUserTag + "]";
            }
            // Two recipients join as "a@x / b@y"; the separator is added only when the second
            // recipient is non-empty.
            if (up.es1 != null && up.es1.recipient != null) {
                email += up.es1.recipient;
            }
            if (up.es2 != null && up.es2.recipient != null) {
                if (up.es2.recipient.length() > 0) {
                    email += " / ";
                }
                email += up.es2.recipient;
            }
            // An empty type from Login.getUserType is shown as "normal".
            type = Login.getUserType(r, up.mLoginId, bm.mContextId);
            if ("".equals(type))
                type = "normal";


            // Create collapsable section
            sb.append("<tr>\n<td class=summaryLabel>" +
              "<IMG id=\"U" + up.mUid + "_IMG\" SRC=\"<SUB REVISIONPREFIX>com/other/plus_black.gif\" border=0  onclick=\"toggleInnerSection('U" + up.mUid + "');\">&nbsp;&nbsp;" +
              "<a href=\"<SUB URLADD>&page=com.other.EditProfile&category=users&key=" + LocalURLEncoder.encode(up.mLoginId) + "\">" + htmlEscape(up.mLoginId) + "</a>" +
              "</td>\n");

            sb.append("<td>\n");
            // Same toggle pairing as the group rows, with a "U" prefix and the user's uid so group
            // and user ids cannot clash.
            sb.append("<DIV id=\"U" + up.mUid + "_INNER\" style=\"display: none;\">");
            sb.append("<table cellpadding=4>");
            sb.append("<tr><td class=summaryLabel><SUB sSummaryTag>: </td>" +
              "<td class=summaryInfo>" + htmlEscape(tag) + "</td></tr>\n");
            // the type row is always shown
            sb.append("<tr><td class=summaryLabel><SUB sSummaryType>: </td>" +
              "<td class=summaryInfo>" + htmlEscape(type) + "</td></tr>");
            sb.append("<tr><td class=summaryLabel><SUB sSummaryEmail>: </td>" +
              "<td class=summaryInfo>" + htmlEscape(email) + "</td></tr>");


            // user in group
            String groupsVis = "";
            Vector vGroups = up.getGroups();
            for (Enumeration ge = vGroups.elements(); ge.hasMoreElements(); ) {
                String sGrp = (String) ge.nextElement();
                // Groups are joined with ", ", so the separator is skipped before the first entry.
                groupsVis += (groupsVis.length() > 0 ? ", " : "") +
                  "<a href=\"<SUB URLADD>&page=com.other.AdminGroup&action=edit&key=" + LocalURLEncoder.encode(sGrp) + "\">" + htmlEscape(sGrp) + "</a>";
            }
            sb.append("<tr><td class=summaryLabel><SUB sSummaryGroups>: </td>" +
              "<td class=summaryInfo>" + groupsVis + "</td></tr>");


            // tracks
            String TracksVis = "";
            String TracksNoAccess = "";
            Date mostRecentLastAccess = null;
            // Every track is checked, in sorted id order, not only the current one; the user is
            // looked up by the same login name in each track's BugManager.
            Enumeration e = new SortedEnumeration(ContextManager.getContextList());
            // v holds the tracks the requesting admin may access.
            Vector v = ContextManager.getAccessibleContextList(r);
            for (; e.hasMoreElements(); ) {
                Integer i = (Integer) e.nextElement();
                BugManager otherBm = ContextManager.getBugManager(i);
                UserProfile otherUp = otherBm.getUserProfile(userName);

                ContextManager cm = ContextManager.getInstance();
                Context context = cm.getContext(i);
                String title = context.mContextTitle;
                if (title == null || title.length() == 0)
                    title = context.getBugString();
                title = htmlEscape(title);

                boolean includeNoAccessTracks = true;
                if (!v.contains(i) && !includeNoAccessTracks) {
                    if (TracksNoAccess.length() > 0)
                        TracksNoAccess += ", ";
                    TracksNoAccess += title + " [" + i + "]";
                    continue;
                }

                // Only tracks where the user has a profile are listed, and they also feed the
                // newest last-access date; for example, dates of 10 March and 2 June leave 2 June.
                if (otherUp != null) {
                    // mLastRequestDate is taken as milliseconds since the epoch.
                    Date lastAccess = new Date(otherUp.mLastRequestDate);
                    if (mostRecentLastAccess == null || lastAccess.after(mostRecentLastAccess))
                        mostRecentLastAccess = lastAccess;
                    // When the global property enableSummaryTrackLastAccess exists, each track
                    // gets its own line with its access date; otherwise the titles are joined with
                    // commas.
                    if (ContextManager.getGlobalProperties(0).get("enableSummaryTrackLastAccess") != null)
                        TracksVis += title + " [" + i + "] : accessed " + lastAccess + "<br>";
                    else {
                        if (TracksVis.length() > 0)
                            TracksVis += ", ";
                        TracksVis += title + " [" + i + "]";
                    }
                }
            }
            if (TracksNoAccess.length() > 0) {
                TracksVis += "<br><br><SUB sSummaryTracksNoAccess>: <br>" + TracksNoAccess;
            }
            // The newest access date across all listed tracks, printed with Date.toString.
            sb.append("<tr><td class=summaryLabel style='white-space: nowrap;'><SUB sSummaryLastAccess>: &nbsp;</td>" +
              "<td class=summaryInfo>" + mostRecentLastAccess + "</td></tr>");
            sb.append("<tr><td class=summaryLabel><SUB sSummaryTracks>: </td>" +
              "<td class=summaryInfo>" + TracksVis + "</td></tr>");
            sb.append("<tr><td>&nbsp;</td></tr>");
            sb.append("</table></DIV>");
            sb.append("</td></tr>\n");
        }
        sb.append("</table>");
        r.mCurrent.put("userSummary", sb.toString());
    }

    /**
     * Escapes the five HTML-significant characters one at a time, so "a<b" becomes "a&lt;b" and an
     * existing "&amp;" becomes "&amp;amp;". Null is returned as null.
     */
    private static String htmlEscape(String s) {
        if (s == null)
            return null;
        // The buffer is sized to the input; it grows on its own when entities lengthen the output.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Logs groups from the config list that have no record, then builds a two-sheet workbook with
     * fixed values 10, 20 and 30 plus the formula A1*B1*C1 (6000). It writes the workbook to
     * Geeks.xls in the working directory and then into "RAW".
     */
    public void OLDexportSystem(Request r) {
        StringBuffer sb = new StringBuffer();
        ConfigInfo ci = ContextManager.getConfigInfo(r);
        // get the group list from the Group Database
        BugManager bm = ContextManager.getBugManager(r);
        DropdownHashtable hGroups = bm.getGroupList();
        // get the group list from the Config File
        DropdownHashtable groupNames = (DropdownHashtable) ci.getHashtable(ConfigInfo.GROUPS);
        Group g = null;
        for (Enumeration e = groupNames.getList(null); e.hasMoreElements(); ) {
            String groupName = (String) e.nextElement();
            g = bm.getGroup(groupName);
            if (g == null) {
                ExceptionHandler.addMessage("[C:" + bm.mContextId + "]Problem with group : " + groupName);
                continue;
            }
        }
        // HSSFWorkbook produces the binary .xls format, matching the application/vnd.ms-excel
        // content type.
        Workbook wb = new HSSFWorkbook();
        try {
            OutputStream fileOut = new FileOutputStream("Geeks.xls");
            Sheet sheet1 = wb.createSheet("Track 1");
            Sheet sheet2 = wb.createSheet("Track 2");
            Row row = sheet1.createRow((short) 0);
            Cell cell = row.createCell(0);
            cell.setCellValue(10);
            cell = row.createCell(1);
            cell.setCellValue(20);
            cell = row.createCell(2);
            cell.setCellValue(30);
            cell = row.createCell(3);
            cell.setCellFormula("A1*B1*C1");
            System.out.println("Sheets Has been Created successfully");
            int numberOfSheets = wb.getNumberOfSheets();
            System.out.println("Total Number of Sheets: " + numberOfSheets);
            wb.write(fileOut);
            fileOut.close();
            wb.close();


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            wb.write(bos);
            byte[] bytes = bos.toByteArray();
            r.mCurrent.put("RAW", HttpHandler.HTTP_OK + WriteWorker.secureHeaders() + "Content-Type: application/vnd.ms-excel\r\n" + "Content-Disposition: attachment; filename=export.xls\r\n" + "Content-Length: " + bytes.length + "\r\n\r\n" + new String(bytes, "ISO-8859-1"));
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

    }


    /**
     * @param req close accounts not accessed since year suspendOldUsers
     *            Export before suspending accounts is highly recommended!
     */
    public void suspendOldUsers(Request req) {

        // The empty table is placed in the request before exporting; getUsersInTrack reads the
        // same object and adds to it, which is how users to suspend are collected.
        Hashtable toSuspend = new Hashtable();
        req.mCurrent.put("suspendOldUsersHash", toSuspend);
        // Because "suspendOldUsers" is in mCurrent, exportSystem builds the sheets only to run
        // getUsersInTrack for every track and returns before writing any response.
        exportSystem(req);

        // Keys are logins, so a user queued from several tracks appears once, holding the
        // ExportUserInfo from the last track that queued them.
        toSuspend = (Hashtable) req.mCurrent.get("suspendOldUsersHash");


        // The action is logged once, with the year, before any user is changed.
        AdminUsers au = new AdminUsers();
        AdminLogger.addMessage(req, "user", "suspending all users that have not accessed since " + req.mCurrent.get("suspendOldUsers"));
        for (Enumeration e = toSuspend.elements(); e.hasMoreElements(); ) {
            ExportUserInfo eui = (ExportUserInfo) e.nextElement();
            // Suspension first calls AdminUsers.deleteAllConfirmationCallback for the login, then
            // removes the login from the USERS table of every track.
            au.deleteAllConfirmationCallback(req, eui.login);

            // Every context is visited, including tracks where the login is absent; removing an
            // absent key from a Hashtable does nothing.
            for (SortedEnumeration trackEnum = ContextManager.getContextListSorted(); trackEnum.hasMoreElements(); ) {
                Integer i = (Integer) trackEnum.nextElement();
                Context context = ContextManager.getInstance().getContext(i);
                ConfigInfo nextCi = ContextManager.getConfigInfo(context.mContextId);
                Hashtable nextH = nextCi.getHashtable(ConfigInfo.USERS);
                // The change is saved per track; a failure is handled and the loop continues with
                // the next track and user.
                nextH.remove(eui.login);
                try {
                    nextCi.updateHashtable(ConfigInfo.USERS, nextH);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }

        // Any "RAW" response is removed so the summary page is shown, carrying the "Users
        // suspended!" message.
        req.mCurrent.remove("RAW");
        req.mCurrent.put("errorString", "Users suspended!");

    }

    /**
     * @param req Request
     */
    public void exportSystem(Request req) {

        // One sheet is added per context, in sorted id order, so the workbook covers every track.
        Workbook wb = new HSSFWorkbook();
        for (SortedEnumeration e = ContextManager.getContextListSorted(); e.hasMoreElements(); ) {
            Integer i = (Integer) e.nextElement();
            Context context = ContextManager.getInstance().getContext(i);
            trackToSheet(req, wb, context);
        }

        // During suspension the workbook is built only for its side effect of filling the
        // suspension table.
        if (req.mCurrent.get("suspendOldUsers") != null)
            return;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            wb.write(bos);
            byte[] bytes = bos.toByteArray();
            // The bytes are turned into a String with ISO-8859-1, which maps each byte 0–255 to
            // one char, so Content-Length in bytes equals the body's char count.
            req.mCurrent.put("RAW", HttpHandler.HTTP_OK + WriteWorker.secureHeaders() + "Content-Type: application/vnd.ms-excel\r\n" + "Content-Disposition: attachment; filename=export.xls\r\n" + "Content-Length: " + bytes.length + "\r\n\r\n" + new String(bytes, "ISO-8859-1"));

            wb.close();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

    }

    /**
     * Exports one sheet for the track of the current request's config, in the same raw response
     * form as exportSystem.
     */
    public void exportTrack(Request req) {
        Workbook wb = new HSSFWorkbook();
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        // The track is found through the config's mContextId, so the export matches the track
        // whose settings the request uses.
        Context context = ContextManager.getInstance().getContext(ci.mContextId);
        trackToSheet(req, wb, context);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            wb.write(bos);
            byte[] bytes = bos.toByteArray();
            req.mCurrent.put("RAW", HttpHandler.HTTP_OK + WriteWorker.secureHeaders() + "Content-Type: application/vnd.ms-excel\r\n" + "Content-Disposition: attachment; filename=export.xls\r\n" + "Content-Length: " + bytes.length + "\r\n\r\n" + new String(bytes, "ISO-8859-1"));

            wb.close();

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Adds one sheet for the given track: a header row of eight columns, then one row per user in
     * login order, with values from getUsersInTrack.
     */
    public void trackToSheet(Request req, Workbook wb, Context context) {


        // Passing req lets getUsersInTrack see the suspension year and table, so each sheet built
        // also queues users for suspension when one is requested.
        Hashtable h = getUsersInTrack(req, context.mContextId);
        String title = context.mContextTitle;
        if (title == null || title.length() == 0)
            title = context.getBugString();
        // The name is "<id>-<title>", with the title falling back to the track's bug string;
        // createSafeSheetName replaces characters Excel forbids and truncates to 31 characters.
        Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(context.mContextId + "-" + title));
        int r = 0;
        // Row 0 is the header, so r starts user rows at 1 and is increased once per created row.
        Row header = sheet.createRow(r);
        r++;
        Cell cell = header.createCell(0);
        cell.setCellValue("User");
        cell = header.createCell(1);
        cell.setCellValue("Type");
        cell = header.createCell(2);
        cell.setCellValue("Email");
        cell = header.createCell(3);
        cell.setCellValue("Tag");
        cell = header.createCell(4);
        cell.setCellValue("Groups");
        cell = header.createCell(5);
        cell.setCellValue("Last Access Time");
        cell = header.createCell(6);
        cell.setCellValue("Last Access Time For Track");
        cell = header.createCell(7);
        cell.setCellValue("Accessible Tracks");


        // Rows are sorted by login, independent of the Hashtable's order.
        for (SortedEnumeration se = new SortedEnumeration(h.keys()); se.hasMoreElements(); ) {
            Row row = sheet.createRow(r);
            String login = (String) se.nextElement();
            ExportUserInfo eui = (ExportUserInfo) h.get(login);
            r++;
            cell = row.createCell(0);
            cell.setCellValue(eui.login);
            cell = row.createCell(1);
            cell.setCellValue(eui.type);
            cell = row.createCell(2);
            cell.setCellValue(eui.email);
            cell = row.createCell(3);
            cell.setCellValue(eui.tag);
            cell = row.createCell(4);
            // ArrayList.toString gives a bracketed list such as "[dev, qa]", or "[unknown]" for a
            // user without a profile.
            cell.setCellValue(eui.groupsVis.toString());
            // Times at or below zero, including the -1 default, leave the cell blank rather than
            // writing an epoch date.
            if (eui.lastAccessTime > 0) {
                cell = row.createCell(5);
                cell.setCellValue(new Date(eui.lastAccessTime).toString());
            }
            if (eui.lastAccessTimeForTrack > 0) {
                cell = row.createCell(6);
                cell.setCellValue(new Date(eui.lastAccessTimeForTrack).toString());
            }

            // Accessible tracks are listed as "id:title" in id order, for example "1:Main,
            // 4:Support".
            SortedEnumeration seTracks = new SortedEnumeration(eui.tracksAccessible.keys());
            String tracks = "";
            while (seTracks.hasMoreElements()) {
                Integer key = (Integer) seTracks.nextElement();
                if (tracks.length() > 0)
                    tracks += ", ";
                tracks += key + ":" + eui.tracksAccessible.get(key);
            }
            cell = row.createCell(7);
            cell.setCellValue(tracks);

        }
    }


    /**
     * Builds a login-keyed table of ExportUserInfo for every user in the given track's USERS
     * table, gathering tag, email, type, groups and access data across all tracks. When a
     * suspension year is set, it also adds users last active at or before that year to the shared
     * suspension table.
     */
    public Hashtable getUsersInTrack(Request req, Integer contextId) {
        Hashtable hExportUserInfo = new Hashtable();
        int suspendOldUsersIfLastAccessYear = 0;
        ConfigInfo ci = ContextManager.getConfigInfo(contextId.intValue());
        BugManager bm = ContextManager.getBugManager(contextId);
        Hashtable userHash = ci.getHashtable(ConfigInfo.USERS);
        // The table comes from suspendOldUsers when one is running; it is the same object, so
        // additions are seen by the caller.
        Hashtable toSuspend = (Hashtable) req.mCurrent.get("suspendOldUsersHash");
        if (toSuspend == null) toSuspend = new Hashtable(); // a plain export has no users to suspend
        try {
            // A missing or non-numeric value leaves 0, which turns off the suspension check below.
            suspendOldUsersIfLastAccessYear = Integer.parseInt((String) req.mCurrent.get("suspendOldUsers"));
        } catch (Exception e) {
            // ignore
        }
        // Each user is looked up in this track's BugManager; without a profile the row keeps empty
        // fields and the "unknown" group and is never queued for suspension.
        for (SortedEnumeration u = new SortedEnumeration(userHash.keys()); u.hasMoreElements(); ) {
            ExportUserInfo eui = new ExportUserInfo();
            eui.login = u.nextElement().toString();
            UserProfile up = bm.getUserProfile(eui.login);
            if (up == null) {
                eui.groupsVis.add("unknown");
                hExportUserInfo.put(eui.login, eui);
                continue;
            }

            // create info
            if (up.mUserTag != null && up.mUserTag.length() > 0) {
                eui.tag = "[" + up.mUserTag + "]";
            }
            if (up.es1 != null && up.es1.recipient != null) {
                eui.email += up.es1.recipient;
            }
            if (up.es2 != null && up.es2.recipient != null) {
                if (up.es2.recipient.length() > 0) {
                    eui.email += " / ";
                }
                eui.email += up.es2.recipient;
            }

            // A fresh request carries only this track's id under CONTEXT, rather than the caller's
            // request, for the user-type lookup.
            Request tReq = new Request();
            tReq.mCurrent.put("CONTEXT", contextId);
            eui.type = Login.getUserType(tReq, up.mLoginId, bm.mContextId);
            if ("".equals(eui.type))
                eui.type = "normal";

            // user in group
            Vector vGroups = up.getGroups();
            for (Enumeration ge = vGroups.elements(); ge.hasMoreElements(); ) {
                String sGrp = (String) ge.nextElement();
                eui.groupsVis.add(sGrp);
            }

            // tracks
            for (Enumeration e = ContextManager.getContextList(); e.hasMoreElements(); ) {
                // Every context in the system is scanned for a profile under the same login, so
                // access data and the track list reach beyond the exported track.
                Integer i = (Integer) e.nextElement();
                BugManager otherBm = ContextManager.getBugManager(i);
                UserProfile otherUp = otherBm.getUserProfile(eui.login);
                if (otherUp == null)
                    continue;

                ContextManager cm = ContextManager.getInstance();
                Context context = cm.getContext(i);
                String title = context.mContextTitle;
                if (title == null || title.length() == 0)
                    title = context.getBugString();
                eui.tracksAccessible.put(i, title);
                Date mostRecentLastAccess = null;
                if (otherUp != null) {
                    // The per-track time is taken before the comparison below, so it is recorded
                    // even when this track is not the newest.
                    if (i.equals(contextId))
                        eui.lastAccessTimeForTrack = otherUp.mLastRequestDate;
                    // This keeps lastAccessTime as the maximum: for dates 100, 300 and 200 it goes
                    // -1, 100, 300 and stays 300. The first profile always replaces the -1
                    // default.
                    if (eui.lastAccessTime >= 0 && otherUp.mLastRequestDate <= eui.lastAccessTime)
                        continue;
                    eui.lastAccessTime = otherUp.mLastRequestDate;
                }

            }
            // The year is taken from the newest access across all tracks, so activity in any track
            // keeps a user from being queued.
            if (suspendOldUsersIfLastAccessYear != 0) {
                Date lastAccess = new Date(eui.lastAccessTime);
                int lastAccessYear = lastAccess.getYear() + 1900;
                // The comparison is inclusive: with a year of 2019, a user last seen in June 2019
                // is queued, and one seen in January 2020 is not.
                if (lastAccessYear <= suspendOldUsersIfLastAccessYear) {
                    toSuspend.put(eui.login, eui);
                }
            }
            // Every user with a key in USERS is returned, whether or not they were queued for
            // suspension.
            hExportUserInfo.put(eui.login, eui);
        }
        // The same suspension table is also stored under "toSuspend" after each track is
        // processed.
        req.mCurrent.put("toSuspend", toSuspend);
        return hExportUserInfo;
    }
}
