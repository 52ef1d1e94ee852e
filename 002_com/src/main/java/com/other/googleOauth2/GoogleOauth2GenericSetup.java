/*
 * Runs a Google OAuth2 authorization-code setup for mail access, keeping one shared instance per
 * concrete subclass, and each subclass picks the folder that holds its client secrets and saved
 * tokens. An admin request to process builds a consent link from the secrets file and starts a
 * five-minute configuration timer. A caller handling the redirect then passes the returned code to
 * setupCredentialToken, which exchanges it for tokens, stores them under the key "user" and clears
 * the timer. Afterwards getCredentials lazily reloads the stored credential and refreshes its
 * access token when it is missing or close to expiry. The flow and credential fields are shared
 * state, so setupCredentialToken needs flow to have been built first by process or getCredentials.
 */
package com.other.googleOauth2;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleOAuthConstants;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GoogleOauth2GenericSetup implements Action {

    // One singleton instance per concrete subclass
    private static final Map<Class<? extends GoogleOauth2GenericSetup>, GoogleOauth2GenericSetup> instances =
            new ConcurrentHashMap<>();

    /**
     * Token store folder, set by the constructor from the subclass's base dir and service. For
     * example, base "conf" with service "imap" gives "conf/imap/tokens", while service "." gives
     * "conf/tokens".
     */
    public String TOKENS_DIRECTORY_PATH = "";
    private String CREDENTIALS_FILE_PATH = "";

    /**
     * The abstract getters are called from this constructor, so the subclass overrides run before
     * the subclass's own field initializers and must not rely on its instance fields.
     */
    protected GoogleOauth2GenericSetup() {
        String path = getBaseDir();
        if (!".".equals(getService())) { //by convention . means no subdir using that to partition different gmail api settings - single  / imap / smtp etc
            path += "/" + getService();
        }
        TOKENS_DIRECTORY_PATH = path + "/tokens";
        CREDENTIALS_FILE_PATH = path + "/credentials.json";
    }

    /** Thread-safe singleton accessor (one instance per subclass) without @SuppressWarnings */
    public static <T extends GoogleOauth2GenericSetup> T getInstance(Class<T> cls) {
        // computeIfAbsent on the concurrent map creates at most one instance per class, even when
        // callers race. cls.cast then returns it with its own type and no unchecked cast.
        return cls.cast(instances.computeIfAbsent(cls, GoogleOauth2GenericSetup::instantiate));
    }

    private static GoogleOauth2GenericSetup instantiate(Class<? extends GoogleOauth2GenericSetup> cls) {
        try {
            // Needs a no-argument constructor. Any reflective failure is wrapped in a
            // RuntimeException, which computeIfAbsent passes on without storing an entry.
            return cls.getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new RuntimeException("Cannot instantiate OAuth2 setup for " + cls.getName(), ex);
        }
    }
    // Abstract so subclasses choose their folder
    protected abstract String getBaseDir();

    protected abstract String getService();

    protected abstract String getCallback();

    /* Global instance of the JSON factory. */
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();

    /**
     * Scopes requested from Google.
     * If modifying these scopes, delete the previously saved tokens folder.
     */
    private static final List<String> SCOPES = Collections.singletonList("https://mail.google.com/");

    /**
     * @return redirect URI used in OAuth callback
     */
    public static String getRedirectUri(Request req, String callback) {
        String uri = HttpHandler.subst("<SUB sURLPREFIX>", req, null);
        if (uri.length() == 0) {
            Properties props = ContextManager.getGlobalProperties(0);
            uri = "http://localhost:" + props.get("BugTrack.port");
        }
        // A trailing slash is ensured so the callback becomes its own path segment. The same URI
        // must be sent in the authorization URL and in the token exchange, so both are built here.
        if (!uri.endsWith("/")) {
            uri = uri + "/";
        }
        uri += callback;
        System.out.println("uri : " + uri);
        return uri;
    }

    // time register button hit - finish Oauth2 configuration process or wait 5 minutes
    public static int FiveMinuteWait = 5*60*1000;
    /**
     * A value of -1 means no configuration is in progress. process sets it to the current time and
     * a successful token exchange sets it back to -1. FiveMinuteWait is the matching window in
     * milliseconds, 300000.
     */
    public static long configStartTime = -1;
    // Message to explain to admin the configuration process with a 5 minute timer
    public static String doingConfigMessage = "Register button hit - finish Oauth2 configuration process or wait 5 minutes";

    // flow - initialized via initGoogleOAuth2
    // credential - retrieved via getCredentials()
    public GoogleAuthorizationCodeFlow flow = null;
    public Credential credential = null;

    /**
     * Admin only: builds the link to the Google authorization page when credentials.json is present.
     */
    @Override
    public void process(Request req) {
        // Only admin sessions may start the setup; any other session is sent to the error page
        // with the no-permission message.
        if (req.mLongTerm.get("ADMIN") == null) {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }

        // Allow controller to tell us where to go after successful oauth2 setup
        String cbp = req.getAttribute("CallbackPage");
        // A non-empty CallbackPage is written to a static field of GoogleOauth2SingleCallback, so
        // it applies to every subclass and every later request.
        if (cbp.length() > 0) {
            GoogleOauth2SingleCallback.CallbackPage =  cbp ;
        }

        String proceedLink = "You must configure a proper credentials.json to proceed ...";

        File file = new File(CREDENTIALS_FILE_PATH);
        // Without a credentials.json file in the subclass folder, the page shows only the
        // instruction text and the timer is not started.
        if (file.exists() && file.isFile()) {
            configStartTime = System.currentTimeMillis(); // reset 5 minute timer, user gets 5 minutes to finish configuration

            String authUrl = null;
            try {
                // Passing true forces the consent prompt, so Google asks for approval again even
                // for a user who approved before.
                initGoogleOAuth2(true);
                authUrl = flow.newAuthorizationUrl()
                    .setRedirectUri(getRedirectUri(req, getCallback()))
                    .build();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            proceedLink =  "Please visit the following URL to authorize Fit to use Google Api: <p> " +
                            "<a href='" + authUrl + "'> Proceed </a>";
        }

        req.mCurrent.put("proceedLink", proceedLink);
    }

    /**
     * Rebuilds the flow from the secrets file on each call, then reloads the credential saved
     * under "user". A null result is kept and only reported as a message.
     */
    protected void initGoogleOAuth2(boolean force) throws Exception{
        flow = getFlow(force);

        // Reload saved credential
        credential = flow.loadCredential("user");
        if (credential == null) {
            ExceptionHandler.addMessage("No saved credential; user must re-consent.");
        }
    }

    public Credential getCredentials() throws Exception {

        // Ensure we have an access token (will use refresh token if available)
        try {
            // Loads on first use only; after that the same credential object is reused and
            // refreshed in place.
            if (this.credential == null) {
                initGoogleOAuth2(false);
            }

            Properties props = ContextManager.getGlobalProperties(0);
            // When debugGoogleOauth2 is "1", the refresh token is checked through
            // PersistentTokenChecker before any refresh happens.
            if ("1".equals(props.get("debugGoogleOauth2"))) {
                PersistentTokenChecker.checkRefreshToken(this.credential);
            }
            // Refreshes when there is no access token, no known expiry, or 60 seconds or less
            // left. For example, 45 seconds remaining triggers a refresh while 3600 does not. A
            // false result is only reported, and the credential is still returned.
            if (this.credential.getAccessToken() == null || 
                this.credential.getExpiresInSeconds() == null || this.credential.getExpiresInSeconds() <= 60) {

                boolean refreshed = this.credential.refreshToken();
                if (!refreshed) {
                    ExceptionHandler.addMessage("No refresh token available; reauthorization required.");
                }
            }
        } catch (TokenResponseException e) {
            // The error invalid_grant means Google no longer accepts the stored refresh token. It
            // is cleared on the in-memory credential so later calls do not retry, and the
            // exception is rethrown in both branches.
            if (e.getDetails() != null && "invalid_grant".equals(e.getDetails().getError())) {
                // Refresh token is invalid or expired - require re-authorization
                ExceptionHandler.addMessage("Google OAuth refresh token expired or revoked; reauthorization required.");
                this.credential.setRefreshToken(null); // to prevent further refresh attempts
                throw e;
            } else {
                throw e;
            }
        }

        return this.credential;
    }
 
    /** Build AuthorizationCodeFlow. */
    protected GoogleAuthorizationCodeFlow getFlow(boolean force)
            throws Exception {
        // Load client secrets.
        final NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();
        // Client secrets come from credentials.json in the subclass folder, and a missing file
        // makes the FileInputStream constructor throw.
        InputStream in = new FileInputStream(CREDENTIALS_FILE_PATH);
        if (in == null) {
            throw new Exception("Resource not found: " + CREDENTIALS_FILE_PATH);
        }
        GoogleClientSecrets clientSecrets;
        try {
            clientSecrets = GoogleClientSecrets.load(JSON_FACTORY, new InputStreamReader(in));
        } finally {
            in.close();
        }

        // Build flow.
        GoogleAuthorizationCodeFlow.Builder b = new GoogleAuthorizationCodeFlow.Builder(
               httpTransport, JSON_FACTORY, clientSecrets, SCOPES)
                .setDataStoreFactory(new FileDataStoreFactory(new File(TOKENS_DIRECTORY_PATH)))
                .setAccessType("offline");
        // Google's consent page and token endpoint, overridable by the system properties
        // google.auth.url and google.token.url.
        b.setAuthorizationServerEncodedUrl(System.getProperty("google.auth.url", GoogleOAuthConstants.AUTHORIZATION_SERVER_URL));
        b.setTokenServerUrl(new GenericUrl(System.getProperty("google.token.url", GoogleOAuthConstants.TOKEN_SERVER_URL)));
        // With offline access Google can issue a refresh token, and force adds a forced approval
        // prompt to authorization URLs built from this flow.
        if (force) {
            b.setApprovalPrompt("force");
            System.out.println("getFlow with force");
        }
        return b.build();
    }

    protected boolean setupCredentialToken(Request req, String code) {
        boolean ret = false;
        try {
            // Exchanges the one-time code. The redirect URI must match the one used in the
            // authorization URL. On success the tokens are saved under "user", replacing any
            // earlier ones, and the timer is cleared. Any failure, including a flow that was never
            // built, returns false.
            TokenResponse tokenResponse = flow.newTokenRequest(code)
                    .setRedirectUri(getRedirectUri(req, getCallback()))
                    .execute();
            credential =
                    flow.createAndStoreCredential(tokenResponse, "user");
            System.out.println("\u2705 Gmail Api Code Recieved and refresh token recieved");
            ret = true;
            configStartTime = -1;
        }  catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return ret;
    }  

    /**
     * "Looks configured" only means a non-empty access token was held after getCredentials. Any
     * exception is logged and gives "Status: unset".
     */
    public String testConnection() throws Exception {
        String ret = "unset";
        try {
            Credential cred = getCredentials();
            String token = cred.getAccessToken();
            if (token != null && token.length() > 0) {
                ret = "Looks configured";
            }
        }  catch (Exception ex) {
            System.out.println("testConnection: " + ex.getMessage());
            ExceptionHandler.handleException(ex);
        }

        return  "Status: " + ret;
    }   
}
