/*
 * Builds a modal, undecorated JavaFX window in which the user picks one or more PST/OST mail data
 * files. Files come either from a table of configured profile files listed in the background, or
 * from a manual list filled by a file chooser, a folder scan or a separate finder dialog. Both
 * tabs share one bottom bar, whose status label and spinner are driven by setBusy and by the
 * health-check callbacks. Long work runs in daemon-thread Tasks and hands its results back through
 * Task callbacks or Platform.runLater, so manualItems and profileItems are changed only on the FX
 * thread. Callers construct the dialog and then call showProfileMode or showManualMode, which
 * block until Load hands the validated files to onOpenFiles or the window is closed.
 */
package com.jalnotor.ListProfile;

import com.valredex.pst.activation.AllData;
import com.jalnotor.save.StyledMessageDialog;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * JavaFX dialog for selecting Outlook data files.
 */
public class OutlookDataFileSelectionDialog {

    /**
     * Colour tokens concatenated into inline -fx style strings. BG_CARD, BG_SUBTLE and BORDER hold
     * the same value, so borders drawn in BG_CARD or BORDER match the card background and do not
     * stand out from it.
     */
    private static final String PRIMARY           = "#2563EB";
    private static final String PRIMARY_HOVER     = "#1D4ED8";
    private static final String PRIMARY_LIGHT     = "#EFF6FF";
    private static final String SUCCESS           = "#10B981";
    private static final String SUCCESS_LIGHT     = "#bcf2b8";
    private static final String DANGER            = "#EF4444";
    private static final String DANGER_LIGHT      = "#FEF2F2";
    private static final String TEXT_PRIMARY      = "#1E293B";
    private static final String TEXT_SECONDARY    = "#64748B";
    private static final String TEXT_MUTED        = "#94A3B8";
    private static final String BG_CARD           = "#FFFFFF";
    private static final String BG_SUBTLE         = "#FFFFFF";
    private static final String BG_BASE           = "#EEF1F5";
    private static final String BG_INPUT          = "#F1F4F8";
    private static final String BG_HOVER          = "#E8ECF1";
    private static final String BORDER            = "#FFFFFF";
    private static final String BORDER_STRONG     = "#B8C2CC";
    private static final String SELECTION         = "#DBEAFE";

    /**
     * The window owned by this instance. It is also the owner passed to the choosers, progress
     * stages, finder dialog and warnings opened from here.
     */
    private final Stage dialog;
    /**
     * Enabled only while the manual list has a selection. The selection listener in wireEvents and
     * removeSelectedManualFile keep it in step with the list.
     */
    private final Button removeManualFileButton = new Button("Remove");
    
    /** Tracks the last folder the user browsed so the next Browse click opens there. */
    private static File lastVisitedDirectory = null;

    /**
     * Used from the background listing task, and again on the FX thread to ask whether the client
     * is installed when no configured files come back.
     */
    private final OutlookProfileScanner profileScanner = new OutlookProfileScanner();
    /**
     * Read at the start of each batch add or folder scan. When it is selected, the existing manual
     * entries are cleared so that the new batch replaces them instead of extending them.
     */
    private final RadioButton singleFileRadio = new RadioButton("Single File");
    /**
     * Backing list of profileTable. It is replaced wholesale when a profile listing finishes.
     */
    private final ObservableList<OutlookProfileEntry> profileItems     = FXCollections.observableArrayList();
    /**
     * Backing list of manualListView and the source for Load in manual mode. Each add path screens
     * new files by absolute path, ignoring case, before they reach this list.
     */
    private final ObservableList<File>                manualItems      = FXCollections.observableArrayList();

    // Tab elements
    private final Label profileTabLbl = new Label("Outlook Data Files");
    private final Label manualTabLbl = new Label("Choose Manually");
    /**
     * Holds one of profilePane or manualPane at a time. selectTab swaps the child with setAll.
     */
    private final StackPane tabContentArea = new StackPane();
    private Pane profilePane;
    private Pane manualPane;
    /**
     * Set by selectTab. It decides which source resolveSelectedFiles reads, and it lets a late
     * profile listing discard its result if the user has moved to the manual tab.
     */
    private boolean isManualMode = false;

    // Typography / Style strings
    private final String activeTabStyle = "-fx-text-fill: #2563EB;" +
                                         "-fx-font-weight: 600;" +
                                         "-fx-font-size: 12.5px;" +
                                         "-fx-padding: 10 18 10 18;" +
                                         "-fx-border-color: transparent transparent #2563EB transparent;" +
                                         "-fx-border-width: 0 0 2.5 0;" +
                                         "-fx-background-color: transparent;" +
                                         "-fx-cursor: hand;";
    /**
     * Shares font size and padding with activeTabStyle. The active style adds the bold weight, the
     * accent colour and the bottom underline border.
     */
    private final String inactiveTabStyle = "-fx-text-fill: #64748B;" +
                                           "-fx-font-size: 12.5px;" +
                                           "-fx-padding: 10 18 10 18;" +
                                           "-fx-background-color: transparent;" +
                                           "-fx-cursor: hand;";

    // Profile Pane Elements
    private final Label headerLabel    = new Label();
    /**
     * Shared status line in the bottom bar. Selection changes, tab switches, setBusy and
     * health-check results all write to it, so the last writer wins.
     */
    private final Label statusLabel    = new Label();
    /**
     * Count badge above the profile table, rewritten after each listing completes.
     */
    private final Label totalFilesLabel = new Label("Total Files : 0");
    /**
     * Kept equal to manualItems.size() by the list listener added in wireEvents.
     */
    private final Label manualFilesHeaderLabel = new Label("Outlook Data Files : 0");
    /**
     * True while a batch add is running. During that time the selection listener skips health
     * checks as each file arrives, and the task's success handler checks the final selection once.
     */
    private volatile boolean isAddingFiles = false;
    /**
     * Small spinner in the bottom bar. setBusy toggles both visible and managed, so it takes no
     * space while hidden.
     */
    private final ProgressIndicator progressIndicator = new ProgressIndicator();
    /** The most recent health check; results from older checks are not shown. FX thread only. */
    private Task<OutlookPstHealthStatus> currentCheckTask;

    /**
     * Read-only field. It shows the single selected profile path, or a count when several rows are
     * selected.
     */
    private final TextField       mailboxPathField = new TextField();
    /**
     * Multi-select table over profileItems. In profile mode, its selected rows are what Load
     * opens.
     */
    private final TableView<OutlookProfileEntry> profileTable = new TableView<>();

    // Manual Pane Elements
    private final TextField manualPathField = new TextField();
    /**
     * List over manualItems with the default single-selection model. Its selection drives
     * manualPathField, the Remove button and the health check.
     */
    private final ListView<File> manualListView = new ListView<>(manualItems);

    /**
     * Labelled Load. It runs handleRepair for whichever tab is active.
     */
    private final Button repairButton = new Button("Load");

    /**
     * Set once a listing finishes, on success or failure, while the profile tab is still active,
     * so later visits to the tab do not rescan. If the result was dropped because the manual tab
     * was active, it stays false and the next profile visit scans again.
     */
    private boolean profilesLoaded = false;
    /**
     * Receives the validated file list when Load succeeds. If it is null, Load only closes the
     * window.
     */
    private final Consumer<List<File>> onOpenFiles;

