/*
 * Holds the per-connection state of an HTTP client: socket streams, an input buffer, the response
 * stream and redirect, session and address details, plus bookkeeping for long-running tasks. Each
 * task passed to addLongRunningThread runs on its own new thread, and checkLongRunningResponses
 * later moves finished results into mLongRunningResponses. longRunningPopulateRequest or
 * getRequestFromlongRunningResponses then hand those results to a request. cleanup releases the
 * buffer and the response stream.
 */
package com.other;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ClientStruct {


    public Socket mSocket;
    public MyByteArrayOutputStream mInBuffer;
    public int mInBufferLen;
    public int mState;
    public InputStream mIs;
    public BufferedOutputStream mOs;
    public long mZeroReadCount;
    public boolean mCacheFlag = false;
    public String mContentEncoding = null;
    public String mLocation = null;
    public InputStream mResponseInputStream = null;
    public boolean skipHeader = false;
    public Request mGetPostStuffRequest = null;
    long mStartTime = 0L;
    String mLogLongRequestInfo = null;
    public String mRedirect = null;
    public String mUrl = null;
    public String mSamlUserId = null;
    public String mClientRemoteAddress;
    public String mSessionId = null;

    public String mWorkloadInfo = null;

    // long running tasks
    public Hashtable mLongRunningThreads = null;
    public Hashtable mLongRunningResponses = null;


    public ClientStruct() {

    }

    /**
     * A null socket is accepted: the streams stay null and only the buffer and counters are set.
     */
    public ClientStruct(Socket s) throws IOException {
	mSocket = s;
	mInBuffer = new MyByteArrayOutputStream();
	mInBufferLen = 0;
	mState = 0;
	if (s != null) {
	    mIs = new BufferedInputStream(s.getInputStream());
	    mOs = new BufferedOutputStream(s.getOutputStream());
	}
	mZeroReadCount = 0;
    }

    /**
     * Nulls each field after releasing it, so a second call does nothing; a failed close is
     * reported rather than thrown.
     */
    public void cleanup() {
	if (mInBuffer != null) {
	    mInBuffer.cleanup();
	}
	mInBuffer = null;

	try {
	    if (mResponseInputStream != null) {
		mResponseInputStream.close();
	    }
	} catch(Exception ex) {
	    ExceptionHandler.handleException(ex);
	}
	mResponseInputStream = null;
    }

    /**
     * Threads are keyed by mId, so a second task with the same id replaces the first in the table,
     * though both keep running.
     */
    public void addLongRunningThread(LongRunningThread lrt) {
	if (mLongRunningThreads == null) {
	    mLongRunningThreads = new Hashtable();
	}
	// save the thread
	mLongRunningThreads.put(lrt.mId,lrt);
	// kick off the thread
	Thread t = new Thread(lrt);
	t.start();
    }

    public void addLongRunningResponse(String id, Hashtable response) {
	if (mLongRunningResponses == null) {
	    mLongRunningResponses = new Hashtable();
	}
	mLongRunningResponses.put(id,response);
    }

    /**
     * Returns true once no tasks are pending. For example, with two tasks where one has finished,
     * the finished one is moved and dropped and the method returns false; once the other finishes,
     * the table empties, is set to null and the result is true.
     */
    public boolean checkLongRunningResponses() {
	if (mLongRunningThreads == null) {
	    return true;
	}
	Vector toRemove = new Vector();
	Enumeration e = mLongRunningThreads.elements();
	while (e.hasMoreElements()) {
	    LongRunningThread lrt = (LongRunningThread)e.nextElement();
	    Hashtable response = lrt.getResponse();
	    // A task with additional responses enabled is held back until it marks them completed,
	    // even if its main response is ready.
	    if (response == null || (lrt.mAdditionalResponsesEnabled && !lrt.mAdditionalResponsesCompleted)) {
		continue;
	    }
	    
	    if (lrt.mAdditionalResponsesEnabled) {
		Enumeration additionalResponses = response.keys();
		while (additionalResponses.hasMoreElements()) {
		    String key = (String)additionalResponses.nextElement();
		    // Every other key is taken as a sub-response and stored under its own key, so its
		    // value must be a Hashtable.
		    if ("RESPONSE".equals(key) || "EXCEPTION".equals(key)) {
			continue;
		    }
		    Hashtable val = (Hashtable) response.get(key);
		    addLongRunningResponse(key,val);
		}
	    }
	    addLongRunningResponse(lrt.mId,response);
	    toRemove.addElement(lrt.mId);
	}

	// clean out the responses that we are going to use
	Enumeration removeKeys = toRemove.elements();
	// Ids are collected first and removed here, so the table is not changed while it is being
	// enumerated.
	while (removeKeys.hasMoreElements()) {
	    mLongRunningThreads.remove(removeKeys.nextElement());
	}
	
	// if no more responses, then we are done
	if (mLongRunningThreads.isEmpty()) {
	    mLongRunningThreads = null;
	    return true;
	}

	return false;
    }

    /**
     * Copies each stored response into req.mCurrent under its key, overwriting any entry already
     * there.
     */
    public void longRunningPopulateRequest(Request req) {
	if (mLongRunningResponses != null) {
	    Enumeration e = mLongRunningResponses.keys();
	    while (e.hasMoreElements()) {
		Object key = e.nextElement();
		req.mCurrent.put(key,mLongRunningResponses.get(key));
	    }
	}
    }

    public Request getRequestFromlongRunningResponses() {
		if (mLongRunningResponses != null) {
			Enumeration e = mLongRunningResponses.keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				// when disableUseLrtResponseReq is set, only BACKGROUND_FILE_UPLOAD responses are used
				if ("BACKGROUND_FILE_UPLOAD".equals(key) ||
						ContextManager.getGlobalProperties(0).get("disableUseLrtResponseReq") == null) {
					Hashtable responses = (Hashtable)mLongRunningResponses.get(key);
					Request ret = null;
					try {
						ret = (Request)responses.get("RESPONSE");
					} catch (Exception ex) {
					}
					if (ret != null) {
						ret.mCurrent.put("LRT_NO_LAST_REQUEST", "1");
					}
					// The first eligible key ends the search, even when it holds no Request or the
					// cast fails.
					return ret;
				}
			}
		}

		return null;
    }
    
    /**
     * Uses mClientRemoteAddress only when enableXForwardedFor is set and that address is non-null;
     * otherwise it uses the socket's peer address, so mSocket must be non-null.
     */
    public String getProperClientIp() {
		String ip = mSocket.getInetAddress().getHostAddress();
		
		Properties props = ContextManager.getGlobalProperties(0);
		if ((props.get("enableXForwardedFor") != null) && (mClientRemoteAddress != null)) {
			ip = mClientRemoteAddress;
		}
		
		return ip;
    }
}
