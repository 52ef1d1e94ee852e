/*
 * Renders one stored text entry of an item as plain text or HTML. process reads the item id, entry
 * selector and field id from the request, loads the full item through the context's bug manager
 * and checks view permission. It then picks one history entry, every history entry, or a current
 * field value, and passes each chosen text through fixEntry. showLinks adds a link that switches
 * between the two views. The static RTF_DEF marker is set by updateRtfVariables from global
 * properties and read by updateRtfStrings to choose the editor config, so updateRtfVariables must
 * run first.
 */
package com.other;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Properties;

public class HtmlDescription implements Action
{
    /**
     * Common prefix of the three editor marker comments below.
     */
    public static String RTF_SHORT = "<!-- FIT_";
    public static String FIT_TINY = "<!-- FIT_TINY -->";
    public static String FIT_CK = "<!-- FIT_CK -->";
    public static String FIT_TWYG = "<!-- FIT_TWYG -->";
    /**
     * Stays null until updateRtfVariables assigns one of the three marker references.
     */
    public static String RTF_DEF = null;

    /**
     * Besides choosing the marker, this overwrites the global ServerConstants.RTFEDITOR. Any
     * editor name other than TINYMCE or TRUMBOWYG selects the CK marker, including when no
     * rtfEditor property is set.
     */
    public static void updateRtfVariables(Properties mGlobalProperties) {
        if (mGlobalProperties.get("rtfEditor") != null) {
            ServerConstants.RTFEDITOR = (String) mGlobalProperties.get("rtfEditor");
        }
        if ("TINYMCE".equals(ServerConstants.RTFEDITOR)) {
            RTF_DEF = FIT_TINY;
        } else if ("TRUMBOWYG".equals(ServerConstants.RTFEDITOR)) {
            RTF_DEF = FIT_TWYG;
        } else {
            RTF_DEF = FIT_CK;
        }
    }

    /**
     * RTF_DEF only ever holds one of the three constant references, so identity comparison
     * matches. While it is still null, no branch runs and sRtfConfig is left as it was.
     */
    public static void updateRtfStrings(Request req, Properties props)
    {
        if (RTF_DEF == FIT_TINY)
        {
            req.mLongTerm.put("sRtfConfig", "<SUB sTinyMCEConfig>");
        } else if (RTF_DEF == FIT_CK) {
            req.mLongTerm.put("sRtfConfig", "<SUB sCkEditor4FullConfig>");
        } else if (RTF_DEF == FIT_TWYG) {
            req.mLongTerm.put("sRtfConfig", "<SUB sTrumbowygConfig>");
        }
    }

    /**
     * Returns an empty string when there is no dBugId, in print mode, or when the global OLRT
     * property is "1". Otherwise it links to the opposite view: from the plain view the link adds
     * dHTML=true, and from the HTML view it omits it.
     */
    public static String showLinks(Request req, boolean html) {
        String links = "";
        if (req.getAttribute("dBugId").length() > 0 && !"true".equals(req.getAttribute("print"))) {
            String url = "<SUB URLADD>&page=com.other.HtmlDescription&dBugId=" + encodeParam(req.getAttribute("dBugId")) + "&dBugEntry=" + encodeParam(req.getAttribute("dBugEntry")) + "&dFieldId=" + encodeParam(req.getAttribute("dFieldId"));
            links = "&nbsp;&nbsp;<a href=\"" + url + "&dHTML=true\">[<SUB sViewHTML>]</a>";
            Properties props = ContextManager.getGlobalProperties(0);
            if ("1".equals(props.get("OLRT"))) {
                links = "";
            } else {
                if (html) {
                    links = "&nbsp;&nbsp;<a href=\"" + url + "\">[<SUB sViewPlain>]</a>";
                }
            }
        }
        return links;
    }

    /**
     * String.valueOf turns a missing attribute into the text "null" before encoding. UTF-8 is a
     * required charset on every JVM, so the catch branch only returns an empty string.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String formatSeparator(String in)
    {
        return "<span style='font-weight: bold'>" + in + "</span>";
    }

    /**
     * In plain view only the first marker found is removed, checked in the order TINY, CK, TWYG,
     * and the text is then HTML-escaped. In HTML view rtf stays false, so the filtered text always
     * goes through fixDescription.
     */
    public static String fixEntry(Request req, String desc, boolean html) {
        boolean rtf = false;
        if (!html) {
            if (desc.indexOf(FIT_TINY) >= 0) {
                rtf = true;
                desc = Util.replaceString(desc, FIT_TINY, "");
            } else if (desc.indexOf(FIT_CK) >= 0) {
                rtf = true;
                desc = Util.replaceString(desc, FIT_CK, "");
            } else if (desc.indexOf(FIT_TWYG) >= 0) {
                rtf = true;
                desc = Util.replaceString(desc, FIT_TWYG, "");

            }
            desc = ModifyBug.escapeHTML(desc, req, true);
        } else {
            // strip out script tags from description when viewing HTML
            desc = XSSFilter.stripXSS(desc);
        }
        if (!rtf) {
            desc = ModifyBug.fixDescription(desc);
        }
        return desc;
    }

