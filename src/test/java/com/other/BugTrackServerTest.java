package com.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.other.auth.TotpAuthenticator;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server on a loopback port, driven over HTTP as a browser does.
 */
class BugTrackServerTest {

  static Path dir;
  static int port;
  static SmtpStandIn smtp;
  static HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

  /** the risk matrix as the first report after the start */
  static String firstRiskMatrix;

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrack");
    String[] files = { "server.cfg", "users.cfg", "languages.cfg", "u1.usr", "u2.usr", "u9.usr", "userCount", "fields.cfg" };
    for (String f : files) {
      try (InputStream is = BugTrackServerTest.class.getClassLoader().getResourceAsStream("web/track0/" + f)) {
        Files.copy(is, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    smtp = new SmtpStandIn();
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\nsmtpPortOverride=" + smtp.port()
      + "\nPROBABILITYSCOREFIELD=4\nIMPACTSCOREFIELD=5\n", java.nio.file.StandardOpenOption.APPEND);
    // a risk stored before the start; the risk fields' settings are as a new process has them
    Files.writeString(dir.resolve("b900.bug"), "id=900\nsubject=Stored risk\nstatus=Open\nuf.4=4\nuf.5=5\n");
    com.other.riskmgr.RiskCustomUserField.PROBABILITYSCOREFIELD = 3;
    com.other.riskmgr.RiskCustomUserField.IMPACTSCOREFIELD = 4;
    Files.writeString(dir.resolve("mailserver.cfg"), "hostname=127.0.0.1:1\nprotocol=pop3\nmailServerInterval=5\n");
    // a member of a group whose name has a space; its shared files are in FileShare/FieldTeam
    Files.writeString(dir.resolve("groups.cfg"), "Field\\ Team=\n");
    Files.writeString(dir.resolve("users.cfg"), "teamuser=teampw\n", java.nio.file.StandardOpenOption.APPEND);
    Files.writeString(dir.resolve("u50.usr"), "login=teamuser\nuid=50\ngroups=Field Team\n");
    // a user with the security question on and no answer set up yet
    Files.writeString(dir.resolve("users.cfg"), "squser2=sq2pw\n", java.nio.file.StandardOpenOption.APPEND);
    Files.writeString(dir.resolve("u51.usr"), "login=squser2\nuid=51\nsecurityQuestionEnabled=true\n");
    // a user whose password has a comma
    Files.writeString(dir.resolve("users.cfg"), "commauser=pass,word\n", java.nio.file.StandardOpenOption.APPEND);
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
        firstRiskMatrix = get("?page=selroria.custom.esa.reports.RiskMatrix2Report", cookie(login("admin", "admin", ""), "sessionId")).body();
        return;
      } catch (Exception ex) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server did not start");
  }

  @AfterAll
  static void stop() {
    BugTrack.mExitFlag = true;
  }

  static HttpResponse<String> get(String query, String cookies) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/" + query)).timeout(Duration.ofSeconds(20));
    if (cookies != null) b.header("Cookie", cookies);
    return client.send(b.GET().build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpResponse<String> post(String form, String cookies) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).timeout(Duration.ofSeconds(20))
      .header("Content-Type", "application/x-www-form-urlencoded");
    if (cookies != null) b.header("Cookie", cookies);
    return client.send(b.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
  }

  /** name=value of the cookie set by the response, null when none */
  static String cookie(HttpResponse<String> r, String name) {
    for (String h : r.headers().allValues("Set-Cookie")) {
      if (h.startsWith(name + "=")) return h.substring(0, h.indexOf(';'));
    }
    return null;
  }

  static HttpResponse<String> login(String login, String password, String extra) throws Exception {
    return post("page=com.other.Login&login=" + login + "&password=" + URLEncoder.encode(password, "UTF-8") + extra, null);
  }

