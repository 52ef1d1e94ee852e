package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The page of the items that pass a filter (the request's filter values, as
 * FilterStruct.populateFilterStruct reads them; none: every item), each
 * linking to its page. The filter becomes that of the session's item set.
 */
public class FilterBugs implements Action {

  public void process(Request req) {
    SwitchContext.switchContext(req);
    FilterStruct fs = FilterStruct.populateFilterStruct(req);
    fs.mHideClosed = !checkIfDisplayClosed(fs, req);
    SetDefinition sd = MainMenu.getSetDefinition(req);
    sd.mFilterStruct = fs;
    BugManager bm = ContextManager.getBugManager(req);
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    Vector groups = bm.getGroups((Vector) req.mLongTerm.get("group"));
    Vector columns = MainMenu.checkColumnPermissions(req, MainMenu.getColumns(ci, req), groups, ci.getHashtable(ConfigInfo.FIELDCONTROL));
    Hashtable attr = MainMenu.getAttr(req);
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    SimpleDateFormat sdf_d = ModifyBug.getShortDateFormat(up), sdf_dt = ModifyBug.getShortDateTimeFormat(up);
    Vector list = bm.getBugList(sd, req);
    StringBuffer sb = new StringBuffer(MainMenu.generateBugHeader(req, columns, attr, null, null, false));
    for (int i = 0; i < list.size(); i++) {
      sb.append(MainMenu.generateBugRow(0, req, (BugStruct) list.elementAt(i), columns.size(), columns, columns, attr, null, sdf_d, sdf_dt, i,
        false, MainMenu.isReadOnly(req), sd.mReadonlyGroup, "com.other.FilterBugs", false, up != null && up.mDisableColorCodes));
    }
    req.mCurrent.put("BUGLIST", sb.toString());
    req.mCurrent.put("bugCount", "" + list.size());
  }

  /** closed items are shown when the request asks for them (showClosed=1) */
  public static boolean checkIfDisplayClosed(FilterStruct fs, Request req) {
    return "1".equals(req.getAttribute("showClosed"));
  }
}
