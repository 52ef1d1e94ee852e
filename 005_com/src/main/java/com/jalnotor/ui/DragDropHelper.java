/*
 * Lets the user drop PST/OST files onto the window. The constructor places a hidden, click-through
 * overlay above the scene root and installs scene-level drag handlers that show the overlay with a
 * file count while files hover. attachFolderPaneDrop adds a second drop target on a given folder
 * pane, which tints that pane and hides the overlay instead. Both drop paths split the dropped
 * files using the extension and the AllData license flags, list rejected files in a dialog and
 * pass the accepted list to onFilesDropped. The stage must already have a scene before
 * construction.
 */
package com.jalnotor.ui;

import com.valredex.pst.activation.AllData;
import com.jalnotor.save.StyledMessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * DragDropHelper — Handles drag-and-drop of PST/OST files onto two surfaces:
 *
 * 1. The full scene  — shows a centered overlay with the file count.
 * 2. The folder list (VBox) in the top-left — only the folder pane highlights with a
 *    border/tint; the rest of the app is unaffected.
 */
public class DragDropHelper {

    /**
     * Appended after the pane's saved style, so these declarations win over any matching ones in
     * the original style; its colour string is also how applyFolderPaneHighlight recognises a pane
     * that is already highlighted.
     */
    private static final String FOLDER_PANE_DRAG_ACTIVE_STYLE =
            "-fx-border-color: #2f80ed; -fx-border-width: 2; " +
                    "-fx-border-radius: 6; " +
                    "-fx-background-color: rgba(47,128,237,0.08);";

    private final Stage stage;
    private final Consumer<List<File>> onFilesDropped;
    private final StackPane overlay;
    private final javafx.scene.control.Label nameLabel;
    private final javafx.scene.control.Label countLabel;
    /**
     * Tracks whether the overlay is showing, so repeated DragOver events do not reset visibility
     * and hideOverlay does nothing when nothing is shown.
     */
    private boolean overlayVisible = false;
    /**
     * Either the scene's original StackPane root or a new StackPane that wraps the original root;
     * the overlay is its last child.
     */
    private StackPane sceneWrapper;

    /**
     * Holds the folder pane's pre-drag style, which is shared by the highlight and restore
     * methods.
     */
    private String savedFolderPaneStyle = "";

    public DragDropHelper(Stage stage, Consumer<List<File>> onFilesDropped) {
        this.stage = stage;
        this.onFilesDropped = onFilesDropped;

        Image dragImage = null;
        try {
            dragImage = new Image(getClass().getResourceAsStream("/icons/dragAnddrop.jpg"));
        } catch (Exception e) {
            System.err.println("Could not load dragAnddrop.jpg: " + e.getMessage());
        }

        // The overlay must be built before wrapSceneRoot adds it to the scene, and
        // installDragHandlers needs the scene checked by wrapSceneRoot, so this order matters.
        nameLabel = new javafx.scene.control.Label(buildDragDropOverlayLabel());
        nameLabel.setStyle("-fx-font-size: 22px; -fx-font-weight: bold; " +
                "-fx-text-fill: white; -fx-padding: 4 8;");

        countLabel = new javafx.scene.control.Label();
        countLabel.setStyle("-fx-font-size: 18px; -fx-font-weight: bold; " +
                "-fx-text-fill: white; " +
                "-fx-background-color: rgba(0,0,0,0.6); " +
                "-fx-padding: 4 8; -fx-background-radius: 12;");

        VBox content = new VBox(10, nameLabel, countLabel);
        content.setStyle("-fx-alignment: center; " +
                "-fx-background-color: rgba(0,0,0,0.7); " +
                "-fx-background-radius: 20; -fx-padding: 20;");

        overlay = new StackPane(content);
        // Fully transparent backdrop — user can still see the window behind the pill.
        overlay.setStyle("-fx-background-color: transparent;");
        overlay.setVisible(false);
        // Mouse-transparent so the overlay never takes clicks or drag targeting away from the
        // controls beneath it.
        overlay.setMouseTransparent(true);

        wrapSceneRoot();
        installDragHandlers();
    }

    private String buildDragDropOverlayLabel() {
        boolean pst = AllData.isPstEnabled();
        boolean ost = AllData.isOstEnabled();

        // The heading follows the license flags: both enabled gives the PST / OST text, and
        // neither gives the generic Outlook text.
        if (pst && ost) return "Drag and Drop PST / OST Files";
        if (pst)        return "Drag and Drop PST Files";
        if (ost)        return "Drag and Drop OST Files";
        return "Drag and Drop Outlook Data Files";
    }

