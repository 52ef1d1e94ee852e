/*
 * Runs a file-share request as a long-running task. With a sharepath attribute it streams that
 * file straight to the client's output stream as an HTTP download; otherwise it builds HTML links
 * to the files in the user's own share folder and in each of the user's groups' folders. Access is
 * decided by path prefix: the share directory followed by the login id or by a group name reduced
 * to letters and digits. Results go back through setResponse: ClientStructClosed after a download,
 * an error page when the file is refused or missing, or FileShares holding the link HTML.
 */
package com.other;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class FileShareLongRunningThread extends LongRunningThread
{
	public static final String FILESHAREREQUEST = "FileShareRequest";
	/**
	 * Must hold the Request under FILESHAREREQUEST; its long-term data must hold a userProfile,
	 * which is dereferenced without a check.
	 */
	private Hashtable mParameters = null;

	public FileShareLongRunningThread(String id, Hashtable params)
	{
		super(id);
		mParameters = params;
	}

	/**
	 * Get parameter for LongRunningThread
	 */
	private Object getParameter(String param)
	{
		return mParameters.get(param);
	}
	
	protected void executeOperation() throws Exception
	{	
		
		Hashtable response = null;
		Request req = (Request)mParameters.get(FILESHAREREQUEST);
		BugManager bm = ContextManager.getBugManager(req);
		UserProfile up=(UserProfile)req.mLongTerm.get("userProfile");
		Vector groups=up.mGroupName;

		String sharepath=req.getAttribute("sharepath");
	
		if (sharepath!=null && sharepath.length()>0) // get the file
		{
			//check if file is allowed
			boolean allowed=false;
			// The trailing separator keeps a user "bob" from matching a folder named "bobby".
			if (sharepath.startsWith(FileShare.FileShareDir + File.separator + up.mLoginId + File.separator))
				allowed = true;
			Enumeration e=groups.elements();
			while (e.hasMoreElements())
			{
				String s=(String)e.nextElement();
				Group g=bm.getGroup(s);
				// The group name is reduced the same way as the folder names listed below, so the
				// links generated there pass this check.
				if (sharepath.startsWith(FileShare.FileShareDir + File.separator + Util.onlyLettersAndDigits(g.mGroupName) + File.separator))
				{
					allowed=true;
					break;
				}
			}
			//reject paths that could climb out of the share directory
			if (sharepath.startsWith(FileShare.FileShareDir) && sharepath.indexOf("..")>0) {
				allowed = false;
			}
			File f = new File(sharepath);
			// A refused file and a missing file get the same error response.
			if (allowed && f.exists())
			{
				InputStream is=null;
				try
				{	
					//copying the file 
					Debug.println("FileShare","copying "+sharepath);
					ClientStruct cs = (ClientStruct)req.mCurrent.get("ClientStruct");
					long fileSize=-1;
					long lastModified=-1;
					is=new FileInputStream(f);
					fileSize=f.length();
					lastModified=f.lastModified();
					// Headers are written by hand because the body goes straight to the client
					// socket stream rather than through a page.
					String out = HttpHandler.HTTP_OK;
					Date currentDate= new Date();
	
					DateFormat df=DateFormat.getDateTimeInstance(DateFormat.LONG,DateFormat.LONG,Locale.ENGLISH);
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					df.setTimeZone(TimeZone.getTimeZone("GMT"));
					out+="Date: "+df.format(currentDate)+"\r\n"+
									"Server: FastBugTrack/" + BugTrack.mVersion +"\r\n";
					// Content-Length is left out for an empty file.
					if (fileSize>0)
						out+= "Content-Length: "+fileSize+"\r\n";
					if (lastModified>0)
					{
						Date modDate=new Date(lastModified);
						out+= "Last-Modified: "+df.format(modDate)+"\r\n";
					}
					Vector paths=Util.string2Vector(sharepath,File.separator);
					// The download name is the last segment of sharepath split on the separator.
					out+="Content-Disposition: attachment; filename="+(String)paths.lastElement()+"\r\n";
					out += WriteWorker.secureHeaders();
					out+="Content-Type: application/octet-stream\r\n\r\n";
					byte[] outBytes = out.getBytes();
					cs.mOs.write(outBytes,0,outBytes.length);

					DataInputStream dis=new DataInputStream(is);
					int bytesRead;
					byte [] filebuffer=new byte[1000]; // input buffer
					int total=0;
					do
					{
						// Copies in 1000-byte chunks until read returns -1.
						bytesRead=dis.read(filebuffer,0,1000);
						if (bytesRead>0) {
							cs.mOs.write(filebuffer,0,bytesRead);
							total+=bytesRead;
						}
					}
					while (bytesRead>0);
					dis.close();
				}
				catch (Exception ex)
				{
					// Once headers may have been sent, errors are only printed; the response below
					// still reports the connection as closed.
					ex.printStackTrace();
				}
				finally
				{
					if (is!=null)
					{
						try { is.close(); } catch (Exception ce) { }
					}
				}
				response = new Hashtable();
				// Tells the caller the reply has already been written to the client.
				response.put("ClientStructClosed", "1");
				this.setResponse(response);
				return;
			}
			response = new Hashtable();
			response.put("page", "com.other.error");
			response.put("errorMessage", "Could not find file");
			this.setResponse(response);
			return;
		}
		
		//search for file in user-specific dir
		StringBuffer fileShares = new StringBuffer();
		// Each link's sharepath is this folder plus the file name, the same prefix form the
		// download branch checks.
		File dir = new File(FileShare.FileShareDir + "/" + up.mLoginId );
		if (dir.exists())
		{
			String[] fileList = dir.list();
			StringBuffer fileList2 = new StringBuffer();
			if (fileList!=null)
			{
				Arrays.sort(fileList);
				//list in reverse sorted order
				for(int i = fileList.length-1; i >= 0; i--){
					String path = dir + File.separator + fileList[i]; 
					// The path is URL-encoded with "/" restored for the link and HTML-escaped for
					// the visible text.
					fileShares.append("<a href=\"<SUB URLADD>&page=com.other.FileShare&sharepath="+ URLEncoder.encode(path, "UTF-8").replace("%2F", "/")  +"\">" + ModifyBug.escapeHTML(path, req, false) + "</a><br>");
				};
			}
		}

		//search for file in one of the groups' dirs
		Enumeration e=groups.elements();
		while (e.hasMoreElements())
		{
			String s=(String)e.nextElement();
			Group g=bm.getGroup(s);
			String name = Util.onlyLettersAndDigits(g.mGroupName);
			dir = new File(FileShare.FileShareDir + "/" + name);
			if (dir.exists())
			{
				String[] fileList = dir.list();
				StringBuffer fileList2 = new StringBuffer();
				if (fileList!=null)
				{
					Arrays.sort(fileList);
					//list in reverse sorted order
					for(int i = fileList.length-1; i >= 0; i--){
						String path = dir + File.separator + fileList[i]; 
						fileShares.append("<a href=\"<SUB URLADD>&page=com.other.FileShare&sharepath="+ URLEncoder.encode(path, "UTF-8").replace("%2F", "/") +"\">" + ModifyBug.escapeHTML(path, req, false) + "</a><br>");
					};
				}
			}
		}
		response = new Hashtable();
		// Holds the user's own folder links first, then each group's in the order of the user's
		// groups.
		response.put("FileShares", fileShares.toString());
		
		this.setResponse(response);
	}
}
