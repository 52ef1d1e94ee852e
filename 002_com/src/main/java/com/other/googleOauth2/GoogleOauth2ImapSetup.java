/*
 * Configures the generic OAuth2 setup for IMAP: its files live under googleOauth2/imap, Google
 * redirects to googleOauth2ImapCallback, and getInstance returns the one shared instance.
 */
package com.other.googleOauth2;

public class GoogleOauth2ImapSetup extends GoogleOauth2GenericSetup {

    @Override
    protected String getBaseDir()  {
        return "googleOauth2";
    }

    @Override
    protected String getService() {
        return "imap";
    }

    @Override
    protected String getCallback() {
        return "googleOauth2ImapCallback";
    }

    public static GoogleOauth2ImapSetup getInstance() {
        return getInstance(GoogleOauth2ImapSetup.class);
    }  

}
