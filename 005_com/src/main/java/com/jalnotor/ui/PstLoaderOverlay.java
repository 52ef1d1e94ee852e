/*
 * Builds a small borderless, always-on-top loading panel centred over an owner window. It shows a
 * file name, a status line and a progress bar with a percentage. It has either one stop button or,
 * in batch mode, skip and stop-all buttons. The constructor builds the whole scene once; show or
 * showBatch then opens it, update and nextFile change its content, and complete, hide or
 * hideImmediate take it away. Every public method that touches nodes posts its work with
 * Platform.runLater. The visible flag, set when a show runs and cleared when hiding finishes,
 * makes update, nextFile, complete and hide do nothing while the panel is hidden.
 */
package com.jalnotor.ui;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.SVGPath;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

public class PstLoaderOverlay {

    /**
     * Panel size in pixels. It is also used to centre the stage on its owner and as the end point
     * of the shimmer sweep.
     */
    private static final double W = 460;
    private static final double H = 90;

    private static final String C_BG = "#181b25";
    private static final String C_BORDER = "#252836";
    private static final String C_ACCENT = "#4f8ef7";
    private static final String C_TRACK = "#252836";
    private static final String C_TPRI = "#e8eaf0";
    private static final String C_TSEC = "#6b7280";
    private static final String C_BTNBD = "#3a3f52";

    /**
     * SVG path data drawn by makeBtn for the skip button; D_STOP is used for both stop buttons.
     */
    private static final String D_SKIP
            = "M2,3 L9,7.5 L2,12 Z  M9,3 L14,7.5 L9,12 Z";

    private static final String D_STOP
            = "M3,3 Q3,2 4,2 L12,2 Q13,2 13,3 L13,11 Q13,12 12,12 L4,12 Q3,12 3,11 Z";

    private final Stage stage;
    private final Label lblFile;
    private final Label lblStatus;
    private final Label lblBatch;
    private final Label lblPercent;
    private final ProgressBar progressBar;

    private final Rectangle shimmer;
    private Timeline shimmerTimeline;
    private Timeline durationTimeline;
    /**
     * Wall-clock time of the latest show, reset to 0 whenever the panel hides or a new show
     * starts.
     */
    private long startMillis = 0;

    /**
     * Exactly one of these button rows is visible and managed at a time, as chosen by
     * setBatchMode. An unmanaged row takes no layout space.
     */
    private final HBox singleRow;
    private final HBox batchRow;

    /**
     * Changed only inside runnables on the FX thread, so isVisible called right after show can
     * still return false until the posted work has run.
     */
    private boolean visible = false;

    /**
     * Kept so that cancelPendingHide can stop a delayed or running hide when the panel is shown
     * again.
     */
    private PauseTransition completePause;
    private FadeTransition fadeOutTransition;

    /**
     * The single-action form has no skip action, so both the single stop button and stop-all run
     * onStop.
     */
    public PstLoaderOverlay(Window owner, Runnable onStop) {
        this(owner, null, onStop);
    }

