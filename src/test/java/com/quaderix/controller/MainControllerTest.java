package com.quaderix.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalnotor.engine.RecoveryPipeline;
import com.jalnotor.log.LogReportManager;
import com.jalnotor.ui.EmailLoadInteractionGuard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.Fx;

class MainControllerTest {

    private static final File DIST_LIST = new File("../shared/data/dist-list.pst");

    @BeforeAll
    static void startFx() {
        Fx.start();
    }

    @Test
    void opensAFileAndListsItsCalendar() throws Exception {
        Window window = open();
        window.load(DIST_LIST);
        TreeItem<String> pst = window.tree().getRoot().getChildren().get(0);
        assertEquals("dist-list.pst", pst.getValue());
        assertEquals("Top of Personal Folders", pst.getChildren().get(0).getValue());
        window.showFolder("Top of Personal Folders", "Calendar");
        assertEquals("1 item(s)", window.status());
        assertEquals("Test appointment", ((TextField) window.root.lookup("#previewSubject")).getText());

        // A contact and a distribution list (an e-mail-kind item): both rows are in sight.
        window.showFolder("Top of Personal Folders", "Contacts");
        Fx.await(() -> window.status().equals("2 item(s)"));
        assertEquals(2, window.rowsInSight());
    }

    @Test
    void aDamagedFileShowsItsRecoveredFolders(@TempDir Path dir) throws Exception {
        byte[] bytes = Files.readAllBytes(DIST_LIST.toPath());
        Arrays.fill(bytes, 216, 248, (byte) 0);
        File damaged = dir.resolve("damaged.pst").toFile();
        Files.write(damaged.toPath(), bytes);

        Window window = open();
        window.load(damaged);
        TreeItem<String> pst = window.tree().getRoot().getChildren().get(0);
        assertEquals("damaged.pst (Recovered)", pst.getValue());
        assertFalse(pst.getChildren().isEmpty());
        window.select(pst.getChildren().get(0));
        String count = pst.getChildren().get(0).getValue().replaceAll(".*\\((\\d+)\\)$", "$1");
        Fx.await(() -> window.status().equals(count + " item(s)"));
    }

    @Test
    void saveRefusesABlankDestination() throws Exception {
        Boolean demo = com.valredex.pst.activation.StartingFrameController.isDemo;
        com.valredex.pst.activation.StartingFrameController.isDemo = false;
        try {
            Window window = open();
            window.load(DIST_LIST);
            window.showFolder("Top of Personal Folders", "Calendar");
            javafx.application.Platform.runLater(() -> ((javafx.scene.control.Button) window.root.lookup("#saveButton")).fire());
            Fx.await(() -> dialogRoot() != null);
            Fx.run(() -> ((javafx.scene.control.TextField) dialogRoot().lookup(".text-field")).setText("   "));
            Fx.answer("OK");
            Fx.await(() -> dialogRoot() != null && dialogRoot().lookupAll(".label").stream()
                    .anyMatch(l -> String.valueOf(((Label) l).getText()).startsWith("Could not create directory")));
            Fx.answer("OK");
            assertFalse(window.status().contains("saved"));
        } finally {
            com.valredex.pst.activation.StartingFrameController.isDemo = demo;
        }
    }

    private static Parent dialogRoot() {
        return javafx.stage.Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().lookup(".dialog-pane") != null)
                .map(w -> w.getScene().getRoot()).findFirst().orElse(null);
    }

    @Test
    void aSavedScanLoadsWithItsItems(@TempDir Path dir) throws Exception {
        File scan = dir.resolve("session.scan").toFile();
        Window first = open();
        first.load(DIST_LIST);
        AtomicReference<Thread> writer = new AtomicReference<>();
        Fx.run(() -> writer.set(first.controller.saveScan(scan)));
        writer.get().join(60000);
        assertTrue(scan.length() > 0);

        Window second = open();
        Fx.run(() -> second.controller.loadScan(scan));
        assertEquals("dist-list.pst", second.tree().getRoot().getChildren().get(0).getValue());
        second.showFolder("Top of Personal Folders", "Calendar");
        assertEquals("1 item(s)", second.status());
        assertTrue(LogReportManager.getInstance().createHtmlReport().length() > 0);
    }

    @Test
    void confirmedCloseRunsTheWindowsOwnCloseHandler() throws Exception {
        Window window = open();
        AtomicBoolean handled = new AtomicBoolean();
        Fx.run(() -> {
            window.stage.setOnCloseRequest(event -> {
                window.controller.handleWindowCloseRequest(event);
                handled.set(!event.isConsumed());
            });
            new EmailLoadInteractionGuard(() -> false, () -> window.stage).installWindowCloseGuard(window.stage);
        });
        javafx.application.Platform.runLater(() ->
                window.stage.fireEvent(new WindowEvent(window.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals("Do you want to exit " + com.valredex.pst.activation.AllData.messageboxtitle + "?", Fx.answer("No"));
        Fx.run(() -> assertTrue(window.stage.isShowing()));
        assertFalse(handled.get());

        javafx.application.Platform.runLater(() ->
                window.stage.fireEvent(new WindowEvent(window.stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        assertEquals("Do you want to exit " + com.valredex.pst.activation.AllData.messageboxtitle + "?", Fx.answer("Yes"));
        Fx.await(() -> !window.stage.isShowing());
        assertTrue(handled.get());
    }

    private static Window open() throws Exception {
        Window window = new Window();
        Fx.run(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(MainControllerTest.class.getResource("/fxml/main-view.fxml"));
                window.root = loader.load();
                window.controller = loader.getController();
                window.stage = new Stage();
                window.stage.setScene(new Scene(window.root, 1300, 700));
                window.stage.show();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return window;
    }

    /** The main window as a user sees it: its folder tree and its status line. */
    private static class Window {
        Parent root;
        MainController controller;
        Stage stage;

        @SuppressWarnings("unchecked")
        TreeView<String> tree() {
            return (TreeView<String>) root.lookup("#pstTreeView");
        }

        /** The rows of the item tables that are shown, with every pane around them. */
        int rowsInSight() {
            int rows = 0;
            for (Node table : root.lookupAll(".table-view")) {
                boolean shown = true;
                for (Node node = table; node != null; node = node.getParent()) {
                    shown &= node.isVisible();
                }
                rows += shown ? ((TableView<?>) table).getItems().size() : 0;
            }
            return rows;
        }

        String status() {
            return ((Label) root.lookup("#statusLabel")).getText();
        }

        void load(File file) throws Exception {
            var result = new RecoveryPipeline().run(file);
            int before = tree().getRoot().getChildren().size();
            Fx.run(() -> controller.addLoadedFile(file, result));
            Fx.await(() -> tree().getRoot().getChildren().size() == before + 1 && status().endsWith("item(s)"));
        }

        void select(TreeItem<String> item) throws Exception {
            Fx.run(() -> tree().getSelectionModel().select(item));
        }

        void showFolder(String... names) throws Exception {
            TreeItem<String> item = tree().getRoot().getChildren().get(0);
            for (String name : names) {
                item = item.getChildren().stream().filter(c -> c.getValue().equals(name)).findFirst().orElseThrow();
            }
            select(item);
            TreeItem<String> folder = item;
            Fx.await(() -> tree().getSelectionModel().getSelectedItem() == folder && !status().equals("0 item(s)")
                    && status().endsWith("item(s)"));
        }
    }
}
