/*
 * Shows a Yes/No confirmation that names the application through its message-box title and reports
 * whether Yes was picked. When an owner window is given, the alert is tied to it, so it opens over
 * the main window.
 */
package com.jalnotor.ui;

import com.valredex.pst.activation.AllData;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * Asks whether the application should exit.
 */
public final class CloseConfirmationDialog {

    private CloseConfirmationDialog() {
    }

    /** Returns true when the user chose Yes. Call on the JavaFX thread. */
    public static boolean show(Window owner) {
        ButtonType yes = new ButtonType("Yes", ButtonBar.ButtonData.YES);
        ButtonType no = new ButtonType("No", ButtonBar.ButtonData.NO);
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Do you want to exit " + AllData.messageboxtitle + "?", yes, no);
        if (owner != null) {
            alert.initOwner(owner);
        }
        alert.setTitle(AllData.messageboxtitle);
        alert.setHeaderText("Exit Application");
        Optional<ButtonType> result = alert.showAndWait();
        // Only the local yes instance counts, compared by identity; an empty result or any other
        // button means the application should stay open.
        return result.isPresent() && result.get() == yes;
    }
}