    // Dim/restore nameLabel opacity based on whether data is loaded.
    public void setDropLabelFaded(boolean loaded) {
        if (nameLabel != null) {
            // Loaded data gives opacity 0.30, so the prompt stays faintly visible behind content;
            // otherwise it is fully opaque.
            nameLabel.setOpacity(loaded ? 0.30 : 1.0);
        }
    }

    /**
     * Adds this helper's overlay on top of the scene root. The root is wrapped
     * in a new StackPane only if it is not already a StackPane.
     */
    private void wrapSceneRoot() {
        Scene scene = stage.getScene();
        if (scene == null) {
            // Fails fast because the overlay and the scene handlers both need an existing scene.
            throw new IllegalStateException(
                    "Scene must be set on the Stage before creating DragDropHelper.");
        }

        Parent originalRoot = scene.getRoot();

        // If the root is already a StackPane, reuse it.
        if (originalRoot instanceof StackPane) {
            sceneWrapper = (StackPane) originalRoot;
        } else {
            sceneWrapper = new StackPane(originalRoot);
            sceneWrapper.setStyle("-fx-background-color: transparent;");
            scene.setRoot(sceneWrapper);
        }

        // Added last, so it paints above the original root within the StackPane.
        sceneWrapper.getChildren().add(overlay);
        StackPane.setAlignment(overlay, Pos.CENTER);
    }

