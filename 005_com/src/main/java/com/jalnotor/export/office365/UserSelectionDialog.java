/*
 * Builds the modal JavaFX dialogs of an Office 365 export flow: picking tenant users, confirming
 * PST entries, and mapping each PST TreeItem to one or more target mailboxes, with an optional CSV
 * file that narrows which mailboxes can be picked. Each public show method builds its own
 * undecorated, transparent Stage, blocks in showAndWait, and returns what its main button
 * confirmed as an Optional. That Optional is empty when the window is closed or the confirmed list
 * is empty. Table rows are small property-based models whose properties are bound both ways to
 * reusable checkbox cells. A static registry maps PST TreeItems to filesystem paths for the source
 * tooltips, and the xOffset/yOffset pair is shared by every dialog's drag-to-move handlers.
 */
package com.jalnotor.export.office365;

import com.jalnotor.save.StyledMessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * Each show call builds fresh controls and models, so the only state kept between calls on one
 * instance is the drag offset pair; the path registry is static and shared by all instances.
 */
public class UserSelectionDialog {

    // Brand Colors & Fonts
    private static final String BRAND_BLUE       = "#1c4586";
    private static final String PRIMARY_BTN      = "#2f80ed";
    private static final String HIGHLIGHT_BG     = "#f4f8ff";
    private static final String SUCCESS_GREEN    = "#27ae60";
    private static final String DANGER_RED       = "#d63031";
    private static final String TEXT_DARK        = "#2d3436";
    private static final String TEXT_MUTE        = "#555555";
    private static final String BORDER_LIGHT     = "#e3e8ee";
    /**
     * A full CSS declaration with its trailing semicolon, so style strings can start with it and
     * append further properties directly.
     */
    private static final String FONT_FAMILY      = "-fx-font-family: 'Segoe UI', Helvetica, Arial, sans-serif;";

    /**
     * Drag anchor: the mouse position inside the scene when a press starts. The drag handler
     * subtracts it from the screen position so the window follows the cursor without jumping.
     * Every dialog opened by this instance writes it again on each press.
     */
    private double xOffset = 0;
    private double yOffset = 0;

    public boolean isSharedMailbox = false;

    /**
     * Registry mapping every TreeItem to its real filesystem path.
     * Used by the mapping dialogs to show the correct tooltip path.
     */
    private static final Map<TreeItem<String>, String> PST_PATH_REGISTRY = new HashMap<>();

    /** Register the real filesystem path for a PST TreeItem. */
    public static void registerPstPath(TreeItem<String> item, String path) {
        // Null items, null paths and blank paths are ignored, so a blank registration never hides
        // the entry's own sourcePath fallback; registering the same item twice keeps the later
        // path.
        if (item != null && path != null && !path.isBlank()) {
            PST_PATH_REGISTRY.put(item, path);
        }
    }

    /** Clear the registry. */
    public static void clearPstPaths() {
        // Entries stay until this is called because the map is static; once it is cleared, the
        // tooltip cells fall back to the row's sourcePath or its display name.
        PST_PATH_REGISTRY.clear();
    }

