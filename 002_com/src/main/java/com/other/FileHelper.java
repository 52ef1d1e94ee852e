/*
 * Loads, stores and removes one kind of record file, each named prefix, numeric id and extension,
 * kept in a directory and optionally backed by a zip of template records held by the context. init
 * lists the directory, calls the subclass's doReset, then passes the zip's file list and then the
 * directory's list through processFileList, which parses each id and hands it to doLoad. Reads
 * look on disk first and fall back to a zip entry with the same base name. Writes go through a
 * temporary file that is renamed into place, and generic ids are kept as a text counter in a file.
 */
package com.other;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

public abstract class FileHelper
{
	/**
	 * Stays null unless a BugManager constructor was used; getGenericId, the two-argument
	 * setGenericId and the one-argument getGenericIdNoIncrement dereference it.
	 */
	protected BugManager mBugManager = null;
	protected String mDir = "";
	protected int mContextId;
	/**
	 * Static, so one flag is shared by every helper in the JVM: setDataAvailable on any instance
	 * changes isDataAvailable for all of them.
	 */
	protected static boolean bDataAvailable = true;
	protected String mExtension = ".XXX";
	protected String mPrefix = "A";
	
	
	static public final String TEMPFILE = "out.tmp";
	
	public int mLoadCount = 0;

	public static final char NO_CS_PREFIX = 'x';
	public static final char CS_PREFIX = 'c';
	public static final char ALT_CS_PREFIX = ',';
	
	FileHelper(String dir, int contextId){
		mDir = dir;
		mContextId = contextId;
	}
	
	FileHelper(String dir, int contextId, String extension, String prefix){
		this(dir, contextId);
		mExtension = extension;
		mPrefix = prefix;
	}
	
	public FileHelper(BugManager bm, String extension){
		this(bm.getBugDirectory(), bm.getContextId());
		mBugManager = bm;
		mExtension = extension;
	}
	
	FileHelper(BugManager bm, String extension, String prefix)
	{
		this(bm, extension);
		mPrefix = prefix;
	}
	
	public String getDataAccessError(){
		return "<B>Data Access Error</B><P>";
	}
	
	public boolean checkDataConnection(){
		return isDataAvailable();
	}
		
	public boolean isDataAvailable(){
		return bDataAvailable;
	}

	public void setDataAvailable(boolean value){
		bDataAvailable = value;
		if (bDataAvailable)
			System.out.println("Fld Data Access working");
		else
			System.out.println("Fld Data Access NOT working");
	}
	
	/**
	 * Called once per matching file name with the parsed id; fromTemplate is true for names from
	 * the context's zip list and false for names from the directory.
	 */
	public abstract void doLoad(long id, boolean fromTemplate) throws SelroriaDataAccessException, IOException;
	/**
	 * Called by init before any doLoad, so a reload does not add to records already held.
	 */
	public abstract void doReset();

	/**
	 * Load every file of the list that ends with this helper's extension,
	 * taking the id from the text between the prefix and the extension
	 */
	public void processFileList(String fileList[], boolean fromTemplate)
	{
		long id;
		
		// Assumes every matching name begins with the prefix: its characters are skipped by count,
		// not compared.
		int offset = mPrefix.length();
		for (int c = 0; c < fileList.length; c++)
		{	//note: only files with our extension are read
			if (fileList[c].endsWith(mExtension))
			{
				try
				{
					int end = fileList[c].indexOf(mExtension);
					// Example: prefix "A" and extension ".XXX" give offset 1; for "A123.XXX" end
					// is 4 and the id is 123. A name like "Anote.XXX" throws
					// NumberFormatException, which is caught below so the loop goes on.
					id = Long.parseLong(fileList[c].substring(offset, end));
					doLoad(id, fromTemplate);
				}
				catch (Exception e)
				{
					// A failure is logged with the context and file name and only skips that one
					// file.
					ExceptionHandler.handleException(e);
					ExceptionHandler.addMessage("Context: " + mContextId + " FileList: " + fileList[c]);
				}
			}
		}
	}

	/**
	 * Return BufferedReader for a file which is found relative to mDir
	 * or as an entry of the same name in the context's zip.
	 * 
	 * @exception FileNotFoundException
	 */
	public BufferedReader getBufferedReader(String filename) throws IOException{
		return getBufferedReader(filename, false, false);
	}
	
