/*
 * Builds the admin system-information page: `process` rejects non-admin requests, then fills
 * `req.mCurrent` with HTML fragments for system properties, recently active users, request
 * timings, debug counters, memory, track totals, administrators and license details. Optional
 * request flags also run maintenance jobs, whose log text is added to the debug output.
 * `getMemoryInfo` and `getModulesList` are static helpers that `process` calls while building its
 * tables. `convenienceUpdateSamlAuthTypeForUsers` hands each listed user to `EditProfile.process`,
 * once per user.
 */
package com.other;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SysInfo implements Action {
/**
*	Admin page showing system, user and license information
*/

static String mBgString = " bgcolor=\"#D0D0D0\" ";

/**
 * Maps a license extra-setting key to the label that `getModulesList` shows when
 * `License.checkExtraSetting` returns non-null for that key.
 */
public static Hashtable MODULES_SHORTDESC = new Hashtable();

/**
 * System property keys that go into the separate `CommonProperties` text rather than the full
 * `SystemProperties` dump.
 */
public static String[] COMMON_PROPERTIES = new String[] {
	"java.class.path",
	"java.version",
	"os.name",
	"lax.nl.current.vm",
	"lax.nl.java.option.java.heap.size.max",
	"user.timezone",
};
	
static {
	MODULES_SHORTDESC.put("LDAP", 			"LDAP");
	MODULES_SHORTDESC.put("ENTERPRISE", 		"Database");
	MODULES_SHORTDESC.put("FTS", 				"TestSpec");
}

public void process(Request req) {
	// Without the `ADMIN` entry in long-term state, the page is switched to the error page and
	// none of the tables below are built.
	if (req.mLongTerm.get("ADMIN") == null) {
		req.mCurrent.put("page", "com.other.error");
		req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
		return;
	}

	// set up menus
	AdminMenu.getAdminSelectMenu(req);

	// refresh license
	if (req.mCurrent.get("refreshLicense") != null) {
		// The license is refreshed before the config info rebuilds its registered title, so the
		// title is based on the refreshed license.
		License.refresh();
		ConfigInfo ci = ContextManager.getConfigInfo(req);
		ci.refreshRegisteredTitle();
	}
	// get system properties
	Properties p = System.getProperties();
	StringBuffer sb = new StringBuffer("");
	StringBuffer common = new StringBuffer("");
	// Each property becomes one `key=value` line, matched exactly against `COMMON_PROPERTIES` to
	// choose which of the two buffers receives it.
	for (Enumeration e=p.keys(); e.hasMoreElements(); ) {
		Object obj = e.nextElement();
		Object val = p.get(obj);
		boolean isCommon = false;
		for (int i=0;i<COMMON_PROPERTIES.length; i++)
			if (obj.equals(COMMON_PROPERTIES[i])) {
				isCommon = true;
				break;
			}
		if (isCommon)
			common.append(obj + "=" + val+"\n");
		else
			sb.append(obj+"="+val+"\n");
	}
	req.mCurrent.put("SystemProperties", sb.toString());
	req.mCurrent.put("CommonProperties", common.toString());

	// get user account information

	BugManager bm = ContextManager.getBugManager(req);

	// most recently active profile per login across all tracks
	Hashtable latestUpHash = new Hashtable();
	for (	Enumeration contextEnum = new SortedEnumeration(ContextManager.getContextList());
			contextEnum.hasMoreElements(); ) {
		// The inner loop drains the sorted context enumeration, so the outer loop's check ends
		// after one pass.
		while (contextEnum.hasMoreElements()) {
			Integer key = (Integer)contextEnum.nextElement();
			BugManager otherBm = ContextManager.getBugManager(key);
			Hashtable uHash = otherBm.getUserProfileList();

			for (Enumeration ue = uHash.elements();
					ue.hasMoreElements(); ) {
				UserProfile nextUp = (UserProfile)ue.nextElement();
				UserProfile latestUp = (UserProfile)latestUpHash.get(nextUp.mLoginId);
				// Keeps one profile per login across every track: the one with the largest
				// `mLastRequestDate`. On a tie the profile seen first stays.
				if ((latestUp == null) || (nextUp.mLastRequestDate > latestUp.mLastRequestDate)) {
					latestUpHash.put(nextUp.mLoginId, nextUp);
				}
			}
		}
	}
	UserComparer uc = new UserComparer();
	uc.setSortOrder(false);
	sb = new StringBuffer("<table><tr><td colspan=5><b><u><SUB sSysInfoAccessedRecently></u></b></td></tr>");
	int count = 0;
	for (SortedEnumeration se = new SortedEnumeration(latestUpHash.elements(), uc); se.hasMoreElements();) {
		// `count` grows after each row, so 21 rows are written before the check fires at `count`
		// 21 and adds the Show all link. The `showAllLastReqs` flag lifts the limit.
		if ((count > 20) && (req.mCurrent.get("showAllLastReqs") == null)) {
			sb.append("<tr><td colspan=2><a href=\"<SUB URLADD>?page=com.other.SysInfo&showAllLastReqs=1\">Show all</a></td></tr>");
			break;
		}
		UserProfile nextUp = (UserProfile)se.nextElement();
		//check context
		ContextManager cm = ContextManager.getInstance();
		Context context = cm.getContext(nextUp.mContextId);
		String title = context.mContextTitle;
		// An empty or missing track title falls back to `getBugString()`.
		if ((title == null) || (title.length() == 0)) {
			title = context.getBugString();
		}
		String email = "&nbsp;";
		if (nextUp.es1.recipient != null)
			email = "<a href=\"mailto://" + ModifyBug.escapeHTML(nextUp.es1.recipient, req, false) + "\">"+ModifyBug.escapeHTML(nextUp.es1.recipient, req, false)+"</a>";
		String access = "No record of last access";
		// A `mLastRequestDate` of 0 means no access was recorded, so no track or date is shown.
		if (nextUp.mLastRequestDate != 0) {
			access = title + "["+context.mContextId+"] "+new Date(nextUp.mLastRequestDate);
		}
		sb.append("<tr><td><b>"+nextUp.mLoginId+": </b></td><td>"+email
			+ "</td><td>"+access+"</td></tr>");
		count++;
	}
	sb.append("</table>");

	req.mCurrent.put("sessionTable", sb.toString());

	StringBuffer requestTimeTable = new StringBuffer();
	if (req.mCurrent.get("showTeTable") != null) {
		// update time per page info
		RequestTimeEntryComparer teComparer = new RequestTimeEntryComparer();
		try {
			// A missing or unparsable `teType` is ignored, leaving the comparer with its default
			// sort type.
			teComparer.setType(Integer.parseInt(req.getAttribute("teType")));
		} catch (Exception parseEx) {
			// do nothing, will default
		}
		requestTimeTable = new StringBuffer("<table class='summary menu_bgcolor rounded-corners-top'><tr class='summaryheader dashboardTitle1'><td colspan=4>Request Times</td></tr>");
		
		requestTimeTable.append("<tr class='summaryheader dashboardTitle1'><th>Page</th><th>Total Seconds</th><th>Num. Requests</th><th>Avg. Seconds</th></tr>");
		count = 0;
		for (SortedEnumeration teEnum  = new SortedEnumeration(HttpHandler.mRequestTimeEntries.elements(), teComparer); 
			teEnum.hasMoreElements(); ) {
			RequestTimeEntry te = (RequestTimeEntry)teEnum.nextElement();
			// `count % 2 + 1` alternates the row class between `summaryrow1` and `summaryrow2`.
			requestTimeTable.append("<tr class=summaryrow"+((count % 2) + 1)+"><td>"+te.mPage+"</td><td>"
				+RequestTimeEntry.mFormat.format(te.mTotalSeconds)+"</td><td>"
				+te.mNumRequests+"</td><td>"
				+RequestTimeEntry.mFormat.format((te.mTotalSeconds / te.mNumRequests))
				+"</td></tr>");
			count++;
		}
		requestTimeTable.append("</table><br><br>");

	}

 

	// get debug information
	String testOutput = "";
	if (req.mCurrent.get("getOpenConnectionString") != null) {
		// The open-connection report always comes from the BugManager of context 0, whatever track
		// the request is in.
		testOutput += BugManager.getInstance(0).getOpenConnectionString() + "<br><br>";
	}

	if (req.mCurrent.get("testCharsets") != null) {
	}

	if (req.mCurrent.get("testTwilio") != null) {
		
		String testTwilio = req.getAttribute("testTwilio");
		String ACCOUNT_SID = "YOUR_ACCOUNT_SID";
		String AUTH_TOKEN = "YOUR_AUTH_TOKEN";
 
		if (testTwilio.equals("send")) {
		}
	}

	if (req.mCurrent.get("removeOneWayRelatedTrackLinks") != null) {
		boolean store = false;
		if (req.mCurrent.get("store") != null)
			store = true;
		// With `store` absent the job runs with `false`, and its returned log is added to the
		// page's debug output either way.
		String log = bm.removeOneWayRelatedTrackLinks(store);
		testOutput += "<br><br>"+log;
	}



	if (req.mCurrent.get("updateSamlAuthTypeForUsers") != null) {
		convenienceUpdateSamlAuthTypeForUsers(req);
	}

	// Renumbers bugs in the order `getBugList(sd, req)` returns them, so that IDs are consecutive
	// from the first bug's ID. Without the `store` flag it only reports what it would change.
	if (req.mCurrent.get("reorderIdsByDateEntered") != null) {
		SetDefinition sd = MainMenu.getSetDefinition(req);
		Vector buglist2 = ContextManager.getBugManager(req).getBugList(
			sd, req
		);
		long lastCorrectId = 0;
		boolean store = false;
		if (req.mCurrent.get("store") != null)
			store = true;
		for (Enumeration bugEnum = buglist2.elements(); bugEnum.hasMoreElements(); ) {
			BugStruct bs = (BugStruct)bugEnum.nextElement();
			// load each bug into memory.
			if ((bs.mBugHistory == null) || (bs.mBugHistory.size() == 0)) {
				try {
					bs = bm.getFullBug(bs.mId, false); 
					bm.addBug(bs);
					testOutput += "reorderIdsByDateEntered loaded bs "+bs.mUniqueProjectId+" / "+bs.mId+"<br>";
				} catch (Exception ex) {
					ExceptionHandler.handleException(ex);
				}
			}
		}

		// reload vector to refresh order
		buglist2 = ContextManager.getBugManager(req).getBugList(sd, req);

		for (Enumeration bugEnum = buglist2.elements(); bugEnum.hasMoreElements(); ) {
			BugStruct bs = (BugStruct)bugEnum.nextElement();
			// The first bug's ID is the anchor and is never changed.
			if (lastCorrectId == 0) {
				lastCorrectId = bs.mId;
				continue;
			}
			// With IDs 5, 6, 9 in list order: 5 is the anchor, 6 equals 5+1 and is skipped, and 9
			// is reported as corrected to 7. The unique project ID is rebuilt from the new ID.
			if (bs.mId == lastCorrectId+1) {
				testOutput += "reorderIdsByDateEntered skipped bs "+bs.mUniqueProjectId+" / "+bs.mId+"<br>";
			} else {
				long origId = bs.mId;
				String origUnique = bs.mUniqueProjectId;
				testOutput += "reorderIdsByDateEntered corrected bs "+bs.mUniqueProjectId+" / "+bs.mId+" to ";
				bs.mId = lastCorrectId+1;
				bm.getProject(bs.mProject);
				bs.mUniqueProjectId = Project.getUniqueProjectId(bs);

				testOutput += bs.mUniqueProjectId+" / "+bs.mId+"<br>";
				// For the dry run, the original ID and unique ID are put back, so only the log
				// reflects the change.
				if (!store) {
					bs.mId = origId;
					bs.mUniqueProjectId = origUnique;
				} else {
					// store under the new ID first, then remove the old file
					try {
						// The bug is saved under its new ID before anything else. The old file is
						// looked for in `.` for context 0, otherwise in `data<contextId>`.
						bm.storeBug(bs);
						String dir =  "."; 
						if (bm.mContextId != 0) {
							dir =  "data"+bm.mContextId; 
						}
						// The old file `b<origId>.bug` is deleted, and its `Long` key removed from
						// the bug list, only when the new ID is lower. A higher new ID keeps the
						// old file.
						if (bs.mId < origId) {
							File f = new File(dir, "b"+origId+".bug"); 
							if (!f.exists()) {
								testOutput += "reorderIdsByDateEntered old file for bs b"+origId+".bug not found???<br>";
							} else {
								testOutput += "reorderIdsByDateEntered deleted old file for bs b"+origId+".bug<br>";
								f.delete();
								bm.getBugList().remove(new Long(origId));
							}
						} else {
							testOutput += "reorderIdsByDateEntered keeping old file for bs b"+origId+".bug, ID still used<br>";
						}
					} catch (Exception ex) {
						ExceptionHandler.handleException(ex);
					}
				}
			}
			// In the dry run `bs.mId` has already been restored, so the next expected ID follows
			// the original ID rather than the corrected one.
			lastCorrectId = bs.mId;
		}
	}
 
	// output test output table
	StringBuffer debugTable = new StringBuffer("<table><tr><td colspan=2><b><u><SUB sSystemDebugInfo></u></b></td></tr>");
	debugTable.append("<tr><td><b>Socket Timeout Count:</b></td><td> "+ClientThread.unknownTimeoutCount+"</td></tr>");
	debugTable.append("<tr><td><b>ClientHash Size:</b></td><td> "+BugTrack.clientCount()+"</td></tr>");
	debugTable.append("<tr><td><b>SessionTable Size:</b></td><td> "+SessionTable.mSessionTable.size()+"</td></tr>");
	debugTable.append("<tr><td><b>ClientVector Size:</b></td><td> "+ClientThread.mClientVector.size()+"</td></tr>");
	debugTable.append("<tr><td valign=top><b>Workload stats:</b></td><td> "+WriteWorker.getWorkloadStats()+"</td></tr>");
	debugTable.append("</table>");
	// The request-time table (empty unless `showTeTable` was given) comes first, then the
	// counters, then any maintenance log text.
	req.mCurrent.put("debugTable", requestTimeTable.toString() +debugTable.toString() + testOutput);

	// output general config info table.
	ConfigInfo ci = ContextManager.getConfigInfo(req);
	sb = new StringBuffer("<table>");
	// `getMemoryInfo` appends into `sb` directly, so its return value is not needed here.
	getMemoryInfo(sb, true);
	sb.append("<table>");
	String trackLimitLink = "";
	// The track-totals heading and the link to per-track user limits appear only when more than
	// one context is active. The link is shown later, in the license section.
	if (ContextManager.getInstance().getActiveContextCount() > 1) {
		sb.append("<tr><td colspan=2><b><u>Totals for this Track</u></b></td>");
		trackLimitLink = "</td></tr><tr><td colspan=2><a href=\"<SUB URLADD>&page=com.other.AdminContext\">View track user limits</a></td></tr>";
	}
	Hashtable usersHash = ci.getHashtable(ConfigInfo.USERS);
	sb.append("<tr><td><b><SUB sSysInfoTotalBugs>:</b> </td><td align=right>"+bm.getBugList().size() + "</td><td>" +bm.getCacheInfo() +"</td></tr>");

	sb.append("<tr><td><b><SUB sSysInfoTotalAttachments>:</b> </td><td align=right>"+bm.getAttachmentList().size() + "</td></tr>");

	sb.append("<tr><td><b><SUB sSysInfoTotalUsers>:</b> </td><td align=right>"+usersHash.size() + "</td></tr>");
	sb.append("<tr><td><b><SUB sSysInfoTotalGroups>:</b> </td><td align=right>"+ci.getHashtable(ConfigInfo.GROUPS).size() + "</td></tr>");
	sb.append("</table><P><table>");
	sb.append("<tr height=20></tr><tr><td colspan=2><b><u><SUB sAdministratorUsers></u></b></td></tr>");
	Hashtable adminEmails = new Hashtable();
	for (Enumeration uHashEnum = usersHash.keys(); 
			uHashEnum.hasMoreElements(); ) {
		Object key = uHashEnum.nextElement();
		Object data = usersHash.get(key);
		// A user counts as an administrator when the stored user data contains `||admin` at any
		// position after the first character.
		if (data.toString().indexOf("||admin") > 0) {
			UserProfile up = bm.getUserProfile((String)key);
			String email = "";
			if ((up != null) && (up.es1.recipient != null)
					&& (up.es1.recipient.indexOf('@') > 0)) {
				email = "<a href=\"mailto://" + ModifyBug.escapeHTML(up.es1.recipient, req, false) + "\">" + ModifyBug.escapeHTML(up.es1.recipient, req, false)
					+ "</a>";
				// Addresses are stored as hashtable keys, so duplicates collapse. The Email All
				// Admins link appears only when there are at least two distinct addresses.
				adminEmails.put(up.es1.recipient, "1"); 
			}

			sb.append("<tr><td><b>"+UserProfile.getTagString(key.toString(), ci.mContextId)+"</b></td><td>&nbsp;"+email+"<td></tr>");

		}
	}
	if (adminEmails.size() > 1) {
		String emails = "";
		for (Enumeration emailKeys = adminEmails.keys(); emailKeys.hasMoreElements();) {
			if (emails.length() != 0)
				emails += ",";
			emails += (String)emailKeys.nextElement();
		}
		sb.append("<tr><td></td><td><br><a href=\"mailto://"+ModifyBug.escapeHTML(emails, req, false)+"\">Email All Admins</a></td></tr>");
	}
	sb.append("</table>");

	req.mCurrent.put("additionalGeneralInfo",  sb.toString());

	// output registration info
	if (License.getInstance().getIssueDate() != null) {
			sb = new StringBuffer("<table cellpadding=10 style='border: 1px solid black;'><tr><td><table>");
			sb.append("<tr><td colspan=2><b><u><SUB sSysInfoLicenseInformation></u></b> </td>");
			sb.append("<tr><td><b><SUB sSysInfoRegisteredTitle>:</b> </td><td>"+License.getInstance().getString()+"<td>");
			String userLimit = License.getInstance().getUserLimit() + "";
			// A user limit of 999 is displayed as Unlimited.
			if (userLimit.equals("999"))
				userLimit = "Unlimited";
			sb.append("<tr><td><b><SUB sSysInfoUserLimit>:</b> </td><td>"+userLimit+"<td>");
			java.util.Date expDate = License.getInstance().getExpDate();
			if (expDate != null) {
				SimpleDateFormat sdf = Util.getSimpleDateFormat("MMM dd, yyyy");
				String exp = sdf.format(expDate);
				// Support counts as expired once the current time is after the expiry date. The
				// label changes from Expires to Expired.
				if ((new Date()).after(expDate)) {
					sb.append("<tr><td><b><SUB sSysInfoSupportExpired>:</b> </td><td>"+exp+"<td>");
				} else {
					sb.append("<tr><td><b><SUB sSysInfoSupportExpires>:</b> </td><td>"+exp+"<td>");
				}
			}
			sb.append(getModulesList());
			sb.append("<tr><td valign=top><b><SUB sSysInfoAdditionalTrackUserLimits>:</b> </td><td>");
			sb.append(License.getInstance().getAdditionalTrackLimitInfo() + trackLimitLink);
			sb.append("</td></tr>");
			sb.append("<tr height=100%><td></td><td></td></tr>");
			sb.append("</table></td></tr></table>");
			req.mCurrent.put("registeredInfo",  sb.toString());
	}

} // end process(Request)

 /**
  * Appends a memory table to `sb` and returns the buffer's whole content. Figures are bytes
  * divided by 1000 twice and shown with an M suffix. For example, 200,000,000 total and 50,000,000
  * free gives 200.00M allocated, 150.00M used (75.0%) and 50.00M free (25.0%). With `html` false,
  * each `<tr>` becomes a newline and the text is passed through `CheckMail.strip`.
  */
 public static String getMemoryInfo(StringBuffer sb, boolean html) {
	DecimalFormat memFormat = new DecimalFormat("0.00M");
	try {
		Runtime rt = Runtime.getRuntime();
		sb.append("<table>");
		double avail, free, used;
		avail = rt.totalMemory() / 1000.0 / 1000.0;
		free = rt.freeMemory() / 1000.0 / 1000.0;
		used = (avail-free);
		String availPercentString = "";
		try {
			// If `maxMemory` throws an Error, the Max Memory row and the allocated percentage are
			// left out, and the other rows are still written.
			double max = rt.maxMemory() / 1000.0 / 1000.0;
			availPercentString = "<td>("+new DecimalFormat("0.0").format(avail / max * 100)+"%)</td>";
			sb.append("<tr><td><b>Max Memory:</b> </td><td align=right>"
				+ memFormat.format(rt.maxMemory() / 1000.0 / 1000.0)
				+ "</td></tr>");
		} catch (Error e) {
			// do nothing
		}
		sb.append("<tr><td><b>Allocated Memory:</b> </td><td align=right>"
			+ memFormat.format(avail)
			+ "</td>"+availPercentString+"</tr>");
		sb.append("<tr><td><b>Used Memory:</b> </td><td align=right>"
			+ memFormat.format(used)
			+ "</td><td>("+new DecimalFormat("0.0").format(used / avail * 100)+"%)</td></tr>");
		sb.append("<tr><td><b>Free Memory:</b> </td><td align=right>"
			+ memFormat.format(free)
			+ "</td><td>("+new DecimalFormat("0.0").format(free / avail * 100)+"%)</td></tr>");
		
		sb.append("</table>");
		sb.append("<P>");
	} catch (Exception ex) {
		ExceptionHandler.handleException(ex);
	}
	if (!html)
		return CheckMail.strip(CheckMailSearch.substitute(sb.toString(), "<tr>", "\n"));
	else
		return sb.toString();
 } 
	

/**
 * Walks the module map in hashtable order. The first licensed module's row carries the Licensed
 * Modules label and later ones leave that cell empty. With no licensed module, a single None row
 * is returned.
 */
public static String getModulesList() {
	StringBuffer ret = new StringBuffer("");
	for (Enumeration e = MODULES_SHORTDESC.keys(); e.hasMoreElements(); ) {
		String key = (String)e.nextElement();
		if (License.getInstance().checkExtraSetting(key) != null) {
			if (ret.toString().length() == 0) {
				ret.append("<tr><td><b>Licensed Modules:</b></td><td>"+MODULES_SHORTDESC.get(key)+"</td></tr>");
			} else {
				ret.append("<tr><td></td><td>"+MODULES_SHORTDESC.get(key)+"</td></tr>");
			}
		}
	}
	if (ret.toString().length() == 0) {
		ret.append("<tr><td><b>Licensed Modules:</b></td><td>None</td></tr>");
	}
	return ret.toString();
}

//updateSamlAuthTypeForUsers
public void convenienceUpdateSamlAuthTypeForUsers(Request req) {
	// The type comes from the `updateSamlAuthTypeForUsers` attribute. A parse failure is passed to
	// the exception handler and nothing is updated. Only values 0 to 2 are accepted.
	int type = -1;
	try {
		type = Integer.parseInt(req.getAttribute("updateSamlAuthTypeForUsers"));
	} catch (Exception ex) {
		ExceptionHandler.handleException(ex);
		return;
	}
	if ((type < 0) || (type > 2)) {
		ExceptionHandler.addMessage("Could not update Auth type for users - "+type+" is not a valid type");
		return;
	}
	// The user list is the substituted text of `sUpdateSamlAuthTypeForUsers`, read as one login
	// per line with surrounding spaces trimmed.
	String listOfUsers = HttpHandler.subst("<SUB sUpdateSamlAuthTypeForUsers>", req, null);

	StringTokenizer st = new StringTokenizer(listOfUsers, "\n");
	Integer currentContext = new Integer(ContextManager.getContextId(req));
	// One `EditProfile` instance handles every user in turn.
	EditProfile ep = new EditProfile();

	while (st.hasMoreElements()) {
		String user = st.nextToken().trim();
		Vector v = ContextManager.getInstance().getContextsForUser(user);
		if ((v == null) || (v.isEmpty())) {
			ExceptionHandler.addMessage("Did not set auth type for user (no profile found): "+user);
		} else {
			int useContext = currentContext.intValue();
			Request useRequest = req;

			// If the user has no profile in the current track, the first track listed for them is
			// used instead, through a temporary request for that context that is given the `ADMIN`
			// entry.
			if (!v.contains(currentContext)) {
				useContext = ((Integer)v.elementAt(0)).intValue();
				useRequest = DashboardComponent.getTempRequestForContext(req, useContext);
				useRequest.mLongTerm.put("ADMIN", "1");
			}
			// These three entries tell `EditProfile.process` which user to edit, the auth type to
			// set and that the profile should be saved.
			useRequest.mCurrent.put("key", user);
			useRequest.mCurrent.put("samlAuthType", ""+type);
			useRequest.mCurrent.put("saveSamlProfile","1");
			ep.process(useRequest);
			ExceptionHandler.addMessage("Set auth type for user: "+user+" "+ContextManager.getInstance().getContextsForUser(user));
		}
	}
}

} // end public class SysInfo
