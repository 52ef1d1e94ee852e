package com.jalnotor.export.office365;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.email.PersonalStorage;
import com.jalnotor.engine.PstMountResult;
import com.jalnotor.engine.standard.StandardRecoveryEngine;
import com.jalnotor.save.PstDirectSourceCollector;
import com.jalnotor.save.PstExportEntry;
import com.quaderix.model.EmailModel;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.GraphStandIn;
import testsupport.Fx;

/**
 * Migrates dist-list.pst (one appointment, one contact, two mails) to the Graph stand-in, as the
 * main window does: mounted, streamed by PstDirectSourceCollector, uploaded by
 * Office365MigrationService after a client-secret sign-in.
 */
class Office365MigrationServiceTest {

    private static final File DIST_LIST = new File("../shared/data/dist-list.pst").getAbsoluteFile();
    private static GraphStandIn standIn;
    private static PstMountResult mount;
    private static TreeItem<String> pstNode;
    private static PstDirectSourceCollector collector;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = new GraphStandIn(0);
        standIn.registerApp("app-1", "secret-1");
        standIn.addUser("user@northwind.example", 53687091200L);
        standIn.addUser("stop@northwind.example", 53687091200L);
        standIn.addUser("full@northwind.example", 4L * 1024 * 1024);
        standIn.addUser("tiny@northwind.example", 100);
        standIn.trustInThisJvm();
        System.setProperty("o365.graph.url", standIn.url());
        System.setProperty("o365.login.url", standIn.url());
        System.setProperty("o365.credentials.url", standIn.url() + "/json-one/o365_credentials.json");

