/*
 * Imports custom field definitions from an uploaded CSV. The upload is turned into text and each
 * record is parsed with ExcelCSVParser. Each row then either adds a blank field-order entry or
 * creates a user field, which is stored and moved into a field-order section. Columns are section,
 * name and numeric type, then optional label, hint, values and options. Only admin sessions may
 * run it; mCurrent carries the upload in and carries errors and the next page out.
 */
package com.other;

import com.Ostermiller.util.ExcelCSVParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Import Fields
 */
public class AdminImportFields extends GenericAdmin implements Action
{
	/**
	 * Returns the upload as text, or null after setting the error page when there is none. If the
	 * in-memory write fails, the error is logged and an empty string is returned, which process
	 * treats as nothing to import.
	 */
	public static String getUploadContents(Request req)
	{
		Object obj = req.mCurrent.get("upload");
		String contents = "";

		if (obj == null)
		{
			req.mCurrent.put("page","com.other.error");
			req.mCurrent.put("errorMessage","Empty file ??");
			return null;
		}

		if (obj instanceof MBAOSMarker)
		{
			try
			{
				ByteArrayOutputStream bigOutputStream = new ByteArrayOutputStream();
				((MBAOSMarker) obj).write(new DataOutputStream(bigOutputStream));
				// toString(0) maps each byte to one char with a zero high byte, so multi-byte
				// encodings are not decoded.
				contents = bigOutputStream.toString( 0 ) ;
			}
			catch (Exception e){ ExceptionHandler.handleException(e); }
		}
		else
			contents = obj.toString();
		return contents;
	}

	public void process(Request r)
	{
		if (r.mLongTerm.get("ADMIN") == null)
		{
			r.mCurrent.put("page", "com.other.error");
			r.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
			return;
		}

		AdminMenu.getAdminSelectMenu(r);

		String contents = getUploadContents(r);
		String line[] = null;
		int lineNo = 1;

		if (contents != null && contents.length() > 0)
		{
			try
			{
				ExcelCSVParser parser =  new ExcelCSVParser(new StringReader(contents));
				while ((line = parser.getLine()) != null)
				{
					// skip short lines and the header line
					if (line.length < 3 || ("Section".equals(line[0]) && "Name".equals(line[1])))
					{
						lineNo++;
						continue;
					}

					String label = line.length >= 4 ? line[3] : "";
					String hint = line.length >= 5 ? line[4] : "";
					String values = line.length >= 6 ? line[5] : "";
					String options = line.length >= 7 ? line[6] : "";

					// handle blanks
					if ("BLANK".equals(line[1]))
					{
						// For a BLANK row, any values text becomes the blank's HTML by running the
						// FieldOrderEditHtml page inside this request. That overwrites page in
						// mCurrent, so the page is set again after the loop.
						String key = AdminFieldOrder.addBlank(r);
						if (values.length() > 0 && key != null)
						{
							r.mCurrent.put("page","com.other.FieldOrderEditHtml");
							r.mCurrent.put("key", key);
							r.mCurrent.put("submit", "1");
							r.mCurrent.put("editHtml", values);
							HttpHandler.getInstance().processChain(r);
						}
						lineNo++;
						continue;
					}

					// An exception thrown here, such as one from a non-numeric type column, ends
					// the loop, so later rows are not imported.
					addNewField(r, line[0], line[1], line[2], label, hint, values, options);
					lineNo++;
				}
			}
			catch (Exception ex)
			{
				// Prefixes the record number and its fields joined by dots to any earlier error,
				// so duplicate-field notices from earlier rows are kept.
				r.mCurrent.put("errorMessage", "Problem with line index "+ lineNo+"["+ String.join(".",line)+"]<br>"+r.mCurrent.get("errorMessage"));
				ExceptionHandler.handleException(ex);
			}
		}

		r.mCurrent.put("page","com.other.AdminField");
		HttpHandler.getInstance().processChain(r);
	}

