package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Lists and downloads files from the user's and the user's groups'
 * directories below FileShareDir, using a long running thread.
 */
public class FileShare implements Action
{
	public static String FileShareDir = "FileShare";
	
	public FileShare()
	{ 
	}
	
	public void process(Request req)
	{
		Hashtable response = (Hashtable)req.mCurrent.get(FileShareLongRunningThread.FILESHAREREQUEST); 
		if (response==null)
		{
			Hashtable params = new Hashtable();
			params.put(FileShareLongRunningThread.FILESHAREREQUEST,req);
			
			FileShareLongRunningThread longrun = new FileShareLongRunningThread(FileShareLongRunningThread.FILESHAREREQUEST,params);
			throw new LongRunningError(longrun);
		} else {
			//copy the thread's response into the current request
			Hashtable h=(Hashtable)response.get("RESPONSE");
			Enumeration e=h.keys();
			while (e.hasMoreElements()) {
				String key=(String)e.nextElement();
				req.mCurrent.put(key,h.get(key));
			}
		}
	}
}
