/*
 * Implements time-based one-time password authentication at tier 3, together with the requests
 * that enroll it. process dispatches on request parameters. authConfirm saves a secret sent back
 * by the client, authClear removes it, and authSetup creates a secret and returns it with a QR
 * code as JSON in RAW. testSecret checks a code without logging in, and authCode performs the
 * login check, which records the pass and may replay the saved request. Codes come from the
 * profile's Base32 secret through getTOTPCode, and setupAuth sends users without a secret to the
 * setup page.
 */
package com.other.auth;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.other.Action;
import com.other.BugManager;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Login;
import com.other.Request;
import com.other.ServerConstants;
import com.other.SessionTable;
import com.other.UserProfile;
import com.other.Util;
import de.taimos.totp.TOTP;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Properties;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.codec.binary.Hex;

public class TotpAuthenticator implements Action, MfaAuthTypeInterface {
    @Override
    public String authName ( ){ return "TotpAuthValid"; }
    @Override
    public int authTier() { return 3; }

    // Base32 alphabet (RFC 4648): letters A-Z followed by digits 2-7
    private static final byte[] base32Chars = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
            83, 84, 85, 86, 87, 88, 89, 90, 50, 51, 52, 53, 54, 55};

    /**
     * Picks 32 characters uniformly with SecureRandom. 32 Base32 characters carry 160 bits, which
     * decode to a 20-byte key in getTOTPCode.
     */
    public String randomSecret() {
        SecureRandom random = new SecureRandom();
        String ret = "";
        for (int i = 0; i < 32; i++) {
            ret += (char) base32Chars[random.nextInt(base32Chars.length)];
        }
        return ret;
    }


    @Override
	public void process(Request r) {
		UserProfile up 	 = (UserProfile) r.mLongTerm.get("userProfile");

        if ("1".equals(r.getAttribute("authConfirm"))) {
            // Once a secret exists and TOTP is enabled, it can only be replaced in a session that
            // has already passed TOTP, which is marked by authName in mLongTerm.
            if (up.mTotpAuthSecret != null && up.mTotpAuthSecret.length() > 0 && 
                     enabled(r)  && r.mLongTerm.get(authName()) == null) {
                r.mCurrent.put("RAW", "{ \"result\": \"Error\", \"message\": \"For security reasons, you must clear your TOTP code before it can be reset, once it is enabled.\" }");
                return;
            }
            String secret    = r.getAttribute("authSecret");
            // The secret is taken from the request, as the client sends back the value it received
            // from authSetup.
            up.updateTotpAuthSecret(up.mLoginId, secret);
            r.mCurrent.put("RAW", "{ \"result\": \"OK\" }");
           return;
        }
        else if ("1".equals(r.getAttribute("authClear"))) {
            // The same guard as for replacing: an active secret can only be cleared after TOTP was
            // passed in this session.
            if (up.mTotpAuthSecret != null && up.mTotpAuthSecret.length() > 0 &&
                     enabled(r)  && r.mLongTerm.get(authName()) == null) {
                r.mCurrent.put("RAW", "{ \"result\": \"Error\", \"message\": \"You must complete TOTP authentication before your TOTP code can be cleared.\" }");
                return;
            }
            up.updateTotpAuthSecret(up.mLoginId, null);
            r.mCurrent.put("RAW", "{ \"result\": \"OK\" }");
            return;
        }
        else if ("1".equals(r.getAttribute("authSetup"))) {
            String secretKey = randomSecret();
            String email = up.mLoginId;
            String companyName = "ExampleCo";
            // Expanded without a request, so only the global URL prefix is used.
            String urlprefix = HttpHandler.subst("<SUB sURLPREFIX>", null, null);

            // Append the first part of the host name from the URL prefix to the issuer
            // name, or the server's IP address when no URL prefix is set
            if (urlprefix.length() > 0) {
                urlprefix = Util.replaceString(urlprefix, "https://", "");
                urlprefix = Util.replaceString(urlprefix, "http://",  "");
                int dot = urlprefix.indexOf(".");
                if (dot > 0) urlprefix = urlprefix.substring(0, dot);
                companyName += " " + urlprefix;
            } else {
                InetAddress address = null;
                Properties props0 = ContextManager.getGlobalProperties(0);
                String ipOverride = (String) props0.get("BugTrack.ip");
                // A non-empty BugTrack.ip property takes priority over the local host's address.
                boolean override = (ipOverride!=null&&ipOverride.length()>0);

                try {
                    if (!override) 	address = InetAddress.getLocalHost();
                    else			address = InetAddress.getByName(ipOverride);
                } catch (UnknownHostException e) {
                }
                if (address!=null) companyName += " " + address.getHostAddress();
            }

            String barCodeUrl = getTotpAuthenticatorBarCode(secretKey, email, companyName);

            String tempQRFileName = null;
            String qrCode = "";   // the image for the setup page, as a data URL
            try  {
                // createQRCode writes only to a file path, so the image goes through a temp file
                // and is read back into a base64 data URL.
                tempQRFileName = java.nio.file.Files.createTempFile("tempQRCode", ".png").toString();
                createQRCode(barCodeUrl, tempQRFileName, 400, 400);
                qrCode = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(tempQRFileName)));
            } catch (Exception ex) { ExceptionHandler.handleException(ex); }
            finally {
                // The finally block deletes the temp file whether or not encoding succeeded.
                if (tempQRFileName != null) new java.io.File(tempQRFileName).delete();
            }

            // The JSON is built by concatenation; the secret only uses the Base32 alphabet and the
            // data URL is base64.
            String response = "{ \"result\": \"OK\", \"secret\": \"" + secretKey + "\", \"qrCode\": \"" + qrCode + "\" }";
            r.mCurrent.put("RAW", response);
		}
        else if (r.getAttribute("testSecret").length() > 0) {
			if (testAuthCode(r) ) {
				r.mCurrent.put("page", "com.other.empty");
				r.mCurrent.put("Message", "Correct code given for authentication");
			} else {
				r.mCurrent.put("page", "com.other.empty");
				r.mCurrent.put("Message", "Incorrect or old code given for authentication");
			}
        }
        else if (r.getAttribute("authCode").length() > 0) {
			if (testAuthCode(r) ) {
                // This should be the only update here
                Login.setInAllTracks(r.mLongTerm, authName(), "1");

                // But keep a record of the highest tier passed, in case they authenticated
                // "too high", they should still be accepted by later tiers
                int authTierCurrent = 0;
                // A missing or unparseable value counts as 0. Tier 3 replaces any lower value, for
                // example "2" becomes "3".
                try { authTierCurrent = Integer.parseInt((String) r.mLongTerm.get("MFA_TIER_PASSED")); } catch(Exception e) { }
                if (authTier() > authTierCurrent) Login.setInAllTracks(r.mLongTerm, "MFA_TIER_PASSED", "" + authTier());

                Login.updateMfaOrigin(r, authName());
				r.mCurrent.put("page",  ServerConstants.MAINPAGE);

				// Schedule redo of process chain with restored original page
				if (up != null && up.mLastRequest != null) {
					String origPage = up.mLastRequest.getAttribute("pageAfterTotpAuth");
					// Empty targets and authenticator pages are not replayed, so success cannot
					// loop back into MFA.
					if (origPage != null && origPage.length() > 0 && origPage.indexOf("Authenticator") < 0) {
						up.mLastRequest.mCurrent.put("page", up.mLastRequest.getAttribute("pageAfterTotpAuth"));
						r.mCurrent.put("redoProcessChain", "1");
					}
				}
            } else {
                // A wrong code ends the session, so the user must log in again.
                SessionTable.logout(r);
                r.mCurrent.put("page", HttpHandler.mDefault);
                r.mCurrent.put("ERROR", "Incorrect code given for TOTP authentication");
            }
        }
        return;
    }

    @Override
    public boolean checkAhead(Request r) {
        if (testAuthCode(r)) {
            Login.setInAllTracks(r.mLongTerm, authName(), "1");
            Login.updateMfaOrigin(r, authName());

            Properties props0    	= ContextManager.getGlobalProperties(0);
            // With debugTOTP set, each successful check-ahead is logged to standard output.
            if (props0.get("debugTOTP") != null) System.out.println("*** set " + authName());
            return true;
        }
        return false;
    }

	public static boolean testAuthCode(Request r) {
		UserProfile sessionUp = (UserProfile) r.mLongTerm.get("userProfile");
		// Uses the session profile's login when there is one, and otherwise the login parameter,
		// which covers checks made before a session profile exists.
		String login	    = (sessionUp != null && sessionUp.mLoginId != null) ? sessionUp.mLoginId : r.getAttribute("login");
		String codeIn    	= r.getAttribute("authCode");

		BugManager bm = ContextManager.getBugManager(r);
		// The profile is loaded fresh from the BugManager, so the latest stored secret is used
		// rather than the copy held in the session.
		UserProfile up = bm.getUserProfile(login);
		// Only the exact value that getTOTPCode returns at the time of the call is accepted; a
		// profile without a secret always fails.
		if (up != null && up.mTotpAuthSecret != null && codeIn.equals(getTOTPCode(up.mTotpAuthSecret))) return true;
		else								   return false;
	}

    @Override
    public boolean enabled(Request req) {
        Properties props0 = ContextManager.getGlobalProperties(0);
        // Any value for mandTotpAuth enables the method for every user; otherwise the profile flag
        // decides.
        if (props0.get("mandTotpAuth") != null) return true;

        UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
        if (up==null) up = ContextManager.getBugManager(req).getUserProfile(req.getAttribute("login"));
        if (up!=null && up.mTotpAuthEnabled) return true;
        return false;
    }

    @Override
    public void setupAuth(Request req) {
		UserProfile	 up	    = (UserProfile) req.mLongTerm.get("userProfile");
        if (up != null) up.mLastRequest = req;
		// The requested page is saved so that process can replay it after a correct code.
		req.mLongTerm.put("pageAfterTotpAuth", req.getAttribute("page"));
		req.mCurrent.put ("page", "com.other.auth.TotpAuthenticator");
        if (up!=null) {
            // Parameter value 1 identifies this method when the user switches to another one.
            if (Login.userHasMultipleMfaEnabled(req, up)) req.mCurrent.put("tryAnotherWayLink", "<br><a href=\"<SUB URLADD>?mfaTryAnotherMethod=1\">Try another method</a>");

            // A user without a secret is sent to the setup page, which overrides the page set
            // above.
            if (up.mTotpAuthSecret == null || up.mTotpAuthSecret.length() == 0) {
                req.mCurrent.put ("page", "com.other.auth.TotpAuthenticatorSetup");
                req.mCurrent.put ("totpSetupText", "<SUB mandatoryTotpAuthenticationSetup>");
                req.mCurrent.put ("TotpHeader", "<SUB LOGINHEADER>");
            }
            totpDebug(req);
        }
    }

    public static String totpDebug(Request req) {
        // Reads login from mLongTerm, whereas testAuthCode prefers the session profile.
        String login = (String) req.mLongTerm.get("login");
        BugManager bm = ContextManager.getBugManager(req);
        UserProfile up = bm.getUserProfile(login);
        String debugTotpCode = "";

        Properties props0 = ContextManager.getGlobalProperties(0);
        // Only with debugTOTP set does this print the current code and expose it to the page;
        // otherwise it returns an empty string.
        if (up!=null && props0.get("debugTOTP") != null) {
            if (up.mTotpAuthSecret != null) debugTotpCode = getTOTPCode(up.mTotpAuthSecret);
            System.out.println("getTOTPCode: " + debugTotpCode);
            req.mCurrent.put("debugTotpCode", debugTotpCode);
        }
        return debugTotpCode;

    }

    public static String getTOTPCode(String secretKey) {
        Base32 base32 = new Base32();
        // TOTP.getOTP takes a hex key, so the Base32 secret is decoded to bytes and re-encoded.
        // Example: 32 characters give 20 bytes and 40 hex digits.
        byte[] bytes = base32.decode(secretKey);
        String hexKey = Hex.encodeHexString(bytes);
        return TOTP.getOTP(hexKey);
    }

	public static String getTotpAuthenticatorBarCode(String secretKey, String account, String issuer) {
		try {
			return "otpauth://totp/"
				+ URLEncoder.encode(issuer + ":" + account, "UTF-8").replace("+", "%20")
				+ "?secret=" + URLEncoder.encode(secretKey, "UTF-8").replace("+", "%20")
				+ "&issuer=" + URLEncoder.encode(issuer, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this exception is not expected.
			throw new IllegalStateException(e);
		}		
	}

	public static void createQRCode(String barCodeData, String filePath, int height, int width)
		throws WriterException, IOException {
		// MultiFormatWriter.encode takes the width before the height; the setup code passes 400
		// for both.
		BitMatrix matrix = new MultiFormatWriter().encode(barCodeData, BarcodeFormat.QR_CODE, width, height);
		// try-with-resources closes the stream even if writing the PNG fails.
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			MatrixToImageWriter.writeToStream(matrix, "png", out);
		}
	}

	/**
	 * Prints a sample otpauth URI built from fixed example values.
	 */
	public static void main(String[] args) {
		String secretKey = "YOUR_BASE32_SECRET";
		String email     = "test@mail.example";
		String companyName = "My Awesome Company";
		String barCodeUrl = getTotpAuthenticatorBarCode(secretKey, email, companyName);
		System.out.println(barCodeUrl);
	}
}