    /**
     * Builds both panes and the window chrome once; the panes are reused on every tab switch
     * rather than rebuilt. The dialog blocks the whole application while shown. Nothing is scanned
     * here: the profile listing starts only when selectTab(true) runs, which a show method
     * triggers.
     */
    public OutlookDataFileSelectionDialog(Stage owner, Consumer<List<File>> onOpenFiles) {
        this.onOpenFiles = onOpenFiles;
        this.dialog      = new Stage();
        dialog.initOwner(owner);
        dialog.initModality(Modality.APPLICATION_MODAL);
        // Undecorated, so there is no system title bar. The custom bar built below supplies the
        // close button and window dragging.
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setTitle("Select Outlook Data File");
        dialog.setResizable(false);

        // Both panes are built before the tab handlers and wireEvents run, because those refer to
        // these instances and the controls inside them.
        this.profilePane = buildProfilePane();
        this.manualPane = buildManualPane();

        // ── Title Bar ──
        HBox titleBar = new HBox();
        titleBar.setAlignment(Pos.CENTER_RIGHT);
        titleBar.setPadding(new Insets(8, 12, 8, 12));
        titleBar.setStyle("-fx-background-color: #2f5ea7;");
        
        Label titleLabel = new Label("Select Outlook Data File");
        titleLabel.setStyle("-fx-text-fill: white; -fx-font-weight: 600; -fx-font-size: 13px;");
        HBox titleBox = new HBox(titleLabel);
        titleBox.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(titleBox, Priority.ALWAYS);
        
        Button closeBtn = new Button("✕");
        closeBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: white; -fx-font-size: 14px; -fx-cursor: hand;");
        closeBtn.setOnMouseEntered(e -> closeBtn.setStyle("-fx-background-color: #e81123; -fx-text-fill: white; -fx-font-size: 14px; -fx-cursor: hand;"));
        closeBtn.setOnMouseExited(e -> closeBtn.setStyle("-fx-background-color: transparent; -fx-text-fill: white; -fx-font-size: 14px; -fx-cursor: hand;"));
        // Closing just hides the stage, so showAndWait returns without onOpenFiles having been
        // called.
        closeBtn.setOnAction(e -> dialog.close());
        
        titleBar.getChildren().addAll(titleBox, closeBtn);
        
        // One-element arrays let the press and drag lambdas share mutable offsets, since captured
        // locals must be effectively final.
        double[] xOffset = {0};
        double[] yOffset = {0};
        // Records where inside the scene the press happened, so that the drag can keep that point
        // under the cursor.
        titleBar.setOnMousePressed(event -> {
            xOffset[0] = event.getSceneX();
            yOffset[0] = event.getSceneY();
        });
        // The window origin is the screen position minus the press offset. Example: a press at
        // scene x 100 followed by a drag to screen x 700 places the window's left edge at 600.
        titleBar.setOnMouseDragged(event -> {
            dialog.setX(event.getScreenX() - xOffset[0]);
            dialog.setY(event.getScreenY() - yOffset[0]);
        });

        // Tab selectors
        profileTabLbl.setAlignment(Pos.CENTER);
        // Clicking a tab label calls selectTab. Clicking the profile label can start a listing if
        // none has finished yet.
        profileTabLbl.setOnMouseClicked(e -> selectTab(true));
        
        manualTabLbl.setAlignment(Pos.CENTER);
        manualTabLbl.setOnMouseClicked(e -> selectTab(false));

        HBox tabsBox = new HBox(4, profileTabLbl, manualTabLbl);
        tabsBox.setAlignment(Pos.CENTER_LEFT);
        tabsBox.setPadding(new Insets(0, 20, 0, 20));
        tabsBox.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BG_CARD + "; -fx-border-width: 0 0 1 0;"
        );

        tabContentArea.setPadding(new Insets(0));
        tabContentArea.setStyle("-fx-background-color: transparent;");

        headerLabel.setStyle(
                "-fx-font-size: 12.5px;" +
                "-fx-text-fill: " + TEXT_SECONDARY + ";" +
                "-fx-padding: 0 0 4 0;"
        );

        // headerLabel sits above the swapped content. selectTab rewrites its text for each tab.
        VBox centerContent = new VBox(10, headerLabel, tabContentArea);
        centerContent.setPadding(new Insets(14, 20, 14, 20));
        centerContent.setStyle("-fx-background-color: " + BG_CARD + ";");
        VBox.setVgrow(tabContentArea, Priority.ALWAYS);

        VBox center = new VBox(tabsBox, centerContent);
        center.setStyle("-fx-background-color: " + BG_CARD + ";");
        VBox.setVgrow(centerContent, Priority.ALWAYS);

        // buildBottomBar also styles progressIndicator and statusLabel and attaches the Load and
        // Cancel handlers.
        HBox bottomBar = buildBottomBar();

        BorderPane root = new BorderPane();
        root.setStyle(
                "-fx-background-color: " + BG_BASE + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;"
        );
        root.setTop(titleBar);
        root.setCenter(center);
        root.setBottom(bottomBar);

        // Fixed 580 by 470 scene, in line with setResizable(false).
        Scene scene = new Scene(root, 580, 470);
        dialog.setScene(scene);

        // Listeners are attached only after every control they touch has been built and placed.
        wireEvents();

