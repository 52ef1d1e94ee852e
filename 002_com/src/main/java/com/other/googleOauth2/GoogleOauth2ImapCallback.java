/*
 * Handles Google's redirect after consent for the IMAP setup. For admins, it passes the returned
 * authorization code to the shared IMAP setup instance, which exchanges the code and stores the
 * credential. It then shows an info page with a success or failure message and a link back to mail
 * server admin.
 */
package com.other.googleOauth2;

import com.other.Action;
import com.other.Request;

public class GoogleOauth2ImapCallback implements Action {

    @Override
    public void process(Request req) {
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        String code = req.getAttribute("code");
        System.out.println("Using code: " + code);

        // The exchange reuses the flow that the IMAP instance's process call built, so that call
        // must have run first on this instance.
        boolean worked = GoogleOauth2ImapSetup.getInstance().setupCredentialToken(req, code);
        String infoMessage = "Possible Problem, please check exception log and try again" ;
        if (worked) {
            infoMessage = "Success:  Google Api Oauth2 config set for IMAP, you can now : " +
                            "<p>select Gmail Oauth2 and set host to imap.gmail.com and a dummy password (enable/disable), then save and/or test ";
        }
        infoMessage += "<p><a href='<SUB URLADD>&page=com.other.AdminMailServer'>Back To Mail Server Admin</a>";
        req.mCurrent.put("page", "com.other.info");
        req.mCurrent.put("infoMessage", infoMessage);
     
    }
}
