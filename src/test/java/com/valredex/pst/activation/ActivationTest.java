package com.valredex.pst.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.LicenseServerStandIn;
import testsupport.Fx;

class ActivationTest {

    private static final File LICENCE_DIR = new File(System.getProperty("user.home"),
            "Library/Application Support/" + AllData.messageboxtitle);

    @BeforeAll
    static void startFx() {
        Fx.start();
    }

    @BeforeEach
    void noLicence() {
        LICENCE_DIR.mkdirs();
        for (String name : new String[]{"license.lic", "licenseOnline.lic", "activation_date.lic"}) {
            new File(LICENCE_DIR, name).delete();
        }
        StartingFrameController.isDemo = true;
        AllData.Lictype = 0;
    }

    @Test
    void refusedOnlineActivationLeavesDemoOn() throws Exception {
        try (LicenseServerStandIn server = new LicenseServerStandIn(0)) {
            String uri = AllData.ToolUri;
            AllData.ToolUri = server.url();
            try {
                Parent root = loadActivationTabs();
                assertEquals("Order No. can not be Empty!", activateOnline(root, " ", "KEY-1"));
                assertEquals("Activation Key can not be Empty!", activateOnline(root, "ORD-1", ""));
                assertEquals("Please Enter valid Order No. and Activation key", activateOnline(root, "ORD-1", "KEY-1"));
                assertEquals(3, server.queries().size());
                assertTrue(server.queries().get(0).endsWith("order_no=&activation_key=KEY-1&type=1"));
                assertTrue(server.queries().get(2).endsWith("order_no=ORD-1&activation_key=KEY-1&type=1"));
                Fx.run(() -> assertFalse(root.lookup("#onlineActivate").isDisabled()));
            } finally {
                AllData.ToolUri = uri;
            }
        }
        assertTrue(StartingFrameController.isDemo);
        assertEquals(0, AllData.Lictype);
        assertEquals(0, LicenseManager.getCurrentLicenseCode());
        assertEquals("Demo", LicenseManager.getCurrentEdition());
    }

    @Test
    void wrongOfflineKeyIsRefused() throws Exception {
        assertEquals(0, ActivationTabsController.checkOfflineKey(""));
        assertEquals(0, ActivationTabsController.checkOfflineKey("5"));
        String serial = new ActivationTabsController().getSerialNumber("/");
        String notThisMachine = new Hash().getHash(serial + "-other" + StartingFrameController.getProductCode() + AllData.orderTFvalue);
        assertEquals(0, ActivationTabsController.checkOfflineKey(notThisMachine + "1"));

        Parent root = loadActivationTabs();
        Fx.run(() -> ((TextField) root.lookup("#offlineKeyField")).setText(notThisMachine + "2"));
        // The refusal waits in a modal dialog, so the click is queued rather than waited for.
        Platform.runLater(() -> ((Button) root.lookup("#offlineActivate")).fire());
        assertEquals("Please enter a valid activation key for this machine.", Fx.answer(null));
        assertFalse(new File(LICENCE_DIR, "license.lic").exists());
        assertTrue(StartingFrameController.isDemo);
    }

    @Test
    void licenceExpiresAfterTheYearsOfItsType() throws Exception {
        assertTrue(LicenseExpiryManager.isLicenseExpired(1), "no activation date recorded");
        LicenseExpiryManager.recordActivationDate();
        assertFalse(LicenseExpiryManager.isLicenseExpired(1));
        assertTrue(LicenseExpiryManager.isLicenseExpired(0));

        File dateFile = new File(LICENCE_DIR, "activation_date.lic");
        Files.writeString(dateFile.toPath(), LocalDateTime.now().minusYears(2)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\n");
        assertTrue(LicenseExpiryManager.isLicenseExpired(1), "single licence: one year");
        assertFalse(LicenseExpiryManager.isLicenseExpired(2), "admin licence: three years");
        assertTrue(LicenseExpiryManager.getDaysRemaining(2) > 360);

        Files.writeString(dateFile.toPath(), LocalDateTime.now().minusYears(7).minusDays(1)
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\n");
        assertTrue(LicenseExpiryManager.isLicenseExpired(4), "enterprise licence: seven years");
        assertEquals(0, LicenseExpiryManager.getDaysRemaining(4));
    }

    /** Fills in the online tab, presses Activate and returns the message the app shows. */
    private static String activateOnline(Parent root, String orderNo, String key) throws Exception {
        Fx.await(() -> !root.lookup("#onlineActivate").isDisabled());
        Fx.run(() -> {
            ((TextField) root.lookup("#orderNoField")).setText(orderNo);
            ((TextField) root.lookup("#activationKeyField")).setText(key);
            ((Button) root.lookup("#onlineActivate")).fire();
        });
        return Fx.answer(null);
    }

    private static Parent loadActivationTabs() throws Exception {
        AtomicReference<Parent> root = new AtomicReference<>();
        Fx.run(() -> {
            try {
                Parent pane = new FXMLLoader(ActivationTest.class.getResource("/ActivationTabs.fxml")).load();
                Stage stage = new Stage();
                stage.setScene(new Scene(pane, 672, 300));
                stage.show();
                root.set(pane);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return root.get();
    }
}
