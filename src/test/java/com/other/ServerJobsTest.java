package com.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CSV import, the REST pages, RestSender and live updates, through the server
 * on a loopback port. Track 1 holds the items of track 0's relationship field.
 */
class ServerJobsTest {

  static Path dir;
  static int port;
  static HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrackjobs");
    for (String f : new String[] { "server.cfg", "users.cfg", "languages.cfg", "u1.usr", "u2.usr", "userCount", "fields.cfg" }) {
      copy("web/track0/" + f, dir.resolve(f));
    }
    Files.createDirectories(dir.resolve("data1"));
    for (String f : new String[] { "server.cfg", "users.cfg", "b1.bug", "b2.bug" }) {
      copy("web/jobs/data1/" + f, dir.resolve("data1").resolve(f));
    }
    Files.writeString(dir.resolve("fields.cfg"), "Controls={\"id\":7,\"type\":9,\"otherTrack\":\"1\",\"otherTrackField\":\"1\"}\n", StandardOpenOption.APPEND);
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\nenableRestApi=1\n", StandardOpenOption.APPEND);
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
        return;
      } catch (Exception ex) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server did not start");
  }

  static void copy(String resource, Path to) throws Exception {
    try (InputStream is = ServerJobsTest.class.getClassLoader().getResourceAsStream(resource)) {
      Files.copy(is, to, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @AfterAll
  static void stop() throws Exception {
    BugTrack.mExitFlag = true;
    Files.deleteIfExists(Path.of("restapi.stream"));   // the REST list pages stream through this file
  }

  static String get(String query, String cookies) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0&" + query)).timeout(Duration.ofSeconds(20));
    if (cookies != null) b.header("Cookie", cookies);
    return client.send(b.GET().build(), HttpResponse.BodyHandlers.ofString()).body();
  }

  static JsonObject json(String query, String cookies) throws Exception {
    return JsonParser.parseString(get(query, cookies)).getAsJsonObject();
  }

  static String login(String login, String password) throws Exception {
    HttpResponse<String> r = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0"))
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("page=com.other.Login&login=" + login + "&password=" + password)).build(),
      HttpResponse.BodyHandlers.ofString());
    for (String h : r.headers().allValues("Set-Cookie")) {
      if (h.startsWith("sessionId=")) return h.substring(0, h.indexOf(';'));
    }
    throw new IllegalStateException("no session: " + r.body());
  }

  /** uploads the CSV to the check page, as the data import form does */
  static String upload(String cookies, String csv, String overwrite) throws Exception {
    String boundary = "b0undary";
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"page\"\r\n\r\ncom.other.ImportCheck\r\n";
    if (overwrite != null) body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"overwrite\"\r\n\r\n" + overwrite + "\r\n";
    body += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"items.csv\"\r\nContent-Type: text/csv\r\n\r\n"
      + csv + "\r\n--" + boundary + "--\r\n";
    return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).header("Cookie", cookies)
      .header("Content-Type", "multipart/form-data; boundary=" + boundary)
      .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString()).body();
  }

  /** confirms the checked upload, waits for the import thread as the page does, and gives the import log */
  static String importAndWait(String cookies) throws Exception {
    assertTrue(get("page=com.other.ImportConfirm", cookies).contains("getImportStatus = true;"));
    for (int i = 0; i < 100; i++) {
      JsonObject status = json("page=com.other.AjaxUtil&getImportStatus=1", cookies);
      if (status.get("complete").getAsBoolean()) {
        assertFalse(status.get("error").getAsBoolean(), status.toString());
        return get("page=com.other.ImportConfirm&showImportLog=1", cookies);
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("import did not end");
  }

  static long importedId(String log, int row) {
    Matcher m = Pattern.compile("Adding row \\[" + row + "\\] -> (\\d+)<BR>").matcher(log);
    assertTrue(m.find(), log);
    return Long.parseLong(m.group(1));
  }

  @Test
  void importsItemsFromCsvAndAddsEntriesToThoseItLists() throws Exception {
    String admin = login("admin", "admin");
    String check = upload(admin, "Subject,Status,Cost,Bogus\r\nCafé crème,Open,100,x\r\nSecond,Open,250,y\r\n", null);
    assertTrue(check.contains("Lines [3] , Fields [4]"), check);
    assertTrue(check.contains("WARNING: [Bogus] column skipped"), check);
    String log = importAndWait(admin);
    long first = importedId(log, 1);
    importedId(log, 2);
    JsonObject bs = json("page=com.other.RestApiGetId&mId=" + first, admin).getAsJsonObject("bugStruct");
    assertEquals("Café crème", bs.get("mSubject").getAsString());
    assertEquals("100", bs.get("field1").getAsString());

    upload(admin, "Id,Status,Cost\r\n" + first + ",Closed,300\r\n", null);
    importAndWait(admin);
    bs = json("page=com.other.RestApiGetId&showHistory=1&mId=" + first, admin).getAsJsonObject("bugStruct");
    assertEquals("Closed", bs.get("mCurrentStatus").getAsString());
    assertEquals("300", bs.get("field1").getAsString());
    assertEquals(2, bs.getAsJsonArray("mBugHistory").size());
  }

  @Test
  void importsAttachmentsFromTheImportedAttachmentsFolderOnly() throws Exception {
    Path folder = Path.of("importedAttachments", "serverjobstest");
    Path outside = dir.resolve("notes.txt");
    Files.createDirectories(folder);
    Files.writeString(folder.resolve("scan.txt"), "signed form\n");
    Files.writeString(outside, "kept elsewhere\n");
    try {
      String admin = login("admin", "admin");
      upload(admin, "Subject,Status,Attachments\r\nWith scan,Open," + folder.resolve("scan.txt") + "\r\nWith notes,Open," + outside + "\r\n", null);
      String log = importAndWait(admin);
      BugManager bm = ContextManager.getBugManager(0);
      java.util.Vector scans = bm.getAttachments(importedId(log, 1));
      assertEquals(1, scans.size());
      assertEquals("signed form\n", bm.getAttachmentContent((AttachmentDescriptor) scans.get(0)));
      assertTrue(bm.getAttachments(importedId(log, 2)).isEmpty());
    } finally {
      Files.deleteIfExists(folder.resolve("scan.txt"));
      Files.deleteIfExists(folder);
      try {
        Files.deleteIfExists(folder.getParent());
      } catch (java.nio.file.DirectoryNotEmptyException ex) {
        // other files are kept
      }
    }
  }

  @Test
  void keepsTheImportedLastModifiedDate() throws Exception {
    String admin = login("admin", "admin");
    upload(admin, "Subject,Status,Last Modified\r\nDated,Open,02/03/2024\r\n", null);
    long id = importedId(importAndWait(admin), 1);
    BugStruct bs = ContextManager.getBugManager(0).getBugFromBugTable(id);
    assertEquals(new java.text.SimpleDateFormat("MM/dd/yyyy").parse("02/03/2024"), bs.mDateEntered);
  }

  @Test
  void refusesImportsWithoutRightsOrIdColumn() throws Exception {
    assertTrue(upload(login("user", "userpw"), "Subject\r\nx\r\n", null).contains("You do not have permission"));
    String page = upload(login("admin", "admin"), "Subject\r\nx\r\n", "1");
    assertTrue(page.contains("[Id] column is required to overwrite items"), page);
    assertTrue(page.contains("name=\"upload\""), page);
  }

  @Test
  void answersRestRequestsForItemsAndLists() throws Exception {
    String admin = login("admin", "admin");
    String log;
    upload(admin, "Subject,Status,Cost,Priority,Likelihood,Impact\r\nRest one,Open,7,1,1,1\r\nRest two,Open,8,2,4,5\r\nRest three,Closed,8,2,4,5\r\n", null);
    log = importAndWait(admin);
    long one = importedId(log, 1);
    // logging in with the request itself, as a REST client does
    JsonObject r = JsonParser.parseString(get("page=com.other.RestApiGetId&login=admin&password=admin&mId=" + one, null)).getAsJsonObject();
    assertEquals("OK", r.get("status").getAsString());
    assertEquals("Rest one", r.getAsJsonObject("bugStruct").get("mSubject").getAsString());
    assertEquals("ERROR", json("page=com.other.RestApiGetId&mId=999999", admin).get("status").getAsString());
    assertEquals("GetId requires an integer Id or a unique Id string.", json("page=com.other.RestApiGetId", admin).get("message").getAsString());

    // a filter given as a JSON array
    String body = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).header("Cookie", admin)
      .header("Content-Type", "application/json")
      .POST(HttpRequest.BodyPublishers.ofString("{\"page\":\"com.other.RestApiGetBugList\",\"groupSize\":\"10\",\"field1\":[\"8\"]}")).build(),
      HttpResponse.BodyHandlers.ofString()).body();
    JsonObject list = JsonParser.parseString(body).getAsJsonObject();
    assertEquals("1", list.get("totalCount").getAsString(), body);
    assertEquals("Rest two", list.getAsJsonArray("bugStructList").get(0).getAsJsonObject().getAsJsonObject("bugStruct").get("mSubject").getAsString());

    // built-in and risk score filters; closed items only when asked for; without groupSize a page of the profile's size
    assertEquals("0", json("page=com.other.RestApiGetBugList&field1=8&mPriority=1&mHideClosed=0", admin).get("totalCount").getAsString());
    list = json("page=com.other.RestApiGetBugList&field1=8&mPriority=2&mPriorityOp=%3E%3D&mHideClosed=0", admin);
    assertEquals(2, list.getAsJsonArray("bugStructList").size(), list.toString());
    list = json("page=com.other.RestApiGetBugList&mCustomUF6_Score=20&mCustomUF6_Score_Op=3&mCurrentStatus=Open", admin);
    assertEquals("Rest two", list.getAsJsonArray("bugStructList").get(0).getAsJsonObject().getAsJsonObject("bugStruct").get("mSubject").getAsString());
    assertEquals("1", list.get("totalCount").getAsString(), list.toString());

    // under multi-factor login, REST calls go through the RestHandler page
    ContextManager.getGlobalProperties(0).setProperty("enableMultiFactor", "1");
    ContextManager.getGlobalProperties(0).setProperty("mandTotpAuth", "1");
    try {
      r = json("page=com.other.RestHandler&api=RestApiGetId&login=admin&password=admin&mId=" + one, null);
      assertEquals("Rest one", r.getAsJsonObject("bugStruct").get("mSubject").getAsString());
    } finally {
      ContextManager.getGlobalProperties(0).remove("enableMultiFactor");
      ContextManager.getGlobalProperties(0).remove("mandTotpAuth");
    }

    JsonObject markers = json("page=com.other.RestApiGetMarkersForField&groupSize=1&offset=0&field1=7", admin);
    assertEquals("Rest one", markers.getAsJsonArray("bugStructList").get(0).getAsJsonObject().getAsJsonObject("bugStruct").get("mSubject").getAsString());
    assertEquals("No Bugs matched your query", json("page=com.other.RestApiGetMarkersForField&field1=none", admin).get("message").getAsString());

    ContextManager.getGlobalProperties(0).remove("enableRestApi");
    try {
      assertEquals("API Disabled", json("page=com.other.RestApiGetId&mId=" + one, admin).get("message").getAsString());
    } finally {
      ContextManager.getGlobalProperties(0).setProperty("enableRestApi", "1");
    }
  }

  @Test
  void listsTheItemsARelationshipFieldMayPick() throws Exception {
    JsonObject field = json("page=com.other.RestApiPickRelationship&fieldId=7&selected=2", login("admin", "admin"))
      .getAsJsonArray("fieldList").get(0).getAsJsonObject();
    assertEquals(107, field.get("mId").getAsInt());
    JsonObject special = field.getAsJsonObject("mSpecial");
    assertEquals("#336699", special.get("otherSkinBackground").getAsString());
    JsonArray rows = special.getAsJsonArray("relatedRows");
    assertEquals(2, rows.size());
    for (int i = 0; i < rows.size(); i++) {
      JsonObject row = rows.get(i).getAsJsonObject();
      assertEquals(row.get("id").getAsString().equals("2") ? "1" : "0", row.get("selected").getAsString());
    }
  }

  @Test
  void answersAPageThatThrows() throws Exception {
    String admin = login("admin", "admin");
    assertEquals("ERROR", json("page=com.other.RestApiPickRelationship&fieldId=1&selected=2", admin).get("status").getAsString());
    assertTrue(get("page=com.other.reports.RiskMatrixReport", admin).contains("id=\"errorMessage\" class=\"error\">java.lang.NumberFormatException"));
  }

  @Test
  void sendsAFilledTemplateAsJson() throws Exception {
    HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    String[] got = new String[2];
    receiver.createContext("/notify", ex -> {
      got[0] = ex.getRequestHeaders().getFirst("Content-Type");
      got[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] answer = "{\"ok\":true}\n".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, answer.length);
      ex.getResponseBody().write(answer);
      ex.close();
    });
    receiver.start();
    try {
      Request req = new Request();
      req.mCurrent.put("RESPONSE", "{\"ticketId\":\"12\",\"message\":\"line one\nline two\"}");
      RestSender rs = new RestSender("http://127.0.0.1:" + receiver.getAddress().getPort() + "/notify");
      rs.sendMessage(req, "com.other.Response");
      assertEquals("application/json", got[0]);
      assertEquals("{\"ticketId\":\"12\",\"message\":\"line one\\nline two\"}", got[1]);
      assertEquals("{\"ok\":true}", rs.getResponse());
    } finally {
      receiver.stop(0);
    }
  }

  @Test
  void passesChangedItemsToPollingMainMenus() throws Exception {
    String admin = login("admin", "admin");
    assertTrue(get("page=com.other.MainMenu", admin).contains("getMmUpdates=1"));
    json("page=com.other.AjaxUtil&getMmUpdates=1", admin);   // the first poll starts the session's updates
    get("page=com.other.SubmitBug&mSubject=Live+item&mCurrentStatus=Open", admin);
    for (int i = 0; i < 100; i++) {
      JsonArray updates = json("page=com.other.AjaxUtil&getMmUpdates=1", admin).getAsJsonArray("updates");
      for (int u = 0; u < updates.size(); u++) {
        if (updates.get(u).getAsJsonObject().get("subject").getAsString().equals("Live item")) return;
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("no live update");
  }
}