    /**
     * Creates a Stage, so it must run on the JavaFX thread.
     */
    public PstLoaderOverlay(Window owner, Runnable onSkip, Runnable onStopAll) {
        lblFile = new Label("Loading...");

        lblFile.setStyle(
                "-fx-font-family:'Segoe UI Semibold','Segoe UI',sans-serif;"
                + "-fx-font-size:12.5px;"
                + "-fx-font-weight:700;"
                + "-fx-text-fill:" + C_TPRI + ";"
                + "-fx-max-width:275px;"
        );

        // Long names are cut at the 275px maximum width and end with a single-character ellipsis.
        lblFile.setEllipsisString("…");

        lblStatus = new Label("Please wait...");

        lblStatus.setStyle(
                "-fx-font-family:'Segoe UI',sans-serif;"
                + "-fx-font-size:11px;"
                + "-fx-text-fill:" + C_TSEC + ";"
        );

        lblBatch = new Label("");

        lblBatch.setStyle(
                "-fx-font-family:'Consolas','Courier New',monospace;"
                + "-fx-font-size:10.5px;"
                + "-fx-font-weight:600;"
                + "-fx-text-fill:" + C_ACCENT + ";"
                + "-fx-background-color:rgba(79,142,247,0.18);"
                + "-fx-background-radius:3px;"
                + "-fx-padding:1 7 1 7;"
        );

        // The batch counter starts hidden and unmanaged, so it takes no space until
        // setBatchMode(true).
        lblBatch.setVisible(false);
        lblBatch.setManaged(false);

        lblPercent = new Label("0%");

        lblPercent.setStyle(
                "-fx-font-family:'Segoe UI',sans-serif;"
                + "-fx-font-size:10.5px;"
                + "-fx-font-weight:600;"
                + "-fx-text-fill:" + C_ACCENT + ";"
                + "-fx-min-width:34px;"
                + "-fx-alignment:center-right;"
        );

        progressBar = new ProgressBar(0);

        progressBar.setPrefHeight(5);

        progressBar.setStyle(
                "-fx-accent:" + C_ACCENT + ";"
                + "-fx-background-color:" + C_TRACK + ";"
                + "-fx-background-radius:3px;"
                + "-fx-border-radius:3px;"
        );

        HBox.setHgrow(progressBar, Priority.ALWAYS);

        // A 60x5 translucent white strip laid over the bar; startShimmer sweeps it across to show
        // activity.
        shimmer = new Rectangle(60, 5, Color.web("#ffffff1e"));
        shimmer.setArcWidth(6);
        shimmer.setArcHeight(6);
        shimmer.setVisible(false);

        StackPane barStack = new StackPane(progressBar, shimmer);
        StackPane.setAlignment(shimmer, Pos.CENTER_LEFT);
        HBox.setHgrow(barStack, Priority.ALWAYS);

        HBox progressRow = new HBox(6, barStack, lblPercent);
        progressRow.setAlignment(Pos.CENTER_LEFT);

        HBox topRow = new HBox(8, lblFile, lblBatch);
        topRow.setAlignment(Pos.CENTER_LEFT);

        VBox body = new VBox(4, topRow, lblStatus, progressRow);
        body.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(body, Priority.ALWAYS);

        // The single stop button prefers onStopAll and falls back to onSkip. With both null it has
        // no click action.
        StackPane stopBtn = makeBtn(D_STOP, "Stop loading", "#ef4444",
                onStopAll != null ? onStopAll : onSkip != null ? onSkip : null);

        singleRow = new HBox(stopBtn);
        singleRow.setAlignment(Pos.CENTER);
        singleRow.setMaxHeight(28);
        singleRow.setMinHeight(28);

        StackPane skipBtn = makeBtn(D_SKIP, "Skip this file (continue batch)", C_ACCENT, onSkip);
        StackPane stopAllBtn = makeBtn(D_STOP, "Stop all (force stop)", "#ef4444", onStopAll);

        batchRow = new HBox(6, skipBtn, stopAllBtn);
        batchRow.setAlignment(Pos.CENTER);
        batchRow.setMaxHeight(28);
        batchRow.setMinHeight(28);
        batchRow.setVisible(false);
        batchRow.setManaged(false);

        HBox outer = new HBox(12, body, singleRow, batchRow);
        outer.setAlignment(Pos.CENTER_LEFT);
        outer.setPadding(new Insets(0, 14, 0, 18));
        outer.setMinHeight(H);
        outer.setMaxHeight(H);

        outer.setStyle(
                "-fx-background-color:" + C_BG + ";"
                + "-fx-background-radius:8px;"
                + "-fx-border-color:" + C_BORDER + ";"
                + "-fx-border-width:1px;"
                + "-fx-border-radius:8px;"
                + "-fx-effect:dropshadow(gaussian,#000000bb,24,0,0,8);"
        );

        // Keeps the children at their own heights instead of stretching them to the 90px row.
        outer.setFillHeight(false);

        StackPane root = new StackPane(outer);

        root.setStyle("-fx-background-color:transparent;");
        root.setPrefSize(W, H);

        Scene scene = new Scene(root, W, H);

        // The transparent scene fill and the TRANSPARENT stage style let the rounded corners and
        // drop shadow show without a window frame.
        scene.setFill(Color.TRANSPARENT);

        stage = new Stage(StageStyle.TRANSPARENT);
        stage.setScene(scene);
        stage.setAlwaysOnTop(true);
        stage.setResizable(false);

        // initOwner must be called before the stage is first shown. Without an owner, the panel
        // keeps the platform's default position and recentre does nothing.
        if (owner != null) {
            stage.initOwner(owner);
            positionNearOwner(owner);
        }
    }

    /**
     * Puts the panel in single-file mode at 0%. Calling it while the panel is already visible
     * restarts the fade-in and the shimmer.
     */
    public void show(String fileName, String status) {
        Platform.runLater(() -> {
            // Stops a pending hide from an earlier complete, so it cannot close this fresh show.
            cancelPendingHide();
            setBatchMode(false);
            setFileName(fileName);
            setStatusText(status);
            progressBar.setProgress(0);
            lblPercent.setText("0%");

            visible = true;

            recentre();
            stage.show();
            fadeIn();
            startShimmer();
            startDurationTimer();
        });
    }

