/*
 * Builds a Gmail API client from a Google OAuth2 credential on the first call and returns that
 * same client on every later call.
 */
package com.other.googleOauth2;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;

public class GmailServiceFactory {
    
    private static Gmail gmailInstance;

    public static Gmail getGmail(Credential credential) throws Exception {
        // Only the credential passed on the first call is used; later calls return the cached
        // client and ignore their argument.
        if (gmailInstance == null) {
            gmailInstance = new Gmail.Builder(
                    GoogleNetHttpTransport.newTrustedTransport(),
                    JacksonFactory.getDefaultInstance(),
                    credential)
                .setApplicationName("FitApp")
                // The Gmail API host, overridable by the system property gmail.root.url.
                .setRootUrl(System.getProperty("gmail.root.url", Gmail.DEFAULT_ROOT_URL))
                .build();
        }
        return gmailInstance;
    }
}
