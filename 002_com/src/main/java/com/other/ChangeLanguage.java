package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Switches the session language: stores it long term, in the user's profile in every context, and
 * in a DefaultLanguage cookie.
 */
public class ChangeLanguage implements Action, SecurityOverride  {

	public void process(Request req) {
		// The logout note always starts the warning, but the warning is only put into mCurrent
		// when enableLanguageLinks is unset.
		String warning = "<SUB sChangeLanguageMayRequireLogout><p>";
		Properties props = ContextManager.getGlobalProperties(0);
		if (props.get("enableLanguageLinks") == null) {
			warning += "<SUB sEnableLanguageLinksWarning>";
			req.mCurrent.put("warning",warning);
		}
		String lang = (String) req.mCurrent.get("lang");
		// With no language chosen nothing changes; the only effect is a hint to add languages,
		// shown when fewer than two are configured and this action is the page.
		if (lang == null) {
			/* No language selected. */
			String page = req.getAttribute("page");
			/* Check to see if we only have one selectable language.
			 * If so, tell the user they may want to add more.
			 */
			ConfigInfo ci = ContextManager.getConfigInfo(req);
			Hashtable langs = ci.getHashtable(ConfigInfo.LANGUAGES);
			if ((langs.size() < 2) && ("com.other.ChangeLanguage".equals(page))) {
				req.mLongTerm.put("languageOptions","<p><SUB sAddAdditionalLanguages></p>");
			}
			return;
		}

		req.mLongTerm.put("Language",lang);
		setLanguage(req,lang);

		// An empty value or the literal "lang" removes the help menu key; any other language sets
		// it to a single space.
		if (("lang".equals(lang)) || (lang.length()==0)) {
			req.mLongTerm.remove("SKIN15DEFAULTHELPMENU");
		} else {
			req.mLongTerm.put("SKIN15DEFAULTHELPMENU"," ");
		}

		String page = req.getAttribute("page");
	  	if (("".equals(page)) || ("com.other.SelroriaLogin".equals(page)) || ("com.other.Default".equals(page))) {
			Login.setUpLoginPage(req);
	  	}
		/* ALSO store the language information as a cookie, so the
		 * user's preferences will be remembered.
		 */
		req.mCookies.put("DefaultLanguage",lang);
		// The header is only emitted for values of printable ASCII without quote, comma, semicolon
		// or backslash, so the cookie value needs no quoting. mCookies gets the value either way.
		if (isCookieValue(lang)) {
			req.mHttpHeaders.put("Set-Cookie-DefaultLanguage","DefaultLanguage="+lang+"; Path=/; " + HttpHandler.secureCookieOptions(req) + " Version=1;");
		}

		return;
	}

	public static void setLanguage(Request req,String lang){
		// Runs at most once per request, and not at all when PreventActionLoop or
		// CBI_ACCESS_REVIEWER is set.
		if(req.mCurrent.get("alreadySetLanguage")==null && req.mCurrent.get("PreventActionLoop")==null && req.mLongTerm.get("CBI_ACCESS_REVIEWER")==null) {
			req.mCurrent.put("alreadySetLanguage","1");
			UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
			req.mLongTerm.remove("languageOptions");
			// languageOptions is removed first, then rebuilt for the new language.
			setChangeLanguageString(req);

		    if (up != null) {
		    	String login = up.mLoginId;
			    Vector v = ContextManager.getInstance().getContextsForUser(login);

				for (int c=0;c<v.size();c++) {
				   Integer otherContextId = (Integer) v.elementAt(c);
				   BugManager otherBm = ContextManager.getBugManager(otherContextId);
				   UserProfile otherUp = otherBm.getUserProfile(login);
				   if (otherUp == null) continue;
				   // An empty language never overwrites a stored profile. A profile is only
				   // written when its language differs. A failed store is reported and the loop
				   // goes on to the next context.
				   if (lang.length() > 0) {
		  		      if (!(otherUp.mLanguage.equals(lang))) {
				         otherUp.mLanguage = lang;
	      		         try {
				             otherBm.storeUser(otherUp);
					      }
				       catch (Exception ex) {
					        ExceptionHandler.handleException(ex);
				        }
		  		     }
		        }
		    }
		   String token =(String) req.mLongTerm.get("SimpleBiToken");
		   Login.resetLongTermStuff(req,login, v,token);
		}
			String page=(String) req.mCurrent.get("page");
			// Without a profile, on the login page, with no last request or with an external
			// action, the request goes to a start page instead of being replayed.
			if (up == null || "com.other.Login".equals(page) ||  (up.mLastRequest == null || req.mCurrent.get("ExternalActionType")!=null )) {
			  if (req.mLongTerm.get("VALIDSESSION") == null){
			      req.mCurrent.put("page",HttpHandler.getInstance().mDefault);
			  }else {
			     if (up != null && up.mDefReportId > 0) {
			         Login.tryDefaultReport(req);
			     }
			     else {
			         req.mCurrent.put("page",ServerConstants.MAINPAGE);
	    	     }
		      }

			} else {

		        /* Reset the last request.
		         * Simple pages and the main menu summary go back to MainMenu.
		         */
			    if (up.mLastRequest != null && req != null &&
		      		req.mCurrent.get("LRT_NO_LAST_REQUEST") != null &&
		     	    ContextManager.getGlobalProperties(0).get("disableLastRequestForLrt") != null) {
		      		// Reported for logging only; mCurrent is left as it is.
		      		ExceptionHandler.handleException(new Exception("Not using last request, was LRT"));
		      	} else if (!up.mLastRequest.getAttribute("page").equals("com.other.SubmitBug") ||
		      	     ContextManager.getGlobalProperties(0).get("enableLastRequestForSubmit") != null) {
		      	    // Assigns the stored map itself, so the edits below also change the saved last
		      	    // request. SubmitBug is only replayed when enableLastRequestForSubmit is set.
		      	    req.mCurrent = up.mLastRequest.mCurrent;
		      	    if (req.mCurrent.get("page") != null) {
		      	        page = (String)req.mCurrent.get("page");
		      	    }
		        }

		        if (page != null && (page.startsWith("com.other.Simple") || page.endsWith("MainMenuSummary"))) {
		          req.mCurrent.put("page","com.other.MainMenu");
		          req.mCurrent.remove("HEADER1");
		          req.mCurrent.remove("HEADERONLOAD1");
		          req.mCurrent.remove("HEADER2");
		          req.mCurrent.remove("OPTIONS_STYLE");
		        }
		   	    // Both keys are set before the request re-enters the handler chain.
		   	    req.mCurrent.put("stopLongRunningThread",1);
		   		req.mCurrent.remove("Language");
		   		HttpHandler.getInstance().processChain(req);
	  		}
	  		return;
		}
	}

