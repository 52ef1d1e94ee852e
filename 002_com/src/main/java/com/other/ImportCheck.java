package com.other;

import com.Ostermiller.util.ExcelCSVParser;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data import, first step: a CSV file (first row: column titles of built-in
 * fields or names of user fields) is uploaded, read and checked; the check is
 * shown with a form that starts the import (ImportConfirm). The file is kept
 * in the session until then.
 */
public class ImportCheck implements Action {
  /** the rows of the file, each a Vector of its cells; row 0 holds the headers */
  public Vector mRows = new Vector();
  /** the number of rows, header row included */
  public int mLineCount = 0;
  /** the number of headers */
  public Object mHeaderCount = Integer.valueOf(0);
  /** header -> header, for every header that names a field */
  public Hashtable mPossibleHeaderValues = new Hashtable();
  /** warnings of the check */
  public StringBuffer mCheckString = new StringBuffer();
  /** errors that stop the import */
  public StringBuffer mErrorString = new StringBuffer();

  public ImportCheck() {
  }

  public void process(Request req) {
    if (req.mLongTerm.get("ADMIN") == null && AdminListFieldMenu.checkSpecialAdminPermission(req, "importAdminGroups").isEmpty()) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    Object upload = req.mCurrent.get("upload");
    String contents = AdminImportFields.getUploadContents(req);
    if (upload instanceof MBAOSMarker) {
      // the CSV file is UTF-8 text (a byte order mark is dropped)
      contents = new String(((MBAOSMarker) upload).mData, java.nio.charset.StandardCharsets.UTF_8);
      if (contents.startsWith("\uFEFF")) contents = contents.substring(1);
    }
    if (contents == null) {
      return;
    }
    mRows = new Vector();
    mCheckString = new StringBuffer();
    mErrorString = new StringBuffer();
    readImportFile(contents);
    createValidHeaderList(req, mErrorString);
    checkHeaders(req);
    for (int row = 1; row < mLineCount; row++) {
      Vector vRow = (Vector) mRows.elementAt(row);
      Vector headers = (Vector) mRows.elementAt(0);
      for (int h = 0; h < headers.size() && h < vRow.size(); h++) {
        String header = (String) headers.elementAt(h);
        if (!ImportConfirm.fieldValueCheck(req, header, (String) vRow.elementAt(h))) {
          mCheckString.append("<SUB sConfirmWARNING>: row [" + row + "] " + req.mCurrent.get("ImportCheckError") + "<BR>\n");
          req.mCurrent.remove("ImportCheckError");
        }
      }
    }
    String filename = (upload instanceof MBAOSMarker) ? ((MBAOSMarker) upload).mFilename : "upload";
    req.mLongTerm.put("IMPORT_CONTENTS", contents);
    req.mLongTerm.put("IMPORT_FILENAME", filename);
    req.mCurrent.put("checkString", "<SUB sConfirmLines> [" + mLineCount + "] , <SUB sConfirmFields> [" + mHeaderCount + "]<BR>\n" + mCheckString);
    if (mErrorString.length() > 0) {
      req.mCurrent.put("errorMessage", "<SUB sErrorsFollow> : <BR>\n" + mErrorString);
      req.mCurrent.put("page", "com.other.AdminDataImport");
      return;
    }
    if (req.mCurrent.get("overwrite") != null) {
      req.mCurrent.put("overwriteChecked", "checked");
    }
    req.mCurrent.put("page", "com.other.ImportCheck");
  }

  /** reads the CSV text into mRows */
  public void readImportFile(String contents) {
    mRows = new Vector();
    try {
      ExcelCSVParser parser = new ExcelCSVParser(new StringReader(contents));
      String[] line;
      while ((line = parser.getLine()) != null) {
        Vector v = new Vector();
        for (int i = 0; i < line.length; i++) {
          v.addElement(line[i]);
        }
        if (mRows.isEmpty() && v.size() == 1 && "".equals(v.elementAt(0))) continue;   // blank lines before the headers
        mRows.addElement(v);
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    mLineCount = mRows.size();
    mHeaderCount = Integer.valueOf(mRows.isEmpty() ? 0 : ((Vector) mRows.elementAt(0)).size());
  }

  /** the headers that name a field: the built-in fields' titles, the description and the user fields' names */
  public void createValidHeaderList(Request req, StringBuffer errors) {
    mPossibleHeaderValues = new Hashtable();
    Enumeration e = MainMenu.mTitleTable.elements();
    while (e.hasMoreElements()) {
      String title = HttpHandler.subst(e.nextElement().toString(), req, null);
      if (title.length() > 0) mPossibleHeaderValues.put(title, title);
    }
    String desc = HttpHandler.subst("<SUB sDescription>", req, null);
    mPossibleHeaderValues.put(desc, desc);
    e = ContextManager.getBugManager(req).getFldList().keys();
    while (e.hasMoreElements()) {
      String name = e.nextElement().toString();
      mPossibleHeaderValues.put(name, name);
    }
    if (mRows.isEmpty()) {
      errors.append("The file holds no header row<BR>\n");
    }
  }

  /**
   * Warns of headers that name no field; overwriting items needs the id
   * column (requiredIdColNotFound is set when it is missing).
   */
  public void checkHeaders(Request req) {
    if (mRows.isEmpty()) {
      req.mCurrent.put("requiredIdColNotFound", "1");
      return;
    }
    Vector headers = (Vector) mRows.elementAt(0);
    String idTitle = HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.ID), req, null);
    boolean hasId = false;
    for (int h = 0; h < headers.size(); h++) {
      String header = (String) headers.elementAt(h);
      if (header.startsWith("[H]")) header = header.substring(3);
      if (header.equals(idTitle)) hasId = true;
      if (header.length() > 0 && !mPossibleHeaderValues.contains(header) && !"Entry ID".equals(header)) {
        mCheckString.append("<b><SUB sConfirmWARNING>: [" + header + "] <SUB sColumnSkipped></b><BR>\n");
      }
    }
    if (!hasId && req.mCurrent.get("overwrite") != null && req.getAttribute("overwrite").length() > 0) {
      req.mCurrent.put("requiredIdColNotFound", "1");
      mErrorString.append("[" + idTitle + "] <SUB sImportIdColumnRequired><BR>\n");
    }
  }
}
