package selroria.custom.ottawariskdigital;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.other.BugTrack;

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
import java.util.Comparator;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The NIST assessment report of the AssessmentScoring field and the item codes
 * of the city code tables, through the server on a loopback port. Track 1
 * holds the assessed components (controls) that track 0's field 1 points to.
 */
class RiskDigitalTest {

  static Path dir;
  static int port;
  static String session;
  static HttpClient client = HttpClient.newHttpClient();
  /** the code tables and counts are kept in the server's working folder */
  static Path codeDir = Path.of(CityCodeMappingController.codeDir);

  @BeforeAll
  static void start() throws Exception {
    dir = Files.createTempDirectory("bugtrackdigital");
    for (String f : new String[] { "server.cfg", "users.cfg", "languages.cfg", "u1.usr", "u2.usr", "userCount" }) {
      copy("web/track0/" + f, dir.resolve(f));
    }
    Files.createDirectories(codeDir);
    for (String f : new String[] { "DepartmentCodes.csv", "ServiceCodes.csv", "CategoryCodes.csv" }) {
      copy("selroria/custom/ottawariskdigital/cityRiskCodeMappings/" + f, codeDir.resolve(f));
    }
    Files.writeString(dir.resolve("fields.cfg"), "Components={\"id\":1,\"type\":9,\"otherTrack\":\"1\",\"otherTrackField\":\"1\"}\n"
      + "Assessment={\"id\":2,\"type\":1,\"customClass\":\"selroria.custom.ottawariskdigital.AssessmentScoringCustomUserField\"}\n"
      + "Service={\"id\":7,\"type\":1}\nCode={\"id\":20,\"type\":1}\nOpened={\"id\":50,\"type\":1}\nCategory={\"id\":51,\"type\":1}\n"
      + "Likelihood={\"id\":4,\"type\":1,\"customClass\":\"com.other.riskmgr.LikelihoodSelectCustomUserField\"}\n"
      + "Impact={\"id\":5,\"type\":1,\"customClass\":\"com.other.riskmgr.ImpactSelectCustomUserField\"}\n"
      + "Risk={\"id\":6,\"type\":1,\"customClass\":\"com.other.riskmgr.RiskCustomUserField\",\"customClassFormula\":\"3\"}\n");
    Files.createDirectories(dir.resolve("data1"));
    Files.writeString(dir.resolve("data1/server.cfg"), "contextTitle=Components\n");
    Files.writeString(dir.resolve("data1/users.cfg"), "");
    Files.writeString(dir.resolve("data1/b1.bug"), "id=1\nsubject=Mission\nstatus=Open\nuf.8=GV.OC-01\nuf.9=Mission statement published\n"
      + "uf.10=3 - Developed\nuf.11=2 - Partial\nuf.12=1 - Initial\nuf.14=Corporate\nuf.15=Policy document\n");
    Files.writeString(dir.resolve("data1/b2.bug"), "id=2\nsubject=Hardware\nstatus=Open\nuf.8=ID.AM-01\nuf.9=Asset register\n"
      + "uf.10=4\nuf.11=4\nuf.12=4\n");
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = ss.getLocalPort();
    }
    Files.writeString(dir.resolve("server.cfg"), "BugTrack.port=" + port + "\nCityCodeMappingField=20\n", StandardOpenOption.APPEND);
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
        session = login();
        return;
      } catch (java.io.IOException ex) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("server did not start");
  }

  static void copy(String resource, Path to) throws Exception {
    try (InputStream is = RiskDigitalTest.class.getClassLoader().getResourceAsStream(resource)) {
      Files.copy(is, to, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  @AfterAll
  static void stop() throws Exception {
    BugTrack.mExitFlag = true;
    try (java.util.stream.Stream<Path> files = Files.walk(codeDir)) {
      files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  static HttpResponse<String> post(String body, String cookies) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?CONTEXT=0")).timeout(Duration.ofSeconds(20))
      .header("Content-Type", "application/x-www-form-urlencoded");
    if (cookies != null) b.header("Cookie", cookies);
    return client.send(b.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
  }

  static String login() throws Exception {
    for (String h : post("page=com.other.Login&login=admin&password=admin", null).headers().allValues("Set-Cookie")) {
      if (h.startsWith("sessionId=")) return h.substring(0, h.indexOf(';'));
    }
    throw new IllegalStateException("no session");
  }

  @Test
  void showsNistReportOfAssessedComponents() throws Exception {
    String page = post("page=com.other.SubmitBug&mSubject=Finance+assessment&field1=1+2", session).body();
    assertTrue(page.contains("Function Maturity Level"), page);
    // GV: three controls in the table, one assessed 3/2/1
    assertTrue(Pattern.compile("<td>Govern \\(GV\\)\\s*</td><td>1.00\\s*</td><td>0.67\\s*</td><td>0.33\\s*</td>").matcher(page).find(), page);
    assertTrue(Pattern.compile("<td>Identify \\(ID\\)\\s*</td><td>2.00\\s*</td>").matcher(page).find(), page);
    assertTrue(page.contains("Mission statement published") && page.contains("Policy document"), page);
    assertTrue(page.contains("no relationship created yet"));   // controls without a component

    // an assessment without components: every score is 0
    page = post("page=com.other.SubmitBug&mSubject=Empty+assessment&field1=", session).body();
    assertTrue(Pattern.compile("<td>Govern \\(GV\\)\\s*</td><td>0.00\\s*</td>").matcher(page).find(), page);
  }

  @Test
  void numbersItemsFromCityCodeTables() throws Exception {
    String item = "page=com.other.SubmitBug&mProject=Public+Works&field7=Roads&field51=Safety&field50=2025-04-02&mSubject=";
    assertTrue(post(item + "Pothole", session).body().contains("PW-RDS-SAF-2501"));
    assertTrue(post(item + "Sinkhole", session).body().contains("PW-RDS-SAF-2502"));
    assertTrue(Files.readString(codeDir.resolve("riskCodeCounts")).contains("PW-RDS-SAF-25=3"));
    // a category without a code: the item gets no number
    String page = post("page=com.other.SubmitBug&mProject=Public+Works&field7=Roads&field51=Weather&field50=2025-04-02&mSubject=Storm", session).body();
    assertTrue(page.contains("Storm"), page);
    assertFalse(page.contains("PW-RDS-"), page);
  }

  @Test
  void scoresARiskWithoutImpactAsUnset() throws Exception {
    String own = login();
    post("page=com.other.SubmitBug&mSubject=Half+scored&field4=4", own);
    // likelihood 4 and no impact: the risk is 0, not 4 x 4
    assertFalse(post("page=com.other.FilterBugs&mCustomUF6_Score=16&mCustomUF6_Score_Op=3", own).body().contains("Half scored"));
    assertTrue(post("page=com.other.FilterBugs&mCustomUF6_Score=0&mCustomUF6_Score_Op=3", own).body().contains("Half scored"));
  }
}