	public BufferedReader getBufferedReader(String filename, boolean checkCharset, boolean altCharsetPrefix) 
	throws IOException{
		BufferedReader br = null;
		File f = new File(mDir, filename);
		// A file on disk takes precedence over a zip entry; the zip is searched by base name only,
		// so any directory part of filename is dropped there.
		if (f.exists()){
			br = BugManager.getProperBufferedReader(new FileInputStream(f), checkCharset, altCharsetPrefix);
		}else{
			Context context = ContextManager.getInstance().getContext(mContextId);
			if (context.mZipReader!=null && context.mZipReader.getZipEntry(f.getName())!=null){
				br = BugManager.getProperBufferedReader(context.mZipReader.readFile(f.getName()), checkCharset, altCharsetPrefix);
			}else{ 
				throw new FileNotFoundException("Could not find: " + filename);
			}
		}
		return br;
	}

	/**
	 * Same lookup order as getBufferedReader but returns the raw stream; the caller must close it.
	 */
	public InputStream getBufferedInputStream(String filename) throws IOException{
		File f = new File(mDir, filename);
		if (f.exists()){
			return (new FileInputStream(f));
		}else{
			Context context = ContextManager.getInstance().getContext(mContextId);
			if (context.mZipReader!=null && context.mZipReader.getZipEntry(f.getName())!=null){
				return context.mZipReader.readFile(f.getName());
			}else{ 
				throw new FileNotFoundException("Could not find: " + filename);
			}
		}
	}

	/**
	 * Read data files which exist in mDir (and the context's template zip)
	 * Load them into cache
	 *
	 * @throws IOException
	 */
	public void init() throws IOException
	{
		File bugDir = new File(mDir);
		String fileList[] = bugDir.list();

		// list returns null when the path is not a readable directory; init then returns before
		// doReset, leaving records already loaded in place.
		if (fileList == null)
		{
			System.err.println("FLDFH ERROR: There has been an error initializing FastBugTrack.  " +
			"The directory \"" + bugDir + "\" is not a directory, or is not readable.  " +
			"Please check your configuration file and restart.");

			return;
		}
		
		this.doReset();

		//Read Template records
		Context context = ContextManager.getInstance().getContext(mContextId);
		if (context.mZipReader!=null){
			String[] templateList = context.getFileList();
			// Templates are handed to doLoad first, so a directory record with the same id is
			// loaded after its template.
			processFileList(templateList, true);
		}
			
		processFileList(fileList, false);
	}
	
	/**
	 * Remove data created by this object
	 *
	 * @throws Exception
	 */
	public void deleteExtensionData() throws Exception
	{
		File bugDir = new File(mDir);
		String fileList[] = bugDir.list();

		if (fileList == null)
		{
			// Unlike init, an unreadable directory is an error here.
			throw new Exception(mExtension+" ERROR: mBugDir is unavailable ??");
		}

		for (int c = 0; c < fileList.length; c++)
		{
			Debug.println("deleteFldData:" + fileList[c]);
			// Names are matched by extension only, not prefix; a file that cannot be deleted is
			// reported and the loop continues.
			if (fileList[c].endsWith(mExtension))
			{
				File f = new File(mDir, fileList[c]);

				if (f.delete() == false)
				{
					System.out.println("Unable to remove : " + fileList[c]);
				}
			}
		}
	}

	public void storeFile(String directory, String filename, byte[] byteArray)
	throws IOException
	{
		// The temporary file is created in the target directory so the rename below stays within
		// one file system.
		File tmp = File.createTempFile("out", ".tmp", new File(directory));
		DataOutputStream dos =
			new DataOutputStream(new FileOutputStream
				(tmp));

		try
		{
			dos.write(byteArray);
		}
		catch (IOException ex)
		{
			dos.close();
			// The stream is closed before rethrowing; the temporary file stays on disk.
			throw ex;
		}

		dos.close();

		File f = tmp;

		if (f.exists())
		{
			File fnew = new File(directory, filename);
			if (fnew.exists())
			{
				// An existing target is removed first because File.renameTo onto an existing file
				// fails on some platforms.
				fnew.delete();
			}

			boolean check = f.renameTo(fnew);

			if (!check)
			{
				ExceptionHandler.addMessage("storeFile check error:" + directory + " / " + filename);
				// On failure the written data remains only in the temporary file.
				throw new IOException("storeFile unable to rename to: " + fnew);
			}
		}
	}

