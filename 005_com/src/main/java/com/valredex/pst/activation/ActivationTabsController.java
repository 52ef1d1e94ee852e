/*
 * Runs the activation window, which shows this machine's serial and activates the product either
 * online or offline. Online activation registers this controller with the shared UpGrade instance
 * and hands the order number and key to it on a background thread. Offline activation checks that
 * the key matches a hash of the serial, the product code and the order value, plus a trailing
 * licence-type digit. On a match it writes the key to license.lic in a per-user folder, records
 * the activation date, sets the shared static licence state, opens the main window and closes the
 * activation windows.
 */
package com.valredex.pst.activation;

import com.jalnotor.recovery.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

/**
 * Controller of /ActivationTabs.fxml: online activation (order number and activation key, sent to
 * the activation server by UpGrade) and offline activation (a key for this machine's serial).
 */
public class ActivationTabsController implements Initializable {

    /**
     * Static, so other classes can read them; the offline path sets both to the granted licence
     * type.
     */
    public static int intlic = 0;
    public static int urlresponse = 0;

    @FXML
    Button onlineActivate;

    @FXML
    Button backButtonOnline;

    @FXML
    private TextField orderNoField;

    @FXML
    private TextField activationKeyField;

    @FXML
    private Label serialLabel;

    @FXML
    private TextField offlineKeyField;

    private Stage originalStage;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The first character of user.home serves as the drive letter, so "C:\Users\..." gives
        // "C"; only the Windows branch of getSerialNumber uses it.
        serialLabel.setText(getSerialNumber(System.getProperty("user.home").substring(0, 1)));
    }

    public void setOriginalStage(Stage stage) {
        this.originalStage = stage;
    }

    @FXML
    private void handleOnlineActivate(ActionEvent event) {
        String orderNo = orderNoField.getText().trim();
        String activationKey = activationKeyField.getText().trim();
        // Both buttons are disabled before the request starts so a second click cannot start
        // another one; nothing in this method re-enables them.
        onlineActivate.setDisable(true);
        backButtonOnline.setDisable(true);
        UpGrade upGrade = UpGrade.getInstance();
        // Registered before the thread starts, so the worker already holds this controller when it
        // runs.
        upGrade.setActivationController(this);
        // The network call runs off the JavaFX thread, and as a daemon thread it does not keep the
        // JVM alive at exit.
        Thread worker = new Thread(() -> upGrade.getResponseFromUrl(orderNo, activationKey), "Online-Activation-Worker");
        worker.setDaemon(true);
        worker.start();
    }

    @FXML
    private void handleOfflineActivate(ActionEvent event) {
        String key = offlineKeyField.getText().trim();
        int licenseType = checkOfflineKey(key);
        if (licenseType == 0) {
            showAlert(Alert.AlertType.INFORMATION, "Please enter a valid activation key for this machine.");
            return;
        }
        // An existing license.lic is overwritten; the key is written with a trailing line
        // separator.
        File licFile = new File(getLicenseFolder(), "license.lic");
        try (PrintWriter out = new PrintWriter(licFile, StandardCharsets.UTF_8)) {
            out.println(key);
        } catch (IOException e) {
            showAlert(Alert.AlertType.ERROR, "Failed to write the license file: " + e.getMessage());
            // A failed write returns before any licence state changes.
            return;
        }
        LicenseExpiryManager.recordActivationDate();
        AllData.Lictype = licenseType;
        StartingFrameController.isDemo = false;
        intlic = licenseType;
        urlresponse = licenseType;
        showAlert(Alert.AlertType.INFORMATION, AllData.messageboxtitle + " Activated Successfully");
        try {
            // A failure to open the main window is only printed; the activation windows still
            // close.
            new Main().start(new Stage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeWindows(event);
    }

    @FXML
    private void handleBack(ActionEvent event) {
        ((Stage) ((Button) event.getSource()).getScene().getWindow()).close();
    }

    /**
     * Returns the licence type (1-4) that the key grants on this machine, or 0 when the key is
     * not the one for this machine's serial. The key is the hash of the serial, the product code
     * and the order tag, followed by one digit for the licence type.
     */
    static int checkOfflineKey(String key) {
        // At least one hash character plus the type digit are needed.
        if (key == null || key.length() < 2) {
            return 0;
        }
        // For a key "ABC3" the type is '3' and "ABC" is compared against the expected hash, giving
        // 3 on a match.
        char type = key.charAt(key.length() - 1);
        if (type < '1' || type > '4') {
            return 0;
        }
        // A fresh instance is used only to reach getSerialNumber, which touches no FXML field.
        String serial = new ActivationTabsController().getSerialNumber(System.getProperty("user.home").substring(0, 1));
        String expected = new Hash().getHash(serial + StartingFrameController.getProductCode() + AllData.orderTFvalue);
        // Subtracting '0' turns the digit character into its int value.
        return expected.equals(key.substring(0, key.length() - 1)) ? type - '0' : 0;
    }

    /**
     * The serial number of the volume with the given drive letter on Windows; elsewhere the
     * machine id of the system (or the host name when there is none).
     */
    public String getSerialNumber(String driveLetter) {
        try {
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                Process process = new ProcessBuilder("cmd", "/c", "vol", driveLetter + ":").redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A line holding "1234-ABCD" has its dash at index d; the substring from
                        // d-4 to d+5 is "1234-ABCD", which becomes "1234ABCD".
                        int dash = line.lastIndexOf('-');
                        if (dash > 4 && line.trim().length() > 9) {
                            return line.substring(dash - 4, dash + 5).replace("-", "").trim();
                        }
                    }
                }
            }
            // Also reached on Windows when no vol line matched.
            for (String name : new String[]{"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
                Path path = Paths.get(name);
                if (Files.isReadable(path)) {
                    String id = new String(Files.readAllBytes(path), StandardCharsets.UTF_8).trim();
                    if (!id.isEmpty()) {
                        return id.toUpperCase();
                    }
                }
            }
            return InetAddress.getLocalHost().getHostName().toUpperCase();
        } catch (Exception e) {
            // Any failure yields an empty serial, which then feeds the offline key hash.
            return "";
        }
    }

    private static File getLicenseFolder() {
        String baseDir;
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            // Windows uses the APPDATA folder; any other system uses Library/Application Support
            // under the home folder.
            baseDir = System.getenv("APPDATA") + File.separator + LicenseManager.getBaseToolTitle();
        } else {
            baseDir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + LicenseManager.getBaseToolTitle();
        }
        File directory = new File(baseDir);
        directory.mkdirs();
        return directory;
    }

    private void closeWindows(ActionEvent event) {
        ((Stage) ((Button) event.getSource()).getScene().getWindow()).close();
        // Null when setOriginalStage was never called.
        if (originalStage != null) {
            originalStage.close();
        }
    }

    private void showAlert(Alert.AlertType type, String content) {
        Alert alert = new Alert(type);
        alert.setTitle(AllData.messageboxtitle);
        alert.setHeaderText(null);
        alert.setContentText(content);
        // Blocks until dismissed, so the steps after an alert in handleOfflineActivate wait for
        // the user.
        alert.showAndWait();
    }
}
