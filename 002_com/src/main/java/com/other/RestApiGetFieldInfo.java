/*
 * Serves the track's user fields as JSON over REST, ordered by field id, and helps build the
 * attachment list of an item. process reads the field table through the BugManager of the request,
 * turns each field into a fieldStruct, and passes the JSON text to RestHandler as the request's
 * answer.
 */
package com.other;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * REST: the user fields of the track, each as a fieldStruct (id offset by
 * 100, name, input name, type, options).
 */
public class RestApiGetFieldInfo implements Action {

  /** one field of a REST field list */
  public static class fieldStruct {
    public int mId;
    public String mName;
    public String mInputName;
    public int mType;
    public String mValue;
    public String mLabel;
    public Vector mOptions;
    public Hashtable mSpecial;

    public fieldStruct(int id, String name, String inputName, int type, String value, String label, Vector options, Hashtable special) {
      mId = id;
      mName = name;
      mInputName = inputName;
      mType = type;
      mValue = value;
      mLabel = label;
      mOptions = options;
      mSpecial = special;
    }
  }

  public RestApiGetFieldInfo() {
  }

  public void process(Request req) {
    // When the API is off, the answer is only an error, and no field data is read.
    if (!AdminRestApi.isRestApiEnabled(req)) {
      RestHandler.sendError(req, "API Disabled");
      return;
    }
    BugManager bm = ContextManager.getBugManager(req);
    Vector fieldVec = new Vector();
    // The keys are Integer field ids, so SortedEnumeration compares them as numbers: 2, 10, 30,
    // not the string order 10, 2, 30.
    Enumeration e = new SortedEnumeration(bm.getFieldTable().keys());
    while (e.hasMoreElements()) {
      UserField uf = bm.getField(((Integer) e.nextElement()).intValue());
      Vector options = new Vector();
      // Options are the keys of the field's list, in the Hashtable's own enumeration order, which
      // is not sorted; a field without a list gets an empty vector.
      if (uf.mList != null) {
        Enumeration le = uf.mList.keys();
        while (le.hasMoreElements()) options.addElement(le.nextElement().toString());
      }
      // Field 7 gives id 107 and input name "field7"; the value is always empty, and special is an
      // empty table.
      fieldVec.add(new fieldStruct(100 + uf.mId, uf.mName, "field" + uf.mId, uf.mType, "", uf.mLabel, options, new Hashtable()));
    }
    // Gson names the JSON keys after the public fields (mId, mName and so on), so renaming a field
    // changes the API output.
    RestHandler.sendResponse(req, "{\"status\":\"OK\", \"fieldList\": " + new Gson().toJson(fieldVec) + "}");
  }

  /** the attachments of an item: id, file name, content type, size and date (ms) of each */
  public static JsonElement hashAttachmentsInVector(BugManager bm, long bugId) {
    JsonArray ja = new JsonArray();
    Vector v = bm.getAttachments(bugId);
    for (int i = 0; i < v.size(); i++) {
      AttachmentDescriptor ad = (AttachmentDescriptor) v.elementAt(i);
      JsonObject jo = new JsonObject();
      jo.addProperty("id", ad.mAttachmentId.toString());
      jo.addProperty("filename", ad.mOriginalFilename);
      jo.addProperty("contentType", ad.mContentType);
      jo.addProperty("size", ad.getFileSize());
      // A missing attachment date is sent as 0 rather than left out, so each entry has the same
      // keys.
      jo.addProperty("date", ad.mAttachmentDate == null ? 0 : ad.mAttachmentDate.getTime());
      ja.add(jo);
    }
    return ja;
  }
}
