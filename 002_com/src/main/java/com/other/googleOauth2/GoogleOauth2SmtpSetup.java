/*
 * Configures the generic OAuth2 setup for SMTP: its files live under googleOauth2/smtp, Google
 * redirects to googleOauth2SmtpCallback, and getInstance returns the one shared instance.
 */
package com.other.googleOauth2;

public class GoogleOauth2SmtpSetup extends GoogleOauth2GenericSetup {

    @Override
    protected String getBaseDir()  {
        return "googleOauth2";
    }

    @Override
    protected String getService() {
        return "smtp";
    }

    @Override
    protected String getCallback() {
        return "googleOauth2SmtpCallback";
    }

    public static GoogleOauth2SmtpSetup getInstance() {
        return getInstance(GoogleOauth2SmtpSetup.class);
    }  

}
