package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google's OAuth2 sign-in (the consent page and the token endpoint) and the Gmail
 * API that the Gmail reader calls: one mailbox ("me") whose inbox holds the MIME messages
 * delivered to it, listed by a search for unread inbox mail, fetched in raw form and marked read by
 * removing their UNREAD label; a message sent through it is kept with the label SENT. A plain stand-in of a sign-in service and a mail host: consent is
 * given at once for every registered client. It listens on loopback only, over plain HTTP, and
 * records every request it receives.
 *
 * A run points the server at it with -Dgoogle.auth.url=URL/o/oauth2/auth
 * -Dgoogle.token.url=URL/token -Dgmail.root.url=URL/ (what {@link #main} prints).
 */
public class GmailStandIn implements AutoCloseable {

    /** A message of the mailbox: its raw MIME text and its labels. */
    public static class Message {
        public final String id;
        public final byte[] mime;
        public final List<String> labels = new CopyOnWriteArrayList<>();

        Message(String id, byte[] mime) {
            this.id = id;
            this.mime = mime;
            labels.add("INBOX");
            labels.add("UNREAD");
        }
    }

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    /** code to its redirect URI */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** Starts the stand-in on the given port (0: any free port). */
    public GmailStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gmail-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Registers an OAuth2 client (the client_id and client_secret of a credentials.json). */
    public void registerClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    /** Puts an unread message (MIME text) into the inbox; returns its id. */
    public String deliver(String mime) {
        Message m = new Message(Long.toHexString(0x18c0000000L + ids.incrementAndGet()), mime.getBytes(StandardCharsets.UTF_8));
        messages.add(m);
        return m.id;
    }

    public Message message(String id) {
        for (Message m : messages) {
            if (m.id.equals(id)) return m;
        }
        return null;
    }

    /** Whether the access token was given by the token endpoint (for a mail server that accepts the same tokens). */
    public boolean issued(String accessToken) {
        return accessTokens.containsKey(accessToken);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : "\n    " + body));
            if (path.equals("/o/oauth2/auth")) {
                consent(ex, query);
            } else if (path.equals("/token") && ex.getRequestMethod().equals("POST")) {
                token(ex, form(body));
            } else if (path.startsWith("/gmail/v1/users/me/messages")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.containsKey(auth.substring(7))) {
                    send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Request had invalid authentication credentials.\",\"status\":\"UNAUTHENTICATED\"}}");
                    return;
                }
                gmail(ex, path.substring("/gmail/v1/users/me/messages".length()), query, body);
            } else {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Not found: " + path + "\",\"status\":\"NOT_FOUND\"}}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":{\"code\":500,\"message\":\"" + String.valueOf(e).replace("\"", "'") + "\"}}");
        }
    }

    /** The consent page: a registered client is sent back to its redirect URI with a code. */
    private void consent(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (!clients.containsKey(q.getOrDefault("client_id", "")) || redirect == null) {
            ex.getResponseHeaders().set("Content-Type", "text/html");
            byte[] page = "<html><body>Error 401: invalid_client. The OAuth client was not found.</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(401, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        String code = "4/" + UUID.randomUUID();
        codes.put(code, redirect);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                + "&scope=" + URLEncoder.encode(q.getOrDefault("scope", ""), StandardCharsets.UTF_8)
                + (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "");
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void token(HttpExchange ex, Map<String, String> f) throws IOException {
        String secret = clients.get(f.getOrDefault("client_id", ""));
        if (secret == null || !secret.equals(f.get("client_secret"))) {
            send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"The OAuth client was not found.\"}");
            return;
        }
        String grant = f.getOrDefault("grant_type", "");
        String refresh;
        if (grant.equals("authorization_code")) {
            String redirect = codes.remove(f.getOrDefault("code", ""));
            if (redirect == null || !redirect.equals(f.get("redirect_uri"))) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Malformed auth code.\"}");
                return;
            }
            refresh = "1//" + UUID.randomUUID();
            refreshTokens.put(refresh, f.get("client_id"));
        } else if (grant.equals("refresh_token")) {
            refresh = f.getOrDefault("refresh_token", "");
            if (!refreshTokens.containsKey(refresh)) {
                send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Token has been expired or revoked.\"}");
                return;
            }
        } else {
            send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String access = "ya29." + UUID.randomUUID();
        accessTokens.put(access, refresh);
        send(ex, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":3599,\"scope\":\"https://mail.google.com/\",\"token_type\":\"Bearer\""
                + (grant.equals("authorization_code") ? ",\"refresh_token\":\"" + refresh + "\"" : "") + "}");
    }

    private void gmail(HttpExchange ex, String rest, Map<String, String> q, String body) throws IOException {
        if (rest.isEmpty() && ex.getRequestMethod().equals("GET")) {
            String search = q.getOrDefault("q", "");
            JsonArray list = new JsonArray();
            for (Message m : messages) {
                if ((search.contains("is:unread") && !m.labels.contains("UNREAD")) || (search.contains("in:inbox") && !m.labels.contains("INBOX"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("threadId", m.id);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            if (list.size() > 0) o.add("messages", list);
            o.addProperty("resultSizeEstimate", list.size());
            send(ex, 200, o.toString());
            return;
        }
        if (rest.equals("/send") && ex.getRequestMethod().equals("POST")) {
            // a sent message (base64url MIME in "raw"): kept with the label SENT
            Message m = new Message(Long.toHexString(0x18c0000000L + ids.incrementAndGet()),
                Base64.getUrlDecoder().decode(JsonParser.parseString(body).getAsJsonObject().get("raw").getAsString()));
            m.labels.clear();
            m.labels.add("SENT");
            messages.add(m);
            send(ex, 200, messageJson(m).toString());
            return;
        }
        String[] seg = rest.substring(1).split("/");
        Message m = message(seg[0]);
        if (m == null) {
            send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Requested entity was not found.\",\"status\":\"NOT_FOUND\"}}");
        } else if (seg.length == 1 && ex.getRequestMethod().equals("GET")) {
            JsonObject o = messageJson(m);
            if ("raw".equals(q.get("format"))) {
                o.addProperty("raw", Base64.getUrlEncoder().encodeToString(m.mime));
            }
            o.addProperty("sizeEstimate", m.mime.length);
            send(ex, 200, o.toString());
        } else if (seg.length == 2 && seg[1].equals("modify") && ex.getRequestMethod().equals("POST")) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (req.has("removeLabelIds")) {
                for (JsonElement e : req.getAsJsonArray("removeLabelIds")) m.labels.remove(e.getAsString());
            }
            if (req.has("addLabelIds")) {
                for (JsonElement e : req.getAsJsonArray("addLabelIds")) {
                    if (!m.labels.contains(e.getAsString())) m.labels.add(e.getAsString());
                }
            }
            send(ex, 200, messageJson(m).toString());
        } else {
            send(ex, 501, "{\"error\":{\"code\":501,\"message\":\"Not served by the stand-in.\"}}");
        }
    }

    private static JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("threadId", m.id);
        JsonArray labels = new JsonArray();
        for (String l : m.labels) labels.add(l);
        o.add("labelIds", labels);
        return o;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new ConcurrentHashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in: --port N --client ID:SECRET --deliver MIMEFILE (--client and --deliver may
     * repeat). Prints the settings a run of the server needs.
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        List<String[]> clientArgs = new ArrayList<>();
        List<String> files = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--client": clientArgs.add(args[i + 1].split(":", 2)); break;
                case "--deliver": files.add(args[i + 1]); break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        GmailStandIn standIn = new GmailStandIn(port);
        for (String[] c : clientArgs) standIn.registerClient(c[0], c.length > 1 ? c[1] : "");
        for (String f : files) standIn.deliver(Files.readString(new File(f).toPath()));
        System.out.println("Gmail stand-in at " + standIn.url());
        System.out.println("Run the server with: -Dgoogle.auth.url=" + standIn.url() + "/o/oauth2/auth -Dgoogle.token.url="
                + standIn.url() + "/token -Dgmail.root.url=" + standIn.url() + "/");
        Thread.currentThread().join();
    }
}
