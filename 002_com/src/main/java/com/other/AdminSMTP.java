/*
 * An admin page action that shows and saves the mail-sending settings kept in each track's global
 * Properties. process turns away requests without ADMIN in the long-term session map. For a
 * non-zero context not yet marked copiedSMTPFromBase, it first seeds the settings from context 0
 * through mirrorPropsFromBase. On Submit it writes the form fields into the current context's
 * properties, or into each context from ContextManager.getContextList() when allTracks is set, and
 * passes each set to that context's ConfigInfo. Last, it fills the request's current map with
 * values and CHECKED markers to redraw the form.
 */
package com.other;

import com.other.googleOauth2.GoogleOauth2SingleSetup;
import com.other.googleOauth2.GoogleOauth2SmtpSetup;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class AdminSMTP implements Action {

	/**
	 * Copies context 0's mail settings into props, overwriting the target's own values so a fresh
	 * track starts from the base configuration.
	 */
	public static void mirrorPropsFromBase(Properties props) {
		Properties baseProps = ContextManager.getGlobalProperties(0);

		AdminServer.mirrorProp("externalHostname", baseProps, props);
		AdminServer.mirrorProp("smtpserver", baseProps, props);
		AdminServer.mirrorProp("smtpPortOverride", baseProps, props);
		AdminServer.mirrorProp("smtpUseSSL", baseProps, props);
		AdminServer.mirrorProp("smtpUseTLS", baseProps, props);
		AdminServer.mirrorProp("smtpUseTLS1.2", baseProps, props);
		AdminServer.mirrorProp("smtpUseOauth2", baseProps, props);
		AdminServer.mirrorProp("smtpUseOauth2Api", baseProps, props);
		AdminServer.mirrorProp("smtpusername", baseProps, props);
		AdminServer.mirrorProp("smtpcharset", baseProps, props);
		AdminServer.mirrorProp("smtppassword", baseProps, props);
		AdminServer.mirrorProp("smtpmessageid", baseProps, props);
		AdminServer.mirrorProp("from", baseProps, props);
		AdminServer.mirrorProp("fromName", baseProps, props);
		// Flags are stored as "1" and later tested only for presence, so the base flag being
		// absent removes the target's flag rather than leaving it untouched.
		if (baseProps.getProperty("secureNotification") != null)
			props.put("secureNotification", "1");
		else
			props.remove("secureNotification");
		if (baseProps.getProperty("secureNotificationLinks") != null)
			props.put("secureNotificationLinks", "1");
		else
			props.remove("secureNotificationLinks");
		if (baseProps.getProperty("basicResponseLinks") != null)
			props.put("basicResponseLinks", "1");
		else
			props.remove("basicResponseLinks");
		if (baseProps.getProperty("disableSecurityString") != null)
			props.put("disableSecurityString", "1");
		else
			props.remove("disableSecurityString");
		if (baseProps.getProperty("disableBrespSecurityString") != null)
			props.put("disableBrespSecurityString", "1");
		else
			props.remove("disableBrespSecurityString");
		if (baseProps.getProperty("separateGoogleOauth") != null)
			props.put("separateGoogleOauth", "1");
		else
			props.remove("separateGoogleOauth");
		AdminServer.mirrorProp("mailImportanceValue", baseProps, props);
	}

	@Override
	public void process(Request r) {
		try {
			// Without ADMIN the request is sent to the error page before any properties are read
			// or changed.
			if (r.mLongTerm.get("ADMIN") == null) {
				r.mCurrent.put("page", "com.other.error");
				r.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
				return;
			}

			AdminMenu.getAdminSelectMenu(r);
			Properties props = ContextManager.getGlobalProperties(r);

			// The hidden input sends copiedSMTPFromBase back with the form, so the marker is saved
			// on submit and later visits no longer overwrite this track with base values; until a
			// submit happens, every visit mirrors again.
			if (ContextManager.getContextId(r) > 0 && props.get("copiedSMTPFromBase") == null) {
				r.mCurrent.put("copiedSMTPFromBaseInput", "<input type=hidden name=copiedSMTPFromBase value=\"1\">");
				mirrorPropsFromBase(props);
			}

			if (r.mCurrent.get("Submit") != null) {
				// By default the loop below covers only the current context id.
				Vector v = new Vector();
				v.addElement(new Integer(ContextManager.getContextId(r)));
				Enumeration tracks = v.elements();

				// edit all tracks or just this one?
				if (r.mCurrent.get("allTracks") != null)
					tracks = ContextManager.getContextList();

				// Every pass reads the same request fields, so each selected track receives
				// identical settings.
				while (tracks.hasMoreElements()) {
					Integer i = (Integer) tracks.nextElement();
					Properties trackProps = ContextManager.getGlobalProperties(i.intValue());
					if (r.mCurrent.get("copiedSMTPFromBase") != null)
						trackProps.put("copiedSMTPFromBase", "1");

					// Properties does not accept null values, so these plain puts depend on the
					// form sending each field; a thrown exception ends in the outer handler.
					trackProps.put("smtpserver", r.mCurrent.get("smtpserver"));
					trackProps.put("smtptype", r.mCurrent.get("smtptype"));
					trackProps.put("smtpPortOverride", r.mCurrent.get("smtpPortOverride"));

					if (r.mCurrent.get("smtpUseSSL") != null)
						trackProps.put("smtpUseSSL", "1");
					else
						trackProps.remove("smtpUseSSL");
					
					if (r.mCurrent.get("smtpUseTLS") != null)
						trackProps.put("smtpUseTLS", "1");
					else
						trackProps.remove("smtpUseTLS");
					
					if (r.mCurrent.get("smtpUseTLS1.2") != null)
						trackProps.put("smtpUseTLS1.2", "1");
					else
						trackProps.remove("smtpUseTLS1.2");

					if (r.mCurrent.get("smtpUseOauth2") != null)
						trackProps.put("smtpUseOauth2", "1");
					else
						trackProps.remove("smtpUseOauth2");

					if (r.mCurrent.get("smtpUseOauth2Api") != null)
						trackProps.put("smtpUseOauth2Api", "1");
					else
						trackProps.remove("smtpUseOauth2Api");

					trackProps.put("smtpusername", r.mCurrent.get("smtpusername"));

					// A missing charset field makes put throw, which is swallowed here, so the
					// previously stored charset stays and the save goes on.
					try {
						trackProps.put("smtpcharset", r.mCurrent.get("smtpcharset"));
					} catch (Exception e) {
					}

					// The password is stored in the form produced by getPasswordInteger and turned
					// back by getIntegerPassword when the page is drawn, so the two conversions
					// must stay inverses.
					trackProps.put("smtppassword", AdminMailServer.getPasswordInteger((String) r.mCurrent.get("smtppassword")));
					trackProps.put("smtpmessageid", r.mCurrent.get("smtpmessageid"));
					trackProps.put("from", r.mCurrent.get("from"));
					trackProps.put("fromName", r.mCurrent.get("fromName"));

					if (r.mCurrent.get("secureNotification") != null)
						trackProps.put("secureNotification", "1");
					else
						trackProps.remove("secureNotification");

					if (r.mCurrent.get("secureNotificationLinks") != null)
						trackProps.put("secureNotificationLinks", "1");
					else
						trackProps.remove("secureNotificationLinks");

					if (r.mCurrent.get("basicResponseLinks") != null)
						trackProps.put("basicResponseLinks", "1");
					else
						trackProps.remove("basicResponseLinks");

					if (r.mCurrent.get("disableSecurityString") != null)
						trackProps.put("disableSecurityString", "1");
					else
						trackProps.remove("disableSecurityString");

					if (r.mCurrent.get("disableBrespSecurityString") != null)
						trackProps.put("disableBrespSecurityString", "1");
					else
						trackProps.remove("disableBrespSecurityString");

					// Unlike the other text fields, an absent importance value removes the stored
					// key instead of failing the put.
					if (r.mCurrent.get("mailImportanceValue") != null)
						trackProps.put("mailImportanceValue", r.mCurrent.get("mailImportanceValue"));
					else
						trackProps.remove("mailImportanceValue");

					trackProps.put("plainEmailProfile", r.mCurrent.get("plainEmailProfile"));
					// The list is parsed against the current context id even while saving other
					// tracks; the one-slot array is an output argument whose content is not used
					// here.
					String doNotSendList = BugStruct.extractNotifyElements(r, ContextManager.getContextId(r), r.getAttribute("doNotSendList"), new String[1]);
					trackProps.put("doNotSendList", doNotSendList);

					// The meta tag goes into the current page's props and into every session of
					// track i; an empty system charset removes it from those sessions instead.
					String systemCharset = MyByteArrayOutputStream.getSystemCharset();
					if (systemCharset.length() > 0) {
						String metacharset = "<meta content=\"text/html; charset=" + systemCharset + "\" http-equiv=\"content-type\">";
						props.put("METACHARSET", metacharset);
						SessionTable.setInAllSessions("METACHARSET", metacharset, i.intValue());
					} else
						SessionTable.removeInAllSessions("METACHARSET", i);
					// Hands the updated properties to the track's config under the SERVER section.
					ContextManager.getConfigInfo(i.intValue()).updateHashtable(ConfigInfo.SERVER, trackProps);
				}
				AdminLogger.addMessage(r, "smtpConfig", "SMTP Configuration edited");
			}

			// Every key beginning with smtp or from (fromName included) is copied with quotes
			// escaped for the form; smtppassword copied here is replaced below by its converted
			// form.
			for (Enumeration e = props.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				if (name.startsWith("smtp") || name.startsWith("from")) {
					String value = (String) props.get(name);
					r.mCurrent.put(name, ModifyBug.fixQuotes(value));
				}
			}

			// Only the value msgraph selects the Graph option; any other or missing type selects
			// SMTP.
			if ("msgraph".equals(props.get("smtptype")))
				r.mCurrent.put("typeMSGraphSelected", "CHECKED");
			else
				r.mCurrent.put("typeSmtpSelected", "CHECKED");

			if (props.get("smtpUseSSL") != null)
				r.mCurrent.put("smtpUseSSLChecked", "CHECKED");
			if (props.get("smtpUseTLS") != null)
				r.mCurrent.put("smtpUseTLSChecked", "CHECKED");
			if (props.get("smtpUseTLS1.2") != null)
				r.mCurrent.put("smtpUseTLS1.2Checked", "CHECKED");
			if (props.get("separateGoogleOauth") != null)
				r.mCurrent.put("separateOauth2Connection", "1");
			// With OAuth2 on, a connection test runs on every page view; separateGoogleOauth
			// chooses the SMTP-specific setup over the shared single setup.
			if (props.get("smtpUseOauth2") != null) {
				r.mCurrent.put("smtpUseOauth2Checked", "CHECKED");
				String testInfo = "";
				if (props.get("separateGoogleOauth") == null) {
					testInfo = GoogleOauth2SingleSetup.getInstance().testConnection();
				} else {
					testInfo = GoogleOauth2SmtpSetup.getInstance().testConnection();
				}
				r.mCurrent.put("googleOauth2TestInfo", testInfo);
			}
			if (props.get("smtpUseOauth2Api") != null)
				r.mCurrent.put("smtpUseOauth2ApiChecked", "CHECKED");
			if (props.get("smtppassword") != null)
				r.mCurrent.put("smtppassword", ModifyBug.fixQuotes(AdminMailServer.getIntegerPassword((String) props.get("smtppassword"))));
			if (props.get("secureNotification") != null)
				r.mCurrent.put("secureNotificationChecked", "CHECKED");
			if (props.get("secureNotificationLinks") != null)
				r.mCurrent.put("secureNotificationLinksChecked", "CHECKED");
			if (props.get("basicResponseLinks") != null)
				r.mCurrent.put("basicResponseLinksChecked", "CHECKED");
			if (props.get("disableSecurityString") != null)
				r.mCurrent.put("disableSecurityStringChecked", "CHECKED");
			if (props.get("disableBrespSecurityString") != null)
				r.mCurrent.put("disableBrespSecurityStringChecked", "CHECKED");

			// A missing profile is passed as an empty string so the dropdown starts with no user
			// selected.
			String plainEmailProfile = (String) props.get("plainEmailProfile");

			if (plainEmailProfile == null)
				plainEmailProfile = "";

			r.mCurrent.put("userDropdown", ContextManager.getConfigInfo(r).getDropdown(r, ConfigInfo.USERS, plainEmailProfile, null, null, true));
			// The stored list is redrawn with one entry per line for the text area.
			r.mCurrent.put("doNotSendList", BugStruct.notifyListWithTags(ContextManager.getContextId(r), (String) props.get("doNotSendList"), "\n"));

			// The all-tracks checkbox is offered only when more than one context is active.
			if (ContextManager.getInstance().getActiveContextCount() > 1)
				r.mCurrent.put("allTracksCheckbox", "<tr><td><SUB sAdminChangeInAllTracks>: </td><td><input type=checkbox name=allTracks></td></tr>");
		} catch (Exception e) {
			// Any failure is logged and reported as an editing error; tracks already updated
			// earlier in the loop keep their new settings.
			ExceptionHandler.handleException(e);
			r.mCurrent.put("errorMessage", "<SUB sErrorEditingProperties>");
		}
	}
}
