package com.other;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a data import (ImportConfirm.processFull) apart from the request that
 * started it; the page polls its progress (AjaxUtil getImportStatus). New
 * entries for items that exist already are collected here and written once
 * all rows are read.
 */
public class ImportConfirmThread extends Thread {
  /** rows add entries to items that exist */
  public boolean mAddingEntry = false;
  /** the collected entries are being written to their items */
  public boolean mWritingBs = false;
  public boolean mComplete = false;
  public boolean mError = false;
  /** item id (text) -> Vector of the BugEntries its rows added */
  public Hashtable mBugsImportingEntries = new Hashtable();
  /** item id (text) -> the last row (text) that added to it */
  public Hashtable mBugsImportingEntriesRows = new Hashtable();

  Request mRequest;
  ImportConfirm mImport;
  String mLogin;

  public ImportConfirmThread() {
  }

  /** the import of req's file by login; the request is copied, the session's table is shared */
  public void init(Request req, ImportConfirm ic, String login) {
    mRequest = new Request();
    mRequest.mCurrent = (Hashtable) req.mCurrent.clone();
    mRequest.mCurrent.remove("ClientStruct");
    mRequest.mLongTerm = req.mLongTerm;
    mRequest.mCookies = req.mCookies;
    mRequest.mSessionId = req.mSessionId;
    mImport = ic;
    mLogin = login;
    setDaemon(true);
    setName("import " + login);
  }

  public void run() {
    try {
      mImport.processFull(mRequest);
      if (mRequest.mCurrent.get("requiredIdColNotFound") != null || mRequest.mCurrent.get("confirmString") == null) {
        mError = true;
        addErrorMessage();
      }
    } catch (Throwable t) {
      ExceptionHandler.handleException(t);
      mError = true;
      addErrorMessage();
    } finally {
      mComplete = true;
    }
  }

  /** the entry be of row is added to item id when all rows are read */
  public synchronized void addBugEntryForImport(long id, int row, BugEntry be) {
    Vector v = (Vector) mBugsImportingEntries.get("" + id);
    if (v == null) {
      v = new Vector();
      mBugsImportingEntries.put("" + id, v);
    }
    v.addElement(be);
    mBugsImportingEntriesRows.put("" + id, "" + row);
  }

  /** tells the user's progress messages that rows failed */
  public void addErrorMessage() {
    ContextManager.getBugManager(mRequest).addDataImportMessage(mLogin, "ERROR: the import had errors - see the import log and the Exception Log");
  }
}