    /**
     * Works like show but in batch mode. For example, currentIndex 2 and totalFiles 5 show "2 /
     * 5"; the index is shown as passed, with no change of base.
     */
    public void showBatch(
            String fileName,
            int currentIndex,
            int totalFiles,
            String status
    ) {
        Platform.runLater(() -> {
            cancelPendingHide();
            setBatchMode(true);
            lblBatch.setText(currentIndex + " / " + totalFiles);

            setFileName(fileName);

            setStatusText(status);

            progressBar.setProgress(0);

            lblPercent.setText("0%");

            visible = true;

            recentre();

            stage.show();

            fadeIn();

            startShimmer();

            startDurationTimer();
        });
    }

    /**
     * The fraction is clamped to 0..1 and rounded to a whole percent: 0.456 shows 46%, 1.7 shows
     * 100% and NaN shows 0%. A null or blank status keeps the current status text.
     */
    public void update(double progress, String status) {
        Platform.runLater(() -> {
            if (!visible) {
                return;
            }

            double p = clamp(progress);

            progressBar.setProgress(p);
            lblPercent.setText((int) Math.round(p * 100) + "%");

            if (status != null && !status.isBlank()) {
                setStatusText(status);
            }
        });
    }

    /**
     * A non-blank detail replaces the status. If both are blank, the status line is left as it is.
     */
    public void update(double progress, String status, String detail) {
        String display = (detail != null && !detail.isBlank()) ? detail : status;

        update(progress, display);
    }

    /**
     * Moves the batch counter and file name to the next file and resets the bar to 0%, but leaves
     * the status line as it was.
     */
    public void nextFile(String fileName, int currentIndex, int totalFiles) {
        Platform.runLater(() -> {
            if (!visible) {
                return;
            }

            lblBatch.setText(currentIndex + " / " + totalFiles);

            setFileName(fileName);

            progressBar.setProgress(0);

            lblPercent.setText("0%");
        });
    }

    /**
     * Shows a full green bar and "Completed", then hides after 600 ms unless a new show or
     * showBatch cancels the pause first.
     */
    public void complete() {
        Platform.runLater(() -> {
            if (!visible) {
                return;
            }

            progressBar.setProgress(1);

            lblPercent.setText("100%");

            setStatusText("Completed");

            progressBar.setStyle(
                    "-fx-accent:#22c55e;"
                    + "-fx-background-color:" + C_TRACK + ";"
                    + "-fx-background-radius:3px;"
                    + "-fx-border-radius:3px;"
            );

            PauseTransition pause = new PauseTransition(Duration.millis(600));
            completePause = pause;

            // hide posts another runnable and checks visible again, so a hideImmediate during the
            // pause turns this into a no-op.
            pause.setOnFinished(e -> hide());

            pause.play();
        });
    }

    /**
     * The animations stop at once, but visible becomes false only when the 160 ms fade ends. Until
     * then, update and complete calls still act on the panel.
     */
    public void hide() {
        Platform.runLater(() -> {
            if (!visible) {
                return;
            }

            stopShimmer();

            stopDurationTimer();

            fadeOut(() -> {
                stage.hide();
                visible = false;
                resetBarColor();
            });
        });
    }

    /**
     * Skips both the visible check and the fade, so it can be called at any time, even when the
     * panel is already hidden.
     */
    public void hideImmediate() {
        Platform.runLater(() -> {
            stopShimmer();
            stopDurationTimer();

            stage.hide();
            visible = false;
            resetBarColor();
        });
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Also restores the blue bar colour that complete turned green. A stopped fade-out never runs
     * its finish action, so visible stays true for the new show.
     */
    private void cancelPendingHide() {
        if (completePause != null) {
            completePause.stop();
            completePause = null;
        }
        if (fadeOutTransition != null) {
            fadeOutTransition.stop();
            fadeOutTransition = null;
        }
        resetBarColor();
    }

    private void setBatchMode(boolean batch) {
        singleRow.setVisible(!batch);
        singleRow.setManaged(!batch);
        batchRow.setVisible(batch);
        batchRow.setManaged(batch);
        lblBatch.setVisible(batch);
        lblBatch.setManaged(batch);
    }

    /**
     * Shows only the part after the last '/' or '\', so "C:\mail\archive.pst" shows "archive.pst".
     * A path that ends in a separator gives an empty label.
     */
    private void setFileName(String rawPath) {
        if (rawPath == null || rawPath.isBlank()) {
            lblFile.setText("Loading...");
            return;
        }

        int slash = Math.max(rawPath.lastIndexOf('/'), rawPath.lastIndexOf('\\'));

        lblFile.setText(slash >= 0 ? rawPath.substring(slash + 1) : rawPath);
    }

    /**
     * Trims non-blank text and falls back to "Please wait..." for null or blank input.
     */
    private void setStatusText(String status) {
        lblStatus.setText(status != null && !status.isBlank() ? status.trim() : "Please wait...");
    }

    private void resetBarColor() {
        progressBar.setStyle(
                "-fx-accent:" + C_ACCENT + ";"
                + "-fx-background-color:" + C_TRACK + ";"
                + "-fx-background-radius:3px;"
                + "-fx-border-radius:3px;"
        );
    }

    /**
     * Stopping first keeps repeated shows from leaving two timelines running. Each 1.4 s cycle
     * moves the strip from -70 px, just off the left edge, to 460 px, past the right edge.
     */
    private void startShimmer() {
        stopShimmer();

        shimmer.setVisible(true);

        shimmerTimeline = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(shimmer.translateXProperty(), -70)),
                new KeyFrame(Duration.millis(1400), new KeyValue(shimmer.translateXProperty(), W, Interpolator.EASE_BOTH))
        );

