/*
 * Starts a JavaFX application that opens either the full application or an activation window. A
 * static initializer picks a per-user directory, creating it if absent, and places two license
 * file paths in it. start checks the online file first and then the offline file, and either one
 * passing skips activation. The online check only needs two lines that decode to non-empty text.
 * The offline check recomputes a hash from a serial number, a code taken from the title and an
 * order value, then compares it with the stored key.
 */
package com.valredex.pst.activation;

import com.jalnotor.recovery.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Base64;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class StartingFrame extends Application {

    private static File licFile;
    private static File licFileOnline;

    static {
        // Any OS name without "windows" uses the Library/Application Support layout under the
        // user's home.
        String os = System.getProperty("os.name").toLowerCase();
        String baseDir;

        if (os.contains("windows")) {
            baseDir = System.getenv("APPDATA") + File.separator + AllData.messageboxtitle;
        } else {
            baseDir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + AllData.messageboxtitle;
        }

        File directory = new File(baseDir);
        if (!directory.exists()) {
            // If the directory still does not exist, both license files report exists() as false,
            // so both checks fail and activation is shown.
            directory.mkdirs();
        }

        licFile = new File(directory, "license.lic");
        licFileOnline = new File(directory, "licenseOnline.lic");
    }
    
    @Override
public void start(Stage primaryStage) throws Exception {
    // The || short-circuits, so the offline check runs only when the online check fails.
    if (isOnlineLicenseValid() || isOfflineLicenseValid()) {
        // Licensed - start the full application
        StartingFrameController.isDemo = false;
        Main main = new Main();
        main.start(primaryStage);
    } else {
        // No valid license - show the activation frame
        FXMLLoader frameLoader = new FXMLLoader(getClass().getResource("/StartingFrame.fxml"));
        StartingFrameController frameController = new StartingFrameController();
        // The controller is set before load(), so the FXML must not declare its own fx:controller
        // or loading throws.
        frameLoader.setController(frameController);
        AnchorPane pane = (AnchorPane) frameLoader.load();
        Scene scene = new Scene(pane);
        primaryStage.setTitle(AllData.messageboxtitle);
        String iconPath = "/images/48x48.png";
        InputStream inputStream = getClass().getResourceAsStream(iconPath);
        Image image = new Image(inputStream);
        primaryStage.getIcons().add(image);
        primaryStage.setScene(scene);
        primaryStage.setResizable(false);
        primaryStage.show();

        String cssPath = "/style.css";
        scene.getStylesheets().add(getClass().getResource(cssPath).toExternalForm());
    }
}
    
    private boolean isOnlineLicenseValid() {
    try {
        if (!licFileOnline.exists()) return false;

        BufferedReader br = new BufferedReader(new FileReader(licFileOnline));
        String orderIdEncoded = br.readLine();
        String activationKeyEncoded = br.readLine();
        br.close();

        // readLine returns null when the file has fewer than two lines.
        if (orderIdEncoded == null || activationKeyEncoded == null) return false;

        // Text that is not valid Base64 throws IllegalArgumentException, which the catch turns
        // into false.
        String orderId = new String(Base64.getDecoder().decode(orderIdEncoded));
        String activationKey = new String(Base64.getDecoder().decode(activationKeyEncoded));

        if (orderId.isEmpty() || activationKey.isEmpty()) return false;

        return true;
    } catch (Exception e) {
        return false;
    }
}

private boolean isOfflineLicenseValid() {
    try {
        if (!licFile.exists()) return false;

        BufferedReader br = new BufferedReader(new FileReader(licFile));
        String fileKey = br.readLine();
        br.close();

        // At least two characters are needed: the last one is split off and the rest must be the
        // hash.
        if (fileKey == null || fileKey.length() < 2) return false;

        // For the key "abc9", serialPart is "9" and hashPart is "abc".
        String serialPart = fileKey.substring(fileKey.length() - 1); // last character
        String hashPart = fileKey.substring(0, fileKey.length() - 1); // remaining characters

        String productCode = getProductCode(AllData.messageboxtitle);
        // The serial is requested for the first character of the home path, such as "C" for
        // "C:\Users\x" or "/" for "/Users/x".
        String serialNumber = new ActivationTabsController().getSerialNumber(System.getProperty("user.home").substring(0, 1));

        // The hash input is serial, then product code, then order value, and changing this order
        // changes the hash.
        String fullString = serialNumber + productCode + AllData.orderTFvalue;
        String expectedHash = new Hash().getHash(fullString);

        return expectedHash.equals(hashPart);

    } catch (Exception e) {
        return false;
    }
}

// Maps the product title to its vendor code
private String getProductCode(String title) {
        // The first match wins, and an unmatched title returns "", which drops the code from the
        // hash input.
        if (title.contains("Cigati")) {
            return "3";
        } else if (title.contains("Valredex")) {
            return "1";
        } else if (title.contains("Macsonik")) {
            return "4";
        } else if (title.contains("DRS")) {
            return "5";
        } else if (title.contains("SysInfo")) {
            return "2";
        } else {
            return "";
        }
    }


    public static void main(String[] args) {
        // launch creates an instance of this class and calls start on the JavaFX application
        // thread.
        launch(args);
    }
}
