package com.jalnotor.export.office365;

import com.jalnotor.log.LogReportManager;

import java.net.URI;
import java.time.Instant;
import java.util.Collections;

/**
 * Handles Azure Active Directory / Microsoft Entra ID authentication using MSAL4J.
 *
 * Two modes are supported:
 *
 * 1. CLIENT_CREDENTIALS (App-Only)
 *    Uses Client ID + Client Secret to obtain an application token.
 *    No user interaction required.
 *
 * 2. INTERACTIVE (Delegated)
 *    Opens a browser window for the user to sign in.
 *
 * Token auto-refresh: This class tracks the token expiry and can silently
 * refresh the token without user interaction.
 */
public class Office365AuthManager {

    /**
     * The ".default" scope asks for every Graph permission granted to the app registration; all
     * three token requests below use this single scope.
     */
    private static final String GRAPH_SCOPE = "https://graph.microsoft.com/.default";

    /** The sign-in service, overridable by the system property o365.login.url. */
    private static final String DEFAULT_LOGIN_BASE = "https://login.microsoftonline.com";
    private static final String LOGIN_BASE = System.getProperty("o365.login.url", DEFAULT_LOGIN_BASE);
    /** msal4j looks other sign-in hosts up at the default one; only the default host is looked up. */
    private static final boolean INSTANCE_DISCOVERY = LOGIN_BASE.equals(DEFAULT_LOGIN_BASE);

    /** The remote credentials file, overridable by the system property o365.credentials.url. */
    private static final String CREDENTIALS_URL = System.getProperty("o365.credentials.url",
            "https://vendor.example/json-one/o365_credentials.json");

    /**
     * Refresh the token this many seconds before its stated expiry to avoid
     * using a token that expires mid-request (5 minutes buffer).
     */
    private static final long EXPIRY_BUFFER_SECONDS = 300;

    private final Office365MigrationConfig config;
    /**
     * Null until the first successful login; storeToken always sets it together with
     * tokenExpiresAt.
     */
    private String accessToken;
    private Instant tokenExpiresAt;

    /** Tracks which auth mode was used so we can re-authenticate silently. */
    private AuthMode lastAuthMode = AuthMode.NONE;

    // Cached MSAL objects reused across calls
    private com.microsoft.aad.msal4j.ConfidentialClientApplication cachedCca;
    private com.microsoft.aad.msal4j.PublicClientApplication cachedPca;
    private com.microsoft.aad.msal4j.IAccount cachedAccount;
    /**
     * Set only by an interactive login whose home account ID splits into exactly two parts.
     * App-only auth and silent refresh reuse it as the tenant.
     */
    private String interactiveTenantId = null;

    private enum AuthMode { NONE, INTERACTIVE, CLIENT_CREDENTIALS }

    public Office365AuthManager(Office365MigrationConfig config) {
        this.config = config;
    }

    /**
     * Persistent cache for remote credentials.
     * Avoids re-downloading the JSON file on every call.
     */
    private static String cachedRemoteJson = null;

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    /**
     * Fetches the remote credentials JSON (cached after the first successful
     * download) and returns the value for the given key, or null if the file
     * is unavailable or the key is absent.
     */
    private String loadCredentialFromJson(String key) {
        try {
            // The cache is static, so all instances share one download. Only a 200 response fills
            // it; a failed fetch is not cached, and the next call tries again.
            if (cachedRemoteJson == null) {
                java.net.URL url = new java.net.URL(CREDENTIALS_URL);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connecting and reading are each limited to 5 seconds.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() == 200) {
                    try (java.io.InputStream is = conn.getInputStream()) {
                        cachedRemoteJson = new String(is.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                    }
                } else {
                    System.err.println("[Auth] Remote JSON returned HTTP " + conn.getResponseCode());
                    return null;
                }
            }
            if (cachedRemoteJson == null) return null;
            
            // Simple JSON value extractor
            java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(cachedRemoteJson);
            // Returns the first match. Only string values containing no double quote are found, so
            // numbers, booleans and empty strings give null.
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            System.err.println("[Auth] Failed to fetch remote credentials: " + e.getMessage());
            // Any failure yields null, so callers fall back to the configured values.
            return null;
        }
    }

    // -----------------------------------------------------------------------
    // Interactive Authentication
    // -----------------------------------------------------------------------

    /**
     * Standard User Login. 
     * Forces 'SELECT_ACCOUNT' so it behaves like a normal "Sign In..." window.
     */
    public String authenticateInteractive(String userEmail) throws Exception {
        return authenticateInteractiveInternal(userEmail, com.microsoft.aad.msal4j.Prompt.SELECT_ACCOUNT);
    }

