/*
 * Implements security-question multi-factor authentication at tier 1, using the same flow as the
 * other authenticators. setupAuth saves the requested page and the request, then shows the stored
 * question, or the setup page when the profile has no answer yet. process checks a submitted
 * answer against the profile's stored answer. On a match it marks success in all tracks and may
 * replay the saved request; on a mismatch it logs the session out. testAuthCode cleans input the
 * same way SecurityQuestionAuthenticatorSetup cleans the stored answer, so the two can be compared
 * directly.
 */
package com.other.auth;

import com.other.Action;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.Login;
import com.other.Request;
import com.other.ServerConstants;
import com.other.SessionTable;
import com.other.UserProfile;

import java.util.Properties;

public class SecurityQuestionAuthenticator implements Action, MfaAuthTypeInterface {
    @Override
    public String authName ( ){ return "SecurityQuestionAuthValid"; }
    @Override
    public int authTier() { return 1; }


	@Override
	public void process(Request r) {
		UserProfile     up  = (UserProfile) r.mLongTerm.get("userProfile");
		// With authConfirm equal to "1" nothing is checked, even when authCode is present.
		if ("1".equals(r.getAttribute("authConfirm"))) {
		} else if (r.getAttribute("authCode").length() > 0) {
			if (testAuthCode(r) ) {
                // This should be the only update here
                Login.setInAllTracks(r.mLongTerm, authName(), "1");

                // But keep a record of the highest tier passed, in case they authenticated
                // "too high", they should still be accepted by later tiers
                int authTierCurrent = 0;
                // Unparseable or missing values count as 0. This tier is 1, so it only writes when
                // nothing higher is recorded; a stored "2" stays "2".
                try { authTierCurrent = Integer.parseInt((String) r.mLongTerm.get("MFA_TIER_PASSED")); } catch(Exception e) { }
                if (authTier() > authTierCurrent) Login.setInAllTracks(r.mLongTerm, "MFA_TIER_PASSED", "" + authTier());

                Login.updateMfaOrigin(r, authName());
				r.mCurrent.put("page",  ServerConstants.MAINPAGE);

				// Schedule redo of process chain with restored original page
				if (up != null && up.mLastRequest != null) {
					String origPage = up.mLastRequest.getAttribute("pageAfterSecurityQuestionAuth");
					// Rejects empty pages and authenticator pages as replay targets, so the user
					// is not bounced back into MFA.
					if (origPage != null && origPage.length() > 0 && origPage.indexOf("Authenticator") < 0) {
						up.mLastRequest.mCurrent.put("page", up.mLastRequest.getAttribute("pageAfterSecurityQuestionAuth"));
						r.mCurrent.put("redoProcessChain", "1");
					}
				}
			} else {
				// A wrong answer ends the session and returns the user to the default page.
				SessionTable.logout(r);
				r.mCurrent.put("page", HttpHandler.mDefault);
				r.mCurrent.put("ERROR", "Incorrect answer given for authentication");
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
		// Strips everything except ASCII letters, digits and whitespace, then trims. Example: "
		// Blue Sky! " becomes "Blue Sky".
		String codeIn    = r.getSafeAttribute("authCode").replaceAll("[^a-zA-Z0-9\\s]", "").trim();
		UserProfile	 up	    = (UserProfile) r.mLongTerm.get("userProfile");
		// Case-sensitive comparison: "blue sky" does not match a stored "Blue Sky".
		if (codeIn.equals(up.mSecurityAnswer)) return true;
		else return false;
	}

    @Override
    public boolean enabled(Request req) {
        Properties props0 = ContextManager.getGlobalProperties(0);
        // Any value for mandSecurityQuestionAuth enables the method for everyone; otherwise the
        // profile flag decides.
        if (props0.get("mandSecurityQuestionAuth") != null) return true;

        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        if (up==null) up = ContextManager.getBugManager(req).getUserProfile(req.getAttribute("login"));
        if (up!=null && up.mSecurityQuestionEnabled) return true;
        return false;
    }

    @Override
	public void setupAuth(Request r) {
		UserProfile	 up 	= (UserProfile) r.mLongTerm.get("userProfile");
        if (up != null) up.mLastRequest = r;
		r.mLongTerm.put("pageAfterSecurityQuestionAuth", r.getAttribute("page"));
		r.mCurrent.put ("page",  "com.other.auth.SecurityQuestionAuthenticator");
		if (up.mSecurityQuestion != null) r.mCurrent.put("secQuestion", up.mSecurityQuestion);
		// Set after the normal page so it wins: a profile without an answer is sent to the setup
		// form instead of being asked.
		if (up.mSecurityAnswer   == null  || up.mSecurityAnswer.length() == 0) r.mCurrent.put ("page",  "com.other.auth.SecurityQuestionAuthenticatorSetup");

        // Parameter value 2 identifies this method when switching to another one.
        if (Login.userHasMultipleMfaEnabled(r, up)) r.mCurrent.put("tryAnotherWayLink", "<br><a href=\"<SUB URLADD>?mfaTryAnotherMethod=2\">Try another method</a>");
	}
}