	/**
	 * Set all of the bits for choosing a language
	 * @param req the request
	 */
	public static void setChangeLanguageString(Request req)	{
		/* Get the current language, falling back to the user preference.
		 */
		String lang = ConfigInfo.getLanguage(req);
		// Falls back to the profile language; lang may still be null.
		if (lang == null) {
			UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
			if (up != null) {
				lang = up.mLanguage;
			}
		}

		ConfigInfo ci = ContextManager.getConfigInfo(req);
		String cl = "";


		             // Get the list of languages, and get the hashtable.
		Hashtable langs = ci.getHashtable(ConfigInfo.LANGUAGES);
		// Hashtable key order is unspecified, so the order of the links can vary.
		Enumeration eLangs = langs.keys();
		while (eLangs.hasMoreElements()) {
			String langName = (String) eLangs.nextElement();
			String val=(String) langs.get(langName);
			Properties props = ContextManager.getGlobalProperties(0);

			if (props.get("onlyShowFrench")!= null && !"french".equals(langName)) continue;

			// Entries with an empty display name are skipped, as is the current language. Links
			// are joined with " | ".
			if (val != null && val.length() > 0 && !langName.equals(lang)) {
				if (cl.length() > 0) {
					cl += " | ";
				}
				             // Construct the link.
				cl += "<a href='<SUB URLADD>&page=com.other.ChangeLanguage&lang="
					+ langName + "'>" + val + "</a>";
			}
      	}

			/* Not logged in. Add a hidden field to preserve language. */
			if ((req.mLongTerm.get("userProfile") == null) && ("com.other.ChangeLanguage".equals(req.mCurrent.get("page")))) {
			    // Escaped because the value sits inside a quoted attribute.
			    cl += "<input type=hidden name=Language value=\""+escapeHtml(lang)+"\">";
			}

		// Stores "" when no language qualifies.
		req.mLongTerm.put("languageOptions",cl);

		return;
	}

	/**
	 * The range 0x21-0x7E excludes space, control and non-ASCII characters. An empty string
	 * passes.
	 */
	private static boolean isCookieValue(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x21 || c > 0x7E || c == '"' || c == ',' || c == ';' || c == '\\') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for null and escapes the five HTML-special characters, e.g. a"b becomes
	 * a&quot;b.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Use the default language cookie if the language wasn't set from the form.
	 */
	public static void setDefaultLanguage(Request req)
	{
		String lang = req.getAttribute("Language");
		// The cookie is only consulted when the form value is empty.
		if (lang.length() == 0) {
			/* If the language wasn't set from the form,
			 * then see if there is a cookie that will have it for us.
			 */
		    String DefaultLanguageCookie = (String)req.mCookies.get("DefaultLanguage");
	     	if (DefaultLanguageCookie != null) {
		   	   req.mLongTerm.put("Language",DefaultLanguageCookie);
		       setChangeLanguageString(req);
		    }
		}
	}
}