        mount = StandardRecoveryEngine.open(DIST_LIST);
        pstNode = new TreeItem<>(DIST_LIST.getName());
        Map<TreeItem<String>, String> pstNodes = new HashMap<>();
        pstNodes.put(pstNode, DIST_LIST.getPath());
        Map<String, PersonalStorage> stores = new HashMap<>();
        stores.put(DIST_LIST.getPath(), mount.getAsposeInstance());
        collector = new PstDirectSourceCollector(pstNodes, stores, new HashMap<>(), pstNode);
    }

    @AfterAll
    static void stopStandIn() {
        mount.getContext().closeAllHandles();
        standIn.close();
    }

    private static Office365MigrationService signedIn(String upn, String secret) throws Exception {
        Office365MigrationConfig config = new Office365MigrationConfig();
        config.setTenantId("northwind.example");
        config.setClientId("app-1");
        config.setClientSecret(secret);
        config.setTargetUserUpn(upn);
        Office365MigrationService service = new Office365MigrationService(config);
        service.authenticateAdmin();
        return service;
    }

    private static Office365MigrationResult migrate(Office365MigrationService service, Runnable stopCheck,
                                                    Office365MigrationService.ProgressListener progress) throws Exception {
        service.setPstFileName(DIST_LIST.getName());
        return service.migrate(sink -> collector.collectStreaming(pstNode, null, sink), 4, stopCheck, null, progress, "From PST");
    }

    private static List<String> uploads(String upn) {
        return standIn.received().stream()
                .filter(r -> r.method.equals("POST") && r.path.startsWith("/v1.0/users/" + upn + "/")
                        && (r.path.endsWith("/events") || r.path.endsWith("/contacts") || r.path.endsWith("/$value")))
                .map(r -> r.path + " " + r.body)
                .collect(Collectors.toList());
    }

    @Test
    void migratesTheItemsOfThePstToTheMailbox() throws Exception {
        Office365MigrationService service = signedIn("user@northwind.example", "secret-1");
        service.setSourcePstPath(DIST_LIST.getPath());

        Office365MigrationResult result = migrate(service, null, null);

        assertEquals(1, result.getSuccessEvents());
        assertEquals(1, result.getSuccessContacts());
        assertEquals(2, result.getSuccessEmails());
        assertEquals(0, result.getFailedItems());
        GraphStandIn.Mailbox box = standIn.mailbox("user@northwind.example");
        assertEquals(1, box.events.size());
        String event = box.events.get(0);
        assertTrue(event.startsWith("calendar=dist-list.user@northwind.example"), event);
        assertTrue(event.contains("\"subject\":\"Test appointment\""), event);
        assertTrue(event.contains("\"start\":{\"dateTime\":\"2016-08-02T15:00:00\",\"timeZone\":\"UTC\"}"), event);
        assertTrue(event.contains("\"end\":{\"dateTime\":\"2016-08-02T15:30:00\",\"timeZone\":\"UTC\"}"), event);
        assertTrue(event.contains("This is a complete test"), event);
        assertEquals(1, box.contacts.size());
        assertTrue(box.contacts.get(0).contains("contact1@rjohnson.id.au"), box.contacts.get(0));
        assertEquals(2, box.messages.size());
        assertTrue(uploads("user@northwind.example").stream().anyMatch(u -> u.contains("Subject: test dist list")));
        // The folders follow the tree under the custom folder.
        assertTrue(box.folders.values().contains("msgfolderroot|From PST"));
    }

    @Test
    void anEmailTriedAgainWithDuplicateFilteringOnIsUploaded() throws Exception {
        // The first upload finds the mailbox full; the user frees space and the same item is tried
        // again.
        standIn.addUser("retry@northwind.example", 10);
        Office365MigrationConfig config = new Office365MigrationConfig();
        config.setTenantId("northwind.example");
        config.setClientId("app-1");
        config.setClientSecret("secret-1");
        config.setTargetUserUpn("retry@northwind.example");
        config.setMigrateCalendar(false);
        config.setMigrateContacts(false);
        config.setRemoveDuplicates(true);
        Office365MigrationService service = new Office365MigrationService(config);
        service.authenticateAdmin();
        int[] asked = new int[1];
        service.setMailboxFullListener(() -> {
            asked[0]++;
            standIn.mailbox("retry@northwind.example").quotaBytes = 53687091200L;
            return true;
        });

        Office365MigrationResult result = migrate(service, null, null);

        assertEquals(1, asked[0]);
        assertEquals(2, result.getSuccessEmails());
        assertEquals(2, standIn.mailbox("retry@northwind.example").messages.size());
    }

    @Test
    void aMigrationAfterAFatalStopOnTheSameServiceUploadsItsItems() throws Exception {
        standIn.addUser("again@northwind.example", 4L * 1024 * 1024);
        Office365MigrationService service = signedIn("again@northwind.example", "secret-1");
        service.setSourcePstPath(DIST_LIST.getPath());
        service.setMailboxFullListener(() -> false);
        assertThrows(Office365MigrationService.InsufficientMailboxStorageException.class, () -> migrate(service, null, null));

        // The user frees space and starts again, as the main window does for its next mailbox.
        standIn.mailbox("again@northwind.example").quotaBytes = 53687091200L;
        service.resetSession();
        Office365MigrationResult result = migrate(service, null, null);

        assertEquals(1, result.getSuccessEvents());
        assertEquals(2, result.getSuccessEmails());
        assertEquals(2, standIn.mailbox("again@northwind.example").messages.size());
    }

    @Test
    void rememberingAClientSecretAccountKeepsNoSecretInThePreferences() throws Exception {
        Preferences prefs = Preferences.userNodeForPackage(Office365MigrationDialog.class);
        Map<String, String> before = new HashMap<>();
        for (String key : prefs.keys()) {
            before.put(key, prefs.get(key, ""));
        }
        Fx.start();
        Office365MigrationDialog dialog = new Office365MigrationDialog();
        Platform.runLater(() -> dialog.show(null, List.of(DIST_LIST.getPath())));
        Stage[] stage = new Stage[1];
        Fx.await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage && "Migrate to Office 365".equals(((Stage) window).getTitle())) {
                    stage[0] = (Stage) window;
                }
            }
            return stage[0] != null;
        });
        try {
            Fx.run(() -> {
                Parent root = stage[0].getScene().getRoot();
                root.lookupAll(".radio-button").stream().map(RadioButton.class::cast)
                        .filter(r -> r.getText().equals("Client Secret")).findFirst().get().fire();
                root.applyCss();
                for (Node node : root.lookupAll(".combo-box")) {
                    ComboBox<?> combo = (ComboBox<?>) node;
                    if (combo.getPromptText().startsWith("e.g. contoso")) combo.getEditor().setText("northwind.example");
                    if (combo.getPromptText().contains("Client ID")) combo.getEditor().setText("app-1");
                }
                ((PasswordField) root.lookup(".password-field")).setText("secret-1");
                root.lookupAll(".check-box").stream().map(CheckBox.class::cast)
                        .filter(c -> c.getText().equals("Remember this account")).findFirst().get().setSelected(true);
                root.lookupAll(".button").stream().map(Button.class::cast)
                        .filter(b -> "Authenticate".equals(b.getText())).findFirst().get().fire();
            });
            Fx.await(() -> dialog.getPreAuthenticatedService() != null);

            assertTrue(prefs.get("o365_oauth_clients", "").startsWith("app-1"));
            assertEquals("", prefs.get("o365_secret_app-1", ""));
        } finally {
            Fx.run(() -> stage[0].close());
            prefs.clear();
            before.forEach(prefs::put);
        }
    }

    @Test
    void aRefusedSecretGetsNoToken() {
        int before = standIn.received().size();

        Exception refused = assertThrows(Exception.class, () -> signedIn("user@northwind.example", "wrong-secret"));

        assertTrue(String.valueOf(refused.getMessage()).contains("AADSTS7000215"), refused.getMessage());
        assertTrue(standIn.received().subList(before, standIn.received().size()).stream()
                .noneMatch(r -> r.path.startsWith("/v1.0")));
    }

    @Test
    void stopEndsTheMigrationBeforeTheNextItem() throws Exception {
        Office365MigrationService service = signedIn("stop@northwind.example", "secret-1");
        boolean[] stop = new boolean[1];

        assertThrows(CancellationException.class, () -> migrate(service,
                () -> {
                    if (stop[0]) {
                        throw new CancellationException("Stopped by the user");
                    }
                },
                (done, total, message) -> stop[0] = done >= 1));

        assertEquals(1, uploads("stop@northwind.example").size());
    }

    @Test
    void aFullMailboxIsRefused() throws Exception {
        // Before the upload: the usage report leaves less than 5 MB free.
        Office365MigrationService full = signedIn("full@northwind.example", "secret-1");
        full.setSourcePstPath(DIST_LIST.getPath());
        assertThrows(Office365MigrationService.InsufficientMailboxStorageException.class, () -> migrate(full, null, null));
        assertEquals(0, uploads("full@northwind.example").size());

        // During the upload: the mailbox answers 507, the user is asked, and cancels.
        Office365MigrationService tiny = signedIn("tiny@northwind.example", "secret-1");
        int[] asked = new int[1];
        tiny.setMailboxFullListener(() -> {
            asked[0]++;
            return false;
        });
        RuntimeException cancelled = assertThrows(RuntimeException.class, () -> migrate(tiny, null, null));
        assertTrue(cancelled.getMessage().contains("FATAL_MAILBOX_FULL_CANCELLED"), cancelled.getMessage());
        assertEquals(1, asked[0]);
        assertTrue(standIn.mailbox("tiny@northwind.example").events.isEmpty());
    }

    private static String mimeBuiltFrom(EmailModel model) throws Exception {
        Method build = Office365MigrationService.class.getDeclaredMethod("buildMimeFromEmailModel",
                EmailModel.class, PstExportEntry.class);
        build.setAccessible(true);
        return (String) build.invoke(new Office365MigrationService(new Office365MigrationConfig()),
                model, PstExportEntry.fromEmail(model, "Inbox"));
    }

    @Test
    void aBuiltMessageKeepsItsTextAndHeaders() throws Exception {
        String to = "\"Alice Example\" <alice@northwind.example>; \"Bob Example\" <bob@northwind.example>; "
                + "\"Carol Example\" <carol@northwind.example>";
        String subject = "Quarterly figures for the northern region, with the notes from the last meeting";
        EmailModel model = new EmailModel("\"Dave Example\" <dave@northwind.example>", to, subject,
                "Mon, 1 Jan 2024 10:00:00 +0000");
        model.setBody("<p>Caf\u00e9 \u20ac</p>");

        String mime = mimeBuiltFrom(model);

        // The body is quoted-printable of its UTF-8 bytes, as its charset says.
        assertTrue(mime.contains("<p>Caf=C3=A9 =E2=82=AC</p>"), mime);
        // Long headers are folded onto continuation lines, not cut.
        String headers = mime.substring(0, mime.indexOf("\r\n\r\n") + 2);
        assertTrue(Arrays.stream(headers.split("\r\n")).allMatch(line -> line.length() <= 76), headers);
        String unfolded = headers.replace("\r\n ", " ");
        assertTrue(unfolded.contains("\r\nTo: " + to + "\r\n"), unfolded);
        assertTrue(unfolded.contains("\r\nSubject: " + subject + "\r\n"), unfolded);
    }
}