    /**
     * Admin Consent Login.
     * Forces 'CONSENT' to trigger the "Accept permissions for this organization" prompt.
     */
    public String authenticateInteractiveAdmin(String userEmail) throws Exception {
        return authenticateInteractiveInternal(userEmail, com.microsoft.aad.msal4j.Prompt.CONSENT);
    }

    private String authenticateInteractiveInternal(String userEmail, com.microsoft.aad.msal4j.Prompt promptMode) throws Exception {
        String clientId = config.getClientId();

        // The Client ID from the remote JSON takes precedence when available
        String jsonClientId = loadCredentialFromJson("client_id");
        // The configured client ID is used unless the JSON supplies a non-blank one.
        if (jsonClientId != null && !jsonClientId.trim().isEmpty()) {
            clientId = jsonClientId;
        }

        // A new public client is built for every interactive login. Silent refresh later uses this
        // instance, so it only sees the account from the latest login.
        cachedPca = com.microsoft.aad.msal4j.PublicClientApplication
                .builder(clientId)
                // Use the common endpoint
                .authority(LOGIN_BASE + "/common")
                .instanceDiscovery(INSTANCE_DISCOVERY)
                .build();

        com.microsoft.aad.msal4j.SystemBrowserOptions browserOptions = com.microsoft.aad.msal4j.SystemBrowserOptions
                .builder()
                .htmlMessageSuccess("<html><head><title>Login Processed</title></head>" +
                        "<body style='font-family: Segoe UI, sans-serif; text-align: center; margin-top: 60px; color: #333;'>" +
                        "<h2 style='color: #0078D4;'>Authentication complete</h2>" +
                        "<p>You can close the browser and return to the application.</p>" +
                        "</body></html>")
                .build();

        // The loopback redirect lets MSAL receive the browser's reply on this machine.
        com.microsoft.aad.msal4j.InteractiveRequestParameters parameters = com.microsoft.aad.msal4j.InteractiveRequestParameters
                .builder(new URI("http://localhost"))
                .scopes(Collections.singleton(GRAPH_SCOPE))
                .loginHint(userEmail)
                .prompt(promptMode)
                .systemBrowserOptions(browserOptions)
                .build();

        // Await the interactive login
        java.util.concurrent.CompletableFuture<com.microsoft.aad.msal4j.IAuthenticationResult> future = cachedPca.acquireToken(parameters);
        com.microsoft.aad.msal4j.IAuthenticationResult result;

        try {
            // Blocks the calling thread until the browser flow completes or fails.
            result = future.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new Exception("Authentication failed: " + e.getCause().getMessage(), e);
        } catch (InterruptedException e) {
            // Cancels the pending flow and restores the interrupt flag so callers further up still
            // see the interrupt.
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new java.util.concurrent.CancellationException("Browser authentication was cancelled by the user.");
        }
        
        // --- Strict Email Validation ---
        String loggedInEmail = result.account().username();
        // userEmail must not be null. The check ignores case and surrounding spaces in the typed
        // address, and it is skipped when the account has no username.
        if (loggedInEmail != null && !loggedInEmail.equalsIgnoreCase(userEmail.trim())) {
            throw new Exception("Authentication Failed: Account Mismatch!\n\n" +
                "You typed '" + userEmail + "' in the software, " +
                "but you logged into Microsoft as '" + loggedInEmail + "'.\n\n" +
                "Please click Stop and try again using the exact account you typed.");
        }

        // The home account ID has the form "<objectId>.<tenantId>"; keep the tenant part
        if (result.account() != null && result.account().homeAccountId() != null) {
            // For example, "<objectId>.<tenantId>" gives two parts and keeps the second. Any other
            // shape leaves the previous tenant ID unchanged.
            String[] parts = result.account().homeAccountId().split("\\.");
            if (parts.length == 2) {
                this.interactiveTenantId = parts[1];
                LogReportManager.getInstance().info("AUTH_INTERACTIVE", "Captured Customer Tenant ID: " + interactiveTenantId);
                System.out.println("[Auth] Captured Customer Tenant ID: " + interactiveTenantId);
            }
        }
        
        LogReportManager.getInstance().info("AUTH_INTERACTIVE", "Interactive login OK — user: " + result.account().username());
        // The account must be cached and the mode set here, because forceTokenRefresh picks its
        // path from lastAuthMode and needs cachedAccount for INTERACTIVE.
        this.cachedAccount = result.account();
        storeToken(result);
        lastAuthMode = AuthMode.INTERACTIVE;
        System.out.println("[Auth] Interactive login OK — user: " + result.account().username());
        return accessToken;
    }

