/*
 * Handles the consent redirect for the single gmailOauth2 setup, which serves both SMTP and mail
 * retrieval settings. After the admin check, it picks a message row by the page name that the
 * setup action last stored in CallbackPage. It then exchanges the code through the single setup
 * instance and shows an info page.
 */
package com.other.googleOauth2;

import com.other.Action;
import com.other.Request;

public class GoogleOauth2SingleCallback implements Action {

    /**
     * Each row holds a page name, the back-link HTML appended to every result, and the success
     * text.
     */
    String[][] CallbackPageMap = {
         {"com.other.AdminSMTP", "<p><a href='<SUB URLADD>&page=com.other.AdminSMTP'>Back To SMTP Settings</a>",
          "Success:  Google Api Oauth2 config set for SMTP, you can now : " +
                            "<p>select Gmail Oauth2 and set host to smtp.gmail.com and a dummy password (enable/disable), then save and/or test "},
         {"com.other.AdminMailServer", "<p><a href='<SUB URLADD>&page=com.other.AdminMailServer'>Back To Email Retrieval Settings</a>",
                           "Success:  Google Api Oauth2 config set for Imap retrieval, you can now : " +
                            "<p>select Gmail Oauth2, username and dummy password ( then submit and test ) "}
    };
    /**
     * Static and shared with the generic setup, which writes it from the request's CallbackPage
     * attribute.
     */
    public static String CallbackPage = ""; 

    @Override
    public void process(Request req) {
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        int index = 0;
        // The SMTP row is the default when CallbackPage is empty or unmatched, and the loop keeps
        // the last row whose name matches.
        String[] mapping = CallbackPageMap[0];
        for (int i=0; i < CallbackPageMap.length; i++) {
            String[] next = CallbackPageMap[i];
            if (next[0].equals(CallbackPage)) {
                mapping = CallbackPageMap[i];
            }
        }

        String code = req.getAttribute("code");
        System.out.println("Using code: " + code);

        boolean worked = GoogleOauth2SingleSetup.getInstance().setupCredentialToken(req, code);
        String infoMessage = "Possible Problem, please check exception log and try again" ;
        if (worked) {
            // On failure, the generic problem text is kept, and the chosen row's back link is
            // still appended.
            infoMessage = mapping[2];
        }
        infoMessage += mapping[1];
        req.mCurrent.put("page", "com.other.info");
        req.mCurrent.put("infoMessage", infoMessage);
     
    }
}