    /**
     * Attaches drag-over/drop highlight behaviour to the left folder pane VBox.
     * While dragging over the pane, the scene overlay is hidden.
     */
    public void attachFolderPaneDrop(VBox leftMailPane) {

        if (leftMailPane == null) {
            System.err.println("DragDropHelper.attachFolderPaneDrop: leftMailPane is null \u2014 skipping.");
            return;
        }

        // DragOver must accept the transfer so DRAG_DROPPED can fire
        // and dragboard contents can be read.
        leftMailPane.setOnDragOver(event -> {
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY);
                // Runs on every DragOver; applyFolderPaneHighlight keeps the saved base style from
                // being overwritten by the highlighted one.
                applyFolderPaneHighlight(leftMailPane);
                hideOverlay();   // hide overlay — folder pane highlight is the feedback
            }
            event.consume();
        });

        leftMailPane.setOnDragEntered(event -> {
            if (event.getDragboard().hasFiles()) {
                applyFolderPaneHighlight(leftMailPane);
                hideOverlay();
            }
            event.consume();
        });

        leftMailPane.setOnDragExited(event -> {
            removeFolderPaneHighlight(leftMailPane);
            event.consume();
        });

        leftMailPane.setOnDragDropped(event -> {

            boolean success = false;

            if (event.getDragboard().hasFiles()) {

                List<File> files = event.getDragboard().getFiles();

                List<File> validFiles = new ArrayList<>();
                List<File> invalidFiles = new ArrayList<>();

                // A mixed drop such as a.pst and b.txt with PST enabled puts a.pst in validFiles
                // and b.txt in invalidFiles, so the dialog lists b.txt and a.pst is still loaded.
                for (File f : files) {
                    if (isSupportedFile(f)) {
                        validFiles.add(f);
                    } else {
                        invalidFiles.add(f);
                    }
                }

                if (!invalidFiles.isEmpty()) {

                    StringBuilder sb = new StringBuilder();
                    sb.append("The following file(s) are not supported:\n");

                    for (File f : invalidFiles) {
                        sb.append("• ").append(f.getName()).append("\n");
                    }

                    sb.append(buildAllowedFilesMessage());

                    // The dialog is shown before the callback runs, so rejected files are reported
                    // even when none of the files is accepted.
                    StyledMessageDialog.showInfo(
                            stage,
                            "Unsupported File",
                            "File(s) not supported",
                            sb.toString()
                    );
                }

                if (!validFiles.isEmpty()) {
                    onFilesDropped.accept(validFiles);
                    success = true;
                }
            }

            // Tells the drag source the drop succeeded only when at least one file was accepted.
            event.setDropCompleted(success);
            removeFolderPaneHighlight(leftMailPane);
            hideOverlay();
            event.consume();
        });
    }

    private void installDragHandlers() {
        Scene scene = stage.getScene();

        scene.setOnDragOver(event -> {
            if (event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY);
                // Called on every DragOver so the count stays current; for example, three files
                // give the text "3 files".
                showOverlay(event.getDragboard().getFiles().size());
            }
            event.consume();
        });

        scene.setOnDragEntered(event -> {
            if (event.getDragboard().hasFiles()) {
                showOverlay(event.getDragboard().getFiles().size());
            }
        });

        // Leaving the window hides the overlay without loading anything.
        scene.setOnDragExited(event -> hideOverlay());

        scene.setOnDragDropped(event -> {

            boolean success = false;

            if (event.getDragboard().hasFiles()) {

                List<File> files = event.getDragboard().getFiles();

                List<File> validFiles = new ArrayList<>();

                List<File> invalidFiles = new ArrayList<>();

                for (File f : files) {
                    if (isSupportedFile(f)) {
                        validFiles.add(f);
                    } else {
                        invalidFiles.add(f);
                    }
                }

                if (!invalidFiles.isEmpty()) {

                    StringBuilder sb = new StringBuilder();

                    sb.append("The following file(s) are not supported:\n");

                    for (File f : invalidFiles) {
                        sb.append("• ")
                                .append(f.getName())
                                .append("\n");
                    }

                    sb.append(buildAllowedFilesMessage());

                    StyledMessageDialog.showInfo(
                            stage,
                            "Unsupported File",
                            "File(s) not supported",
                            sb.toString()
                    );
                }

                if (!validFiles.isEmpty()) {
                    onFilesDropped.accept(validFiles);
                }

                // A drop made up only of unsupported files reports failure to the drag source.
                success = !validFiles.isEmpty();
            }

            event.setDropCompleted(success);

            hideOverlay();

            event.consume();
        });
    }

    // Returns a readable message about what is allowed based on license.
    private String buildAllowedFilesMessage() {
        boolean pst = AllData.isPstEnabled();
        boolean ost = AllData.isOstEnabled();

        // Appended after the list of rejected names; the leading newline separates it from that
        // list, and any case that is neither both-enabled nor OST-only falls through to the
        // PST-only text.
        if (pst && ost) return "\nOnly .pst and .ost files can be loaded.";
        if (ost)        return "\nOnly .ost files can be loaded. Upgrade your license for .pst support.";
        return                 "\nOnly .pst files can be loaded.";
    }

    // Applies border + tint to the folder pane to signal it is a valid drop zone.
    // Only the folder pane changes — the rest of the app is untouched.
    private void applyFolderPaneHighlight(VBox pane) {

        // Saves the style only when it does not yet contain the highlight colour. For a pane
        // styled "-fx-padding: 4;", the first call saves that text, and later calls see #2f80ed
        // and keep it, so the style does not grow on each DragOver.
        if (pane.getStyle() == null || !pane.getStyle().contains("#2f80ed")) {
            savedFolderPaneStyle = pane.getStyle() == null ? "" : pane.getStyle();
        }
        pane.setStyle(savedFolderPaneStyle + " " + FOLDER_PANE_DRAG_ACTIVE_STYLE);
    }

    // Restores the folder pane to its pre-drag style.
    private void removeFolderPaneHighlight(VBox pane) {
        // Restores the saved base style and drops the highlight declarations.
        pane.setStyle(savedFolderPaneStyle);
    }

    private boolean isSupportedFile(File file) {

        if (file == null) return false;

        // Lower-casing makes the extension check case-insensitive, so "MAIL.PST" is treated as a
        // PST file and then accepted or rejected by the PST license flag.
        String name = file.getName().toLowerCase();

        if (name.endsWith(".pst")) {
            return AllData.isPstEnabled();
        }

        if (name.endsWith(".ost")) {
            return AllData.isOstEnabled();
        }

        return false;
    }

    private void showOverlay(int fileCount) {
        if (!overlayVisible) {
            overlay.setVisible(true);
            overlay.setMouseTransparent(true);
            overlayVisible = true;
        }
        // Any count above one gets a plural label, one gets "1 file", and zero hides the count
        // pill.
        if (fileCount > 1) {
            countLabel.setText(fileCount + " files");
            countLabel.setVisible(true);
        } else if (fileCount == 1) {
            countLabel.setText("1 file");
            countLabel.setVisible(true);
        } else {
            countLabel.setVisible(false);
        }
    }

    private void hideOverlay() {
        if (overlayVisible) {
            overlay.setVisible(false);
            overlay.setMouseTransparent(true);
            overlayVisible = false;
            // Hiding the count here ensures the next showOverlay sets it again from the new drag.
            countLabel.setVisible(false);
        }
    }
}
