package com.other;

import java.util.Date;
import java.util.Enumeration;

/**
 * Stores an item: with mId, updates that item, else creates one. Request
 * values fieldN set user field N; mSubject, mCurrentStatus, mCurrentAssignedTo,
 * mProject, mArea, mVersion, mEnvironment, mNotifyList, mPriority, mParent and
 * mDescription set those fields; the files of attachment0, attachment1 ...
 * are attached. Each save adds a history entry holding the
 * description and the user fields it changed; then the item is shown.
 */
public class SubmitBug implements Action {

  public SubmitBug() {
  }

  public void process(Request req) {
    BugManager bm = ContextManager.getBugManager(req);
    BugStruct bs;
    String id = req.getAttribute("mId");
    // read-only users change nothing, and only users allowed to create items create them
    if (MainMenu.isReadOnly(req) || (id.length() == 0 && !NewBug.canCreate(req))) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    try {
      if (id.length() > 0) {
        bs = bm.getFullBug(Long.parseLong(id.trim()));
        // an item the user may not see (ViewBug's checks) is not changed
        if (!ModifyBug.canView(req, bs)) {
          req.mCurrent.put("page", "com.other.error");
          req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
          return;
        }
      } else {
        bs = new BugStruct(bm.mContextId);
        bs.mDateEntered = new Date();
        bs.mEnteredBy = req.getAttribute("login");
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sItemNotFound>");
      return;
    }
    BugEntry be = new BugEntry(req.getAttribute("login"), "", "", ModifyBug.fixDescription(req.getAttribute("mDescription")), new Date());
    Enumeration e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!(key instanceof String) || !((String) key).startsWith("field")) continue;
      try {
        Integer field = Integer.valueOf(((String) key).substring(5));
        String value = req.getAttribute((String) key);
        if (!value.equals(bs.getValueOrEmptyString(bs.getUserField(field)))) {
          be.setUserField(field, value, bm.mContextId);
        }
        bs.setUserField(field, value);
      } catch (NumberFormatException nfe) { }
    }
    if (req.mCurrent.get("mSubject") != null) bs.mSubject = req.getAttribute("mSubject");
    if (req.mCurrent.get("mCurrentStatus") != null) bs.mCurrentStatus = req.getAttribute("mCurrentStatus");
    if (req.mCurrent.get("mCurrentAssignedTo") != null) bs.mCurrentAssignedTo = req.getAttribute("mCurrentAssignedTo");
    if (req.mCurrent.get("mProject") != null) bs.mProject = req.getAttribute("mProject");
    if (req.mCurrent.get("mArea") != null) bs.mArea = req.getAttribute("mArea");
    if (req.mCurrent.get("mVersion") != null) bs.mVersion = req.getAttribute("mVersion");
    if (req.mCurrent.get("mEnvironment") != null) bs.mEnvironment = req.getAttribute("mEnvironment");
    if (req.mCurrent.get("mNotifyList") != null) bs.mNotifyList = BugStruct.validateNotifyList(bm.mContextId, req.getAttribute("mNotifyList"));
    try {
      if (req.getAttribute("mPriority").length() > 0) bs.mPriority = Integer.parseInt(req.getAttribute("mPriority").trim());
      if (req.getAttribute("mParent").length() > 0) bs.mParent = Long.parseLong(req.getAttribute("mParent").trim());
    } catch (NumberFormatException nfe) {
      Util.addErrorMessage(req, "<SUB sInvalidNumber>");
    }
    bs.mDateLastModified = be.mWhen;
    bs.mLastModifiedBy = req.getAttribute("login");
    be.mStatus = bs.mCurrentStatus;
    be.mAssignedTo = bs.mCurrentAssignedTo;
    bs.addBugEntry(be);
    // a track whose items are numbered from the city code tables names the field of the code in CityCodeMappingField
    if (ContextManager.getGlobalProperties(bm.mContextId).getProperty("CityCodeMappingField") != null) {
      try {
        selroria.custom.ottawariskdigital.CityCodeMappingController.getInstance().setRiskCode(bs);
      } catch (java.io.IOException ioe) {
        ExceptionHandler.handleException(ioe);
      }
    }
    try {
      bm.storeBug(bs);
      // the files of the form's attachment inputs (attachment0, attachment1 ...)
      for (int i = 0; req.mCurrent.get("attachment" + i) != null; i++) {
        Object file = req.mCurrent.get("attachment" + i);
        if (file instanceof MBAOSMarker && ((MBAOSMarker) file).mFilename.length() > 0) {
          MBAOSMarker m = (MBAOSMarker) file;
          bm.storeAttachment(populateAttachmentDescriptor(req, m.mContentType, m.mFilename, bs.mId, "", "1.0", -1L, bm), m.mData);
        }
      }
      req.mCurrent.put("bugId", "" + bs.mId);
      req.mCurrent.put("mId", "" + bs.mId);
      req.mCurrent.put("page", "com.other.ViewBug");
      new ViewBug().process(req);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", bm.getDataAccessError());
    }
  }

  /** the date typed in the request under key (the user's input format), null when empty or not a date */
  public static Date getDate(Request req, String key, UserProfile up) {
    return getDate(req, key, key, up, "");
  }

  /** as getDate; a value that is no date is reported under label; an empty value gives the date of defaultValue */
  public static Date getDate(Request req, String key, String label, UserProfile up, String defaultValue) {
    String val = req.getAttribute(key).trim();
    if (val.length() == 0) val = (defaultValue == null) ? "" : defaultValue.trim();
    if (val.length() == 0) return null;
    java.text.SimpleDateFormat sdf = ModifyBug.getDateFormatInput(up);
    sdf.setLenient(false);
    try {
      return sdf.parse(val);
    } catch (java.text.ParseException pe) {
      Util.addErrorMessage(req, label + ": " + val + " <SUB sInvalidDate>");
      return null;
    }
  }

  /** the number typed in the request under key, 0 when empty or not a number */
  public static double getDouble(Request req, String key) {
    String val = req.getAttribute(key).trim();
    if (val.length() == 0) return 0;
    try {
      return Double.parseDouble(Util.convertNumberFromLocale(val));
    } catch (NumberFormatException nfe) {
      Util.addErrorMessage(req, key + ": " + val + " <SUB sInvalidNumber>");
      return 0;
    }
  }

  /** the item id typed under key as a number or an item's project id; 0 when empty, reported under label when it names no item */
  public static long getLongOrUniqueId(Request req, String key, String label) {
    String val = req.getAttribute(key).trim();
    if (val.length() == 0) return 0;
    try {
      return Long.parseLong(ModifyBug.getIdByUniqueId(val, ContextManager.getContextId(req)).trim());
    } catch (NumberFormatException nfe) {
      Util.addErrorMessage(req, label + ": " + val + " <SUB sInvalidNumber>");
      return 0;
    }
  }

  /** a new attachment of item bugId; the content type is guessed from the file name when not given */
  public static AttachmentDescriptor populateAttachmentDescriptor(Request req, String contentType, String filename, long bugId,
      String description, String version, long attachmentId, BugManager bm) {
    AttachmentDescriptor ad = new AttachmentDescriptor();
    ad.mBugId = bugId;
    ad.mOriginalFilename = stripPathFromFilename(filename).toString();
    if (contentType == null || contentType.length() == 0) {
      contentType = java.net.URLConnection.guessContentTypeFromName(ad.mOriginalFilename);
    }
    if (contentType != null) ad.mContentType = contentType;
    ad.mContextId = bm.mContextId;
    ad.mAttachmentDate = new Date();
    if (attachmentId >= 0) ad.mAttachmentId = Integer.valueOf((int) attachmentId);
    return ad;
  }

  /** the file name without its folders */
  public static Object stripPathFromFilename(String filename) {
    if (filename == null) return "";
    int i = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
    return filename.substring(i + 1);
  }

  /**
   * The item bs was related to the other-track items of add and unrelated
   * from those of remove (OtherTrackItemStructs): each of those items gets
   * (or loses) bs's id in its relationship field pointing back.
   */
  public static void processReverseRelationships(Request req, BugManager bm, BugStruct bs, java.util.Vector add, java.util.Vector remove) {
    for (int pass = 0; pass < 2; pass++) {
      java.util.Vector v = (pass == 0) ? add : remove;
      for (int i = 0; v != null && i < v.size(); i++) {
        OtherTrackItemStruct ot = (OtherTrackItemStruct) v.elementAt(i);
        try {
          int track = Integer.parseInt(ot.mOtherTrack.toString().trim());
          int field = Integer.parseInt(ot.mOtherTrackField.toString().trim());
          BugManager obm = ContextManager.getBugManager(track);
          BugStruct other = obm.getFullBug(Long.parseLong(ModifyBug.getIdByUniqueId(ot.mId, track).trim()));
          java.util.Vector ids = Util.string2Vector(other.getValueOrEmptyString(other.getUserField(field)), " ,;");
          String id = "" + bs.mId;
          boolean changed = (pass == 0) ? (!ids.contains(id) && ids.add(id)) : ids.remove(id);
          if (changed) {
            other.setUserField(Integer.valueOf(field), Util.vector2String(ids, " "));
            obm.storeBug(other);
          }
        } catch (Exception ex) {
          ExceptionHandler.addMessage("Item " + bs.mId + ": could not relate back to " + ot.mOtherTrack + ":" + ot.mId);
          ExceptionHandler.handleException(ex);
        }
      }
    }
  }
}
