/*
 * Handles Google's redirect after consent for the SMTP setup. For admins, it passes the returned
 * authorization code to the shared SMTP setup instance, which exchanges the code and stores the
 * credential. It then shows an info page with a success or failure message and a link back to SMTP
 * settings.
 */
package com.other.googleOauth2;

import com.other.Action;
import com.other.Request;

public class GoogleOauth2SmtpCallback implements Action {

    @Override
    public void process(Request req) {
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        String code = req.getAttribute("code");
        System.out.println("Using code: " + code);

        // The exchange reuses the flow built by the SMTP instance's process call, so that call
        // must have run first on this instance.
        boolean worked = GoogleOauth2SmtpSetup.getInstance().setupCredentialToken(req, code);
        String infoMessage = "Possible Problem, please check exception log and try again" ;
        if (worked) {
            infoMessage = "Success:  Google Api Oauth2 config set for SMTP, you can now : " +
                            "<p>select Gmail Oauth2 and set host to smtp.gmail.com and a dummy password (enable/disable), then save and/or test ";
        }
        infoMessage += "<p><a href='<SUB URLADD>&page=com.other.AdminSMTP'>Back To SMTP Settings</a>";
        req.mCurrent.put("page", "com.other.info");
        req.mCurrent.put("infoMessage", infoMessage);
     
    }
}
