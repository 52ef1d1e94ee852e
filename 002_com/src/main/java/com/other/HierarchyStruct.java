/*
 * Holds one child-to-parent link with an active flag, a group-based flag, a set of flag strings
 * and optional sync source ids, and converts it to and from a line-based text form. encodeHsInfo
 * writes "name: value" lines ending in CRLF followed by an "mFlags:" header and one flag per line,
 * and decodeHsInfo reads that same layout back, treating every non-blank line after the header as
 * a flag.
 */
package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class with BugTrack hierarchy structure.
 */

public class HierarchyStruct
{

	public int mChildId;

	public int mParentId;

	public boolean mActive;

	public boolean mGroupBased = false;

	public Hashtable mFlags;
	
	public int mContextId = -1;

	public int mSyncFromContext = -1;

	public int mSyncFromField = -1;

	public HierarchyStruct()
	{
		this(0, 0);
	}

	public HierarchyStruct(int child, int parent)
	{
		mChildId = child;
		mParentId = parent;
		mActive = true;
		mFlags = new Hashtable();
	}

	/**
	 * Flags and the active state are reset first, so a record with no "mActive" line decodes as
	 * inactive; the first line is always read as the child id, taking the text two characters past
	 * its colon.
	 */
	public void decodeHsInfo(BufferedReader br)
		throws IOException
	{
		mFlags = new Hashtable();
		mActive = false;

		boolean inFlags = false;
		String line = null;

		line = br.readLine();
		if (line != null)
		{
			mChildId = Integer.parseInt(line.substring(line.indexOf(":") + 2));
		}
		
		while ((line = br.readLine()) != null)
		{
			if (line.trim().length() == 0) continue;

			if (inFlags)
			{
				mFlags.put(line, "1");
				continue;
			}

			// Each fixed offset skips the name, colon and space, e.g. "mParentId: 7".substring(11)
			// gives "7"; mActive and mGroupBased are set by the line's presence alone, whatever
			// value follows.
			if (line.indexOf("mChildId") == 0) mChildId = Integer.parseInt(line.substring(10));
			else if (line.indexOf("mParentId") == 0) mParentId = Integer.parseInt(line.substring(11));
			else if (line.indexOf("mSyncFromContext") == 0) mSyncFromContext = Integer.parseInt(line.substring(18));
			else if (line.indexOf("mSyncFromField") == 0) mSyncFromField = Integer.parseInt(line.substring(16));
			else if (line.indexOf("mActive") == 0) mActive = true;
			else if (line.indexOf("mGroupBased") == 0) mGroupBased = true;
			else if (line.indexOf("mFlags") == 0) inFlags = true;
		}
	}

	public String encodeHsInfo()
		throws IOException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("mChildId: " + mChildId + "\r\n");
		buf.append("mParentId: " + mParentId + "\r\n");

		if (mActive) buf.append("mActive: \r\n");

		// The default of -1 means no sync source, so both sync lines are written only for a
		// context of zero or more.
		if (mSyncFromContext >= 0)
		{
			buf.append("mSyncFromContext: " + mSyncFromContext + "\r\n");
			buf.append("mSyncFromField: " + mSyncFromField + "\r\n");
		}
		
		if (mGroupBased)
		{
			buf.append("mGroupBased: true\r\n");
		}
		
		// The header is written even with no flags and must come last, since the decoder treats
		// every later line as a flag; Hashtable key order is not fixed, so flag order can vary
		// between encodings.
		buf.append("mFlags:\r\n");
		Enumeration e = mFlags.keys();
		while (e.hasMoreElements())
		{
			buf.append(e.nextElement());
			buf.append("\r\n");
		}

		return buf.toString();
	}

	public String toString()
	{
		return "HS " + mParentId + " - " + mChildId;
	}
}
