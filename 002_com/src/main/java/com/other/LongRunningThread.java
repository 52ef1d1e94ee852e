package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Work of a page that runs in its own thread; the result is stored under
 * RESPONSE, an exception under EXCEPTION.
 */
public abstract class LongRunningThread implements Runnable {
  public String mId;
  public boolean mAdditionalResponsesEnabled = false;
  public boolean mAdditionalResponsesCompleted = false;
  private Hashtable mResponse = null;

  public LongRunningThread(String id) {
    mId = id;
  }

  protected abstract void executeOperation() throws Exception;

  public void run() {
    try {
      executeOperation();
    } catch (Throwable t) {
      ExceptionHandler.handleException(t);
      Hashtable response = new Hashtable();
      response.put("EXCEPTION", t);
      synchronized (this) {
        mResponse = response;
      }
      return;
    }
    synchronized (this) {
      if (mResponse == null) {
        mResponse = new Hashtable();
      }
    }
  }

  public synchronized void setResponse(Hashtable response) {
    Hashtable h = new Hashtable();
    if (response != null) {
      h.put("RESPONSE", response);
    }
    mResponse = h;
  }

  /** the page's request is the response */
  public synchronized void setResponse(Request req) {
    Hashtable h = new Hashtable();
    h.put("RESPONSE", req);
    mResponse = h;
  }

  public synchronized Hashtable getResponse() {
    return mResponse;
  }

  /** the exceptions held in a response table */
  public static Vector getExceptions(Hashtable response) {
    Vector v = new Vector();
    if (response == null) return v;
    Enumeration e = response.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if ("EXCEPTION".equals(key)) {
        v.addElement(response.get(key));
      }
    }
    return v;
  }
}