    /**
     * Returns the rounded-checkbox rules as a data URL, so the stylesheet can be attached without
     * any CSS file on the classpath.
     */
    private String getModernCheckboxCssUrl() {
        try {
            String customCss =
                ".rounded-checkbox .box { " +
                "    -fx-background-radius: 50%; " +
                "    -fx-border-radius: 50%; " +
                "    -fx-border-color: #cbd5e1; " +
                "    -fx-background-color: #ffffff; " +
                "    -fx-min-width: 16px; " +
                "    -fx-max-width: 16px; " +
                "    -fx-min-height: 16px; " +
                "    -fx-max-height: 16px; " +
                "} " +
                ".rounded-checkbox:selected .box { " +
                "    -fx-background-color: " + PRIMARY_BTN + "; " +
                "    -fx-border-color: " + PRIMARY_BTN + "; " +
                "} " +
                ".rounded-checkbox:selected .mark { " +
                "    -fx-background-color: white; " +
                "    -fx-padding: 3px; " +
                "} " +
                ".rounded-checkbox:disabled { " +
                "    -fx-opacity: 0.85; " +
                "}";
            // URLEncoder produces form encoding, which turns spaces into '+'. Data URLs only
            // decode percent escapes, so each '+' is rewritten as %20 to keep the spaces in the
            // CSS. A literal '+' would already have become %2B, so only spaces are affected by
            // this replace.
            return "data:text/css;charset=utf-8," + URLEncoder.encode(customCss, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            // An empty string signals failure; both callers test for it and then skip the extra
            // stylesheet, which leaves the default checkbox look.
            return "";
        }
    }

    private void applyModernCheckboxStyles(Scene scene) {
        String url = getModernCheckboxCssUrl();
        if (!url.isEmpty()) {
            // Added at scene level so every checkbox in the dialog that carries the
            // rounded-checkbox class picks up the rules, including those in table cells and column
            // headers.
            scene.getStylesheets().add(url);
        }
    }

    // ── Models ────────────────────────────────────────────────────────────────

    public static class UserEntry {
        /**
         * Starts true, but the constructor always sets it from the mailbox status.
         */
        private final BooleanProperty selected = new SimpleBooleanProperty(true);
        private final StringProperty name = new SimpleStringProperty();
        private final StringProperty userId = new SimpleStringProperty();
        private final StringProperty mailbox = new SimpleStringProperty("Mailbox");
        /**
         * Holds 'Allowed' or 'Not Allowed'. The Status column shows it, and the filter radio
         * buttons in showUserList compare against these exact words, ignoring case.
         */
        private final StringProperty validation = new SimpleStringProperty();

        public UserEntry(Office365GraphClient.GraphUser user) {
            String email = user.upn;
            String local = email.contains("@") ? email.substring(0, email.indexOf("@")) : email;
            name.set(local.substring(0, 1).toUpperCase() + local.substring(1));
            userId.set(email);
            if (user.isSharedMailbox) {
                mailbox.set("Shared Mailbox");
                validation.set("Allowed");
                selected.set(true);
            } else if (user.isLicensed) {
                mailbox.set("User Mailbox");
                validation.set("Allowed");
                selected.set(true);
            } else {
                mailbox.set("Unknown");
                validation.set("Not Allowed");
                selected.set(false);
            }
        }
        public BooleanProperty selectedProperty() { return selected; }
        public boolean isSelected() { return selected.get(); }
        public void setSelected(boolean v) { selected.set(v); }
        public StringProperty nameProperty() { return name; }
        public String getName() { return name.get(); }
        public StringProperty userIdProperty() { return userId; }
        public String getUserId() { return userId.get(); }
        public StringProperty mailboxProperty() { return mailbox; }
        public StringProperty validationProperty() { return validation; }
    }

    /**
     * A plain result pair handed back to callers: one PST TreeItem and the UPNs of the mailboxes
     * it goes to. The dialogs pass a fresh ArrayList copy, so later edits to a table row do not
     * reach it.
     */
    public static class Mapping {
        public final TreeItem<String> pst;
        public final List<String> targetMailboxes;
        public Mapping(TreeItem<String> pst, List<String> targetMailboxes) {
            this.pst = pst;
            this.targetMailboxes = targetMailboxes;
        }
    }

    /** Mapping entry supporting individual selection and multi-user targets. */
    public static class MappingEntry {
        private final BooleanProperty selected = new SimpleBooleanProperty(true);
        private final ObjectProperty<TreeItem<String>> pst = new SimpleObjectProperty<>();
        private final StringProperty pstName = new SimpleStringProperty();
        /**
         * Observable, so the target cell can repaint its button whenever the dropdown's Apply or
         * the CSV toggle rewrites this list.
         */
        private final ObservableList<String> targetMailboxes = FXCollections.observableArrayList();
        private String sourcePath = ""; // absolute path for tooltip

        public MappingEntry(TreeItem<String> initialPst) {
            this.pst.set(initialPst);
            this.pstName.set(initialPst != null && initialPst.getValue() != null ? initialPst.getValue() : "Select PST...");
            // Keeps the shown name in step with the pst property. A null TreeItem, or one whose
            // value is null, shows the placeholder text instead.
            pst.addListener((obs, oldV, newV) -> pstName.set(newV != null && newV.getValue() != null ? newV.getValue() : "Select PST..."));
        }

        public BooleanProperty selectedProperty() { return selected; }
        public boolean isSelected() { return selected.get(); }
        public void setSelected(boolean v) { selected.set(v); }

        public ObjectProperty<TreeItem<String>> pstProperty() { return pst; }
        public TreeItem<String> getPst() { return pst.get(); }
        public void setPst(TreeItem<String> v) { pst.set(v); }

        public StringProperty pstNameProperty() { return pstName; }

        public ObservableList<String> getTargetMailboxes() { return targetMailboxes; }

        public String getSourcePath() { return sourcePath; }
        /**
         * Null is stored as empty, so the tooltip code can call isBlank on it without a null
         * check.
         */
        public void setSourcePath(String path) { this.sourcePath = path != null ? path : ""; }
    }

    /** Simple model for PST selection. */
    public static class PstEntry {
        private final BooleanProperty selected = new SimpleBooleanProperty(true);
        private final TreeItem<String> pst;
        private final StringProperty pstName = new SimpleStringProperty();

        /**
         * The TreeItem must not be null; only its value may be null, and then the row shows
         * 'Unknown PST'. The item is final here because these rows are never pointed at another
         * PST.
         */
        public PstEntry(TreeItem<String> pst) {
            this.pst = pst;
            this.pstName.set(pst.getValue() != null ? pst.getValue() : "Unknown PST");
        }
        public BooleanProperty selectedProperty() { return selected; }
        public boolean isSelected() { return selected.get(); }
        public void setSelected(boolean v) { selected.set(v); }
        public TreeItem<String> getPst() { return pst; }
        public StringProperty pstNameProperty() { return pstName; }
        public String getPstName() { return pstName.get(); }
    }

    // ── Dialog 1: Select Users ────────────────────────────────────────────────

    public Optional<List<String>> showUserList(List<Office365GraphClient.GraphUser> users) {
        // Modal to the whole application, so showAndWait below blocks the caller and input to
        // other windows until this stage closes.
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        // The transparent style removes the system title bar. The header's X button and the drag
        // handlers on the content take over closing and moving, and the rounded card with its
        // shadow sits inside a padded, transparent wrapper.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle("User Management");
        stage.setMinWidth(800);
        stage.setMinHeight(560);

        Label title = new Label("User Management");
        title.setStyle(FONT_FAMILY + "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        Label sub = new Label("Select and filter target Office 365 mailboxes for migration.");
        sub.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");
        VBox textContainer = new VBox(5, title, sub);
        textContainer.setAlignment(Pos.CENTER_LEFT);

        Button closeX = new Button("X");
        closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;");
        closeX.setOnAction(e -> stage.close());
        closeX.setOnMouseEntered(e -> closeX.setStyle("-fx-background-color: #ffe6e6; -fx-text-fill: red; -fx-font-weight: bold; -fx-cursor: hand; -fx-background-radius: 50%;"));
        closeX.setOnMouseExited(e -> closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;"));

        HBox headerBar = new HBox(textContainer, closeX);
        HBox.setHgrow(textContainer, Priority.ALWAYS);
        headerBar.setAlignment(Pos.TOP_CENTER);
        headerBar.setPadding(new Insets(20, 20, 15, 24));
        headerBar.setStyle("-fx-border-color: " + BORDER_LIGHT + "; -fx-border-width: 0 0 1 0;");

        // The group holds a single source option, which starts selected.
        ToggleGroup sourceGroup = new ToggleGroup();
        RadioButton rbAuto = new RadioButton("Automatic Fetch Users from Admin ID");
        rbAuto.setToggleGroup(sourceGroup);
        rbAuto.setSelected(true);
        rbAuto.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-cursor: hand;");
        HBox radioRow = new HBox(40, rbAuto);
        radioRow.setAlignment(Pos.CENTER_LEFT);
        radioRow.setPadding(new Insets(15, 24, 0, 24));

        TextField searchField = new TextField();
        searchField.setPromptText("Type name or email...");
        searchField.setPrefWidth(220);
        searchField.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-border-color: #d0d0d0; -fx-border-radius: 5; -fx-background-radius: 5; -fx-padding: 6 10 6 10;");
        HBox searchBox = new HBox(10, new Label("Search:"), searchField);
        searchBox.setAlignment(Pos.CENTER_LEFT);

        ToggleGroup filterGroup = new ToggleGroup();
        RadioButton rbFilterAll = new RadioButton("All");
        rbFilterAll.setToggleGroup(filterGroup);
        rbFilterAll.setSelected(true);
        RadioButton rbFilterAllowed = new RadioButton("Allowed");
        rbFilterAllowed.setToggleGroup(filterGroup);
        RadioButton rbFilterNotAllowed = new RadioButton("Not Allowed");
        rbFilterNotAllowed.setToggleGroup(filterGroup);
        HBox filterBox = new HBox(10, new Label("Filter:"), rbFilterAll, rbFilterAllowed, rbFilterNotAllowed);
        filterBox.setAlignment(Pos.CENTER_LEFT);

        HBox toolsRow = new HBox(30, searchBox, filterBox);
        toolsRow.setPadding(new Insets(15, 24, 15, 24));
        toolsRow.setAlignment(Pos.CENTER_LEFT);

        // The master list holds one UserEntry per GraphUser in input order. The FilteredList is a
        // live view over it and starts by showing everything.
        ObservableList<UserEntry> masterList = FXCollections.observableArrayList(
                users.stream().map(UserEntry::new).collect(Collectors.toList()));
        FilteredList<UserEntry> filteredList = new FilteredList<>(masterList, p -> true);
        // Rebuilds the predicate from the current search text and filter choice, reading both at
        // call time, so it has to run again after every change; the two listeners below do that.
        // Search keeps an entry when the text appears, ignoring case, in its name or its UPN. For
        // example, 'jan' with 'Allowed' keeps the entry 'Jane' only if its status is 'Allowed'.
        Runnable updatePredicate = () -> {
            String text = searchField.getText();
            Toggle selected = filterGroup.getSelectedToggle();
            // The radio button's label is the filter key, so renaming a button means changing the
            // switch cases too. When no toggle is selected, the view falls back to 'All'.
            String filterVal = selected instanceof RadioButton ? ((RadioButton) selected).getText() : "All";
            filteredList.setPredicate(entry -> {
                if (text != null && !text.isBlank()) {
                    if (!entry.getName().toLowerCase().contains(text.toLowerCase()) &&
                        !entry.getUserId().toLowerCase().contains(text.toLowerCase())) return false;
                }
                return switch (filterVal) {
                    case "Allowed" -> "Allowed".equalsIgnoreCase(entry.validationProperty().get());
                    case "Not Allowed" -> "Not Allowed".equalsIgnoreCase(entry.validationProperty().get());
                    // 'All' and any other label let every entry through once it has passed the
                    // search test.
                    default -> true;
                };
            });
        };
        searchField.textProperty().addListener((obs, old, nv) -> updatePredicate.run());
        filterGroup.selectedToggleProperty().addListener((obs, old, nv) -> updatePredicate.run());

        TableView<UserEntry> table = new TableView<>(filteredList);
        table.setEditable(true);
        table.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-background-color: white; -fx-border-color: " + BORDER_LIGHT + "; -fx-border-radius: 8px;");

        // Starts unchecked even though allowed users start checked. Its action changes masterList,
        // not the filtered view, so it also sets rows hidden by search or filter, including 'Not
        // Allowed' users.
        CheckBox selectAllBox = new CheckBox();
        selectAllBox.getStyleClass().add("rounded-checkbox");
        selectAllBox.setSelected(false);
        selectAllBox.setOnAction(e -> masterList.forEach(u -> u.setSelected(selectAllBox.isSelected())));
        HBox selectHeader = new HBox(selectAllBox, new Label(" Select"));
        selectHeader.setAlignment(Pos.CENTER_LEFT);

        TableColumn<UserEntry, Boolean> colCheck = new TableColumn<>();
        colCheck.setGraphic(selectHeader);
        colCheck.setCellValueFactory(c -> c.getValue().selectedProperty());
        // Cells are reused as the table scrolls and filters, so each update unbinds the checkbox
        // from the previous row's property before binding the new one; otherwise a single checkbox
        // would drive two rows. The entry is read from the TableRow because the cell value is a
        // plain Boolean, and the two-way binding needs the property itself.
        colCheck.setCellFactory(col -> new TableCell<UserEntry, Boolean>() {
            private final CheckBox checkBox = new CheckBox();
            private BooleanProperty boundProperty = null;
            { checkBox.getStyleClass().add("rounded-checkbox"); }
            @Override protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                // An empty or detached cell drops its binding, so a reused cell never keeps
                // editing a row it no longer shows.
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundProperty != null) { checkBox.selectedProperty().unbindBidirectional(boundProperty); boundProperty = null; }
                } else {
                    UserEntry entry = getTableRow().getItem();
                    if (boundProperty != null) checkBox.selectedProperty().unbindBidirectional(boundProperty);
                    boundProperty = entry.selectedProperty();
                    checkBox.selectedProperty().bindBidirectional(boundProperty);
                    setGraphic(checkBox);
                    setAlignment(Pos.CENTER);
                }
            }
        });
        colCheck.setPrefWidth(90);

        TableColumn<UserEntry, String> colName = new TableColumn<>("Name");
        colName.setCellValueFactory(c -> c.getValue().nameProperty());
        colName.setPrefWidth(140);
        TableColumn<UserEntry, String> colUserId = new TableColumn<>("User Principal Name (UPN)");
        colUserId.setCellValueFactory(c -> c.getValue().userIdProperty());
        colUserId.setPrefWidth(220);

        TableColumn<UserEntry, String> colMailboxType = new TableColumn<>("Mailbox Type");
        colMailboxType.setCellValueFactory(c -> c.getValue().mailboxProperty());
        colMailboxType.setPrefWidth(130);
        // The badge color follows the exact mailbox text set by UserEntry; any other value, such
        // as 'Unknown', gets the grey badge. A new Label is built on every update.
        colMailboxType.setCellFactory(col -> new TableCell<UserEntry, String>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                } else {
                    Label badge = new Label(item);
                    String baseStyle = FONT_FAMILY + "-fx-font-size: 10px; -fx-font-weight: bold;" +
                                       "-fx-padding: 2 6 2 6; -fx-background-radius: 8;";
                    if ("Shared Mailbox".equals(item)) {
                        badge.setStyle(baseStyle + "-fx-background-color: #e8f4fd; -fx-text-fill: #1a6fb3;");
                    } else if ("User Mailbox".equals(item)) {
                        badge.setStyle(baseStyle + "-fx-background-color: #eafaf1; -fx-text-fill: #1e8449;");
                    } else {
                        badge.setStyle(baseStyle + "-fx-background-color: #f0f3f4; -fx-text-fill: #7f8c8d;");
                    }
                    setGraphic(badge);
                    setText(null);
                    setAlignment(Pos.CENTER_LEFT);
                }
            }
        });

        TableColumn<UserEntry, String> colValidation = new TableColumn<>("Status");
        colValidation.setCellValueFactory(c -> c.getValue().validationProperty());
        colValidation.setPrefWidth(100);

        table.getColumns().addAll(colCheck, colName, colUserId, colMailboxType, colValidation);

        VBox tableWrapper = new VBox(table);
        tableWrapper.setPadding(new Insets(0, 24, 15, 24));
        VBox.setVgrow(table, Priority.ALWAYS);

        // A one-element array lets the button's lambda hand its result out, since a local captured
        // by a lambda must be effectively final. It stays null if the window is closed with X.
        List<String>[] result = new List[]{null};
        Button nextBtn = new Button("Map Users >>");
        nextBtn.setMinWidth(Region.USE_PREF_SIZE);
        nextBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold; " +
                "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 9 24 9 24; -fx-cursor: hand;");

        nextBtn.setOnAction(e -> {
            // Reads masterList, so checked rows hidden by the current search or filter are still
            // included. The UPNs come out in the original user order.
            result[0] = masterList.stream().filter(UserEntry::isSelected).map(UserEntry::getUserId).collect(Collectors.toList());
            stage.close();
        });

        HBox bottomBar = new HBox(new Region(), nextBtn);
        bottomBar.setAlignment(Pos.CENTER_RIGHT);
        bottomBar.setPadding(new Insets(15, 24, 20, 24));

        VBox contentContainer = new VBox(headerBar, radioRow, toolsRow, tableWrapper, bottomBar);
        contentContainer.setStyle("-fx-background-color: white; -fx-background-radius: 12; -fx-border-radius: 12; -fx-border-color: #d0d0d0; -fx-border-width: 1; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");
        // Records the press point inside the scene; dragging then places the stage so that point
        // stays under the cursor. Example: a press at scene (100, 30) and a drag to screen (500,
        // 300) puts the stage at (400, 270).
        contentContainer.setOnMousePressed(event -> { xOffset = event.getSceneX(); yOffset = event.getSceneY(); });
        contentContainer.setOnMouseDragged(event -> { stage.setX(event.getScreenX() - xOffset); stage.setY(event.getScreenY() - yOffset); });

        StackPane shadowWrapper = new StackPane(contentContainer);
        shadowWrapper.setPadding(new Insets(20));
        shadowWrapper.setStyle("-fx-background-color: transparent;");

        // The wrapper's 20-pixel padding sits inside this size and leaves room for the card's drop
        // shadow; the transparent fill keeps that margin invisible.
        Scene scene = new Scene(shadowWrapper, 850, 600);
        scene.setFill(Color.TRANSPARENT);
        applyModernCheckboxStyles(scene);

        stage.setScene(scene);
        stage.showAndWait();
        // An empty selection is treated like a cancel. Both give Optional.empty, so a present
        // result always holds at least one UPN.
        return result[0] != null && !result[0].isEmpty() ? Optional.of(result[0]) : Optional.empty();
    }

    // ── Dialog 2: Mapping ─────────────────────────────────────────────────────

    /**
     * Mapping dialog: allows selection of target mailbox(es) from existing tenant users
     * for each PST, optionally narrowed down by a CSV import.
     */
    public Optional<List<Mapping>> showMappingDialog(List<TreeItem<String>> psts,
                                                     List<Office365GraphClient.GraphUser> users) {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle("Folder Mapping");
        stage.setMinWidth(800);
        stage.setMinHeight(500);

        // Header bar
        Label title = new Label("Folder Mapping");
        title.setStyle(FONT_FAMILY + "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        Label sub = new Label("Select Target Mailbox(es) for each file. Uncheck files you wish to skip.");
        sub.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");
        VBox textContainer = new VBox(5, title, sub);
        textContainer.setAlignment(Pos.CENTER_LEFT);

        Button closeX = new Button("X");
        closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;");
        // Closing with X leaves result null, so the method returns Optional.empty and no mapping
        // reaches the caller.
        closeX.setOnAction(e -> stage.close());

        HBox headerBar = new HBox(textContainer, closeX);
        HBox.setHgrow(textContainer, Priority.ALWAYS);
        headerBar.setAlignment(Pos.TOP_CENTER);
        headerBar.setPadding(new Insets(20, 20, 15, 24));
        headerBar.setStyle("-fx-border-color: " + BORDER_LIGHT + "; -fx-border-width: 0 0 1 0;");

        // Table Data
        ObservableList<MappingEntry> masterList = FXCollections.observableArrayList();
        // One row per PST in the given order, each checked and with no targets yet.
        for (TreeItem<String> pst : psts) {
            masterList.add(new MappingEntry(pst));
        }

        // CSV import state shared with the target mailbox cells
        BooleanProperty csvModeActive = new SimpleBooleanProperty(false);
        // CSV state shared by every target cell. csvModeActive says an import is in force, and
        // csvMatchedUpns holds the tenant UPNs it matched. Cells listen to both so their buttons
        // change as soon as an import is applied or cleared.
        ObservableList<String> csvMatchedUpns = FXCollections.observableArrayList();

        TableView<MappingEntry> table = new TableView<>(masterList);
        table.setEditable(true);
        table.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-background-color: white; " +
                "-fx-border-color: #e3e8ee; -fx-border-radius: 8px; -fx-background-radius: 8px;");

        // Column 1 — Source PST
        TableColumn<MappingEntry, String> colPst = new TableColumn<>("SOURCE PST FILE");
        colPst.setPrefWidth(320); 
        colPst.setCellValueFactory(c -> c.getValue().pstNameProperty());

        // Like the name column elsewhere, but it adds an info icon and a source-path tooltip built
        // fresh on each update.
        colPst.setCellFactory(col -> new TableCell<MappingEntry, String>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                    setTooltip(null);
                } else {
                    Label nameLabel = new Label(item);
                    nameLabel.setStyle(FONT_FAMILY + "-fx-font-size: 13px;" +
                                       "-fx-text-fill: " + TEXT_DARK + ";");
                    nameLabel.setMaxWidth(Double.MAX_VALUE);
                    HBox.setHgrow(nameLabel, Priority.ALWAYS);

                    Label iconLabel = new Label("ℹ");
                    iconLabel.setStyle(FONT_FAMILY + "-fx-font-size: 11px;" +
                        "-fx-font-weight: bold;" +
                        "-fx-text-fill: white;" +
                        "-fx-background-color: " + BRAND_BLUE + ";" +
                        "-fx-background-radius: 50%;" +
                        "-fx-min-width: 18px;" +
                        "-fx-min-height: 18px;" +
                        "-fx-max-width: 18px;" +
                        "-fx-max-height: 18px;" +
                        "-fx-alignment: center;" +
                        "-fx-padding: 0 0 1 0;" +
                        "-fx-cursor: hand;");

                    HBox cellBox = new HBox(6, nameLabel, iconLabel);
                    cellBox.setAlignment(Pos.CENTER_LEFT);

                    // Resolve path: registry → entry sourcePath → fallback to item
                    MappingEntry entry = getTableRow() != null ? getTableRow().getItem() : null;
                    // The path is chosen in this order: the static registry entry for this
                    // TreeItem, then the row's own sourcePath, then the displayed name. Example: a
                    // PST shown as 'Archive' with nothing registered and a blank sourcePath gets
                    // the tooltip 'Source Path:' followed by 'Archive'.
                    String sourcePath = item;
                    if (entry != null && entry.getPst() != null) {
                        String registered = PST_PATH_REGISTRY.get(entry.getPst());
                        if (registered != null && !registered.isBlank()) {
                            sourcePath = registered;
                        } else if (!entry.getSourcePath().isBlank()) {
                            sourcePath = entry.getSourcePath();
                        }
                    }
                    final String finalPath = sourcePath;

                    // One Tooltip goes on both the icon and the whole cell, so hovering either one
                    // shows it after 300 ms for up to 10 s.
                    Tooltip tooltip = new Tooltip("📄  Source Path:\n" + finalPath);
                    tooltip.setShowDelay(Duration.millis(300));
                    tooltip.setShowDuration(Duration.seconds(10));
                    tooltip.setHideDelay(Duration.millis(300));
                    tooltip.setStyle(FONT_FAMILY + "-fx-font-size: 12px;" +
                        "-fx-background-color: " + HIGHLIGHT_BG + ";" +
                        "-fx-text-fill: " + BRAND_BLUE + ";" +
                        "-fx-border-color: " + BRAND_BLUE + ";" +
                        "-fx-border-radius: 4px;" +
                        "-fx-background-radius: 4px;" +
                        "-fx-padding: 6px 10px;");

                    iconLabel.setTooltip(tooltip);
                    setTooltip(tooltip);

                    setGraphic(cellBox);
                    setText(null);
                }
            }
        });

        colPst.setStyle("-fx-alignment: CENTER-LEFT; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        // The source column is display only; the set of PSTs is fixed by the psts argument.
        colPst.setEditable(false);

        // Column 2 — Target Mailboxes Control
        TableColumn<MappingEntry, ObservableList<String>> colUser = new TableColumn<>("TARGET MAILBOX(ES)");
        // UPNs of users that are licensed or shared. Its size decides both the single-target
        // auto-fill and whether the CSV buttons are shown.
        List<String> licensedUsers = users.stream()
                .filter(u -> u.isLicensed || u.isSharedMailbox)
                .map(u -> u.upn)
                .collect(Collectors.toList());

        // With exactly one possible target, every row is filled with it up front, so the user can
        // confirm without opening a dropdown. With zero or several candidates the rows start
        // empty.
        if (licensedUsers.size() == 1) {
            String autoUser = licensedUsers.get(0);
            masterList.forEach(m -> m.getTargetMailboxes().add(autoUser));
        }

        // Wraps the row's live list. updateItem ignores this value and reads the list from the row
        // item instead.
        colUser.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getTargetMailboxes()));
        // Each cell owns one button that is reused across rows. The button repaints through
        // updateBtnAppearance whenever the shown row's mailbox list or the shared CSV state
        // changes.
        colUser.setCellFactory(col -> new TableCell<MappingEntry, ObservableList<String>>() {
            private final Button selectBtn = new Button();
            private ObservableList<String> boundList = null;
            // Attached only to the list of the row the cell currently shows; updateItem moves it
            // when the cell is reused.
            private final ListChangeListener<String> mailboxListener = c -> {
                if (boundList != null) updateBtnAppearance(boundList);
            };
            private final ChangeListener<Boolean> csvModeListener = (obs, old, nv) -> {
                if (boundList != null) updateBtnAppearance(boundList);
            };
            private final ListChangeListener<String> csvListListener = c2 -> {
                if (boundList != null) updateBtnAppearance(boundList);
            };

            {
                selectBtn.setMaxWidth(Double.MAX_VALUE);
                selectBtn.setOnAction(e -> {
                    // The row is read at click time, so the dropdown edits whichever entry the
                    // cell shows now.
                    MappingEntry entry = getTableRow() == null ? null : getTableRow().getItem();
                    if (entry == null) return;

                    if (csvModeActive.get()) {
                        // CSV mode: show only matched users
                        if (csvMatchedUpns.isEmpty()) return; // Non-clickable before import
                        // Keeps the tenant users whose UPN equals a matched CSV UPN, ignoring
                        // case. The dropdown therefore keeps each user's license flags and the
                        // tenant order.
                        List<Office365GraphClient.GraphUser> csvUsers = users.stream()
                                .filter(u -> csvMatchedUpns.stream().anyMatch(upn -> upn.equalsIgnoreCase(u.upn)))
                                .collect(Collectors.toList());
                        // The dropdown's Apply writes straight into this row's observable list.
                        showMultiUserDropdown(selectBtn, csvUsers, entry.getTargetMailboxes());
                    } else {
                        showMultiUserDropdown(selectBtn, users, entry.getTargetMailboxes());
                    }
                    // The popup does not block, so this repaint runs before any Apply. Later
                    // changes reach the button through mailboxListener when Apply rewrites the
                    // list.
                    updateBtnAppearance(entry.getTargetMailboxes());
                });
                // Added once per cell, in the initializer, and kept for the cell's lifetime, so
                // every cell reacts to CSV changes whichever row it shows.
                csvModeActive.addListener(csvModeListener);
                csvMatchedUpns.addListener(csvListListener);
            }

            // Picks the button text and colors from the CSV mode and the number of chosen
            // mailboxes. In CSV mode the button is orange until a target is picked and green
            // after. In normal mode it stays white. Example: three chosen UPNs in normal mode give
            // '3 Mailboxes Selected' in brand blue.
            private void updateBtnAppearance(ObservableList<String> selected) {
                String arrow = "   \u25BC";
                if (csvModeActive.get()) {
                    if (csvMatchedUpns.isEmpty()) {
                        // Waiting for CSV import
                        selectBtn.setText("📄 Browse CSV to Select" + arrow);
                        selectBtn.setTextFill(Color.web("#e67e22"));
                        selectBtn.setStyle(FONT_FAMILY +
                                "-fx-background-color: #fff8f0;" +
                                "-fx-border-color: #e67e22;" +
                                "-fx-border-radius: 4px;" +
                                "-fx-cursor: hand;" +
                                "-fx-alignment: CENTER-LEFT;" +
                                "-fx-padding: 4 10;");
                    } else if (selected.isEmpty()) {
                        // Example: after a file that matched 4 tenant users, a row with no targets
                        // reads 'Select from 4 CSV User(s)'.
                        selectBtn.setText("📄 Select from " + csvMatchedUpns.size() + " CSV User(s)" + arrow);
                        selectBtn.setTextFill(Color.web("#e67e22"));
                        selectBtn.setStyle(FONT_FAMILY +
                                "-fx-background-color: #fff8f0;" +
                                "-fx-border-color: #e67e22;" +
                                "-fx-border-radius: 4px;" +
                                "-fx-cursor: hand;" +
                                "-fx-alignment: CENTER-LEFT;" +
                                "-fx-padding: 4 10;");
                    } else {
                        if (selected.size() == 1) {
                            selectBtn.setText("📄 " + selected.get(0) + arrow);
                            selectBtn.setTextFill(Color.web(TEXT_DARK));
                        } else {
                            selectBtn.setText("📄 " + selected.size() + " CSV Users Selected" + arrow);
                            selectBtn.setTextFill(Color.web(BRAND_BLUE));
                        }
                        selectBtn.setStyle(FONT_FAMILY +
                                "-fx-background-color: #f0fff4;" +
                                "-fx-border-color: #27ae60;" +
                                "-fx-border-radius: 4px;" +
                                "-fx-cursor: hand;" +
                                "-fx-alignment: CENTER-LEFT;" +
                                "-fx-padding: 4 10;");
                    }
                } else {
                    // Normal mode
                    if (selected.isEmpty()) {
                        // Placeholder shown while a row has no target.
                        selectBtn.setText("-- Select Target Mailboxes --" + arrow);
                        selectBtn.setTextFill(Color.web(TEXT_MUTE));
                    } else if (selected.size() == 1) {
                        selectBtn.setText(selected.get(0) + arrow);
                        selectBtn.setTextFill(Color.web(TEXT_DARK));
                    } else {
                        selectBtn.setText(selected.size() + " Mailboxes Selected" + arrow);
                        selectBtn.setTextFill(Color.web(BRAND_BLUE));
                    }
                    selectBtn.setStyle(FONT_FAMILY +
                            "-fx-background-color: white;" +
                            "-fx-border-color: #d0d0d0;" +
                            "-fx-border-radius: 4px;" +
                            "-fx-cursor: hand;" +
                            "-fx-alignment: CENTER-LEFT;" +
                            "-fx-padding: 4 10;");
                }
            }

            // Moves the list listener from the previous row to the new one before repainting, so
            // edits to a row's list never repaint a cell that now shows another row. An empty cell
            // just drops its listener.
            @Override protected void updateItem(ObservableList<String> item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundList != null) { boundList.removeListener(mailboxListener); boundList = null; }
                } else {
                    MappingEntry entry = getTableRow().getItem();
                    if (boundList != null) boundList.removeListener(mailboxListener);
                    boundList = entry.getTargetMailboxes();
                    boundList.addListener(mailboxListener);
                    updateBtnAppearance(boundList);
                    setGraphic(selectBtn);
                }
            }
        });
        colUser.setPrefWidth(350);

        // Column 3 — Checkbox
        TableColumn<MappingEntry, Boolean> colSelect = new TableColumn<>();
        colSelect.setPrefWidth(90);
        colSelect.setStyle("-fx-alignment: CENTER;");

        CheckBox selectAllBoxMap = new CheckBox();
        selectAllBoxMap.getStyleClass().add("rounded-checkbox");
        // Starts checked to match the entries' default. Its action sets every row in masterList,
        // and it is not updated when single rows are toggled.
        selectAllBoxMap.setSelected(true);
        selectAllBoxMap.setOnAction(e -> masterList.forEach(m -> m.setSelected(selectAllBoxMap.isSelected())));

        HBox headerBoxMap = new HBox(5, selectAllBoxMap, new Label("Migrate"));
        headerBoxMap.setAlignment(Pos.CENTER);
        colSelect.setGraphic(headerBoxMap);

        colSelect.setCellValueFactory(c -> c.getValue().selectedProperty());
        colSelect.setCellFactory(col -> new TableCell<MappingEntry, Boolean>() {
            private final CheckBox checkBox = new CheckBox();
            private BooleanProperty boundProperty = null;
            { checkBox.getStyleClass().add("rounded-checkbox"); }
            @Override protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundProperty != null) { checkBox.selectedProperty().unbindBidirectional(boundProperty); boundProperty = null; }
                } else {
                    MappingEntry entry = getTableRow().getItem();
                    if (boundProperty != null) checkBox.selectedProperty().unbindBidirectional(boundProperty);
                    boundProperty = entry.selectedProperty();
                    checkBox.selectedProperty().bindBidirectional(boundProperty);
                    setGraphic(checkBox);
                    setAlignment(Pos.CENTER);
                }
            }
        });

        table.getColumns().addAll(colPst, colUser, colSelect);
        // The columns share the table width instead of keeping their preferred widths, so no
        // horizontal scrollbar appears.
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        VBox tableWrapper = new VBox(table);
        tableWrapper.setPadding(new Insets(20, 24, 15, 24));
        VBox.setVgrow(table, Priority.ALWAYS);

        List<Mapping>[] result = new List[]{null};
        Button nextBtn = new Button("Save Mapping & Start >>");
        nextBtn.setMinWidth(Region.USE_PREF_SIZE);
        nextBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + ";-fx-text-fill: white;-fx-font-weight: bold;" +
                "-fx-font-size: 13px;-fx-background-radius: 20;-fx-padding: 9 24 9 24;-fx-cursor: hand;");

        // Walks the rows in order and skips unchecked ones. A checked row with no PST or no target
        // stops the walk, and the dialog stays open with a warning; no partial result is returned.
        nextBtn.setOnAction(e -> {
            List<Mapping> mapped = new ArrayList<>();
            boolean hasErrors = false;

            for (MappingEntry me : masterList) {
                if (!me.isSelected()) continue;
                if (me.getPst() == null || me.getTargetMailboxes().isEmpty()) {
                    hasErrors = true;
                    break;
                }
                mapped.add(new Mapping(me.getPst(), new ArrayList<>(me.getTargetMailboxes())));
            }

            // No checked rows gives 'Missing Selection'. Any incomplete checked row gives the
            // second warning instead, even if earlier rows were valid.
            if (mapped.isEmpty() && !hasErrors) {
                StyledMessageDialog.showSimpleWarning(stage, "Mapping Required", "Missing Selection", "You must select at least one mapping row to migrate.");
                return;
            }
            if (hasErrors) {
                StyledMessageDialog.showSimpleWarning(stage, "Mapping Required", "Incomplete Mapping Entries", "Please ensure every CHECKED row has at least one Target Mailbox selected.");
                return;
            }
            
            // Each Mapping holds a copy of its row's targets, taken above, so later table edits do
            // not change the result.
            result[0] = mapped;
            stage.close();
        });

        // CSV Import Button (Left side)
        ImageView csvIconNormal = new ImageView(
                new Image(getClass().getResourceAsStream("/icons/csvImport.png")));
        csvIconNormal.setFitWidth(16);
        csvIconNormal.setFitHeight(16);
        csvIconNormal.setPreserveRatio(true);

        // A toggle, so its selected state tells the action handler whether this click turns CSV
        // mode on or off.
        ToggleButton csvImportBtn = new ToggleButton("CSV Import", csvIconNormal);
        // ── Sample CSV Button ──
        ImageView sampleCsvIcon = new ImageView(
                new Image(getClass().getResourceAsStream("/icons/csvImport.png")));
        sampleCsvIcon.setFitWidth(16);
        sampleCsvIcon.setFitHeight(16);
        sampleCsvIcon.setPreserveRatio(true);

        Button sampleCsvBtn = new Button("Sample CSV", sampleCsvIcon);
        sampleCsvBtn.setStyle(FONT_FAMILY +
                "-fx-background-color: #f0f4ff;" +
                "-fx-text-fill: " + BRAND_BLUE + ";" +
                "-fx-font-weight: bold;" +
                "-fx-font-size: 13px;" +
                "-fx-background-radius: 20;" +
                "-fx-border-color: " + BRAND_BLUE + ";" +
                "-fx-border-radius: 20;" +
                "-fx-padding: 9 20 9 20;" +
                "-fx-cursor: hand;");
        // Writes a template file chosen by the user; it does not touch the table or the CSV state.
        sampleCsvBtn.setOnAction(e -> downloadSampleCsv(stage));
        // Ensure the buttons do NOT stretch
        csvImportBtn.setMinWidth(Region.USE_COMPUTED_SIZE);
        csvImportBtn.setPrefWidth(Region.USE_COMPUTED_SIZE);
        String csvBtnNormalStyle = FONT_FAMILY +
                "-fx-background-color: #f0f4ff;" +   
                "-fx-text-fill: " + BRAND_BLUE + ";" +    
                "-fx-font-weight: bold;" +
                "-fx-font-size: 13px;" +
                "-fx-background-radius: 20;" +
                "-fx-border-color: " + BRAND_BLUE + ";" +
                "-fx-border-radius: 20;" +
                "-fx-padding: 9 20 9 20;" +
                "-fx-cursor: hand;";

        String csvBtnActiveStyle = FONT_FAMILY +
                "-fx-background-color: #f0f4ff;;" +
                "-fx-text-fill: " + BRAND_BLUE + ";" +
                "-fx-font-weight: bold;" +
                "-fx-font-size: 13px;" +
                "-fx-background-radius: 20;" +
                "-fx-border-color: " + BRAND_BLUE + ";" +
                "-fx-border-radius: 20;" +
                "-fx-padding: 9 20 9 20;" +
                "-fx-cursor: hand;";

        csvImportBtn.setStyle(csvBtnNormalStyle);
        // isSelected already reflects this click, so true means CSV mode is being turned on and
        // false means it is being cleared. Each failure path on the way in unselects the button
        // again, so it never looks active without a successful import.
        csvImportBtn.setOnAction(e -> {
            if (csvImportBtn.isSelected()) {
            FileChooser fc = new FileChooser();
            fc.setTitle("Select CSV File with UPN IDs");
            fc.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("CSV / Text Files", "*.csv", "*.txt"),
                new FileChooser.ExtensionFilter("All Files", "*.*")
            );
            // Null means the chooser was cancelled.
            File file = fc.showOpenDialog(stage);

            if (file == null) {
                csvImportBtn.setSelected(false);
                csvImportBtn.setStyle(csvBtnNormalStyle);
                return;
            }

            // Gives every token containing '@' in file order, repeats included. If reading fails,
            // it gives whatever was collected before the error.
            List<String> parsedUpns = parseCsvForUpns(file);

            if (parsedUpns.isEmpty()) {
                StyledMessageDialog.showSimpleWarning(stage, "CSV Import Error",
                    "Invalid CSV Data",
                    "No valid UPN / email addresses were found in the selected CSV file.\n"
                    + "Each UPN must contain '@'.");
                csvImportBtn.setSelected(false);
                csvImportBtn.setStyle(csvBtnNormalStyle);
                return;
            }

            // Match against fetched users
            Set<String> fetchedUpnSet = users.stream()
                    .map(u -> u.upn.toLowerCase())
                    .collect(Collectors.toCollection(HashSet::new));

            List<String> matched = parsedUpns.stream()
                    .filter(upn -> fetchedUpnSet.contains(upn.toLowerCase()))
                    .distinct()
                    .collect(Collectors.toList());

            // The warning lists every parsed UPN so the user can see what was read from the file.
            if (matched.isEmpty()) {
                StyledMessageDialog.showSimpleWarning(stage, "CSV Import Error",
                    "No Matching Users",
                    "None of the " + parsedUpns.size() + " UPN(s) found in the CSV matched"
                    + " any Office 365 user in your tenant.\n\n"
                    + "Parsed UPNs:\n" + String.join("\n", parsedUpns));
                csvImportBtn.setSelected(false);
                csvImportBtn.setStyle(csvBtnNormalStyle);
                return;
            }

            // ── Success: activate CSV filter ──
            csvMatchedUpns.setAll(matched);
            // Set after the UPN list, so cells that repaint on this change already see the matched
            // users.
            csvModeActive.set(true);

            csvImportBtn.setStyle(csvBtnActiveStyle);
            csvImportBtn.setText("Clear CSV Import  -> " + csvMatchedUpns.size() + " CSV User(s) Active");
            csvImportBtn.setTooltip(new Tooltip("CSV filter is active. Click to clear and restore all mailboxes."));

            // Earlier choices are cleared because they may name users outside the CSV. With a
            // single match every row gets it, like the single-licensed-user rule.
            masterList.forEach(m -> m.getTargetMailboxes().clear());
            if (csvMatchedUpns.size() == 1) {
            String onlyUser = csvMatchedUpns.get(0);
            masterList.forEach(m -> m.getTargetMailboxes().add(onlyUser));
             }

            // Makes every visible cell run updateItem again, so each row shows the new state.
            table.refresh();
                   } else {
                // CSV mode deactivate
                csvModeActive.set(false);
                // The mode is already off here, so cells that repaint on this clear take the
                // normal-mode branch.
                csvMatchedUpns.clear();

                csvImportBtn.setStyle(csvBtnNormalStyle);
                csvImportBtn.setText("CSV Import");
                csvImportBtn.setTooltip(new Tooltip("Import a CSV file to filter target mailboxes."));

                // Drops targets picked from the CSV subset and restores the initial auto-fill, so
                // the rows return to how they looked when the dialog opened.
                masterList.forEach(m -> m.getTargetMailboxes().clear());
                if (licensedUsers.size() == 1) {
                    masterList.forEach(m -> m.getTargetMailboxes().add(licensedUsers.get(0)));
                }
                table.refresh();
            }
        });

        // The growing spacer pushes the confirm button to the right edge. The CSV buttons are
        // added only when more than one licensed or shared user exists; with one, the rows are
        // already auto-filled.
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // Conditionally show CSV controls ONLY if multiple target users exist
        HBox bottomBar = licensedUsers.size() > 1 
            ? new HBox(12, csvImportBtn,sampleCsvBtn, spacer,nextBtn) 
            : new HBox(spacer, nextBtn);
            
        bottomBar.setAlignment(Pos.CENTER);
        bottomBar.setPadding(new Insets(15, 24, 20, 24));
        bottomBar.setStyle("-fx-border-color: #e3e8ee transparent transparent transparent; -fx-border-width: 1 0 0 0;");

        VBox contentContainer = new VBox(headerBar, tableWrapper, bottomBar);
        contentContainer.setStyle("-fx-background-color: white; " +
                "-fx-background-radius: 12; " +
                "-fx-border-radius: 12; " +
                "-fx-border-color: #d0d0d0; " +
                "-fx-border-width: 1; " +
                "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");

        contentContainer.setOnMousePressed(event -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });
        contentContainer.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() - xOffset);
            stage.setY(event.getScreenY() - yOffset);
        });

        StackPane shadowWrapper = new StackPane(contentContainer);
        shadowWrapper.setPadding(new Insets(20));
        shadowWrapper.setStyle("-fx-background-color: transparent;");

        Scene scene = new Scene(shadowWrapper, 850, 500);
        scene.setFill(Color.TRANSPARENT);
        applyModernCheckboxStyles(scene);
        stage.setScene(scene);
        stage.showAndWait();
        return result[0] != null && !result[0].isEmpty() ? Optional.of(result[0]) : Optional.empty();
    }
 // ── Sample CSV Download ──
    private void downloadSampleCsv(Stage ownerStage) {
        // The header 'UPN, Notes' contains 'upn', so the importer skips it. Each data row splits
        // at the comma into the address, which is kept, and a note without '@', which is dropped.
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Sample CSV Template");
        fileChooser.setInitialFileName("Sample.csv");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

        File file = fileChooser.showSaveDialog(ownerStage);
        if (file != null) {
            // try-with-resources closes the writer. An I/O failure is shown in a warning dialog
            // and not thrown.
            try (PrintWriter writer = new PrintWriter(file, StandardCharsets.UTF_8)) {
                // Header and example rows
                writer.println("UPN, Notes");
                writer.println("user1@yourdomain.com, User Mailbox");
                writer.println("sales@yourdomain.com, Shared Mailbox");
                writer.println("admin@yourdomain.com, Admin Account");

                StyledMessageDialog.showSuccess(ownerStage, "Success", "Sample CSV Saved", 
                    "The sample CSV template has been successfully saved to:\n" + file.getAbsolutePath(), null);
            } catch (Exception ex) {
                StyledMessageDialog.showSimpleWarning(ownerStage, "Error", "Failed to save file", 
                    "An error occurred while saving the sample CSV:\n" + ex.getMessage());
            }
        }
    }
    /**
     * Parses a CSV file and returns the list of email / UPN strings found in it.
     *
     * Strategy:
     *  - Reads every line of the file.
     *  - Splits each line by comma, semicolon, tab or pipe to handle any delimiter.
     *  - Trims quotes and whitespace from each token.
     *  - Keeps only tokens that contain '@' (a reliable indicator of a UPN/email).
     *  - Skips blank lines and a first row that looks like a header.
     *
     * @param file the selected CSV or text file
     * @return list of trimmed, UPN-looking strings (may be empty)
     */
    private List<String> parseCsvForUpns(File file) {
        // Gathers results in file order. Blank lines are skipped, and only the first non-blank
        // line is tested as a header.
        List<String> upns = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new FileReader(file, StandardCharsets.UTF_8))) {

            // Cleared by the first non-blank line, so blank lines before the header do not count
            // as the first line.
            boolean firstLine = true;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;

                // Skip the first row if it contains header keywords (UPN, Email, User, Mailbox, Address)
                if (firstLine) {
                    firstLine = false;
                    // Header detection is a substring test on the lower-cased line; any one
                    // keyword anywhere in it drops the whole line.
                    String lower = line.toLowerCase();
                    if (lower.contains("upn") || lower.contains("email")
                            || lower.contains("user") || lower.contains("mailbox")
                            || lower.contains("address")) {
                        continue;
                    }
                }

                // Split by common CSV delimiters
                String[] parts = line.split("[,;\t|]");
                for (String part : parts) {
                    String trimmed = part.trim().replaceAll("^\"|\"$", "").trim();
                    // Containing '@' is the only test, so any such token is kept, and repeats are
                    // kept too.
                    if (!trimmed.isEmpty() && trimmed.contains("@")) {
                        upns.add(trimmed);
                    }
                }
            }
        } catch (IOException ex) {
            // Read errors are only logged. The caller gets the UPNs gathered before the failure,
            // and an empty list makes it show the 'Invalid CSV Data' warning.
            System.err.println("[CSV Import] Failed to read CSV file: " + ex.getMessage());
        }
        return upns;
    }

    /**
     * Mapping dialog for a single known target. Every row is pre-mapped to singleUserUpn and the
     * target column cannot be edited, so the user only decides which rows to migrate.
     */
    public Optional<List<Mapping>> showSingleUserMappingDialog(List<TreeItem<String>> psts, String singleUserUpn) {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle("Folder Mapping");
        stage.setMinWidth(750);
        stage.setMinHeight(500);

        Label title = new Label("Folder Mapping");
        title.setStyle(FONT_FAMILY + "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        Label sub = new Label("Verify the target mailbox for your selected PST files.");
        sub.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");
        VBox textContainer = new VBox(5, title, sub);
        textContainer.setAlignment(Pos.CENTER_LEFT);

        Button closeX = new Button("X");
        closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;");
        closeX.setOnAction(e -> stage.close());

        HBox headerBar = new HBox(textContainer, closeX);
        HBox.setHgrow(textContainer, Priority.ALWAYS);
        headerBar.setAlignment(Pos.TOP_CENTER);
        headerBar.setPadding(new Insets(20, 20, 15, 24));
        headerBar.setStyle("-fx-border-color: " + BORDER_LIGHT + "; -fx-border-width: 0 0 1 0;");

        // One MappingEntry per PST, all checked.
        ObservableList<MappingEntry> masterList = FXCollections.observableArrayList(
                psts.stream().map(MappingEntry::new).collect(Collectors.toList()));
        TableView<MappingEntry> table = new TableView<>(masterList);
        table.setEditable(true);
        table.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-background-color: white; " +
                       "-fx-border-color: " + BORDER_LIGHT + "; -fx-border-radius: 8px; -fx-background-radius: 8px;");

        TableColumn<MappingEntry, String> colPst = new TableColumn<>("SOURCE (PST / FOLDER)");
        colPst.setCellValueFactory(c -> c.getValue().pstNameProperty());
        colPst.setPrefWidth(320);

        // ── Tooltip column cell factory — same style as the mapping dialog ──
        colPst.setCellFactory(col -> new TableCell<MappingEntry, String>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                    setTooltip(null);
                } else {
                    Label nameLabel = new Label(item);
                    nameLabel.setStyle(FONT_FAMILY + "-fx-font-size: 13px;" +
                                       "-fx-text-fill: " + TEXT_DARK + ";");
                    nameLabel.setMaxWidth(Double.MAX_VALUE);
                    HBox.setHgrow(nameLabel, Priority.ALWAYS);

                    Label iconLabel = new Label("ℹ");
                    iconLabel.setStyle(FONT_FAMILY + "-fx-font-size: 11px;" +
                        "-fx-font-weight: bold;" +
                        "-fx-text-fill: white;" +
                        "-fx-background-color: " + BRAND_BLUE + ";" +
                        "-fx-background-radius: 50%;" +
                        "-fx-min-width: 14px;" +
                        "-fx-min-height: 14px;" +
                        "-fx-max-width: 14px;" +
                        "-fx-max-height: 14px;" +
                        "-fx-alignment: center;" +
                        "-fx-padding: 0 1 1 0;" +
                        "-fx-cursor: hand;");

                    HBox cellBox = new HBox(6, nameLabel, iconLabel);
                    cellBox.setAlignment(Pos.CENTER_LEFT);

                    // Resolve path: registry → entry sourcePath → fallback to item
                    MappingEntry entry = getTableRow() != null ? getTableRow().getItem() : null;
                    String sourcePath = item;
                    if (entry != null && entry.getPst() != null) {
                        String registered = PST_PATH_REGISTRY.get(entry.getPst());
                        if (registered != null && !registered.isBlank()) {
                            sourcePath = registered;
                        } else if (!entry.getSourcePath().isBlank()) {
                            sourcePath = entry.getSourcePath();
                        }
                    }
                    final String finalPath = sourcePath;

                    Tooltip tooltip = new Tooltip("📄  Source Path:\n" + finalPath);
                    tooltip.setShowDelay(Duration.millis(300));
                    tooltip.setShowDuration(Duration.seconds(10));
                    tooltip.setHideDelay(Duration.millis(300));
                    tooltip.setStyle(FONT_FAMILY + "-fx-font-size: 12px;" +
                        "-fx-background-color: " + HIGHLIGHT_BG + ";" +
                        "-fx-text-fill: " + BRAND_BLUE + ";" +
                        "-fx-border-color: " + BRAND_BLUE + ";" +
                        "-fx-border-radius: 4px;" +
                        "-fx-background-radius: 4px;" +
                        "-fx-padding: 6px 10px;");

                    iconLabel.setTooltip(tooltip);
                    setTooltip(tooltip);

                    setGraphic(cellBox);
                    setText(null);
                }
            }
        });

        colPst.setStyle("-fx-alignment: CENTER-LEFT; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        colPst.setEditable(false);

        TableColumn<MappingEntry, ObservableList<String>> colUser = new TableColumn<>("TARGET MAILBOX");
        // Every row gets the one UPN before it is shown; the Mapping objects built on confirm copy
        // this list.
        masterList.forEach(m -> m.getTargetMailboxes().add(singleUserUpn));

        colUser.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getTargetMailboxes()));
        colUser.setCellFactory(col -> new TableCell<MappingEntry, ObservableList<String>>() {
            // A read-only label built once per cell, always showing singleUserUpn rather than
            // reading the row's list; every row holds that same value.
            private final Label label = new Label(singleUserUpn);
            { 
                label.setMaxWidth(Double.MAX_VALUE);
                label.setStyle(FONT_FAMILY + "-fx-text-fill: " + TEXT_DARK + "; -fx-padding: 5; -fx-background-color: #f7f9fc; -fx-border-color: #d0d0d0; -fx-border-radius: 4px;"); 
            }
            @Override protected void updateItem(ObservableList<String> item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || getTableRow() == null || getTableRow().getItem() == null) setGraphic(null);
                else setGraphic(label);
            }
        });
        colUser.setPrefWidth(350);
        colUser.setStyle("-fx-alignment: CENTER;");

        TableColumn<MappingEntry, Boolean> colSelect = new TableColumn<>();
        colSelect.setPrefWidth(90);
        colSelect.setStyle("-fx-alignment: CENTER;");

        CheckBox selectAllBoxMap = new CheckBox();
        selectAllBoxMap.getStyleClass().add("rounded-checkbox");
        selectAllBoxMap.setSelected(true);
        selectAllBoxMap.setOnAction(e -> masterList.forEach(m -> m.setSelected(selectAllBoxMap.isSelected())));

        HBox headerBoxMap = new HBox(5, selectAllBoxMap, new Label("Migrate"));
        headerBoxMap.setAlignment(Pos.CENTER);
        colSelect.setGraphic(headerBoxMap);

        colSelect.setCellValueFactory(c -> c.getValue().selectedProperty());
        colSelect.setCellFactory(col -> new TableCell<MappingEntry, Boolean>() {
            private final CheckBox checkBox = new CheckBox();
            private BooleanProperty boundProperty = null;
            { checkBox.getStyleClass().add("rounded-checkbox"); }
            @Override protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundProperty != null) { checkBox.selectedProperty().unbindBidirectional(boundProperty); boundProperty = null; }
                } else {
                    MappingEntry entry = getTableRow().getItem();
                    if (boundProperty != null) checkBox.selectedProperty().unbindBidirectional(boundProperty);
                    boundProperty = entry.selectedProperty();
                    checkBox.selectedProperty().bindBidirectional(boundProperty);
                    setGraphic(checkBox);
                    setAlignment(Pos.CENTER);
                }
            }
        });

        table.getColumns().addAll(colPst, colUser, colSelect);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        VBox tableWrapper = new VBox(table);
        tableWrapper.setPadding(new Insets(20, 24, 15, 24));
        VBox.setVgrow(table, Priority.ALWAYS);

        List<Mapping>[] result = new List[]{null};
        Button nextBtn = new Button("Save Mapping & Start >>");
        nextBtn.setMinWidth(Region.USE_PREF_SIZE);
        nextBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold; " +
                "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 9 24 9 24; -fx-cursor: hand;");

        // Only the number of checked rows is validated. Each checked row becomes a Mapping holding
        // a copy of its one-element target list.
        nextBtn.setOnAction(e -> {
            List<Mapping> mapped = new ArrayList<>();
            for (MappingEntry me : masterList) {
                if (!me.isSelected()) continue;
                mapped.add(new Mapping(me.getPst(), new ArrayList<>(me.getTargetMailboxes())));
            }
            if (mapped.isEmpty()) {
                StyledMessageDialog.showSimpleWarning(stage, "Mapping Required", "Missing Selection", "You must select at least one mapping row to migrate.");
                return;
            }
            result[0] = mapped;
            stage.close();
        });

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        HBox bottomBar = new HBox(spacer, nextBtn);
        bottomBar.setAlignment(Pos.CENTER_RIGHT);
        bottomBar.setPadding(new Insets(15, 24, 20, 24));
        bottomBar.setStyle("-fx-border-color: " + BORDER_LIGHT + " transparent transparent transparent; -fx-border-width: 1 0 0 0;");

        VBox contentContainer = new VBox(headerBar, tableWrapper, bottomBar);
        contentContainer.setStyle("-fx-background-color: white; " +
                "-fx-background-radius: 12; " +
                "-fx-border-radius: 12; " +
                "-fx-border-color: #d0d0d0; " +
                "-fx-border-width: 1; " +
                "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");

        contentContainer.setOnMousePressed(event -> {
            xOffset = event.getSceneX();
            yOffset = event.getSceneY();
        });
        contentContainer.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() - xOffset);
            stage.setY(event.getScreenY() - yOffset);
        });

        StackPane shadowWrapper = new StackPane(contentContainer);
        shadowWrapper.setPadding(new Insets(20));
        shadowWrapper.setStyle("-fx-background-color: transparent;");

        // This dialog's scene is 50 pixels narrower than the multi-user mapping dialog's, and it
        // has the same transparent shadow margin.
        Scene scene = new Scene(shadowWrapper, 800, 500);
        scene.setFill(Color.TRANSPARENT);
        applyModernCheckboxStyles(scene);
        stage.setScene(scene);
        stage.showAndWait();
        return result[0] != null && !result[0].isEmpty() ? Optional.of(result[0]) : Optional.empty();
    }

    // ── PST Selection Dialog ─────────────────────────────────────────────────

    /**
     * Dialog listing the PST files included in the migration.
     * All rows are preselected and the checkboxes are read-only.
     */
    public Optional<List<TreeItem<String>>> showPstSelectionDialog(List<TreeItem<String>> psts) {
        Stage stage = new Stage();
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle("PST Selection");
        stage.setMinWidth(600);
        stage.setMinHeight(500);

        Label title = new Label("PST File Selection");
        title.setStyle(FONT_FAMILY + "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        Label sub = new Label("Select the PST files you want to include in this migration.");
        sub.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");
        VBox textContainer = new VBox(5, title, sub);
        textContainer.setAlignment(Pos.CENTER_LEFT);

        Button closeX = new Button("X");
        closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;");
        closeX.setOnAction(e -> stage.close());
        closeX.setOnMouseEntered(e -> closeX.setStyle("-fx-background-color: #ffe6e6; -fx-text-fill: red; -fx-font-weight: bold; -fx-cursor: hand; -fx-background-radius: 50%;"));
        closeX.setOnMouseExited(e -> closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;"));

        HBox headerBar = new HBox(textContainer, closeX);
        HBox.setHgrow(textContainer, Priority.ALWAYS);
        headerBar.setAlignment(Pos.TOP_CENTER);
        headerBar.setPadding(new Insets(20, 20, 15, 24));
        headerBar.setStyle("-fx-border-color: " + BORDER_LIGHT + "; -fx-border-width: 0 0 1 0;");

        TextField searchField = new TextField();
        searchField.setPromptText("Search PST name...");
        searchField.setPrefWidth(250);
        searchField.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-border-color: #d0d0d0; -fx-border-radius: 5; -fx-background-radius: 5; -fx-padding: 6 10 6 10;");
        HBox toolsRow = new HBox(10, new Label("Search:"), searchField);
        toolsRow.setAlignment(Pos.CENTER_LEFT);
        toolsRow.setPadding(new Insets(15, 24, 15, 24));

        // Every PstEntry starts selected and its checkbox is disabled, so confirming returns all
        // given PSTs in order; the search only narrows what is shown.
        ObservableList<PstEntry> masterList = FXCollections.observableArrayList(
                psts.stream().map(PstEntry::new).collect(Collectors.toList()));
        FilteredList<PstEntry> filteredList = new FilteredList<>(masterList, p -> true);

        // The predicate captures the new text each time. Blank text shows every row; otherwise the
        // name must contain the text, ignoring case.
        searchField.textProperty().addListener((obs, old, nv) -> {
            filteredList.setPredicate(entry -> {
                if (nv == null || nv.isBlank()) return true;
                return entry.getPstName().toLowerCase().contains(nv.toLowerCase());
            });
        });

        TableView<PstEntry> table = new TableView<>(filteredList);
        table.setEditable(true);
        table.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-background-color: white; -fx-border-color: " + BORDER_LIGHT + "; -fx-border-radius: 8px;");

        CheckBox selectAllBox = new CheckBox();
        selectAllBox.getStyleClass().add("rounded-checkbox");
        selectAllBox.setSelected(true);

        // The select-all checkbox is read-only, like the row checkboxes
        selectAllBox.setDisable(true);
        
        HBox selectHeader = new HBox(selectAllBox, new Label(" Select"));
        selectHeader.setAlignment(Pos.CENTER_LEFT);

        TableColumn<PstEntry, Boolean> colCheck = new TableColumn<>();
        colCheck.setGraphic(selectHeader);
        colCheck.setCellValueFactory(c -> c.getValue().selectedProperty());
        colCheck.setCellFactory(col -> new TableCell<PstEntry, Boolean>() {
            private final CheckBox checkBox = new CheckBox();
            private BooleanProperty boundProperty = null;
            { 
                checkBox.getStyleClass().add("rounded-checkbox"); 
                
                // Row checkboxes are read-only
                checkBox.setDisable(true);
            }
            @Override protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                // The binding still runs, so the disabled checkbox shows each entry's selected
                // value.
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundProperty != null) { checkBox.selectedProperty().unbindBidirectional(boundProperty); boundProperty = null; }
                } else {
                    PstEntry entry = getTableRow().getItem();
                    if (boundProperty != null) checkBox.selectedProperty().unbindBidirectional(boundProperty);
                    boundProperty = entry.selectedProperty();
                    checkBox.selectedProperty().bindBidirectional(boundProperty);
                    setGraphic(checkBox);
                    setAlignment(Pos.CENTER);
                }
            }
        });
        colCheck.setPrefWidth(90);

        TableColumn<PstEntry, String> colName = new TableColumn<>("PST / Folder Name");
        colName.setCellValueFactory(c -> c.getValue().pstNameProperty());
        colName.setPrefWidth(420);

        table.getColumns().addAll(colCheck, colName);
        VBox tableWrapper = new VBox(table);
        tableWrapper.setPadding(new Insets(0, 24, 15, 24));
        VBox.setVgrow(table, Priority.ALWAYS);

        List<TreeItem<String>>[] result = new List[]{null};
        Button nextBtn = new Button("Confirm Selection >>");
        nextBtn.setMinWidth(Region.USE_PREF_SIZE);
        nextBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold; " +
                "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 9 24 9 24; -fx-cursor: hand;");

        // Reads masterList, so rows hidden by the search are still returned.
        nextBtn.setOnAction(e -> {
            result[0] = masterList.stream()
                      .filter(PstEntry::isSelected)
                      .map(PstEntry::getPst)
                      .collect(Collectors.toList());
            stage.close();
        });

        HBox bottomBar = new HBox(new Region(), nextBtn);
        bottomBar.setAlignment(Pos.CENTER_RIGHT);
        bottomBar.setPadding(new Insets(15, 24, 20, 24));

        VBox contentContainer = new VBox(headerBar, toolsRow, tableWrapper, bottomBar);
        contentContainer.setStyle("-fx-background-color: white; " +
                "-fx-background-radius: 12; " +
                "-fx-border-radius: 12; " +
                "-fx-border-color: #d0d0d0; " +
                "-fx-border-width: 1; " +
                "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");

        contentContainer.setOnMousePressed(event -> { xOffset = event.getSceneX(); yOffset = event.getSceneY(); });
        contentContainer.setOnMouseDragged(event -> { stage.setX(event.getScreenX() - xOffset); stage.setY(event.getScreenY() - yOffset); });

        StackPane shadowWrapper = new StackPane(contentContainer);
        shadowWrapper.setPadding(new Insets(20));
        shadowWrapper.setStyle("-fx-background-color: transparent;");

        Scene scene = new Scene(shadowWrapper, 650, 540);
        scene.setFill(Color.TRANSPARENT);
        applyModernCheckboxStyles(scene);

        stage.setScene(scene);
        stage.showAndWait();
        // An empty psts argument gives Optional.empty even after the user confirms.
        return result[0] != null && !result[0].isEmpty() ? Optional.of(result[0]) : Optional.empty();
    }

    // ── Helper: Multi-User Dropdown ──────────────────────────────────────────

    private void showMultiUserDropdown(Button anchorBtn,
                                       List<Office365GraphClient.GraphUser> allUsers, 
                                       ObservableList<String> selectedUsers) {
        // Auto-hide closes the popup on an outside click, which discards pending checks just like
        // Cancel.
        Popup popup = new Popup();
        popup.setAutoHide(true);

        TextField searchField = new TextField();
        searchField.setPromptText("Search UPN...");
        searchField.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-border-color: #d0d0d0; -fx-border-radius: 4px;" +
                "-fx-background-radius: 4px; -fx-padding: 5 8 5 8;");

        // Row model for one popup: copies the user's flags and holds a checked property. A user
        // that is neither licensed nor shared is never selectable and never starts checked, even
        // if it is already in the target list.
        class SubUserEntry {
            private final BooleanProperty checked = new SimpleBooleanProperty();
            private final String upn;
            private final boolean licensed;
            private final boolean sharedMailbox;
            public SubUserEntry(Office365GraphClient.GraphUser user, boolean isChecked) {
                this.upn = user.upn;
                this.licensed = user.isLicensed;
                this.sharedMailbox = user.isSharedMailbox;
                this.checked.set(isChecked && (this.licensed || this.sharedMailbox));
            }
            public BooleanProperty checkedProperty() { return checked; }
            public boolean isChecked() { return checked.get(); }
            public String getUpn() { return upn; }
            public boolean isLicensed() { return licensed; }
            public boolean isSharedMailbox() { return sharedMailbox; }
            public boolean isSelectable() { return licensed || sharedMailbox; }
        }

        // Preselection tests whether the UPN is already in the row's targets, using exact,
        // case-sensitive string equality.
        ObservableList<SubUserEntry> subMasterList = FXCollections.observableArrayList(
                allUsers.stream()
                        .map(u -> new SubUserEntry(u, selectedUsers.contains(u.upn)))
                        .collect(Collectors.toList()));

        FilteredList<SubUserEntry> subFilteredList = new FilteredList<>(subMasterList, p -> true);

        TableView<SubUserEntry> subTable = new TableView<>(subFilteredList);
        subTable.setEditable(true);
        subTable.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-background-color: white; -fx-border-color: transparent;" +
       "-fx-selection-bar: transparent; -fx-selection-bar-non-focused: transparent;");

        // Tints whole rows by mailbox type. The table style makes the selection bar transparent,
        // so these tints stay visible on a selected row.
        subTable.setRowFactory(tv -> new TableRow<SubUserEntry>() {
            @Override protected void updateItem(SubUserEntry item, boolean empty) {
                super.updateItem(item, empty);
                if (item == null || empty) {
                    setStyle("");
                } else if (item.isSharedMailbox()) {
                    setStyle("-fx-background-color: #e8f4fd; -fx-text-background-color: " + TEXT_DARK + ";");
                } else if (item.isLicensed()) {
                    setStyle("-fx-background-color: #eafaf1; -fx-text-background-color: " + TEXT_DARK + ";");
                } else {
                    setStyle("-fx-background-color: #fbeeed; -fx-text-background-color: " + TEXT_DARK + ";");
                }
            }
        });

        CheckBox selectAllBox = new CheckBox();
        selectAllBox.getStyleClass().add("rounded-checkbox");
        // Iterates the filtered view, so only visible, selectable rows change; hidden or
        // unselectable rows keep their state.
        selectAllBox.setOnAction(e -> {
            boolean sel = selectAllBox.isSelected();
            for (SubUserEntry item : subFilteredList) {
                if (item.isSelectable()) item.checkedProperty().set(sel);
            }
        });

        HBox selectHeader = new HBox(selectAllBox, new Label(" Select"));
        selectHeader.setAlignment(Pos.CENTER_LEFT);

        TableColumn<SubUserEntry, Boolean> colCheck = new TableColumn<>();
        colCheck.setGraphic(selectHeader);
        colCheck.setCellValueFactory(c -> c.getValue().checkedProperty());
        colCheck.setCellFactory(col -> new TableCell<SubUserEntry, Boolean>() {
            private final CheckBox checkBox = new CheckBox();
            private BooleanProperty boundProperty = null;
            { checkBox.getStyleClass().add("rounded-checkbox"); }
            @Override protected void updateItem(Boolean item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                    setGraphic(null);
                    if (boundProperty != null) { checkBox.selectedProperty().unbindBidirectional(boundProperty); boundProperty = null; }
                } else {
                    SubUserEntry entry = getTableRow().getItem();
                    if (boundProperty != null) checkBox.selectedProperty().unbindBidirectional(boundProperty);
                    boundProperty = entry.checkedProperty();
                    checkBox.selectedProperty().bindBidirectional(boundProperty);
                    // Disabled for users that are not selectable, so their box cannot be checked
                    // by hand either.
                    checkBox.setDisable(!entry.isSelectable());
                    setGraphic(checkBox);
                    setAlignment(Pos.CENTER);
                }
            }
        });
        colCheck.setPrefWidth(70);
        colCheck.setResizable(false);

        TableColumn<SubUserEntry, String> colUpn = new TableColumn<>("User Principal Name (UPN)");
        colUpn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getUpn()));
        colUpn.setPrefWidth(270);

        TableColumn<SubUserEntry, String> colMailboxType = new TableColumn<>("Mailbox Type");
        colMailboxType.setCellValueFactory(c -> {
            SubUserEntry u = c.getValue();
            if (u.isSharedMailbox()) return new SimpleStringProperty("Shared Mailbox");
            if (u.isLicensed()) return new SimpleStringProperty("User Mailbox");
            return new SimpleStringProperty("Unknown");
        });
        colMailboxType.setPrefWidth(120);
        colMailboxType.setResizable(false);
        colMailboxType.setCellFactory(col -> new TableCell<SubUserEntry, String>() {
            @Override protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                    setText(null);
                } else {
                    Label badge = new Label(item);
                    if ("Shared Mailbox".equals(item)) {
                        badge.setStyle(FONT_FAMILY + "-fx-background-color: #e8f4fd; -fx-text-fill: #1a6fb3;" +
                                "-fx-font-size: 10px; -fx-font-weight: bold;" +
                                "-fx-padding: 2 6 2 6; -fx-background-radius: 8;");
                    } else if ("User Mailbox".equals(item)) {
                        badge.setStyle(FONT_FAMILY + "-fx-background-color: #eafaf1; -fx-text-fill: #1e8449;" +
                                "-fx-font-size: 10px; -fx-font-weight: bold;" +
                                "-fx-padding: 2 6 2 6; -fx-background-radius: 8;");
                    } else {
                        badge.setStyle(FONT_FAMILY + "-fx-background-color: #f0f3f4; -fx-text-fill: #7f8c8d;" +
                                "-fx-font-size: 10px; -fx-font-weight: bold;" +
                                "-fx-padding: 2 6 2 6; -fx-background-radius: 8;");
                    }
                    setGraphic(badge);
                    setText(null);
                    setAlignment(Pos.CENTER_LEFT);
                }
            }
        });

        subTable.getColumns().addAll(colCheck, colUpn, colMailboxType);

        // Counts shown on the filter buttons. Unlicensed is found by subtraction; for example, 10
        // users with 6 licensed and 2 shared show 'Unlicensed (2)'.
        int totalCount = subMasterList.size();
        int licCount = (int) subMasterList.stream().filter(SubUserEntry::isLicensed).count();
        int sharedCount = (int) subMasterList.stream().filter(SubUserEntry::isSharedMailbox).count();
        int unlicCount = totalCount - licCount - sharedCount;

        ToggleButton btnAll = new ToggleButton("All (" + totalCount + ")");
        ToggleButton btnLic = new ToggleButton("Licensed (" + licCount + ")");
        ToggleButton btnUnlic = new ToggleButton("Unlicensed (" + unlicCount + ")");
        
        // ToggleButtons in a group can all end up deselected by clicking the active one; the
        // listener below reselects All in that case.
        ToggleGroup filterGroup = new ToggleGroup();
        btnAll.setToggleGroup(filterGroup);
        btnLic.setToggleGroup(filterGroup);
        btnUnlic.setToggleGroup(filterGroup);
        btnAll.setSelected(true); 

        String toggleBaseStyle = FONT_FAMILY + "-fx-padding: 4 10; -fx-border-radius: 12; -fx-background-radius: 12;" +
                                 "-fx-font-size: 11px; -fx-cursor: hand; -fx-font-weight: bold; ";

        // Restyles all three buttons from their current selected state. It runs once now and again
        // on every toggle change.
        Runnable updateToggleStyles = () -> {
            // All
            btnAll.setStyle(toggleBaseStyle + (btnAll.isSelected() 
                ? "-fx-background-color: #e8e6e6; -fx-text-fill: " + TEXT_DARK + "; -fx-background-radius: 15; -fx-padding: 6 12 6 12;" 
                : "-fx-background-color: #eee; -fx-text-fill: " + TEXT_DARK + "; -fx-background-radius: 15; -fx-padding: 6 12 6 12;"));

            // Licensed 
            btnLic.setStyle(toggleBaseStyle + (btnLic.isSelected()
                ? "-fx-background-color: #a7f3d0; -fx-text-fill: #065f46; -fx-border-color: #34d399;"
                : "-fx-background-color: #eafaf1; -fx-text-fill: " + SUCCESS_GREEN + "; -fx-border-color: #c3e6cb;"));

            // Unlicensed
            btnUnlic.setStyle(toggleBaseStyle + (btnUnlic.isSelected()
                ? "-fx-background-color: #fecaca; -fx-text-fill: #991b1b; -fx-border-color: #f87171;"
                : "-fx-background-color: #fbeeed; -fx-text-fill: " + DANGER_RED + "; -fx-border-color: #f5c6cb;"));
        };
        updateToggleStyles.run();

        // Combines the search with the active button. Licensed keeps only licensed users, so
        // shared-only mailboxes are hidden. Unlicensed keeps only users that are neither licensed
        // nor shared. All applies the search alone.
        Runnable updateFilter = () -> {
            String query = searchField.getText() == null ? "" : searchField.getText().toLowerCase();
            subFilteredList.setPredicate(item -> {
                if (!query.isBlank() && !item.getUpn().toLowerCase().contains(query)) return false;
                if (btnLic.isSelected() && !item.isLicensed()) return false;
                if (btnUnlic.isSelected() && item.isSelectable()) return false;
                return true;
            });
        };

        searchField.textProperty().addListener((obs, oldV, newV) -> updateFilter.run());
        // A null newV means the active button was clicked off; reselecting All fires this listener
        // again with btnAll. The select-all box is reset because its old state no longer describes
        // the newly visible rows.
        filterGroup.selectedToggleProperty().addListener((obs, oldV, newV) -> {
            if (newV == null) btnAll.setSelected(true);
            updateToggleStyles.run();
            updateFilter.run();
            selectAllBox.setSelected(false);
        });

        HBox legendBox = new HBox(8, btnAll, btnLic, btnUnlic);
        legendBox.setAlignment(Pos.CENTER_LEFT);

        Button applyBtn = new Button("Apply");
        applyBtn.setMinWidth(Region.USE_PREF_SIZE);
        applyBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + SUCCESS_GREEN + "; -fx-text-fill: white; " +
                          "-fx-font-weight: bold; -fx-background-radius: 4;" +
                          "-fx-padding: 5 15 5 15; -fx-cursor: hand;");
        // Rebuilds the target list from every row, visible or not, in the order of allUsers, so
        // filtering never drops earlier choices. selectedUsers is the list the mapping cell passed
        // in, so that cell's listener repaints its button.
        applyBtn.setOnAction(e -> {
            selectedUsers.clear();
            for (SubUserEntry entry : subMasterList) {
                if (entry.isChecked()) selectedUsers.add(entry.getUpn());
            }
            popup.hide();
        });

        Button cancelBtn = new Button("Cancel");
        cancelBtn.setMinWidth(Region.USE_PREF_SIZE);
        cancelBtn.setStyle(FONT_FAMILY + "-fx-background-color: #eee; -fx-text-fill: " + TEXT_DARK + "; -fx-background-radius: 4; " +
                           "-fx-padding: 5 15 5 15; -fx-cursor: hand;");
        // Leaves selectedUsers untouched, so every check made in this popup is thrown away.
        cancelBtn.setOnAction(e -> popup.hide());

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        HBox actionRow = new HBox(10, legendBox, spacer, cancelBtn, applyBtn);
        actionRow.setAlignment(Pos.CENTER);
        actionRow.setPadding(new Insets(10, 0, 0, 0));

        VBox layoutBox = new VBox(10, searchField, subTable, actionRow);
        layoutBox.setPadding(new Insets(10));
        layoutBox.setPrefWidth(520); 
        layoutBox.setPrefHeight(380);
        layoutBox.setStyle("-fx-background-color: white; " +
                "-fx-border-color: #a0a0a0; " +
                "-fx-border-width: 1;" +
                "-fx-border-radius: 4px; " +
                "-fx-background-radius: 4px;" +
                "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 10, 0, 0, 4);");
        VBox.setVgrow(subTable, Priority.ALWAYS);

        // The popup is its own window outside the dialog's scene, so the rounded-checkbox
        // stylesheet is attached to its root node as well.
        String cssUrl = getModernCheckboxCssUrl();
        if (!cssUrl.isEmpty()) {
            layoutBox.getStylesheets().add(cssUrl);
        }

        popup.getContent().add(layoutBox);

        // Places the popup 2 pixels below the button's bottom-left corner in screen coordinates.
        // localToScreen returns null when the button is not in a showing window, and then no popup
        // is shown.
        Bounds bounds = anchorBtn.localToScreen(anchorBtn.getBoundsInLocal());
        if (bounds != null) {
            popup.show(anchorBtn, bounds.getMinX(), bounds.getMaxY() + 2);
        }
    }
}
