/*
 * Serves a REST request that returns one ticket record as JSON. process resolves the requested id,
 * loads the full record, applies the security-filter and grouping permission checks, then hands
 * the record to getJsonBugStruct and wraps its result with a status field. getJsonBugStruct walks
 * the configured field order and writes each visible built-in field (read by reflection) or custom
 * field into one JSON object, or into a full-detail array built by createFieldObject. Request
 * attributes switch on extra parts: field info, a label map, discussion, history entries,
 * attachments and assignable users. showColumn and showCustomColumn decide for each field whether
 * the column list and hide list let it through.
 */
package com.other;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The class has no fields and every helper is static, so instances hold no state between requests.
 */
public class RestApiGetId implements Action {

    /**
     * Each call sends exactly one response, either an error from the first check that fails or the
     * JSON body, and every branch returns right after sending.
     */
    @Override
    public void process(Request req) {
        // The API switch is checked first, so a disabled API never reaches the record lookup.
        if (!AdminRestApi.isRestApiEnabled(req)) {
            RestHandler.sendError(req, "API Disabled");
            return;
        }

        // mId is converted to a string and passed through getIdByUniqueId in the request manager's
        // context. The mapped text must parse as a long, otherwise the integer-or-unique-id error
        // is sent after the exception is logged.
        Object content = req.mCurrent.get("mId");

        long id = -1;
        BugStruct bs = null;
        BugManager bm = ContextManager.getBugManager(req);

        if (content != null) {
            String newId = ModifyBug.getIdByUniqueId(content.toString(), bm.mContextId);
            try {
                id = Long.parseLong(newId);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
                RestHandler.sendError(req, "GetId requires an integer Id or a unique Id string.");
                return;
            }

            // Data-access exceptions report the manager's own error text, while any other
            // exception gets a generic message; both are logged through ExceptionHandler first.
            try {
                bs = bm.getFullBug(id);
            } catch (SelroriaDataAccessException adae) {
                ExceptionHandler.handleException(adae);
                RestHandler.sendError(req, bm.getDataAccessError() + ". Check exception log.");
                return;
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
                RestHandler.sendError(req, "Unable to access ticket. Check exception log");
                return;
            }

            // A null result means no record exists with that id in this context.
            if (bs == null) {
                RestHandler.sendError(req, "Bug does not exist.");
                return;
            }

            // Filters are read from the long-term map under SECFILTER, and when none are stored
            // the filter test is skipped. A bypass check runs before the filters, so a record it
            // allows never reaches bugPassesFilters.
            Vector secFilters = (Vector) req.mLongTerm.get("SECFILTER");
            if (secFilters != null) {
                if (!FilterStruct.checkSecurityBypass(req, bs)) {
                    if (!FilterStruct.bugPassesFilters(secFilters, bs, req)) {
                        // Both branches send the same error. Only a request that came from
                        // SubmitBug for this same id also leaves the message in errorMessage; the
                        // check needs the mId attribute to equal the numeric id as text, for
                        // example "42" for id 42.
                        if ("com.other.SubmitBug".equals(req.getAttribute("origPage")) && req.getAttribute("mId").equals("" + bs.mId)) {
                            req.mCurrent.put("errorMessage", "<SUB sWarnNoPermission>");
                            RestHandler.sendError(req, "<SUB sWarnNoPermission>");
                            return;
                        } else {
                            RestHandler.sendError(req, "<SUB sWarnNoPermission>");
                            return;
                        }
                    }
                }
            }

            // The grouping permission check runs whether or not security filters exist.
            if (!CardiganGroupings.checkCardiganPermissions(req, bs)) {
                RestHandler.sendError(req, "<SUB sWarnNoPermission>");
                return;
            }

            // The profile comes from the bug's own context (bs.mContextId), which getJsonBugStruct
            // also uses.
            String login = req.getAttribute("login");
            UserProfile up = ContextManager.getBugManager(bs.mContextId).getUserProfile(login);
            String showAssignToOptions = req.getAttribute("showAssignToOptions");
            // Asking for assign-to options needs a profile, because getJsonBugStruct takes the
            // user's groups from it to find assignable users.
            if (showAssignToOptions.length() > 0) {
                if (up == null) {
                    RestHandler.sendError(req, "No login info to get profile for assignedTo options.");
                    return;
                }
            }

            // getJsonBugStruct returns a key-value fragment without braces, so the body becomes
            // {"status":"OK","bugStruct":{...}}.
            if (bs != null) {
                String bugStruct = getJsonBugStruct(bs, req);
                RestHandler.sendResponse(req, "{\"status\":\"OK\"," + bugStruct + "}");
                return;
            } else {
                RestHandler.sendError(req, "Bug does not exist.");
                return;
            }

        } else {
            // Reached when the request carries no mId at all.
            RestHandler.sendError(req, "GetId requires an integer Id or a unique Id string.");
            return;
        }
    }