  @Test
  void startsAndServesPages() throws Exception {
    HttpResponse<String> r = get("", null);
    assertEquals(200, r.statusCode());
    assertTrue(r.body().contains("name=\"password\""), r.body());
    HttpResponse<String> css = get("com/other/main.css", null);
    assertEquals(200, css.statusCode());
    assertEquals("text/css", css.headers().firstValue("Content-Type").get());
    String session = cookie(login("admin", "admin", ""), "sessionId");
    assertEquals(404, get("?page=com.other.NoSuchPage", session).statusCode());
  }

  @Test
  void logsInWithEachStoredPasswordForm() throws Exception {
    HttpResponse<String> r = login("admin", "admin", "");
    assertTrue(r.body().contains("Welcome, admin"), r.body());
    String session = cookie(r, "sessionId");
    assertNotNull(session);
    assertTrue(get("?page=com.other.SysInfo", session).body().contains("<h1>System information</h1>"));
    assertTrue(login("user", "userpw", "").body().contains("Welcome, user"));
    assertTrue(login("cryptuser", "cryptpw", "").body().contains("Welcome, cryptuser"));
  }

  @Test
  void goesToTheRequestedPageAfterLogin() throws Exception {
    HttpResponse<String> r = get("?page=com.other.SysInfo", null);
    assertTrue(r.body().contains("name=\"password\""));
    String anonymous = cookie(r, "sessionId");
    r = post("page=com.other.Login&login=admin&password=admin", anonymous);
    assertTrue(r.body().contains("<h1>System information</h1>"), r.body());
  }

  @Test
  void refusesAWrongPassword() throws Exception {
    HttpResponse<String> r = login("user", "nottheone", "");
    assertTrue(r.body().contains("Invalid login or password"), r.body());
    assertTrue(r.body().contains("name=\"password\""));
    assertNull(cookie(r, "sessionId"));
    assertFalse(login("nobody", "userpw", "").body().contains("Welcome"));
  }

  @Test
  void refusesTheStoredHashAsPassword() throws Exception {
    assertFalse(login("cryptuser", "AAYixFaL7COIg", "").body().contains("Welcome"));
    assertTrue(login("cryptuser", "cryptpw", "").body().contains("Welcome, cryptuser"));
  }

  @Test
  void locksOutAfterTheAllowedAttempts() throws Exception {
    assertTrue(login("lockme", "lockpw", "").body().contains("Welcome, lockme"));
    assertTrue(login("lockme", "bad", "").body().contains("failed attempt 1 of 3"));
    assertTrue(login("lockme", "bad", "").body().contains("failed attempt 2 of 3"));
    assertTrue(login("lockme", "bad", "").body().contains("account is locked"));
    HttpResponse<String> r = login("lockme", "lockpw", "");
    assertTrue(r.body().contains("account is locked"), r.body());
    assertNull(cookie(r, "sessionId"));
    assertTrue(Files.readString(dir.resolve("logs/userSessions.log")).contains("Locked out after 3 attempts"));
  }

  @Test
  void remembersTheLoginInACookie() throws Exception {
    String remember = cookie(login("user", "userpw", "&remember=1"), "Login");
    assertNotNull(remember);
    assertFalse(remember.contains("userpw"));
    HttpResponse<String> r = get("?page=com.other.MainMenu", remember);
    assertTrue(r.body().contains("Welcome, user"), r.body());
    assertNotNull(cookie(r, "sessionId"));
    assertTrue(get("?page=com.other.MainMenu", "Login=" + remember.substring(7) + "x").body().contains("name=\"password\""));
    remember = cookie(login("commauser", "pass,word", "&remember=1"), "Login");
    assertTrue(get("?page=com.other.MainMenu", remember).body().contains("Welcome, commauser"));
  }

  @Test
  void logsOut() throws Exception {
    HttpResponse<String> r = login("user", "userpw", "&remember=1");
    String cookies = cookie(r, "sessionId") + "; " + cookie(r, "Login");
    r = get("?page=com.other.Logout", cookies);
    assertTrue(r.body().contains("name=\"password\""));
    assertEquals("Login=", cookie(r, "Login"));
    assertTrue(get("?page=com.other.MainMenu", cookie(login("user", "userpw", ""), "sessionId").replace("sessionId=", "sessionId=x")).body().contains("name=\"password\""));
    assertTrue(get("?page=com.other.MainMenu", cookies.substring(0, cookies.indexOf(';'))).body().contains("name=\"password\""));
  }

