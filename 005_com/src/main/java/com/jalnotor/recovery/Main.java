/*
 * Boots the JavaFX desktop application: start registers a shutdown hook, takes the single-instance
 * lock, applies the library licences, loads the main FXML view, and fills the primary screen with
 * the stage before showing it. Every shutdown path ends in releaseLockOnce, and an AtomicBoolean
 * guard means the lock is released at most once, whether the shutdown hook, forceExit or stop gets
 * there first. A window close request goes to the controller first, which may consume it to delay
 * the exit; forceExit then closes all showing stages and calls Platform.exit, and stop ends the
 * JVM. Licence loading decrypts a classpath resource into a temporary file, passes that file's
 * path to four License objects, and then deletes the file.
 */
package com.jalnotor.recovery;

import com.valredex.pst.activation.LicenseManager;
import com.aspose.email.License;
import com.jalnotor.ency.ency;
import com.jalnotor.manager.SingleInstanceManager;
import com.quaderix.controller.MainController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.swing.JOptionPane;

public class Main extends Application {
    /**
     * Assigned from the loader only after load() has built the view; both the close handler and
     * the deferred startup dialog call into it.
     */
    private MainController controller;
    /**
     * Static and atomic because the shutdown-hook thread, the static forceExit and stop all share
     * it; it flips to true on the first releaseLockOnce call, and every later call does nothing.
     */
    private static final AtomicBoolean lockReleased = new AtomicBoolean(false);

