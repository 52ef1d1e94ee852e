/*
 * Shows modal, blocking message dialogs whose heading and top strip use a per-kind accent color.
 * Each public method funnels into build, which assembles an Alert with custom content. Every
 * showAndWait call goes through onFxThread, which either runs it directly or posts it to the
 * JavaFX thread and blocks the caller until it closes. The info, warning and success variants
 * differ only in accent, and the three-choice variant maps the clicked button back to a
 * DialogChoice.
 */
package com.jalnotor.save;

import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Modal, blocking message dialogs in the application's style. The owner may be null. A call from
 * a background thread waits for the dialog on the JavaFX thread.
 */
public final class StyledMessageDialog {

    /** The three buttons of {@link #showThreeChoiceWarning}, in order. */
    public enum DialogChoice { START_FRESH, CONTINUE, CANCEL }

    private StyledMessageDialog() {
    }

    public static void showInfo(Window owner, String title, String heading, String message) {
        show(owner, title, heading, message, "#2f80ed", "OK");
    }

    public static void showSimpleWarning(Window owner, String title, String heading, String message) {
        show(owner, title, heading, message, "#e0a100", "OK");
    }

    /**
     * onClose runs after the dialog has closed, on the calling thread, which need not be the
     * JavaFX thread.
     */
    public static void showSuccess(Window owner, String title, String heading, String message, Runnable onClose) {
        show(owner, title, heading, message, "#2e9e4f", "OK");
        if (onClose != null) {
            onClose.run();
        }
    }

    public static DialogChoice showThreeChoiceWarning(Window owner, String title, String heading, String message,
                                                      String first, String second, String third) {
        // The ButtonData values place the buttons in the platform's button-bar order and mark the
        // third as the cancel button.
        ButtonType fresh = new ButtonType(first, ButtonBar.ButtonData.OTHER);
        ButtonType cont = new ButtonType(second, ButtonBar.ButtonData.OK_DONE);
        ButtonType cancel = new ButtonType(third, ButtonBar.ButtonData.CANCEL_CLOSE);
        Optional<ButtonType> result = onFxThread(() ->
                build(owner, title, heading, message, "#e0a100", fresh, cont, cancel).showAndWait());
        // Buttons are matched by identity against the three types made above; an empty result or
        // any other value gives CANCEL.
        if (result.isPresent() && result.get() == fresh) {
            return DialogChoice.START_FRESH;
        }
        if (result.isPresent() && result.get() == cont) {
            return DialogChoice.CONTINUE;
        }
        return DialogChoice.CANCEL;
    }

    private static void show(Window owner, String title, String heading, String message, String accent, String ok) {
        ButtonType okType = new ButtonType(ok, ButtonBar.ButtonData.OK_DONE);
        onFxThread(() -> build(owner, title, heading, message, accent, okType).showAndWait());
    }

    private static Alert build(Window owner, String title, String heading, String message, String accent,
                               ButtonType... buttons) {
        // AlertType.NONE drops the standard icon, and the header is null so the heading appears
        // only in the custom content.
        Alert alert = new Alert(Alert.AlertType.NONE);
        alert.initModality(Modality.APPLICATION_MODAL);
        if (owner != null) {
            alert.initOwner(owner);
        }
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.getButtonTypes().setAll(buttons);

        Label headingLabel = new Label(heading);
        // The accent is spliced into inline CSS, so callers must pass a CSS color string.
        headingLabel.setStyle("-fx-font-size: 15px; -fx-font-weight: bold; -fx-text-fill: " + accent + ";");
        Label messageLabel = new Label(message);
        messageLabel.setWrapText(true);
        messageLabel.setStyle("-fx-font-size: 13px; -fx-text-fill: #333333;");
        VBox text = new VBox(6, headingLabel, messageLabel);
        text.setPrefWidth(420);

        HBox topBar = new HBox();
        topBar.setPrefHeight(4);
        topBar.setStyle("-fx-background-color: " + accent + ";");
        VBox content = new VBox(topBar, text);
        VBox.setMargin(text, new Insets(16, 18, 10, 18));

        DialogPane pane = alert.getDialogPane();
        pane.setContent(content);
        // Keeps the pane from shrinking below its preferred height, so wrapped message text is not
        // cut off.
        pane.setMinHeight(Region.USE_PREF_SIZE);
        pane.setStyle("-fx-background-color: #ffffff;");
        return alert;
    }

    /**
     * On the JavaFX thread the task runs at once. Elsewhere a FutureTask is posted with runLater,
     * and get blocks until the dialog closes. An interrupt restores the thread's flag and returns
     * null, and an exception thrown by the task comes back wrapped in IllegalStateException.
     */
    private static <T> T onFxThread(Supplier<T> task) {
        if (Platform.isFxApplicationThread()) {
            return task.get();
        }
        FutureTask<T> future = new FutureTask<>(task::get);
        Platform.runLater(future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
