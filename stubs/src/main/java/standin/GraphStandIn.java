package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Microsoft 365 in the Office 365 migration of 005: the Microsoft Graph REST endpoints
 * that Office365GraphClient calls (v1.0 and beta) and the Microsoft identity platform's sign-in and
 * token endpoints that msal4j calls. A plain stand-in of a sign-in service and a mail host: one
 * tenant, its users and registered apps, and a mailbox per user that keeps the folders, calendars
 * and items it receives. It records every request it receives. For a mail reader it also serves
 * the messages delivered to a user's inbox (list, message, attachments, mark as read), and keeps
 * the MIME messages a user sends (sendMail) with that user's messages.
 *
 * It listens on loopback only, over HTTPS (msal4j accepts no other scheme), with a certificate for
 * 127.0.0.1 and localhost made by the JDK's keytool; the same PKCS12 file is the client's trust store.
 * A run points the app at it with
 * -Do365.graph.url=https://127.0.0.1:PORT -Do365.login.url=https://127.0.0.1:PORT
 * -Do365.credentials.url=https://127.0.0.1:PORT/json-one/o365_credentials.json
 * -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit
 * (what {@link #main} prints).
 */
public class GraphStandIn implements AutoCloseable {

    public static final String STORE_PASSWORD = "changeit";

    /** One received request: method, decoded path, decoded query and body text. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : "\n    " + body);
        }
    }

    /** A user's mailbox: its quota, and what has been stored in it. */
    public static class Mailbox {
        public final String upn;
        public final boolean licensed;
        public long quotaBytes;
        public long usedBytes;
        /** Folder id to "parentId|displayName". */
        public final Map<String, String> folders = new ConcurrentHashMap<>();
        /** Calendar id to name. */
        public final Map<String, String> calendars = new ConcurrentHashMap<>();
        public final List<String> messages = new CopyOnWriteArrayList<>();
        public final List<String> events = new CopyOnWriteArrayList<>();
        public final List<String> contacts = new CopyOnWriteArrayList<>();
        public final List<String> tasks = new CopyOnWriteArrayList<>();
        /** Messages delivered to the inbox, for a reader of the mailbox. */
        public final List<InboxMessage> inbox = new CopyOnWriteArrayList<>();

        Mailbox(String upn, boolean licensed, long quotaBytes) {
            this.upn = upn;
            this.licensed = licensed;
            this.quotaBytes = quotaBytes;
            for (String wellKnown : new String[]{"Inbox", "Drafts", "Sent Items", "Deleted Items", "Archive", "Junk Email", "Outbox", "Notes"}) {
                folders.put(wellKnown.toLowerCase().replace(" ", ""), "msgfolderroot|" + wellKnown);
            }
            calendars.put("calendar", "Calendar");
        }
    }

    /** A message in a user's inbox: sender, subject, body, headers, attachments and its read flag. */
    public static class InboxMessage {
        public final String id;
        public final String from;
        public final String to;
        public final String subject;
        public final boolean html;
        public final String body;
        public final java.time.Instant received = java.time.Instant.now();
        /** name, value */
        public final List<String[]> headers = new CopyOnWriteArrayList<>();
        /** id, name, content type, content (bytes; a MIME message for an item attachment), "file" or "item" */
        public final List<Object[]> attachments = new CopyOnWriteArrayList<>();
        public volatile boolean read;

        InboxMessage(String id, String from, String to, String subject, boolean html, String body) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.html = html;
            this.body = body;
        }

        public InboxMessage header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        /** A file attachment. */
        public InboxMessage attach(String name, String contentType, byte[] content) {
            attachments.add(new Object[]{"att-" + id + "-" + attachments.size(), name, contentType, content, "file"});
            return this;
        }

        /** An attached message (an item attachment), given as its MIME text. */
        public InboxMessage attachMessage(String subject, String mime) {
            attachments.add(new Object[]{"att-" + id + "-" + attachments.size(), subject, "message/rfc822", mime.getBytes(StandardCharsets.UTF_8), "item"});
            return this;
        }
    }

    private final HttpsServer server;
    private final File keyStoreFile;
    private final String tenantId = "a1b2c3d4-0000-4000-8000-standin00001";
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Mailbox> mailboxes = new ConcurrentHashMap<>();
    private final Map<String, String> issuedTokens = new ConcurrentHashMap<>();
    private final Map<String, String> issuedCodes = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile File recordFile;

    /**
     * Starts the stand-in on the given port (0: any free port); its certificate and key go to
     * keyStoreFile (a temporary file when null).
     */
    public GraphStandIn(int port, File keyStoreFile) throws Exception {
        if (keyStoreFile == null) {
            keyStoreFile = File.createTempFile("graph-standin", ".p12");
            keyStoreFile.deleteOnExit();
        }
        this.keyStoreFile = keyStoreFile;
        if (!keyStoreFile.isFile() || keyStoreFile.length() == 0) {
            makeKeyStore(keyStoreFile);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "graph-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public GraphStandIn(int port) throws Exception {
        this(port, null);
    }

    /** Registers an app (a confidential client) of the tenant. */
    public void registerApp(String clientId, String clientSecret) {
        apps.put(clientId, clientSecret);
    }

    /** Adds a user with a licensed mailbox of the given quota. */
    public Mailbox addUser(String upn, long quotaBytes) {
        Mailbox box = new Mailbox(upn, true, quotaBytes);
        mailboxes.put(upn.toLowerCase(), box);
        return box;
    }

    /** Puts an unread message into the inbox of upn; html tells the body type. */
    public InboxMessage deliver(String upn, String from, String subject, boolean html, String body) {
        InboxMessage message = new InboxMessage("msg-" + ids.incrementAndGet(), from, upn, subject, html, body);
        mailbox(upn).inbox.add(message);
        return message;
    }

    public Mailbox mailbox(String upn) {
        return mailboxes.get(upn.toLowerCase());
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public File keyStore() {
        return keyStoreFile;
    }

    public List<Request> received() {
        return received;
    }

    /** Also appends every request to this file. */
    public void recordTo(File file) {
        this.recordFile = file;
    }

    /** Makes this JVM trust the stand-in's certificate (for a run inside one process). */
    public void trustInThisJvm() throws Exception {
        KeyStore store = loadStore();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ── Certificate ──────────────────────────────────────────────────────────

    private static void makeKeyStore(File file) throws Exception {
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    private KeyStore loadStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    private SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadStore(), STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // ── Requests ─────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String query = URLDecoder.decode(rawQuery, StandardCharsets.UTF_8);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(method, decodePath(path), query, body);
            if (!path.startsWith("/standin/")) {
                received.add(request);
                File file = recordFile;
                if (file != null) {
                    synchronized (this) {
                        Files.writeString(file.toPath(), request + "\n", StandardCharsets.UTF_8,
                                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                }
            }
            route(ex, request, path.split("/"), rawQuery);
        } catch (Exception e) {
            send(ex, 500, "application/json", error("InternalServerError", String.valueOf(e)));
        }
    }

    private static String decodePath(String rawPath) {
        String[] parts = rawPath.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return String.join("/", parts);
    }

    private void route(HttpExchange ex, Request r, String[] raw, String rawQuery) throws IOException {
        String[] seg = new String[raw.length];
        for (int i = 0; i < raw.length; i++) {
            seg[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
        }
        // "/" : reachability ping
        if (seg.length <= 1) {
            send(ex, 200, "text/plain", "Graph stand-in");
            return;
        }
        if (seg[1].equals("standin") && seg.length > 2 && seg[2].equals("record")) {
            StringBuilder sb = new StringBuilder();
            for (Request q : received) sb.append(q).append('\n');
            send(ex, 200, "text/plain; charset=utf-8", sb.toString());
            return;
        }
        if (seg.length >= 4 && seg[2].equals("oauth2") && seg[3].equals("v2.0")) {
            signIn(ex, r, seg[1], seg.length > 4 ? seg[4] : "", rawQuery);
            return;
        }
        if (seg[1].equals("json-one")) {
            // The vendor's credentials file is not part of this stand-in.
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        if (!seg[1].equals("v1.0") && !seg[1].equals("beta")) {
            send(ex, 404, "application/json", error("UnknownPath", r.path));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (!issuedTokens.containsKey(token)) {
            send(ex, 401, "application/json", error("InvalidAuthenticationToken", "Access token is empty or invalid."));
            return;
        }
        graph(ex, r, java.util.Arrays.copyOfRange(seg, 2, seg.length));
    }

    // ── Sign-in (identity platform) ──────────────────────────────────────────

    private void signIn(HttpExchange ex, Request r, String tenant, String endpoint, String rawQuery) throws IOException {
        if (endpoint.equals("authorize")) {
            Map<String, String> q = form(rawQuery);
            String hint = q.getOrDefault("login_hint", "");
            Mailbox box = mailboxes.get(hint.toLowerCase());
            if (box == null) {
                send(ex, 200, "text/html", "<html><body>We couldn't find an account with that username.</body></html>");
                return;
            }
            String code = "code-" + UUID.randomUUID();
            issuedCodes.put(code, box.upn);
            String state = q.getOrDefault("state", "");
            if ("form_post".equals(q.get("response_mode"))) {
                // The browser posts the code to the redirect URI, as the sign-in page's script does.
                send(ex, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"POST\" action=\""
                        + q.get("redirect_uri") + "\"><input type=\"hidden\" name=\"code\" value=\"" + code
                        + "\"/><input type=\"hidden\" name=\"state\" value=\"" + state + "\"/></form></body></html>");
                return;
            }
            String location = q.get("redirect_uri") + "?code=" + code + "&state=" + java.net.URLEncoder.encode(state, StandardCharsets.UTF_8)
                    + "&session_state=" + UUID.randomUUID();
            ex.getResponseHeaders().add("Location", location);
            send(ex, 302, "text/html", "");
            return;
        }
        if (!endpoint.equals("token")) {
            send(ex, 404, "application/json", "{\"error\":\"invalid_request\"}");
            return;
        }
        Map<String, String> f = form(r.body);
        String grant = f.getOrDefault("grant_type", "");
        String clientId = f.getOrDefault("client_id", "");
        String user = null;
        if (grant.equals("client_credentials")) {
            String secret = apps.get(clientId);
            if (secret == null || !secret.equals(f.get("client_secret"))) {
                send(ex, 401, "application/json", "{\"error\":\"invalid_client\",\"error_description\":\"AADSTS7000215: Invalid client secret provided. Ensure the secret being sent in the request is the client secret value of the app.\",\"error_codes\":[7000215]}");
                return;
            }
        } else if (grant.equals("authorization_code") || grant.equals("refresh_token")) {
            user = grant.equals("authorization_code") ? issuedCodes.remove(f.getOrDefault("code", "")) : issuedCodes.get(f.getOrDefault("refresh_token", ""));
            if (user == null) {
                send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS70000: The provided value for the 'code' parameter is not valid.\"}");
                return;
            }
        } else {
            send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String tid = tenant.equalsIgnoreCase("common") ? tenantId : tenant;
        String accessToken = jwt("{\"tid\":\"" + tid + "\",\"appid\":\"" + clientId + "\",\"app_displayname\":\"Graph stand-in app\","
                + "\"roles\":[\"Mail.ReadWrite\",\"Calendars.ReadWrite\",\"Contacts.ReadWrite\",\"Tasks.ReadWrite.All\",\"User.Read.All\"]"
                + (user == null ? "" : ",\"upn\":\"" + user + "\"") + "}");
        issuedTokens.put(accessToken, user == null ? clientId : user);
        StringBuilder json = new StringBuilder("{\"token_type\":\"Bearer\",\"expires_in\":3599,\"ext_expires_in\":3599,\"scope\":\"https://graph.microsoft.com/.default\",\"access_token\":\"")
                .append(accessToken).append('"');
        if (user != null) {
            String oid = UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString();
            String refresh = "refresh-" + UUID.randomUUID();
            issuedCodes.put(refresh, user);
            json.append(",\"refresh_token\":\"").append(refresh).append('"')
                .append(",\"id_token\":\"").append(jwt("{\"aud\":\"" + clientId + "\",\"iss\":\"" + url() + "/" + tid + "/v2.0\",\"tid\":\"" + tid
                        + "\",\"oid\":\"" + oid + "\",\"sub\":\"" + oid + "\",\"preferred_username\":\"" + user + "\",\"name\":\"" + user
                        + "\",\"iat\":" + (System.currentTimeMillis() / 1000) + ",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}")).append('"')
                .append(",\"client_info\":\"").append(b64("{\"uid\":\"" + oid + "\",\"utid\":\"" + tid + "\"}")).append('"');
        }
        send(ex, 200, "application/json", json.append('}').toString());
    }

    private static String jwt(String payload) {
        return b64("{\"typ\":\"JWT\",\"alg\":\"none\"}") + "." + b64(payload) + ".";
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ── Graph ────────────────────────────────────────────────────────────────

    private void graph(HttpExchange ex, Request r, String[] s) throws IOException {
        String m = r.method;
        if (s.length == 1 && s[0].equals("users") && m.equals("GET")) {
            StringBuilder sb = new StringBuilder("{\"value\":[");
            boolean first = true;
            for (Mailbox box : mailboxes.values()) {
                if (!first) sb.append(',');
                first = false;
                sb.append("{\"userPrincipalName\":\"").append(box.upn).append("\",\"assignedLicenses\":[")
                  .append(box.licensed ? "{\"skuId\":\"standin-e3\"}" : "").append("],\"exchangeRecipientTypeDetails\":1}");
            }
            send(ex, 200, "application/json", sb.append("]}").toString());
            return;
        }
        if (s.length == 2 && s[0].equals("reports") && s[1].startsWith("getMailboxUsageDetail")) {
            StringBuilder csv = new StringBuilder("Report Refresh Date,User Principal Name,Display Name,Storage Used (Byte),Prohibit Send/Receive Quota (Byte)\n");
            for (Mailbox box : mailboxes.values()) {
                csv.append(java.time.LocalDate.now()).append(',').append(box.upn).append(',').append(box.upn)
                   .append(',').append(box.usedBytes).append(',').append(box.quotaBytes).append('\n');
            }
            send(ex, 200, "application/octet-stream", csv.toString());
            return;
        }
        if (s.length < 2 || !s[0].equals("users")) {
            send(ex, 501, "application/json", error("NotSupported", "Not served by the stand-in: " + r.method + " " + r.path));
            return;
        }
        Mailbox box = mailboxes.get(s[1].toLowerCase());
        if (box == null) {
            send(ex, 404, "application/json", error("ResourceNotFound", "User not found: " + s[1]));
            return;
        }
        String[] rest = java.util.Arrays.copyOfRange(s, 2, s.length);
        String path = String.join("/", rest);
        if (rest.length == 0 && m.equals("GET")) {
            send(ex, 200, "application/json", "{\"displayName\":\"" + box.upn + "\",\"mail\":\"" + box.upn + "\",\"userPrincipalName\":\"" + box.upn + "\"}");
        } else if ((path.equals("mailFolders") || path.matches("mailFolders/[^/]+/childFolders")) && m.equals("GET")) {
            String parent = rest.length == 1 ? "msgfolderroot" : rest[1];
            String name = between(r.query, "displayName eq '", "'");
            StringBuilder sb = new StringBuilder("{\"value\":[");
            boolean first = true;
            for (Map.Entry<String, String> folder : box.folders.entrySet()) {
                String[] pn = folder.getValue().split("\\|", 2);
                if (pn[0].equalsIgnoreCase(parent) && (name == null || pn[1].equalsIgnoreCase(name.replace("''", "'")))) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append("{\"id\":\"").append(folder.getKey()).append("\",\"displayName\":\"").append(esc(pn[1])).append("\"}");
                }
            }
            send(ex, 200, "application/json", sb.append("]}").toString());
        } else if ((path.equals("mailFolders") || path.matches("mailFolders/[^/]+/childFolders")) && m.equals("POST")) {
            String parent = rest.length == 1 ? "msgfolderroot" : rest[1];
            String name = json(r.body).get("displayName").getAsString();
            String id = "folder-" + ids.incrementAndGet();
            box.folders.put(id, parent + "|" + name);
            send(ex, 201, "application/json", "{\"id\":\"" + id + "\",\"displayName\":\"" + esc(name) + "\",\"parentFolderId\":\"" + parent + "\"}");
        } else if (path.matches("mailFolders/[^/]+/messages/\\$value") && m.equals("POST")) {
            store(ex, box, box.messages, "message", "folder=" + rest[1] + " mime=" + r.body.length() + " bytes");
        } else if (path.matches("mailFolders/[^/]+/messages") && m.equals("POST")) {
            store(ex, box, box.messages, "message", "folder=" + rest[1] + " " + r.body);
        } else if (path.equals("sendMail") && m.equals("POST")) {
            // a whole MIME message as base64 text (Content-Type text/plain), kept with the mailbox's messages
            box.messages.add(new String(Base64.getMimeDecoder().decode(r.body.trim()), StandardCharsets.UTF_8));
            send(ex, 202, "text/plain", "");
        } else if (path.equals("messages") && m.equals("POST")) {
            store(ex, box, box.messages, "message", "draft mime(base64)=" + r.body.length() + " chars");
        } else if (path.matches("messages/[^/]+/move") && m.equals("POST")) {
            send(ex, 201, "application/json", "{\"id\":\"" + rest[1] + "\",\"parentFolderId\":\"" + esc(json(r.body).get("destinationId").getAsString()) + "\"}");
        } else if (path.equals("mailFolders/inbox/messages") && m.equals("GET")) {
            boolean unread = r.query.contains("isRead eq false");
            StringBuilder sb = new StringBuilder("{\"value\":[");
            for (InboxMessage message : box.inbox) {
                if (unread && message.read) continue;
                if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                sb.append(inboxJson(message, false));
            }
            send(ex, 200, "application/json", sb.append("]}").toString());
        } else if (path.matches("messages/[^/]+(/attachments(/[^/]+(/\\$value)?)?)?") && m.equals("GET")) {
            InboxMessage message = inboxMessage(box, rest[1]);
            if (message == null) {
                send(ex, 404, "application/json", error("ErrorItemNotFound", "The specified object was not found in the store."));
            } else if (rest.length == 2) {
                send(ex, 200, "application/json", inboxJson(message, true));
            } else if (rest.length == 3) {
                StringBuilder sb = new StringBuilder("{\"value\":[");
                for (Object[] a : message.attachments) {
                    if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                    sb.append(attachmentJson(a, false));
                }
                send(ex, 200, "application/json", sb.append("]}").toString());
            } else {
                Object[] found = null;
                for (Object[] a : message.attachments) {
                    if (a[0].equals(rest[3])) found = a;
                }
                if (found == null) {
                    send(ex, 404, "application/json", error("ErrorItemNotFound", "The attachment was not found."));
                } else if (rest.length == 5) {
                    sendBytes(ex, (String) found[2], (byte[]) found[3]);
                } else {
                    send(ex, 200, "application/json", attachmentJson(found, true));
                }
            }
        } else if (path.matches("messages/[^/]+") && m.equals("PATCH")) {
            InboxMessage message = inboxMessage(box, rest[1]);
            if (message != null && json(r.body).has("isRead")) {
                message.read = json(r.body).get("isRead").getAsBoolean();
            }
            send(ex, 200, "application/json", "{\"id\":\"" + rest[1] + "\"}");
        } else if (path.matches("messages/[^/]+/attachments") && m.equals("POST")) {
            store(ex, box, new ArrayList<>(), "attachment", r.body);
        } else if (path.equals("contacts") && m.equals("POST")) {
            store(ex, box, box.contacts, "contact", r.body);
        } else if (path.equals("calendars") && m.equals("GET")) {
            StringBuilder sb = new StringBuilder("{\"value\":[");
            boolean first = true;
            for (Map.Entry<String, String> cal : box.calendars.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append("{\"id\":\"").append(cal.getKey()).append("\",\"name\":\"").append(esc(cal.getValue())).append("\"}");
            }
            send(ex, 200, "application/json", sb.append("]}").toString());
        } else if (path.equals("calendars") && m.equals("POST")) {
            String name = json(r.body).get("name").getAsString();
            String id = "calendar-" + ids.incrementAndGet();
            box.calendars.put(id, name);
            send(ex, 201, "application/json", "{\"id\":\"" + id + "\",\"name\":\"" + esc(name) + "\"}");
        } else if ((path.equals("events") || path.matches("calendars/[^/]+/events")) && m.equals("POST")) {
            String calendar = rest.length == 1 ? "calendar" : rest[1];
            if (!box.calendars.containsKey(calendar)) {
                send(ex, 404, "application/json", error("ErrorItemNotFound", "The specified object was not found in the store."));
                return;
            }
            store(ex, box, box.events, "event", "calendar=" + box.calendars.get(calendar) + " " + r.body);
        } else if (path.equals("todo/lists") && m.equals("GET")) {
            send(ex, 200, "application/json", "{\"value\":[{\"id\":\"tasks-default\",\"displayName\":\"Tasks\",\"wellknownListName\":\"defaultList\"}]}");
        } else if (path.matches("todo/lists/[^/]+/tasks") && m.equals("POST")) {
            store(ex, box, box.tasks, "task", r.body);
        } else {
            send(ex, 501, "application/json", error("NotSupported", "Not served by the stand-in: " + r.method + " " + r.path));
        }
    }

    /** Stores an item in the mailbox, or answers 507 when it does not fit in the quota. */
    private void store(HttpExchange ex, Mailbox box, List<String> list, String kind, String item) throws IOException {
        long size = item.getBytes(StandardCharsets.UTF_8).length;
        if (box.usedBytes + size > box.quotaBytes) {
            send(ex, 507, "application/json", error("ErrorQuotaExceeded", "The mailbox of " + box.upn + " is full."));
            return;
        }
        box.usedBytes += size;
        list.add(item);
        String id = kind + "-" + ids.incrementAndGet();
        send(ex, 201, "application/json", "{\"id\":\"" + id + "\"}");
    }

    private static InboxMessage inboxMessage(Mailbox box, String id) {
        for (InboxMessage message : box.inbox) {
            if (message.id.equals(id)) return message;
        }
        return null;
    }

    private static String address(String address) {
        return "{\"emailAddress\":{\"address\":\"" + esc(address) + "\",\"name\":\"" + esc(address) + "\"}}";
    }

    /** The message as Graph shows it; the internet headers only when asked for one message. */
    private static String inboxJson(InboxMessage message, boolean headers) {
        StringBuilder sb = new StringBuilder("{\"@odata.type\":\"#microsoft.graph.message\",\"id\":\"").append(message.id)
                .append("\",\"subject\":\"").append(esc(message.subject)).append("\",\"isRead\":").append(message.read)
                .append(",\"receivedDateTime\":\"").append(message.received).append("\",\"hasAttachments\":").append(!message.attachments.isEmpty())
                .append(",\"from\":").append(address(message.from)).append(",\"sender\":").append(address(message.from))
                .append(",\"toRecipients\":[").append(address(message.to)).append("],\"replyTo\":[]")
                .append(",\"body\":{\"contentType\":\"").append(message.html ? "html" : "text").append("\",\"content\":\"")
                .append(esc(message.body).replace("\n", "\\n").replace("\r", "\\r")).append("\"}");
        if (headers) {
            sb.append(",\"internetMessageHeaders\":[");
            for (String[] h : message.headers) {
                if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
                sb.append("{\"name\":\"").append(esc(h[0])).append("\",\"value\":\"").append(esc(h[1])).append("\"}");
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    /** An attachment as Graph lists it, or in full (with its bytes, or the attached message's subject). */
    private static String attachmentJson(Object[] a, boolean full) {
        boolean item = "item".equals(a[4]);
        StringBuilder sb = new StringBuilder("{\"@odata.type\":\"#microsoft.graph.").append(item ? "itemAttachment" : "fileAttachment")
                .append("\",\"id\":\"").append(a[0]).append("\",\"contentType\":\"").append(esc((String) a[2]))
                .append("\",\"size\":").append(((byte[]) a[3]).length);
        if (full && item) {
            sb.append(",\"name\":\"").append(esc((String) a[1])).append("\",\"item\":{\"@odata.type\":\"#microsoft.graph.message\",\"subject\":\"")
              .append(esc((String) a[1])).append("\"}");
        } else if (full) {
            sb.append(",\"name\":\"").append(esc((String) a[1])).append("\",\"contentBytes\":\"")
              .append(Base64.getEncoder().encodeToString((byte[]) a[3])).append('"');
        }
        return sb.append('}').toString();
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String between(String text, String start, String end) {
        int a = text.indexOf(start);
        if (a < 0) return null;
        a += start.length();
        int b = text.lastIndexOf(end);
        return b > a ? text.substring(a, b) : text.substring(a);
    }

    private static String esc(String v) {
        return v.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + esc(message) + "\"}}";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in: --port N --keystore FILE --record FILE --app CLIENTID:SECRET --user UPN[:QUOTA_BYTES]
     * --deliver UPN|FROM|SUBJECT|TEXT (an unread inbox message)
     * (--app, --user and --deliver may repeat). Prints the settings a run of the app needs.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        File keyStore = null;
        File record = null;
        List<String[]> appArgs = new ArrayList<>();
        List<String> users = new ArrayList<>();
        List<String> deliveries = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--keystore": keyStore = new File(args[i + 1]); break;
                case "--record": record = new File(args[i + 1]); break;
                case "--app": appArgs.add(args[i + 1].split(":", 2)); break;
                case "--user": users.add(args[i + 1]); break;
                case "--deliver": deliveries.add(args[i + 1]); break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        GraphStandIn standIn = new GraphStandIn(port, keyStore);
        for (String[] app : appArgs) standIn.registerApp(app[0], app.length > 1 ? app[1] : "");
        for (String user : users) {
            String[] parts = user.split(":", 2);
            standIn.addUser(parts[0], parts.length > 1 ? Long.parseLong(parts[1]) : 53687091200L);
        }
        for (String delivery : deliveries) {
            String[] parts = delivery.split("\\|", 4);
            standIn.deliver(parts[0], parts[1], parts[2], false, parts.length > 3 ? parts[3] : "");
        }
        if (record != null) standIn.recordTo(record);
        System.out.println("Graph stand-in at " + standIn.url() + " (tenant " + standIn.tenantId + ")");
        System.out.println("Run the app with: -Do365.graph.url=" + standIn.url() + " -Do365.login.url=" + standIn.url()
                + " -Do365.credentials.url=" + standIn.url() + "/json-one/o365_credentials.json"
                + " -Djavax.net.ssl.trustStore=" + standIn.keyStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("Run the tracking server (002) with: -Dmsgraph.graph.url=" + standIn.url() + " -Dmsgraph.login.url=" + standIn.url()
                + " and the same trust store settings");
        System.out.println("Record: " + standIn.url() + "/standin/record" + (record != null ? " and " + record : ""));
        Thread.currentThread().join();
    }
}