    /**
     * In column lists custom fields are numbered 100 above their own id or named "field" plus the
     * id; custom field 7 matches either "107" or "field7".
     */
    public static boolean showCustomColumn(Vector v, Vector hide, int fieldId) {
        return showColumn(v, hide, 100 + fieldId, "field" + fieldId);
    }

    /**
     * The hide list takes priority: a field named in hide is rejected even when v lists it. A null
     * v allows every field not hidden; otherwise the field must appear in v by number or by name.
     * Example: v = ["5","Status"], hide = null, field 5 gives true, while field 6 named "mX" gives
     * false.
     */
    public static boolean showColumn(Vector v, Vector hide, int field, String fieldName) {
        if (hide != null) {
            if (hide.contains("" + field) || hide.contains("" + fieldName)) {
                return false;
            }
        }

        if (v != null) {
            if (!v.contains("" + field) && !v.contains(fieldName)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds one JSON object as a string. fieldName and fieldLabel are escaped here, but value is
     * inserted as given, so callers escape it first with fixValueJSON. id and type are emitted as
     * JSON strings. dataObj is added only for a Vector (Gson array), a Date (epoch milliseconds)
     * or a Long, and it carries its own trailing comma so "value" follows directly. Example: id 5,
     * type 2, value "3", dataObj 3L gives
     * {"id":"5","type":"2","fieldTag":"..","fieldLabel":"..","dataObj":3,"value":"3"}.
     */
    public static String createFieldObject(int id, int type, String fieldName, String fieldLabel, String value, Object dataObj) {
        String dataField = "";
        if (dataObj != null) {
            if (dataObj instanceof Vector) {
                Gson gson = new Gson();
                dataField = "\"dataObj\":" + gson.toJson(dataObj) + ",";
            } else if (dataObj instanceof java.util.Date) {
                dataField = "\"dataObj\":" + ((java.util.Date) dataObj).getTime() + ",";
            } else if (dataObj instanceof Long) {
                dataField = "\"dataObj\":" + dataObj + ",";
            }
        }

        return "{"
                + "\"id\":\"" + id + "\""
                + ",\"type\":\"" + type + "\""
                + ",\"fieldTag\":\"" + RestHandler.fixValueJSON(fieldName) + "\""
                + ",\"fieldLabel\":\"" + RestHandler.fixValueJSON(fieldLabel) + "\""
                + "," + dataField
                + "\"value\":\"" + value + "\""
                + "}";
    }

    /**
     * Returns true only when appExtras is set and the field is the date-last-modified field. This
     * lets that one field through both the hidden-section skip and field-control hiding.
     */
    public static boolean dontSkipNeededFld(Request req, int iFld) {
        boolean dontSkip = false;
        if (req.getAttribute("appExtras").length() > 0) {
            if (iFld == MainMenu.DATELASTMODIFIED.intValue()) {
                dontSkip = true;
            }
        }
        return dontSkip;
    }

    /**
     * Removes one trailing comma. For ",\r\n" the line break is kept, so "a,\r\n" becomes "a\r\n";
     * for a bare "," only the comma goes. The first test takes the last three characters, so the
     * buffer must hold at least three.
     */
    public static StringBuffer xmlRemoveLastComma(StringBuffer xml) {
        if (",\r\n".equals(xml.substring(xml.length() - 3))) {
            xml = new StringBuffer(xml.substring(0, xml.length() - 3) + "\r\n");
        } else if (",".equals(xml.substring(xml.length() - 1))) {
            xml = new StringBuffer(xml.substring(0, xml.length() - 1));
        }
        return xml;
    }

    /**
     * Returns the same string as getJsonBugStruct and prints the elapsed nanoseconds to standard
     * output.
     */
    public static String getJsonBugStructTesting(BugStruct bs, Request req) {
        long start4 = System.nanoTime();
        String result = getJsonBugStruct(bs, req);
        long end4 = System.nanoTime();
        System.out.println("getJsonBugStructLocal time: " + (end4 - start4) + " ns");

        long start3 = System.nanoTime();
        long end3 = System.nanoTime();
        System.out.println("getJsonBugStructLatest time: " + (end3 - start3) + " ns");
        return result;
    }

    /**
     * The result is "\"bugStruct\":" followed by the serialized JsonObject, a fragment for the
     * caller to embed. Field info is not part of it and is left in req.mCurrent under
     * fieldInfoJson. Several parts (fullFieldDetails, fieldLabelMap, mAttachments) are stored as
     * JSON text inside string properties, while mBugHistory and assignedToOptionsList are real
     * nested arrays.
     */
    public static String getJsonBugStruct(BugStruct bs, Request req) {
        Properties props = ContextManager.getGlobalProperties(req);
        Vector v = req.getAttributesAsVector("mColumn");
        Vector vhide = req.getAttributesAsVector("mHideColumn");

        // debugNL is used only between fieldInfo entries, to make that fragment easier to read.
        String debugNL = "";
        if (req.mCurrent.get("debugREST") != null) {
            debugNL = "\r\n";
        }

        // Each of these flags is true when its attribute is non-empty and not exactly "false"; "0"
        // or "no" therefore turn it on.
        boolean fullFieldDetails = false;
        if (req.getAttribute("fullFieldDetails").length() > 0) {
            if (!"false".equals(req.getAttribute("fullFieldDetails"))) {
                fullFieldDetails = true;
            }
        }

        boolean actualFieldLabels = false;
        if (req.getAttribute("actualFieldLabels").length() > 0) {
            if (!"false".equals(req.getAttribute("actualFieldLabels"))) {
                actualFieldLabels = true;
            }
        }

        boolean fieldInfo = false;
        Hashtable fieldInfoHash = new Hashtable();
        if (req.getAttribute("showFieldInfo").length() > 0) {
            if (!"false".equals(req.getAttribute("showFieldInfo"))) {
                fieldInfo = true;
            }
        }

        boolean fieldMap = false;
        Hashtable fieldLabelMap = new Hashtable();
        if (req.getAttribute("fieldLabelMap").length() > 0) {
            if (!"false".equals(req.getAttribute("fieldLabelMap"))) {
                fieldMap = true;
            }
        }

        // A single mColumn value that holds commas is split, so "mId,mStatus" becomes two entries.
        if (v != null && v.size() == 1) {
            String first = v.firstElement().toString();
            if (first.indexOf(",") >= 0) {
                v = Util.string2Vector(first, ",");
            }
        }

        // An empty column list counts as no filter, the same as null.
        if (v != null && v.isEmpty()) {
            v = null;
        }

        // The list is kept only if at least one entry is a known field name (Hashtable.contains
        // tests the table's values) or parses as a number. For ["foo","bar"] v becomes null and
        // every column is shown; ["foo","5"] is kept.
        if (v != null) {
            boolean found = false;
            for (int i = 0; i < v.size(); i++) {
                String next = "" + v.get(i);
                try {
                    if (MainMenu.mFieldNameTable.contains(next)) {
                        found = true;
                        break;
                    } else {
                        // The parse only tests whether the text is numeric; a failure is caught
                        // below and the loop moves to the next entry. "1.5" also counts as
                        // numeric.
                        Double.valueOf(Double.parseDouble(next));
                        found = true;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }

            if (!found) {
                v = null;
            }
        }

        String login = req.getAttribute("login");
        // up may be null; the group list then stays empty and the null profile is passed to the
        // date formatters.
        UserProfile up = ContextManager.getBugManager(bs.mContextId).getUserProfile(login);

        // xmlFullDetails collects comma-joined createFieldObject strings that are later wrapped in
        // brackets as the fullFieldDetails property.
        StringBuffer xmlFullDetails = new StringBuffer();
        JsonObject simpleFields = new JsonObject();
        JsonArray jarrayFullDetails = new JsonArray();

        BugManager bm = ContextManager.getBugManager(bs.mContextId);
        ConfigInfo ci = ContextManager.getConfigInfo(bs.mContextId);
        // Keys of the order table are field ids or marker keys beginning with SECTION, TAB, CB or
        // BLANK; values are names, and for a section the section name.
        DropdownHashtable hOrder = AdminFieldOrder.getFieldOrderTable(ci);
        Hashtable fieldList = ContextManager.getConfigInfo(bs.mContextId).getHashtable(ConfigInfo.FIELDS);
        // fieldList holds the configured custom field names, and fieldStruct maps each name to its
        // UserField; the history loop needs both.
        Hashtable fieldStruct = bm.getFldList();   // field name -> UserField

        Vector groupNames = new Vector();
        if (up != null) {
            groupNames = up.getGroups();
        }

        // These groups decide field control here and the assignable users further down.
        Vector groups = bm.getGroups(groupNames);

        Hashtable fieldControl = null;
        // A field-control table placed in the request replaces the configured one.
        if (req.mCurrent.get(ConfigInfo.ALT_FIELD_CONTROL) == null) {
            fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
        } else {
            fieldControl = (Hashtable) req.mCurrent.get(ConfigInfo.ALT_FIELD_CONTROL);
        }

        //Count of custom fields processed
        int numCustomFields = 0;

        // Any non-empty showDiscussion value other than "false" turns it on; it also changes how
        // comment fields are filled.
        boolean showDiscussion = false;
        if (req.getAttribute("showDiscussion").length() > 0) {
            showDiscussion = true;
            if ("false".equals(req.getAttribute("showDiscussion"))) {
                showDiscussion = false;
            }
        }

        boolean showLastNonBlankComment = false;
        if (req.getAttribute("showLastNonBlankComment").length() > 0) {
            showLastNonBlankComment = true;
            if ("false".equals(req.getAttribute("showLastNonBlankComment"))) {
                showLastNonBlankComment = false;
            }
        }

        // History is included when "bugHistory" is one of the columns or the showHistory attribute
        // is set to anything but "false".
        boolean showHistory = false;
        if (v != null && v.contains("bugHistory")) {
            showHistory = true;
        }
        if (req.getAttribute("showHistory").length() > 0) {
            if (!"false".equals(req.getAttribute("showHistory"))) {
                showHistory = true;
                if ("false".equals(req.getAttribute("showHistory"))) {
                    showHistory = false;
                }
            }
        }

        // lastDesc is set only if the last-description field appears in the order table, and it is
        // emitted later as mLastDescription.
        String lastDesc = null;
        WorkflowStruct wfLoop = null;
        // Without NO_WORKFLOW a workflow is matched for field control; a record counts as new when
        // its mId is 0 or less.
        if (req.mCurrent.get(ConfigInfo.NO_WORKFLOW) == null) {
            boolean newBug = true;
            if (bs.mId > 0) {
                newBug = false;
            }

            wfLoop = WorkflowStruct.matchNewEntryWf(req, bs, null, newBug);
        }
        // These track the most recent SECTION marker, so that with showSections its key and name
        // are added once, just before the first visible field of that section.
        String latestSectionKey = null;
        String latestSectionName = null;
        boolean latestSectionShown = false;

        Enumeration keys = hOrder.keys();
        //Querying on all column(s) - Default fields with additional field attributes
        String key;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            String value = (String) hOrder.get(key);

            // A non-numeric key leaves iFld null, and that key is skipped further down.
            Integer iFld = null;
            try {
                iFld = new Integer(key);
                if (iFld.equals(MainMenu.LASTDESCRIPTION)) {
                    lastDesc = ModifyBug.fixDescription(ModifyBug.escapeHTML(bs.lastDescription(up), req, false, true));
                }
            } catch (Exception ignored) {
            }
            // A custom field with an empty order value takes its name from the bug manager.
            if (iFld != null && iFld.intValue() > 100) {
                if (value.length() == 0) {
                    value = bm.getFieldName(iFld);
                }
            }

            // A section marker only updates the tracking state and adds no output itself.
            if (key.indexOf("SECTION") == 0) {
                latestSectionKey = key;
                latestSectionName = value;
                latestSectionShown = false;
                if (req.mCurrent.get("showSections") == null) {
                }
                continue;
            }

            if (key.indexOf("TAB") == 0 || key.indexOf("CB") == 0) {
                continue;
            }

            if (key.indexOf("BLANK") == 0) {
                continue;
            }

            if (iFld == null) {
                continue;
            }
            //Fields in the hidden section are skipped unless they are needed
            if (latestSectionName != null && latestSectionName.equals(AdminFieldOrder.HIDDEN_FIELDS) && !dontSkipNeededFld(req, iFld)) {
                continue;
            }

            // Built-in fields switched off in the global properties are skipped.
            if (AdminFieldOrder.defaultFieldDisabled(props, iFld)) {
                continue;
            }

            // controlVal gives the field's control state for these groups and this workflow;
            // HIDDEN skips the field unless dontSkipNeededFld lets it through.
            String cval = NewBug.controlVal(req, iFld, groups, fieldControl, wfLoop, false);
            if ((iFld == null || (cval == null || !cval.equals(AdminFieldControl.HIDDEN))) || dontSkipNeededFld(req, iFld)) {
            } else {
                continue;
            }

            // numVisible counts properties added to simpleFields for this field. In full-detail
            // mode ordinary fields add none, so only the id extras can trigger a section entry.
            int numVisible = 0;

            // Ids up to 100 are built-in fields, read by reflection from the record through
            // mFieldTable.
            if (iFld.intValue() <= 100) {
                Field f = (Field) MainMenu.mFieldTable.get(iFld);
                if (f != null) {
                    //Returns Field Datatypes such as String(1), Date(5) and Integer(2)
                    int type = 1;
                    // The id sets below do not overlap, so each id gets exactly one type, with 1
                    // as the default.
                    if (iFld.intValue() == 14 || iFld.intValue() == 4 || iFld.intValue() == 7 || iFld.intValue() == 13) {
                        type = 5;
                    }
                    if (iFld.intValue() == 10 || iFld.intValue() == 3 || iFld.intValue() == 6 || iFld.intValue() == 9 || iFld.intValue() == 5) {
                        type = 2;
                    }
                    if (iFld.intValue() == 16 || iFld.intValue() == 15) {
                        type = 4;
                    }
                    if (iFld.intValue() == 18) {
                        type = 4;
                    }

                    String fieldName = f.getName();
                    // The label template is resolved through HttpHandler.subst for this request.
                    String fieldLabel = HttpHandler.subst((String) MainMenu.mTitleTable.get(iFld), req, null);

                    // Field info is stored as raw JSON text keyed by field name, and it is filled
                    // even when the column filter hides the value.
                    if (fieldInfo) {
                        fieldInfoHash.put(fieldName, "{ \"mId\": " + iFld.intValue() + ", \"mLabel\": \"" + RestHandler.fixValueJSON(fieldLabel) + "\", \"mType\": " + type + "}");
                    }
                    // The history loop only emits fields that have a label here, so the map is
                    // filled for history as well as for the label map.
                    if (fieldMap || showHistory) {
                        fieldLabelMap.put(fieldName, fieldLabel);
                    }

                    if (showColumn(v, vhide, iFld, fieldName)) {
                        try {
                            // A reflection failure is logged and the field is left out; the id
                            // extras below still run.
                            Object obj = f.get(bs);
                            String val = "";
                            if (obj != null) {
                                val = obj.toString();
                            }
                            // Ids 7 and 4 use the short date-time format and 13 and 14 the input
                            // date format. A null or non-Date value makes format throw, leaving
                            // val as "" or the toString text.
                            if (iFld.intValue() == 7 || iFld.intValue() == 4) {
                                try {
                                    val = ModifyBug.getShortDateTimeFormat(up).format((Date) obj);
                                } catch (Exception ignored) {
                                }
                            } else if (iFld.intValue() == 13 || iFld.intValue() == 14) {
                                try {
                                    val = ModifyBug.getDateFormatInput(up).format((Date) obj);
                                } catch (Exception ignored) {
                                }
                            }

                            if (fullFieldDetails) {
                                String str = (String) MainMenu.mTitleTable.get(iFld);
                                if (MainMenu.ENTEREDDATE.equals(iFld)) {
                                    str = (String) MainMenu.mTitleTable.get(MainMenu.ENTEREDDATE);
                                }
                                String label = HttpHandler.subst(str, req, null);
                                // A comma goes in front of every object except the first.
                                if (xmlFullDetails.length() > 0) {
                                    xmlFullDetails.append(",");
                                }
                                // val is escaped here because createFieldObject inserts value
                                // unescaped.
                                xmlFullDetails.append(createFieldObject(iFld.intValue(), type, fieldName, label, RestHandler.fixValueJSON(val), obj));
                            } else {
                                // In simple mode the key is the reflected name or, with
                                // actualFieldLabels, the resolved label. addProperty replaces an
                                // existing key, so two fields with the same label keep only the
                                // later value.
                                String name = fieldName;
                                if (actualFieldLabels) {
                                    name = fieldLabel;
                                }
                                simpleFields.addProperty(name, val);
                                numVisible++;
                            }
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }

                    //We always need to get the id...
                    if (iFld.intValue() == 1) {
                        // In full mode the reflected value goes only into the details array, so
                        // mId is added to the top-level object here.
                        if (fullFieldDetails) {
                            simpleFields.addProperty("mId", bs.mId);
                        }
                        // These extras are added whenever field 1 gets this far, even when the
                        // column filter hid its value.
                        simpleFields.addProperty("mUniqueProjectId", Project.getUniqueProjectId(bs));
                        simpleFields.addProperty("mContextId", bs.mContextId);
                        simpleFields.addProperty("mPriorityStringForm", bs.mPriorityStringForm);
                        numVisible++;
                    }
                }
            } else if (iFld.intValue() > 100) {
                // For custom fields the order table's value is the field name used to find the
                // UserField.
                String fname = value;
                UserField uf = (UserField) fieldStruct.get(value);
                if (uf != null) {
                    if (fname.length() > 0) {
                        if (showCustomColumn(v, vhide, uf.mId)) {

                            // The label falls back to mName when no separate label is set.
                            String label = uf.mName;
                            if (uf.mLabel != null) {
                                label = uf.mLabel;
                            }

                            if (fieldInfo) {
                                fieldInfoHash.put("field" + uf.mId, "{ \"mId\": " + uf.mId + ", \"mLabel\": \"" + RestHandler.fixValueJSON(label) + "\", \"mType\": " + uf.mType + "}");
                            }
                            if (fieldMap || showHistory) {
                                // The label map stores mName for custom fields, not the display
                                // label chosen above.
                                fieldLabelMap.put("field" + uf.mId, uf.mName);
                            }

                            Object obj = bs.getUserField(uf);
                            String val = "";
                            fname = Export.fixNameXML(fname);
                            // Type 5 values are stored as epoch milliseconds in text form; text
                            // that does not parse leaves val as "".
                            if (uf.mType == 5) {
                                try {
                                    if (obj != null) {
                                        val = ModifyBug.getShortDateTimeFormat(up).format(new Date(Long.parseLong(obj.toString())));
                                    }
                                } catch (Exception ignored) {
                                }
                            } else if (uf.mType == 3 && uf.mCommentField) {
                                // Without showDiscussion the history is walked from newest to
                                // oldest. Without showLastNonBlankComment only the newest entry is
                                // read. With it, the walk stops once a non-empty trimmed comment
                                // is found: for comments "a", "", null (newest last) the result is
                                // "a". If none is non-empty, the oldest entry's comment is used.
                                if (!showDiscussion) {
                                    String comment = null;
                                    Integer fieldId = new Integer(uf.mId);
                                    for (int i = bs.mBugHistory.size() - 1; i >= 0; i--) {
                                        if (comment != null && comment.length() > 0) {
                                            break;
                                        }
                                        BugEntry be = (BugEntry) bs.mBugHistory.get(i);
                                        comment = null;
                                        if (be.mUserFields != null) {
                                            comment = (String) be.mUserFields.get(fieldId);
                                        }
                                        if (comment != null) {
                                            comment = comment.trim();
                                        }
                                        if (!showLastNonBlankComment) {
                                            if (i == bs.mBugHistory.size() - 1) {
                                                val = comment;
                                                break;
                                            }
                                        }
                                    }
                                    if (comment != null) {
                                        val = comment;
                                    }
                                } else {
                                    // With showDiscussion the field's whole discussion replaces
                                    // the single comment.
                                    val = uf.getDiscussion(null, up, bs);
                                }
                                val = RestHandler.fixValueJSON(val);
                            } else if (obj instanceof Vector) {
                                // Vector values are joined with commas, so ["x","y"] becomes
                                // "x,y".
                                val = Util.vector2String((Vector) obj, ",");
                                val = RestHandler.fixValueJSON(val);
                            } else {
                                if (obj != null) {
                                    val = RestHandler.fixValueJSON(obj.toString());
                                }
                            }

                            //Use user field ID instead of name if actualFieldLabels is not set
                            String fieldName = "field" + uf.mId;
                            // With actualFieldLabels the key is mName; otherwise it is "field"
                            // plus the id, the same form showCustomColumn accepts.
                            if (actualFieldLabels) {
                                fieldName = uf.mName;
                            }
                            
                            // Full mode uses the translated name and id 100 plus mId; val was
                            // already escaped above.
                            if (fullFieldDetails) {
                                String fieldLabel = UserField.getNameTranslation(req, uf);
                                if (xmlFullDetails.length() > 0) {
                                    xmlFullDetails.append(",");
                                }
                                xmlFullDetails.append(createFieldObject(100 + uf.mId, uf.mType, fieldName, fieldLabel, val, obj));
                            } else {
                                simpleFields.addProperty(fieldName, val);
                                numVisible++;
                            }
                            numCustomFields++;
                        }
                    }
                }
            }
            // The section name is added at most once, before the first field that produced visible
            // output.
            if (numVisible > 0) {
                if (!latestSectionShown && req.mCurrent.get("showSections") != null) {
                    simpleFields.addProperty(latestSectionKey, latestSectionName);
                }
                latestSectionShown = true;
            }
        }

        // History entries use these fixed keys, so their labels are added by hand.
        if (fieldMap || showHistory) {
            fieldLabelMap.put("mWho", HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.ENTEREDBY), req, null));
            fieldLabelMap.put("mWhen", HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.ENTEREDDATE), req, null));
            fieldLabelMap.put("mAssignedTo", HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.ASSIGNEDTO), req, null));
            fieldLabelMap.put("mStatus", HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.STATUS), req, null));
            fieldLabelMap.put("mDescription", HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.DESCRIPTION), req, null));
        }

        Gson gson = new Gson();

        // Column 23 or "Attachments" turns on the count and list. The list is serialized by Gson
        // and stored as a string property, not as a nested array.
        if (showColumn(v, vhide, 23, "Attachments")) {
            BugManager am = ContextManager.getBugManager(req);
            Vector attachments = am.getAttachments(bs.mId);
            int asize = 0;
            if (attachments != null) {
                asize = attachments.size();
            }

            simpleFields.addProperty("mNumAttachments", asize);

            String attsJson = gson.toJson(RestApiGetFieldInfo.hashAttachmentsInVector(am, bs.mId));
            simpleFields.addProperty("mAttachments", attsJson);
        }

        // The attachment text is built for every request but used only in full-detail mode.
        String atts = ModifyBug.getAttachText("" + bs.mId, bs.mContextId, true);
        atts = HttpHandler.subst(atts, req, null);

        if (fullFieldDetails) {
            if (xmlFullDetails.length() > 0) {
                xmlFullDetails.append(",");
            }
            // Attachments are appended last, as type 1 with no dataObj.
            xmlFullDetails.append(createFieldObject(MainMenu.ATTACHMENTS.intValue(), 1, (String) MainMenu.mFieldNameTable.get(MainMenu.ATTACHMENTS), HttpHandler.subst((String) MainMenu.mTitleTable.get(MainMenu.ATTACHMENTS), req, null), RestHandler.fixValueJSON(atts), null));

            simpleFields.addProperty("fullFieldDetails", "[" + xmlFullDetails.toString() + "]");
        }

        // Entries are joined in Hashtable order, which is not fixed. The fragment starts with a
        // comma so a caller can append it after another JSON member, and it goes into
        // req.mCurrent, not into the returned string.
        if (fieldInfo) {
            String fieldInfoJson = "";
            Enumeration infoKeys = fieldInfoHash.keys();
            while (infoKeys.hasMoreElements()) {
                key = (String) infoKeys.nextElement();
                String val = (String) fieldInfoHash.get(key);
                if (fieldInfoJson.length() > 0) {
                    fieldInfoJson += debugNL + ",";
                }
                fieldInfoJson += "\"" + key + "\": " + val;
            }
            req.mCurrent.put("fieldInfoJson", "," + debugNL + "\"fieldInfo\": {" + fieldInfoJson + "}");
        }
        if (fieldMap) {
            // The map is filled when showHistory is set as well, but it is emitted only when
            // fieldLabelMap is requested.
            String fieldMapJson = gson.toJson(fieldLabelMap);
            simpleFields.addProperty("fieldLabelMap", fieldMapJson);
        }

        if (showDiscussion) {
            // A null discussion buffer becomes an empty string.
            StringBuffer discussionSb = ViewBug.getDiscussion(req, bs, up);
            String discussion = (discussionSb == null) ? "" : discussionSb.toString();
            discussion = RestHandler.fixValueJSON(discussion);
            simpleFields.addProperty("mDiscussion", discussion);
        }

        if (lastDesc != null) {
            simpleFields.addProperty("mLastDescription", lastDesc);
        }

        // Get Custom Application Message Subject
        String language;
        Hashtable h;
        String customAppSubject;
        String customAppSubjectLength;

        // With appExtras a subject template for the request's language is resolved. populateObject
        // first copies the record's values into mCurrent under the "bs." prefix so the template
        // can refer to them.
        if (req.getAttribute("appExtras").length() > 0) {
            language = (String) req.mCurrent.get("language");
            h = AdminLanguage.getLanguage(ci, language);
            if (h.get("sAppCustomSubject") != null) {
                customAppSubject = (String) h.get("sAppCustomSubject");
                HttpHandler.populateObject(req.mCurrent, "bs.", bs, up);
                customAppSubject = HttpHandler.subst(customAppSubject, req, null);
                simpleFields.addProperty("appCustomSubject", customAppSubject);
            }
            if (h.get("sAppCustomSubjectLength") != null) {
                customAppSubjectLength = (String) h.get("sAppCustomSubjectLength");
                simpleFields.addProperty("appCustomSubjectLength", customAppSubjectLength);
            }
        }

        // The cutoff is parsed with the user's input date format, or with a profile for the
        // record's context when there is no user. A missing or unparsable value leaves it null,
        // which means no cutoff.
        java.util.Date includeHistoricalEntriesAfterDate = null;
        try {
            //To get the correct client side user format we use this up object.
            UserProfile upForContext = up;
            if (up == null) {
                try {
                    upForContext = new UserProfile(bs.mContextId);
                } catch (Exception ignored) {
                }
            }
            includeHistoricalEntriesAfterDate = ModifyBug.getDateFormatInput(upForContext, true).parse(req.getAttribute("IncludeHistoricalEntriesAfterDate"));
        } catch (Exception ignored) {
        }

        //If we need to restrict our history lookup inside the loop we need this variable
        boolean processedFirstEntry = false;
        //Adding BugHistory attributes to JSON GETID
        if (showHistory) {
            JsonArray jaHistory = new JsonArray();
            if (bs.mBugHistory != null) {
                Hashtable lastValues = new Hashtable();
                // EntryId is the 1-based position in the full history, so entries skipped by the
                // cutoff leave gaps; if the first three are skipped, the first emitted entry has
                // EntryId 4.
                for (int i = 0; i < bs.mBugHistory.size(); i++) {
                    JsonObject joHistory = new JsonObject();
                    if (i > 0 && i % 1000 == 0) {
                    }

                    BugEntry be = (BugEntry) bs.mBugHistory.elementAt(i);
                    if (includeHistoricalEntriesAfterDate != null && be.mWhen.before(includeHistoricalEntriesAfterDate)) {
                        continue;
                    }
                    joHistory.addProperty("EntryId", i + 1);
                    // Built-in history fields 2 to 29 come from mHistoryFieldList. Only fields
                    // labelled in the main loop and allowed by the column filter are emitted, and
                    // any exception just skips that field.
                    for (int c = 2; c <= 29; c++) {
                        try {
                            Integer id = new Integer(c);
                            Field f = (Field) MainMenu.mHistoryFieldList.get(id);
                            if (f != null) {
                                String fieldName = f.getName();
                                if (fieldLabelMap.get(fieldName) == null) {
                                    continue;
                                }
                                if (!showColumn(v, vhide, c, fieldName)) {
                                    continue;
                                }
                                //Try getting the data of these fields.
                                Object obj = f.get(be);
                                // Dates are formatted the same way as in the main loop.
                                if (c == 7 || c == 4) {
                                    try {
                                        obj = ModifyBug.getShortDateTimeFormat(up).format((Date) obj);
                                    } catch (Exception ignored) {
                                    }
                                } else if (c == 13 || c == 14) {
                                    try {
                                        obj = ModifyBug.getDateFormatInput(up).format((java.util.Date) obj);
                                    } catch (Exception ignored) {
                                    }
                                }
                                String name = fieldName;
                                if (actualFieldLabels) {
                                    name = (String) fieldLabelMap.get(fieldName);
                                }
                                if (obj != null) {
                                    joHistory.addProperty(name, obj.toString());
                                }
                            }
                        } catch (Exception ex) {}
                    }
                    // Each custom field is emitted for every entry, so that each entry shows the
                    // value in effect at that point.
                    if (!fieldList.isEmpty()) {
                        Enumeration fieldElements = fieldList.elements();
                        while (fieldElements.hasMoreElements()) {
                            String fname = (String) fieldElements.nextElement();
                            UserField uf = (UserField) fieldStruct.get(fname);
                            if (uf == null) {
                                continue;
                            }
                            if (fname.length() > 0) {
                                if (!showCustomColumn(v, vhide, uf.mId)) {
                                    continue;
                                }
                                if (fieldLabelMap.get("field" + uf.mId) == null) {
                                    continue;
                                }
                                Object value = be.getUserField(bs, uf.mId);
                                fname = Export.fixNameXML(fname);
                                // When an entry does not change the field, date, comment and
                                // cumulative fields are left out. Other fields repeat the last
                                // value seen. When a cutoff skipped earlier entries, lastValues is
                                // still empty, so the first emitted entry rebuilds the value from
                                // getFieldValueAfterIndex.
                                if (value == null) {
                                    //Skip these fields
                                    boolean customDate = uf.mType == 5;
                                    boolean customComment = uf.mCommentField;
                                    boolean cumulative = uf.mCumulative;
                                    if (customDate || customComment || cumulative) {
                                        continue;
                                    }

                                    value = lastValues.get(fname);
                                    if (i > 0) {
                                        if (includeHistoricalEntriesAfterDate != null) {
                                            if (!processedFirstEntry) {
                                                value = ViewAllBugs.getFieldValueAfterIndex(bs, null, i, uf.mId);
                                                if (value != null) {
                                                    lastValues.put(fname, value);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The raw value is stored before date conversion, so a date
                                    // value carried into later entries appears as its stored text.
                                    lastValues.put(fname, value);
                                    if (uf.mType == 5) {
                                        //Date values are stored as milliseconds; convert them to a Date
                                        try {
                                            value = new java.util.Date(Long.parseLong("" + value));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }

                                // The label map holds mName for custom fields, so
                                // actualFieldLabels renames the key to that name when one exists.
                                String name = "field" + uf.mId;
                                if (actualFieldLabels) {
                                    String label = (String) fieldLabelMap.get(name);
                                    if (label != null) {
                                        name = label;
                                    }
                                }
                                if (value != null) {
                                    joHistory.addProperty(name, value.toString());
                                }
                            }
                        }
                    }
                    // Set after the first emitted entry, so the rebuild from
                    // getFieldValueAfterIndex runs at most once.
                    processedFirstEntry = true;
                    jaHistory.add(joHistory);
                }
            }
            // add nests the array itself, unlike the string-valued properties above.
            simpleFields.add("mBugHistory", jaHistory);
        }

        // assignedToOptionsList: users that the current ticket can be assigned to according to the workflow.
        String showAssignToOptions = req.getAttribute("showAssignToOptions");
        WorkflowStruct wfShowAssTo = null;
        // Here a record counts as new only when mId is exactly -1.
        if (showAssignToOptions.length() > 0) {
            if (wfShowAssTo == null) {
                if (req.mCurrent.get(ConfigInfo.NO_WORKFLOW) == null) {
                    boolean newBug = true;
                    if (bs.mId != -1) {
                        newBug = false;
                    }
                    wfShowAssTo = WorkflowStruct.matchNewEntryWf(req, bs, null, newBug);
                }
            }
            //These groups are the groups that the user is as defined by permission groups and associated groups.
            ExceptionHandler.addMessage("showAssignToOptions checking groups : " + Util.vector2String(groups) + "\n");
            Vector users = bm.getUsersForGroups(groups);
            ExceptionHandler.addMessage("users: " + Util.vector2String(users));

            //Sort the users
            if (users != null && users.size() > 0) {
                Vector sorted = new Vector(users.size());
                SortedEnumeration se = new SortedEnumeration(users.elements());
                while (se.hasMoreElements()) {
                    sorted.add(se.nextElement());
                }
                users = sorted;
            }

            if (wfShowAssTo != null) {
                Vector flowSet = ModifyBug.getFlowSet("mAssignedTo", wfShowAssTo, null);
                if (flowSet != null && !flowSet.isEmpty()) {
                    //Workflow rules take precedence over the group users
                    users = flowSet;
                }
            }

            if (users == null) {
                users = new Vector();
            }
            JsonArray jaAssignedToOps = new JsonArray();
            int index = 0;
            // The list is passed through SortedEnumeration again and each user gets a 0-based
            // index as id, giving {"id":0,"value":...}, {"id":1,...} in the order it yields.
            // Elements are cast to String, so the flow set must hold strings.
            SortedEnumeration se = new SortedEnumeration(users.elements());
            while (se.hasMoreElements()) {
                JsonObject joNext = new JsonObject();
                String next = (String) se.nextElement();

                joNext.addProperty("id", index);
                joNext.addProperty("value", next);
                jaAssignedToOps.add(joNext);

                index++;
            }
            simpleFields.add("assignedToOptionsList", jaAssignedToOps);

        }

        // The properties appear in the order they were added, since Gson keeps the insertion order
        // of a JsonObject.
        return "\"bugStruct\":" + gson.toJson(simpleFields);
    }
}
