package com.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SamlIdpStandIn;

/**
 * SAML single sign-on through the server on a loopback port: the redirect to the identity
 * provider stand-in, the response it signs posted back, the session it logs in.
 */
class SamlLoginTest {

  static Path dir;
  static int port;
  static SamlIdpStandIn idp;
  static HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
  /** the server reads its SAML settings and the identity provider's certificate from its working folder */
  static Path cfg = Path.of("saml.cfg");
  static Path cer = Path.of("saml.cer");

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtracksaml");
    for (String f : new String[] { "server.cfg", "users.cfg", "languages.cfg", "userCount" }) {
      try (InputStream is = SamlLoginTest.class.getClassLoader().getResourceAsStream("web/track0/" + f)) {
        Files.copy(is, dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    // "user" signs in through SAML only
    Files.writeString(dir.resolve("u9.usr"), "login=user\nuid=9\nsamlAuthenticationType=0\n");
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\n", StandardOpenOption.APPEND);
    String acs = "http://127.0.0.1:" + port + "/saml2/sso";
    idp = new SamlIdpStandIn(0, acs, "admin@example.test", dir.resolve("idp.p12").toFile());
    idp.writeCertificate(cer.toFile());
    Files.writeString(cfg, "destination," + acs + "\nissuer," + idp.issuer() + "\nredirectUrl," + idp.ssoUrl() + "\n");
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
  static void stop() throws Exception {
    BugTrack.mExitFlag = true;
    BugTrack.mSamlEnabled = false;
    idp.close();
    Files.deleteIfExists(cfg);
    Files.deleteIfExists(cer);
  }

  static HttpResponse<String> send(HttpRequest.Builder b, String cookie) throws Exception {
    if (cookie != null) b.header("Cookie", cookie);
    return client.send(b.timeout(Duration.ofSeconds(20)).build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpResponse<String> get(String url, String cookie) throws Exception {
    return send(HttpRequest.newBuilder(URI.create(url)).GET(), cookie);
  }

  static HttpResponse<String> postResponse(String samlResponse, String relayState) throws Exception {
    String form = "SAMLResponse=" + URLEncoder.encode(samlResponse, "UTF-8") + "&RelayState=" + URLEncoder.encode(relayState, "UTF-8");
    return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/saml2/sso"))
      .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)), null);
  }

  /** the value of a hidden input of the identity provider's form */
  static String field(String html, String name) {
    Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(html);
    assertTrue(m.find(), html);
    return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  static String decode(String b64) {
    return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
  }

  static String encode(String xml) {
    return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
  }

  /** the identity provider's form for a sign-in that starts at page */
  static String signIn(String page) throws Exception {
    HttpResponse<String> r = get("http://127.0.0.1:" + port + "/?page=" + page + "&samlRedirect=1", null);
    assertEquals(302, r.statusCode());
    String location = r.headers().firstValue("Location").get();
    assertTrue(location.startsWith(idp.ssoUrl() + "?RelayState="), location);
    return get(location, null).body();
  }

  @Test
  void logsInThroughTheIdentityProvider() throws Exception {
    String form = signIn("com.other.SysInfo");
    assertTrue(form.contains("action=\"http://127.0.0.1:" + port + "/saml2/sso\""), form);
    HttpResponse<String> r = postResponse(field(form, "SAMLResponse"), field(form, "RelayState"));
    assertEquals(200, r.statusCode());
    assertTrue(r.body().contains("<h1>System information</h1>"), r.body());
    String session = null;
    for (String h : r.headers().allValues("Set-Cookie")) {
      if (h.startsWith("sessionId=")) session = h.substring(0, h.indexOf(';'));
    }
    assertNotNull(session);
    assertTrue(get("http://127.0.0.1:" + port + "/?page=com.other.MainMenu", session).body().contains("Welcome, admin"));
  }

  @Test
  void refusesUnsignedOrTamperedResponses() throws Exception {
    String form = signIn("com.other.MainMenu");
    String xml = decode(field(form, "SAMLResponse"));
    String relay = field(form, "RelayState");
    HttpResponse<String> r = postResponse(encode(xml.replaceAll("(?s)<ds:Signature.*</ds:Signature>", "")), relay);
    assertEquals(400, r.statusCode());
    assertTrue(r.body().contains("missing signature"), r.body());
    r = postResponse(encode(xml.replace("admin@example.test", "user@example.test")), relay);
    assertEquals(400, r.statusCode());
    assertTrue(r.body().contains("certificate does not match"), r.body());
    // without a response the consumer URL shows the login page
    assertTrue(get("http://127.0.0.1:" + port + "/saml2/sso", null).body().contains("name=\"password\""));
  }

  @Test
  void redirectsWithTheMainMenuRelayOverrideAndNoRelaySet() throws Exception {
    ContextManager.getGlobalProperties(0).setProperty("samlOverrideMainMenuRelay", "1");
    try {
      assertTrue(signIn("com.other.MainMenu").contains("name=\"SAMLResponse\""));
    } finally {
      ContextManager.getGlobalProperties(0).remove("samlOverrideMainMenuRelay");
    }
  }

  @Test
  void refusesThePasswordOfASamlUser() throws Exception {
    HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0"))
      .header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("page=com.other.Login&login=user&password=userpw")), null);
    assertTrue(r.body().contains("expecting SAML authentication"), r.body());
  }
}
