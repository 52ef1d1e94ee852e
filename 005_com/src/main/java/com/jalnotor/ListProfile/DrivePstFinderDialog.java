/*
 * Shows a modal, undecorated window where the user picks a drive or folder, searches it for .pst
 * and/or .ost files, and hands the chosen results to a consumer supplied by the caller. Which of
 * the two extensions count depends on the AllData flags. The constructor builds the title bar, the
 * criteria card with the results table, and the bottom bar. It then fills the location list and
 * wires the buttons, and showDialog blocks until the window is hidden. Each search runs on one
 * background thread: it walks the tree with Files.walkFileTree, health-checks each match and
 * streams it into the table through Platform.runLater. The AtomicBoolean stopSearchRequested is
 * the state shared between the FX thread and the walker: Stop sets it directly, hiding the window
 * sets it through onHidden, and the visitor polls it at every directory, file and failed entry.
 */
package com.jalnotor.ListProfile;

import com.valredex.pst.activation.AllData;
import com.jalnotor.save.StyledMessageDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DrivePstFinderDialog {

    /**
     * Colour constants concatenated into the inline JavaFX CSS strings built by the layout methods
     * and the style helpers further down.
     */
    private static final String PRIMARY = "#2563EB";
    private static final String PRIMARY_HOVER = "#1D4ED8";
    private static final String PRIMARY_LIGHT = "#EFF6FF";
    private static final String SUCCESS = "#10B981";
    private static final String SUCCESS_LIGHT = "#bcf2b8";
    private static final String DANGER = "#EF4444";
    private static final String DANGER_LIGHT = "#FEF2F2";

    private static final String TEXT_PRIMARY = "#1E293B";
    private static final String TEXT_SECONDARY = "#64748B";
    private static final String TEXT_MUTED = "#94A3B8";

    private static final String BG_CARD = "#FFFFFF";
    private static final String BG_SUBTLE = "#F5F7FA";
    private static final String BG_BASE = "#EEF1F5";
    private static final String BG_INPUT = "#F1F4F8";
    private static final String BG_HOVER = "#E8ECF1";
    private static final String BORDER = "#D1D9E2";
    private static final String BORDER_STRONG = "#B8C2CC";

    private static final String SELECTION = "#DBEAFE";

    /**
     * The window itself; it is also passed as owner to the directory chooser and the warning
     * dialogs, so those open above it.
     */
    private final Stage dialog;
    /**
     * Receives the filtered file list when Load succeeds; it may be null, in which case Load just
     * closes the window.
     */
    private final Consumer<List<File>> onRepair;

    private final ComboBox<String> driveCombo = new ComboBox<>();
    private final Button findButton = new Button("Find");
    /**
     * Labelled Load on screen; its action is attached in wireEvents, where the selected rows are
     * turned into files for onRepair.
     */
    private final Button repairButton = new Button("Load");
    private final Button cancelButton = new Button("Cancel");

    private final Label statusLabel = new Label();
    private final ProgressIndicator progressIndicator = new ProgressIndicator();

    private final TextField searchNameField = new TextField();

    /**
     * Backing list of the results table, so adding here shows a row; it is cleared by the Find
     * handler and filled by runLater tasks, both on the FX thread.
     */
    private final ObservableList<OutlookDriveFindResult> resultItems = FXCollections.observableArrayList();
    private final TableView<OutlookDriveFindResult> resultTable = new TableView<>(resultItems);
    private final Label totalFilesLabel = new Label("Found : 0");
    private final Button stopButton = new Button("Stop");

    /**
     * Stop flag read across threads: set true by Stop and by the onHidden handler, reset to false
     * at the start of every search, and polled by the file visitor.
     */
    private final AtomicBoolean stopSearchRequested = new AtomicBoolean(false);

    /**
     * The scene is assembled before events are wired; findButton only gets its action in
     * wireEvents, but the Enter handler in the name field fires it at run time, so that order is
     * fine.
     */
    public DrivePstFinderDialog(Stage owner, Consumer<List<File>> onRepair) {
        this.onRepair = onRepair;
        dialog = new Stage();
        dialog.initOwner(owner);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setResizable(false);
        // Hiding the window in any way (the title-bar close button, Cancel, or Load) raises the
        // stop flag, so a running walk terminates at its next visited entry rather than running on
        // after the window is gone.
        dialog.setOnHidden(e -> stopSearchRequested.set(true));

        VBox titleBox = buildTitleBar();
        VBox centerContent = buildCenter();
        HBox bottomBar = buildBottomBar();

        VBox center = new VBox(titleBox, centerContent);
        center.setStyle("-fx-background-color: #FFFFFF;");
        VBox.setVgrow(centerContent, Priority.ALWAYS);

        BorderPane root = new BorderPane();
        root.setStyle("-fx-background-color: " + BG_BASE + ";" + "-fx-border-color: " + BORDER_STRONG + ";"
                + "-fx-border-width: 1;");
        root.setCenter(center);
        root.setBottom(bottomBar);

        // Fixed 660 x 510 scene; since the stage is not resizable this is also the window's final
        // size.
        Scene scene = new Scene(root, 660, 510);
        dialog.setScene(scene);
        enableDrag(titleBox);
        // initializeDrives selects the first location, but the runLater queued in buildCenter runs
        // after this constructor and clears that selection again.
        initializeDrives();
        wireEvents();
    }

    public void showDialog() {
        // Blocks the caller until the window is hidden, so any onRepair call from Load has already
        // happened when this returns.
        dialog.showAndWait();
    }

    // ════════════════════════════════════════════════════════════════
    // 1. TITLE BAR
    // ════════════════════════════════════════════════════════════════
    private VBox buildTitleBar() {
        Label iconLbl = new Label("\uD83D\uDD0D");
        iconLbl.setStyle("-fx-font-size: 18px;");

        Label titleLbl = new Label("Find Outlook Data Files");
        titleLbl.setStyle("-fx-font-size: 14px;" + "-fx-font-weight: 700;" + "-fx-text-fill: white;");

        // Reads "PST & OST" when both flags are set, "PST" when only PST is enabled, and "OST" in
        // every other case. The same three-way choice is repeated for the name prompt, the tip and
        // the table placeholder.
        Label subtitleLbl = new Label("Search " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST & OST"
                : AllData.isPstEnabled() ? "PST" : "OST") + " files by drive, folder, or file name");
        subtitleLbl.setStyle("-fx-font-size: 11px;" + "-fx-text-fill: #C7D9F5;");

        VBox titleTextBox = new VBox(2, titleLbl, subtitleLbl);
        titleTextBox.setAlignment(Pos.CENTER_LEFT);

        HBox leftBox = new HBox(10, iconLbl, titleTextBox);
        leftBox.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(leftBox, Priority.ALWAYS);

        Button closeBtn = new Button("\u2715");
        closeBtn.setFocusTraversable(false);
        closeBtn.setPrefSize(32, 32);
        closeBtn.setStyle("-fx-background-color: transparent;" + "-fx-text-fill: white;" + "-fx-font-size: 14px;"
                + "-fx-cursor: hand;" + "-fx-background-radius: 4;");
        // Hover swaps in the same style with a red background and exit restores the transparent
        // one, because inline styles have no :hover state.
        closeBtn.setOnMouseEntered(e -> closeBtn.setStyle("-fx-background-color: #e81123;" + "-fx-text-fill: white;"
                + "-fx-font-size: 14px;" + "-fx-cursor: hand;" + "-fx-background-radius: 4;"));
        closeBtn.setOnMouseExited(e -> closeBtn.setStyle("-fx-background-color: transparent;" + "-fx-text-fill: white;"
                + "-fx-font-size: 14px;" + "-fx-cursor: hand;" + "-fx-background-radius: 4;"));
        // close() hides the stage, which also triggers the onHidden handler and stops any running
        // search.
        closeBtn.setOnAction(e -> dialog.close());

        HBox bar = new HBox(leftBox, closeBtn);
        bar.setAlignment(Pos.CENTER_LEFT);
        bar.setPadding(new Insets(12, 12, 10, 20));

        VBox wrapper = new VBox(bar);
        wrapper.setStyle("-fx-background-color: #2f5ea7;" + "-fx-border-color: #244b88;" + "-fx-border-width: 0 0 1 0;");

        return wrapper;
    }

    // ════════════════════════════════════════════════════════════════
    // 2. CENTER CONTENT
    // ════════════════════════════════════════════════════════════════
    private VBox buildCenter() {

        // ────────────────────────────────────────────────────────────
        // A. SEARCH CRITERIA CARD
        // ────────────────────────────────────────────────────────────
        Label driveLabel = new Label("Search Location");
        driveLabel.setMinWidth(115);
        driveLabel.setStyle("-fx-font-size: 12px;" + "-fx-font-weight: 600;" + "-fx-text-fill: " + TEXT_PRIMARY + ";");

        driveCombo.setPrefWidth(280);
        driveCombo.setPrefHeight(32);
        // Editable so a path can be typed directly; findInSelectedDrive reads the editor text, not
        // the selected item, so both typed and picked values work.
        driveCombo.setEditable(true);
        driveCombo.setFocusTraversable(false);
        driveCombo.setPromptText("Select or type a drive / folder path…");
        driveCombo.setStyle("-fx-background-color: " + BG_CARD + ";" + "-fx-border-color: " + BORDER_STRONG + ";"
                + "-fx-border-width: 1;" + "-fx-border-radius: 2;" + "-fx-background-radius: 2;"
                + "-fx-font-size: 12px;" + "-fx-text-fill: " + TEXT_PRIMARY + ";");

        // Deferred until after the constructor has finished, so it undoes the first-entry
        // selection made by initializeDrives and leaves the editor empty with its prompt showing.
        // Until the user picks or types a location, Find only shows a warning.
        Platform.runLater(() -> {
            driveCombo.getSelectionModel().clearSelection();
            driveCombo.setValue(null);
            driveCombo.getEditor().clear();
            // The parent is the location input row, which already holds the combo when this
            // deferred task runs; focusing it keeps the editor from taking focus on open.
            driveCombo.getParent().requestFocus();
        });

        Button browseLocationBtn = new Button("📁  Browse");
        browseLocationBtn.setPrefHeight(32);
        browseLocationBtn.setFocusTraversable(false);
        browseLocationBtn
                .setStyle("-fx-background-color: #2563EB;" + "-fx-border-width: 1;" + "-fx-border-radius: 6;"
                        + "-fx-background-radius: 6;" + "-fx-text-fill: #FFFFFF;"
                        + "-fx-font-size: 12px;" + "-fx-font-weight: 500;" + "-fx-cursor: hand;");
        browseLocationBtn.setOnMouseEntered(e -> browseLocationBtn
                .setStyle("-fx-background-color: #1D4ED8;" + "-fx-border-width: 1;" + "-fx-border-radius: 6;"
                        + "-fx-background-radius: 6;" + "-fx-text-fill: #FFFFFF;"
                        + "-fx-font-size: 12px;" + "-fx-font-weight: 500;" + "-fx-cursor: hand;"));
        browseLocationBtn
                .setOnMouseExited(e -> browseLocationBtn.setStyle("-fx-background-color: #2563EB;"
                        + "-fx-border-width: 1;" + "-fx-border-radius: 6;"
                        + "-fx-background-radius: 6;" + "-fx-text-fill: #FFFFFF;"
                        + "-fx-font-size: 12px;" + "-fx-font-weight: 500;" + "-fx-cursor: hand;"));
        // A cancelled chooser returns null and leaves the combo unchanged. A chosen folder is
        // appended only if that exact path string is not already listed, and it is then put into
        // the editor.
        browseLocationBtn.setOnAction(e -> {
            DirectoryChooser dc = new DirectoryChooser();
            dc.setTitle("Select Folder or Drive to Search");
            File chosen = dc.showDialog(dialog);
            if (chosen != null && chosen.isDirectory()) {
                String path = chosen.getAbsolutePath();
                if (!driveCombo.getItems().contains(path))
                    driveCombo.getItems().add(path);
                driveCombo.setValue(path);
            }
        });

        HBox.setHgrow(driveCombo, Priority.ALWAYS);
        HBox locationInputGroup = new HBox(8, driveCombo, browseLocationBtn);
        locationInputGroup.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(locationInputGroup, Priority.ALWAYS);

        HBox locationRow = new HBox(10, driveLabel, locationInputGroup);
        locationRow.setAlignment(Pos.CENTER_LEFT);

        Label nameLabel = new Label("File Name");
        nameLabel.setMinWidth(115);
        nameLabel.setStyle("-fx-font-size: 12px;" + "-fx-font-weight: 600;" + "-fx-text-fill: " + TEXT_PRIMARY + ";");

        searchNameField.setPrefHeight(36);
        searchNameField.setPromptText(AllData.isPstEnabled() && AllData.isOstEnabled()
                ? "Find PST & OST files by name"
                : AllData.isPstEnabled() ? "Find PST files by name" : "Find OST files by name");
        searchNameField
                .setStyle("-fx-background-color: " + BG_CARD + ";" + "-fx-border-color: " + BORDER_STRONG + ";"
                        + "-fx-border-width: 1;" + "-fx-border-radius: 2;"
                        + "-fx-background-radius: 2;" + "-fx-padding: 5 10;" + "-fx-font-size: 12px;"
                        + "-fx-text-fill: " + TEXT_PRIMARY + ";");
        // Enter in the name field starts a search; fire() does nothing while findButton is
        // disabled, so pressing Enter during a running search is ignored.
        searchNameField.setOnAction(e -> findButton.fire());
        HBox.setHgrow(searchNameField, Priority.ALWAYS);

        HBox nameRow = new HBox(10, nameLabel, searchNameField);
        nameRow.setAlignment(Pos.CENTER_LEFT);

        findButton.setPrefWidth(90);
        findButton.setPrefHeight(32);
        findButton.setFocusTraversable(false);
        findButton.setStyle("-fx-background-color: #2563EB;" + "-fx-text-fill: white;" + "-fx-font-size: 12px;"
                + "-fx-font-weight: 600;" + "-fx-background-radius: 6;" + "-fx-cursor: hand;");
        // The hover colour is applied only while Find is enabled, so a disabled Find does not
        // light up under the mouse.
        findButton.setOnMouseEntered(e -> {
            if (!findButton.isDisabled()) {
                findButton.setStyle("-fx-background-color: #1D4ED8;" + "-fx-text-fill: white;" + "-fx-font-size: 12px;"
                        + "-fx-font-weight: 600;" + "-fx-background-radius: 6;" + "-fx-cursor: hand;");
            }
        });
        findButton.setOnMouseExited(
                e -> findButton.setStyle("-fx-background-color: #2563EB;" + "-fx-text-fill: white;" + "-fx-font-size: 12px;"
                        + "-fx-font-weight: 600;" + "-fx-background-radius: 6;" + "-fx-cursor: hand;"));

        stopButton.setPrefWidth(90);
        stopButton.setPrefHeight(32);
        stopButton.setFocusTraversable(false);
        // Stop starts disabled; findInSelectedDrive enables it for the length of a search, and it
        // is disabled again on stop, completion or failure.
        stopButton.setDisable(true);
        stopButton.setStyle(sideButtonStyle(false, true));
        stopButton.setOnMouseEntered(e -> {
            if (!stopButton.isDisabled()) {
                stopButton.setStyle(sideButtonStyle(true, true));
            }
        });
        stopButton.setOnMouseExited(e -> stopButton.setStyle(sideButtonStyle(false, true)));

        Region btnSpacer = new Region();
        HBox.setHgrow(btnSpacer, Priority.ALWAYS);
        HBox actionRow = new HBox(10, btnSpacer, findButton, stopButton);
        actionRow.setAlignment(Pos.CENTER_RIGHT);

        Label tipLabel = new Label(AllData.isPstEnabled() && AllData.isOstEnabled()
                ? "💡  Tip: type a full name (Outlook.pst / Outlook.ost) for exact match, or partial (Outlook) for contains match and leave empty to find all PST & OST files"
                : AllData.isPstEnabled()
                ? "💡  Tip: type a full name (Outlook.pst) for exact match, or partial (Outlook) for contains match and leave empty to find all PST files"
                : "💡  Tip: type a full name (Outlook.ost) for exact match, or partial (Outlook) for contains match and leave empty to find all OST files");
        tipLabel.setWrapText(true);
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum height follows the wrapped
        // preferred height and the long tip is not squeezed to one line when space is short.
        tipLabel.setMinHeight(Double.NEGATIVE_INFINITY);
        tipLabel.setStyle("-fx-font-size: 10.5px;" + "-fx-text-fill: " + TEXT_MUTED + ";");

        VBox criteriaCard = new VBox(10, locationRow, nameRow, tipLabel, actionRow);
        criteriaCard.setPadding(new Insets(14, 16, 14, 16));
        criteriaCard.setStyle("-fx-background-color: " + BG_SUBTLE + ";" + "-fx-border-color: " + BORDER + ";"
                + "-fx-border-width: 1;" + "-fx-border-radius: 8;" + "-fx-background-radius: 8;");

        // ────────────────────────────────────────────────────────────
        // B. SEARCH RESULTS SECTION
        // ────────────────────────────────────────────────────────────
        Label resultLabel = new Label("Search Results");
        resultLabel.setStyle("-fx-font-size: 12.5px;" + "-fx-font-weight: 700;" + "-fx-text-fill: " + TEXT_PRIMARY + ";");

        totalFilesLabel.setStyle("-fx-background-color: " + PRIMARY_LIGHT + ";" + "-fx-text-fill: " + PRIMARY
                + ";" + "-fx-font-size: 11.5px;" + "-fx-font-weight: 700;" + "-fx-padding: 3 10 3 10;"
                + "-fx-background-radius: 12;" + "-fx-border-color: " + PRIMARY + ";" + "-fx-border-width: 1;"
                + "-fx-border-radius: 12;");

        Region headerSpacer = new Region();
        HBox.setHgrow(headerSpacer, Priority.ALWAYS);

        HBox tableHeader = new HBox(resultLabel, headerSpacer, totalFilesLabel);
        tableHeader.setAlignment(Pos.CENTER_LEFT);
        tableHeader.setPadding(new Insets(4, 0, 4, 0));

        // Columns
        TableColumn<OutlookDriveFindResult, String> nameCol = new TableColumn<>("File Name");
        // Each value is a new property built from the result when the cell updates, so later
        // changes inside a result object are not observed unless the table refreshes.
        nameCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getName()));
        nameCol.setPrefWidth(140);

        TableColumn<OutlookDriveFindResult, String> pathCol = new TableColumn<>("File Path");
        pathCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getPath()));
        pathCol.setPrefWidth(200);

        TableColumn<OutlookDriveFindResult, String> sizeCol = new TableColumn<>("Size");
        sizeCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getSizeText()));
        sizeCol.setPrefWidth(75);

        TableColumn<OutlookDriveFindResult, String> typeCol = new TableColumn<>("Type");
        typeCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getType()));
        typeCol.setPrefWidth(60);

        TableColumn<OutlookDriveFindResult, String> createdCol = new TableColumn<>("Modified");
        createdCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getCreatedText()));
        createdCol.setPrefWidth(120);

        TableColumn<OutlookDriveFindResult, String> statusCol = new TableColumn<>("Status");
        statusCol.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().getStatusText()));
        statusCol.setPrefWidth(90);

        // Every column draws its cells with a transparent background so that the status colour set
        // on the row shows through.
        makeColumnCellsTransparent(nameCol);
        makeColumnCellsTransparent(pathCol);
        makeColumnCellsTransparent(sizeCol);
        makeColumnCellsTransparent(typeCol);
        makeColumnCellsTransparent(createdCol);
        makeColumnCellsTransparent(statusCol);

        resultTable.getColumns().setAll(nameCol, pathCol, sizeCol, typeCol, createdCol, statusCol);
        // Unconstrained resizing keeps the preferred widths. These add up to 140+200+75+60+120+90
        // = 685 px, more than the roughly 620 px the table gets inside the 660 px scene after 20
        // px of padding on each side, so a horizontal scroll bar appears.
        resultTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        VBox.setVgrow(resultTable, Priority.ALWAYS);
        resultTable.setPlaceholder(createPlaceholder("Select a location and click  Find  to search for "
                + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST & OST"
                : AllData.isPstEnabled() ? "PST" : "OST") + " files."));
        // Multiple selection lets Load pass several files to onRepair in one call.
        resultTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        resultTable.setStyle("-fx-background-color: " + BG_SUBTLE + ";" + "-fx-border-color: " + BORDER_STRONG + ";"
                + "-fx-border-width: 1;" + "-fx-border-radius: 6;" + "-fx-background-radius: 6;"
                + "-fx-table-cell-border-color: " + BORDER + ";");

        resultTable.setRowFactory(tv -> {
            TableRow<OutlookDriveFindResult> row = new TableRow<OutlookDriveFindResult>() {
                @Override
                protected void updateItem(OutlookDriveFindResult item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows and rows without a status get their style cleared, because rows
                    // are reused while scrolling and would otherwise keep a previous item's
                    // colour.
                    if (empty || item == null || item.getStatus() == null) {
                        setStyle("");
                        return;
                    }
                    setStyle(buildDriveRowStyle(item.getStatus(), isSelected()));
                }
            };

            // updateItem is not rerun when only the selection changes, so this listener restyles
            // the row with the new selected value; the two paths together keep the colour in step.
            row.selectedProperty().addListener((obs, o, newVal) -> {
                OutlookDriveFindResult item = row.getItem();
                if (item == null || item.getStatus() == null) {
                    row.setStyle("");
                    return;
                }
                row.setStyle(buildDriveRowStyle(item.getStatus(), newVal));
            });

            return row;
        });

        // ── Assemble ─────────────────────────────────────────────────
        VBox content = new VBox(12, criteriaCard, tableHeader, resultTable);
        content.setPadding(new Insets(16, 20, 14, 20));
        content.setStyle("-fx-background-color: " + BG_CARD + ";");
        VBox.setVgrow(resultTable, Priority.ALWAYS);
        return content;
    }

    // ── Placeholder helper ────────────────────────────────────────────
    private Label createPlaceholder(String text) {
        Label l = new Label(text);
        l.setStyle("-fx-text-fill: " + TEXT_MUTED + "; -fx-font-size: 13px;");
        return l;
    }

    /**
     * Selection takes precedence over health: a selected row is light blue with a 3 px left accent
     * whatever its status. Unselected rows are green for HEALTHY, red-tinted for CORRUPTED, and
     * plain white for any other status value.
     */
    private String buildDriveRowStyle(OutlookPstHealthStatus status, boolean selected) {
        if (selected) {
            return "-fx-background-color: " + SELECTION + ";" + "-fx-border-color: " + PRIMARY + ";"
                    + "-fx-border-width: 0 0 0 3;";
        }
        if (status == OutlookPstHealthStatus.HEALTHY) {
            return "-fx-background-color: " + SUCCESS_LIGHT + ";";
        }
        if (status == OutlookPstHealthStatus.CORRUPTED) {
            return "-fx-background-color: " + DANGER_LIGHT + ";";
        }
        return "-fx-background-color: " + BG_CARD + ";";
    }

    // ════════════════════════════════════════════════════════════════
    // 3. BOTTOM BAR
    // ════════════════════════════════════════════════════════════════
    private HBox buildBottomBar() {

        // Hidden and unmanaged, so it takes no space in the status bar until setBusy(true) shows
        // it.
        progressIndicator.setVisible(false);
        progressIndicator.setManaged(false);
        progressIndicator.setPrefSize(16, 16);

        statusLabel.setStyle("-fx-font-size: 12px;" + "-fx-text-fill: " + TEXT_SECONDARY + ";");

        HBox statusBar = new HBox(8, progressIndicator, statusLabel);
        statusBar.setAlignment(Pos.CENTER_LEFT);

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        repairButton.setPrefWidth(95);
        repairButton.setPrefHeight(32);
        repairButton.setFocusTraversable(false);
        repairButton.setStyle(primaryButtonStyle(false));
        repairButton.setOnMouseEntered(e -> repairButton.setStyle(primaryButtonStyle(true)));
        repairButton.setOnMouseExited(e -> repairButton.setStyle(primaryButtonStyle(false)));

        cancelButton.setPrefWidth(95);
        cancelButton.setPrefHeight(32);
        cancelButton.setFocusTraversable(false);
        cancelButton.setStyle(secondaryButtonStyle(false));
        cancelButton.setOnMouseEntered(e -> cancelButton.setStyle(secondaryButtonStyle(true)));
        cancelButton.setOnMouseExited(e -> cancelButton.setStyle(secondaryButtonStyle(false)));
        // Like the title-bar close button, this hides the stage and so also raises the stop flag
        // through onHidden.
        cancelButton.setOnAction(e -> dialog.close());

        HBox actionsBox = new HBox(10, cancelButton, repairButton);
        actionsBox.setAlignment(Pos.CENTER_RIGHT);

        HBox bottom = new HBox(10, statusBar, spacer, actionsBox);
        bottom.setAlignment(Pos.CENTER);
        bottom.setPadding(new Insets(12, 20, 14, 20));
        bottom.setStyle("-fx-background-color: " + BG_SUBTLE + ";" + "-fx-border-color: " + BORDER + ";"
                + "-fx-border-width: 1 0 0 0;");
        return bottom;
    }

    // ════════════════════════════════════════════════════════════════
    // BUTTON STYLES
    // ════════════════════════════════════════════════════════════════
    private String primaryButtonStyle(boolean hover) {
        return "-fx-background-color: " + (hover ? PRIMARY_HOVER : PRIMARY) + ";" + "-fx-text-fill: white;"
                + "-fx-font-size: 13px;" + "-fx-font-weight: 600;" + "-fx-background-radius: 6;"
                + "-fx-cursor: hand;";
    }

    private String secondaryButtonStyle(boolean hover) {
        return "-fx-background-color: " + (hover ? BG_HOVER : BG_CARD) + ";" + "-fx-text-fill: " + TEXT_PRIMARY + ";"
                + "-fx-font-size: 13px;" + "-fx-font-weight: 500;" + "-fx-border-color: " + BORDER_STRONG + ";"
                + "-fx-border-width: 1;" + "-fx-border-radius: 6;" + "-fx-background-radius: 6;" + "-fx-cursor: hand;";
    }

    /**
     * With danger true the text and border are red and hover uses a light red background; with
     * false the colours are neutral. Stop is the only button styled through this helper, and every
     * call passes true.
     */
    private String sideButtonStyle(boolean hover, boolean danger) {
        String textColor = danger ? DANGER : TEXT_PRIMARY;
        String borderColor = danger ? DANGER : BORDER_STRONG;
        String bgColor = hover ? (danger ? DANGER_LIGHT : BG_HOVER) : BG_CARD;
        return "-fx-background-color: " + bgColor + ";" + "-fx-border-color: " + borderColor + ";"
                + "-fx-border-width: 1;" + "-fx-border-radius: 6;" + "-fx-background-radius: 6;" + "-fx-text-fill: "
                + textColor + ";" + "-fx-font-size: 12.5px;" + "-fx-font-weight: 500;" + "-fx-cursor: hand;";
    }

    // ════════════════════════════════════════════════════════════════
    // LOGIC
    // ════════════════════════════════════════════════════════════════
    private void initializeDrives() {
        // One entry per file-system root, for example each drive letter on Windows or just "/" on
        // Unix-like systems; null results are skipped.
        File[] roots = File.listRoots();

        if (roots != null) {
            for (File root : roots) {
                if (root != null) {
                    driveCombo.getItems().add(root.getAbsolutePath());
                }
            }
        }

        // The empty default means a missing os.name property is simply treated as not macOS.
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

        if (osName.contains("mac")) {
            // Each directory under /Volumes is a mounted volume on macOS; these are added without
            // duplicating roots already listed.
            File volumesDir = new File("/Volumes");

            if (volumesDir.exists() && volumesDir.isDirectory()) {
                File[] mounts = volumesDir.listFiles();

                if (mounts != null) {
                    for (File mount : mounts) {
                        if (mount != null && mount.isDirectory()) {
                            String path = mount.getAbsolutePath();
                            if (!driveCombo.getItems().contains(path)) {
                                driveCombo.getItems().add(path);
                            }
                        }
                    }
                }
            }

            // A fixed folder under the user's Library/Group Containers directory is offered as an
            // extra location, but only when it exists as a directory.
            String macOutlookPath = System.getProperty("user.home")
                    + "/Library/Group Containers/UBF8T346G9.Office/Outlook";

            File macOutlookDir = new File(macOutlookPath);
            if (macOutlookDir.exists() && macOutlookDir.isDirectory()) {
                if (!driveCombo.getItems().contains(macOutlookPath)) {
                    driveCombo.getItems().add(macOutlookPath);
                }
            }
        }

        // Preselects the first location if there is one; the deferred task from buildCenter clears
        // this again once the window is shown.
        if (!driveCombo.getItems().isEmpty()) {
            driveCombo.getSelectionModel().select(0);
        }
    }

    private void wireEvents() {
        findButton.setOnAction(e -> findInSelectedDrive());
        stopButton.setOnAction(e -> stopCurrentSearch());

        // Load turns the selected rows into files, hands them to onRepair, and closes the window.
        // A warning keeps the window open when nothing is selected or nothing passes the checks.
        repairButton.setOnAction(e -> {

            ObservableList<OutlookDriveFindResult> selectedRows = resultTable.getSelectionModel().getSelectedItems();

            if (selectedRows == null || selectedRows.isEmpty()) {
                showWarning("Please select one or more PST/OST files first.");
                return;
            }

            // Files are checked again because a file found earlier may have been moved or deleted
            // since the search. The extension must also still match an enabled type.
            java.util.List<File> selectedFiles = new java.util.ArrayList<>();

            for (OutlookDriveFindResult selected : selectedRows) {
                if (selected != null && selected.getFile() != null) {
                    File file = selected.getFile();
                    String ext = file.getName().toLowerCase(java.util.Locale.ENGLISH);
                    // For example, with only PST enabled, a selected "Archive.OST" is dropped
                    // because its lower-cased name ends in .ost and OST is disabled.
                    if (file.exists() && file.isFile()
                            && ((AllData.isPstEnabled() && ext.endsWith(".pst"))
                            || (AllData.isOstEnabled() && ext.endsWith(".ost")))) {
                        selectedFiles.add(file);
                    }
                }
            }

            if (selectedFiles.isEmpty()) {
                showWarning("Selected PST/OST files are not valid.");
                return;
            }

            if (onRepair != null) {
                onRepair.accept(selectedFiles);
            }
            // Closing here hides the stage, so the onHidden handler stops any search still running
            // after the files were handed over.
            dialog.close();
        });
    }

    /**
     * Only raises the flag and updates the UI; the walker sees the flag at its next directory,
     * file or failed entry, so a health check already in progress finishes first. The worker's
     * closing runLater then re-enables Find and writes the final message.
     */
    private void stopCurrentSearch() {
        stopSearchRequested.set(true);
        statusLabel.setText("Stopping search...");
        stopButton.setDisable(true);
    }

    private void findInSelectedDrive() {

        // Reads the editor text so a typed path is used even if it was never added to the combo's
        // item list.
        String drive = driveCombo.getEditor().getText();
        if (drive == null || drive.trim().isEmpty()) {
            showWarning("Please select or browse to a drive / folder.");
            return;
        }

        drive = drive.trim();
        File driveFile = new File(drive);

        // The path must exist and be a directory; a file path or missing path stops here before
        // any state is reset.
        if (!driveFile.exists() || !driveFile.isDirectory()) {
            showWarning("The selected location does not exist or is not a folder:\n" + drive);
            return;
        }

        // The trimmed name filter; an empty filter means every file with an enabled extension
        // matches.
        final String nameFilter = searchNameField.getText() == null ? "" : searchNameField.getText().trim();

        // Clears the previous results before the new search starts streaming rows in.
        resultItems.clear();
        resultTable.refresh();
        totalFilesLabel.setText("Found : 0");

        // Reset before the worker starts; otherwise a flag left true by an earlier stop or by a
        // previous hide would terminate the new walk at its first directory.
        stopSearchRequested.set(false);
        findButton.setDisable(true);
        stopButton.setDisable(false);

        final String busyMsg = nameFilter.isEmpty()
                ? "Searching " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST & OST"
                : AllData.isPstEnabled() ? "PST" : "OST") + " files in " + drive + " ..."
                : "Searching for \"" + nameFilter + "\" in " + drive + " ...";
        setBusy(true, busyMsg);

        final String finalDrive = drive;

        Thread worker = new Thread(() -> {

            // A counter per search, written by the walker thread and read in the FX-thread tasks,
            // hence atomic.
            AtomicInteger foundCounter = new AtomicInteger(0);

            try {
                searchPstFilesDeepStreaming(driveFile, nameFilter, result -> {

                    // Nothing is counted or shown for a null result.
                    if (result == null) {
                        return;
                    }

                    // The count is taken here and captured, so each queued update shows the total
                    // as of its own result: the third result sets "Found : 3" even if a fourth was
                    // counted before that task ran.
                    int count = foundCounter.incrementAndGet();

                    Platform.runLater(() -> {
                        resultItems.add(result);
                        totalFilesLabel.setText("Found : " + count);
                        statusLabel.setText(count + " file(s) found.");
                    });
                });

                // Queued after every per-result runLater from this thread, and Platform.runLater
                // runs tasks in submission order, so the final message appears only after the last
                // row is added.
                Platform.runLater(() -> {
                    findButton.setDisable(false);
                    stopButton.setDisable(true);

                    // A stop wins over the counts, e.g. a search stopped after 4 hits shows
                    // "Search stopped. 4 file(s) found."; otherwise zero hits show the not-found
                    // text and any other count shows "N file(s) found."
                    if (stopSearchRequested.get()) {
                        setBusy(false, "Search stopped. " + foundCounter.get() + " file(s) found.");
                    } else if (foundCounter.get() == 0) {
                        final String notFoundMsg = nameFilter.isEmpty()
                                ? "No PST or OST files found in selected location."
                                : "\"" + nameFilter + "\" not found in " + finalDrive + ".";
                        setBusy(false, notFoundMsg);
                    } else {
                        setBusy(false, foundCounter.get() + " file(s) found.");
                    }
                });

            } catch (Exception ex) {
                // Any exception from the walk ends here, including the RuntimeException that wraps
                // a walkFileTree failure; rows already added stay in the table.
                ex.printStackTrace();
                Platform.runLater(() -> {
                    findButton.setDisable(false);
                    stopButton.setDisable(true);
                    setBusy(false, "Search failed.");
                });
            }

        }, "Drive-PST-Live-Find-Worker");

        // Daemon so that a walk still running does not keep the JVM alive when the application
        // exits.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Walks driveRoot on the calling thread and reports each matching file through onFound as soon
     * as it has been checked, instead of collecting a list. It returns when the tree is exhausted
     * or a stop is seen.
     */
    private void searchPstFilesDeepStreaming(File driveRoot, String nameFilter,
                                             Consumer<OutlookDriveFindResult> onFound) {

        // Lower-cased absolute paths already reported in this walk; a path found a second time is
        // not reported again.
        Set<String> seen = new LinkedHashSet<>();

        // A null or missing root returns without calling onFound, which the worker then reports as
        // nothing found.
        if (driveRoot == null || !driveRoot.exists()) {
            return;
        }

        // Lower-cased so the name match is case-insensitive; file names are lower-cased the same
        // way below.
        final String filter = nameFilter == null ? "" : nameFilter.trim().toLowerCase(Locale.ENGLISH);

        try {
            // No FOLLOW_LINKS option, so symbolic links are not descended into and are seen as
            // non-regular entries; a maximum depth of Integer.MAX_VALUE puts no limit on nesting.
            Files.walkFileTree(
                    driveRoot.toPath(),
                    EnumSet.noneOf(FileVisitOption.class),
                    Integer.MAX_VALUE,
                    new SimpleFileVisitor<Path>() {

                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {

                            // Checked before each directory is entered, so a stop ends the walk
                            // without opening further folders.
                            if (stopSearchRequested.get()) {
                                return FileVisitResult.TERMINATE;
                            }

                            String path = dir.toString().toLowerCase(Locale.ENGLISH);

                            // Skipping a subtree drops the directory and everything below it; if
                            // the chosen root itself matches, nothing is searched.
                            if (shouldSkipOnlyUnsafeSystemPath(path)) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }

                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {

                            if (stopSearchRequested.get()) {
                                return FileVisitResult.TERMINATE;
                            }

                            try {

                                // Only regular files count; directories, links and special files
                                // are passed over.
                                if (!attrs.isRegularFile()) {
                                    return FileVisitResult.CONTINUE;
                                }

                                String fileName = file.getFileName() == null
                                        ? ""
                                        : file.getFileName().toString().toLowerCase(Locale.ENGLISH);

                                // A file passes only if it ends in .pst while PST is enabled, or
                                // in .ost while OST is enabled.
                                if (!(AllData.isPstEnabled() && fileName.endsWith(".pst"))
                                        && !(AllData.isOstEnabled() && fileName.endsWith(".ost"))) {
                                    return FileVisitResult.CONTINUE;
                                }

                                // The filter is a substring test on the lower-cased name:
                                // "outlook" matches "Outlook.pst" and "old-outlook.ost", and a
                                // full name like "outlook.pst" matches itself as well as longer
                                // names ending in it.
                                if (!filter.isEmpty() && !fileName.contains(filter)) {
                                    return FileVisitResult.CONTINUE;
                                }

                                File foundFile = file.toFile();
                                // Key for the seen set, lower-cased so paths differing only in
                                // letter case are treated as one.
                                String key = foundFile.getAbsolutePath().toLowerCase(Locale.ENGLISH);

                                if (!seen.add(key)) {
                                    return FileVisitResult.CONTINUE;
                                }

                                // The health check runs on this walker thread before the row is
                                // published, so a slow check delays both the walk and the next
                                // stop check.
                                OutlookPstHealthStatus status = AsposePstHealthChecker.check(foundFile);

                                OutlookDriveFindResult result = new OutlookDriveFindResult(foundFile, status);

                                if (onFound != null) {
                                    onFound.accept(result);
                                }

                            } catch (Exception ignored) {
                            }

                            // Also reached after a per-file exception, so one file that fails to
                            // check does not end the walk; that file simply gets no row.
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException exc) {

                            // Called for entries that cannot be read or opened, such as a
                            // directory without access rights; the walk moves past them unless a
                            // stop was requested.
                            if (stopSearchRequested.get()) {
                                return FileVisitResult.TERMINATE;
                            }

                            return FileVisitResult.CONTINUE;
                        }
                    }
            );

        } catch (Exception e) {
            // IOExceptions raised by walkFileTree itself are rethrown unchecked so the worker's
            // catch can show "Search failed."
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller passes the lower-cased directory path, and a null or blank path counts as
     * skippable. Windows names match anywhere in the path after a backslash, and the recycle-bin
     * names also after a slash, so "d:\$recycle.bin\s-1" is skipped along with everything below
     * it. Unix locations match only as prefixes of the whole path, so "/dev/disk" is skipped but
     * "/users/x/dev" is not.
     */
    private boolean shouldSkipOnlyUnsafeSystemPath(String path) {

        if (path == null || path.trim().isEmpty()) {
            return true;
        }

        // Lower-cased again here so the checks also hold if the method is given a mixed-case path.
        String p = path.toLowerCase(Locale.ENGLISH);

        // Windows protected/system folders
        if (p.contains("\\$recycle.bin")) return true;
        if (p.contains("/$recycle.bin")) return true;
        if (p.contains("\\recycle bin")) return true;
        if (p.contains("/recycle bin")) return true;

        if (p.contains("\\system volume information")) return true;
        if (p.contains("\\$extend")) return true;
        if (p.contains("\\$secure")) return true;
        if (p.contains("\\$logfile")) return true;
        if (p.contains("\\$mft")) return true;
        if (p.contains("\\$winreagent")) return true;

        // Mac/Linux unsafe protected locations
        if (p.startsWith("/system")) return true;
        if (p.startsWith("/private/var")) return true;
        if (p.startsWith("/private/etc")) return true;
        if (p.startsWith("/dev")) return true;
        if (p.startsWith("/proc")) return true;

        // macOS hidden/system metadata folders
        if (p.contains("/.trashes")) return true;
        if (p.contains("/.spotlight-v100")) return true;
        if (p.contains("/.fseventsd")) return true;
        if (p.contains("/.temporaryitems")) return true;
        if (p.contains("/.vol")) return true;

        return false;
    }

    /**
     * Generic over the column value type so the same cell setup serves every column; the cell
     * shows item.toString().
     */
    private <T> void makeColumnCellsTransparent(TableColumn<OutlookDriveFindResult, T> column) {
        column.setCellFactory(col -> new TableCell<OutlookDriveFindResult, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so an empty cell must clear text, graphic and style or it
                // would keep a previous row's content.
                if (empty) {
                    setText(null);
                    setGraphic(null);
                    setStyle("");
                } else {
                    // A null value shows as an empty string rather than the text "null".
                    setText(item == null ? "" : item.toString());
                    setGraphic(null);
                    setStyle("-fx-background-color: transparent;" + "-fx-text-fill: " + TEXT_PRIMARY + ";"
                            + "-fx-font-size: 11px;" + "-fx-padding: 8 10;");
                }
            }
        });
    }

    /**
     * managed follows visible so the 16 px indicator slot collapses when idle. Passing false also
     * re-enables Find, which the worker's closing runLater does too.
     */
    private void setBusy(boolean busy, String message) {
        progressIndicator.setVisible(busy);
        progressIndicator.setManaged(busy);
        statusLabel.setText(message == null ? "" : message);
        if (!busy) {
            findButton.setDisable(false);
        }
    }

    /**
     * Owned by this dialog so the warning opens over it rather than over the main window.
     */
    private void showWarning(String message) {
        StyledMessageDialog.showSimpleWarning(dialog, "Validation", "Validation Warning", message);
    }

    /**
     * The mouse position within the scene is recorded on press, and each drag places the window so
     * that point stays under the cursor. For example, a press at scene (100, 20) followed by a
     * drag to screen (500, 300) moves the window to (400, 280).
     */
    private void enableDrag(VBox titleBar) {
        // One-element arrays because lambdas may only capture effectively final variables, yet the
        // offsets must change on every press.
        final double[] dragOffsetX = new double[1];
        final double[] dragOffsetY = new double[1];

        titleBar.setOnMousePressed(e -> {
            dragOffsetX[0] = e.getSceneX();
            dragOffsetY[0] = e.getSceneY();
        });

        titleBar.setOnMouseDragged(e -> {
            dialog.setX(e.getScreenX() - dragOffsetX[0]);
            dialog.setY(e.getScreenY() - dragOffsetY[0]);
        });
    }
}
