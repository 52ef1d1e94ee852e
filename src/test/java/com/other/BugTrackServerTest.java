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

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrack");
    String[] files = { "server.cfg", "users.cfg", "languages.cfg", "u1.usr", "u2.usr", "userCount" };
    for (String f : files) {
      try (InputStream is = BugTrackServerTest.class.getClassLoader().getResourceAsStream("web/track0/" + f)) {
        Files.copy(is, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    smtp = new SmtpStandIn();
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\nsmtpPortOverride=" + smtp.port() + "\n",
      java.nio.file.StandardOpenOption.APPEND);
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
}
