/*
 * Runs the profile feature. The startup prompt asks whether to list profiles or choose files
 * manually, then the file selection dialog opens in the matching mode with the caller's callback.
 * A null owner, or a prompt closed without a choice, ends the flow with no selection dialog.
 */
package com.jalnotor.ListProfile;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javafx.stage.Stage;

public final class OutlookProfileFeatureLauncher {

    private OutlookProfileFeatureLauncher() {
    }

    public static void show(Stage owner, Consumer<List<File>> onOpenFiles) {

        if (owner == null) {
            return;
        }

        ListProfileStartupDialog startupDialog = new ListProfileStartupDialog(owner);
        ListProfileStartupDialog.Choice choice = startupDialog.showDialog();

        if (choice == null) {
            return;
        }

        OutlookDataFileSelectionDialog selectionDialog =
                new OutlookDataFileSelectionDialog(owner, onOpenFiles);

        if (choice == ListProfileStartupDialog.Choice.LIST_PROFILES) {
            selectionDialog.showProfileMode();
        } else {
            selectionDialog.showManualMode();
        }
    }
}
