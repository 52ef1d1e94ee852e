/*
 * Configures the generic OAuth2 setup with no service subfolder, so credentials.json and tokens
 * sit directly under gmailOauth2. Google redirects to gmailOauth2Callback, and getInstance returns
 * the shared instance.
 */
package com.other.googleOauth2;

public class GoogleOauth2SingleSetup extends GoogleOauth2GenericSetup {

    @Override
    protected String getBaseDir()  {
        return "gmailOauth2";
    }

    @Override
    protected String getService() {
        return ".";  // convention for no subdirectory partition
    }

    @Override
    protected String getCallback() {
        return "gmailOauth2Callback";
    }

    public static GoogleOauth2SingleSetup getInstance() {
        return getInstance(GoogleOauth2SingleSetup.class);
    }      

}
