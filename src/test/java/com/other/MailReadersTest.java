/*
 * Runs BugTrack from a temporary folder, as the page tests do, but with user and field files, and
 * points its mail readers at GraphStandIn and GmailStandIn through system properties set before
 * the server starts. Those properties name a PKCS12 trust store written by GraphStandIn and the
 * Graph, Google auth, token and Gmail root URLs. Each test logs in as admin with post(..., null),
 * then posts AdminMailServer with action=add&test=1 and checks both the reported mail check and
 * the stored b<n>.bug files through item(). The Gmail test first walks the OAuth2 consent: the
 * setup page's link, the redirect that link answers with, then the server's callback. stop()
 * clears the properties and deletes the gmailOauth2 folder in the working directory.
 */
package com.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GmailStandIn;
import standin.GraphStandIn;

/**
 * Incoming mail through MS Graph and through the Gmail API (after the Google
 * OAuth2 consent of the setup and callback pages), through the server on a
 * loopback port against the Graph and Gmail stand-ins.
 */
class MailReadersTest {

  static Path dir;
  static int port;
  static HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
  /**
   * Created in start() on port 0, and closed in stop().
   */
  static GraphStandIn graph;
  static GmailStandIn gmail;
  /** the Gmail setup keeps credentials.json and its tokens here, in the server's working folder */
  static Path oauthDir = Path.of("gmailOauth2");

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrackmail");
    // Besides the files the page tests use, this copies the two .usr files and fields.cfg.
    for (String f : new String[] { "server.cfg", "users.cfg", "languages.cfg", "u1.usr", "u2.usr", "userCount", "fields.cfg" }) {
      try (InputStream is = MailReadersTest.class.getClassLoader().getResourceAsStream("web/track0/" + f)) {
        Files.copy(is, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\n", StandardOpenOption.APPEND);

    // GraphStandIn writes its key store to graph.p12 inside dir.
    graph = new GraphStandIn(0, dir.resolve("graph.p12").toFile());
    // These JVM-wide trust store settings make HTTPS to graph.url() accepted; they are set before
    // BugTrack starts because the default SSL context reads them once, when it is first built.
    System.setProperty("javax.net.ssl.trustStore", graph.keyStore().getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", GraphStandIn.STORE_PASSWORD);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    // Both the Graph API and the sign-in go to the same graph.url().
    System.setProperty("msgraph.graph.url", graph.url());
    System.setProperty("msgraph.login.url", graph.url());
    gmail = new GmailStandIn(0);
    // Google's consent page, token exchange and Gmail API root all go to gmail.url(), under
    // /o/oauth2/auth, /token and / respectively.
    System.setProperty("google.auth.url", gmail.url() + "/o/oauth2/auth");
    System.setProperty("google.token.url", gmail.url() + "/token");
    System.setProperty("gmail.root.url", gmail.url() + "/");

    Thread t = new Thread(() -> {
      try {
        BugTrack.main(new String[] { dir.toString() });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    t.setDaemon(true);
    t.start();
    // Any exception is retried here, and no login is made in start(); each test logs in for
    // itself.
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
        return;
      } catch (Exception ex) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server did not start");
  }

  @AfterAll
  static void stop() throws Exception {
    BugTrack.mExitFlag = true;
    graph.close();
    gmail.close();
    // Each property is cleared so later tests in the same JVM fall back to the defaults.
    for (String p : new String[] { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType",
        "msgraph.graph.url", "msgraph.login.url", "google.auth.url", "google.token.url", "gmail.root.url" }) {
      System.clearProperty(p);
    }
    // The walk is reversed so files are deleted before their folders; failed deletes are ignored.
    if (Files.exists(oauthDir)) {
      try (java.util.stream.Stream<Path> files = Files.walk(oauthDir)) {
        files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    }
  }

  /**
   * url is a full URL, so this also reaches the GmailStandIn consent URL; every caller passes a
   * cookie, and the timeout is 60 seconds.
   */
  static HttpResponse<String> get(String url, String cookies) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60)).header("Cookie", cookies).GET().build(),
      HttpResponse.BodyHandlers.ofString());
  }

  /**
   * With null cookies this is a login and returns the "sessionId=..." pair, throwing with the page
   * body when none is set; otherwise it returns the page body.
   */
  static String post(String body, String cookies) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).timeout(Duration.ofSeconds(60))
      .header("Content-Type", "application/x-www-form-urlencoded");
    if (cookies != null) b.header("Cookie", cookies);
    HttpResponse<String> r = client.send(b.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    if (cookies == null) {
      for (String h : r.headers().allValues("Set-Cookie")) {
        if (h.startsWith("sessionId=")) return h.substring(0, h.indexOf(';'));
      }
      throw new IllegalStateException("no session: " + r.body());
    }
    return r.body();
  }

  /** the stored item whose subject is given, as its file's text */
  static String item(String subject) throws Exception {
    // Scans only the top level of dir for names like b12.bug, read as ISO-8859-1 so any byte
    // decodes, and returns the first file containing subject, or null, which the Graph test uses
    // to show an item was not stored.
    try (java.util.stream.Stream<Path> files = Files.list(dir)) {
      for (Path p : (Iterable<Path>) files::iterator) {
        if (p.getFileName().toString().matches("b\\d+\\.bug")) {
          String text = Files.readString(p, StandardCharsets.ISO_8859_1);
          if (text.contains(subject)) return text;
        }
      }
    }
    return null;
  }

  @Test
  void readsUnreadInboxThroughMsGraph() throws Exception {
    graph.registerApp("app-2", "graph-secret");
    graph.addUser("helpdesk@contoso.example", 53687091200L);
    GraphStandIn.InboxMessage fire = graph.deliver("helpdesk@contoso.example", "alice@contoso.example", "Printer on fire", true,
      "<p>Smoke from tray 2</p>").attach("tray.txt", "text/plain", "tray two".getBytes(StandardCharsets.UTF_8));
    // The Auto-Submitted: auto-replied header is what the check below expects to be skipped.
    GraphStandIn.InboxMessage away = graph.deliver("helpdesk@contoso.example", "bob@contoso.example", "Out of office", false, "Back Monday")
      .header("Auto-Submitted", "auto-replied");
    String admin = post("page=com.other.Login&login=admin&password=admin", null);

    // a wrong client secret: the sign-in is refused, nothing is read or marked
    String page = post("page=com.other.AdminMailServer&action=add&test=1&protocol=msgraph&hostname=contoso.example&username=app-2"
      + "&poppassword=wrong&msGraphUser=helpdesk%40contoso.example&mailServerInterval=9999", admin);
    // With the wrong secret the check still completes, but no item is made and fire stays unread.
    assertTrue(page.contains("Completed incoming mail check"), page);
    assertFalse(page.contains("New item from"), page);
    assertFalse(fire.read);

    // The same mailbox with the right secret: the auto-reply is skipped, fire is stored with its
    // attachment, and both messages end up read.
    page = post("page=com.other.AdminMailServer&action=add&test=1&protocol=msgraph&hostname=contoso.example&username=app-2"
      + "&poppassword=graph-secret&msGraphUser=helpdesk%40contoso.example&mailServerInterval=9999", admin);
    assertTrue(page.contains("Skipping auto-reply: Out of office"), page);
    assertTrue(page.contains("New item from alice@contoso.example: Printer on fire"), page);
    assertTrue(page.contains("Attachment tray.txt"), page);
    assertTrue(fire.read && away.read);
    assertTrue(item("Printer on fire").contains("Smoke from tray 2"));
    assertEquals(null, item("Out of office"));
  }

  @Test
  void readsGmailAfterGoogleConsent() throws Exception {
    // Matches the client_id and client_secret written to credentials.json below.
    gmail.registerClient("ats-client.apps.example", "gmail-secret");
    Files.createDirectories(oauthDir);
    Files.writeString(oauthDir.resolve("credentials.json"), "{\"installed\":{\"client_id\":\"ats-client.apps.example\","
      + "\"client_secret\":\"gmail-secret\",\"redirect_uris\":[\"http://localhost\"]}}");
    // Raw CRLF message text; deliver returns the id used later to check its labels.
    String id = gmail.deliver("From: Dana <dana@example.test>\r\nTo: ats@example.test\r\nSubject: Badge reader broken\r\n"
      + "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nThe badge reader at gate 3 is dead.\r\n");
    String admin = post("page=com.other.Login&login=admin&password=admin", null);

    // CallbackPage=com.other.AdminMailServer is passed along; the Proceed link of the answer is
    // captured with the regex.
    String setup = get("http://127.0.0.1:" + port + "/?CONTEXT=0&page=com.other.googleOauth2.GoogleOauth2SingleSetup&CallbackPage=com.other.AdminMailServer", admin).body();
    Matcher m = Pattern.compile("<a href='([^']+)'> Proceed </a>").matcher(setup);
    assertTrue(m.find(), setup);
    assertTrue(m.group(1).startsWith(gmail.url() + "/o/oauth2/auth?"), m.group(1));
    // Redirects are off, so the consent URL's answer is read for its Location, the server's
    // callback carrying the code.
    String callback = get(m.group(1), admin).headers().firstValue("Location").orElseThrow();
    assertTrue(callback.startsWith("http://localhost:" + port + "/gmailOauth2Callback?code="), callback);

    // a code Google did not give: the exchange fails
    String info = get("http://127.0.0.1:" + port + "/gmailOauth2Callback?code=4/forged", admin).body();
    // A code GmailStandIn never issued makes the token exchange fail, and the callback page
    // reports "Possible Problem".
    assertTrue(info.contains("Possible Problem"), info);

    info = get(callback.replace("localhost", "127.0.0.1"), admin).body();
    assertTrue(info.contains("Success:  Google Api Oauth2 config set for Imap retrieval"), info);

    String page = post("page=com.other.AdminMailServer&action=add&test=1&useOauth2=1&useOauth2Api=1&hostname=imap.gmail.com&protocol=imaps"
      + "&username=ats%40example.test&poppassword=dummy&mailServerInterval=9999", admin);
    // useOauth2Api=1 reads through the Gmail API, and the read message loses its UNREAD label.
    assertTrue(page.contains("Status: Looks configured"), page);
    assertTrue(page.contains("New item from dana@example.test: Badge reader broken"), page);
    assertFalse(gmail.message(id).labels.contains("UNREAD"));
    assertTrue(item("Badge reader broken").contains("gate 3 is dead"));

    // without the API, the mail server is signed in to with the Google access token (XOAUTH2)
    Pop3StandIn pop3 = new Pop3StandIn("ats@example.test", "not-used");
    // With mBearer set, Pop3StandIn offers AUTH XOAUTH2 and signs in only with a token
    // gmail::issued accepts; the form's poppassword=dummy would be refused by PASS.
    pop3.mBearer = gmail::issued;
    pop3.mMessages.add("From: Erin <erin@example.test>\r\nTo: ats@example.test\r\nSubject: Fax offline\r\n"
      + "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nThe fax line is down.\r\n");
    page = post("page=com.other.AdminMailServer&action=add&test=1&useOauth2=1&hostname=127.0.0.1:" + pop3.port() + "&protocol=pop3"
      + "&username=ats%40example.test&poppassword=dummy&mailServerInterval=9999", admin);
    assertTrue(page.contains("New item from erin@example.test: Fax offline"), page);
    // Closing the server socket ends Pop3StandIn's accept loop.
    pop3.mServer.close();
  }
}