    // -----------------------------------------------------------------------
    // App-Only Authentication (Client Credentials)
    // -----------------------------------------------------------------------

    /**
     * Authenticates using Client ID + Client Secret (no user interaction).
     *
     * @return The access token string
     */
    public String authenticateClientCredentials() throws Exception {
        // A blank tenant or "common" falls back to the tenant captured at interactive login.
        // Without that tenant, the call throws.
        String tId = config.getTenantId();
        
        // If we have a tenantId from interactive login, use it for App-Only too
        if (tId == null || tId.trim().isEmpty() || tId.equalsIgnoreCase("common")) {
            if (interactiveTenantId != null) {
                tId = interactiveTenantId;
            } else {
                throw new Office365AuthException("Tenant ID missing. Cannot perform App-Only auth.");
            }
        }
        
        String cSec;
        String clientId;
        
        // In admin mode, the UI values come first and the remote JSON fills any blanks. Otherwise
        // only the UI values are accepted.
        if (config.isAdminMode()) {
            cSec = config.getClientSecret();
            if (cSec == null || cSec.trim().isEmpty()) cSec = loadCredentialFromJson("client_secret");
            clientId = config.getClientId();
            if (clientId == null || clientId.trim().isEmpty()) clientId = loadCredentialFromJson("client_id");

            if (cSec == null || clientId == null) {
                throw new Office365AuthException("Admin auth failed: Missing Client ID or Secret in UI and JSON config.");
            }
        } else {
            cSec = config.getClientSecret();
            clientId = config.getClientId();
            if (cSec == null || cSec.trim().isEmpty()) throw new Office365AuthException("Security Error: Client Secret is missing. Please provide your Client Secret in the software UI.");
            if (clientId == null || clientId.trim().isEmpty()) throw new Office365AuthException("Security Error: Client ID is missing. Please provide your Client ID in the software UI.");
        }

        // App-Only auth uses the specific tenant authority
        String authority = LOGIN_BASE + "/" + tId;

        // Recreate CCA if the tenant changed
        if (cachedCca != null && !cachedCca.authority().contains(tId)) {
            // A cached app keeps the client ID and secret it was built with. Only a tenant change,
            // or forceTokenRefresh, rebuilds it with the current values.
            cachedCca = null;
        }

        if (cachedCca == null) {
            cachedCca = com.microsoft.aad.msal4j.ConfidentialClientApplication
                    .builder(clientId, com.microsoft.aad.msal4j.ClientCredentialFactory.createFromSecret(cSec))
                    .authority(authority)
                    .instanceDiscovery(INSTANCE_DISCOVERY)
                    .build();
        }

        com.microsoft.aad.msal4j.ClientCredentialParameters parameters = com.microsoft.aad.msal4j.ClientCredentialParameters
                .builder(Collections.singleton(GRAPH_SCOPE))
                .build();

        java.util.concurrent.CompletableFuture<com.microsoft.aad.msal4j.IAuthenticationResult> future = cachedCca
                .acquireToken(parameters);
        // join() blocks until the request finishes. On failure it throws an unchecked
        // CompletionException, and the stored token and mode stay as they were.
        com.microsoft.aad.msal4j.IAuthenticationResult result = future.join();

        storeToken(result);
        lastAuthMode = AuthMode.CLIENT_CREDENTIALS;
        LogReportManager.getInstance().info("AUTH_APP_ONLY",
                "Token Upgrade OK — mode: " + (config.isAdminMode() ? "Admin" : "ClientSecret"));
        return accessToken;
    }

    // -----------------------------------------------------------------------
    // Token Access & Auto-Refresh
    // -----------------------------------------------------------------------

    /**
     * Returns the current access token.
     * If the token is expired or expiring within EXPIRY_BUFFER_SECONDS,
     * silently re-authenticates first.
     *
     * @throws Office365AuthException if no token is available
     */
    public String getAccessToken() throws Office365AuthException {
        // Refresh only happens inside this getter; nothing refreshes the token in the background.
        if (accessToken == null) {
            throw new Office365AuthException("Not authenticated. Call authenticate first.");
        }
        if (isTokenExpiredOrExpiringSoon()) {
            try {
                LogReportManager.getInstance().info("AUTH_REFRESH", "Token is expiring soon. Triggering proactive refresh...");
                System.out.println("[Auth] Token is expiring soon. Triggering proactive refresh...");
                forceTokenRefresh();
            } catch (Exception e) {
                // If the refresh fails, the previous token is kept and returned while it has not
                // yet expired.
                LogReportManager.getInstance().error("AUTH_REFRESH", "Warning: proactive token refresh failed", e);
                System.err.println("[Auth] Warning: token refresh failed: " + e.getMessage());
                // If refresh fails and no valid token is left, throw
                if (accessToken == null || (tokenExpiresAt != null && !Instant.now().isBefore(tokenExpiresAt))) {
                    throw new Office365AuthException("Token expired and could not be refreshed: " + e.getMessage());
                }
            }
        }
        return accessToken;
    }

