/*
 * Shows a window-modal progress window for a batch of PST files and keeps thread-safe counts of
 * completed and successful files. A worker calls showDialog with the file count, then
 * updateCurrentFile and recordFileCompleted for each file. The counts change on the calling
 * thread, and all widget work is posted to the JavaFX thread with Platform.runLater. The
 * summaryShown flag lets only the first of two endings act: the automatic close after the last
 * file, or the alert from finishEarlySummary. The Stop button either runs a registered callback or
 * sets the stopRequested flag that workers poll through isStopRequested.
 */
package com.jalnotor.ui;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class PstBatchProgressDialog {

    private final Window owner;
    /**
     * These nodes are built in showDialog on the JavaFX thread and stay null until then, which is
     * why every later use checks for null.
     */
    private Stage stage;
    private ProgressBar progressBar;
    private Label titleLabel;
    private Label fileLabel;
    private Button stopButton;

    /**
     * These are atomic because showDialog and recordFileCompleted run on the caller's thread,
     * while the runnables on the FX thread only read values captured from them.
     */
    private final AtomicInteger totalFiles = new AtomicInteger(0);
    private final AtomicInteger completedFiles = new AtomicInteger(0);
    private final AtomicInteger successFiles = new AtomicInteger(0);
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Claimed by whichever comes first, the close after the last file or finishEarlySummary, so
     * only one of them ends the run.
     */
    private final AtomicBoolean summaryShown = new AtomicBoolean(false);

    private Runnable onStopRequested;

    public PstBatchProgressDialog(Window owner) {
        this.owner = owner;
    }

    public void setOnStopRequested(Runnable callback) {
        this.onStopRequested = callback;
    }

    /**
     * The counters are reset at once on the calling thread, so recordFileCompleted calls made
     * right afterwards see the new total even before the window exists. A negative total is stored
     * as 0.
     */
    public void showDialog(int total) {
        totalFiles.set(Math.max(total, 0));
        completedFiles.set(0);
        successFiles.set(0);
        stopRequested.set(false);
        summaryShown.set(false);

        Platform.runLater(() -> {
            // Closes any window left from an earlier run before stage is replaced.
            closeSilently();

            // A missing os.name counts as not macOS; the macOS branch uses a shorter bar and
            // tighter spacing.
            boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("mac");

            titleLabel = new Label("Repairing / Loading PST Files");
            titleLabel.setStyle("-fx-text-fill: black;-fx-font-size: 16px;");

            StackPane header = new StackPane(titleLabel);
            header.setStyle("-fx-background-color: white; -fx-padding: 10 14 10 14;");

            fileLabel = new Label("Preparing...");
            fileLabel.setWrapText(true);
            fileLabel.setMaxWidth(380);
            fileLabel.setStyle("-fx-font-size: 16px; -fx-text-fill: #333333;");

            progressBar = new ProgressBar(0);
            progressBar.setPrefWidth(380);

            if (isMac) {
                progressBar.setPrefHeight(28);
                progressBar.setStyle("-fx-accent: #2f5fb3;" + "-fx-background-insets: 0, 0, 1, 2;" + "-fx-background-radius: 4;" + "-fx-padding: 2;");
            } else {
                progressBar.setPrefHeight(52);
                progressBar.setStyle("-fx-accent: #2f5fb3;");
            }

            stopButton = new Button("Stop");
            stopButton.setPrefWidth(75);
            stopButton.setStyle("-fx-background-color: #65b6dc;" + "-fx-text-fill: white;" + "-fx-font-weight: bold;" + "-fx-background-radius: 0;");
            stopButton.setOnAction(e -> handleStopClicked());

            Region spacer = new Region();
            HBox.setHgrow(spacer, Priority.ALWAYS);

            HBox bottomRow = new HBox(10, spacer, stopButton);
            bottomRow.setAlignment(Pos.CENTER_LEFT);

            VBox body = new VBox(isMac ? 14 : 20, fileLabel, progressBar, bottomRow);
            body.setStyle("-fx-background-color: #dee7ef;" + "-fx-padding: 18;" + "-fx-border-color: blue;" + "-fx-border-width: 0 1 1 1;");

            VBox root = new VBox(header, body);

            // A height of -1 lets the scene take the root's preferred height, which sizeToScene
            // then applies to the stage.
            Scene scene = new Scene(root, 420, -1);

            stage = new Stage();

            if (owner != null) {
                stage.initOwner(owner);
            }

            stage.initModality(Modality.WINDOW_MODAL);
            stage.setResizable(false);
            stage.setTitle("Processing PST Files");
            stage.setScene(scene);
            stage.sizeToScene();
            stage.show();
        });
    }

    public void updateCurrentFile(String fileName, String status) {
        Platform.runLater(() -> {
            if (fileLabel != null) {
                fileLabel.setText(status + ": " + fileName);
            }
        });
    }

    /**
     * Example: with a total of 4, the third call gives done 3, progress 0.75 and a label ending in
     * "(3/4)". A total of 0 or less keeps progress at 0 instead of dividing by zero.
     */
    public void recordFileCompleted(String fileName, boolean success, String status) {
        int done = completedFiles.incrementAndGet();

        if (success) {
            successFiles.incrementAndGet();
        }

        final int total = totalFiles.get();
        final double prog = total <= 0 ? 0 : (double) done / (double) total;

        Platform.runLater(() -> {
            if (progressBar != null) {
                progressBar.setProgress(prog);
            }

            if (fileLabel != null) {
                fileLabel.setText(status + ": " + fileName + " (" + done + "/" + total + ")");
            }

            // With a total of 0, the first completion already meets done >= total.
            if (done >= total && summaryShown.compareAndSet(false, true)) {
                closeSilently();
            }
        });
    }

    /**
     * Becomes true only when Stop is clicked while no callback is registered.
     */
    public boolean isStopRequested() {
        return stopRequested.get();
    }

    public void finishEarlySummary() {
        // Success is read before done: a file's completion is counted before its success.
        final int success = successFiles.get();
        final int done = completedFiles.get();
        final int total = totalFiles.get();

        // Only the first caller shows the summary. success, done and total are read before this
        // check.
        if (!summaryShown.compareAndSet(false, true)) {
            return;
        }

        Platform.runLater(() -> {
            closeSilently();

            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("PST Loading Stopped");
            alert.setHeaderText(null);
            // Failed/Skipped is done minus success, so done 5 and success 3 show 2.
            alert.setContentText("Processed: " + done + "/" + total + "\n"
                    + "Loaded Successfully: " + success + "\n"
                    + "Failed/Skipped: " + (done - success));

            alert.showAndWait();
        });
    }

    /**
     * Leaves summaryShown untouched, so a later finishEarlySummary can still show its alert.
     */
    public void closeDialog() {
        Platform.runLater(this::closeSilently);
    }

    /**
     * When a callback is set, the flag, button and label are left as they are and the callback
     * alone decides what stopping means.
     */
    private void handleStopClicked() {
        if (onStopRequested != null) {
            onStopRequested.run();
        } else {
            stopRequested.set(true);

            if (stopButton != null) {
                stopButton.setDisable(true);
            }

            if (fileLabel != null) {
                fileLabel.setText("Stopping... Please wait for current file to finish.");
            }
        }
    }

    /**
     * Runs on the FX thread. Clearing stage makes repeat calls do nothing, and exceptions from
     * close are ignored.
     */
    private void closeSilently() {
        try {
            if (stage != null) {
                stage.close();
                stage = null;
            }
        } catch (Exception ignored) {
        }
    }
}