    @Override
    public void start(Stage stage) throws Exception {
        // Registered before the lock is taken, so any later JVM exit that skips stop still goes
        // through releaseLockOnce.
        Runtime.getRuntime().addShutdownHook(
                new Thread(() -> releaseLockOnce(), "instance-lock-cleanup-hook")
        );

        // Ensure only one instance runs
        SingleInstanceManager.lockInstance();

        // Load the Aspose.Email/Cells/Words/Pdf Licence
        loadAsposeLicense();

        // The leading slash makes the resource path resolve from the classpath root rather than
        // from this class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main-view.fxml"));
        Scene scene = new Scene(loader.load());
        controller = loader.getController();

        // The filter runs in the capture phase, so a consumed key never reaches the focused
        // control. In text fields and text areas only Enter is swallowed, which leaves Space free
        // for typing. Everywhere else both Enter and Space are swallowed, so they cannot activate
        // the focused control.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getTarget() instanceof TextField || event.getTarget() instanceof TextArea) {
                if (event.getCode() == KeyCode.ENTER) {
                    event.consume();
                }
                return;
            }
            if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) {
                event.consume();
            }
        });

        // Visual bounds leave out areas the desktop reserves, such as a taskbar; they size the
        // stage further down.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        stage.setOnCloseRequest(event -> {
            if (controller != null) {
                controller.handleWindowCloseRequest(event);
            }
            // If the controller consumed the event, the window stays open. The queued check exits
            // only if the stage has stopped showing by the time it runs; if the stage is still
            // showing, it returns without exiting.
            if (event.isConsumed()) {
                // Handle pending async resource closure
                Platform.runLater(() -> {
                    if (stage.isShowing()) {
                        // Still waiting for cleanup
                        return;
                    }
                    // Cleanup complete, now shutdown
                    forceExit();
                });
            } else {
                // The controller did not consume the close, so the exit happens at once.
                forceExit();
            }
        });

        LicenseManager.applyLicenseTitle(stage);
        stage.setScene(scene);
        // Add application icon
        stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/48x48.png")));

        // The stage is placed and sized to the visual bounds before it is maximized, so the
        // restored size also fills the screen. The minimums of 1300 by 700 stop the user from
        // shrinking the window any further.
        stage.setX(screenBounds.getMinX());
        stage.setY(screenBounds.getMinY());
        stage.setWidth(screenBounds.getWidth());
        stage.setHeight(screenBounds.getHeight());
        stage.setMinWidth(1300);
        stage.setMinHeight(700);

        stage.setMaximized(true);
        stage.show();
        // Queued so that the startup dialog opens only after start has returned and the stage is
        // already on screen.
        Platform.runLater(controller::showOutlookStartupListProfileDialog);
    }

    /**
     * Releases the instance lock, closes all open stages and exits the platform.
     */
    private static void forceExit() {
        // The lock is released first, so it is freed even if closing the windows fails.
        releaseLockOnce();
        // Any exception while closing windows is swallowed, so Platform.exit is still reached.
        try {
            // Close any open windows first
            for (Window w : Window.getWindows()) {
                if (w instanceof Stage && w.isShowing()) {
                    ((Stage) w).close();
                }
            }
        } catch (Exception e) {
        }

        // Now exit Platform
        Platform.exit();
    }

    /**
     * JavaFX calls this after the platform exits. System.exit(0) also ends any remaining
     * non-daemon threads and starts the shutdown hook, where releaseLockOnce finds the flag
     * already set and does nothing.
     */
    @Override
    public void stop() throws Exception {
        System.out.println("[Main] Application shutting down.");

        // Release any remaining resources
        releaseLockOnce();
        System.out.println("[Main] Instance lock released. Shutdown complete.");

        // Ensure JVM exits
        System.exit(0);
    }

    /**
     * compareAndSet lets exactly one caller through. If releaseLock throws, the failure is only
     * logged, and because the flag is already true the release is never retried.
     */
    private static void releaseLockOnce() {
        if (lockReleased.compareAndSet(false, true)) {
            try {
                SingleInstanceManager.releaseLock();
                System.out.println("[Main] SingleInstanceManager lock released.");
            } catch (Exception ex) {
                System.err.println("[Main] Warning: could not release instance lock: " + ex.getMessage());
            }
        }
    }

    /**
     * A missing resource is logged and the method returns, so the app keeps running without
     * licences. Failures while reading, decrypting or writing are shown in a Swing error dialog.
     */
    private void loadAsposeLicense() {
        try {
            try (InputStream licenseStream = Main.class.getResourceAsStream("/data.txt")) {
                if (licenseStream == null) {
                    System.err.println("⚠️ License file (data.txt) not found in resources.");
                    return;
                }

                // ✅ Decrypt the encrypted license in memory
                byte[] encryptedBytes = licenseStream.readAllBytes();
                ency decryptor = new ency();
                String decrypted = decryptor.decrypt(encryptedBytes);

                // ✅ Write decrypted license to temp file
                File tempLicense = File.createTempFile("AsposeLicense_", ".txt");
                try (OutputStream out = new FileOutputStream(tempLicense)) {
                    // getBytes with no argument encodes the decrypted text using the platform
                    // default charset.
                    out.write(decrypted.getBytes());
                }

                // ✅ Apply license to all Aspose components
                applyAsposeLicenses(tempLicense);

                // ✅ Clean up temp file
                if (tempLicense.exists() && !tempLicense.delete()) {
                    // If the immediate delete fails, the file is instead scheduled for removal
                    // when the JVM exits.
                    tempLicense.deleteOnExit(); // fallback
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "⚠️ Error while loading Aspose license. Please contact support.",
                        "License Error", JOptionPane.ERROR_MESSAGE);
            }

        } catch (Exception ex) {
            // The outer catch logs to stderr and shows no dialog.
            ex.printStackTrace();
            System.err.println("❌ Unexpected error in loadAsposeLicense: " + ex.getMessage());
        }
    }

    /**
     * The one file path goes to each License in the order Words, PDF, Email, Cells, so a failure
     * at any step leaves the later modules unset.
     */
    private void applyAsposeLicenses(File licenseFile) {
        try {
            License licEmail = new License();
            com.aspose.cells.License licCells = new com.aspose.cells.License();
            com.aspose.words.License licWord = new com.aspose.words.License();
            com.aspose.pdf.License licPdf = new com.aspose.pdf.License();

            // Apply same decrypted license to all modules
            licWord.setLicense(licenseFile.getPath());
            licPdf.setLicense(licenseFile.getPath());
            licEmail.setLicense(licenseFile.getPath());
            licCells.setLicense(licenseFile.getPath());

            System.out.println("✅ Aspose licenses applied successfully.");
        } catch (Exception e) {
            // When an error message contains "Culture Name:", the default locale is switched to
            // en-US and the whole method runs again, applying all four licences from the start.
            // Any other error is printed and shown in a dialog.
            if (e.getMessage() != null && e.getMessage().contains("Culture Name:")) {
                Locale.setDefault(new Locale("en", "US"));
                applyAsposeLicenses(licenseFile); // retry with en-US locale
            } else {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null,
                        "❌ Failed to apply Aspose license: " + e.getMessage(),
                        "License Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * launch creates the Main instance and calls start on the JavaFX application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }

}
