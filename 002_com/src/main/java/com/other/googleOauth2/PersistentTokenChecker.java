package com.other.googleOauth2;

import com.google.api.client.auth.oauth2.Credential;
import com.other.ContextManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

/**
 * Debug aid that reports whether the refresh token changed between checks, storing only its
 * SHA-256 hash and never the token itself.
 */
public class PersistentTokenChecker {

    /**
     * Relative path, resolved against the process working directory and shared by every setup
     * subclass.
     */
    private static final String HASH_FILE = "refresh_token_hash.txt";

    /**
     * Compute SHA-256 hash of a string and return Base64 encoded result.
     */
    private static String hashToken(String token) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(token.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(digest);
    }

    /**
     * Load the last stored hash, or null if none exists.
     */
    private static String loadLastHash() {
        // Only the first line is read; a missing or unreadable file counts as no earlier hash.
        try (BufferedReader br = new BufferedReader(new FileReader(HASH_FILE))) {
            return br.readLine();
        } catch (IOException e) {
            return null; // file not present
        }
    }

    /**
     * Save the current hash to file.
     */
    private static void saveHash(String hash) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(HASH_FILE))) {
            bw.write(hash);
        } catch (IOException e) {
            System.err.println("Failed to save refresh token hash: " + e.getMessage());
        }
    }

    /**
     * Check if the refresh token has changed since the last stored hash and print the result.
     *
     * @param credential OAuth2 Credential from Google Auth Library
     */
    public static void checkRefreshToken(Credential credential)  {
        final Properties props = ContextManager.getGlobalProperties(0);
        // Runs only when the checkRefreshToken property exists, on top of the debugGoogleOauth2
        // setting the caller checks.
        if (props.get("checkRefreshToken") == null) {
            return;
        }
        try {
            String refreshToken = credential.getRefreshToken();
            if (refreshToken == null) {
                System.out.println("No refresh token available");
                return;
            }

            String hash = hashToken(refreshToken);
            String lastHash = loadLastHash();

            if (lastHash == null) {
                System.out.println("Initial refresh token hash stored: " + hash);
                saveHash(hash);
            } else if (!hash.equals(lastHash)) {
                System.out.println("Refresh token has changed! New hash: " + hash);
                saveHash(hash); // save the new hash
            } else {
                System.out.println("Refresh token unchanged.");
            }
        } catch (Exception e) {
             System.err.println("Error checking refresh token: " + e.getMessage());
        }
    }

}