    /**
     * Forces a re-authentication to obtain a new token, regardless of expiry state.
     * For CLIENT_CREDENTIALS mode: rebuilds the client app and requests a new token.
     * For INTERACTIVE mode: acquires a token silently from the cache.
     */
    public void forceTokenRefresh() throws Exception {
        if (lastAuthMode == AuthMode.CLIENT_CREDENTIALS) {
            // Keep the old token so it can be restored if the refresh fails
            String savedToken = accessToken;
            Instant savedExpiry = tokenExpiresAt;
            // Dropping the cached app forces a new app with an empty token cache, so MSAL has to
            // issue a new token rather than return a cached one.
            cachedCca = null; // Force CCA rebuild
            accessToken = null;
            tokenExpiresAt = null;
            try {
                authenticateClientCredentials();
            } catch (Exception e) {
                // Restores the previous token and expiry so a failed refresh leaves the earlier
                // state in place.
                accessToken = savedToken;
                tokenExpiresAt = savedExpiry;
                throw e;
            }
        } else if (lastAuthMode == AuthMode.INTERACTIVE) {
            if (cachedPca == null || cachedAccount == null) {
                throw new Office365AuthException("Cannot refresh interactive token: missing cached application or account.");
            }
            System.out.println("[Auth] Attempting silent token refresh for interactive user...");
            com.microsoft.aad.msal4j.SilentParameters silentParameters;
            // Aims the refresh at the captured customer tenant instead of the "common" authority
            // the app was built with.
            if (interactiveTenantId != null && !interactiveTenantId.trim().isEmpty()) {
                // Pass the captured Tenant ID so the refresh targets that tenant
                silentParameters = com.microsoft.aad.msal4j.SilentParameters
                    .builder(Collections.singleton(GRAPH_SCOPE), cachedAccount)
                    .forceRefresh(true)
                    .tenant(interactiveTenantId)
                    .build();
            } else {
                silentParameters = com.microsoft.aad.msal4j.SilentParameters
                    .builder(Collections.singleton(GRAPH_SCOPE), cachedAccount)
                    .forceRefresh(true)
                    .build();
            }
                
            java.util.concurrent.CompletableFuture<com.microsoft.aad.msal4j.IAuthenticationResult> future = 
                cachedPca.acquireTokenSilently(silentParameters);
            // On failure this throws CompletionException before storeToken runs, so the old token
            // stays in place.
            com.microsoft.aad.msal4j.IAuthenticationResult result = future.join();
            storeToken(result);
            System.out.println("[Auth] Silent Token Refresh OK — expires at: " + tokenExpiresAt);
        } else {
            throw new Office365AuthException("Cannot refresh token: Unknown auth mode.");
        }
    }

    // -----------------------------------------------------------------------
    // Internal helpers
    // -----------------------------------------------------------------------

    private void storeToken(com.microsoft.aad.msal4j.IAuthenticationResult result) {
        this.accessToken = result.accessToken();
        // If no expiry is reported, the token is assumed to last one hour.
        if (result.expiresOnDate() != null) {
            this.tokenExpiresAt = result.expiresOnDate().toInstant();
        } else {
            // Default: assume 1 hour expiry if not specified
            this.tokenExpiresAt = Instant.now().plusSeconds(3600);
        }
    }

    private boolean isTokenExpiredOrExpiringSoon() {
        // An unknown expiry is treated as valid, so no refresh is triggered.
        if (tokenExpiresAt == null) return false; // Unknown expiry — assume valid
        // For example, a token expiring at 10:00:00 counts as expiring from 09:55:00 onward.
        return Instant.now().isAfter(tokenExpiresAt.minusSeconds(EXPIRY_BUFFER_SECONDS));
    }

    public static class Office365AuthException extends Exception {
        public Office365AuthException(String msg) { super(msg); }
        public Office365AuthException(String msg, Throwable cause) { super(msg, cause); }
    }
}