    /**
     * Process a request to this action.
     */
    public void process(Request req) {
        // This parse is outside the try block, so a missing or non-numeric dBugId throws out of
        // process.
        long bugId = Long.parseLong(req.getAttribute("dBugId"));
        String beTimeString = req.getAttribute("dBugEntry");
        String ufIdString = req.getAttribute("dFieldId");

        // Pick up bug manager for this context
        BugManager bm = ContextManager.getBugManager(req);
        boolean html = (req.getAttribute("dHTML") != null && req.getAttribute("dHTML").equals("true"));

        boolean showLargeEntry = (req.getAttribute("showLargeEntry") != null && req.getAttribute("showLargeEntry").equals("true"));

        String desc = null;
        StringBuffer fieldHistory = new StringBuffer();
        try {
            // skipLargeEntries is shared static state. It is cleared only for this load and reset
            // in the finally block even if getFullBug throws, so other loads keep skipping large
            // entries.
            if (showLargeEntry) {
                BugFileHelper.skipLargeEntries = false;
            }
            BugStruct bs;
            try {
                bs = bm.getFullBug(bugId);
            } finally {
                BugFileHelper.skipLargeEntries = true;
            }
            // the checks of ViewBug: an item the user may not see shows no entry
            if (!ModifyBug.canView(req, bs)) {
                req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
                req.mCurrent.put("page", "com.other.error");
                return;
            }
            // A positive dBugEntry n selects the nth entry by position; for example, 3 matches
            // when count is 2. The value -1 collects every entry, and any other value is compared
            // with the entry's timestamp in milliseconds.
            if (beTimeString != null && beTimeString.length() > 0) {
                long beTime = Long.parseLong(beTimeString);
                int count = 0;
                UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
                SimpleDateFormat sdf = ModifyBug.getShortDateTimeFormat(up);
                Enumeration e = bs.mBugHistory.elements();
                while (e.hasMoreElements()) {
                    BugEntry be = (BugEntry) e.nextElement();
                    // get specific event or all events (if beTime < 0)
                    if (beTime - 1 == count || beTime < 0 || be.mWhen.getTime() == beTime) {
                        // A field id above 100 means a user field, so 105 reads user field 5.
                        // Smaller ids index mFieldNameTable, which names a public entry field read
                        // by reflection. Any failure sets desc to null and the entry is skipped.
                        if (ufIdString.length() > 0) {
                            try {
                                Integer i = new Integer(ufIdString);
                                if (i.intValue() > 100) {
                                    desc = be.getUserField(bs, i.intValue() - 100).toString();
                                } else {
                                    String fldName = (String)MainMenu.mFieldNameTable.get(i);
                                    Field fld = be.getClass().getField((String) MainMenu.mFieldNameTable.get(i));
                                    desc = fld.get(be).toString();
                                }
                            } catch (Exception ex) {
                                desc = null;
                            }
                        } else {
                            desc = be.mDescription;
                        }
                    }
                    if (desc != null) {
                        boolean rtf = false;

                        // Look for RTF if necessary
                        if (!html) {
                            if (desc.indexOf(FIT_TINY) >= 0 || desc.indexOf(FIT_CK) >= 0 || desc.indexOf(FIT_TWYG) >= 0) {
                                rtf = true;
                            }
                        }

                        // create separator from date and username
                        String separator = "[" + (count + 1) + "]";

                        // The mso- style keeps the break inside the same cell when the output is
                        // pasted into a spreadsheet.
                        String eol = "<br style=\"mso-data-placement:same-cell;\">";

                        if (rtf) {
                            separator = separator + "[RTF] ";
                        }

                        separator = separator + MainMenu.getDescSep(sdf, be, (showLinks(req, html) + eol));
                        separator = formatSeparator(separator);

                        desc = fixEntry(req, desc, html);

                        // When collecting all entries, empty texts are left out. Entries are
                        // appended in history order unless a reverse value is present in mCurrent,
                        // which prepends them instead.
                        if ("-1".equals(beTimeString) && desc.length() > 0) {
                            desc = separator + desc + eol;

                            if (req.mCurrent.get("reverse") == null) {
                                fieldHistory.append(desc);
                            } else {
                                fieldHistory.insert(0, desc);
                            }
                        } else {
                            if (desc != null) {
                                desc = separator + desc;
                                if (beTimeString == null || !beTimeString.equals("-1")) {
                                    // For a single selection, the first matching entry ends the
                                    // loop.
                                    break; // found our desc, loop out
                                }
                            }

                        }
                    }
                    // count advances for every entry, matched or not, so it keeps the position
                    // used by the positional selector and the separator.
                    count++;
                }
            } else {
                // With no entry selector, the item's current field value is shown; ids above 100
                // read mUserFields keyed by the id minus 100.
                Integer i = new Integer(ufIdString);
                if (i.intValue() > 100) {
                    Integer ufId = new Integer(i.intValue() - 100);
                    desc = (String) bs.mUserFields.get(ufId);
                } else {
                    String fldName = (String) MainMenu.mFieldNameTable.get(i);
                    Field fld = bs.getClass().getField(fldName);
                    desc = fld.get(bs).toString();
                }
                desc = fixEntry(req, desc, html);
            }
        } catch (SelroriaDataAccessException adae) {
            ExceptionHandler.handleException(adae);
            req.mCurrent.put("errorMessage", bm.getDataAccessError());
            req.mCurrent.put("page", "com.other.error");
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        // For -1, the accumulated history replaces desc. An empty history gives empty text rather
        // than "No description."
        if ("-1".equals(beTimeString)) {
            desc = fieldHistory.toString();
        }
        // Filtering again after concatenation also covers the separators and the joined history.
        if (html) {
            desc = XSSFilter.stripXSS(desc);
        }
        if (desc != null) {
            if (html) {
                desc = "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td class=fitTinyText>\n" + desc + "\n</td></tr></table>";
            }
            req.mCurrent.put("descriptionText", desc);
        } else {
            req.mCurrent.put("descriptionText", "No description.");
        }
        // Print mode takes precedence over the HTML and plain titles.
        if ("true".equals(req.getAttribute("print"))) {
            req.mCurrent.put("sTitle", "Print Format");
        } else {
            if (html) {
                req.mCurrent.put("sTitle", "HTML Format");
            } else {
                req.mCurrent.put("sTitle", "Plain Text Format");
            }
        }
    }
}
