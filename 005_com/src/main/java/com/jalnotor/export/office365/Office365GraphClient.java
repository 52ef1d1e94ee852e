package com.jalnotor.export.office365;

import com.jalnotor.log.LogReportManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Office365GraphClient — performs Microsoft Graph REST API calls to import emails.
 *
 * Uses java.net.HttpURLConnection and java.net.http.HttpClient (no external HTTP library required).
 *
 * Graph API endpoint pattern:
 *   POST /v1.0/users/{upn}/mailFolders/{folderId}/messages/$value
 *   Content-Type: message/rfc822   (raw MIME)
 *
 * Fallback (if $value fails): Base64 MIME as text/plain via POST /v1.0/users/{upn}/messages
 */
public class Office365GraphClient {

    /** The Graph host, overridable by the system property o365.graph.url. */
    static final String GRAPH_ROOT = System.getProperty("o365.graph.url", "https://graph.microsoft.com");
    private static final String GRAPH_BASE = GRAPH_ROOT + "/v1.0";
    private final Office365AuthManager authManager;
    public boolean isSharedMailbox;
    // Session-level folder stamp — generated once at construction, shared across all calls
    private final String sessionFolderTimestamp = 
        new java.text.SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new java.util.Date());

    public Office365GraphClient(Office365AuthManager authManager) {
        this.authManager = authManager;
    }

    // ── Message Import ────────────────────────────────────────────────────────

    /**
     * Import a single RFC-2822 MIME message into the specified user's mailbox folder.
     *
     * <p>First the raw MIME is posted to the folder's {@code $value} endpoint. If that does
     * not return 201, the Base64-encoded MIME is posted to {@code /messages}, the message is
     * PATCHed to {@code isDraft: false, isRead: true} and then moved into the target folder.
     * Non-draft messages are additionally PATCHed to {@code isRead: true}.
     *
     * @param userUpn   The target user's email/UPN
     * @param folderId  The Graph folder ID to import into (e.g., "inbox", or a real Graph ID)
     * @param mimeBytes The complete RFC-2822 MIME message as UTF-8 bytes
     * @param isDraft   Whether the original PST message was a draft; drafts skip the final isRead PATCH
     * @return          The Graph message ID of the newly created message
     * @throws GraphException if the import fails
     */
    public String importMimeMessage(String userUpn,
                                     String folderId,
                                     byte[] mimeBytes,
                                     boolean isDraft) throws GraphException {

        // ── Step 1: POST MIME to $value endpoint ──────────────────────────
        String valueUrl = GRAPH_BASE + "/users/" + urlEncode(userUpn)
                        + "/mailFolders/" + urlEncode(folderId) + "/messages/$value";
        // Only this first step can fall back. The helpers wrap token, write and read failures as
        // GraphException, and those are rethrown at once. Only non-201 statuses and other
        // exceptions lead to the base64 path.
        try {
            HttpURLConnection valueConn = openConnection(valueUrl, "POST");
            valueConn.setRequestProperty("Content-Type", "message/rfc822");
            doPost(valueConn, mimeBytes);
            String valueResponse = readResponse(valueConn);
            // readResponse has already sent the request, so this returns the cached status.
            int valueStatus = valueConn.getResponseCode();

            if (valueStatus == 201) {
                String messageId = extractJsonString(valueResponse, "id");
                System.out.println("[O365] $value MIME import OK → folder: " + folderId);
                // A draft imported through $value keeps whatever read state the server gives it.
                // Only non-drafts are marked read.
                if (!isDraft) patchIsRead(userUpn, messageId);
                return messageId;
            }
            System.out.println("[O365] $value import returned HTTP " + valueStatus
                    + " — falling back to base64 approach");
        } catch (GraphException gex) {
            // Re-throw Graph errors immediately — no point falling back
            throw gex;
        } catch (Exception ex) {
            System.out.println("[O365] $value import exception: " + ex.getMessage()
                    + " — falling back to base64 approach");
        }

        // ── Step 2: Fallback — Base64 MIME as text/plain → patch → move ───
        byte[] base64Bytes = java.util.Base64.getEncoder().encode(mimeBytes);

        // No folder appears in this URL, so the message is created without a target folder and
        // moved into folderId afterwards. Base64 grows the body by 4/3: 30,000 bytes of MIME
        // become 40,000 bytes.
        String uploadUrl = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages";
        HttpURLConnection conn = openConnection(uploadUrl, "POST");
        conn.setRequestProperty("Content-Type", "text/plain");
        doPost(conn, base64Bytes);

        String response = readResponse(conn);
        int status = 0;
        // If the status cannot be read it stays 0, and the check below throws with "[0]". The same
        // pattern recurs in every method that reads the status this way.
        try { status = conn.getResponseCode(); } catch (IOException e1) { e1.printStackTrace(); }

        if (status != 201) {
            throw new GraphException("Failed to import message [" + status + "]: " + extractError(response));
        }

        String messageId = extractJsonString(response, "id");
        // Without an id there is nothing to patch or move, so this is fatal. The PATCH failures
        // that follow are not.
        if (messageId.isEmpty()) throw new GraphException("Created message has no ID in response.");
        // Clear the draft flag and mark as read, then move the message into the target folder.
        patchDraftAndReadFlags(userUpn, messageId);
        // The order matters. The flags are patched on the id returned by the create call, but the
        // move may return a different id, and only that id is patched afterwards and returned.
        // moveMessage keeps the old id when its response has none.
        String deliveredMessageId = moveMessage(userUpn, messageId, folderId);
        // For non-drafts isRead is set twice, before and after the move. Drafts on this path still
        // get isRead=true from the first PATCH.
        if (!isDraft) patchIsRead(userUpn, deliveredMessageId);

        return deliveredMessageId;
    }

    /** Patches a message to force isDraft=false and isRead=true */
    private void patchDraftAndReadFlags(String userUpn, String messageId) {
        // Failures never propagate. A missing id returns at once, and HTTP or I/O errors are only
        // printed, so the import carries on with the message possibly still a draft.
        if (messageId == null || messageId.isEmpty()) return;
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId);
        String patchJson = "{\"isRead\":true, \"isDraft\":false}";
        try {
            // A new HttpClient is built per call, and the bearer header is added by hand here
            // because openConnection is not used.
            java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
            java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                .uri(java.net.URI.create(url))
                .header("Authorization", "Bearer " + authManager.getAccessToken())
                .header("Content-Type", "application/json")
                .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(patchJson))
                .build();
            java.net.http.HttpResponse<String> resp = client.send(
                request, java.net.http.HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                System.err.println("[O365] Draft-clear PATCH failed [" + resp.statusCode() + "]: " + resp.body());
            }
        } catch (Exception e) {
            System.err.println("[O365] Draft-clear PATCH exception: " + e.getMessage());
        }
    }

    /**
     * PATCHes a message to mark it as read.
     * Called after importing a non-draft message.
     * Failure is non-fatal — a warning is printed, but the import is still considered successful.
     */
    private void patchIsRead(String userUpn, String messageId) {
        // A null or empty id skips the PATCH silently. This happens when the $value response
        // carried no "id".
        if (messageId == null || messageId.isEmpty()) return;
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId);
        try {
            java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
            java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                .uri(java.net.URI.create(url))
                .header("Authorization", "Bearer " + authManager.getAccessToken())
                .header("Content-Type", "application/json")
                .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(
                    "{\"isRead\":true}"))
                .build();
            java.net.http.HttpResponse<String> resp = client.send(
                request, java.net.http.HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                System.err.println("[O365] isRead PATCH failed [" + resp.statusCode() + "]: " + resp.body());
            }
        } catch (Exception e) {
            System.err.println("[O365] isRead PATCH exception: " + e.getMessage());
        }
    }

    /**
     * PATCHes a message to mark it as received (not draft) and read.
     */
    private void patchMessageToReceived(String userUpn, String messageId) {
        if (messageId == null || messageId.isEmpty()) return;
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId);
        String patchJson = "{\"isRead\":true, \"isDraft\":false}";
        try {
            java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
            java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                .uri(java.net.URI.create(url))
                .header("Authorization", "Bearer " + authManager.getAccessToken())
                .header("Content-Type", "application/json")
                .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(patchJson))
                .build();
            java.net.http.HttpResponse<String> resp = client.send(
                request, java.net.http.HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                System.err.println("[O365] isDraft/isRead PATCH failed [" + resp.statusCode() + "]: " + resp.body());
            }
        } catch (Exception e) {
            System.err.println("[O365] isDraft/isRead PATCH exception: " + e.getMessage());
        }
    }

    /**
     * Import a message from a JSON payload (alternative to MIME — lower fidelity).
     * Use when importMimeMessage cannot be used.
     */
    public String importJsonMessage(String userUpn, String folderId, String jsonBody)
            throws GraphException {

        // Posts straight into the folder. Unlike importMimeMessage, there is no fallback and no
        // draft or read PATCH afterwards.
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn)
                   + "/mailFolders/" + urlEncode(folderId) + "/messages";

        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, jsonBody.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e1) { e1.printStackTrace(); }

        if (status != 201) {
            throw new GraphException("Failed to import JSON message [" + status + "]: " + extractError(response));
        }

        String messageId = extractJsonString(response, "id");
        if (messageId.isEmpty()) {
            throw new GraphException("Created message has no ID in response.");
        }
        return messageId;
    }

    private String moveMessage(String userUpn, String messageId, String destinationFolderId) throws GraphException {
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId) + "/move";
        String body = "{\"destinationId\":\"" + escapeJson(destinationFolderId) + "\"}";

        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, body.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }
        // Both 200 and 201 are accepted from the move call.
        if (status != 201 && status != 200) {
            throw new GraphException("Failed to move message to folder " + destinationFolderId + " [" + status + "]: " + extractError(response));
        }

        String newId = extractJsonString(response, "id");
        // The id in the move response takes precedence, for example when the moved copy carries a
        // new id. An absent id keeps the caller's id.
        return newId.isEmpty() ? messageId : newId;
    }

    /**
     * PATCHes a message to mark it as read.
     * First tries isRead=true together with the single-value extended property
     * PR_MESSAGE_FLAGS (0x0E07) = 1; if that fails, retries with isRead=true only.
     * Fails gracefully if the second PATCH attempt also fails.
     */
    private void patchMessageFlags(String userUpn, String messageId) {
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId);
        String primaryPatch = "{\"isRead\":true,\"singleValueExtendedProperties\":[{\"id\":\"Integer 0x0E07\",\"value\":\"1\"}]}";
        String fallbackPatch = "{\"isRead\":true}";

        try {
            java.net.http.HttpClient client = java.net.http.HttpClient.newHttpClient();
            java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                    .uri(java.net.URI.create(url))
                    .header("Authorization", "Bearer " + authManager.getAccessToken())
                    .header("Content-Type", "application/json")
                    .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(primaryPatch))
                    .build();
            java.net.http.HttpResponse<String> response = client.send(request, java.net.http.HttpResponse.BodyHandlers.ofString());
            // Only 200 counts as success. Any other status triggers the plain isRead PATCH; only
            // the outcome of that retry is reported.
            if (response.statusCode() == 200) return;

            System.err.println("[O365] Warning: extended-property PATCH failed [" + response.statusCode() + "]: " + response.body() + " — retrying with simple PATCH");

            java.net.http.HttpRequest fallback = java.net.http.HttpRequest.newBuilder()
                    .uri(java.net.URI.create(url))
                    .header("Authorization", "Bearer " + authManager.getAccessToken())
                    .header("Content-Type", "application/json")
                    .method("PATCH", java.net.http.HttpRequest.BodyPublishers.ofString(fallbackPatch))
                    .build();
            java.net.http.HttpResponse<String> fallbackResponse = client.send(fallback, java.net.http.HttpResponse.BodyHandlers.ofString());
            if (fallbackResponse.statusCode() != 200) {
                System.err.println("[O365] Warning: simple PATCH also failed [" + fallbackResponse.statusCode() + "]: " + fallbackResponse.body() + " — message may remain as draft in Office 365.");
            }
        } catch (Exception e) {
            System.err.println("[O365] Warning: patchMessageFlags exception: " + e.getMessage() + " — message may remain as draft.");
        }
    }

    // ── Folder Management ─────────────────────────────────────────────────────

    /**
     * Ensure a mail folder path exists in the user's mailbox.
     * Creates all levels as needed.  Safe to call multiple times (idempotent).
     *
     * @param userUpn        The target user's UPN
     * @param folderPath     PST folder path relative to root (e.g., "Inbox/Project A")
     * @param parentFolderId Starting parent folder ID ("inbox", "drafts", "sentitems", etc.)
     *                       Pass null to start from the mailbox root.
     * @return The deepest folder's Graph ID
     */
    public String ensureFolder(String userUpn, String folderPath, String parentFolderId)
            throws GraphException {

        // An empty or blank path means the inbox, and parentFolderId is ignored in that case.
        if (folderPath == null || folderPath.trim().isEmpty()) {
            return "inbox";
        }

        String[] parts = folderPath.split("/");
        String currentParent = (parentFolderId != null) ? parentFolderId : null;

        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            currentParent = ensureSingleFolder(userUpn, part.trim(), currentParent);
        }

        // If every segment was blank and no parent was given, the result is "inbox"; with a
        // parent, it is that parent unchanged. For example, "Inbox//Project A/" with parent null
        // looks up Inbox among the top-level folders, then Project A under it.
        return (currentParent != null) ? currentParent : "inbox";
    }

    private String ensureSingleFolder(String userUpn, String displayName, String parentId)
            throws GraphException {

        // Try to find existing folder by display name
        String existingId = findFolderByName(userUpn, displayName, parentId);
        // Any non-200 from the lookup also returns null, so that case leads to a create attempt as
        // well.
        if (existingId != null) return existingId;

        // Not found — create it
        return createMailFolder(userUpn, displayName, parentId);
    }

    public String findFolderByName(String userUpn, String displayName, String parentId)
            throws GraphException {

        String endpoint;
        // Both null and "msgfolderroot" search the top-level folders. Any other id searches only
        // that folder's direct children, so a name is never matched more than one level down.
        if (parentId == null || parentId.equalsIgnoreCase("msgfolderroot")) {
            endpoint = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/mailFolders";
        } else {
            endpoint = GRAPH_BASE + "/users/" + urlEncode(userUpn)
                     + "/mailFolders/" + urlEncode(parentId) + "/childFolders";
        }

        // Single quotes inside an OData string literal are escaped by doubling them
        String odataName = (displayName != null) ? displayName.replace("'", "''") : null;
        // The quotes around the literal are sent pre-encoded as %27, and the name goes through
        // urlEncode. For example, O'Brien is sent as O%27%27Brien, and "Project A" is sent as
        // Project+A.
        endpoint += "?$filter=displayName%20eq%20%27" + urlEncode(odataName) + "%27"
                  + "&$select=id,displayName";

        HttpURLConnection conn = openConnection(endpoint, "GET");
        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e1) { e1.printStackTrace(); }

        // Non-200 is reported as "not found" (null), not as an error.
        if (status != 200) return null;

        // Parse the first "id" value from the response
        return extractFirstValueId(response);
    }

    // ── Attachment Helpers ─────────────────────────────────────────────────────

    /**
     * Add an attachment to a message.
     * Attachments over 30 MB are saved to local disk and replaced by a notice text file;
     * attachments of 3 MB or more are uploaded in chunks through an upload session.
     *
     * @param userUpn      Target user
     * @param messageId    The message to attach to
     * @param emailSubject Subject of the message, used for the local folder name of oversized attachments
     * @param fileName     Attachment file name
     * @param mimeType     MIME type string
     * @param data         Raw attachment bytes
     */
    public void addAttachment(String userUpn, String messageId, String emailSubject, String fileName, String mimeType, byte[] data) throws GraphException {
        // Null or empty data uploads nothing and raises no error, so no attachment appears on the
        // message.
        if (data == null || data.length == 0) return;
        
        // 31,457,280 bytes = 30 × 1024 × 1024. Only sizes strictly above this go to disk; a file
        // of exactly 30 MiB is still uploaded through a session.
        final int LARGE_ATTACHMENT_LIMIT = 31457280; // 30 MB limit
        
        if (data.length > LARGE_ATTACHMENT_LIMIT) {
            System.out.println("[O365] Intercepted oversized attachment (>30MB): " + fileName + ". Saving locally...");
            
            // If saving fails, the returned text is an error message rather than a path, and that
            // text is written into the notice in place of the location.
            String localPath = saveLargeAttachmentLocally(userUpn, emailSubject, fileName, data);
            
            // 1. Log to Report Manager
            LogReportManager.getInstance().info("LARGE_ATTACHMENT_SAVED", 
                    "Attachment '" + fileName + "' was >30MB. Safely extracted to local disk: " + localPath);
            
            // 2. Replace the large attachment with a tiny notice text file
            String stubMessage = "The original attachment '" + fileName + "' was too large to migrate to Office 365.\n\n" +
                                 "It has been safely extracted and saved to your local computer at the following location:\n" + 
                                 localPath;
            // From here on, fileName, mimeType and data describe the notice file. It is only a few
            // hundred bytes, so it takes the inline path below.
            fileName = fileName + "_Notice.txt";
            mimeType = "text/plain";
            data = stubMessage.getBytes(StandardCharsets.UTF_8);
        }

        // 3,145,728 bytes = 3 × 1024 × 1024. A file of exactly 3 MiB already goes through the
        // upload session; the inline path only sees smaller data.
        final int SIMPLE_UPLOAD_LIMIT = 3145728; // 3 MB limit

        // Files of 3 MB or more are uploaded in chunks through an upload session
        if (data.length >= SIMPLE_UPLOAD_LIMIT) {
            try {
                String safeFileName = escapeJson(fileName != null && !fileName.isEmpty() ? fileName : "attachment");

                String sessionUrl = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId) + "/attachments/createUploadSession";
                // The size declared here must match the total in every Content-Range header sent
                // below.
                String sessionPayload = "{\"AttachmentItem\": {\"attachmentType\": \"file\",\"name\": \"" + safeFileName + "\",\"size\": " + data.length + "}}";

                HttpURLConnection sessionConn = openConnection(sessionUrl, "POST");
                sessionConn.setRequestProperty("Content-Type", "application/json");
                doPost(sessionConn, sessionPayload.getBytes(StandardCharsets.UTF_8));

                int sessionStatus = sessionConn.getResponseCode();
                String sessionResponse = readResponse(sessionConn);

                if (sessionStatus == 200 || sessionStatus == 201) {
                    // The uploadUrl is read by regex from the raw session response. If it is
                    // missing, the method throws rather than falling back to the inline upload.
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"uploadUrl\"\\s*:\\s*\"([^\"]+)\"").matcher(sessionResponse);
                    if (m.find()) {
                        String uploadUrl = m.group(1);
                        // 3,276,800 bytes is 10 × 327,680 (320 KiB), so every chunk except the
                        // last is a whole multiple of 320 KiB. A 7,000,000-byte file goes up as
                        // 3,276,800 + 3,276,800 + 446,400.
                        int chunkSize = 3276800; 
                        int totalLength = data.length;
                        int offset = 0;
                        
                        // A throttled chunk is retried at most 20 times in a row. Without a
                        // numeric Retry-After, the wait starts at 10 s and doubles per retry up to
                        // 120 s: 10, 20, 40, 80, 120, 120 and so on.
                        int maxChunkRetries = 20; 
                        int chunkRetryCount = 0;
                        int currentBackoffSeconds = 10;
                        
                        // Files over 10,485,760 bytes (10 MiB) get a one-second pause between
                        // chunks. Smaller files go back-to-back until a throttle raises the pause.
                        long interChunkDelayMs = totalLength > 10485760 ? 1000L : 0L;

                        while (offset < totalLength) {
                            // Stop the upload immediately if the worker thread has been interrupted
                            if (Thread.currentThread().isInterrupted()) {
                                // The catch at the end of this block wraps this exception, so
                                // callers receive a GraphException whose cause is the
                                // CancellationException.
                                throw new java.util.concurrent.CancellationException("Large attachment upload cancelled by user.");
                            }

                            int currentChunkSize = Math.min(chunkSize, totalLength - offset);
                            byte[] chunk = new byte[currentChunkSize];
                            System.arraycopy(data, offset, chunk, 0, currentChunkSize);

                            // Chunks go straight to the session uploadUrl. They carry no
                            // Authorization header and none of the timeouts that openConnection
                            // sets.
                            HttpURLConnection chunkConn = (HttpURLConnection) new URL(uploadUrl).openConnection();
                            chunkConn.setRequestMethod("PUT");
                            // Content-Range is inclusive on both ends. For a 7,000,000-byte file,
                            // the second chunk (offset 3,276,800, size 3,276,800) sends "bytes
                            // 3276800-6553599/7000000". The total must equal the size declared in
                            // the session payload.
                            String contentRange = "bytes " + offset + "-" + (offset + currentChunkSize - 1) + "/" + totalLength;
                            chunkConn.setRequestProperty("Content-Range", contentRange);
                            chunkConn.setRequestProperty("Content-Length", String.valueOf(currentChunkSize));
                            chunkConn.setDoOutput(true);

                            try (OutputStream os = chunkConn.getOutputStream()) {
                                os.write(chunk);
                                os.flush();
                            } catch (Exception ignored) { }

                            // These defaults apply when getResponseCode throws. 500 is not in the
                            // retry set, so unless the exception text contains "throttled", such a
                            // chunk ends the upload with a GraphException.
                            int chunkStatus = 500;
                            String chunkError = "Unknown network error";
                            int retryAfterSeconds = -1;

                            try {
                                chunkStatus = chunkConn.getResponseCode();

                                String retryHeader = chunkConn.getHeaderField("Retry-After");
                                if (retryHeader != null) {
                                    // Only a whole number of seconds is accepted. Any other
                                    // Retry-After form leaves -1, and the current backoff value is
                                    // used instead.
                                    try { retryAfterSeconds = Integer.parseInt(retryHeader); } catch (Exception ignored) {}
                                }

                                if (chunkStatus >= 400) {
                                    java.io.InputStream es = chunkConn.getErrorStream();
                                    if (es != null) {
                                        try (java.util.Scanner s = new java.util.Scanner(es, "UTF-8").useDelimiter("\\A")) {
                                            chunkError = s.hasNext() ? s.next() : chunkError;
                                        } catch (Exception ignored) {}
                                    }
                                } else {
                                    // On success, drain the response body so the connection can be reused
                                    java.io.InputStream is = chunkConn.getInputStream();
                                    if (is != null) {
                                        try (java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A")) {
                                            if (s.hasNext()) s.next(); // Drain
                                        } catch (Exception ignored) {}
                                    }
                                }
                            } catch (Exception ex) {
                                chunkError = ex.getMessage();
                            }

                            // 429, 503, 504 and any error text containing "throttled" are retried
                            // at the same offset. Once 20 consecutive retries are used up, the
                            // chunk falls through to the status check below and throws.
                            if (chunkStatus == 429 || chunkStatus == 503 || chunkStatus == 504 || chunkError.toLowerCase().contains("throttled")) {
                                if (chunkRetryCount < maxChunkRetries) {
                                    int waitTime = retryAfterSeconds > 0 ? retryAfterSeconds : currentBackoffSeconds;
                                    String resumeMsg = "Throttled by Microsoft Graph. Pausing chunk upload at offset " + offset + " for " + waitTime + " seconds. Error: " + chunkError;
                                    LogReportManager.getInstance().warn("GRAPH_ATTACHMENT", resumeMsg);
                                    System.out.println("⏳ Throttled by Microsoft Graph. Pausing chunk upload at offset " + offset + " for " + waitTime + " seconds...");

                                    // An interrupt during the wait restores the interrupt flag
                                    // and cancels the upload. The catch at the end of this block
                                    // wraps the cancellation as a GraphException.
                                    try { Thread.sleep(waitTime * 1000L); } 
                                    catch (InterruptedException e) { 
                                        Thread.currentThread().interrupt(); // Preserve interruption status
                                        throw new java.util.concurrent.CancellationException("Large attachment upload cancelled by user.");
                                    }
                                    
                                    currentBackoffSeconds = Math.min(120, currentBackoffSeconds * 2);
                                    chunkRetryCount++;
                                    // After any throttle, the pause between the remaining chunks
                                    // of this file is at least 2.5 s.
                                    interChunkDelayMs = Math.max(interChunkDelayMs, 2500L);
                                    continue; 
                                }
                            }

                            LogReportManager.getInstance().info("GRAPH_ATTACHMENT", "Large Attachment uploaded successfully: " + fileName + " (" + data.length + " bytes)");
                            
                            // Only 200, 201 and 202 count as an accepted chunk. Every other status
                            // throws, including a throttle status once its retries are spent.
                            if (chunkStatus != 200 && chunkStatus != 201 && chunkStatus != 202) {
                                throw new GraphException("Chunk upload failed for '" + fileName + "' at offset " + offset + " [" + chunkStatus + "]: " + chunkError);
                            }
                            
                            offset += currentChunkSize;
                            // The counters reset after each accepted chunk, so the 20-retry cap
                            // and the backoff apply per chunk, not per file.
                            chunkRetryCount = 0;
                            currentBackoffSeconds = 10;
                            
                            if (offset < totalLength && interChunkDelayMs > 0) {
                                try { Thread.sleep(interChunkDelayMs); } 
                                catch (InterruptedException e) { Thread.currentThread().interrupt(); throw new java.util.concurrent.CancellationException("Large attachment upload cancelled by user."); }
                            }
                        }
                        System.out.println("[O365] Large Attachment uploaded: " + fileName + " (" + data.length + " bytes)");
                        return;
                    } else {
                        throw new GraphException("No uploadUrl returned from Graph API for large attachment: " + fileName);
                    }
                } else {
                    throw new GraphException("Failed to create upload session for '" + fileName + "' [" + sessionStatus + "]: " + extractError(sessionResponse));
                }
            } catch (Exception e) {
                // A GraphException raised inside the block passes through unchanged. Any other
                // exception, including the cancellation above, is wrapped with the file name.
                if (e instanceof GraphException) throw (GraphException) e;
                throw new GraphException("Failed to upload large attachment '" + fileName + "': " + e.getMessage(), e);
            }
        }

        // --- SMALL ATTACHMENT LOGIC (< 3MB) ---
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/messages/" + urlEncode(messageId) + "/attachments";

        // The inline body carries base64, about 4/3 of the raw size. A 3,000,000-byte file becomes
        // 4,000,000 characters of contentBytes.
        String base64Content = java.util.Base64.getEncoder().encodeToString(data);
        String safeFileName = escapeJson(fileName != null && !fileName.isEmpty() ? fileName : "attachment");
        String safeMimeType = escapeJson(mimeType != null && !mimeType.isEmpty() ? mimeType : "application/octet-stream");

        String body = "{\"@odata.type\":\"#microsoft.graph.fileAttachment\","
                + "\"name\":\"" + safeFileName + "\","
                + "\"contentType\":\"" + safeMimeType + "\","
                + "\"contentBytes\":\"" + base64Content + "\"}";

        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        // A failed write is only printed here. The response read or the 201 check below then
        // raises the GraphException.
        try {
            doPost(conn, body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e1) { e1.printStackTrace(); }

        if (status != 201) {
            throw new GraphException("Failed to add attachment '" + fileName + "' [" + status + "]: " + extractError(response));
        }

        System.out.println("[O365] Attachment uploaded: " + fileName + " (" + data.length + " bytes)");
    }

    /**
     * Writes under ~/Downloads/Migrated_Large_Attachments_<session stamp>/<UPN>/<subject>/ and
     * returns the absolute path. It never throws: on failure it returns text starting with "Failed
     * to save locally." instead.
     */
    private String saveLargeAttachmentLocally(String userUpn, String emailSubject, String fileName, byte[] data) {
        try {
            // 1. Sanitize the Email Subject for use as a folder name
            String safeSubject = (emailSubject != null && !emailSubject.trim().isEmpty()) ? emailSubject : "No_Subject";
            // Remove invalid filesystem characters like < > : " / \ | ? * and line breaks
            safeSubject = safeSubject.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();
            // Windows dislikes folder names ending in a period or space (e.g., "Q1.")
            safeSubject = safeSubject.replaceAll("[. ]+$", "");
            // Truncate long subjects to stay within Windows path length limits
            if (safeSubject.length() > 50) {
                // The trim removes a space left at the 50-character cut.
                safeSubject = safeSubject.substring(0, 50).trim();
            }

            // 2. Sanitize the File Name
            String safeFileName = (fileName != null && !fileName.trim().isEmpty()) ? fileName : "attachment";
            safeFileName = safeFileName.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_").trim();

            // 3. Define the Override Path: Downloads -> Migrated_Large_Attachments_DATE -> user_email -> Email_Subject
            String rootFolderName = "Migrated_Large_Attachments_" + sessionFolderTimestamp;
            // All oversized attachments from one client instance share one root folder, because
            // sessionFolderTimestamp is fixed when the client is built.
            String userHome = System.getProperty("user.home");
            java.io.File destFolder = new java.io.File(userHome, "Downloads" + java.io.File.separator + rootFolderName 
                + java.io.File.separator + userUpn.replaceAll("[^a-zA-Z0-9.-]", "_") 
                + java.io.File.separator + safeSubject);

            // Ensure the nested folder structure exists
            if (!destFolder.exists()) {
                // The result of mkdirs is not checked. If the folders cannot be made, the write
                // below fails and the error text is returned.
                destFolder.mkdirs();
            }

            // 4. Handle file name collisions (if Report.pdf already exists in this subject folder)
            java.io.File destFile = new java.io.File(destFolder, safeFileName);
            int count = 1;
            while (destFile.exists()) {
                String nameWithoutExt = safeFileName;
                String ext = "";
                int dotIdx = safeFileName.lastIndexOf('.');
                // dotIdx > 0 means a leading dot is not an extension. Report.pdf gives
                // Report_1.pdf, Report_2.pdf and so on, while .profile gives .profile_1.
                if (dotIdx > 0) {
                    nameWithoutExt = safeFileName.substring(0, dotIdx);
                    ext = safeFileName.substring(dotIdx);
                }
                // Each candidate is built from safeFileName, not from the previous candidate, so
                // suffixes never stack: the next name is Report_2.pdf, not Report_1_2.pdf.
                destFile = new java.io.File(destFolder, nameWithoutExt + "_" + count + ext);
                count++;
            }

            // 5. Write the raw bytes to the hard drive
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(destFile)) {
                fos.write(data);
            }
            
            return destFile.getAbsolutePath();
            
        } catch (Exception e) {
            System.err.println("Failed to save large attachment locally: " + e.getMessage());
            return "Failed to save locally. Error: " + e.getMessage();
        }
    }

    // ── Folder Creation ───────────────────────────────────────────────────────

    public String createMailFolder(String userUpn, String displayName, String parentId)
            throws GraphException {

        String endpoint;
        if (parentId == null || parentId.equalsIgnoreCase("msgfolderroot")) {
            endpoint = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/mailFolders";
        } else {
            endpoint = GRAPH_BASE + "/users/" + urlEncode(userUpn)
                     + "/mailFolders/" + urlEncode(parentId) + "/childFolders";
        }

        String body = "{\"displayName\":\"" + escapeJson(displayName) + "\"}";
        HttpURLConnection conn = openConnection(endpoint, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, body.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

        if (status != 201) {
            throw new GraphException("Failed to create folder '" + displayName + "' [" + status + "]: "
                    + extractError(response));
        }

        String id = extractJsonString(response, "id");
        if (id.isEmpty()) {
            throw new GraphException("Created folder has no ID in response.");
        }
        return id;
    }

    // ── Contacts ─────────────────────────────────────────────────────────────

    /**
     * Create a contact in the specified user's mailbox.
     * POST /users/{upn}/contacts
     */
    public String createContact(String userUpn, String contactJson) throws GraphException {
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/contacts";
        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, contactJson.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }
        if (status != 201) {
            throw new GraphException("Failed to create contact [" + status + "]: " + extractError(response));
        }
        // A response without an id returns an empty string and raises no error, unlike the folder
        // and calendar calls.
        return extractJsonString(response, "id");
    }

    // ── Calendar Events ───────────────────────────────────────────────────────

    /**
     * Create a calendar event in the specified calendar.
     *
     * <p>Calendar targeting:
     * <ul>
     *   <li>Named calendar (e.g. "Holidays") — events routed via
     *       {@code /users/{upn}/calendars/{id}/events}.</li>
     *   <li>Default / blank calendar — events go to {@code /users/{upn}/events}.</li>
     * </ul>
     *
     * @param userUpn      target mailbox UPN
     * @param calendarId   named-calendar ID obtained from {@link #ensureCalendar}, or
     *                     {@code null}/blank for the default calendar
     * @param eventJson    Graph-format event JSON
     * @return the ID of the newly created event
     * @throws GraphException on HTTP error from Graph
     */
    public String createCalendarEvent(String userUpn, String calendarId,
                                       String eventJson) throws GraphException {
        // A null or empty calendarId routes to the default calendar. The log line below then
        // prints "null" or an empty name.
        String url = (calendarId != null && !calendarId.isEmpty())
            ? GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/calendars/"
                         + urlEncode(calendarId) + "/events"
            : GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/events";

        byte[] body = eventJson.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, body);

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }
        if (status != 201) {
            throw new GraphException("Failed to create calendar event [" + status + "]: " + extractError(response));
        }
        String eventId = extractJsonString(response, "id");
        if (eventId.isEmpty()) throw new GraphException("Created calendar event has no ID in response.");
        System.out.println("[O365] Event created in calendar '" + calendarId + "': " + eventId);
        return eventId;
    }

    // ── Tasks (Microsoft To Do) ───────────────────────────────────────────────

    // Cache the To Do list ID — listing lists on every task adds a wasteful round-trip
    private String cachedDefaultTaskListId = null;
    
    // Circuit Breaker: set after a 401/403 from the To Do lists endpoint
    private boolean isTaskAccessDenied = false; 

    /**
     * Creates a task in Microsoft To Do.
     */
    public String createTask(String userUpn, String taskJson) throws GraphException {
        // Fetch the list ID once and reuse it from the cache
        String listId = getDefaultTaskListId(userUpn);
        
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/todo/lists/" + urlEncode(listId) + "/tasks";

        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, taskJson.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

        if (status != 201) {
            throw new GraphException("Failed to create task [" + status + "]: " + extractError(response));
        }
        // A response without an id returns an empty string and raises no error.
        return extractJsonString(response, "id");
    }

    /** Returns the string value of a JSON claim, or "(not present)". */
    private static String extractClaim(String json, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        // Only string claims match. An absent claim, or one that is not a quoted string, gives
        // "(not present)".
        return m.find() ? m.group(1) : "(not present)";
    }

    /**
     * Diagnostic: decodes the access token and logs its identity claims and all
     * Application roles present in it.
     * Never throws — purely informational.
     * Also prints the appid (Client ID) from the token so the user can cross-check
     * that the token is being issued for the correct Azure AD App Registration.
     */
    private List<String> decodeTokenRoles() {
        try {
            String token = authManager.getAccessToken();
            // parts[1] is the payload. The token is only read here, not verified.
            String[] parts = token.split("\\.");
            if (parts.length < 2) return Collections.emptyList();
            String b64 = parts[1];
            // The JWT payload is base64url without padding. This adds '=' to reach a multiple of
            // 4: length 10 gets "==", 11 gets "=", and 12 gets none. Length 9 gets "===", which
            // the decoder rejects, and the method returns an empty list.
            b64 = b64 + "====".substring(0, (4 - b64.length() % 4) % 4);
            String payload = new String(java.util.Base64.getUrlDecoder().decode(b64),
                                        StandardCharsets.UTF_8);
            // ── Extract identity claims ───────────────────────────────────────────
            // 'appid' = Client ID the app used to authenticate
            // 'tid'   = Tenant ID in the token
            // 'app_displayname' = human name the portal shows for this app
            String appId   = extractClaim(payload, "appid");
            String tenantId= extractClaim(payload, "tid");
            String appName = extractClaim(payload, "app_displayname");
            System.out.println("=============================================================");
            System.out.println("[O365-TOKEN] \u2500\u2500 TOKEN IDENTITY \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            System.out.println("[O365-TOKEN]  appid (Client ID in token) : " + appId);
            System.out.println("[O365-TOKEN]  tid   (Tenant ID in token) : " + tenantId);
            System.out.println("[O365-TOKEN]  app_displayname            : " + appName);
            System.out.println("[O365-TOKEN] \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
            System.out.println("[O365-TOKEN]  ACTION: In Azure AD portal, open App registrations");
            System.out.println("[O365-TOKEN]  and confirm the app with this exact appid has");
            System.out.println("[O365-TOKEN]  Tasks.ReadWrite.All granted. If the appid above");
            System.out.println("[O365-TOKEN]  does not match your portal app, you added the");
            System.out.println("[O365-TOKEN]  permission to a DIFFERENT app registration.");
            System.out.println("=============================================================");
            // ── Extract roles array ───────────────────────────────────────────────
            List<String> roles = new ArrayList<>();
            java.util.regex.Matcher arr = java.util.regex.Pattern
                .compile("\"roles\"\\s*:\\s*\\[([^\\]]*?)\\]").matcher(payload);
            if (arr.find()) {
                java.util.regex.Matcher item = java.util.regex.Pattern
                    .compile("\"([^\"]+)\"").matcher(arr.group(1));
                while (item.find()) roles.add(item.group(1));
            }
            System.out.println("[O365-TOKEN]  Roles (Application permissions): " + roles);
            System.out.println("=============================================================");
            return roles;
        } catch (Exception e) {
            System.err.println("[O365-TOKEN] Could not decode JWT: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private String getDefaultTaskListId(String userUpn) throws GraphException {
        // Circuit breaker: skip the API call entirely if we already know auth failed
        if (isTaskAccessDenied) {
            // This message says 401 for both the 401 and the 403 case that set the flag.
            throw new GraphException("Task migration aborted for this user: 401 Unauthorized. "
                + "(Missing Tasks.ReadWrite.All Application permission, Admin Consent, or M365 licence).");
        }

        // The cached list id and the denial flag are not keyed by user. After the first mailbox
        // they apply to every user of this client until clearCache() runs.
        if (cachedDefaultTaskListId != null) return cachedDefaultTaskListId;

        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/todo/lists";
        HttpURLConnection conn = openConnection(url, "GET");
        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

        // Catch both 401 (Unauthorized) and 403 (Forbidden) here
        if (status == 401 || status == 403) {
            // Trip the circuit breaker so we don't spam the API for every subsequent task
            isTaskAccessDenied = true;

            // Decode the token to surface the roles actually present — helps tell a
            // missing permission apart from a missing licence
            List<String> roles = decodeTokenRoles();
            // Any role containing "tasks", in any case, counts. This only chooses which diagnosis
            // text is shown.
            boolean hasTasksRole = roles.stream().anyMatch(r -> r.toLowerCase().contains("tasks"));

            // Extract the token's appid so the error message tells you exactly which app
            // the auth manager used
            String tokenAppId = "(see console log)";
            try {
                String tok = authManager.getAccessToken();
                String[] tp = tok.split("\\.");
                if (tp.length >= 2) {
                    String b = tp[1];
                    b = b + "====".substring(0, (4 - b.length() % 4) % 4);
                    String pl = new String(java.util.Base64.getUrlDecoder().decode(b),
                                          StandardCharsets.UTF_8);
                    tokenAppId = extractClaim(pl, "appid");
                }
            } catch (Exception ignored) {}

            String diagnosis;
            if (roles.isEmpty()) {
                // An empty list covers both a token that could not be decoded and a token with no
                // roles claim.
                diagnosis = "Could not decode token. Check console for [O365-TOKEN] lines.";
            } else if (hasTasksRole) {
                diagnosis = "Tasks permission IS in token " + roles + ". This is a LICENCE issue: "
                          + "mailbox '" + userUpn + "' has no Exchange Online / M365 licence "
                          + "that includes To Do. Assign a licence in the Microsoft 365 admin "
                          + "centre and retry.";
            } else {
                diagnosis = "Tasks.ReadWrite.All is NOT in the token. Token roles: " + roles
                          + ". IMPORTANT — Token appid (Client ID): " + tokenAppId
                          + ". Open Azure AD portal -> App registrations and find the app with "
                          + "EXACTLY this Client ID. Confirm Tasks.ReadWrite.All is listed there "
                          + "as Type=Application with a green Granted tick. If that app ID does "
                          + "not match the one you configured permissions for, you added the "
                          + "permission to the wrong App Registration.";
            }

            throw new GraphException("Failed to fetch To Do task lists [" + status + "]: " + diagnosis);
        }

        if (status != 200) {
            throw new GraphException("Failed to fetch To Do task lists [" + status + "]: " + extractError(response));
        }

        // First pass: look for wellknownListName=defaultList
        String id = null;
        // [^}]* stops the match at the end of one list object, so wellknownListName and id are
        // paired only within the same list. The two alternatives cover both field orders.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
            "\"wellknownListName\"\\s*:\\s*\"defaultList\"[^}]*\"id\"\\s*:\\s*\"([^\"]+)\""
            + "|\"id\"\\s*:\\s*\"([^\"]+)\"[^}]*\"wellknownListName\"\\s*:\\s*\"defaultList\"");
        java.util.regex.Matcher m = p.matcher(response);
        if (m.find()) {
            id = (m.group(1) != null) ? m.group(1) : m.group(2);
        }
        // Fallback: first list ID
        if (id == null || id.isEmpty()) {
            // Without a defaultList marker, the first list in the value array is used.
            id = extractFirstValueId(response);
        }

        if (id == null || id.isEmpty()) {
            throw new GraphException("No To Do task lists found for user: " + userUpn + ". Ensure the user has logged into Microsoft To Do at least once.");
        }
        // Only a found id is cached. Every failure above throws first, so the next call asks
        // again, unless a 401 or 403 tripped the flag.
        cachedDefaultTaskListId = id;
        return cachedDefaultTaskListId;
    }

    // ── Calendars ─────────────────────────────────────────────────────────────

    private String findCalendarByName(String userUpn, String calendarName) throws GraphException {
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/calendars?$select=id,name";
        HttpURLConnection conn = openConnection(url, "GET");
        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }
        // Any non-200 is treated as "not found", so ensureCalendar then creates a new calendar.
        if (status != 200) return null;

        // Scan the response for an entry whose "name" matches calendarName.
        // The JSON uses "id" and "name" fields; we pair them by proximity.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
            "\"id\"\\s*:\\s*\"([^\"]+)\"[^}]*\"name\"\\s*:\\s*\"" +
            java.util.regex.Pattern.quote(calendarName) +
            "\"|\"name\"\\s*:\\s*\"" +
            java.util.regex.Pattern.quote(calendarName) +
            "\"[^}]*\"id\"\\s*:\\s*\"([^\"]+)\"");
        // The name must match exactly, case included, and Pattern.quote keeps characters such as
        // '(' or '.' literal. [^}]* keeps id and name within one object, and the two alternatives
        // cover either field order, which is why the id is in group 1 or group 2.
        java.util.regex.Matcher m = p.matcher(response);
        if (m.find()) {
            return (m.group(1) != null) ? m.group(1) : m.group(2);
        }
        return null;
    }

    /**
     * Returns the ID of an existing calendar with the given name, or creates a new
     * one.
     *
     * @param userUpn      target mailbox UPN
     * @param calendarName display name of the calendar
     * @return calendar ID (use with {@link #createCalendarEvent})
     */
    public String ensureCalendar(String userUpn, String calendarName) throws GraphException {
        String existingId = findCalendarByName(userUpn, calendarName);
        if (existingId != null) {
            System.out.println("[O365] Reusing existing calendar: " + calendarName + " → " + existingId);
            return existingId;
        }
        
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn) + "/calendars";
        String body = "{\"name\":\"" + escapeJson(calendarName) + "\"}";
        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, body.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }
        if (status != 201) {
            throw new GraphException("Failed to create calendar '" + calendarName + "' [" + status + "]: "
                    + extractError(response));
        }
        String id = extractJsonString(response, "id");
        if (id.isEmpty()) {
            throw new GraphException("Created calendar '" + calendarName + "' has no ID in response.");
        }
        System.out.println("[O365] Created new calendar: " + calendarName + " → " + id);
        return id;
    }

    // ── Batch Import ──────────────────────────────────────────────────────────

    /**
     * Process multiple requests in a single HTTP round-trip using /$batch.
     * Returns the raw batch response JSON.
     */
    public String executeBatch(String batchJson) throws GraphException {
        String url = GRAPH_BASE + "/$batch";
        HttpURLConnection conn = openConnection(url, "POST");
        conn.setRequestProperty("Content-Type", "application/json");
        doPost(conn, batchJson.getBytes(StandardCharsets.UTF_8));

        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

        // Only the envelope status is checked here. Statuses of the individual requests inside the
        // returned JSON are left to the caller.
        if (status != 200) {
            throw new GraphException("Batch request failed [" + status + "]: " + extractError(response));
        }
        return response;
    }

    // ── Diagnostics ───────────────────────────────────────────────────────────

    /** Verify connectivity by fetching the user's display name. Returns display name or throws. */
    public String verifyConnection(String userUpn) throws GraphException {
        String url = GRAPH_BASE + "/users/" + urlEncode(userUpn)
                   + "?$select=displayName,mail,userPrincipalName";
        HttpURLConnection conn = openConnection(url, "GET");
        String response = readResponse(conn);
        int status = 0;
        try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

        if (status != 200) {
            throw new GraphException("Cannot access mailbox '" + userUpn + "' [" + status + "]: "
                    + extractError(response));
        }
        String displayName = extractJsonString(response, "displayName");
        return displayName.isEmpty() ? userUpn : displayName;
    }

    // ── Internal HTTP helpers ────────────────────────────────────────────────

    private HttpURLConnection openConnection(String urlString, String method) throws GraphException {
        try {
            String token;
            try {
                token = authManager.getAccessToken();
            } catch (Office365AuthManager.Office365AuthException e) {
                // Wrap typed auth errors into GraphException so callers only need to
                // catch one exception type while still preserving the root cause.
                throw new GraphException("Auth error: " + e.getMessage(), e);
            }
            java.net.URL url = new java.net.URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setRequestProperty("Accept", "application/json");
            // Headers done. Now configure the socket timeouts:
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(60000); // 60 seconds
            // GET and DELETE send no body. HttpURLConnection turns a GET into a POST if its output
            // stream is used.
            if (!"GET".equals(method) && !"DELETE".equals(method)) {
                conn.setDoOutput(true);
            }
            return conn;
        } catch (IOException e) {
            LogReportManager.getInstance().error("GRAPH_HTTP", "Cannot open connection to: " + urlString, e);
            throw new GraphException("Cannot open connection: " + e.getMessage(), e);
        }
    }

    private void doPost(HttpURLConnection conn, byte[] body) throws GraphException {
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body);
        } catch (IOException e) {
			LogReportManager.getInstance().error("GRAPH_HTTP", "Failed to read response from server.", e);
            throw new GraphException("Failed to read response: " + e.getMessage(), e);
        }
    }

	private String readResponse(HttpURLConnection conn) throws GraphException {
		try {
			// getResponseCode sends the request and waits for the reply, so the 60 s read timeout
			// applies here. 2xx bodies come from the input stream; all others come from the error
			// stream, which may be null.
			int status = conn.getResponseCode();
			java.io.InputStream is = (status >= 200 && status < 300)
					? conn.getInputStream()
					: conn.getErrorStream();

			if (is == null)
				return ""; // Return empty string instead of null
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Surface I/O failures (e.g. socket timeouts) instead of returning an empty body
			throw new GraphException("Failed to read response: " + e.getMessage(), e);
		}
	}

    private String extractError(String json) {
        if (json == null || json.isEmpty()) return "(no detail)";
        // Try to pull out "message" from Graph's error JSON
        String msg = extractJsonString(json, "message");
        if (!msg.isEmpty()) return msg;
        // Fallback: the error code, else the first 200 chars
        String code = extractJsonString(json, "code");
        // The order is "message", then "code", then the first 200 characters of the raw body. The
        // first "message" key anywhere in the text wins, nested or not.
        return code.isEmpty() ? json.substring(0, Math.min(200, json.length())) : code;
    }

    /**
     * Lightweight JSON string extractor (no external JSON library).
     * Finds the first occurrence of "key":"value" and returns value.
     */
    private static String extractJsonString(String json, String key) {
        if (json == null || json.isEmpty()) return "";
        String search = "\"" + key + "\"";
        int idx = json.indexOf(search);
        if (idx < 0) return "";
        // Works on string values only. The first occurrence of the key anywhere is used, and the
        // result is the text between the next two double quotes after the colon, with no
        // unescaping. For example, {"id":"AAk="} gives AAk=.
        int colon = json.indexOf(':', idx + search.length());
        if (colon < 0) return "";
        int start = json.indexOf('"', colon + 1);
        if (start < 0) return "";
        int end = json.indexOf('"', start + 1);
        if (end < 0) return "";
        return json.substring(start + 1, end);
    }

    /**
     * Extract the "id" value from the first entry in a Graph "value" array.
     */
    private String extractFirstValueId(String json) {
        if (json == null || json.isEmpty()) return null;
        // Look for "value":[...
        int valIdx = json.indexOf("\"value\"");
        if (valIdx < 0) return null;
        int arrStart = json.indexOf('[', valIdx);
        if (arrStart < 0) return null;
        // Find closing bracket
        int arrEnd = json.indexOf(']', arrStart);
        if (arrEnd <= arrStart) return null;
        // Extract id from this slice
        String sub = json.substring(arrStart, arrEnd);
        String id = extractJsonString(sub, "id");
        return id.isEmpty() ? null : id;
    }

    // ── URL encoding helper ───────────────────────────────────────────────────

    private static String urlEncode(String v) {
        if (v == null) return "";
        // This is form encoding: spaces become '+', '/' becomes %2F and '@' becomes %40, so a UPN
        // or folder id stays one path segment. null gives an empty string.
        return java.net.URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    public String resolveFolderPath(String userUpn, String folderPath, boolean createIfMissing) throws GraphException {
        if (folderPath == null || folderPath.trim().isEmpty()) return "inbox";
        
        // Normalize backslashes to forward slashes, collapse and strip slashes, trim whitespace
        String cleanPath = folderPath.replace("\\", "/").replaceAll("/+", "/").replaceAll("^/+|/+$", "").trim();
        if (cleanPath.isEmpty()) return "inbox";
        
        // Both modes start at the mailbox root, so the first segment must be a top-level folder
        // name such as Inbox.
        if (createIfMissing) {
            // Pass null as the starting parentId to force traversal from the absolute mailbox root
            return ensureFolder(userUpn, cleanPath, null); 
        } else {
            // --- READ-ONLY MODE: Strict traversal ---
            String[] parts = cleanPath.split("/");
            String currentParent = null;
            String currentId = null;
            
            for (String part : parts) {
                if (part == null || part.trim().isEmpty()) continue;
                currentId = findFolderByName(userUpn, part.trim(), currentParent);
                
                // If any segment of the path is missing in the target mailbox, safely return null
                if (currentId == null || currentId.trim().isEmpty()) {
                    // Read-only mode never creates anything. One missing segment makes the whole
                    // result null, while an empty path still gives "inbox".
                    return null;
                }
                currentParent = currentId;
            }
            return currentId;
        }
    }

    /** Minimal JSON string escaping for values embedded in JSON bodies. */
    static String escapeJson(String v) {
        if (v == null) return "";
        // Escape backslash, quote, newline, carriage return and tab
        String escaped = v.replace("\\", "\\\\")
                          .replace("\"", "\\\"")
                          .replace("\n", "\\n")
                          .replace("\r", "\\r")
                          .replace("\t", "\\t");
        // Remove remaining control characters that would break JSON parsers
        return escaped.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
    }

    // ── Custom Exception ──────────────────────────────────────────────────────

    /** Thrown when a Microsoft Graph API call fails. */
    public static class GraphException extends Exception {
        public GraphException(String msg) { super(msg); }
        public GraphException(String msg, Throwable c) { super(msg, c); }
    }
    
    /**
     * Resets the To Do list id and the access-denied flag. Call this before reusing the client for
     * another mailbox, because neither value is stored per user.
     */
    public void clearCache() {
        this.cachedDefaultTaskListId = null;
        this.isTaskAccessDenied = false;
    }
    
    // ── Inner Class for Graph User Data ──────────────────────────────────────
    public static class GraphUser {
        public final String upn;
        public final boolean isLicensed;
        public boolean isSharedMailbox;
        public String mailboxType;

        public GraphUser(String upn, boolean isLicensed) {
            this.upn = upn;
            this.isLicensed = isLicensed;
        }
    }
    
    // ── Fetch All Users (Handles Pagination) ────────────────────────
    public List<GraphUser> fetchAllUsers() throws GraphException {
        // Each page is a fresh connection, and openConnection reads the token again for it.
        // $top=999 keeps the number of pages low.
        String nextUrl = GRAPH_ROOT + "/beta/users?$select=userPrincipalName,assignedLicenses,exchangeRecipientTypeDetails&$top=999";
        List<GraphUser> users = new ArrayList<>();

        while (nextUrl != null) {
            HttpURLConnection conn = openConnection(nextUrl, "GET");
            String response = readResponse(conn);

            int status = 0;
            try { status = conn.getResponseCode(); } catch (IOException e) { e.printStackTrace(); }

            if (status != 200) {
                throw new GraphException("Failed to fetch users [" + status + "]: " + extractError(response));
            }

            int scanIdx = response.indexOf("\"value\":");
            if (scanIdx != -1) {
                int arrayStart = response.indexOf('[', scanIdx);
                if (arrayStart != -1) {
                    // Depth counts both braces and brackets from the opening '[' of the value
                    // array, so depth 1 means directly inside that array. A '{' seen at depth 1
                    // starts one user object, and the '}' that brings depth back to 1 ends it.
                    // Nested arrays such as assignedLicenses raise depth, so their inner braces
                    // are never taken for users.
                    int depth = 0;
                    int objStart = -1;

                    for (int i = arrayStart; i < response.length(); i++) {
                        char c = response.charAt(i);
                        if (c == '{') {
                            if (depth == 1) objStart = i;
                            depth++;
                        } else if (c == '}') {
                            depth--;
                            if (depth == 1 && objStart != -1) {
                                String userJson = response.substring(objStart, i + 1);
                                
                                String upn = "";
                                java.util.regex.Matcher m = java.util.regex.Pattern
                                        .compile("\"userPrincipalName\"\\s*:\\s*\"([^\"]+)\"")
                                        .matcher(userJson);
                                if (m.find()) upn = m.group(1);

                                boolean isLicensed = false;
                                int licIdx = userJson.indexOf("\"assignedLicenses\"");
                                if (licIdx != -1) {
                                    int openBracket = userJson.indexOf('[', licIdx);
                                    if (openBracket != -1) {
                                        // Licensed means the first non-whitespace character after
                                        // '[' is not ']'. For example, "assignedLicenses":[ ]
                                        // gives false and "assignedLicenses":[{...}] gives true.
                                        for (int j = openBracket + 1; j < userJson.length(); j++) {
                                            char check = userJson.charAt(j);
                                            if (!Character.isWhitespace(check)) {
                                                if (check != ']') isLicensed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                
                            int exchangeType = 0;
                            java.util.regex.Matcher mDetails = java.util.regex.Pattern
                                    .compile("\"exchangeRecipientTypeDetails\"\\s*:\\s*(\\d+)")
                                    .matcher(userJson);
                            if (mDetails.find()) {
                                try { exchangeType = Integer.parseInt(mDetails.group(1)); } 
                                catch (NumberFormatException ignored) {}
                            }

                            // Centralized Logic to determine Mailbox Type for the GUI and Filter
                            boolean isShared = false;
                            String mType = "Unknown";
                            // Recipient type 128 always maps to a shared mailbox and type 1 to a
                            // user mailbox. For any other positive type the licence decides, so an
                            // unlicensed mailbox of such a type is reported as shared.
                            if (exchangeType == 128) { 
                                isShared = true; mType = "Shared Mailbox"; 
                            } else if (exchangeType == 1) { 
                                mType = "User Mailbox"; 
                            } else if (exchangeType > 0) { 
                                isShared = !isLicensed; 
                                mType = isLicensed ? "User Mailbox" : "Shared Mailbox"; 
                            } else {
                                // Fallback: If licensed, it is a User Mailbox regardless of #EXT#.
                                if (!isLicensed && !upn.contains("#EXT#")) {
                                    // Unlicensed internal users are treated as Shared Mailboxes.
                                    isShared = true; 
                                    mType = "Shared Mailbox"; 
                                } else if (isLicensed) {
                                    // Licensed users (even with #EXT#) are User Mailboxes.
                                    mType = "User Mailbox"; 
                                } else {
                                    // Unlicensed external (#EXT#) accounts fall here.
                                    mType = "Unknown"; 
                                }
                            }

                            // Objects without a userPrincipalName are parsed but never added to
                            // the result.
                            if (!upn.isEmpty()) {
                                GraphUser gu = new GraphUser(upn, isLicensed);
                                gu.isSharedMailbox = isShared;
                                gu.mailboxType = mType;
                                users.add(gu);
                            }
                            objStart = -1;
                        }
                    } else if (c == '[') {
                        depth++;
                    } else if (c == ']') {
                        depth--;
                        // Depth 0 means the value array itself has closed. Nothing after it is
                        // parsed as a user; the paging link is read separately below.
                        if (depth == 0) break;
                    }
                }
            }
        }

        // Paging continues until a page carries no @odata.nextLink. The link is used exactly as
        // given, so it already holds the base and the query of the next page.
        java.util.regex.Matcher nextLinkMatcher = java.util.regex.Pattern
                .compile("\"@odata\\.nextLink\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(response);

        if (nextLinkMatcher.find()) {
            nextUrl = nextLinkMatcher.group(1);
            System.out.println("[DEBUG] Found next page, fetching more...");
        } else {
            nextUrl = null;
        }
    }
    System.out.println("[DEBUG] Total users fetched after pagination: " + users.size());
    return users;
    }
    	// ── Get Mailbox Storage Quotas from the usage report ────────────────────────────
    	public long[] getMailboxStorageStats(String upn) throws GraphException {
    	    try {
    	        // D7 = report over the last 7 days
    	        String endpoint = GRAPH_BASE + "/reports/getMailboxUsageDetail(period='D7')";
    	        HttpURLConnection conn = openConnection(endpoint, "GET");
    	        
    	        // The report may answer with a redirect. The second request goes to the Location
    	        // URL with no Authorization header.
    	        int status = conn.getResponseCode();
    	        
    	        // Handle Microsoft's internal redirect for the report file
    	        if (status == 302 || status == 301) {
    	            String downloadUrl = conn.getHeaderField("Location");
    	            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
    	            conn.setRequestMethod("GET");
    	            status = conn.getResponseCode();
    	        }

    	        // Accept any 2xx status as success
    	        if (status >= 200 && status < 300) {
    	            java.io.InputStream is = conn.getInputStream();
    	            String response;
    	            try (java.util.Scanner scanner = new java.util.Scanner(is, java.nio.charset.StandardCharsets.UTF_8.name())) {
    	                scanner.useDelimiter("\\A");
    	                response = scanner.hasNext() ? scanner.next() : "";
    	            }

    	            String[] lines = response.split("\\r?\\n");
    	            // A body with only a header line, or with nothing, gives null.
    	            if (lines.length < 2) return null;

    	            // CSV parsing (ignores commas inside quotes and strips the BOM)
    	            String[] headers = lines[0].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    	            int upnCol = -1, usedCol = -1, totalCol = -1;

    	            for (int i = 0; i < headers.length; i++) {
    	            	String h = headers[i].replace("\"", "").trim().toLowerCase(java.util.Locale.ENGLISH);
    	                
    	                // Strip any UTF-8 Byte Order Mark character
    	                if (h.startsWith("\uFEFF")) {
    	                    h = h.substring(1);
    	                }
    	                
    	                if (h.contains("user principal name")) {
    	                    upnCol = i;
    	                } else if (h.contains("storage used")) {
    	                    usedCol = i;
    	                } else if (h.contains("prohibit send receive")) {
    	                    // A "prohibit send receive" column always wins, even if another quota
    	                    // column came first. Any other column containing "quota" is used only
    	                    // while none has been picked.
    	                    totalCol = i; // Strict match for the actual Total Quota
    	                } else if (totalCol == -1 && h.contains("quota")) {
    	                    totalCol = i; // Fallback to any other quota column
    	                }
    	            }

    	            if (upnCol != -1 && usedCol != -1) {
    	                for (int i = 1; i < lines.length; i++) {
    	                    String[] columns = lines[i].split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    	                    if (columns.length > Math.max(upnCol, usedCol)) {
    	                        String rowUpn = columns[upnCol].trim().replace("\"", "");
    	                        if (rowUpn.equalsIgnoreCase(upn)) {
    	                            // A non-numeric used value throws NumberFormatException, and
    	                            // the outer catch turns that into a null result.
    	                            long usedBytes = Long.parseLong(columns[usedCol].trim().replace("\"", ""));
    	                            
    	                            // 53,687,091,200 bytes = 50 × 1024³ (50 GiB).
    	                            long totalBytes = 53687091200L; // Default initial fallback
    	                            
    	                            if (totalCol != -1 && columns.length > totalCol) {
    	                                try {
    	                                    totalBytes = Long.parseLong(columns[totalCol].trim().replace("\"", ""));
    	                                } catch (Exception ignored) {}
    	                            }
    	                            
    	                            // Safety net: if the quota is below the used size,
    	                            // fall back to standard limits so the GUI never shows 0.
    	                            if (totalBytes < usedBytes) {
    	                                // The threshold is decimal, but the fallback quotas are
    	                                // binary. Usage of 60,000,000,000 bytes gets
    	                                // 107,374,182,400 (100 GiB), and 40,000,000,000 gets
    	                                // 53,687,091,200.
    	                                if (usedBytes > 50000000000L) { 
    	                                    // Heavy usage: assume a 100 GB quota
    	                                    totalBytes = 107374182400L; 
    	                                } else {
    	                                    // Otherwise assume a 50 GB quota
    	                                    totalBytes = 53687091200L;  
    	                                }
    	                            }
    	                            
    	                            // The result order is {total, used}.
    	                            return new long[]{totalBytes, usedBytes};
    	                        }
    	                    }
    	                }
    	            } else {
    	                System.out.println("⚠️ [REPORT API] Required columns missing from CSV.");
    	                return null;
    	            }
    	        } else {
    	            System.out.println("⚠️ [REPORT API] Failed. Status: " + status);
    	            return null;
    	        }
    	    } catch (Exception e) {
    	        System.out.println("⚠️ [REPORT API CRASH] Java Exception: " + e.getMessage());
    	        return null;
    	    }
    	    
    	    // The user was not found in the report
    	    System.out.println("⚠️ [REPORT API] User '" + upn + "' not found in the 7-day report.");
    	    return null;
    	}
        	
    	
    // ── 2. The Fallback: Real-Time Available Space via MAPI properties ────────────
    public long getAvailableMailboxStorage(String upn) throws GraphException {
        long totalMailboxQuotaBytes = 53687091200L; // Default fallback to 50GB
        try {
            // Query the mailbox root folder's size and quota extended properties
        	String endpoint = GRAPH_BASE + "/users/" + urlEncode(upn) + "/mailFolders/msgfolderroot?" +
                              "$expand=singleValueExtendedProperties(" +
                              "$filter=id%20eq%20'Long%200x0E08'%20or%20id%20eq%20'Integer%200x666A')"; 
        	HttpURLConnection conn = openConnection(endpoint, "GET");
            String response = readResponse(conn);

            // readResponse has already sent the request, so this returns the cached status.
            int status = conn.getResponseCode();
            if (status == 200) {
                // 0x0E08 is PR_MESSAGE_SIZE_EXTENDED (bytes used)
                Long usedBytes = extractExtendedPropertyValue(response, "0x0E08");
                
                // 0x666A is the quota in KB
                Long quotaKb = extractExtendedPropertyValue(response, "0x666A");

                // The result is quota minus used, and it is negative when usage exceeds the quota.
                // getMailboxStorageStatsWithFallback treats any negative value like the -1 failure
                // result.
                if (usedBytes != null) {
                    // Use the quota from the property if it is set
                    if (quotaKb != null && quotaKb > 0) {
                        // For example, quotaKb 51,200,000 gives 52,428,800,000 bytes. A missing or
                        // zero quota keeps the 50 GiB default.
                        totalMailboxQuotaBytes = quotaKb * 1024L; // Convert KB back to exact Bytes
                    }
                    // Calculate available space:
                    return totalMailboxQuotaBytes - usedBytes;
                }
                System.out.println("⚠️ [MAPI STORAGE CHECK] Used-size property (0x0E08) not found for " + upn);
            } else {
                System.out.println("⚠️ [MAPI STORAGE CHECK] Non-200 response for " + upn + " [" + status + "]");
            }
        } catch (Exception e) {
            System.out.println("⚠️ [MAPI STORAGE CHECK] Failed for " + upn + ": " + e.getMessage());
        }
        return -1L; // Return -1 so the pre-flight check knows to skip calculation gracefully
    }

    // ── Helper Safety Parser ───
    private Long extractExtendedPropertyValue(String json, String propTagHex) {
        // Takes the first brace block with no nested braces whose id contains the tag text, then
        // the first run of digits in its "value", quoted or not. The tag is matched as given, case
        // included.
        java.util.regex.Pattern blockPattern = java.util.regex.Pattern.compile(
            "\\{[^{}]*\"id\"\\s*:\\s*\"[^\"]*" + java.util.regex.Pattern.quote(propTagHex) + "[^\"]*\"[^{}]*\\}");
        java.util.regex.Matcher matcher = blockPattern.matcher(json);
        if (matcher.find()) {
            String block = matcher.group();
            java.util.regex.Pattern valPattern = java.util.regex.Pattern.compile("\"value\"\\s*:\\s*\"?(\\d+)\"?");
            java.util.regex.Matcher valMatcher = valPattern.matcher(block);
            if (valMatcher.find()) return Long.parseLong(valMatcher.group(1));
        }
        return null;
    }
    
 	/**
 	 * Both result shapes keep total − used equal to the free space: the report gives {total,
 	 * used}, and the fallback gives {available, 0}. null means neither source gave a value.
 	 */
 	public long[] getMailboxStorageStatsWithFallback(String upn) {
	    // First try the bulk report API (returns [totalQuota, usedSpace])
	    try {
	        long[] storageStats = getMailboxStorageStats(upn);
	        if (storageStats != null) return storageStats;
	    } catch (Exception e) {
	        System.out.println("⚠️ [REPORT API] Threw exception for " + upn + ": " + e.getMessage());
	    }
	    
	    // Fallback to real-time available space via MAPI (returns available bytes)
	    System.out.println("ℹ️ [STORAGE CHECK] Falling back to MAPI property check for " + upn);
	    try {
	        long availableBytes = getAvailableMailboxStorage(upn);
	        if (availableBytes < 0) {
	            return null; // Couldn't retrieve even available space
	        }
	        // For API that returns only available bytes, treat the value as the free space
	        // (usedSpace = 0 so downstream logic continues to use the available value).
	        return new long[]{availableBytes, 0L};
	    } catch (Exception e) {
	        System.out.println("⚠️ [STORAGE CHECK] MAPI fallback also failed for " + upn + ": " + e.getMessage());
	        return null;
	    }
	}
}