        shimmerTimeline.setCycleCount(Timeline.INDEFINITE);
        shimmerTimeline.play();
    }

    private void stopShimmer() {
        if (shimmerTimeline != null) {
            shimmerTimeline.stop();
            shimmerTimeline = null;
        }

        shimmer.setVisible(false);
    }

    private void startDurationTimer() {
        stopDurationTimer();

        startMillis = System.currentTimeMillis();
    }

    private void stopDurationTimer() {
        if (durationTimeline != null) {
            durationTimeline.stop();

            durationTimeline = null;
        }

        startMillis = 0;
    }

    /**
     * Opacity is set to 0 first so the panel does not flash at full opacity before the 200 ms fade
     * starts. This transition is not stored, so cancelPendingHide does not stop it.
     */
    private void fadeIn() {
        stage.getScene().getRoot().setOpacity(0);

        FadeTransition ft = new FadeTransition(Duration.millis(200), stage.getScene().getRoot());

        ft.setFromValue(0);
        ft.setToValue(1);

        ft.play();
    }

    /**
     * Stored in fadeOutTransition so that a new show can stop it; a stopped transition never calls
     * onDone.
     */
    private void fadeOut(Runnable onDone) {
        FadeTransition ft = new FadeTransition(Duration.millis(160), stage.getScene().getRoot());
        fadeOutTransition = ft;

        ft.setFromValue(1);
        ft.setToValue(0);

        ft.setOnFinished(e -> onDone.run());

        ft.play();
    }

    private void recentre() {
        Window owner = stage.getOwner();

        if (owner != null) {
            positionNearOwner(owner);
        }
    }

    /**
     * Centres the panel on the owner's current bounds. For example, an owner at x 100 with width
     * 1000 gives cx 600 and a stage x of 600 - 230 = 370.
     */
    private void positionNearOwner(Window owner) {
        double cx = owner.getX() + owner.getWidth() / 2;
        double cy = owner.getY() + owner.getHeight() / 2;

        stage.setX(cx - W / 2);
        stage.setY(cy - H / 2);
    }

    /**
     * Builds a 28x28 clickable icon box that takes the accentHex colour on hover. Appending "22"
     * to a six-digit colour such as "#ef4444" gives "#ef444422", the same colour with a low alpha,
     * for the hover background.
     */
    private static StackPane makeBtn(String svgPathData, String tooltipText, String accentHex, Runnable action) {
        SVGPath icon = new SVGPath();

        icon.setContent(svgPathData);
        icon.setFill(Color.web("#9ca3af"));
        icon.setScaleX(0.82);
        icon.setScaleY(0.82);

        StackPane btn = new StackPane(icon);
        btn.setPrefSize(28, 28);
        btn.setMinSize(28, 28);
        btn.setMaxSize(28, 28);
        btn.setCursor(Cursor.HAND);

        Tooltip.install(btn, new Tooltip(tooltipText));

        String idle = "-fx-background-color:transparent;"
                + "-fx-background-radius:6px;"
                + "-fx-border-color:" + C_BTNBD + ";"
                + "-fx-border-width:1px;"
                + "-fx-border-radius:6px;";

        String hover = "-fx-background-color:" + accentHex + "22;"
                + "-fx-background-radius:6px;"
                + "-fx-border-color:" + accentHex + ";"
                + "-fx-border-width:1px;"
                + "-fx-border-radius:6px;";

        btn.setStyle(idle);

        btn.setOnMouseEntered(e -> {
            btn.setStyle(hover);
            icon.setFill(Color.web(accentHex));
        });

        btn.setOnMouseExited(e -> {
            btn.setStyle(idle);
            icon.setFill(Color.web("#9ca3af"));
        });

        // With a null action, the button still shows its hover style but does nothing when
        // clicked.
        if (action != null) {
            btn.setOnMouseClicked(e -> action.run());
        }

        return btn;
    }

    /**
     * NaN and both infinities map to 0 rather than to a bound, so positive infinity gives 0, not
     * 1.
     */
    private static double clamp(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
        return Math.max(0, Math.min(1, v));
    }
}
