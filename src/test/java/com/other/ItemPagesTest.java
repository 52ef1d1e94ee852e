package com.other;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HtmlDescription, CustomPage, FileShare and DigitalRiskJavaScript through the server on a
 * loopback port.
 */
class ItemPagesTest {

  static Path dir;
  static int port;
  static String session;
  static HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
  /** the shared files are kept in FileShare/<login> of the server's working folder */
  static Path share = Path.of(FileShare.FileShareDir, "admin");
  static Path shared = share.resolve("itempagestest-report.txt");

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrackpages");
    for (String f : new String[] { "server.cfg", "users.cfg", "languages.cfg", "userCount" }) {
      try (InputStream is = ItemPagesTest.class.getClassLoader().getResourceAsStream("web/track0/" + f)) {
        Files.copy(is, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Files.writeString(dir.resolve("fields.cfg"), "Site={\"id\":1,\"type\":1,\"list\":[\"North\",\"South\"]}\n");
    Files.writeString(dir.resolve("strings.cfg"), "sPolicy=<h2>Acceptable use</h2><p>Hello <SUB login>, read this first.</p>\n"
      + "sEhrPrompt=Summarize: <SUB ehrText>\nsEhrTest=<div id=ehr><SUB result></div>\n");
    // the project groupings: user's group sees only the items of project East
    Files.writeString(dir.resolve("groups.cfg"), "Eastern=project:East\n");
    Files.writeString(dir.resolve("u7.usr"), "login=user\nuid=7\ngroups=Eastern\n");
    // track 62, one of the two tracks the EHR test page clears; track 63 is not there
    Files.createDirectories(dir.resolve("data62"));
    Files.writeString(dir.resolve("data62/server.cfg"), "contextTitle=EHR test\n");
    Files.writeString(dir.resolve("data62/users.cfg"), "");
    Files.writeString(dir.resolve("data62/b1.bug"), "id=1\nsubject=Test note\nstatus=Open\n");
    Files.createDirectories(share);
    Files.writeString(shared, "quarterly numbers\n");
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\nCardiganGroup=1\n", StandardOpenOption.APPEND);
    Thread t = new Thread(() -> {
      try {
        BugTrack.main(new String[] { dir.toString() });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    t.setDaemon(true);
    t.start();
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
        HttpResponse<String> r = post("page=com.other.Login&login=admin&password=admin");
        for (String h : r.headers().allValues("Set-Cookie")) {
          if (h.startsWith("sessionId=")) session = h.substring(0, h.indexOf(';'));
        }
        return;
      } catch (java.net.ConnectException ex) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server did not start");
  }

  @AfterAll
  static void stop() throws Exception {
    BugTrack.mExitFlag = true;
    Files.deleteIfExists(shared);
    try {
      Files.deleteIfExists(share);
      Files.deleteIfExists(share.getParent());
    } catch (java.nio.file.DirectoryNotEmptyException ex) {
      // other files are kept
    }
  }

  static HttpResponse<String> get(String query, String cookie) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0" + query)).timeout(Duration.ofSeconds(20));
    if (cookie != null) b.header("Cookie", cookie);
    return client.send(b.GET().build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpResponse<String> post(String form) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).timeout(Duration.ofSeconds(20))
      .header("Content-Type", "application/x-www-form-urlencoded");
    if (session != null) b.header("Cookie", session);
    return client.send(b.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
  }

  /** posts the parts (name, value; a value of a name ending in .txt is a file) as a multipart form, as the item forms do */
  static String multipart(String... parts) throws Exception {
    StringBuilder body = new StringBuilder();
    for (int i = 0; i < parts.length; i += 2) {
      boolean file = parts[i].endsWith(".txt");
      body.append("--b0undary\r\nContent-Disposition: form-data; name=\"").append(file ? "attachment0\"; filename=\"" + parts[i] : parts[i])
        .append("\"\r\n\r\n").append(parts[i + 1]).append("\r\n");
    }
    return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).header("Cookie", session)
      .header("Content-Type", "multipart/form-data; boundary=b0undary").POST(HttpRequest.BodyPublishers.ofString(body + "--b0undary--\r\n")).build(),
      HttpResponse.BodyHandlers.ofString()).body();
  }

  @Test
  void createsAnItemThroughNewBugsFormAndEditsItThroughModifyBugs() throws Exception {
    String form = get("&page=com.other.NewBug", session).body();
    assertTrue(form.contains("name=\"page\" value=\"com.other.SubmitBug\""), form);
    assertTrue(form.contains("<select name=field1 id=field1><option value=\"\"></option><option value=\"North\">North</option>"), form);
    String page = multipart("page", "com.other.SubmitBug", "mSubject", "Fan noise", "mCurrentStatus", "Open", "field1", "South",
      "mDescription", "Loud fan", "fan.txt", "rattles at 40%", "attachment1", "");
    String id = BugTrackServerTest.itemId(page);
    assertTrue(page.contains(">fan.txt</a></td><td>14</td>"), page);
    // the attachment's link in ViewBug's page downloads the stored file
    page = get("&page=com.other.ViewBug&bugId=" + id, session).body();
    java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"/\\?(&page=com.other.GetAttachment[^\"]*)\">fan.txt</a>").matcher(page);
    assertTrue(link.find(), page);
    HttpResponse<byte[]> file = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?" + link.group(1)))
      .header("Cookie", session).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("attachment; filename=\"fan.txt\"", file.headers().firstValue("Content-Disposition").get());
    assertArrayEquals("rattles at 40%".getBytes("UTF-8"), file.body());
    form = get("&page=com.other.ModifyBug&bugId=" + id, session).body();
    assertTrue(form.contains("name=\"mId\" value=\"" + id + "\""), form);
    assertTrue(form.contains("name=mSubject id=mSubject value=\"Fan noise\"") && form.contains("<option value=\"South\" selected>"), form);
    page = multipart("page", "com.other.SubmitBug", "mId", id, "mSubject", "Fan noise", "mCurrentStatus", "Closed", "field1", "North",
      "mDescription", "Replaced fan");
    assertTrue(page.contains("id=\"val3\">Closed</td>") && page.contains("id=field1>North</td>"), page);
    assertTrue(page.contains("<td>2</td><td>admin</td>") && page.contains("<td>Closed</td><td></td><td>Replaced fan</td>"), page);
    // a user whom the project groupings keep from the item gets neither its edit nor its mail form nor its entries, nor stores a change
    String user = BugTrackServerTest.cookie(get("&page=com.other.Login&login=user&password=userpw", null), "sessionId");
    for (String p : new String[] { "ViewBug", "ModifyBug", "EmailPage&mNotifyList_FW=ops%40example.test", "SubmitBug&mSubject=Hijacked", "HtmlDescription&dBugEntry=-1&dFieldId=&dBugId=" + id }) {
      assertTrue(get("&page=com.other." + p + "&bugId=" + id + "&mId=" + id, user).body().contains("You do not have permission"), p);
    }
    BugStruct bs = ContextManager.getBugManager(0).getFullBug(Long.parseLong(id));
    assertTrue("Fan noise".equals(bs.mSubject) && bs.mBugHistory.size() == 2, bs.mSubject + " " + bs.mBugHistory.size());
  }

  @Test
  void htmlDescriptionShowsAnEntryAsTextOrHtml() throws Exception {
    String id = BugTrackServerTest.itemId(post("page=com.other.SubmitBug&mSubject=Printer&mCurrentStatus=Open&mDescription=Jams+%3Cb%3Eon%3C%2Fb%3E+page+2%3Cscript%3Ealert(1)%3C%2Fscript%3E").body());
    String plain = get("&page=com.other.HtmlDescription&dBugId=" + id + "&dBugEntry=1&dFieldId=", session).body();
    assertTrue(plain.contains("Plain Text Format"), plain);
    assertTrue(plain.contains("Jams &lt;b&gt;on&lt;/b&gt; page 2"), plain);
    String html = get("&page=com.other.HtmlDescription&dBugId=" + id + "&dBugEntry=-1&dFieldId=&dHTML=true", session).body();
    assertTrue(html.contains("Jams <b>on</b> page 2"), html);
    assertFalse(html.contains("<script>alert"), html);
  }

  @Test
  void customPageShowsALanguageString() throws Exception {
    String page = get("&page=com.other.CustomPage&string=sPolicy", session).body();
    assertTrue(page.contains("<h2>Acceptable use</h2><p>Hello admin, read this first.</p>"), page);
    assertTrue(page.contains("id=\"menu\""), page);
    assertFalse(get("&page=com.other.CustomPage&string=sPolicy&noHeader=1", session).body().contains("id=\"menu\""));

    // the AI summary: the filled prompt goes to the service of aiServiceUrl, its response is shown
    com.sun.net.httpserver.HttpServer ai = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    String[] got = new String[1];
    ai.createContext("/api/generate", ex -> {
      got[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
      byte[] answer = "{\"response\":\"Two lines.\"}".getBytes("UTF-8");
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    ai.start();
    ContextManager.getGlobalProperties(0).setProperty("aiServiceUrl", "http://127.0.0.1:" + ai.getAddress().getPort() + "/api/generate");
    try {
      page = get("&page=com.other.CustomPage&string=sEhrTest&generate=1&ehrText=Chest+pain", session).body();
      assertTrue(page.contains("<div id=ehr>Two lines.</div>"), page);
      assertEquals("{\"prompt\":\"Summarize: Chest pain\",\"stream\":false}", got[0]);
    } finally {
      ai.stop(0);
    }
  }

  @Test
  void customPageClearsTheEhrTestTracksForAnAdministratorOnly() throws Exception {
    String id = BugTrackServerTest.itemId(post("page=com.other.SubmitBug&mSubject=Kept&mCurrentStatus=Open&mDescription=Stays").body());
    String user = BugTrackServerTest.cookie(get("&page=com.other.Login&login=user&password=userpw", null), "sessionId");
    assertTrue(get("&page=com.other.CustomPage&string=sEhrTest&clearData=1", user).body().contains("You do not have permission"));
    assertTrue(Files.exists(dir.resolve("data62/b1.bug")));
    assertTrue(Files.exists(dir.resolve("b" + id + ".bug")));
    String page = get("&page=com.other.CustomPage&string=sEhrTest&clearData=1", session).body();
    assertTrue(page.contains("<div id=ehr>Cleared</div>"), page);
    assertFalse(Files.exists(dir.resolve("data62/b1.bug")));
    // the missing track 63 is not taken for track 0
    assertTrue(Files.exists(dir.resolve("b" + id + ".bug")));
    assertEquals("Kept", ContextManager.getBugManager(0).getFullBug(Long.parseLong(id)).mSubject);
  }

  @Test
  void fileShareListsAndDownloadsTheUsersFiles() throws Exception {
    String path = FileShare.FileShareDir + "/admin/itempagestest-report.txt";
    assertTrue(get("&page=com.other.FileShare", session).body().contains("sharepath=" + path + "\""));
    HttpResponse<String> r = get("&page=com.other.FileShare&sharepath=" + path, session);
    assertEquals(200, r.statusCode());
    assertEquals("attachment; filename=itempagestest-report.txt", r.headers().firstValue("Content-Disposition").get());
    assertEquals("quarterly numbers\n", r.body());
    assertTrue(get("&page=com.other.FileShare&sharepath=" + FileShare.FileShareDir + "/admin/../../pom.xml", session).body().contains("Could not find file"));
    assertTrue(get("&page=com.other.FileShare&sharepath=pom.xml", session).body().contains("Could not find file"));
  }

  @Test
  void digitalRiskJavaScriptIsServedAsScript() throws Exception {
    HttpResponse<String> r = get("&page=selroria.custom.ottawarisk.DigitalRiskJavaScript", null);
    assertEquals(200, r.statusCode());
    assertEquals("text/javascript; charset=UTF-8", r.headers().firstValue("Content-Type").get());
    assertTrue(r.body().contains("var digitalRiskUrl = \"/?CONTEXT=0\";"), r.body());
  }
}