	/**
	 * Move the file to the trash directory instead of deleting it;
	 * deletes it outright if the trash directory cannot be created.
	 */
	public void trashFile(int contextId, String filename) 
	throws SelroriaDataAccessException, IOException
	{
		File f = new File(mDir, filename);
		File trash = new File(mDir, "trash");
		if (!trash.exists())
		{
			boolean check = trash.mkdir();
			if (!check)
			{
				ExceptionHandler.addMessage("unable to create " + mDir + "/trash directory for : " + f);
				// Without a trash directory the file is deleted outright instead.
				deleteFile(filename);
				return;
			}
		}

		if (f.exists())
		{
			boolean check = f.renameTo(new File(trash, f.getName()));
			if (!check)
			{
				// A second attempt appends the current time in milliseconds to the name, so an
				// earlier trashed file of the same name is not in the way.
				check = f.renameTo(new File(trash, f.getName() + (new Date().getTime())));
				if (!check)
				{
					ExceptionHandler.addMessage("unable to move file to trash : " + f);
				}
			}
		}

		// The context's copy is removed whether or not the move succeeded.
		ContextManager.getInstance().getContext(mContextId).deleteFile(filename);
	}

	/**
	 * Delete the file
	 */
	public void deleteFile(String filename) 
	throws SelroriaDataAccessException, IOException
	{
		File f = new File(mDir, filename);

		if (f.exists())
		{
			if (f.delete() == false)
			{
				ExceptionHandler.addMessage("delete unable to remove: " + f);
			}
		}

		// The context's copy is removed even when the file was absent on disk or could not be
		// deleted.
		ContextManager.getInstance().getContext(mContextId).deleteFile(filename);
	}

	/**
	 * Get the new generic id, stored in a file 
	 *
	 */
	public void getGenericId(String countFile) throws IOException{  
		// Locks the class object, the same monitor the static synchronized getGenericIdNoIncrement
		// uses, so no two callers read and write the counter at once.
		synchronized (FileHelper.class) {
			long id = getGenericIdNoIncrement(countFile, mBugManager.mBugDir, mContextId);
			// Example: a counter file holding "7" is read as 7 and rewritten as "8".
			setGenericId(countFile, id);
		}
	}

	/**
	 * Store the new generic id, overwriting a file 
	 *
	 */
	public void setGenericId(String countFile, long id) throws IOException{
		setGenericId(countFile, id, mBugManager.mBugDir);
	}
	
	public static void setGenericId(String countFile, long id, String directory) throws IOException{
		File f = new File(directory, countFile);
		
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		
		// Stores id+1, so the file always holds the next id to hand out; FileWriter truncates what
		// was there.
		pw.print(Long.toString(id+1)); 
		pw.close();
	}

	/**
	 * Get the new generic id, not stored in a file 
	 *
	 * @throws IOException
	 */
	public synchronized long getGenericIdNoIncrement(String countFile) throws IOException
	{
		return getGenericIdNoIncrement(countFile, mBugManager.mBugDir, mContextId); 
	}

	/**
	 * Get the new generic numeric id, not stored in a file
	 *
	 * @throws IOException
	 */
	public static synchronized long getGenericIdNoIncrement(String countFile, String dir, int contextId) throws IOException
	{
		// Returned when neither the file nor a zip entry exists.
		long ret = 1;
		File f = new File(dir, countFile);

		if (f.exists()){						//use local
			BufferedReader br = new BufferedReader(new FileReader(f));
			try {
				String line = br.readLine();
				// An empty file makes readLine return null and parseLong throw; in this branch
				// that exception reaches the caller.
				ret = Long.parseLong(line);
			} finally {
				br.close();
			}
		}else{ 											//use zip
			try{
				Context context = ContextManager.getInstance().getContext(contextId);
				if (context.mZipReader!=null && context.mZipReader.getZipEntry(countFile)!=null){
					BufferedReader br = new BufferedReader(new InputStreamReader(context.mZipReader.readFile(countFile))); 
					try {
						String line = br.readLine();
						ret = Long.parseLong(line);
					} finally {
						br.close();
					}
				}
			}catch(Exception ex){
				// Zip read or parse errors are only logged, and the default of 1 is returned.
				ExceptionHandler.handleException(ex);
			}
		}

		return ret;
	}
}
