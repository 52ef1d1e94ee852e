/*
 * Opens a JavaFX open dialog that allows several files to be chosen, offers a combined .pst/.ost
 * filter plus one filter per extension, and returns the chosen files.
 */
package com.quaderix.util;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.Window;

public class FileChooserUtil {
    public static List<File> choosePstFiles(Window window) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Add Outlook Data File");

        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(
                        "Outlook Data Files (*.pst, *.ost)",
                        "*.pst",
                        "*.ost"
                ),
                new FileChooser.ExtensionFilter("PST Files (*.pst)", "*.pst"),
                new FileChooser.ExtensionFilter("OST Files (*.ost)", "*.ost")
        );

        // The dialog is modal, and JavaFX returns null rather than an empty list when the user
        // cancels.
        return fileChooser.showOpenMultipleDialog(window);
    }
}
