/*
 * Implements email-based multi-factor authentication at tier 2. setupAuth saves the requested page
 * in the long-term session and the request on the user profile, then emails a random six-digit
 * code to the profile's addresses and stores that code under emailAuthLastSent. process compares a
 * submitted authCode with the stored code. On a match it marks this method and the highest tier
 * passed in all tracks and may schedule a replay of the saved request; on a mismatch it logs the
 * session out. checkAhead runs the same check without changing pages, and enabled decides whether
 * the method applies to a user.
 */
package com.other.auth;

import com.other.Action;
import com.other.ContextManager;
import com.other.EmailPassword;
import com.other.HttpHandler;
import com.other.Login;
import com.other.MailManager;
import com.other.MailMessage;
import com.other.Request;
import com.other.ServerConstants;
import com.other.SessionTable;
import com.other.SystemMessage;
import com.other.UserProfile;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class EmailAuthenticator implements Action, MfaAuthTypeInterface {
    @Override
    public String authName ( ){ return "EmailAuthValid"; }
    @Override
    public int authTier() { return 2; }

	@Override
	public void process(Request r) {
		// Fetched before branching because the success path needs the profile's saved request to
		// restore the original page.
		UserProfile 	up = (UserProfile) r.mLongTerm.get("userProfile");
		// A request with authConfirm equal to "1" takes the empty branch, so no code is checked
		// for it even when authCode is also set.
		if ("1".equals(r.getAttribute("authConfirm"))) {
		} else if (r.getAttribute("authCode").length() > 0) {
			if (testAuthCode(r) ) {
                // This should be the only update here
                Login.setInAllTracks(r.mLongTerm, authName(), "1");

                // But keep a record of the highest tier passed, in case they authenticated
                // "too high", they should still be accepted by later tiers
                int authTierCurrent = 0;
                // A missing or non-numeric MFA_TIER_PASSED is swallowed and counts as 0. Example:
                // stored "1" with this tier 2 becomes "2", while a stored "3" is left as is, so
                // passing a lower tier never lowers the record.
                try { authTierCurrent = Integer.parseInt((String) r.mLongTerm.get("MFA_TIER_PASSED")); } catch(Exception e) { }
                if (authTier() > authTierCurrent) Login.setInAllTracks(r.mLongTerm, "MFA_TIER_PASSED", "" + authTier());

                Login.updateMfaOrigin(r, authName());
				// Default landing page after success; the replay below may still send the user to
				// the page they first asked for.
				r.mCurrent.put("page", ServerConstants.MAINPAGE);

				// Schedule redo of process chain with restored original page
				if (up != null && up.mLastRequest != null) {
					String origPage = up.mLastRequest.getAttribute("pageAfterEmailAuth");
					// The saved page must be non-empty and must not itself be an authenticator
					// page, so a replay cannot land back on an MFA screen.
					if (origPage != null && origPage.length() > 0 && origPage.indexOf("Authenticator") < 0) {
						up.mLastRequest.mCurrent.put("page", up.mLastRequest.getAttribute("pageAfterEmailAuth"));
						// Tells the caller to run the saved request again, now with its original
						// page restored.
						r.mCurrent.put("redoProcessChain", "1");
					}
				}
			} else {
				// A wrong code ends the whole session, so the user has to log in again rather than
				// simply retry.
				SessionTable.logout(r);
				r.mCurrent.put("page", HttpHandler.mDefault);
				r.mCurrent.put("ERROR", "Incorrect code given for email authentication");
			}
			return;
		}
	}

    @Override
    public boolean checkAhead(Request r) {
        if (testAuthCode(r)) {
            Login.setInAllTracks(r.mLongTerm, authName(), "1");
            Login.updateMfaOrigin(r, authName());
            return true;
        }
        return false;
    }

	public static boolean testAuthCode(Request r) {
		String codeIn    = r.getAttribute("authCode");
		// Exact string match against the last code sent. Without a prior setupAuth the stored
		// value is null, so every code fails. This method does not clear the stored code.
		if (r.mLongTerm.get("emailAuthLastSent") != null && codeIn.equals(r.mLongTerm.get("emailAuthLastSent")))
			return true;
		else 
			return false;
	}

    @Override
    public boolean enabled(Request req) {
        Properties props0 = ContextManager.getGlobalProperties(0);
        // Any value for mandEmailAuth in the global properties makes the method apply to every
        // user. Otherwise the profile flag decides, and the profile is looked up by the login
        // parameter when the session has none yet.
        if (props0.get("mandEmailAuth") != null) return true;

        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        if (up==null) up = ContextManager.getBugManager(req).getUserProfile(req.getAttribute("login"));
        if (up!=null && up.mEmailAuthEnabled) return true;
        return false;
    }

	@Override
	public void setupAuth(Request r) {
		UserProfile	 up	    = (UserProfile) r.mLongTerm.get("userProfile");
        // This saved request is what process replays after a correct code.
        if (up != null) up.mLastRequest = r;
		r.mLongTerm.put("pageAfterEmailAuth", r.getAttribute("page"));
		r.mCurrent.put ("page", "com.other.auth.EmailAuthenticator");

		String code      = EmailPassword.randomNum(6);
		// The same timestamp goes into the mail body and onto the page, so the user can match the
		// email to this attempt.
		String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		r.mCurrent.put("MfaEmailTimestamp", timestamp);
        String list = new String();
        // Joins up to two configured recipients with a comma. Example: "a@x" and "b@y" give
        // "a@x,b@y"; a blank one is skipped.
        if (up.es1.recipient	!= null && up.es1.recipient.trim().length()>0) list+=up.es1.recipient;
        if (up.es2.recipient	!= null && up.es2.recipient.trim().length()>0) {if (list.length()>0) list+=","; list+=up.es2.recipient;}
        Vector recipientVector = SystemMessage.getRecipientList(r, list);
        

		// Stored before any mail is sent, so the code can be checked even when sending fails.
		r.mLongTerm.put("emailAuthLastSent", code);

        if (recipientVector.size() == 0) r.mCurrent.put("errorMessage",     "<SUB sNoValidEmail>");
        Properties props0 = ContextManager.getGlobalProperties(0);
        // A missing SMTP server overwrites the no-valid-email message, so only the later error is
        // shown.
        if (props0.get("smtpserver")==null || props0.get("smtpserver").toString().length()==0)
            r.mCurrent.put("errorMessage", "No email server set!");


        // Parameter value 0 identifies this method when the user switches to another one.
        if (Login.userHasMultipleMfaEnabled(r, up)) r.mCurrent.put("tryAnotherWayLink", "<br><a href=\"<SUB URLADD>?mfaTryAnotherMethod=0\">Try another method</a>");

		// setup email
        String emailsForAuth = new String();
		// Built-in variables must be set before subst expands the subject and body templates
		// below.
		HttpHandler.setBuiltInVariables(r);
		String errorMessage  = new String();
        Enumeration recips   = recipientVector.elements();
        recips               = recipientVector.elements();
		while (recips.hasMoreElements()) {
			MailMessage mm		= new MailMessage(ContextManager.getContextId(r));
			mm.mSubject 		= HttpHandler.subst("<SUB sEmailAuthenticationSubject>", r, null);
			mm.mTo				= (String) recips.nextElement();
			mm.mContentType		= "text/html";
			mm.mMessageText		= HttpHandler.subst("<SUB sEmailAuthenticationBody> \"" + code + 
                                      "\" <p style='color:#ddd'>Timestamp: " + timestamp, r, null);
			mm.mContent			= mm.mMessageText;
            // One separate message is sent per recipient, each with the same code.
            MailManager.sendMail(mm);

            // Mask the addresses shown on screen: only the first characters of the
            // name and of the domain part stay visible, the rest becomes 'x'
            if (emailsForAuth.length()>0) emailsForAuth+=';';
            int i = 0; int x=0;
            while (i < mm.mTo.length()) {
                char c = mm.mTo.charAt(i);
                if (c=='@') x=0;
                if (x<=2) emailsForAuth+=c; else emailsForAuth+='x';
                i++;
                x++;
            }
        }
        System.out.println("Email auth code sent to " +  emailsForAuth);
        r.mCurrent.put("emailsForAuth", emailsForAuth);
        // The list is empty when no recipient was valid, and then the page asks the user to
        // contact an administrator.
        if (emailsForAuth==null || emailsForAuth.length()==0)
            r.mCurrent.put("ContactAdministrator", "<div class=\"alert alert-warning\">If your email is not set, you must contact your administrator</div>");
	}
}