  @Test
  void changesTheLanguage() throws Exception {
    assertTrue(get("?page=com.other.ChangeLanguage&lang=french", null).body().contains("<h1>Connexion</h1>"));
    String session = cookie(login("user", "userpw", ""), "sessionId");
    HttpResponse<String> r = get("?page=com.other.ChangeLanguage&lang=french", session);
    assertEquals("DefaultLanguage=french", cookie(r, "DefaultLanguage"));
    assertTrue(get("?page=com.other.MainMenu", session).body().contains("Bienvenue, user"));
    assertTrue(ContextManager.getBugManager(0).getUserProfile("user").mLanguage.equals("french"));
    get("?page=com.other.ChangeLanguage&lang=lang", session);
  }

  @Test
  void showsSysInfoToAdministratorsOnly() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    assertTrue(get("?page=com.other.SysInfo", admin).body().contains("Administrators"));
    HttpResponse<String> r = get("?page=com.other.SysInfo", cookie(login("cryptuser", "cryptpw", ""), "sessionId"));
    assertTrue(r.body().contains("You do not have permission"), r.body());
    assertFalse(r.body().contains("Administrators"));
  }

  @Test
  void asksForTheTotpCode() throws Exception {
    HttpResponse<String> r = login("totpuser", "totppw", "");
    assertTrue(r.body().contains("com.other.auth.TotpAuthenticator"), r.body());
    String session = cookie(r, "sessionId");
    assertTrue(get("?page=com.other.MainMenu", session).body().contains("com.other.auth.TotpAuthenticator"));
    r = post("page=com.other.auth.TotpAuthenticator&authCode=x", session);
    assertTrue(r.body().contains("Incorrect code given for TOTP authentication"));
    session = cookie(login("totpuser", "totppw", ""), "sessionId");
    String code = TotpAuthenticator.getTOTPCode("JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP");
    assertTrue(post("page=com.other.auth.TotpAuthenticator&authCode=" + code, session).body().contains("Welcome, totpuser"));
    assertTrue(get("?page=com.other.MainMenu", session).body().contains("Welcome, totpuser"));
    get("?page=com.other.ChangeLanguage&lang=french", session);
    assertTrue(get("?page=com.other.MainMenu", session).body().contains("Bienvenue, totpuser"));
  }

  @Test
  void asksForTheCodeSentByMail() throws Exception {
    int before = smtp.mMessages.size();
    HttpResponse<String> r = login("mailuser", "mailpw", "");
    assertTrue(r.body().contains("com.other.auth.EmailAuthenticator"), r.body());
    assertTrue(r.body().contains("maixxxxx@exxxxxxxxxxx"), r.body());
    assertEquals(before + 1, smtp.mMessages.size());
    String mail = smtp.mMessages.get(before);
    assertTrue(mail.contains("To: mailuser@example.test"), mail);
    Matcher m = Pattern.compile("code is \"(\\d{6})\"").matcher(mail);
    assertTrue(m.find(), mail);
    String session = cookie(r, "sessionId");
    assertTrue(post("page=com.other.auth.EmailAuthenticator&authCode=" + m.group(1), session).body().contains("Welcome, mailuser"));
  }

  @Test
  void refusesEachWayPastAPendingSecondFactor() throws Exception {
    // an e-mail code before any was sent, or one the request names itself
    String page = get("?page=com.other.MainMenu&login=mailuser&password=mailpw&mfaCode=EmailAuthValid&mfaValue=", null).body();
    assertTrue(page.contains("com.other.auth.EmailAuthenticator") && !page.contains("Welcome"), page);
    page = get("?page=com.other.MainMenu&login=mailuser&password=mailpw&mfaCode=EmailAuthValid&mfaValue=1&emailAuthLastSent=1", null).body();
    assertFalse(page.contains("Welcome"), page);
    // TOTP: cleared and set again with a secret of one's own
    String session = cookie(login("totpuser", "totppw", ""), "sessionId");
    post("page=com.other.auth.TotpAuthenticator&authClear=1", session);
    post("page=com.other.auth.TotpAuthenticator&authConfirm=1&authSecret=KRSXG5CTMVRXEZLUKRSXG5CTMVRXEZLU", session);
    assertFalse(post("page=com.other.auth.TotpAuthenticator&authCode=" + TotpAuthenticator.getTOTPCode("KRSXG5CTMVRXEZLUKRSXG5CTMVRXEZLU"), session).body().contains("Welcome"));
    assertEquals("JBSWY3DPEHPK3PXPJBSWY3DPEHPK3PXP", ContextManager.getBugManager(0).getUserProfile("totpuser").mTotpAuthSecret);
    // security question: the stored answer overwritten by the setup page; another factor than the user's
    session = cookie(login("squser", "sqpw", ""), "sessionId");
    post("page=com.other.auth.SecurityQuestionAuthenticatorSetup&saveSecurityQuestionAuth=Save&securityQuestion=Which+colour%3F&securityAnswer=purple", session);
    post("page=com.other.auth.TotpAuthenticator&authConfirm=1&authSecret=KRSXG5CTMVRXEZLUKRSXG5CTMVRXEZLU", session);
    assertFalse(post("page=com.other.auth.SecurityQuestionAuthenticator&authCode=purple", session).body().contains("Welcome"));
    assertEquals(null, ContextManager.getBugManager(0).getUserProfile("squser").mTotpAuthSecret);
    session = cookie(login("squser", "sqpw", ""), "sessionId");
    assertTrue(post("page=com.other.auth.SecurityQuestionAuthenticator&authCode=Rexie", session).body().contains("Welcome, squser"));
  }

  @Test
  void acceptsTheSecurityAnswerAsItWasSetUp() throws Exception {
    HttpResponse<String> r = login("squser2", "sq2pw", "");
    assertTrue(r.body().contains("com.other.auth.SecurityQuestionAuthenticatorSetup"), r.body());
    String session = cookie(r, "sessionId");
    String answer = URLEncoder.encode("O'Brien Street", "UTF-8");
    post("page=com.other.auth.SecurityQuestionAuthenticatorSetup&saveSecurityQuestionAuth=Save&securityQuestion=Street+you+grew+up+on%3F&securityAnswer=" + answer, session);
    assertTrue(post("page=com.other.auth.SecurityQuestionAuthenticator&authCode=" + answer, session).body().contains("Welcome, squser2"));
    session = cookie(login("squser2", "sq2pw", ""), "sessionId");
    assertTrue(post("page=com.other.auth.SecurityQuestionAuthenticator&authCode=" + answer, session).body().contains("Welcome, squser2"));
  }

  static String submit(String session, String form) throws Exception {
    return post("page=com.other.SubmitBug&" + form, session).body();
  }

  static String itemId(String page) {
    Matcher m = Pattern.compile("<h1 id=\"bugtitle\">View Item (\\d+):").matcher(page);
    assertTrue(m.find(), page);
    return m.group(1);
  }

  @Test
  void storesAndShowsAnItemWithItsUserFieldsHistoryAndChildren() throws Exception {
    String session = cookie(login("admin", "admin", ""), "sessionId");
    String page = submit(session, "mSubject=" + URLEncoder.encode("Printer <b>jams</b>", "UTF-8") + "&mCurrentStatus=Open"
      + "&mDescription=Jams+on+page+2&field1=1234.5&field2=" + URLEncoder.encode("Level 3 \u2013 Developed\tLevel 2\tLevel 1\tTests\tYes\t\tCheck yearly", "UTF-8")
      + "&field3=" + URLEncoder.encode("Patch servers\tAssigned\n\tComplete", "UTF-8"));
    String id = itemId(page);
    String child = itemId(submit(session, "mSubject=Paper+tray&mParent=" + id + "&mDescription=tray"));
    page = get("?page=com.other.ViewBug&bugId=" + id, session).body();
    assertTrue(page.contains("Printer &lt;b&gt;jams&lt;/b&gt;"), page);
    assertTrue(page.contains("<td class=in colspan=1 id=field1>1,234.50</td>"), page);
    assertTrue(page.contains("<strong>AB-1</strong><br> Access control"), page);
    assertTrue(page.contains("<td class=in>Level 3 \u2013 Developed</td><td class=in>Level 2</td>"), page);
    assertTrue(page.contains("<td class=in>Patch servers</td><td class=in>Assigned</td>"), page);
    assertFalse(page.contains("<td class=in>Complete</td>"), page);
    assertTrue(page.contains("Jams on page 2</td></tr>"), page);
    assertTrue(page.contains("bugId=" + child + "\">" + child + "</a></td><td>Paper tray</td>"), page);
  }

  @Test
  void refusesReadOnlyUsersItemChanges() throws Exception {
    String id = itemId(submit(cookie(login("admin", "admin", ""), "sessionId"), "mSubject=Locked&mCurrentStatus=Open"));
    String viewer = cookie(login("viewer", "viewpw", ""), "sessionId");
    assertTrue(submit(viewer, "mSubject=Sneaky").contains("You do not have permission"));
    assertTrue(submit(viewer, "mId=" + id + "&mCurrentStatus=Closed").contains("You do not have permission"));
    String page = get("?page=com.other.ViewBug&bugId=" + id, viewer).body();
    assertTrue(page.contains("id=\"val3\">Open</td>"), page);
    assertTrue(get("?page=com.other.ViewBug&bugId=" + (Long.parseLong(id) + 1), viewer).body().contains("Cannot find item"));
  }

  @Test
  void mailsAResponseOrTheItemToTheNotifyList() throws Exception {
    String session = cookie(login("admin", "admin", ""), "sessionId");
    String id = itemId(submit(session, "mSubject=Toner&mDescription=Toner+low"));
    int before = smtp.mMessages.size();
    String page = post("page=com.other.EmailResponse&bugId=" + id + "&responseSubject=Re+toner&responseComment=Ordered&responseSignature=Desk"
      + "&saveSignature=1&mNotifyList_RS=mailuser", session).body();
    assertTrue(page.contains("<td>[mailuser@example.test]<br>\nOrdered</td>"), page);
    BugManager bm = ContextManager.getBugManager(0);   // the saved signature is read back from the stored profile
    new UserFileHelper(bm).doLoad((Long) bm.getUserProfile("admin").mUid, false);
    assertEquals("Desk", bm.getUserProfile("admin").mSignature);
    post("page=com.other.EmailPage&bugId=" + id + "&forwardSubject=Toner&forwardComment=FYI&mNotifyList_FW=ops%40example.test&checkedHistoryCheckboxes=0", session);
    assertEquals(before + 2, smtp.mMessages.size());
    String mail = smtp.mMessages.get(before);
    assertTrue(mail.contains("Subject: Re toner") && mail.contains("Ordered\n\nDesk"), mail);
    mail = smtp.mMessages.get(before + 1);
    assertTrue(mail.contains("To: ops@example.test") && mail.contains("Subject: Toner\n") && mail.contains("Toner low"), mail);
    assertFalse(mail.contains("Ordered"), mail);
  }

  @Test
  void refusesAnItemThatDoesNotExist() throws Exception {
    String session = cookie(login("admin", "admin", ""), "sessionId");
    assertTrue(get("?page=com.other.ViewBug&bugId=999", session).body().contains("Cannot find item: 999"));
    assertTrue(get("?page=com.other.ViewBug&bugId=x", session).body().contains("Cannot find item: x"));
  }

  @Test
  void exportsAnItemAsPdf() throws Exception {
    String session = cookie(login("admin", "admin", ""), "sessionId");
    String id = itemId(submit(session, "mSubject=Scanner+offline&mDescription=No+power"));
    HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
      + "/?page=com.other.ViewBug&viewBugDetailsAsPdf=1&bugId=" + id)).header("Cookie", session).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("application/pdf", r.headers().firstValue("Content-Type").get());
    try (org.apache.pdfbox.pdmodel.PDDocument d = org.apache.pdfbox.pdmodel.PDDocument.load(r.body())) {
      String text = new org.apache.pdfbox.text.PDFTextStripper().getText(d);
      assertTrue(text.contains("Subject: Scanner offline"), text);
      assertTrue(text.contains("No power"), text);
    }
  }

  @Test
  void scoresRisksAndCountsThemInTheRiskMatrix() throws Exception {
    String session = cookie(login("admin", "admin", ""), "sessionId");
    String page = submit(session, "mSubject=Flood&field4=4&field5=5");
    String flood = itemId(page);
    assertTrue(page.contains("id=field4>Likely</td>"), page);
    assertTrue(page.contains("id=field5>Severe</td>"), page);
    assertTrue(page.contains("style=\"background-color: red;\" id=field6 name=field6>20&nbsp;"), page);
    String fire = itemId(submit(session, "mSubject=Fire&field4=4&field5=5"));
    page = get("?page=com.other.reports.RiskMatrixReport&rmField1=104&rmField2=105", session).body();
    assertTrue(page.contains("<b>Likelihood</b>"), page);
    Matcher m = Pattern.compile("href=\"/([^\"]*&field4=4&field5=5)\">([2-9])</a>").matcher(page);
    assertTrue(m.find(), page);
    String list = get(m.group(1), session).body();   // the cell's items
    assertTrue(list.contains("<h1>Items (" + m.group(2) + ")</h1>") && list.contains("bugId=" + flood + "\">") && list.contains("bugId=" + fire + "\">"), list);
    // the drill-down of RiskMatrix2Report's cell (the _Score table of the likelihood and impact selects) lists the cell's items only
    String drought = itemId(submit(session, "mSubject=Drought&field4=2&field5=1"));
    m = Pattern.compile("href=\"/([^\"]*mCustomUF4_Score=4&mCustomUF5_Score_Op=3&mCustomUF5_Score=5)\">(\\d+)</a>").matcher(get("?page=selroria.custom.esa.reports.RiskMatrix2Report", session).body());
    assertTrue(m.find());
    list = get(m.group(1), session).body();
    assertTrue(list.contains("<h1>Items (" + m.group(2) + ")</h1>") && list.contains("bugId=" + fire + "\">") && !list.contains("bugId=" + drought + "\">"), list);
    page = get("?page=selroria.custom.esa.reports.RiskBoardGrab", session).body();
    assertTrue(page.contains("<td>" + fire + "</td><td></td><td>null</td><td></td><td>Fire</td>"), page);
    assertTrue(firstRiskMatrix.contains("mCustomUF4_Score=4&mCustomUF5_Score_Op=3&mCustomUF5_Score=5\">1</a>"), firstRiskMatrix);
    // the Acumen runner writes the shipped CSVs as three named sheets
    selroria.custom.esa.reports.AcumenTest.main(new String[0]);
    try (org.apache.poi.ss.usermodel.Workbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(Files.newInputStream(Path.of("output.xlsx")))) {
      assertEquals("Events Calendar Links", wb.getSheetName(0) + " " + wb.getSheetName(1) + " " + wb.getSheetName(2));
    } finally {
      Files.deleteIfExists(Path.of("output.xlsx"));
    }
  }

  @Test
  void exportsUsersAndGroupsAsXlsForAdministratorsOnly() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    assertTrue(get("?page=com.other.AdminSummary", admin).body().contains("mailuser@example.test"));
    HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
      + "/?page=com.other.AdminSummary&export=track")).header("Cookie", admin).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("application/vnd.ms-excel", r.headers().firstValue("Content-Type").get());
    try (org.apache.poi.ss.usermodel.Workbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(r.body()))) {
      String cells = "";
      for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
        for (org.apache.poi.ss.usermodel.Cell c : row) cells += c.toString() + "|";
      }
      assertTrue(cells.contains("mailuser"), cells);
    }
    String user = cookie(login("cryptuser", "cryptpw", ""), "sessionId");
    assertTrue(get("?page=com.other.AdminSummary&export=track", user).body().contains("You do not have permission"));
    assertTrue(get("?page=com.other.AdminSMTP", user).body().contains("You do not have permission"));
  }

  @Test
  void exportsATrackWhoseTitleHasSlashesAndColons() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    Context context = ContextManager.getInstance().getContext(0);
    String title = context.mContextTitle;
    context.mContextTitle = "Risks/Issues: 2026";
    try {
      HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port
        + "/?page=com.other.AdminSummary&export=track")).header("Cookie", admin).build(), HttpResponse.BodyHandlers.ofByteArray());
      try (org.apache.poi.ss.usermodel.Workbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(r.body()))) {
        assertTrue(wb.getSheetName(0).startsWith("0-Risks"), wb.getSheetName(0));
      }
    } finally {
      context.mContextTitle = title;
    }
  }

  @Test
  void showsASmtpPasswordWithAQuoteAsSaved() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    String form = "page=com.other.AdminSMTP&Submit=1&smtptype=smtp&smtpserver=127.0.0.1&smtpPortOverride=" + smtp.port()
      + "&smtpusername=mailer&smtpcharset=UTF-8&smtpmessageid=&from=ats%40localhost&fromName=ATS&plainEmailProfile=&doNotSendList=mailuser&smtppassword=";
    String page = post(form + "pa%22ss", admin).body();
    assertTrue(page.contains("name=\"smtppassword\" value=\"pa&quot;ss\""), page);
    post(form + "s3cret", admin);
  }

  @Test
  void sharesAGroupsFilesWithItsMembers() throws Exception {
    Path file = Path.of(FileShare.FileShareDir, "FieldTeam", "plan.txt");
    Files.createDirectories(file.getParent());
    Files.writeString(file, "team plan\n");
    try {
      String session = cookie(login("teamuser", "teampw", ""), "sessionId");
      assertTrue(get("?page=com.other.FileShare", session).body().contains("sharepath=FileShare/FieldTeam/plan.txt\""));
      HttpResponse<String> r = get("?page=com.other.FileShare&sharepath=FileShare/FieldTeam/plan.txt", session);
      assertEquals("team plan\n", r.body());
    } finally {
      Files.deleteIfExists(file);
      Files.deleteIfExists(file.getParent());
      try {
        Files.deleteIfExists(file.getParent().getParent());
      } catch (java.nio.file.DirectoryNotEmptyException ex) {
        // other shared files are kept
      }
    }
  }

  @Test
  void logsInToTheSmtpServerSetOnTheSmtpPage() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    String page = post("page=com.other.AdminSMTP&Submit=1&smtptype=smtp&smtpserver=127.0.0.1&smtpPortOverride=" + smtp.port()
      + "&smtpusername=mailer&smtppassword=s3cret&smtpcharset=UTF-8&smtpmessageid=&from=ats%40localhost&fromName=ATS"
      + "&plainEmailProfile=&doNotSendList=mailuser", admin).body();
    assertTrue(page.contains("name=\"smtpusername\" value=\"mailer\""), page);
    String stored = Files.readString(dir.resolve("server.cfg"));
    assertTrue(stored.contains("smtpusername=mailer"), stored);
    assertFalse(stored.contains("s3cret"), stored);
    assertTrue(stored.contains("doNotSendList=mailuser"), stored);
    int logins = smtp.mLogins.size();
    login("mailuser", "mailpw", "");
    assertTrue(smtp.mLogins.size() > logins);
    assertEquals("mailer s3cret", smtp.mLogins.get(smtp.mLogins.size() - 1));
  }

  @Test
  void readsIncomingMailIntoItemsFromTheMailServerPage() throws Exception {
    // the mail server found at the start is read every 5 minutes
    assertEquals(300000L, CheckMail.getInstance(0).mIntervalMillis);
    assertTrue(CheckMail.getInstance(0).mTimer.isAlive());
    Pop3StandIn pop3 = new Pop3StandIn("inbox", "popsecret");
    pop3.mMessages.add("From: Carol <carol@example.test>\r\nTo: ats@localhost\r\nSubject: Door will not lock\r\n"
      + "MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nThe back door will not lock.\r\n");
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    String page = post("page=com.other.AdminMailServer&action=add&test=1&hostname=127.0.0.1:" + pop3.port()
      + "&protocol=pop3&username=inbox&poppassword=popsecret&mailServerInterval=9999", admin).body();
    assertTrue(page.contains("New item from carol@example.test: Door will not lock"), page);
    assertEquals(0, pop3.mMessages.size());
    Matcher m = Pattern.compile("b(\\d+)\\.bug").matcher("");
    String id = null;
    try (java.util.stream.Stream<Path> files = Files.list(dir)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        if (m.reset(f.getFileName().toString()).matches() && Files.readString(f, java.nio.charset.StandardCharsets.ISO_8859_1).contains("Door will not lock")) id = m.group(1);
      }
    }
    assertNotNull(id);
    page = get("?page=com.other.ViewBug&bugId=" + id, admin).body();
    assertTrue(page.contains("The back door will not lock."), page);
    page = post("page=com.other.AdminMailServer&action=add&test=1&hostname=127.0.0.1:" + pop3.port()
      + "&protocol=pop3&username=inbox&poppassword=wrong&mailServerInterval=9999", admin).body();
    assertTrue(page.contains("Error: "), page);
  }

  @Test
  void importsUserFieldsFromCsv() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    String csv = "Section,Name,Type,Label,Hint,Values,Options\r\nMain,Severity,2,How severe,,\"Low\r\nHigh\",AddBlank\r\n";
    String boundary = "b0undary";
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"page\"\r\n\r\ncom.other.AdminImportFields\r\n--" + boundary
      + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"fields.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--" + boundary + "--\r\n";
    String page = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).header("Cookie", admin)
      .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
      HttpResponse.BodyHandlers.ofString()).body();
    assertTrue(page.matches("(?s).*<td>\\d+</td><td>Severity</td><td>2</td><td>How severe</td>.*"), page);
    assertTrue(Files.readString(dir.resolve("fields.cfg")).contains("\"list\"\\:[\"Low\",\"High\"]"));
    assertTrue(post("page=com.other.AdminImportFields", admin).body().contains("Empty file"));
  }

  @Test
  void showsALanguageStringForEditing() throws Exception {
    String admin = cookie(login("admin", "admin", ""), "sessionId");
    String page = get("?page=com.other.AdminLanguageEditString&language=lang&languageString=sViewBug", admin).body();
    assertTrue(page.contains("<textarea name=\"val\" rows=\"20\" cols=\"80\">View Item</textarea>"), page);
    page = get("?page=com.other.AdminLanguageEditString&language=lang&languageString=sDateFormat", admin).body();
    assertTrue(page.contains("rows=\"2\""), page);
    assertTrue(get("?page=com.other.AdminLanguageEditString", admin).body().contains("<textarea name=\"val\""));
    page = post("page=com.other.AdminLanguageChangeString&language=lang&languageString=sUsers&val=People", admin).body();
    assertTrue(page.contains(">People</textarea>"), page);
    assertTrue(get("?page=com.other.AdminSummary", admin).body().contains("<h2>People</h2>"));
    String user = cookie(login("cryptuser", "cryptpw", ""), "sessionId");
    assertTrue(get("?page=com.other.AdminLanguageEditString&language=lang&languageString=sViewBug", user).body().contains("You do not have permission"));
    assertTrue(post("page=com.other.AdminLanguageChangeString&language=lang&languageString=sUsers&val=Nobody", user).body().contains("You do not have permission"));
    assertTrue(Files.readString(dir.resolve("strings.cfg")).contains("sUsers=People"));
  }
}
