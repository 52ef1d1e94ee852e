package com.other.googleOauth2;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.gmail.Gmail;

public class GmailServiceFactory {
    
    private static Gmail gmailInstance;

    public static synchronized Gmail getGmail(Credential credential) throws Exception {
        // The first call builds and caches the client; later calls with the same credential
        // return it, and a different credential rebuilds it.
        if (gmailInstance == null || gmailInstance.getRequestFactory().getInitializer() != credential) {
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