        // Starts with the profile tab shown but not yet scanned. The header text set here is
        // replaced as soon as a show method runs selectTab.
        profileTabLbl.setStyle(activeTabStyle);
        manualTabLbl.setStyle(inactiveTabStyle);
        tabContentArea.getChildren().setAll(profilePane);
        headerLabel.setText("Click 'Load' to View your default Outlook Data File");
    }

    /**
     * Shows the profile tab, starting the background listing on first use, then blocks until the
     * window closes.
     */
    public void showProfileMode() {
        selectTab(true);
        dialog.showAndWait();
    }

    /**
     * Shows the manual tab and blocks until the window closes. No profile listing is started.
     */
    public void showManualMode() {
        selectTab(false);
        dialog.showAndWait();
    }

    /**
     * Switches the visible pane, the tab styling and the header text together. Switching to the
     * profile tab starts a listing only while profilesLoaded is false. Switching to the manual tab
     * hides the spinner and resets the status text and style, so profile progress text does not
     * linger.
     */
    private void selectTab(boolean isProfile) {
        this.isManualMode = !isProfile;

        if (isProfile) {
            profileTabLbl.setStyle(activeTabStyle);
            manualTabLbl.setStyle(inactiveTabStyle);
            tabContentArea.getChildren().setAll(profilePane);
            headerLabel.setText("Click 'Load' to fix your default Outlook Data File.");
            if (!profilesLoaded) {
                loadProfilesAsync();
            }
        } else {
            manualTabLbl.setStyle(activeTabStyle);
            profileTabLbl.setStyle(inactiveTabStyle);
            tabContentArea.getChildren().setAll(manualPane);
            // The file kind is picked from the two AllData flags. Both flags on gives PST/OST,
            // only PST on gives PST, and any other case, including both off, gives OST. The same
            // rule recurs in several messages below.
            headerLabel.setText("Choose your " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " File and click 'Load' to View.");
            progressIndicator.setVisible(false);
            progressIndicator.setManaged(false);
            statusLabel.setText("");
            statusLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: " + TEXT_SECONDARY + ";");
        }
    }

    // ------------------------------------------------------------------ //
    //  Pane Builder: Outlook Data Files (Profile)
    // ------------------------------------------------------------------ //
    private Pane buildProfilePane() {
        // Assembles the profile tab: a read-only path row, a header with the file count, and the
        // three-column table. Each row's colour depends on the entry's health status and on
        // whether the row is selected.
        mailboxPathField.setEditable(false);
        mailboxPathField.setPrefHeight(30);
        mailboxPathField.setStyle(
                "-fx-background-color: " + BG_INPUT + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 6;" +
                "-fx-background-radius: 6;" +
                "-fx-padding: 0 10;" +
                "-fx-font-size: 12.5px;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );
        mailboxPathField.setPromptText("No file selected");

        Label mailboxPathLabel = new Label("Mailbox Path");
        mailboxPathLabel.setMinWidth(95);
        mailboxPathLabel.setStyle(
                "-fx-font-size: 12.5px;" +
                "-fx-font-weight: 600;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );

        HBox mailboxRow = new HBox(12, mailboxPathLabel, mailboxPathField);
        mailboxRow.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(mailboxPathField, Priority.ALWAYS);

        Label otherFilesLabel = new Label("Configured Outlook Data Files");
        otherFilesLabel.setStyle(
                "-fx-font-size: 12.5px;" +
                "-fx-font-weight: 600;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );

        totalFilesLabel.setStyle(
                "-fx-background-color: " + BG_HOVER + ";" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";" +
                "-fx-font-size: 11.5px;" +
                "-fx-font-weight: 600;" +
                "-fx-padding: 4 10 4 10;" +
                "-fx-background-radius: 12;" +
                "-fx-border-color: " + BG_CARD + ";" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 12;"
        );

        Region headerSpacer = new Region();
        HBox.setHgrow(headerSpacer, Priority.ALWAYS);

        // The spacer grows to push the count badge to the right edge.
        HBox tableHeader = new HBox(otherFilesLabel, headerSpacer, totalFilesLabel);
        tableHeader.setAlignment(Pos.CENTER_LEFT);

        // --- Table Columns
        TableColumn<OutlookProfileEntry, String> profileNameCol = new TableColumn<>("File Name");
        // Each cell value is a fresh SimpleStringProperty read from the entry. The cell therefore
        // reflects the entry only as of the moment the cell value is fetched.
        profileNameCol.setCellValueFactory(
                data -> new SimpleStringProperty(data.getValue().getProfileName())
        );
        profileNameCol.setPrefWidth(120);

        TableColumn<OutlookProfileEntry, String> profilePathCol = new TableColumn<>("File Path");
        profilePathCol.setCellValueFactory(
                data -> new SimpleStringProperty(data.getValue().getFilePath())
        );
        profilePathCol.setPrefWidth(280);

        TableColumn<OutlookProfileEntry, String> statusCol = new TableColumn<>("Status");
        statusCol.setCellValueFactory(
                data -> new SimpleStringProperty(data.getValue().getStatusText())
        );
        statusCol.setPrefWidth(100);

        // Transparent cell style
        makeProfileColumnTransparent(profileNameCol);
        makeProfileColumnTransparent(profilePathCol);
        makeProfileColumnTransparent(statusCol);

        // Rows are coloured from their entry's status. The colour is recomputed both when the row
        // receives an item and, through the listener below, when only its selection changes.
        profileTable.setRowFactory(tv -> {
            TableRow<OutlookProfileEntry> row = new TableRow<>() {
                @Override
                protected void updateItem(OutlookProfileEntry item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows and rows without a status get the default look. Clearing the
                    // style matters because rows are reused for other items as the table scrolls.
                    if (empty || item == null || item.getStatus() == null) {
                        setStyle("");
                    } else {
                        setStyle(buildProfileRowStyle(item.getStatus(), isSelected()));
                    }
                }
            };
            // Keeps the selection highlight in step when a row is selected or deselected without
            // its item changing.
            row.selectedProperty().addListener((obs, oldVal, newVal) -> {
                OutlookProfileEntry item = row.getItem();
                if (item != null && item.getStatus() != null) {
                    row.setStyle(buildProfileRowStyle(item.getStatus(), newVal));
                } else {
                    row.setStyle("");
                }
            });
            return row;
        });

        profileTable.getColumns().setAll(profileNameCol, profilePathCol, statusCol);
        profileTable.setItems(profileItems);
        // Unconstrained resizing keeps the preferred widths of 120, 280 and 100, totalling 500,
        // instead of stretching the columns to fit.
        profileTable.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
        profileTable.setPrefHeight(180);
        // Multiple selection lets Load open several configured files at once.
        // updateProfileSelectionStatus reports the count.
        profileTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        profileTable.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 6;" +
                "-fx-background-radius: 6;" +
                "-fx-table-cell-border-color: " + BG_CARD + ";"
        );

        // Shown while profileItems is empty, before the first listing finishes and when it finds
        // nothing.
        profileTable.setPlaceholder(createPlaceholder("No Outlook Data Files found"));

        VBox content = new VBox(10, mailboxRow, tableHeader, profileTable);
        content.setStyle("-fx-background-color: transparent;");
        return content;
    }

    private Label createPlaceholder(String text) {
        Label l = new Label(text);
        l.setStyle("-fx-text-fill: " + TEXT_MUTED + "; -fx-font-size: 13px;");
        return l;
    }

    /**
     * Selection wins over health: a selected row always gets the selection fill and a 3 px left
     * accent. Otherwise HEALTHY and CORRUPTED get their own light fills, and any other status
     * falls back to the card background.
     */
    private String buildProfileRowStyle(OutlookPstHealthStatus status, boolean selected) {
        if (selected) {
            return "-fx-background-color: " + SELECTION + ";" +
                   "-fx-border-color: " + PRIMARY + ";" +
                   "-fx-border-width: 0 0 0 3;";
        }
        if (status == OutlookPstHealthStatus.HEALTHY) {
            return "-fx-background-color: " + SUCCESS_LIGHT + ";";
        }
        if (status == OutlookPstHealthStatus.CORRUPTED) {
            return "-fx-background-color: " + DANGER_LIGHT + ";";
        }
        return "-fx-background-color: " + BG_CARD + ";";
    }

    /**
     * Generic over the column value type; cells render item.toString(). A null value shows as an
     * empty string, while an empty cell clears its text, graphic and style so a reused cell
     * carries nothing over.
     */
    private <T> void makeProfileColumnTransparent(TableColumn<OutlookProfileEntry, T> column) {
        column.setCellFactory(col -> new TableCell<>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                if (empty) {
                    setText(null);
                    setGraphic(null);
                    setStyle("");
                } else {
                    setText(item == null ? "" : item.toString());
                    setGraphic(null);
                    setStyle(
                            "-fx-background-color: transparent;" +
                            "-fx-text-fill: " + TEXT_PRIMARY + ";" +
                            "-fx-font-size: 11px;" +
                            "-fx-padding: 8 10;"
                    );
                }
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Pane Builder: Choose Manually
    // ------------------------------------------------------------------ //
    private Pane buildManualPane() {
        // --- Top input path
        manualPathField.setEditable(false);
        // Assembles the manual tab: the read-only selected path with Browse, then the file list
        // with Add Folder, Find and Remove beside it. The path field mirrors the list selection,
        // and resolveSelectedFiles falls back to it only when the list is empty.
        manualPathField.setPrefHeight(30);
        manualPathField.setPromptText("No file selected");
        manualPathField.setStyle(
                "-fx-background-color: " + BG_INPUT + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 6;" +
                "-fx-background-radius: 6;" +
                "-fx-padding: 0 10;" +
                "-fx-font-size: 12.5px;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );

        Label pathLabel = new Label("Selected File");
        pathLabel.setStyle(
                "-fx-font-size: 12.5px;" +
                "-fx-font-weight: 600;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );

        // Browse, Add Folder and Find all end up adding to manualItems, each with its own
        // duplicate screening.
        Button browseButton = createSideButton("Browse", false);
        browseButton.setOnAction(e -> browseManually());

        Button addFolderButton = createSideButton("Add Folder", false);
        addFolderButton.setOnAction(e -> browseFolderManually());

        Button findButton = createSideButton("Find", false);
        findButton.setOnAction(e -> openFindDialog());

        // This button is a field, not a local, so the selection listener can enable it. It starts
        // disabled because the list starts empty.
        removeManualFileButton.setText("Remove");
        styleSideButton(removeManualFileButton, true);
        removeManualFileButton.setDisable(true);
        removeManualFileButton.setOnAction(e -> removeSelectedManualFile());

        // --- List View side
        manualFilesHeaderLabel.setStyle(
                "-fx-font-size: 12.5px;" +
                "-fx-font-weight: 600;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";"
        );

        manualListView.setPrefHeight(170);
        manualListView.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 6;" +
                "-fx-background-radius: 6;" +
                "-fx-control-inner-background: " + BG_CARD + ";"
        );
        // The placeholder names the enabled file kinds using the same AllData rule as the header.
        manualListView.setPlaceholder(createPlaceholder("No files added. Click 'Browse', 'Add Folder' or 'Find' to add " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " files."));

        // Each non-empty cell shows the file name above its absolute path. The graphic is rebuilt
        // on every updateItem, and the selected or plain look follows isSelected() at that moment.
        manualListView.setCellFactory(lv -> new ListCell<>() {
            @Override
            protected void updateItem(File item, boolean empty) {
                super.updateItem(item, empty);
                // All three properties are reset because cells are reused as the list scrolls.
                if (empty || item == null) {
                    setText(null);
                    setGraphic(null);
                    setStyle("-fx-background-color: transparent;");
                } else {
                    Label name = new Label(item.getName());
                    name.setStyle(
                            "-fx-font-size: 13px;" +
                            "-fx-font-weight: 600;" +
                            "-fx-text-fill: " + TEXT_PRIMARY + ";"
                    );

                    Label path = new Label(item.getAbsolutePath());
                    path.setStyle(
                            "-fx-font-size: 11px;" +
                            "-fx-text-fill: " + TEXT_SECONDARY + ";"
                    );
                    path.setWrapText(true);

                    VBox box = new VBox(3, name, path);
                    box.setPadding(new Insets(8, 10, 8, 10));
                    setText(null);
                    setGraphic(box);

                    if (isSelected()) {
                        setStyle(
                                "-fx-background-color: " + SELECTION + ";" +
                                "-fx-border-color: " + PRIMARY + " " +
                                (BG_CARD) + " " +
                                (BG_CARD) + " " +
                                PRIMARY + ";" +
                                "-fx-border-width: 0 0 1 3;"
                        );
                    } else {
                        setStyle(
                                "-fx-background-color: " + BG_CARD + ";" +
                                "-fx-border-color: " + BG_CARD + ";" +
                                "-fx-border-width: 0 0 1 0;"
                        );
                    }
                }
            }
        });

        // Layout setup
        HBox topInputRow = new HBox(12);
        topInputRow.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(manualPathField, Priority.ALWAYS);
        topInputRow.getChildren().addAll(manualPathField, browseButton);

        VBox topSection = new VBox(6, pathLabel, topInputRow);

        // The list actions are stacked beside the list, while Browse sits next to the path field.
        VBox listButtonsBox = new VBox(8, addFolderButton, findButton, removeManualFileButton);
        listButtonsBox.setAlignment(Pos.TOP_LEFT);

        HBox bottomListRow = new HBox(12);
        bottomListRow.setAlignment(Pos.TOP_LEFT);
        HBox.setHgrow(manualListView, Priority.ALWAYS);
        bottomListRow.getChildren().addAll(manualListView, listButtonsBox);

        VBox bottomSection = new VBox(6, manualFilesHeaderLabel, bottomListRow);

        VBox contentRow = new VBox(12, topSection, bottomSection);
        contentRow.setStyle("-fx-background-color: transparent;");
        return contentRow;
    }

    /**
     * Lets the user pick a folder, then walks its whole tree for PST/OST files on a daemon thread
     * while a small window shows progress and offers Stop. Found files are appended to manualItems
     * as they are discovered, so a stopped scan keeps whatever it had already found. The method
     * returns once the scan window is shown.
     */
    private void browseFolderManually() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Select Folder Containing PST/OST Files");
        if (lastVisitedDirectory != null && lastVisitedDirectory.exists()) {
            chooser.setInitialDirectory(lastVisitedDirectory);
        }
        File folder = chooser.showDialog(dialog);
        // A dismissed chooser returns null. In that case nothing changes and the remembered folder
        // is kept.
        if (folder == null || !folder.isDirectory()) return;

        // Remembers the chosen folder itself. browseManually, by contrast, remembers the parent of
        // its first file.
        lastVisitedDirectory = folder;

        boolean isSingleFileMode = singleFileRadio.isSelected();
        List<String> existingPaths = new ArrayList<>();
        // In single-file mode the list is emptied and no existing paths are recorded. Otherwise
        // the current paths are lowercased so the scan can do a case-insensitive duplicate test
        // with a plain contains.
        if (isSingleFileMode) {
            manualItems.clear();
        } else {
            for (File f : manualItems) {
                if (f != null) existingPaths.add(f.getAbsolutePath().toLowerCase());
            }
        }

        // Show a modal "Scanning..." stage with a Stop button.
        Stage scanStage = new Stage();
        // Window-modal to this dialog, so the main dialog cannot be used during the scan. The
        // transparent style and scene fill let the rounded, shadowed card appear on its own.
        scanStage.initOwner(dialog);
        scanStage.initModality(Modality.WINDOW_MODAL);
        scanStage.initStyle(StageStyle.TRANSPARENT);
        scanStage.setResizable(false);

        Label lblScanTitle = new Label("Scanning Folder");
        lblScanTitle.setStyle("-fx-font-size: 14px;-fx-font-weight: 700;-fx-text-fill: " + TEXT_PRIMARY + ";");

        Label lblScanStatus = new Label("Scanning: " + folder.getAbsolutePath());
        lblScanStatus.setWrapText(true);
        lblScanStatus.setTextAlignment(TextAlignment.CENTER);
        lblScanStatus.setAlignment(Pos.CENTER);
        lblScanStatus.setMaxWidth(340);
        lblScanStatus.setStyle("-fx-font-size: 12px;-fx-text-fill: " + TEXT_SECONDARY + ";");

        Label lblFoundCount = new Label("PST/OST files found: 0");
        lblFoundCount.setStyle("-fx-font-size: 12px;-fx-font-weight: 600;-fx-text-fill: " + PRIMARY + ";");

        Label lblFolderCount = new Label("Folders scanned: 0");
        lblFolderCount.setStyle("-fx-font-size: 11.5px;-fx-text-fill: " + TEXT_SECONDARY + ";");

        ProgressIndicator scanPi = new ProgressIndicator();
        scanPi.setPrefSize(40, 40);

        Button btnScanStop = new Button("Stop");
        btnScanStop.setPrefWidth(90);
        btnScanStop.setPrefHeight(32);
        btnScanStop.setStyle(
                "-fx-background-color: #EF4444;" +
                "-fx-text-fill: white;" +
                "-fx-font-weight: 600;" +
                "-fx-font-size: 12.5px;" +
                "-fx-cursor: hand;" +
                "-fx-background-radius: 6;"
        );

        VBox scanVbox = new VBox(12, lblScanTitle, scanPi, lblScanStatus, lblFoundCount, lblFolderCount, btnScanStop);
        scanVbox.setAlignment(Pos.CENTER);
        scanVbox.setPadding(new Insets(28));
        scanVbox.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-background-radius: 8;" +
                "-fx-border-radius: 8;"
        );

        DropShadow scanShadow = new DropShadow();
        scanShadow.setColor(Color.rgb(0, 0, 0, 0.15));
        scanShadow.setRadius(20);
        scanShadow.setOffsetY(4);
        scanVbox.setEffect(scanShadow);

        StackPane scanWrapper = new StackPane(scanVbox);
        scanWrapper.setStyle("-fx-background-color: transparent;");
        scanWrapper.setPadding(new Insets(20));

        Scene scanScene = new Scene(scanWrapper, 420, 300);
        scanScene.setFill(Color.TRANSPARENT);
        scanStage.setScene(scanScene);

        // The worker receives the labels and existingPaths. It touches the labels only through
        // Platform.runLater inside the scan.
        Task<List<File>> scanTask = new Task<>() {
            @Override
            protected List<File> call() throws Exception {
                List<File> found = new ArrayList<>();
                scanFolderForPstOstFiles(folder, found, this, lblScanStatus, lblFoundCount,
                        lblFolderCount, existingPaths);
                return found;
            }
        };

        // cancel(true) marks the task cancelled and interrupts its thread. The scan loop polls
        // isCancelled before each folder and each entry, so it stops at its next check.
        btnScanStop.setOnAction(e -> {
            lblScanStatus.setText("Stopping scan...");
            btnScanStop.setDisable(true);
            scanTask.cancel(true);
        });

        // If nothing new was found, the user is warned, though the list may still hold earlier
        // entries. Otherwise the current selection gets a health check; the scan selects the first
        // item if the list started empty.
        scanTask.setOnSucceeded(e -> {
            scanStage.close();
            List<File> foundFiles = scanTask.getValue();
            if (foundFiles == null || foundFiles.isEmpty()) {
                setBusy(false, "No PST/OST files found in the selected folder.");
                showWarning("No PST or OST files were found in:\n" + folder.getAbsolutePath()
                        + "\n\nPlease select a folder that contains PST or OST files.");
                return;
            }
            setBusy(false, "Files added successfully.");
            File selected = manualListView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                updateManualStatus(selected);
            }
        });

        // Files added before Stop remain in the list, and the current selection is rechecked.
        scanTask.setOnCancelled(e -> {
            scanStage.close();
            setBusy(false, "Folder scan was stopped by user.");
            File selected = manualListView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                updateManualStatus(selected);
            }
        });

        // A failure closes the scan window and warns only when the task holds an exception.
        scanTask.setOnFailed(e -> {
            scanStage.close();
            setBusy(false, "Folder scan failed.");
            Throwable ex = scanTask.getException();
            if (ex != null) {
                showWarning("Folder scan failed: " + ex.getMessage());
            }
        });

        // show() does not block, so the callbacks above are what close this window.
        scanStage.show();

        // A daemon thread, so an unfinished scan does not keep the JVM alive after the application
        // exits.
        Thread scanThread = new Thread(scanTask, "FolderScanner-PST-OST");
        scanThread.setDaemon(true);
        scanThread.start();
    }

    /**
     * Iterative depth-first scan of a folder. Adds every PST/OST file found into
     * {@code collector}, directly into the manualItems ObservableList on the FX thread,
     * and updates progress labels with a soft throttle.
     */
    private void scanFolderForPstOstFiles(File root, List<File> collector, Task<?> task,
                                          Label lblScanStatus, Label lblFoundCount,
                                          Label lblFolderCount, List<String> existingPaths) {
        // An explicit stack replaces recursion, so deep trees do not grow the call stack.
        // Subfolders pushed last are popped first, so traversal runs depth-first in reverse
        // listFiles order.
        Deque<File> stack = new ArrayDeque<>();
        stack.push(root);

        // Folders visited, including the root and any folder whose listing then fails.
        int[] folderCount = {0};
        // Progress labels refresh at most once per 80 ms, checked after each folder. Because
        // lastUiUpdateMillis starts at 0, the first folder always posts an update. Example: after
        // a post at 1000 ms, a folder finishing at 1040 posts nothing and one finishing at 1085
        // posts again.
        final long UI_THROTTLE_MS = 80;
        long lastUiUpdateMillis = 0;

        while (!stack.isEmpty() && !task.isCancelled()) {
            File current = stack.pop();
            // Skips anything that is no longer a directory when popped, such as a folder removed
            // during the scan.
            if (current == null || !current.isDirectory()) continue;

            folderCount[0]++;
            File[] children;
            // Unreadable folders are skipped silently. A SecurityException is swallowed, and a
            // null from listFiles is treated the same way.
            try {
                children = current.listFiles();
            } catch (SecurityException ignored) {
                continue;
            }
            if (children == null) continue;

            for (File child : children) {
                if (task.isCancelled()) break;
                if (child == null) continue;

                // Subfolders are pushed without any name filter, so the whole tree below the root
                // is walked.
                if (child.isDirectory()) {
                    stack.push(child);
                    continue;
                }
                // Entries that are neither a directory nor a regular file are ignored.
                if (!child.isFile()) continue;

                // The extension test uses the ENGLISH locale so it does not depend on
                // locale-specific lowercasing. A kind is accepted only if its AllData flag is on.
                String nameLower = child.getName().toLowerCase(Locale.ENGLISH);
                boolean isPst = AllData.isPstEnabled() && nameLower.endsWith(".pst");
                boolean isOst = AllData.isOstEnabled() && nameLower.endsWith(".ost");
                if (!isPst && !isOst) continue;

                // The duplicate key is the absolute path lowercased in the default locale, the
                // same way browseFolderManually built existingPaths. Adding it here also stops the
                // same file being collected twice in one scan.
                String pathLower = child.getAbsolutePath().toLowerCase();
                if (existingPaths.contains(pathLower)) continue;
                existingPaths.add(pathLower);

                collector.add(child);

                // manualItems is changed only on the FX thread. The first file into an empty list
                // is selected and mirrored into the path field, and the selection listener then
                // starts its health check.
                Platform.runLater(() -> {
                    manualItems.add(child);
                    if (manualItems.size() == 1) {
                        manualListView.getSelectionModel().select(0);
                        manualPathField.setText(child.getAbsolutePath());
                    }
                });
            }

            long now = System.currentTimeMillis();
            if (now - lastUiUpdateMillis >= UI_THROTTLE_MS) {
                lastUiUpdateMillis = now;
                // The counts are copied into locals so the posted lambda shows this moment's
                // values, not later ones.
                int foundSoFar = collector.size();
                int scannedSoFar = folderCount[0];
                String currentDir = current.getAbsolutePath();
                Platform.runLater(() -> {
                    lblScanStatus.setText("Scanning: " + currentDir);
                    lblFoundCount.setText("PST/OST files found: " + foundSoFar);
                    lblFolderCount.setText("Folders scanned: " + scannedSoFar);
                });
            }
        }

        // A final post after the loop shows exact totals, because the throttle may have skipped
        // the last folder's update. It also runs when the scan was stopped.
        int finalFound = collector.size();
        int finalScanned = folderCount[0];
        Platform.runLater(() -> {
            lblFoundCount.setText("PST/OST files found: " + finalFound);
            lblFolderCount.setText("Folders scanned: " + finalScanned);
        });
    }

    private Button createSideButton(String text, boolean danger) {
        Button btn = new Button(text);
        styleSideButton(btn, danger);
        return btn;
    }

    /**
     * Hover restyles the button only while it is enabled, but exit always restores the normal
     * style, so a disabled Remove button never shows the hover fill.
     */
    private void styleSideButton(Button btn, boolean danger) {
        btn.setPrefWidth(95);
        btn.setPrefHeight(30);
        btn.setStyle(sideButtonStyle(false, danger));
        btn.setOnMouseEntered(e -> {
            if (!btn.isDisabled()) btn.setStyle(sideButtonStyle(true, danger));
        });
        btn.setOnMouseExited(e -> btn.setStyle(sideButtonStyle(false, danger)));
    }

    // ------------------------------------------------------------------ //
    //  Bottom Actions
    // ------------------------------------------------------------------ //
    private HBox buildBottomBar() {
        // The spinner starts hidden and unmanaged until setBusy(true), so the status text begins
        // at the left edge.
        progressIndicator.setVisible(false);
        progressIndicator.setManaged(false);
        progressIndicator.setPrefSize(16, 16);

        statusLabel.setStyle("-fx-font-size: 12px;-fx-text-fill: " + TEXT_SECONDARY + ";");

        HBox statusBar = new HBox(8, progressIndicator, statusLabel);
        statusBar.setAlignment(Pos.CENTER_LEFT);

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        repairButton.setPrefWidth(95);
        repairButton.setPrefHeight(32);
        repairButton.setStyle(primaryButtonStyle(false));
        repairButton.setOnMouseEntered(e -> repairButton.setStyle(primaryButtonStyle(true)));
        repairButton.setOnMouseExited(e -> repairButton.setStyle(primaryButtonStyle(false)));
        // Load validates the resolved files and hands them on through handleRepair.
        repairButton.setOnAction(e -> handleRepair());

        Button cancelButton = new Button("Cancel");
        cancelButton.setPrefWidth(95);
        cancelButton.setPrefHeight(32);
        cancelButton.setStyle(secondaryButtonStyle(false));
        cancelButton.setOnMouseEntered(e -> cancelButton.setStyle(secondaryButtonStyle(true)));
        cancelButton.setOnMouseExited(e -> cancelButton.setStyle(secondaryButtonStyle(false)));
        // Cancel closes the window without calling onOpenFiles, just like the title bar's close
        // button.
        cancelButton.setOnAction(e -> dialog.close());

        HBox actionsBox = new HBox(10, cancelButton, repairButton);
        actionsBox.setAlignment(Pos.CENTER_RIGHT);

        // The growing spacer pushes the action buttons to the right, while the status bar stays on
        // the left.
        HBox bottom = new HBox(10, statusBar, spacer, actionsBox);
        bottom.setAlignment(Pos.CENTER);
        bottom.setPadding(new Insets(12, 20, 14, 20));
        bottom.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BG_CARD + ";" +
                "-fx-border-width: 1 0 0 0;"
        );
        return bottom;
    }

    // ------------------------------------------------------------------ //
    //  Styles
    // ------------------------------------------------------------------ //
    private String primaryButtonStyle(boolean hover) {
        return "-fx-background-color: " + (hover ? PRIMARY_HOVER : PRIMARY) + ";" +
               "-fx-text-fill: white;" +
               "-fx-font-size: 13px;" +
               "-fx-font-weight: 600;" +
               "-fx-background-radius: 6;" +
               "-fx-cursor: hand;";
    }

    private String secondaryButtonStyle(boolean hover) {
        return "-fx-background-color: " + (hover ? BG_HOVER : BG_CARD) + ";" +
               "-fx-text-fill: " + TEXT_PRIMARY + ";" +
               "-fx-font-size: 13px;" +
               "-fx-font-weight: 500;" +
               "-fx-border-color: " + BORDER_STRONG + ";" +
               "-fx-border-width: 1;" +
               "-fx-border-radius: 6;" +
               "-fx-background-radius: 6;" +
               "-fx-cursor: hand;";
    }

    /**
     * Shorthand for the non-danger form of the two-argument overload.
     */
    private String sideButtonStyle(boolean hover) {
        return sideButtonStyle(hover, false);
    }

    /**
     * Danger buttons keep DANGER text and border in both states; hover changes only the
     * background. Example: hover true with danger true gives a DANGER_LIGHT fill, while hover
     * false gives BG_CARD for either kind.
     */
    private String sideButtonStyle(boolean hover, boolean danger) {
        String textColor  = danger  ? DANGER : TEXT_PRIMARY;
        String borderColor= danger  ? DANGER : BORDER_STRONG;
        String bgColor    = hover
                ? (danger ? DANGER_LIGHT : BG_HOVER)
                : BG_CARD;
        return "-fx-background-color: " + bgColor + ";" +
               "-fx-border-color: " + borderColor + ";" +
               "-fx-border-width: 1;" +
               "-fx-border-radius: 6;" +
               "-fx-background-radius: 6;" +
               "-fx-text-fill: " + textColor + ";" +
               "-fx-font-size: 12.5px;" +
               "-fx-font-weight: 500;" +
               "-fx-cursor: hand;";
    }

    /**
     * Attaches listeners that keep the status line, the path field, the Remove button and the
     * count header in step with the table, the list and manualItems.
     */
    private void wireEvents() {
        // Any change in the profile table's selection refreshes the path field and the status
        // line.
        profileTable.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> updateProfileSelectionStatus());
        // Remove is enabled exactly when something is selected. The path field follows the
        // selection, and a health check starts unless a batch add is running; in that case the add
        // task's success handler checks the final selection once.
        manualListView.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            removeManualFileButton.setDisable(newVal == null);
            if(newVal != null) {
                manualPathField.setText(newVal.getAbsolutePath());
                if (!isAddingFiles) {
                    updateManualStatus(newVal);
                }
            }
        });

        // Every change to manualItems, whether add, remove or clear, refreshes the count header.
        manualItems.addListener((ListChangeListener<Object>) c ->
            manualFilesHeaderLabel.setText("Outlook Data Files : " + manualItems.size())
        );
    }

    /**
     * Handles three cases by selection size. None clears the path and says so. One shows its path
     * and status text. More than one shows a count: for example, three rows give "3 PST files
     * selected".
     */
    private void updateProfileSelectionStatus() {
        ObservableList<OutlookProfileEntry> selectedItems = profileTable.getSelectionModel().getSelectedItems();
        if (selectedItems == null || selectedItems.isEmpty()) {
            mailboxPathField.clear();
            statusLabel.setText("No profile PST selected.");
            return;
        }

        if (selectedItems.size() == 1) {
            OutlookProfileEntry entry = selectedItems.get(0);
            mailboxPathField.setText(entry == null ? "" : entry.getFilePath());
            statusLabel.setText(entry == null ? "" : "Selected file status : " + entry.getStatusText());
            return;
        }

        mailboxPathField.setText(selectedItems.size() + " PST files selected");
        statusLabel.setText("Selected profile PST files : " + selectedItems.size());
    }

    /**
     * Lists configured profile files on a daemon thread and fills the table when done. The result
     * is dropped if the manual tab became active in the meantime. After filling, selection and
     * focus are cleared, so Load warns until the user picks a row.
     */
    private void loadProfilesAsync() {
        statusLabel.setText("");
        statusLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: " + TEXT_SECONDARY + ";");
        setBusy(true, "Listing configured profiles...");

        Task<List<OutlookProfileEntry>> task = new Task<>() {
            @Override protected List<OutlookProfileEntry> call() {
                return profileScanner.scanConfiguredProfiles();
            }
        };

        // Runs on the FX thread, so profileItems and the labels can be updated directly.
        task.setOnSucceeded(e -> {
            if (isManualMode) return; // Ignore background task if we already switched to manual tab
            profilesLoaded = true;
            List<OutlookProfileEntry> results = task.getValue();
            profileItems.setAll(results);
            totalFilesLabel.setText("Total Files : " + profileItems.size());
            if (!profileItems.isEmpty()) {
                mailboxPathField.clear();
                statusLabel.setText("Configured " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " files loaded successfully.");
                // Clearing is posted as a later FX task, so it runs after the table has taken the
                // new items; focus(-1) also removes the focused row.
                Platform.runLater(() -> {
                    profileTable.getSelectionModel().clearSelection();
                    profileTable.getFocusModel().focus(-1);
                });
                // setBusy receives the status text just written, so it only hides the spinner and
                // leaves the message unchanged.
                setBusy(false, statusLabel.getText());
            } else {
                mailboxPathField.clear();
                setBusy(false, "No configured " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " file found.");
                Platform.runLater(() -> {
                    profileTable.getSelectionModel().clearSelection();
                    profileTable.getFocusModel().focus(-1);
                    // When nothing is configured, the scanner is asked whether the client is
                    // installed, and a blocking notice is shown if it is not.
                    if(!profileScanner.isOutlookInstalled())
                        showOutlookNotInstalledDialog();
                });
            }
        });

        // A failure also counts as loaded, so the tab is not rescanned on later visits. The table
        // is emptied and the count reset.
        task.setOnFailed(e -> {
            if (isManualMode) return;
            profilesLoaded = true;
            profileItems.clear();
            totalFilesLabel.setText("Total Files : 0");
            setBusy(false, "Failed to list Outlook profile PST files.");
        });

        // A daemon thread, so a slow listing cannot hold the JVM open after the application exits.
        Thread thread = new Thread(task, "Outlook-Profile-Scanner");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Offers only the extensions whose AllData flag is on. Both flags give a combined filter plus
     * one filter per kind, OST alone gives the OST filter, and any other case, including both off,
     * gives the PST filter.
     */
    private void browseManually() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Choose Outlook Data File");
        boolean pst = AllData.isPstEnabled();
        boolean ost = AllData.isOstEnabled();
        if (pst && ost) {
            chooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("Outlook Data Files (*.pst, *.ost)", "*.pst", "*.ost"),
                    new FileChooser.ExtensionFilter("PST Files (*.pst)", "*.pst"),
                    new FileChooser.ExtensionFilter("OST Files (*.ost)", "*.ost")
            );
        } else if (ost) {
            chooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("OST Files (*.ost)", "*.ost")
            );
        } else {
            chooser.getExtensionFilters().addAll(
                    new FileChooser.ExtensionFilter("PST Files (*.pst)", "*.pst")
            );
        }
        if (lastVisitedDirectory != null && lastVisitedDirectory.exists()) {
            chooser.setInitialDirectory(lastVisitedDirectory);
        }
        // Multiple files can be chosen. A null or empty result means the chooser was dismissed.
        List<File> files = chooser.showOpenMultipleDialog(dialog);
        if (files == null || files.isEmpty()) return;
        // Remember the folder for the next open
        lastVisitedDirectory = files.get(0).getParentFile();

        // Chosen files go through the same batch-add path as Find, with its extension and
        // duplicate checks.
        processAndAddFilesAsync(files);
    }

    /**
     * Adds a batch of files to the manual list on a daemon thread, behind a modal progress card
     * with Stop. Non-files and files without an enabled extension are skipped without being
     * counted. Each accepted file shows "Adding file n of total", where total is the whole batch
     * size, so n can stop short of it: five files including one text file end at 4 of 5.
     */
    private void processAndAddFilesAsync(List<File> files) {
        if (files == null || files.isEmpty()) return;

        // The snapshot of current paths is taken on the FX thread before the worker starts. After
        // that, only the worker touches existingPaths.
        boolean isSingleFileMode = singleFileRadio.isSelected();
        List<String> existingPaths = new ArrayList<>();
        for (File f : manualItems) {
            if (f != null) existingPaths.add(f.getAbsolutePath());
        }

        // Set before the worker starts, so the selection listener skips health checks while items
        // arrive. Every task callback resets it.
        isAddingFiles = true;
        Stage progressStage = new Stage();
        progressStage.initOwner(dialog);
        progressStage.initModality(Modality.WINDOW_MODAL);

        Label lblTitle = new Label("Adding Files");
        lblTitle.setStyle("-fx-font-size: 14px;-fx-font-weight: 700;-fx-text-fill: " + TEXT_PRIMARY + ";");
        Label lblStatus = new Label("Preparing to add files...");
        lblStatus.setStyle("-fx-font-size: 12px;-fx-text-fill: " + TEXT_SECONDARY + ";");
        lblStatus.setWrapText(true);
        lblStatus.setTextAlignment(TextAlignment.CENTER);
        lblStatus.setAlignment(Pos.CENTER);
        lblStatus.setMaxWidth(340);

        ProgressIndicator pi = new ProgressIndicator();
        pi.setPrefSize(40, 40);

        Button btnStop = new Button("Stop");
        btnStop.setPrefWidth(90);
        btnStop.setPrefHeight(32);
        btnStop.setStyle(
                "-fx-background-color: #EF4444;" +
                "-fx-text-fill: white;" +
                "-fx-font-weight: 600;" +
                "-fx-font-size: 12.5px;" +
                "-fx-cursor: hand;" +
                "-fx-background-radius: 6;"
        );

        VBox vbox = new VBox(14, lblTitle, pi, lblStatus, btnStop);
        vbox.setAlignment(Pos.CENTER);
        vbox.setPadding(new Insets(28));
        vbox.setStyle(
                "-fx-background-color: " + BG_CARD + ";" +
                "-fx-border-color: " + BORDER_STRONG + ";" +
                "-fx-border-width: 1;" +
                "-fx-background-radius: 8;" +
                "-fx-border-radius: 8;"
        );

        DropShadow shadow = new DropShadow();
        shadow.setColor(Color.rgb(0, 0, 0, 0.15));
        shadow.setRadius(20);
        shadow.setOffsetY(4);
        vbox.setEffect(shadow);

        StackPane wrapper = new StackPane(vbox);
        wrapper.setStyle("-fx-background-color: transparent;");
        wrapper.setPadding(new Insets(20));

        Scene progressScene = new Scene(wrapper, 400, 240);
        progressScene.setFill(Color.TRANSPARENT);
        // initStyle must be called before the stage is first shown, which happens only at
        // progressStage.show() below.
        progressStage.initStyle(StageStyle.TRANSPARENT);
        progressStage.setScene(progressScene);

        Task<Void> task = new Task<>() {
            @Override
            protected Void call() throws Exception {
                // The clear is queued before any add, and runLater runs tasks in order, so the
                // list empties before the new files appear.
                if (isSingleFileMode) {
                    Platform.runLater(manualItems::clear);
                    existingPaths.clear();
                }

                int total = files.size();
                int current = 0;

                for (File file : files) {
                    if (isCancelled()) break;
                    if (file == null || !file.isFile()) continue;
                    String nameLower = file.getName().toLowerCase();
                    boolean isPst = AllData.isPstEnabled() && nameLower.endsWith(".pst");
                    boolean isOst = AllData.isOstEnabled() && nameLower.endsWith(".ost");
                    if (!isPst && !isOst) continue;

                    current++;
                    final int count = current;
                    final String fileName = file.getName();
                    Platform.runLater(() -> lblStatus.setText("Adding file " + count + " of " + total + "\n" + fileName));

                    // Matches case-insensitively against the current entries and the files already
                    // accepted in this batch, so a file repeated in the batch is added once.
                    boolean exists = existingPaths.stream().anyMatch(path -> path.equalsIgnoreCase(file.getAbsolutePath()));
                    if (!exists) {
                        try {
                            // A 150 ms pause per new file paces the progress display. An interrupt
                            // from Stop ends the loop, and any other interrupt only cuts the pause
                            // short.
                            Thread.sleep(150);
                        } catch (InterruptedException ex) {
                            if (isCancelled()) break;
                        }

                        existingPaths.add(file.getAbsolutePath());
                        // The add is posted to the FX thread. The first file into an empty list is
                        // selected and shown in the path field, but its health check waits because
                        // isAddingFiles is still true.
                        Platform.runLater(() -> {
                            manualItems.add(file);
                            if (manualItems.size() == 1) {
                                manualListView.getSelectionModel().select(0);
                                manualPathField.setText(file.getAbsolutePath());
                            }
                        });
                    }
                }
                return null;
            }
        };

        // cancel(true) marks the task cancelled and interrupts a pending sleep. The loop checks
        // isCancelled before each file.
        btnStop.setOnAction(e -> {
            lblStatus.setText("Stopping... please wait.");
            btnStop.setDisable(true);
            task.cancel(true);
        });

        // After a normal finish, the final selection gets its single health check, since the
        // listener skipped checks during the batch.
        task.setOnSucceeded(e -> {
            isAddingFiles = false;
            progressStage.close();
            setBusy(false, "Files added successfully.");
            File selected = manualListView.getSelectionModel().getSelectedItem();
            if (selected != null) {
                updateManualStatus(selected);
            }
        });

        // Files added before Stop stay in the list, and no health check is run here.
        task.setOnCancelled(e -> {
            isAddingFiles = false;
            progressStage.close();
            setBusy(false, "File addition was stopped by user.");
        });

        task.setOnFailed(e -> {
            isAddingFiles = false;
            progressStage.close();
            setBusy(false, "Error occurred while adding files.");
            Throwable exception = task.getException();
            if (exception != null) {
                exception.printStackTrace();
                String errorMsg = exception.getMessage();
                // Falls back to the exception's simple class name when it has no message.
                showWarning("Process failed: " + (errorMsg == null ? exception.getClass().getSimpleName() : errorMsg));
            } else {
                showWarning("Failed to process selected files.");
            }
        });

        // show() does not block, so this method returns while the worker runs.
        progressStage.show();
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Builds and shows a separate borderless, application-modal notice with its own title bar,
     * blocking until OK or × closes it. The local stage called dialog shadows the field, so the
     * close handlers here close only this notice, and no owner is set on it.
     */
    private void showOutlookNotInstalledDialog() {
        Stage dialog = new Stage();
        dialog.initStyle(StageStyle.TRANSPARENT);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setResizable(false);

        // ── Custom title bar ──
        Label windowTitle = new Label(AllData.messageboxtitle);
        windowTitle.setStyle("-fx-font-size:13px; -fx-text-fill:white; -fx-font-weight:bold;");
        // The title label grows to fill the bar, keeping the close button pinned to the right.
        HBox.setHgrow(windowTitle, Priority.ALWAYS);
        windowTitle.setMaxWidth(Double.MAX_VALUE);

        Button titleCloseBtn = new Button("×");
        titleCloseBtn.setPrefSize(40, 32);
        titleCloseBtn.setMinSize(40, 32);
        titleCloseBtn.setMaxSize(40, 32);
        titleCloseBtn.setFocusTraversable(false);
        titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;");
        titleCloseBtn.setOnMouseEntered(e -> titleCloseBtn.setStyle("-fx-background-color:#c42b1c;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnMouseExited(e -> titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnAction(e -> dialog.close());

        BorderPane titleBar = new BorderPane();
        titleBar.setPrefHeight(32);
        titleBar.setMinHeight(32);
        titleBar.setMaxHeight(32);
        titleBar.setPadding(new Insets(0, 0, 0, 12));
        titleBar.setLeft(windowTitle);
        titleBar.setRight(titleCloseBtn);
        titleBar.setStyle("-fx-background-color:#0078d7;-fx-border-color:white;-fx-border-width:0 0 1 0;");
        BorderPane.setAlignment(windowTitle, Pos.CENTER_LEFT);

        // ── Icon + heading ──
        Label iconLabel = new Label("⚠");
        iconLabel.setStyle("-fx-font-size:28px; -fx-text-fill:#ffb900;");

        Label titleLabel = new Label("Outlook Not Detected");
        titleLabel.setStyle("-fx-font-size:17px;-fx-font-weight:bold;-fx-text-fill:white;");

        HBox headingBox = new HBox(10, iconLabel, titleLabel);
        headingBox.setAlignment(Pos.CENTER_LEFT);

        Label msgLabel = new Label("Microsoft Outlook Classic is not installed on this system.\nPlease install Outlook to use this feature.");
        msgLabel.setWrapText(true);
        msgLabel.setMaxWidth(340);
        msgLabel.setStyle("-fx-font-size:12px; -fx-text-fill:#c0c0d0;");

        // ── OK Button ──
        Button okBtn = new Button("OK");
        okBtn.setPrefSize(80, 34);
        // Set as the default button, so pressing Enter also closes the notice.
        okBtn.setDefaultButton(true);
        okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;");
        okBtn.setOnMouseEntered(e -> okBtn.setStyle("-fx-background-color:#005fa3;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnMouseExited(e -> okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnAction(e -> dialog.close());
        HBox btnBox = new HBox(okBtn);
        btnBox.setAlignment(Pos.CENTER_RIGHT);

        VBox content = new VBox(14, headingBox, msgLabel, btnBox);
        content.setPadding(new Insets(22));
        content.setPrefWidth(420);
        content.setStyle("-fx-background-color:#1e1e2e;");

        BorderPane root = new BorderPane();
        root.setTop(titleBar);
        root.setCenter(content);
        // The rounded corners and drop shadow show because the stage is TRANSPARENT and the scene
        // fill below is transparent.
        root.setStyle("-fx-background-color:#1e1e2e;-fx-background-radius:10;-fx-border-color:#0078d7;-fx-border-radius:10;-fx-border-width:2;-fx-effect:dropshadow(gaussian,rgba(0,0,0,0.35),18,0,0,4);");

        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);
        dialog.setScene(scene);
        dialog.centerOnScreen();
        dialog.showAndWait();
    }

    /**
     * Removes the selected file and keeps the user's place in the list. The next selection is the
     * item that moved into the removed slot, or the new last item. Example: removing index 2 of 3
     * leaves two items and selects index 1.
     */
    private void removeSelectedManualFile() {
        File selected = manualListView.getSelectionModel().getSelectedItem();
        if (selected == null) {
            showWarning("Please select PST/OST file to remove.");
            return;
        }
        int selectedIndex = manualListView.getSelectionModel().getSelectedIndex();
        // remove(Object) deletes the first File equal to the selection.
        manualItems.remove(selected);
        if (manualItems.isEmpty()) {
            // Dropping currentCheckTask makes any check still running ignore its result, so no
            // stale status appears once the list is empty.
            currentCheckTask = null;
            manualPathField.clear();
            statusLabel.setText("");
            statusLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: " + TEXT_SECONDARY + ";");
            removeManualFileButton.setDisable(true);
            return;
        }
        // Clamping to the new last index covers removal of the final item.
        int nextIndex = Math.min(selectedIndex, manualItems.size() - 1);
        manualListView.getSelectionModel().select(nextIndex);
        File nextFile = manualListView.getSelectionModel().getSelectedItem();
        if (nextFile != null) {
            manualPathField.setText(nextFile.getAbsolutePath());
            updateManualStatus(nextFile);
        }
    }

    /**
     * Delegates to DrivePstFinderDialog, owned by this window. Whatever files it returns go
     * through the same batch-add path as Browse.
     */
    private void openFindDialog() {
        DrivePstFinderDialog findDialog = new DrivePstFinderDialog(dialog, files -> {
            if (files != null && !files.isEmpty()) {
                processAndAddFilesAsync(files);
            }
        });
        findDialog.showDialog();
    }

    /**
     * Runs a health check for one file on a daemon thread and shows the result as a coloured badge
     * in the status line. Each call replaces currentCheckTask, and both callbacks return early if
     * their task is no longer current, so fast selection changes cannot leave an older file's
     * result showing. Earlier tasks are not cancelled; they finish without effect.
     */
    private void updateManualStatus(File file) {
        if (file == null) {
            currentCheckTask = null;
            statusLabel.setText("");
            return;
        }
        statusLabel.setText("Checking health status...");
        statusLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: " + TEXT_SECONDARY + ";");
        Task<OutlookPstHealthStatus> checkTask = new Task<>() {
            @Override
            protected OutlookPstHealthStatus call() throws Exception {
                return AsposePstHealthChecker.check(file);
            }
        };
        // Assigned on the FX thread before the thread starts, so the callbacks, which also run on
        // the FX thread, always see it set.
        currentCheckTask = checkTask;
        checkTask.setOnSucceeded(e -> {
            if (checkTask != currentCheckTask) return;
            OutlookPstHealthStatus status = checkTask.getValue();
            // CORRUPTED, HEALTHY and IN_USE_BY_OUTLOOK each get a filled pill style; any other
            // status gets plain text.
            if (status == OutlookPstHealthStatus.CORRUPTED) {
                statusLabel.setStyle("-fx-background-color: #EF4444;" +
                "-fx-text-fill: white;" +
                "-fx-padding: 4 10 4 10;" +
                "-fx-background-radius: 12;" +
                "-fx-font-size: 11.5px;" +
                "-fx-font-weight: 600;");
            } else if (status == OutlookPstHealthStatus.HEALTHY) {
                statusLabel.setStyle("-fx-background-color: #10B981;" +
                "-fx-text-fill: white;" +
                "-fx-padding: 4 10 4 10;" +
                "-fx-background-radius: 12;" +
                "-fx-font-size: 11.5px;" +
                "-fx-font-weight: 600;");
            } else if (status == OutlookPstHealthStatus.IN_USE_BY_OUTLOOK) {
                statusLabel.setStyle("-fx-background-color: #83c8f2;" +
                "-fx-text-fill: white;" +
                "-fx-padding: 4 10 4 10;" +
                "-fx-background-radius: 12;" +
                "-fx-font-size: 11.5px;" +
                "-fx-font-weight: 600;");
            } else {
                statusLabel.setStyle("-fx-font-size: 12px;" +
                "-fx-text-fill: " + TEXT_PRIMARY + ";");
            }
            statusLabel.setText(status.getDisplayText());
        });

        // A failed check reports an error only if it is still the current check.
        checkTask.setOnFailed(e -> {
            if (checkTask != currentCheckTask) return;
            statusLabel.setText("Failed to check file status");
            statusLabel.setStyle("-fx-font-size: 12px; -fx-text-fill: " + DANGER + ";");
        });

        // A daemon thread, so a slow check does not keep the JVM alive after the application
        // exits.
        Thread thread = new Thread(checkTask);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Validates every resolved file before handing any over. A missing or non-file entry, or one
     * whose extension is not enabled, aborts with a warning and leaves the dialog open. Only when
     * all files pass does onOpenFiles receive the list and the window close, so the consumer runs
     * before showAndWait returns.
     */
    private void handleRepair() {
        List<File> selectedFiles = resolveSelectedFiles();
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            showWarning("Please select " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " file first.");
            return;
        }
        for (File f : selectedFiles) {
            if (f == null || !f.exists() || !f.isFile()) {
                showWarning("One or more selected " + (AllData.isPstEnabled() && AllData.isOstEnabled() ? "PST/OST" : (AllData.isPstEnabled() ? "PST" : "OST")) + " files do not exist.");
                return;
            }
            // The same extension gate applied when adding. It is rechecked here because the
            // path-field fallback and profile entries never passed through it.
            String name = f.getName().toLowerCase();
            boolean isPst = AllData.isPstEnabled() && name.endsWith(".pst");
            boolean isOst = AllData.isOstEnabled() && name.endsWith(".ost");
            if (!isPst && !isOst) {
                showWarning(AllData.isPstEnabled() && AllData.isOstEnabled() ? "Only PST and OST files are supported." : (AllData.isPstEnabled() ? "Only PST files are supported." : "Only OST files are supported."));
                return;
            }
        }
        
        if (onOpenFiles != null) {
            onOpenFiles.accept(selectedFiles);
        }
        dialog.close();
    }

    /**
     * In manual mode, Load takes every file in the list, not only the selected one; the path field
     * is used only when the list is empty. In profile mode, only the selected rows count,
     * converted by entry.toFile() with null results dropped. An empty result makes handleRepair
     * warn.
     */
    private List<File> resolveSelectedFiles() {
        if (isManualMode) {
            if (!manualItems.isEmpty()) {
                // Copies the list, so later changes to manualItems cannot alter what is passed to
                // the consumer.
                return new ArrayList<>(manualItems);
            }
            String path = manualPathField.getText() == null ? "" : manualPathField.getText().trim();
            if (!path.isEmpty()) {
                return Collections.singletonList(new File(path));
            }
            return Collections.emptyList();
        }

        ObservableList<OutlookProfileEntry> selectedEntries = profileTable.getSelectionModel().getSelectedItems();
        if (selectedEntries == null || selectedEntries.isEmpty()) {
            return Collections.emptyList();
        }

        List<File> selectedFiles = new ArrayList<>();
        for (OutlookProfileEntry entry : selectedEntries) {
            if (entry == null) continue;
            File file = entry.toFile();
            if (file != null) {
                selectedFiles.add(file);
            }
        }
        return selectedFiles;
    }

    /**
     * Toggles the spinner and replaces the status text; a null message clears it. Only visibility
     * and text change, and the status label keeps the style it last had.
     */
    private void setBusy(boolean busy, String message) {
        progressIndicator.setVisible(busy);
        progressIndicator.setManaged(busy);
        statusLabel.setText(message == null ? "" : message);
    }

    /**
     * Every warning goes through StyledMessageDialog with this window as owner and a fixed
     * Validation title and heading.
     */
    private void showWarning(String message) {
        StyledMessageDialog.showSimpleWarning(dialog, "Validation", "Validation Warning", message);
    }
}
