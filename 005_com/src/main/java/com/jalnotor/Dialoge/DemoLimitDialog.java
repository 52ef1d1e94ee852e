/*
 * Shows a fixed-size, non-resizable modal notice about the trial limit and blocks the caller until
 * the user closes it. One static call builds the window, icon, message and Continue button, then
 * waits in showAndWait. Because it creates a Stage, it must be called on the JavaFX application
 * thread, and it returns only after the window has closed.
 */
package com.jalnotor.Dialoge;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class DemoLimitDialog {

    public static void show(Window owner, String messageboxtitle) {

        Stage stage = new Stage();
        // APPLICATION_MODAL blocks input to every other window of the application, not just the
        // owner, while the notice is open.
        stage.initModality(Modality.APPLICATION_MODAL);

        // A null owner is accepted; the window then opens unowned and is still modal.
        if (owner != null) {
            stage.initOwner(owner);
        }

        stage.setTitle(messageboxtitle);
        stage.setResizable(false);

        BorderPane root = new BorderPane();
        root.setStyle("-fx-background-color: white; -fx-border-color: #b7b7b7; -fx-border-width: 1;");
        root.setPadding(new Insets(12, 14, 12, 14));

        HBox contentBox = new HBox(14);
        contentBox.setAlignment(Pos.TOP_LEFT);

        ImageView iconView = new ImageView();
        // Any exception from loading the bundled icon is swallowed. A missing resource therefore
        // leaves an empty 42-pixel image view and the notice still opens.
        try {
            Image icon = new Image(DemoLimitDialog.class.getResourceAsStream("/icons/sysinfo_like_icon.png"));
            iconView.setImage(icon);
        } catch (Exception ignored) {
        }
        iconView.setFitWidth(42);
        iconView.setFitHeight(42);
        iconView.setPreserveRatio(true);

        // The text passed as the window title also starts the message sentence, so it should read
        // as a product name.
        Label messageLabel = new Label(
                messageboxtitle
                + " will backup/convert only 100 mails per folder in trial version.\n"
                + "Purchase licensed edition for converting all mails data."
        );
        messageLabel.setWrapText(true);
        messageLabel.setStyle(
                "-fx-font-size: 13px;"
                + "-fx-text-fill: #000000;"
                + "-fx-font-family: 'Segoe UI';"
        );

        VBox textBox = new VBox(messageLabel);
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.setPrefWidth(430);

        contentBox.getChildren().addAll(iconView, textBox);
        root.setCenter(contentBox);

        Button continueButton = new Button("Continue");
        continueButton.setPrefWidth(92);
        continueButton.setPrefHeight(28);
        // As the default button, Continue is also fired by Enter, which closes the window the same
        // way a click does.
        continueButton.setDefaultButton(true);
        continueButton.setStyle(""
                + "-fx-background-color: linear-gradient(#ffffff, #e9e9e9);"
                + "-fx-border-color: #7f9db9;"
                + "-fx-border-width: 1;"
                + "-fx-text-fill: black;"
                + "-fx-font-size: 12px;"
                + "-fx-font-family: 'Segoe UI';"
                + "-fx-padding: 4 14 4 14;"
        );

        continueButton.setOnAction(e -> stage.close());

        HBox buttonBox = new HBox(continueButton);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(14, 0, 0, 0));

        root.setBottom(buttonBox);

        Scene scene = new Scene(root, 560, 120);
        stage.setScene(scene);
        // Waits here until the window closes, either through Continue or through the window's own
        // close control.
        stage.showAndWait();
    }
}
