/*
 * Prepares the admin page for editing one language string. After the admin check it shows the
 * language name, the current value HTML-escaped by safeVal, and a textarea row count. Some keys
 * get a two-row textarea and extra instructions, and four date-format keys switch to the
 * date-string editor page. A checkbox for applying the edit to all tracks appears only when more
 * than one context is active.
 */
package com.other;

import java.util.Hashtable;

/**
 * Edit string.
 */
public class AdminLanguageEditString implements Action {

    /**
     * Turns each <SUB NL> marker into a newline, then escapes &, double quote, < and > in one
     * pass, so x<y<SUB NL>"z" becomes x&lt;y, a newline, then &quot;z&quot;. The marker is
     * replaced first because escaping first would turn its < and > into entities, and it would no
     * longer match. Each character is handled once, so the & of a generated entity is never
     * escaped again. A null value after the replacement yields an empty string.
     */
    public static String safeVal(String val) {
        String convertedVal = "";
        val = Util.replaceString(val, "<SUB NL>", "\n");
        for (int i = 0; val != null && i < val.length(); i++) {
            char c = val.charAt(i);
            if (c == '&')
                convertedVal += "&amp;";
            else if (c == '\"')
                convertedVal += "&quot;";
            else if (c == '<')
                convertedVal += "&lt;";
            else if (c == '>')
                convertedVal += "&gt;";
            else
                convertedVal += "" + c;
        }
        return convertedVal;
    }

    @Override
    public void process(Request req) {
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        String language = req.getAttribute("language");
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        Hashtable languagesHash = ci.getHashtable(ConfigInfo.LANGUAGES);
        // The display name is looked up by the language key in the LANGUAGES table and wrapped in
        // markup for the page header.
        req.mCurrent.put("CurrentLanguage", "<SUB sEditLanguage>: <FONT color=red><i>" +  (String)languagesHash.get(language) + "</i></font>");

        String languageString = req.getAttribute("languageString");
        Hashtable langHash = AdminLanguage.getLanguage(ci, language);
        // The raw value comes from the chosen language's table and is escaped, so any markup in it
        // is shown as characters rather than interpreted.
        String val = (String) langHash.get(languageString);
        req.mCurrent.put("val", "<FBTNOSUB>" + safeVal(val) +"</FBTNOSUB>");
        // The default textarea height is 20 rows; sURLPREFIX and the date and skin keys below
        // lower it to 2, and quickAssignDefined keeps 20.
        req.mCurrent.put("NUMROWS", "20");
        if (ContextManager.getInstance().getActiveContextCount() > 1)
            req.mCurrent.put("allTracksRow", "<tr>\n<td width=50><nobr><b><SUB sLanguageAllTracks>: </b></nobr></td>\n<td style=\"padding-left: 10px;\" align=left><input type=\"checkbox\" name=\"allTracks\"></td></tr>");
        if (languageString.equals("sURLPREFIX")) {
            req.mCurrent.put("NUMROWS", "2");
            req.mCurrent.put("specialInstructions", "<B>Note:</B> You can override this string setting by a \"sURLPREFIX=your_url\" line in your server.cfg (best solution).<BR>Otherwise this string must be set in each track and can be problematic if set incorrectly.");
        } else if (languageString.equals("quickAssignDefined")) {
            // Lists the current field order and the default quick-assign layout as key=value
            // lines, so either can be copied into the string.
            Hashtable h = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.FIELDORDER);
            req.mCurrent.put("specialInstructions",
                "<h2>Special Instructions: </h2><p><b>This string will override the default (Status/AssignedTo/Comment) quick change layout (when blank).  <br>Each line represents a variable, field or section header.   The field order uses this ordering to build the page. <br>The complete layout from your current fieldorder follows if you would like cut and paste : </b><p>" +
                Util.hash2String(h, "=", "<br>") + "<p><b>By contrast, the default setup is :</b><p>"+Util.hash2String(AdminFieldOrder.defaultQuickAssignHash(), "=", "<br>")
            );
        } else if (languageString.equals("sDateFormat")) {
            req.mCurrent.put("NUMROWS", "2");
            req.mCurrent.put("specialInstructions",
                "<B>Note:</B> This string is strictly cosmetic.  It is shown to the user in place of sDateFormatInput, which is a case sensitive input formula for date conversion.<BR>" +
                "Proper syntax uses \"MM\" for months, \"dd\" for day, and \"yy\" or \"yyyy\" for year.<BR>" +
                "The format should match sDateFormatInput.   The recommended settings are :" +
                "<BR><center><table width=50%><tr><td><PRE>    \"MM/DD/YYYY\"   or   \"YYYY/DD/MM\"\n    \"MM-DD-YYYY\"   or   \"YYYY-DD-MM\"\n    \"MM.DD.YYYY\"   or   \"YYYY-DD-MM\"\n</PRE></td></tr></table></center>"
            );
        } else if (languageString.equals("sDateFormatInput")) {
            req.mCurrent.put("NUMROWS", "2");
            req.mCurrent.put("specialInstructions",
                "<B>Note:</B><BR>This string is the base formula for interpreting dates from the user.  It is case sensitive and if set incorrectly, dates will not be read properly!<BR>" +
                "Proper syntax uses \"MM\" for months, \"dd\" for day, and \"yy\" or \"yyyy\" for year.<BR>" +
                "The recommended settings are :" +
                "<BR><center><table width=50%><tr><td><PRE>    \"MM/dd/yyyy\"   or   \"yyyy/dd/MM\"\n    \"MM-dd-yyyy\"   or   \"yyyy-dd-MM\"\n    \"MM.dd.yyyy\"   or   \"yyyy-dd-MM\"\n</PRE></td></tr></table></center>"
            );
        } else if (languageString.equals("sDateFormatTimeInput")) {
            req.mCurrent.put("NUMROWS", "2");
            req.mCurrent.put("specialInstructions",
                "<B>Note:</B><BR>This string is the base formula for interpreting dates (with time) from the user.  It is case sensitive and if set incorrectly, dates will not be read properly!<BR>" +
                "Proper syntax uses \"MM\" for months, \"dd\" for day, \"yy\" or \"yyyy\" for year, \"hh\" for hour, \"mm\" for minute, and \"ss\" for seconds.  You should make it match sDateFormatInput. <BR>" +
                "The recommended settings are :" +
                "<BR><center><table width=50%><tr><td><PRE>    \"MM/dd/yyyy (hh:mm:ss)\"   or   \"yyyy/dd/MM (hh:mm:ss)\"\n    \"MM-dd-yyyy (hh:mm:ss)\"   or   \"yyyy-dd-MM (hh:mm:ss)\"\n    \"MM.dd.yyyy (hh:mm:ss)\"   or   \"yyyy-dd-MM (hh:mm:ss)\"\n</PRE></td></tr></table></center>"
            );
        } else if (languageString.equals("sMegaNavbarSkin")) {
            req.mCurrent.put("NUMROWS", "2");
            req.mCurrent.put("specialInstructions",
                "<SUB MegaNavbarSkinOptions>"
            );
        }
        
        // This check runs after the instruction chain, so sDateFormatTimeInput gets both its note
        // and the date-string page, while the other three keys get only the page change.
        if (languageString.equals("sDateFormatTimeInput") ||
        	languageString.equals("sShortDateFormat") ||
        	languageString.equals("sShortDateTimeFormat") ||
        	languageString.equals("sHistoryDateFormat"))
        	req.mCurrent.put("page", "com.other.AdminLanguageEditDateString");
    }

}
