/*
 * Works out which paid license (code 1 to 4) or demo mode (code 0) applies, and lets the user
 * deactivate it. getCurrentLicenseCode reads an online-activation file first and an offline one
 * second, asks LicenseExpiryManager whether the code has expired, and writes the result into
 * static fields of ActivationTabsController, AllData and StartingFrameController that the rest of
 * the program reads. An expired code deletes both files and reverts those fields to demo. A daemon
 * thread repeats the expiry check every minute. Deactivation shows a confirm dialog, then either
 * deletes files locally or asks the server on a worker thread, and finally reports back on the
 * JavaFX thread.
 */
package com.valredex.pst.activation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class LicenseManager {

    /**
     * Prefix of every server request URL; "order_no=..." is concatenated straight onto it with no
     * separator added here.
     */
    private static final String TOOL_URI = AllData.ToolUri;
    /**
     * Static initializers run in textual order, so this must stay above the static block, which
     * uses it as the folder name; moved below, the block would see null.
     */
    private static final String messageboxtitle = getBaseToolTitle();
  
    /**
     * Holds the offline-activation file; both files are final and assigned once in the static
     * block below.
     */
    private static final File licFile;
    /**
     * Holds the online-activation file; getCurrentLicenseCode and getLicensedUserName read it
     * before licFile.
     */
    private static final File licFileOnline;

    /**
     * Set to true only in getCurrentLicenseCode's expiry branch; nothing in this class sets it
     * back to false.
     */
    public static boolean justExpired = false; // Track if license just expired

    static {
        String baseDir;

        // Any OS whose name does not contain "windows" takes the second branch, so Linux also gets
        // a Library/Application Support path under the home folder.
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            baseDir = System.getenv("APPDATA")
                    + File.separator + messageboxtitle;
        } else {
            baseDir = System.getProperty("user.home")
                    + File.separator + "Library"
                    + File.separator + "Application Support"
                    + File.separator + messageboxtitle;
        }

        // Ensure directory exists
        File directory = new File(baseDir);
        // mkdirs also creates missing parent folders. Both license files live in this folder.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        licFile = new File(
                baseDir + File.separator + "license.lic");

        licFileOnline = new File(
                baseDir + File.separator + "licenseOnline.lic");

        System.out.println("licFile initialized to: " + licFile.getAbsolutePath());
        System.out.println("licFileOnline initialized to: " + licFileOnline.getAbsolutePath());
    }

    /**
     * Not a plain getter: getCurrentLicenseCode rewrites the shared static fields and may delete
     * expired license files before the name is looked up.
     */
    public static String getCurrentEdition() {

    int code = getCurrentLicenseCode();

    return getLicenseText(code);
   }
   /**
    * Picks the online file when it exists, otherwise the offline one. It never checks the license
    * code or expiry, so any existing file yields a name: the trimmed fourth line if present, else
    * "Registered User". With no file it returns "Evaluation Copy".
    */
   public static String getLicensedUserName() {

    File file = licFileOnline.exists() ? licFileOnline : licFile;
    
    if (file == null || !file.exists()) {
        return "Evaluation Copy"; // Demo user
    }

    try (BufferedReader br = new BufferedReader(new FileReader(file))) {

        String line1 = br.readLine(); // Order ID
        String line2 = br.readLine(); // Activation key
        String line3 = br.readLine(); // License code
        // Unlike the first three lines, the name is returned as stored, with no Base64 decoding.
        String line4 = br.readLine(); // Possibly username

        // If 4th line exists use it
        if (line4 != null && !line4.trim().isEmpty()) {
            return line4.trim();
        }

        // Otherwise fallback to a default registered name
        return "Registered User";

    } catch (Exception e) {
        // A read error still counts as registered, because reaching here means a file exists.
        return "Registered User";
    }
 }
    /**
     * Maps a license code to its display text; any value outside 0 to 4, for example 7 or -1,
     * falls through to "Demo".
     */
    public static String getLicenseText(int intlic) {

    String s;

    switch (intlic) {

        case 1 -> s = "Single License";
        case 2 -> s = "Admin License";
        case 3 -> s = "Technician License";
        case 4 -> s = "Enterprise License";
        case 0 -> s = "Demo";

        default -> s = "Demo"; // safety fallback
    }

    return s;
}

    /**
     * Removes every license suffix from the configured title so a fresh one can be appended. For
     * example, "Some Tool (Demo)" becomes "Some Tool". A null or blank title, or one that is only
     * a suffix, gives the built-in default. It runs once during class initialization for
     * messageboxtitle, so that field keeps whatever AllData held at that moment.
     */
    public static String getBaseToolTitle() {
    String title = AllData.messageboxtitle == null
            ? ""
            : AllData.messageboxtitle.trim();

    // replace removes each marker wherever it occurs, not just at the end, and the outer trim
    // clears the space left before it.
    title = title.replace("(Single License)", "")
            .replace("(Admin License)", "")
            .replace("(Technical License)", "")
            .replace("(Technician License)", "")
            .replace("(Enterprise License)", "")
            .replace("(Demo)", "")
            .trim();

    return title.isEmpty() ? "Valredex PST Recovery Tool" : title;
}

    /**
     * Codes 1 to 4 give "base (license text)", e.g. 2 gives "base (Admin License)"; every other
     * code, including 0 and 9, gives "base (Demo)".
     */
    public static String buildTitleForLicense(int intlic) {

    String baseTitle = getBaseToolTitle();
    String licenseText = getLicenseText(intlic); // "Demo" for 0, etc.

    if (intlic >= 1 && intlic <= 4) {
        LicenseExpiryManager.getDaysRemaining(intlic);

         return baseTitle + " (" + licenseText + ")";
    }

    // Default to Demo mode
    return baseTitle + " (Demo)";
   }

    /*
      Apply calculated title on existing stage
     */
    public static void applyLicenseTitle(Stage stage) {

    // A null stage is ignored, and in that case the license state is not re-read either.
    if (stage == null) return;

    // Resolving the code here also updates AllData.Lictype and the controller fields before the
    // visibility limit on the next lines is recomputed.
    int licenseCode = getCurrentLicenseCode();
    System.out.println("Detected license code for title: " + licenseCode);
    AllData.UI_VISIBILITY_LIMIT = AllData.getUiVisibleLimit();
    System.out.println("Detected title: " + buildTitleForLicense(licenseCode));
    stage.setTitle(buildTitleForLicense(licenseCode));
  }

    /**
     * Clears only the two controller fields; the files, AllData.Lictype and the demo flag stay as
     * they are until getCurrentLicenseCode runs again.
     */
    public static void reloadLicense() {
    ActivationTabsController.intlic = 0;
    ActivationTabsController.urlresponse = 0;
   }

    /**
     * The online file takes priority. For example, an online file whose third line is "Mg==" gives
     * 2 and the offline file is never opened. Codes outside 1 to 4 count as absent. Every path
     * through this method writes intlic, urlresponse, Lictype and isDemo, so callers can read
     * those fields afterwards.
     */
    public static int getCurrentLicenseCode() {

        int codeToCheck = 0;
        int onlineCode = readSavedLicenseCode(licFileOnline);

            if (onlineCode >= 1 && onlineCode <= 4) {
                codeToCheck = onlineCode;
            }
            // The offline file is consulted only when the online file is missing, unreadable or
            // holds no valid code.
            if (codeToCheck == 0) {
                int offlineCode = readSavedLicenseCode(licFile);
                if (offlineCode >= 1 && offlineCode <= 4) {

                    codeToCheck = offlineCode;
                }
            }      

        if (codeToCheck >= 1 && codeToCheck <= 4) {
            
              // On expiry, both files are deleted even if only one was the source, and the stored
              // activation date is cleared, so the next call finds no license at all.
              if (LicenseExpiryManager.isLicenseExpired(codeToCheck)) {
           
                System.out.println("License has expired. Reverting to Demo.");                
                justExpired = true; 
                if (licFile.exists()) 
                    licFile.delete();
                
                if (licFileOnline.exists())
                     licFileOnline.delete();
                
                LicenseExpiryManager.clearActivationDate();                         // clear stored activation date
                ActivationTabsController.intlic = 0;
                ActivationTabsController.urlresponse = 0;
                AllData.Lictype = 0;
                StartingFrameController.isDemo = true;
                return 0;
            }

            // The same code goes into both controller fields and AllData.Lictype so that whichever
            // field other code reads, the values agree.
            ActivationTabsController.intlic = codeToCheck;
            ActivationTabsController.urlresponse = codeToCheck;
            AllData.Lictype = codeToCheck;
            StartingFrameController.isDemo = false;
            return codeToCheck;
        }

        // Reached when neither file gives a code in 1 to 4; the files are left in place.
        ActivationTabsController.intlic = 0;
        ActivationTabsController.urlresponse = 0;
        AllData.Lictype = 0;
        StartingFrameController.isDemo = true;
        return 0;
    }

    /**
     * Accepts two layouts. In the first, three or more lines, the third line is the code. In the
     * second, exactly one line longer than one character, the last character is the code, e.g.
     * "XYZ3" gives 3. A two-line file, an empty file or a one-character file gives 0.
     */
    private static int readSavedLicenseCode(File file) {

        if (file == null || !file.exists()) {
            return 0;
        }

        try (BufferedReader br
                = new BufferedReader(new FileReader(file))) {

            String line1 = br.readLine();
            String line2 = br.readLine();
            String line3 = br.readLine();

            // A blank third line does not count as the first layout, and since line2 is non-null
            // the second check fails too, so such a file yields 0.
            if (line3 != null && !line3.trim().isEmpty()) {

                // RESPONSE STYLE FILE
                return parseLicenseCode(line3);
            }

            if (line1 != null
                    && line2 == null
                    && line1.trim().length() > 1) {

                // ACCESS STYLE FILE
                String text = line1.trim();

                // A single character is never valid Base64, so parseLicenseCode's decode attempt
                // fails and the digit is read as a plain number.
                String lastChar
                        = text.substring(text.length() - 1);

                return parseLicenseCode(lastChar);
            }

        } catch (Exception ex) {

            // Read errors are only logged, and the method falls through to 0, which means demo.
            System.out.println(
                    "Unable to read saved license code: "
                    + ex.getMessage()
            );
        }

        return 0;
    }
    /**
     * The dialog is built inside runLater, so any thread may call this; the monitor thread reaches
     * it through its own runLater block.
     */
    public static void showLicenseExpiredPopup() {

    Platform.runLater(() -> {

        ButtonType okButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
        // AlertType.NONE has no buttons of its own; the custom OK set below is what lets the user
        // close the alert.
        Alert alert = new Alert(AlertType.NONE);
        alert.setTitle(messageboxtitle);

        // --- Remove Default Header ---
        alert.setHeaderText(null);

        alert.getButtonTypes().setAll(okButtonType);
        
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.setPrefWidth(480);
        dialogPane.setMinHeight(Region.USE_PREF_SIZE);
        dialogPane.setStyle(
                "-fx-background-color: white;" +
                "-fx-border-color: #b7b7b7;" +
                "-fx-border-width: 1;" +
                "-fx-font-family: 'Segoe UI';"
        );

        // 1. --- Load and Style Icon ---
        ImageView iconView = new ImageView();
        // A missing or unreadable icon only leaves the image view empty; the dialog still shows.
        try {
            InputStream iconStream = LicenseManager.class.getResourceAsStream("/images/information-2.png");
            if (iconStream != null) {
                iconView.setImage(new Image(iconStream));
            }
        } catch (Exception e) {}
        
        iconView.setFitWidth(48);
        iconView.setFitHeight(48);
        iconView.setPreserveRatio(true);

        // 2. --- Text Content ---
        Label headerLabel = new Label("Your License Has Expired"); // Set as main visible text
        headerLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: #d32f2f; -fx-font-family: 'Segoe UI';");
        
        Label messageLabel = new Label(
                "The tool has now reverted to the Demo version.\n\n" +
                "Please renew your license or upgrade to remove these limitations."
        );
        // Added line spacing for readability
        messageLabel.setWrapText(true);
        messageLabel.setStyle("-fx-font-size: 13px; -fx-text-fill: #333333; -fx-font-family: 'Segoe UI'; -fx-padding: 5 0 0 0; line-spacing: 3px;");

        VBox textBox = new VBox(5, headerLabel, messageLabel);
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.setPrefWidth(380); // Ensure wrapping width

        // Combine them
        HBox contentBox = new HBox(15);

      contentBox.setAlignment(Pos.CENTER_LEFT);

     // Extra spacing from dialog border
      contentBox.setPadding(new Insets(20, 15, 15, 20));

      contentBox.getChildren().addAll(iconView, textBox);
      dialogPane.setContent(contentBox);

      // Remove default icon beside title
      dialogPane.setGraphic(null);

        // --- Styled OK Button ---
        Button okButton = (Button) dialogPane.lookupButton(okButtonType);
        okButton.setPrefWidth(90);
        okButton.setPrefHeight(30);
        okButton.setStyle("-fx-background-color: #2f80ed;" + "-fx-text-fill: white;" + "-fx-font-weight: bold;" + "-fx-font-size: 12px;" + "-fx-font-family: 'Segoe UI';" + "-fx-background-radius: 4;" +"-fx-cursor: hand;");
        okButton.setOnMouseEntered(e -> okButton.setStyle("-fx-background-color: #1a66cc; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 12px; -fx-font-family: 'Segoe UI'; -fx-background-radius: 4; -fx-cursor: hand;"));
        okButton.setOnMouseExited(e -> okButton.setStyle("-fx-background-color: #2f80ed; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 12px; -fx-font-family: 'Segoe UI'; -fx-background-radius: 4; -fx-cursor: hand;"));

        // --- Set Taskbar Icon ---
        try {
            // The dialog pane already has a scene and window before showing, so the window can be
            // cast to a Stage to set its icon and lock its size.
            Stage alertStage = (Stage) dialogPane.getScene().getWindow();
            InputStream iconStream = LicenseManager.class.getResourceAsStream("/images/48x48.png");
            if (iconStream != null) {
                alertStage.getIcons().add(new Image(iconStream));
            }
            alertStage.setResizable(false);
        } catch (Exception e) {}

        alert.showAndWait();
      });
  }
    // ----------------------------------------------------------------
    // EXPIRY MONITOR
    // ----------------------------------------------------------------
    private static Thread monitorThread;

    /**
     * Starts at most one live monitor. It ends by itself after the first tick that finds no paid
     * code, or after it handles an expiry, so a later call can start a new one.
     */
    public static void startActiveLicenseMonitor() {

        // Prevent duplicate threads if called more than once
        if (monitorThread != null && monitorThread.isAlive()) return;

        monitorThread = new Thread(() -> {
            // The continue on an active license skips the break at the bottom. Every other outcome
            // reaches the break, which ends the thread: no paid code, an expiry already scheduled,
            // or an interrupt.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Sleeps for 60 seconds
                    Thread.sleep(60000);
                    // intlic is read first, and urlresponse only when intlic is 0. Both are read
                    // without locking from fields written on other threads.
                    int currentLic = ActivationTabsController.intlic;
                    if (currentLic == 0) {
                        currentLic = ActivationTabsController.urlresponse;
                    }
                    // Only check if a paid license is active.
                    if (currentLic >= 1 && currentLic <= 4) {
                        if (LicenseExpiryManager.isLicenseExpired(currentLic)) {

                            // Run this block on the JavaFX thread
                            Platform.runLater(() -> {
                                System.out.println("\n[INFO] License expired during runtime. Switched to Demo Mode.\n");
                                if (licFile.exists()) licFile.delete();
                                
                                if (licFileOnline.exists()) licFileOnline.delete();
                            
                                LicenseExpiryManager.clearActivationDate();

                                ActivationTabsController.intlic = 0;
                                ActivationTabsController.urlresponse = 0;
                                StartingFrameController.isDemo = true;
                                 
                                StartingFrameController.demo = true;
                                 
                                showLicenseExpiredPopup();
                            });
                        } else {
                            // License is still active: keep monitoring
                            continue;
                        }
                    }
                
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps the while condition true to the
                    // interrupt, although the break below ends the loop anyway.
                    Thread.currentThread().interrupt();
                }
                // No active license left to watch, stop monitoring
                break;
            }
        });

        // A daemon thread does not keep the JVM alive, so nothing needs to stop it when the
        // application exits.
        monitorThread.setDaemon(true); // dies with the app, no cleanup needed
        monitorThread.setName("License-Active-Monitor");
        monitorThread.start();
    }

    /**
     * Reads the order ID and activation key from the first two lines, decoding them from Base64
     * when possible, and asks the server for the license type with type=3. Missing lines, blank
     * values, a non-OK reply, an empty body or any exception all give 0. Connect and read time out
     * after 6 seconds each.
     */
    private static int queryLicenseCodeFromServer(File file) {

        if (file == null || !file.exists()) {
            return 0;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String orderIdEncoded = br.readLine();
            String activationKeyEncoded = br.readLine();

            if (orderIdEncoded == null || activationKeyEncoded == null) {
                return 0;
            }

            String orderId = decodeMaybeBase64(orderIdEncoded).trim();
            String activationKey = decodeMaybeBase64(activationKeyEncoded).trim();

            if (orderId.isEmpty() || activationKey.isEmpty()) {
                return 0;
            }

            URL url = new URL(TOOL_URI + "order_no=" + orderId + "&activation_key=" + activationKey + "&type=3");
            // The logged copy masks the activation key.
            System.out.println("Checking active license type URL: " + TOOL_URI + "order_no=" + orderId + "&activation_key=***&type=3");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);

            // This is the HTTP reason phrase, so only a status line such as "200 OK" passes; the
            // numeric status code is not checked.
            String responseMessage = conn.getResponseMessage();
            if (!"ok".equalsIgnoreCase(responseMessage)) {
                System.out.println("License check response message not OK: " + responseMessage);
                return 0;
            }

            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String response = in.readLine();

                if (response == null || response.trim().isEmpty()) {
                    return 0;
                }

                response = response.trim();
                System.out.println("License check server response: " + response);

                // Support both:
                // 19,1
                // 1
                String[] parts = response.split(",");
                // With a comma, the first part must be status 19 and the second a valid code. For
                // example, "19,1" gives 1 and "18,2" gives 0. Without a comma, the whole line is
                // parsed, so "3" or "Mw==" gives 3.
                if (parts.length >= 2) {
                    int statusCode = parsePlainInt(parts[0]);
                    int licenseCode = parseLicenseCode(parts[1]);

                    if (statusCode == 19 &&
                        licenseCode >= 1 &&
                        licenseCode <= 4) {
                        return licenseCode;
                    }

                    System.out.println(
                            "License is not active. Status code: " + statusCode
                    );

                    return 0;
                }

                return parseLicenseCode(response);
            }

        } catch (Exception ex) {
            System.out.println(
                    "Unable to query license code from server: "
                            + ex.getMessage()
            );
            return 0;
        }
    }

    /**
     * Tries Base64 first and keeps the original text if decoding fails. For example, "MQ=="
     * decodes to "1" and gives 1, while "4" cannot be decoded and is read directly as 4. Anything
     * that does not end up as 1 to 4, including null or blank input, gives 0.
     */
    private static int parseLicenseCode(String value) {

        if (value == null) {
            return 0;
        }

        String text = value.trim();

        if (text.isEmpty()) {
            return 0;
        }

        // Support Base64 encoded values like MQ==
        try {
            text = new String(
                    Base64.getDecoder().decode(text),
                    StandardCharsets.UTF_8
            ).trim();
        } catch (Exception ignored) {
            // Keep original text if it is not Base64
        }

        int code = parsePlainInt(text);

        return (code >= 1 && code <= 4) ? code : 0;
    }
    /**
     * Any parse failure, including null, decimals or overflow, gives 0, the same as a literal "0".
     */
    private static int parsePlainInt(String value) {

        if (value == null) {
            return 0;
        }

        try {
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Whether the value is decoded depends only on whether Base64 decoding succeeds; otherwise the
     * trimmed input is returned. Null or blank input gives "".
     */
    private static String decodeMaybeBase64(String value) {

        if (value == null) {
            return "";
        }

        String text = value.trim();

        if (text.isEmpty()) {
            return "";
        }

        try {
            return new String(
                    Base64.getDecoder().decode(text),
                    StandardCharsets.UTF_8
            );
        } catch (Exception ex) {
            return text;
        }
    }   

    /**
     * Appends the code as a Base64 third line, e.g. 3 becomes "Mw==". It does so only when the
     * file has exactly two lines and the code is 1 to 4, so readSavedLicenseCode afterwards treats
     * the file as the three-line layout.
     */
    private static void saveLicenseCodeIfMissing(File file, int licenseCode) {

        if (file == null || !file.exists()) {
            return;
        }

        if (licenseCode < 1 || licenseCode > 4) {
            return;
        }

        try {

            List<String> lines =
                    Files.readAllLines(
                            file.toPath(),
                            StandardCharsets.UTF_8
                    );

            // Files with fewer than two lines are left alone.
            if (lines.size() < 2) {
                return;
            }

            // A file that already has a third line is never overwritten.
            if (lines.size() >= 3) {
                return;
            }

            String encodedCode =
                    Base64.getEncoder().encodeToString(
                            String.valueOf(licenseCode)
                                    .getBytes(StandardCharsets.UTF_8)
                    );

            lines.add(encodedCode);

            Files.write(
                    file.toPath(),
                    lines,
                    StandardCharsets.UTF_8
            );

            System.out.println(
                    "Saved missing license type in file: "
                            + file.getAbsolutePath()
            );

        } catch (Exception ex) {
            System.out.println(
                    "Unable to save license type in file: "
                            + ex.getMessage()
            );
        }
    }
    /**
     * Main method to handle the deactivation process for online, offline and
     * demo versions.
     *
     * @param currentStage The current application stage to manage dialog
     * ownership.
     */
    public static void deactivateApplication(
            Stage currentStage) {
        // Nothing happens unless the user confirms. The dialog uses showAndWait, so this must run
        // on the JavaFX thread. After that, the files present choose the path: both files means
        // local deletion with no server call, only online means a server request, only offline
        // means local deletion, and none means a demo notice.
        boolean isConfirmed = showCustomDeactivationDialog(currentStage);
        if (isConfirmed) {

            if (licFileOnline.exists() && licFile.exists()) {
            // Delete results here are only logged; the state reset and success alert below follow
            // either way.
            if (licFile.delete()) {
               
                System.out.println("Deleted license.lic: " +  licFile.getAbsolutePath());
            }
            if (licFileOnline.delete()) {
              
                System.out.println("Deleted licenseOnline.lic: " + licFileOnline.getAbsolutePath());
            }

            ActivationTabsController.intlic = 0;
            ActivationTabsController.urlresponse = 0;
            StartingFrameController.isDemo = true;
            AllData.Lictype = 0;

            showAlertForSuccess(
                AlertType.INFORMATION,
                "License deactivated successfully.",
                messageboxtitle,
                "/images/check.png",
                currentStage);

            } else if (licFileOnline.exists()) {
                // The file is read here on the calling thread, and only the network call moves to
                // a worker thread.
                try (BufferedReader br = new BufferedReader(new FileReader(licFileOnline))) {
                    String orderIdEncoded = br.readLine();
                    String activationKeyEncoded = br.readLine();

                    if (orderIdEncoded != null && activationKeyEncoded != null) {
                        // Unlike queryLicenseCodeFromServer, these decoded values are not trimmed
                        // before going into the URL.
                        String orderId = decodeMaybeBase64(orderIdEncoded);
                        String activationKey = decodeMaybeBase64(activationKeyEncoded);
                        sendDeactivationRequest(orderId, activationKey, currentStage);
                    } else {
                        showAlert(AlertType.ERROR, "License file is corrupted.", messageboxtitle, "/images/information-2.png", currentStage);
                    }
                } catch (IOException e) {
                    showAlert(AlertType.ERROR, "Failed to read online license file: " + e.getMessage(), messageboxtitle, "/images/information-2.png", currentStage);
                }
            } else if (licFile.exists()) {
                // Handle offline license deactivation by simply deleting the local file
                if (licFile.delete()) {
                    
                    System.out.println("Deleted license.lic: " + licFile.getAbsolutePath());

                    ActivationTabsController.intlic = 0;
                    ActivationTabsController.urlresponse = 0;
                    StartingFrameController.isDemo =true;
                    AllData.Lictype = 0;
                    showAlertForSuccess(AlertType.INFORMATION, "Offline license deactivated successfully.", messageboxtitle, "/images/check.png", currentStage);
                } else {
                    showAlert(AlertType.ERROR, "Failed to delete offline license file.", messageboxtitle, "/images/information-2.png", currentStage);
                }
            } else {
                showAlert(AlertType.INFORMATION, "This is a demo version. No deactivation needed.", messageboxtitle, "/images/information-2.png", currentStage);
            }
        }
    }

    /**
     * Blocks until the window closes and returns true only if "Deactivate" was clicked. Cancel or
     * closing the window leaves false. The AtomicBoolean is a mutable holder that the button
     * lambdas can write, since they may only capture effectively final locals. The window is modal
     * to its owner only.
     */
    private static boolean showCustomDeactivationDialog(Stage ownerStage) {
    AtomicBoolean confirmed = new AtomicBoolean(false);

    Stage dialogStage = new Stage();
    dialogStage.setTitle(messageboxtitle);
    dialogStage.initModality(Modality.WINDOW_MODAL);
    dialogStage.initOwner(ownerStage);
    dialogStage.initStyle(StageStyle.UTILITY);
    dialogStage.setResizable(false);

    // Main container with light grey background
    AnchorPane root = new AnchorPane();
    root.setPrefSize(450, 200);
    root.setStyle("-fx-background-color: #F3F3F3;");

    // Card (white box)
    AnchorPane card = new AnchorPane();
    card.setPrefSize(420, 170);
    card.setLayoutX(15);
    card.setLayoutY(15);
    card.setStyle("-fx-background-color: white; -fx-background-radius: 8; -fx-border-color: #E0E0E0; -fx-border-radius: 8; -fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.05), 10, 0, 0, 4);");

    // Title
    Label titleLabel = new Label("Deactivate Application");
    titleLabel.setLayoutX(20);
    titleLabel.setLayoutY(20);
    titleLabel.setStyle("-fx-font-family: 'Segoe UI Semibold', 'Segoe UI', sans-serif; -fx-font-size: 18px; -fx-text-fill: #333333; -fx-font-weight: bold;");

    // Content
    Label contentLabel = new Label("Are you sure you want to deactivate the application? This will remove your current license from this machine.");
    contentLabel.setLayoutX(20);
    contentLabel.setLayoutY(55);
    contentLabel.setPrefWidth(380);
    contentLabel.setWrapText(true);
    contentLabel.setStyle("-fx-font-family: 'Segoe UI', sans-serif; -fx-font-size: 14px; -fx-text-fill: #666666;");

    // Deactivate button
    Button deactivateBtn = new Button("Deactivate");
    deactivateBtn.setLayoutX(180);
    deactivateBtn.setLayoutY(115);
    deactivateBtn.setPrefSize(110, 35);
    deactivateBtn.setStyle("-fx-background-color: #D32F2F; -fx-text-fill: white; -fx-font-weight: bold; -fx-background-radius: 4; -fx-cursor: hand;");
    deactivateBtn.setOnAction(e -> {
        confirmed.set(true);
        dialogStage.close();
    });

    // Cancel button
    Button cancelBtn = new Button("Cancel");
    cancelBtn.setLayoutX(300);
    cancelBtn.setLayoutY(115);
    cancelBtn.setPrefSize(100, 35);
    cancelBtn.setStyle("-fx-background-color: white; -fx-border-color: #CCCCCC; -fx-border-radius: 4; -fx-text-fill: #333333; -fx-background-radius: 4; -fx-cursor: hand;");
    cancelBtn.setOnAction(e -> {
        confirmed.set(false);
        dialogStage.close();
    });

    // Add elements to card
    card.getChildren().addAll(titleLabel, contentLabel, deactivateBtn, cancelBtn);
    root.getChildren().add(card);

    // Linux/Wayland support
    String osName = System.getProperty("os.name").toLowerCase();
    // Linux gets a fixed-size scene whose size is locked after showing; other systems size the
    // scene from the root's preferred 450 by 200.
    boolean isLinux = osName.contains("linux") || osName.contains("nix") || osName.contains("nux");
    boolean isWayland = isLinux && (
        System.getenv("WAYLAND_DISPLAY") != null ||
        "wayland".equalsIgnoreCase(System.getenv("XDG_SESSION_TYPE"))
    );

// Min, pref and max are all pinned so that layout cannot grow or shrink the root away from the
// scene size.
if (isLinux) {
    root.setMinSize(450, 200);
    root.setPrefSize(450, 200);
    root.setMaxSize(450, 200);

    // Give an initial scene and show first (do not call sizeToScene before shown)
    dialogStage.setScene(new Scene(root, 450, 200));
    dialogStage.setResizable(false);

    // On Wayland the window size can change after the first layout, so sizeToScene runs in two
    // queued passes before the measured size is frozen as min and max.
    if (isWayland) {
        // Two layout passes before locking the size
        dialogStage.setOnShown(ev -> Platform.runLater(() -> {
            dialogStage.sizeToScene();                             // request natural size
            Platform.runLater(() -> {
                dialogStage.sizeToScene();                         // second pass
                double w = dialogStage.getWidth();
                double h = dialogStage.getHeight();
                dialogStage.setMinWidth(w);  dialogStage.setMaxWidth(w);
                dialogStage.setMinHeight(h); dialogStage.setMaxHeight(h);
                dialogStage.centerOnScreen();
            });
        }));
    } else {
        // X11 / others: settle after first layout, then lock size
        dialogStage.setOnShown(ev -> Platform.runLater(() -> {
            // One queued pass after showing is enough here; the measured width and height then
            // become the fixed bounds.
            dialogStage.sizeToScene();
            double w = dialogStage.getWidth();
            double h = dialogStage.getHeight();
            dialogStage.setMinWidth(w);  dialogStage.setMaxWidth(w);
            dialogStage.setMinHeight(h); dialogStage.setMaxHeight(h);
            dialogStage.centerOnScreen();
        }));
    }
} else {
    // Windows / macOS: scene sized from the root's preferred size
    dialogStage.setScene(new Scene(root));
}

// Blocks until a button handler closes the stage, so confirmed holds the final choice when it is
// read on the next line.
dialogStage.showAndWait();
return confirmed.get();
}

/**
 * @param orderId The order ID from the license file.
 * @param activationKey The activation key from the license file
 * @param currentStage  Current JavaFX stage reference used for window
 * ownership and alert display.
 */
    private static void sendDeactivationRequest(String orderId, String activationKey, Stage currentStage) {
        // Network I/O runs on a separate named thread, and each outcome is passed back with
        // Platform.runLater so alerts and file changes happen on the JavaFX thread. Type 2 in the
        // query marks a deactivation request.
        new Thread(() -> {
            try {
                URL url = new URL(TOOL_URI + "order_no=" + orderId + "&activation_key=" + activationKey + "&type=2");
                System.out.println("Deactivation request URL: " + TOOL_URI + "order_no=" + orderId + "&activation_key=***&type=2");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);

                String responseMessage = conn.getResponseMessage();
                if ("ok".equalsIgnoreCase(responseMessage)) {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String response = in.readLine();
                        // Only the first line of the body is used, and it must be a plain integer
                        // response code.
                        int urlresponse = Integer.parseInt(response.trim());
                        System.out.println("Server response code: " + urlresponse);
                        Platform.runLater(() -> handleDeactivationResponse(urlresponse, currentStage));
                    }
                } else {
                    Platform.runLater(() -> showAlert(AlertType.ERROR, "Unable to fetch response from the server.",messageboxtitle, "/images/information-2.png", currentStage));
                }

            } catch (IOException e) {
                Platform.runLater(() -> showAlert(AlertType.ERROR, "Not ready. Please check your connection: " + e.getMessage(),messageboxtitle, "/images/information-2.png", currentStage));
            }
        }, "License-Deactivation-Worker").start();
    }

    /**
     * Handles the response from the deactivation request.
     *
     * @param urlresponse The response code from the server.
     * @param currentStage Current JavaFX stage reference used for window
     * ownership and alert display.
     */
    private static void handleDeactivationResponse(int urlresponse,Stage currentStage) {
        // Code 17 means success and deletes only the online file; this path is taken only when the
        // offline file was absent at confirmation. Code 18 and any other code leave the file in
        // place and only report an error.
        if (urlresponse == 17) {
            // Successfully deactivated
            if (licFileOnline.delete()) {
                System.out.println("Deleted licenseOnline.lic: " + licFileOnline.getAbsolutePath());

                ActivationTabsController.intlic = 0;
                ActivationTabsController.urlresponse = 0;
                StartingFrameController.isDemo=true;
                AllData.Lictype = 0;
                showAlertForSuccess(AlertType.INFORMATION, messageboxtitle + " deactivated successfully.",messageboxtitle, "/images/check.png", currentStage);
            } else {
                showAlert(AlertType.ERROR, "Failed to delete online license file.",messageboxtitle, "/images/information-2.png", currentStage);
            }
        } else if (urlresponse == 18) {
            // Deactivation failed
            showAlert(AlertType.ERROR, "Software not deactivated due to some error.",messageboxtitle, "/images/information-2.png", currentStage);
        } else {
            showAlert(AlertType.ERROR, "Deactivation failed with response code: " + urlresponse,messageboxtitle, "/images/information-2.png", currentStage);
        }
    }

    /**
     * Navigates the application to the StartingFrame view.
     *
     * @param currentStage The current stage to be closed after transition.
     */
    private static void switchToStartingFrame(Stage currentStage) {
        // Opens a new starting window before closing the current one, so a load failure leaves the
        // current stage open and shows an error on it instead.
        try {
            // Controller is set explicitly on the loader
            StartingFrameController sfc = new StartingFrameController();
            // Because the controller is set on the loader, the FXML must not also declare an
            // fx:controller; FXMLLoader rejects a second controller.
            FXMLLoader loader = new FXMLLoader(LicenseManager.class.getResource("/StartingFrame.fxml"));
            loader.setController(sfc);
            Scene scene = new Scene(loader.load());

            Stage newStage = new Stage();
            newStage.setScene(scene);

            InputStream iconStream = LicenseManager.class.getResourceAsStream("/images/48x48.png");
            if (iconStream != null) {
                newStage.getIcons().add(new Image(iconStream));
            }

            newStage.setTitle(messageboxtitle);
            newStage.setResizable(false);
            newStage.show();

            if (currentStage != null) {
                currentStage.close();
            }
        } catch (IOException e) {
            showAlert(AlertType.ERROR, "Failed to load starting frame: " + e.getMessage(),messageboxtitle, "/images/information-2.png", currentStage);
        }
    }

    /**
     * Utility to show a standard alert dialog.
     */
    private static void showAlert(AlertType alertType, String content, String title, String imagePath, Stage currentStage) {
        // Always queued with runLater, even from the JavaFX thread, so the alert shows after the
        // current event finishes. If the image is missing, an error is logged and the alert keeps
        // its default graphic.
        Platform.runLater(() -> {
            Alert alert = new Alert(alertType);
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.setContentText(content);
            if (imagePath != null) {
                InputStream imageStream = LicenseManager.class.getResourceAsStream(imagePath);
                if (imageStream != null) {
                    Image image = new Image(imageStream);
                    ImageView imageView = new ImageView(image);
                    imageView.setFitHeight(50);
                    imageView.setFitWidth(50);
                    alert.setGraphic(imageView);
                } else {
                    System.err.println("Image resource not found: " + imagePath);
                }
            }
            if (currentStage != null) alert.initOwner(currentStage);
            alert.showAndWait();
        });
    }

    /**
     * Utility to show a success dialog that switches to the starting frame on
     * OK.
     */
    private static void showAlertForSuccess(AlertType alertType, String content, String title, String imagePath,Stage currentStage) {
        // Same construction as showAlert, but only an OK result moves on to the starting frame;
        // any other result keeps the current stage.
        Platform.runLater(() -> {
            Alert alert = new Alert(alertType);
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.setContentText(content);
            if (imagePath != null) {
                InputStream imageStream = LicenseManager.class.getResourceAsStream(imagePath);
                if (imageStream != null) {
                    Image image = new Image(imageStream);
                    ImageView imageView = new ImageView(image);
                    imageView.setFitHeight(50);
                    imageView.setFitWidth(50);
                    alert.setGraphic(imageView);
                } else {
                    System.err.println("Image resource not found: " + imagePath);
                }
            }
            if (currentStage != null) alert.initOwner(currentStage);

            Optional<ButtonType> result = alert.showAndWait();
            // Identity comparison works because Alert builds its buttons from the shared
            // ButtonType constants.
            if (result.isPresent() && result.get() == ButtonType.OK) {
                switchToStartingFrame(currentStage);
            }
        });
    }
}