	public void addNewField(Request r, String section, String name, String type, String label, String hint, String values, String options)
	{
		int index = -1;

		ConfigInfo ci = ContextManager.getConfigInfo(r);
		BugManager bm = ContextManager.getBugManager(r);
		String hashName = ConfigInfo.FIELDS;
		Hashtable h = ci.getHashtable(hashName);
		if (h.get(name) != null)
		{
			r.mCurrent.put("errorMessage", "Field already exists : "+name+"<br>"+r.mCurrent.get("errorMessage"));
			return;
		}

		UserField uf = new UserField(bm.mContextId);
		uf.mName = name;
		uf.mType = Integer.parseInt(type);

		// Label
		if (label != null && label.length() > 0)
		{
			uf.mLabel= label;
		}
		// Hint
		if (hint != null && hint.length() > 0)
		{
			uf.mHint= AdminLanguageChangeString.safeVal(hint);
		}
		else
			uf.mHint= null;

		// This setting is taken from the request, not the CSV, so it applies to every imported
		// field.
		if (r.getAttribute("DefaultAsRTF").equals("on"))
			uf.mDefaultAsRtf = true;
		else
			uf.mDefaultAsRtf = false;

		// translation
		if (options.indexOf("ConfigureTranslations") >= 0)
			uf.mTranslated = true;
		else
			uf.mTranslated = false;

		// addblank
		if (options.indexOf("AddBlank") >= 0)
			uf.mAddBlank = true;

		// labelspan: single digit following "LabelSpan"
		index = options.indexOf("LabelSpan");
		if (index >= 0)
		{
			// LabelSpan is 9 characters long, so LabelSpan3 gives a span of 3; a missing or
			// non-digit character is ignored.
			try{ uf.mLabelSpan = Integer.parseInt(options.substring(index+9,index+10)); } catch (Exception e){}
		}

		// fullline
		if (options.indexOf("UseFullRow") >= 0)
			uf.mFullLine = true;
		else
			uf.mFullLine = false;

		// listbox
		if (uf.mType == 2 && values != null)
		{
			DropdownHashtable dh = new DropdownHashtable();
			if (r.mCurrent.get("alphabetical") != null)
			{
				uf.mAlphabetical = true;
				dh.setSortOrder(DropdownHashtable.KEY);
			}
			else
			{
				uf.mAlphabetical = false;
				dh.setSortOrder(DropdownHashtable.LOAD);
			}

			// multiselect
			uf.mMultiSelect = (options.indexOf("MultiSelect") >= 0) ? true : false;
			uf.mListCheckGroup = (options.indexOf("CheckboxList") >= 0) ? true : false;

			// row count follows "CheckboxList", up to the next comma
			index = options.indexOf("CheckboxList");
			if (index >= 0)
			{
				int end = options.indexOf(',',index);
				if (end < 0)
					end = options.length();
				// CheckboxList is 12 characters long, so CheckboxList4,UseFullRow reads 4,
				// stopping at the comma.
				try{ uf.mListCheckRows = Integer.parseInt(options.substring(index+12,end)); } catch (Exception ex) { ExceptionHandler.handleException(ex); }
			}

			// Splitting on CR and LF skips empty lines, and each item is stored as both key and
			// value.
			StringTokenizer toke = new StringTokenizer(values,"\r\n");
			while (toke.hasMoreElements())
			{
				String item = (String) toke.nextElement();
				dh.put(item,item);
			}
			uf.mList = dh;
		}
		// formula
		if (uf.mType == 11)
		{
			if (r.getAttribute("currency").equals("on"))
				uf.mCurrency = true;
			uf.mCustomClass = "com.other.FormulaCustomUserField";
			uf.mCustomClassFormula = "mId";
			uf.mCufReset();
		}

		try
		{
			AdminField.storeUserFieldAndSetup(bm, uf, "", name);
			DropdownHashtable dh = (DropdownHashtable) ci.getHashtable(ConfigInfo.FIELDORDER);
			if (section != null && section.length() > 0 && dh.getSectionPosition(section) < 0)
			{
				AdminFieldOrder.addSection(ci, dh, section);
			}

			// Field-order keys for user fields are the field id plus 100, so field 5 moves under
			// key 105.
			int id = bm.getField(name).mId + 100;
			dh.moveToSection(section, id+"");
			ci.updateHashtable(ConfigInfo.FIELDORDER, dh);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
}
