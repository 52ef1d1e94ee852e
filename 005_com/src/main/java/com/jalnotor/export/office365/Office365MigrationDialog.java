/*
 * Builds a modal, borderless JavaFX dialog that gathers settings for copying mailbox data to
 * Office 365, signs in on a background thread, and returns an Office365MigrationConfig once the
 * user proceeds. The primary button works in two phases. The first click validates the inputs,
 * builds a config, may record the entered IDs in java.util.prefs history and starts
 * authentication. After success, the next click copies the current scope, duplicate, folder and
 * date choices into that same config and closes the window. Editing a credential field or
 * switching the auth mode drops the authenticated state, asking first when a session exists, and
 * callers read getCustomFolderName and getPreAuthenticatedService after show returns.
 */
package com.jalnotor.export.office365;

import com.jalnotor.save.StyledMessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * One instance carries the drag offsets, the custom folder name and the authenticated service from
 * a show call to its caller. show does not clear the last two when it starts, so a reused instance
 * can still report values from an earlier run until they are overwritten.
 */
public class Office365MigrationDialog {

    /**
     * Palette and font prefix concatenated into the inline -fx styles below; showConfirmation is
     * static and declares its own local copies instead of reading these fields.
     */
    private static final String BRAND_BLUE = "#1c4586";
    private static final String PRIMARY_BTN = "#2f80ed";
    private static final String CARD_BG = "#f8f9fa";
    private static final String CARD_BORDER = "#e3e8ee";
    private static final String HIGHLIGHT_BG = "#f4f8ff";
    private static final String HIGHLIGHT_BORDER = "#bbd4f5";
    private static final String TEXT_DARK = "#2d3436";
    private static final String TEXT_MUTE = "#555555";
    private static final String FONT_FAMILY = "-fx-font-family: 'Segoe UI', Helvetica, Arial, sans-serif;";
    
    // Variables for window locomotion
    private double xOffset = 0;
    private double yOffset = 0;

    /**
     * Preferences keys under this class's package node. Each history key holds up to ten entries
     * joined with ";;;", newest first, and a client secret is stored under the prefix followed by
     * the client ID string passed in.
     */
    private static final String PREF_SINGLE_USERS = "o365_single_users";
    private static final String PREF_ADMIN_USERS = "o365_admin_users";
    private static final String PREF_OAUTH_TENANTS = "o365_oauth_tenants";
    private static final String PREF_OAUTH_CLIENTS = "o365_oauth_clients";
    private static final String PREF_OAUTH_SECRETS_PREFIX = "o365_secret_";

    /**
     * Set on every click of the primary button that passes the scope and folder checks: the
     * trimmed folder name when "Export to Custom Folder" is ticked, otherwise null. It is not
     * written into the config, so callers have to read it through the getter.
     */
    private String customFolderName = null;
	
    public String getCustomFolderName() {
        return customFolderName;
    }
    /**
     * Written by the authentication thread once sign-in succeeds and set back to null by resetAuth
     * on the FX thread, so a caller that gets a config from show can pick up the signed-in service
     * here.
     */
    private com.jalnotor.export.office365.Office365MigrationService preAuthenticatedService = null;
    public com.jalnotor.export.office365.Office365MigrationService getPreAuthenticatedService() {
        return preAuthenticatedService;
    }

    // Shows the dialog without source paths
    public Optional<Office365MigrationConfig> show(Window owner) {
        // Passes null for the source paths.
        return show(owner, null);
    }

    /**
     * Must run on the JavaFX application thread because it ends in showAndWait, which blocks until
     * the stage closes. The result is present only when the Proceed branch of the primary button
     * closed the window. Cancel, the header X and any other close leave confirmed false and yield
     * an empty Optional.
     */
    public Optional<Office365MigrationConfig> show(Window owner, java.util.List<String> sourcePstPaths) {

        Stage stage = new Stage();
        stage.initOwner(owner);
        stage.initModality(Modality.APPLICATION_MODAL);
        // Without native decorations the dialog supplies its own close button and drag handlers,
        // and the scene fill is set transparent further down so the rounded corners and drop
        // shadow show.
        stage.initStyle(StageStyle.TRANSPARENT); // Transparent for shadow/radius support
        stage.setTitle("Migrate to Office 365");
        stage.setResizable(false);

        try {
            // A missing icon resource makes getResourceAsStream return null and the Image
            // constructor throw; the catch leaves the stage without an icon instead of aborting
            // the dialog.
            stage.getIcons().add(new Image(getClass().getResourceAsStream("/images/48x48.png")));
        } catch (Exception e) {
        }

        // Build Header (stage is needed for the close button)
        VBox header = buildHeader(stage);

        // Top-level choice between browser sign-in and client secret credentials. Its first
        // listener swaps the visible card, and a second one asks before dropping a live session.
        ToggleGroup authGroup = new ToggleGroup();

        RadioButton modernAuthRadio = new RadioButton("Modern Auth (Browser Login)");
        modernAuthRadio.setToggleGroup(authGroup);
        modernAuthRadio.setSelected(true);
        modernAuthRadio.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-font-weight: bold; -fx-cursor: hand;");
        
        RadioButton oauthRadio = new RadioButton("Client Secret");
        oauthRadio.setToggleGroup(authGroup);
        oauthRadio.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-font-weight: bold; -fx-cursor: hand;");

        HBox radioBox = new HBox(24, modernAuthRadio, oauthRadio);
        radioBox.setPadding(new Insets(20, 24, 0, 24));

        // Sub-choice inside Modern Auth between a single mailbox and an admin account, drawn as a
        // two-part pill whose left half rounds its left corners and right half its right corners.
        ToggleGroup modernTypeGroup = new ToggleGroup();

        RadioButton singleUserRadio = new RadioButton("Single User");
        singleUserRadio.setToggleGroup(modernTypeGroup);
        singleUserRadio.setSelected(true);

        RadioButton modernAdminRadio = new RadioButton("Admin");
        modernAdminRadio.setToggleGroup(modernTypeGroup);

        // Modern Pill Styles
        final String PILL_BASE_L = FONT_FAMILY + "-fx-font-size: 12px; -fx-font-weight: bold; -fx-cursor: hand;" + "-fx-background-radius: 20 0 0 20; -fx-border-radius: 20 0 0 20; -fx-padding: 5 18 5 18; -fx-border-width: 1;";
        final String PILL_BASE_R = FONT_FAMILY + "-fx-font-size: 12px; -fx-font-weight: bold; -fx-cursor: hand;" + "-fx-background-radius: 0 20 20 0; -fx-border-radius: 0 20 20 0; -fx-padding: 5 18 5 18; -fx-border-width: 1;";

        // Gives the selected pill the filled blue style and the other a white outline. It runs
        // once here so the initial state is painted, and again from the toggle listener on every
        // change.
        Runnable refreshPillStyles = () -> {
            if (singleUserRadio.isSelected()) {
                singleUserRadio.setStyle(PILL_BASE_L + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-border-color: " + PRIMARY_BTN + ";");
                modernAdminRadio.setStyle(PILL_BASE_R + "-fx-background-color: white; -fx-text-fill: " + TEXT_DARK + "; -fx-border-color: #c0c0c0;");
            } else {
                singleUserRadio.setStyle(PILL_BASE_L + "-fx-background-color: white; -fx-text-fill: " + TEXT_DARK + "; -fx-border-color: #c0c0c0;");
                modernAdminRadio.setStyle(PILL_BASE_R + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-border-color: " + PRIMARY_BTN + ";");
            }
        };

        refreshPillStyles.run();

        HBox pillBox = new HBox(0, singleUserRadio, modernAdminRadio);
        pillBox.setAlignment(Pos.CENTER_LEFT);

        Label authTypeLabel = new Label("Auth Type:");
        authTypeLabel.setMinWidth(115);
        authTypeLabel.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + TEXT_DARK + ";");

        HBox authTypeRow = new HBox(12, authTypeLabel, pillBox);
        authTypeRow.setAlignment(Pos.CENTER_LEFT);

        // Seeded with the saved single-user IDs; its editor text, trimmed, is what validation and
        // the config read.
        ComboBox<String> modernOutlookIdField = styledComboBox("user@domain.com", PREF_SINGLE_USERS);

        VBox singleUserPanel = new VBox(8, buildLabeledRow("Outlook ID", modernOutlookIdField));

        ComboBox<String> adminOutlookIdField = styledComboBox("admin@domain.com", PREF_ADMIN_USERS);

        Label adminHintLabel = new Label("Users will be fetched automatically when you click Authenticate.");
        adminHintLabel.setStyle(FONT_FAMILY + "-fx-font-size: 11px; -fx-text-fill: " + TEXT_MUTE + "; -fx-font-style: italic;");

        VBox adminSubPanel = new VBox(8, buildLabeledRow("Admin Outlook ID", adminOutlookIdField), adminHintLabel);
        // Starts hidden and unmanaged, so it takes no layout space until Admin is picked.
        adminSubPanel.setVisible(false);
        adminSubPanel.setManaged(false);

        // Swaps the single-user and admin panels, with setManaged paired with setVisible so the
        // hidden panel leaves no gap. This listener has no suppress flag, so when the confirmation
        // listener further down reverts a declined switch, it fires again and puts the previous
        // panel back.
        modernTypeGroup.selectedToggleProperty().addListener((obs, old, nw) -> {
            refreshPillStyles.run();
            boolean isAdmin = (nw == modernAdminRadio);
            singleUserPanel.setVisible(!isAdmin);
            singleUserPanel.setManaged(!isAdmin);
            adminSubPanel.setVisible(isAdmin);
            adminSubPanel.setManaged(isAdmin);
        });

        VBox modernAuthFields = new VBox(10,
                authTypeRow,
                singleUserPanel,
                adminSubPanel
        );
        VBox modernAuthCard = buildSectionCard("Modern Authentication", modernAuthFields);

        // Tenant and client ID boxes are editable combo boxes filled from their own history keys,
        // while the secret is a plain PasswordField with no history.
        ComboBox<String> oauthTenantField = styledComboBox("e.g. contoso.onmicrosoft.com or GUID", PREF_OAUTH_TENANTS);
        ComboBox<String> oauthClientField = styledComboBox("Azure App Registration Client ID", PREF_OAUTH_CLIENTS);
        PasswordField oauthSecretField = styledPassword("Client Secret");

        // Autofill Secret when Client ID changes
        oauthClientField.getEditor().textProperty().addListener((obs, old, nw) -> {
            // Looks up a stored secret for the raw editor text on every change, so typing "abc"
            // queries "a", "ab" and "abc" in turn. A match is copied in only while the secret
            // field is empty. A blank or null client ID clears the secret field, which in turn
            // fires the reset listener on that field.
            if (nw != null && !nw.trim().isEmpty()) {
                String savedSecret = loadSecret(nw);
                // Autofill only if secret is found and current text box is empty (prevents overwriting user's manual entry)
                if (!savedSecret.isEmpty() && oauthSecretField.getText().isEmpty()) {
                    oauthSecretField.setText(savedSecret);
                }
            } else {
                oauthSecretField.clear();
            }
        });

        // Initial load check
        if (!oauthClientField.getEditor().getText().isEmpty()) {
            // styledComboBox already selected the newest history entry before the listener above
            // was attached, so that preset client ID never reached it; this one-off lookup fills
            // the secret for it.
            String savedSecret = loadSecret(oauthClientField.getEditor().getText());
            if (!savedSecret.isEmpty()) {
                oauthSecretField.setText(savedSecret);
            }
        }

        VBox oauthCard = buildSectionCard("Credentials",
                buildLabeledRow("Tenant ID", oauthTenantField),
                buildLabeledRow("Client ID", oauthClientField),
                buildLabeledRow("Client Secret", oauthSecretField)
        );

        // Holds one card at a time; the first authGroup listener clears it and adds the card for
        // the new selection.
        VBox dynamicContainer = new VBox();
        dynamicContainer.getChildren().add(modernAuthCard);

        authGroup.selectedToggleProperty().addListener((obs, oldVal, newVal) -> {
            dynamicContainer.getChildren().clear();
            if (newVal == modernAuthRadio) {
                dynamicContainer.getChildren().add(modernAuthCard);
            } else {
                dynamicContainer.getChildren().add(oauthCard);
            }
        });

        // Off by default. It only decides whether the entered IDs go into history on the first
        // click, and when ticked in Client Secret mode it also removes any secret stored for that
        // client ID.
        CheckBox rememberMeBox = new CheckBox("Remember this account");
        rememberMeBox.setSelected(false);
        styleCheckBox(rememberMeBox);
        HBox rememberMeRow = new HBox(rememberMeBox);
        rememberMeRow.setPadding(new Insets(10, 24, 0, 28));

        // All three scopes start ticked, and the primary button refuses to continue when none is
        // ticked.
        CheckBox emailsBox = checkedBox("Emails");
        CheckBox contactsBox = checkedBox("Contacts");
        CheckBox calendarBox = checkedBox("Calendar Events");
        HBox scopeRow1 = new HBox(24, emailsBox, contactsBox, calendarBox);
        scopeRow1.setAlignment(Pos.CENTER_LEFT);

        // Duplicate removal starts off. Its field choices are still copied into the config on each
        // click even when it stays off, and their setters are looked up by name through
        // safeSetDedupOption.
        CheckBox dedupBox = new CheckBox("Remove Duplicates");
        styleCheckBox(dedupBox);

        CheckBox dupFrom = new CheckBox("From");
        styleCheckBox(dupFrom);
        CheckBox dupTo = new CheckBox("To");
        styleCheckBox(dupTo);
        CheckBox dupSubject = new CheckBox("Subject");
        styleCheckBox(dupSubject);
        CheckBox dupDate = new CheckBox("Date");
        styleCheckBox(dupDate);

        CheckBox dupCc = new CheckBox("CC");
        styleCheckBox(dupCc);
        CheckBox dupBcc = new CheckBox("BCC");
        styleCheckBox(dupBcc);

        // Default Selections
        dupFrom.setSelected(true);
        dupTo.setSelected(true);
        dupSubject.setSelected(true);
        dupDate.setSelected(true); // Default ON
        // dupCc and dupBcc default to OFF

        HBox dedupOptionsRow = new HBox(15, dupFrom, dupTo, dupSubject, dupDate, dupCc, dupBcc);
        dedupOptionsRow.setAlignment(Pos.CENTER_LEFT);
        dedupOptionsRow.setPadding(new Insets(5, 0, 0, 25));

        // Hidden and unmanaged until "Remove Duplicates" is ticked; unticking hides the row again
        // but keeps the field choices as they were.
        dedupOptionsRow.setVisible(false);
        dedupOptionsRow.setManaged(false);

        dedupBox.selectedProperty().addListener((obs, old, nw) -> {
            dedupOptionsRow.setVisible(nw);
            dedupOptionsRow.setManaged(nw);
        });

        VBox scopeCard = buildSectionCard("Migration Scope", scopeRow1, dedupBox, dedupOptionsRow);

        // Only treeRadio's state reaches the config, as followTreeHierarchy, so picking the mapped
        // option sends false.
        ToggleGroup mappingGroup = new ToggleGroup();

        RadioButton treeRadio = new RadioButton("Follow Tree Hierarchy");
        treeRadio.setToggleGroup(mappingGroup);
        treeRadio.setSelected(true);
        treeRadio.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-cursor: hand;");

        RadioButton mappedRadio = new RadioButton("Mapped with default mailBoxes");
        mappedRadio.setToggleGroup(mappingGroup);
        mappedRadio.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-cursor: hand;");
        
        // Tooltip for Tree Hierarchy
        Label treeInfo = new Label("(i)");
        treeInfo.setStyle("-fx-text-fill: " + PRIMARY_BTN + "; -fx-cursor: hand; -fx-font-weight: bold;");
        Tooltip treeTip = new Tooltip("Maintains your exact custom folder structure from the source file.");
        treeInfo.setTooltip(treeTip);

        // Tooltip for Mapped Option 
        Label mappedInfo = new Label("(i)");
        mappedInfo.setStyle("-fx-text-fill: " + PRIMARY_BTN + "; -fx-cursor: hand; -fx-font-weight: bold;");
        Tooltip mappedTip = new Tooltip("Forces standard folders (like 'Boîte de réception') into the target's system folders (like 'Inbox').");
        mappedInfo.setTooltip(mappedTip);
        //End Tooltip

        HBox treeBox = new HBox(5, treeRadio, treeInfo);
        treeBox.setAlignment(Pos.CENTER_LEFT);
        HBox mappedBox = new HBox(5, mappedRadio, mappedInfo);
        mappedBox.setAlignment(Pos.CENTER_LEFT);
        HBox mappingRow = new HBox(30, treeBox, mappedBox);
        mappingRow.setAlignment(Pos.CENTER_LEFT);

        CheckBox customFolderBox = new CheckBox("Export to Custom Folder");
        styleCheckBox(customFolderBox);

        TextField customFolderField = styledField("Enter custom folder name...");
        customFolderField.setDisable(true);
        customFolderField.setPrefWidth(220);

        // Runs on user clicks and toggles the field. Text typed there stays when the box is
        // unticked, but it is ignored because the folder name is then set to null.
        customFolderBox.setOnAction(e -> {
            customFolderField.setDisable(!customFolderBox.isSelected());
            if (customFolderBox.isSelected()) {
                customFolderField.requestFocus();
            }
        });

        HBox customFolderRow = new HBox(15, customFolderBox, customFolderField);
        customFolderRow.setAlignment(Pos.CENTER_LEFT);

        VBox mappingCard = buildSectionCard("Folder Strategy", mappingRow, customFolderRow);

        // The filter starts off with both pickers disabled; unticking also empties them, so a
        // later re-enable starts blank.
        CheckBox enableDateFilterBox = new CheckBox("Enable Date Filter");
        styleCheckBox(enableDateFilterBox);

        // These pickers are not editable, so dates come only from the calendar popup. Either end
        // can stay empty and then reaches the config as null.
        DatePicker fromPicker = styledDatePicker("From (optional)");
        DatePicker toPicker = styledDatePicker("To (optional)");

        fromPicker.setDisable(true);
        toPicker.setDisable(true);

        enableDateFilterBox.selectedProperty().addListener((obs, old, nw) -> {
            fromPicker.setDisable(!nw);
            toPicker.setDisable(!nw);
            if (!nw) {
                fromPicker.setValue(null);
                toPicker.setValue(null);
            }
        });

        HBox dateRow = new HBox(20, labeled("From:", fromPicker), labeled("To:", toPicker));
        dateRow.setAlignment(Pos.CENTER_LEFT);

        VBox dateCard = buildSectionCard("Date Filter", enableDateFilterBox, dateRow);

        Button cancelBtn = buildButton("Cancel", false);
        Button startBtn = buildButton("Authenticate", true);

        // Closing here leaves confirmed false, so show returns empty.
        cancelBtn.setOnAction(e -> stage.close());
        
        // One-element arrays let the lambdas below share mutable flags, since lambdas can capture
        // only effectively final locals. authDone and pendingConfig are set together on the FX
        // thread when sign-in succeeds and cleared together by resetAuth.
        boolean[] authDone = {false};
        Office365MigrationConfig[] pendingConfig = {null};

        // Hidden until authentication succeeds, then shown under the date card as the cue that the
        // next click proceeds.
        javafx.scene.control.Label authStatusLabel = new javafx.scene.control.Label("✔  Authentication Successful — Click \"Start Migration\" to continue");
        authStatusLabel.setMaxWidth(Double.MAX_VALUE);
        authStatusLabel.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: #1a7f37;"
                + "-fx-background-color: #e6f4ea; -fx-background-radius: 6;"
                + "-fx-border-color: #82c891; -fx-border-radius: 6; -fx-border-width: 1;"
                + "-fx-padding: 8 14 8 14;");
        authStatusLabel.setVisible(false);
        authStatusLabel.setManaged(false);

        HBox authStatusRow = new HBox(authStatusLabel);
        authStatusRow.setPadding(new Insets(6, 24, 0, 24));

        // Returns the dialog to its pre-login state, but only when authDone is set. While a login
        // is still running authDone is false, so this does nothing until the thread reports
        // success with the config it started with.
        Runnable resetAuth = () -> {
            if (authDone[0]) {
                authDone[0] = false;
                pendingConfig[0] = null;
                preAuthenticatedService = null;  // ← discard old connection
                authStatusLabel.setVisible(false);
                authStatusLabel.setManaged(false);
                // Restores the Authenticate label and blue style that the success handler replaced
                // with Proceed and green.
                startBtn.setText("Authenticate");
                startBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white;"
                        + "-fx-font-weight: bold; -fx-font-size: 13px; -fx-background-radius: 20;"
                        + "-fx-padding: 8 24 8 24; -fx-cursor: hand;");
            }
        };
        
        // Reset auth when any key field changes
        modernOutlookIdField.getEditor().textProperty().addListener((o, ov, nv) -> resetAuth.run());
        adminOutlookIdField.getEditor().textProperty().addListener((o, ov, nv) -> resetAuth.run());
        oauthTenantField.getEditor().textProperty().addListener((o, ov, nv) -> resetAuth.run());
        oauthClientField.getEditor().textProperty().addListener((o, ov, nv) -> resetAuth.run());
        // The secret field has no editor, so its own textProperty is watched; text put in by the
        // autofill counts as an edit too.
        oauthSecretField.textProperty().addListener((o, ov, nv) -> resetAuth.run());

        // Suppresses the confirmation while the previous toggle is restored
        boolean[] suppressAuthGroupConfirm = {false};
        // Runs after the card has already been swapped. Example with a session: the user picks
        // Client Secret and answers No, so the flag is raised and the old radio is reselected.
        // That reselection fires both listeners again: the card listener restores the Modern card
        // and this one returns at once. Then the flag is lowered. Answering Yes, or switching with
        // no session, falls through to resetAuth.
        authGroup.selectedToggleProperty().addListener((o, ov, nv) -> {
            if (suppressAuthGroupConfirm[0]) return;
            if (authDone[0]) {
                String targetLabel = (nv == oauthRadio) ? "OAuth 2.0 (App Registration)" : "Modern Auth (Browser Login)";
                // showConfirmation blocks in its own showAndWait, so the listener waits here for
                // the answer while the new radio is already selected.
                boolean proceed = showConfirmation(stage,
                    "Connection Warning",
                    "Previous Connection Will Be Lost",
                    "You are switching to \"" + targetLabel + "\".\n\n"
                    + "Your current authenticated session will be disconnected.\n\n"
                    + "Do you want to continue?");
                if (!proceed) {
                    suppressAuthGroupConfirm[0] = true;
                    ((RadioButton) ov).setSelected(true);  // ← revert in boolean scope
                    suppressAuthGroupConfirm[0] = false;
                    return;
                }
            }
            resetAuth.run();
        });

        boolean[] suppressModernTypeConfirm = {false};
        // Same confirm-and-revert scheme as the auth mode listener, for the Single User and Admin
        // pill; the reselection also restyles the pills and swaps the panels back through the
        // earlier listener.
        modernTypeGroup.selectedToggleProperty().addListener((o, ov, nv) -> {
            if (suppressModernTypeConfirm[0]) return;
            if (authDone[0]) {
                String targetLabel = (nv == modernAdminRadio) ? "Admin" : "Single User";
                boolean proceed = showConfirmation(stage,
                    "Connection Warning",
                    "Previous Connection Will Be Lost",
                    "You are switching to the \"" + targetLabel + "\" authentication type.\n\n"
                    + "Your current authenticated session will be disconnected.\n\n"
                    + "Do you want to continue?");
                if (!proceed) {
                    suppressModernTypeConfirm[0] = true;
                    ((RadioButton) ov).setSelected(true);  // ← revert in boolean scope
                    suppressModernTypeConfirm[0] = false;
                    return;
                }
            }
            resetAuth.run();
        });

        // State to capture the result
        boolean[] confirmed = {false};
        // Filled only by the Proceed branch and read after showAndWait returns.
        Office365MigrationConfig[] result = {null};

        // Two-phase handler. The scope and custom folder checks run on every click, before the
        // authDone test, so they can block Proceed as well as Authenticate. Identity checks,
        // config building and sign-in run only while authDone is false.
        startBtn.setOnAction(e -> {
         // 1. Scope Validation - Atleast One checkbox must be selected
            if (!emailsBox.isSelected() && !contactsBox.isSelected() && !calendarBox.isSelected()) {
                showValidationError(stage, "Please select at least one Migration Scope (Emails, Contacts, or Calendar Events).");
                return;
            }
            if (customFolderBox.isSelected()) {
                // The name is trimmed before the checks, so "  Archive  " is kept as "Archive". A
                // blank name is refused, and so is one containing any of \ / : * ? " < > |;
                // "Q1/Reports" fails while "Q1 Reports" passes.
                String cName = customFolderField.getText().trim();
                
                // Ensure the field is not empty
                if (cName.isEmpty()) {
                    showValidationError(stage, "Please enter a Custom Folder name.");
                    return; 
                }
                
            // Reject characters not allowed in folder names
                if (cName.matches(".*[\\\\/:*?\"<>|].*")) {
                    showValidationError(stage, "Custom Folder name cannot contain special characters (\\ / : * ? \" < > |).");
                    return;
                }
                
                // Stored before the authDone branch, so it is set on the Authenticate click too
                // and updated again on Proceed.
                this.customFolderName = cName;
            } else {
                this.customFolderName = null;
            }
            // 2. Second click - auth already done, just run migration
            if (authDone[0]) {
                // Proceed phase: the config built for sign-in is reused, and only the options a
                // user may have changed since are copied in again. Tenant, client, secret and
                // target user are not re-read and keep the values the login used.
                pendingConfig[0].setMigrateEmails(emailsBox.isSelected());
                pendingConfig[0].setMigrateContacts(contactsBox.isSelected());
                pendingConfig[0].setMigrateCalendar(calendarBox.isSelected());
                pendingConfig[0].setRemoveDuplicates(dedupBox.isSelected());
                safeSetDedupOption(pendingConfig[0], "From", dupFrom.isSelected());
                safeSetDedupOption(pendingConfig[0], "To", dupTo.isSelected());
                safeSetDedupOption(pendingConfig[0], "Subject", dupSubject.isSelected());
                safeSetDedupOption(pendingConfig[0], "Date", dupDate.isSelected());
                safeSetDedupOption(pendingConfig[0], "Cc", dupCc.isSelected());
                safeSetDedupOption(pendingConfig[0], "Bcc", dupBcc.isSelected());
                pendingConfig[0].setFollowTreeHierarchy(treeRadio.isSelected());
                pendingConfig[0].setDateFrom(enableDateFilterBox.isSelected() ? fromPicker.getValue() : null);
                pendingConfig[0].setDateTo(  enableDateFilterBox.isSelected() ? toPicker.getValue()   : null);
                // Fresh migration, not resume
                try { pendingConfig[0].getClass()
                        .getMethod("setResumeMode", boolean.class)
                        .invoke(pendingConfig[0], false); } catch (Exception ex) {}
                // result holds the same object that was passed to the service constructor, and
                // confirmed lets show return it.
                result[0] = pendingConfig[0];
                confirmed[0] = true;
                stage.close();
                return;
            }

         // 3. Strict Identity Validation for Modern Auth
            if (modernAuthRadio.isSelected()) {
             // Accepts only plain local@domain.tld addresses
                String strictEmailRegex = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
                
                if (singleUserRadio.isSelected()) {
                    String email = modernOutlookIdField.getEditor().getText().trim();
                    if (email.isEmpty()) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Validation Error", "Missing Input", "Please enter a valid Outlook ID.");
                    	return;
                    }
                    if (!email.matches(strictEmailRegex)) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Validation Error", "Invalid Format", "Invalid email format. Please enter a valid Office 365 account! (e.g., user@domain.com)");
                        return;
                    }
                    if (!isEnterpriseMicrosoftId(email)) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Invalid Account Type", "Enterprise Account Required", 
                    			"The address '" + email + "' is either a personal or test domain.\n\n" +
                    			"Please enter a valid Microsoft 365 Work or School ID (e.g., user@yourbusiness.com or user@tenant.onmicrosoft.com).");
                        return;
                    }
                } else {
                    String adminEmail = adminOutlookIdField.getEditor().getText().trim();
                    if (adminEmail.isEmpty()) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Validation Error", "Missing Input", "Please enter a valid Admin Outlook ID.");
                    	return;
                    }
                    if (!adminEmail.matches(strictEmailRegex)) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Validation Error", "Invalid Format", "Invalid Admin email format. Please enter a valid Office 365 Admin account! (e.g., admin@domain.com)");
                        return;
                    }
                    if (!isEnterpriseMicrosoftId(adminEmail)) {
                    	StyledMessageDialog.showSimpleWarning(stage, "Invalid Admin Account", "Enterprise Admin Required", 
                    			"Admin Login requires a Microsoft 365 Administrator account.\n\n" +
                    			"Personal or testing emails ('" + adminEmail + "') cannot be used.");
                        return;
                    }
                }
            } else {
                // Client Secret mode only checks here that the three fields are non-blank; the
                // remaining rules come from cfg.validate below.
                if (oauthTenantField.getEditor().getText().trim().isEmpty()) {
                    showValidationError(stage, "Tenant ID cannot be empty.");
                    return;
                }
                if (oauthClientField.getEditor().getText().trim().isEmpty()) {
                    showValidationError(stage, "Client ID cannot be empty.");
                    return;
                }
                if (oauthSecretField.getText().trim().isEmpty()) {
                    showValidationError(stage, "Client Secret cannot be empty.");
                    return;
                }
            }

            // A fresh config on each sign-in attempt. The flags set here pick the login call in
            // the thread below: useDeviceCode for Single User, adminMode for Admin, and neither
            // for Client Secret.
            Office365MigrationConfig cfg = new Office365MigrationConfig();

            if (modernAuthRadio.isSelected()) {
                if (singleUserRadio.isSelected()) {
                    cfg.setUseDeviceCode(true);
                    cfg.setTargetUserUpn(modernOutlookIdField.getEditor().getText().trim());
                    cfg.setTenantId("common");
                    cfg.setClientId("YOUR_CLIENT_ID"); 
                    cfg.setClientSecret("");
                    cfg.setAdminMode(false);
                } else {
                    cfg.setUseDeviceCode(false);
                    cfg.setTenantId("common");
                    cfg.setClientId("YOUR_CLIENT_ID");
                    cfg.setClientSecret("");
                    cfg.setAdminMode(true);
                    cfg.setTargetUserUpn(adminOutlookIdField.getEditor().getText().trim());
                }
            } else {
                cfg.setUseDeviceCode(false);
                cfg.setTenantId(oauthTenantField.getEditor().getText().trim());
                cfg.setClientId(oauthClientField.getEditor().getText().trim());
                cfg.setClientSecret(oauthSecretField.getText().trim());
                cfg.setTargetUserUpn("pending@admin.flow");
                cfg.setAdminMode(false);
            }

            // Shared options go in now so validate sees them; the Proceed branch copies them again
            // because they may change after sign-in.
            cfg.setMigrateEmails(emailsBox.isSelected());
            cfg.setMigrateContacts(contactsBox.isSelected());
            cfg.setMigrateCalendar(calendarBox.isSelected());
            cfg.setRemoveDuplicates(dedupBox.isSelected());
            safeSetDedupOption(cfg, "From", dupFrom.isSelected());
            safeSetDedupOption(cfg, "To", dupTo.isSelected());
            safeSetDedupOption(cfg, "Subject", dupSubject.isSelected());
            safeSetDedupOption(cfg, "Date", dupDate.isSelected());
            safeSetDedupOption(cfg, "Cc", dupCc.isSelected());
            safeSetDedupOption(cfg, "Bcc", dupBcc.isSelected());
            cfg.setFollowTreeHierarchy(treeRadio.isSelected());
            cfg.setDateFrom(enableDateFilterBox.isSelected() ? fromPicker.getValue() : null);
            cfg.setDateTo(enableDateFilterBox.isSelected() ? toPicker.getValue() : null);

            // Modern Admin mode skips config validation
            boolean skipValidate = modernAuthRadio.isSelected() && modernAdminRadio.isSelected();
            // validate returns null when the config is acceptable and a message otherwise; the
            // message is shown and no login starts.
            if (!skipValidate) {
                String error = cfg.validate();
                if (error != null) {
                    showValidationError(stage, error);
                    return;
                }
            }

            // History is written after validation but before the login runs, so a failed login
            // still leaves the entered values in the dropdowns. The client secret is not kept: one
            // saved earlier for this client ID is removed.
            if (rememberMeBox.isSelected()) {
                // Only the fields of the selected mode are recorded. For Client Secret the trimmed
                // client ID is both added to history and cleared of any stored secret.
                if (modernAuthRadio.isSelected()) {
                    if (singleUserRadio.isSelected()) {
                        saveToHistory(PREF_SINGLE_USERS, modernOutlookIdField.getEditor().getText().trim());
                    } else {
                        saveToHistory(PREF_ADMIN_USERS, adminOutlookIdField.getEditor().getText().trim());
                    }
                } else {
                    String client = oauthClientField.getEditor().getText().trim();
                    saveToHistory(PREF_OAUTH_TENANTS, oauthTenantField.getEditor().getText().trim());
                    saveToHistory(PREF_OAUTH_CLIENTS, client);
                    removeSecret(client);
                }
            }

            // Disabled until the thread reports back, which keeps a second click from starting
            // another login while one runs.
            startBtn.setDisable(true);
            startBtn.setText("Authenticating…");
            startBtn.setStyle(FONT_FAMILY + "-fx-background-color: #a0aab4; -fx-text-fill: white; -fx-font-weight: bold;"
                    + "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 8 24 8 24;");

            final com.jalnotor.export.office365.Office365MigrationConfig finalCfg = cfg;

            // 4. AUTHENTICATION THREAD
            Thread authThread = new Thread(() -> {
                try {
                    // A new service per attempt. Each call below blocks this background thread,
                    // not the FX thread, until the login finishes or throws.
                    com.jalnotor.export.office365.Office365MigrationService tempService = new com.jalnotor.export.office365.Office365MigrationService(finalCfg);

                    // authenticateInteractive runs when useDeviceCode is set (Single User),
                    // authenticateInteractiveAdmin with the typed admin ID when adminMode is set,
                    // and authenticateAdmin otherwise, which is the Client Secret case.
                    if (finalCfg.isUseDeviceCode()) {
                        tempService.authenticateInteractive(finalCfg.getTargetUserUpn());
                    } else if (finalCfg.isAdminMode()) {
                        tempService.authenticateInteractiveAdmin(finalCfg.getTargetUserUpn());
                    } else {
                        tempService.authenticateAdmin();
                    }

                    // Store for reuse by the caller
                    preAuthenticatedService = tempService;

                    // The service field was assigned on this thread; the UI flags flip on the FX
                    // thread through runLater, which also enables the button as "Proceed >>".
                    Platform.runLater(() -> {
                        authDone[0] = true;
                        pendingConfig[0] = finalCfg;
                        authStatusLabel.setVisible(true);
                        authStatusLabel.setManaged(true);
                        startBtn.setDisable(false);
                        startBtn.setText("Proceed >>");
                        startBtn.setStyle(FONT_FAMILY + "-fx-background-color: #1a7f37; -fx-text-fill: white; -fx-font-weight: bold;"
                                + "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 8 24 8 24; -fx-cursor: hand;");
                    });

                } catch (java.util.concurrent.CancellationException ex) {
                    // A cancelled login just re-enables Authenticate without a message.
                    Platform.runLater(() -> {
                        startBtn.setDisable(false);
                        startBtn.setText("Authenticate");
                        startBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold;"
                                + "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 8 24 8 24; -fx-cursor: hand;");
                    });
                } catch (Exception ex) {
                    // Any other failure restores the button the same way and then shows the
                    // exception's message in an info dialog over the migration stage.
                    Platform.runLater(() -> {
                        startBtn.setDisable(false);
                        startBtn.setText("Authenticate");
                        startBtn.setStyle(FONT_FAMILY + "-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold;"
                                + "-fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 8 24 8 24; -fx-cursor: hand;");
                        StyledMessageDialog.showInfo(stage, "Authentication Failed", "Office 365 Authentication",
                                "Authentication failed:\n\n" + ex.getMessage());
                    });
                }
            });
            // Daemon, so a login still waiting does not keep the JVM alive after the application
            // exits.
            authThread.setDaemon(true);
            authThread.setName("O365-Dialog-Auth-Thread");
            authThread.start();
        });

        HBox buttonRow = new HBox(15, cancelBtn, startBtn);
        buttonRow.setAlignment(Pos.CENTER_RIGHT);
        buttonRow.setPadding(new Insets(10, 24, 24, 24));
        buttonRow.setStyle("-fx-background-color: white; -fx-background-radius: 0 0 12 12;");

        // Scrollable body from top to bottom: mode radios, the current credential card,
        // remember-me, scope, folder strategy, date filter, spacer and the success banner. Header
        // and buttons sit outside the scroll pane and stay put.
        VBox scrollContent = new VBox(0,
                radioBox,
                padded(dynamicContainer),
                rememberMeRow,
                padded(scopeCard),
                padded(mappingCard),
                padded(dateCard),
                buildDivider(),
                authStatusRow
        );
        scrollContent.setStyle("-fx-background-color: white;");
        scrollContent.setPadding(new Insets(0, 0, 15, 0));

        // Content width follows the viewport and horizontal scrolling is off, so only the vertical
        // bar appears when the cards outgrow the scene.
        ScrollPane scrollPane = new ScrollPane(scrollContent);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        BorderPane root = new BorderPane();
        root.setTop(header);
        root.setCenter(scrollPane);
        root.setBottom(buttonRow);
     
        // The drop shadow is drawn outside root's bounds, which is why root is wrapped in a padded
        // transparent pane below.
        root.setStyle("-fx-background-color: white; "
                + "-fx-background-radius: 12; " 
                + "-fx-border-radius: 12; "     
                + "-fx-border-color: #d0d0d0; " 
                + "-fx-border-width: 1; "
                + "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");
        // Latch on for drag logic
        root.setOnMousePressed(event -> {
            // Records where inside the scene the press landed, shared with the drag handler
            // through the instance fields.
            xOffset = event.getSceneX(); 
            yOffset = event.getSceneY(); 
        });
        root.setOnMouseDragged(event -> {
            // Keeps that press point under the cursor: pressing at scene (100, 30) and dragging to
            // screen (600, 400) puts the stage at (500, 370).
            stage.setX(event.getScreenX() - xOffset); 
            stage.setY(event.getScreenY() - yOffset); 
        });
        
        // Shadow wrapper so it doesn't get cut off
        javafx.scene.layout.StackPane shadowWrapper = new javafx.scene.layout.StackPane(root);
        // 20px around root leaves room for the 15px shadow blur and its 4px downward offset inside
        // the transparent scene.
        shadowWrapper.setPadding(new Insets(20)); 
        shadowWrapper.setStyle("-fx-background-color: transparent;");

        // Scene-wide rules for every check box and the scroll pane: rounded square boxes that turn
        // green on hover and when ticked, a drawn tick mark in place of the default, and a slim
        // transparent vertical scroll bar.
        String customCss =
                ".check-box .box {" +
                "     -fx-background-color: white;" +
                "     -fx-border-color: #a3a3a3;" +
                "     -fx-border-width: 2px;" +
                "     -fx-border-radius: 5px;" +
                "     -fx-background-radius: 5px;" +
                "     -fx-pref-width: 18px;" +
                "     -fx-pref-height: 18px;" +
                " }" +
                ".check-box:hover .box {" +
                "     -fx-border-color: #1ea34b;" +
                " }" +
                ".check-box:selected .box {" +
                "     -fx-border-color: #1ea34b;" +
                " }" +
                ".check-box .mark {" +
                "     -fx-background-color: transparent;" +
                " }" +
                ".check-box:selected .mark {" +
                "     -fx-background-color: #1ea34b;" +
                "     -fx-padding: 7px;" +
                "     -fx-shape: \"M9 16.17L4.83 12l-1.42 1.41L9 19 21 7l-1.41-1.41z\";" +
                " }" +
                ".scroll-pane {" +
                "     -fx-background-color: transparent;" +
                "     -fx-background-insets: 0;" +
                "     -fx-padding: 0;" +
                " }" +
                ".scroll-pane > .viewport {" +
                "     -fx-background-color: transparent;" +
                " }" +
                ".scroll-bar:vertical {" +
                "     -fx-background-color: transparent;" +
                "     -fx-pref-width: 10px;" +
                " }" +
                ".scroll-bar:vertical .track {" +
                "     -fx-background-color: transparent;" +
                "     -fx-border-color: transparent;" +
                "     -fx-background-radius: 5px;" +
                " }" +
                ".scroll-bar:vertical .thumb {" +
                "     -fx-background-color: #c1c1c1;" +
                "     -fx-background-radius: 5px;" +
                " }" +
                ".scroll-bar:vertical .thumb:hover {" +
                "     -fx-background-color: #a8a8a8;" +
                " }";
                // The CSS is base64-encoded into a data: URI so it can be added to the scene's
                // stylesheet list, which takes URL strings, without a separate file.
                String cssDataUri = "data:text/css;base64,"
                + java.util.Base64.getEncoder().encodeToString(customCss.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // Scene size includes the 20px shadow padding on each side
                Scene scene = new Scene(shadowWrapper, 750, 680);
                // A transparent fill pairs with the TRANSPARENT stage style, so the areas outside
                // root's rounded corners and shadow stay see-through.
                scene.setFill(javafx.scene.paint.Color.TRANSPARENT);
                scene.getStylesheets().add(cssDataUri);

                stage.setScene(scene);
                // Blocks here until some handler closes the stage; the Proceed branch is the only
                // one that sets confirmed first.
                stage.showAndWait();

                return confirmed[0] ? Optional.of(result[0]) : Optional.empty();
    }

    private void saveToHistory(String prefKey, String newValue) {
        if (newValue == null || newValue.trim().isEmpty()) return;
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            String existing = prefs.get(prefKey, "");
            List<String> history = new ArrayList<>(Arrays.asList(existing.split(";;;")));
            history.removeIf(String::isEmpty);
            history.remove(newValue); 
            history.add(0, newValue);

            if (history.size() > 10) history = history.subList(0, 10); // Save last 10

            prefs.put(prefKey, String.join(";;;", history));
        } catch (Exception e) {
        }
    }

    /**
     * Returns a mutable list in stored order, newest first, and an empty list when the key is
     * missing or Preferences fails.
     */
    private List<String> loadHistory(String prefKey) {
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            String existing = prefs.get(prefKey, "");
            if (existing.isEmpty()) return new ArrayList<>();
            List<String> history = new ArrayList<>(Arrays.asList(existing.split(";;;")));
            history.removeIf(String::isEmpty);
            return history;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
    
    
 // ==========================================
 // CREDENTIAL STORAGE
 // ==========================================
    private void saveSecret(String clientId, String secret) {
        // A blank client ID or secret leaves the store unchanged; Preferences errors are
        // swallowed.
        if (clientId == null || clientId.trim().isEmpty() || secret == null || secret.trim().isEmpty()) return;
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            // Storing clientId as a Key and the secret as its Value
            prefs.put(PREF_OAUTH_SECRETS_PREFIX + clientId, secret); 
        } catch (Exception e) {}
    }
    
    private String loadSecret(String clientId) {
        // Returns "" for a blank ID, a missing key or a Preferences error, so callers test isEmpty
        // rather than null. The ID is used as given, untrimmed.
        if (clientId == null || clientId.trim().isEmpty()) return "";
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            return prefs.get(PREF_OAUTH_SECRETS_PREFIX + clientId, "");
        } catch (Exception e) { return ""; }
    }
    
    /**
     * Called when a client ID is deleted from the client history, or remembered again, so no saved
     * secret stays for it.
     */
    private void removeSecret(String clientId) {
        // Blank IDs are ignored; removing a key that is not present changes nothing.
        if (clientId == null || clientId.trim().isEmpty()) return;
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            prefs.remove(PREF_OAUTH_SECRETS_PREFIX + clientId);
        } catch (Exception e) {}
    }
    
 // ==========================================
 // TEXT BOX WITH HISTORY DROPDOWN
 // ==========================================
    private ComboBox<String> styledComboBox(String prompt, String prefKey) {
        // The first history entry is selected at once, which puts the newest value into the editor
        // when the dialog opens. An empty history leaves the prompt text showing.
        ComboBox<String> combo = new ComboBox<>();
        combo.setEditable(true); // Users can type new ones
        combo.setPromptText(prompt);

        // Add saved entries to the dropdown
        List<String> history = loadHistory(prefKey);
        if (history != null && !history.isEmpty()) {
            combo.getItems().addAll(history);
            combo.getSelectionModel().selectFirst();
        }

        combo.setMaxWidth(Double.MAX_VALUE);
        combo.setStyle(FONT_FAMILY+"-fx-background-color: white; -fx-border-color: #d0d0d0; "
                + "-fx-border-radius: 5; -fx-background-radius: 5; -fx-font-size: 13px;");

        combo.getEditor().setStyle("-fx-background-color: transparent; -fx-padding: 7 10 7 10; -fx-font-size: 13px;");

        // Each dropdown row is a label plus a right-aligned "×" button that deletes the entry from
        // both the open list and the stored history. The cell paints its own selection colours on
        // its HBox.
        combo.setCellFactory(lv -> new javafx.scene.control.ListCell<String>() {
            
            private final javafx.scene.layout.HBox root = new javafx.scene.layout.HBox();
            private final javafx.scene.control.Label textLabel = new javafx.scene.control.Label();
            private final javafx.scene.control.Button deleteBtn = new javafx.scene.control.Button("×");

            {
                // Delete button: invisible normally, red on hover
                String normalStyle = "-fx-background-color: transparent; -fx-text-fill: #999; -fx-cursor: hand; -fx-font-weight: bold; -fx-padding: 0 5 0 5; -fx-font-size: 14px;";
                String hoverStyle = "-fx-background-color: #ffe6e6; -fx-text-fill: red; -fx-cursor: hand; -fx-font-weight: bold; -fx-background-radius: 3; -fx-padding: 0 5 0 5; -fx-font-size: 14px;";

                deleteBtn.setStyle(normalStyle);
                deleteBtn.setOnMouseEntered(e -> deleteBtn.setStyle(hoverStyle));
                deleteBtn.setOnMouseExited(e -> deleteBtn.setStyle(normalStyle));

                // Spacer pushes the delete button to the right
                javafx.scene.layout.Region spacer = new javafx.scene.layout.Region();
                javafx.scene.layout.HBox.setHgrow(spacer, javafx.scene.layout.Priority.ALWAYS);

                root.getChildren().addAll(textLabel, spacer, deleteBtn);
                root.setAlignment(javafx.geometry.Pos.CENTER_LEFT);
                root.setPadding(new javafx.geometry.Insets(2, 5, 2, 5));

                // Mouse press deletes the item
                deleteBtn.setOnMousePressed(e -> {
                    // getItem gives the entry this reused cell shows now. If the editor currently
                    // shows the deleted value, it is cleared, which fires the reset listener on
                    // that field and, for the client box, clears the secret field.
                    String item = getItem();
                    if (item != null) {
                        removeFromHistory(prefKey, item);
                        getListView().getItems().remove(item); // Remove from the open list too
                        
                        if (item.equals(combo.getEditor().getText())) {
                            combo.getEditor().clear();
                            combo.getSelectionModel().clearSelection();
                        }
                    }
                    e.consume(); // Keep the press from reaching the combo box
                });

                // Restyle the row whenever its selection changes
                selectedProperty().addListener((obs, wasSelected, isNowSelected) -> {
                    // Cells are reused as the list scrolls, so selection styling follows
                    // selectedProperty changes as well as item updates.
                    applySelectionStyle(isNowSelected);
                });
            }

            // Paints the row for the selected or unselected state
            private void applySelectionStyle(boolean selected) {
                // Draws the highlight on the custom graphic: a blue row with bold white text when
                // selected, a transparent row with dark text otherwise.
                if (selected) {
                    // 1. Highlight the whole row background
                    root.setStyle("-fx-background-color: #2f80ed;"); 
                    // 2. Make the row text white and bold
                    textLabel.setStyle(FONT_FAMILY+"-fx-text-fill: white; -fx-font-size: 13px; -fx-font-weight: bold;");
                } else {
                    root.setStyle("-fx-background-color: transparent;");
                    textLabel.setStyle(FONT_FAMILY+"-fx-text-fill: " + TEXT_DARK + "; -fx-font-size: 13px;");
                }
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                // Empty or null rows drop the graphic, so a reused cell shows nothing. Filled rows
                // reapply the style because the cell may last have shown a different, selected
                // item.
                super.updateItem(item, empty);
                if (empty || item == null) {
                    setGraphic(null);
                } else {
                    textLabel.setText(item);
                    setGraphic(root);
                    // Apply the current selection style
                    applySelectionStyle(isSelected());
                }
            }
        });

        return combo;
    }

    /**
     * Writes back only when the entry was found; deleting a client ID from its history also
     * removes the secret stored for it.
     */
    private void removeFromHistory(String prefKey, String itemToRemove) {
        if (itemToRemove == null || itemToRemove.trim().isEmpty()) return;
        try {
            java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Office365MigrationDialog.class);
            String existing = prefs.get(prefKey, "");
            List<String> history = new ArrayList<>(Arrays.asList(existing.split(";;;")));
            history.removeIf(String::isEmpty);
            if (history.remove(itemToRemove)) {
                prefs.put(prefKey, String.join(";;;", history));
                if (PREF_OAUTH_CLIENTS.equals(prefKey)) removeSecret(itemToRemove);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Calls a setter on the config found by name, stopping at the first that exists. For example,
     * "Cc" tries setDedupByCc(boolean), setDedupByCc(Boolean), then setDedupByCC(boolean) and
     * setDedupByCC(Boolean). A missing method moves on to the next candidate, a failure inside the
     * call prints its stack trace and stops, and when no candidate exists a line goes to standard
     * error.
     */
    private void safeSetDedupOption(Object config, String propertyName, boolean value) {
        String[] methodNames = {
            "setDedupBy" + propertyName, 
            "setDedupBy" + propertyName.toUpperCase() 
        };

        for (String methodName : methodNames) {
            // Prioritize checking for the primitive 'boolean' data type (Most common setter)
            try {
                config.getClass().getMethod(methodName, boolean.class).invoke(config, value);
                return;
            } catch (NoSuchMethodException e) {
                // Failing with primitive, check for the object 'Boolean' data type fallback
            	try {
                    config.getClass().getMethod(methodName, Boolean.class).invoke(config, value);
                    return;
                } catch (NoSuchMethodException ex) {
                    // Both failed, try the next name
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            } catch (Exception e) {
                // Reflection call failed, stop
                e.printStackTrace();
                return;
            }
        }
        
        System.err.println("CRITICAL: Could not find deduplication setter method for property: " + propertyName);
    }
    
    private boolean isEnterpriseMicrosoftId(String email) {
        if (email == null || !email.contains("@")) return false;
        
        String lowerEmail = email.toLowerCase();
        
        // Blocked public and test email domains
        String[] blockedDomains = {
            "@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com", 
            "@live.com", "@msn.com", "@aol.com", "@icloud.com", 
            "@protonmail.com", "@ymail.com", "@zoho.com", "@googlemail.com",
            "@domain.com", "@test.com", "@example.com", "@dummy.com", "@fake.com",
            "@company.com", "@contoso.com"
        };

        // Loop through the array to check for a match
        for (String domain : blockedDomains) {
            if (lowerEmail.endsWith(domain)) {
                return false; // Found a match! It's a personal or fake email.
            }
        }
        
        // Not a blocked domain
        return true; 
    }

    /**
     * The X calls stage.close on the stage passed in, so show returns an empty Optional, as with
     * Cancel.
     */
    private VBox buildHeader(Stage stage) {
        Label title = new Label("Migrate to Office 365");
        title.setStyle(FONT_FAMILY + "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");

        Label sub = new Label("Upload emails, contacts, and calendar events directly to an Exchange Online mailbox.");
        sub.setStyle(FONT_FAMILY + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");

        VBox textContainer = new VBox(5, title, sub);
        textContainer.setAlignment(Pos.CENTER_LEFT);

        Button closeX = new Button("X");
        closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;");
        closeX.setOnAction(e -> stage.close());
        
        closeX.setOnMouseEntered(e -> closeX.setStyle("-fx-background-color: #ffe6e6; -fx-text-fill: red; -fx-font-weight: bold; -fx-cursor: hand; -fx-background-radius: 50%;"));
        closeX.setOnMouseExited(e -> closeX.setStyle("-fx-background-color: transparent; -fx-text-fill: #999; -fx-font-weight: bold; -fx-cursor: hand;"));

        HBox headerRow = new HBox(textContainer, closeX);
        // Letting the text column grow pushes the X to the right edge of the header.
        HBox.setHgrow(textContainer, Priority.ALWAYS);
        headerRow.setAlignment(Pos.TOP_CENTER);

        VBox box = new VBox(headerRow);
        box.setPadding(new Insets(24, 20, 20, 24));
        // The border is drawn only on the bottom edge, giving a rule between header and body.
        box.setStyle("-fx-background-color: white; -fx-background-radius: 12 12 0 0; -fx-border-color: " + CARD_BORDER + "; -fx-border-width: 0 0 1 0;");

        
        return box;
    }

    /**
     * The header text is upper-cased and the rows follow it in the order given, spaced 14px apart.
     */
    private VBox buildSectionCard(String title, Node... rows) {
        Label header = new Label(title.toUpperCase());
        header.setStyle(FONT_FAMILY + "-fx-font-size: 11px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + "; -fx-letter-spacing: 0.5;");

        VBox card = new VBox(14, header);
        card.getChildren().addAll(rows);
        card.setPadding(new Insets(15, 20, 15, 20));
        card.setStyle("-fx-background-color: " + CARD_BG + "; -fx-background-radius: 8; -fx-border-color: " + CARD_BORDER + "; -fx-border-radius: 8;");
        return card;
    }

    /**
     * The 115px minimum label width matches the "Auth Type:" label, so fields in every card start
     * at the same x; the field grows to fill the row.
     */
    private HBox buildLabeledRow(String label, Control field) {
        Label lbl = new Label(label);
        lbl.setMinWidth(115);
        lbl.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + TEXT_DARK + ";");
        HBox row = new HBox(12, lbl, field);
        HBox.setHgrow(field, Priority.ALWAYS);
        row.setAlignment(Pos.CENTER_LEFT);
        return row;
    }

    /**
     * Unlike buildLabeledRow, the label has no fixed width and the control keeps its preferred
     * width; used for the two date pickers.
     */
    private HBox labeled(String labelText, Control control) {
        Label lbl = new Label(labelText);
        lbl.setStyle(FONT_FAMILY + "-fx-font-size: 13px; -fx-font-weight: bold; -fx-text-fill: " + TEXT_DARK + ";");
        HBox box = new HBox(8, lbl, control);
        box.setAlignment(Pos.CENTER_LEFT);
        return box;
    }

    /**
     * 24px side padding lines the cards up with the mode radio row above them.
     */
    private VBox padded(Node node) {
        VBox wrapper = new VBox(node);
        wrapper.setPadding(new Insets(16, 24, 0, 24));
        return wrapper;
    }

    /**
     * Invisible spacer: a 1px transparent region with a 15px top margin inside the VBox.
     */
    private Region buildDivider() {
        Region r = new Region();
        r.setPrefHeight(1);
        r.setStyle("-fx-background-color: transparent;");
        VBox.setMargin(r, new Insets(15, 0, 0, 0));
        return r;
    }

    private TextField styledField(String prompt) {
        TextField f = new TextField();
        f.setPromptText(prompt);
        f.setStyle(FONT_FAMILY+"-fx-background-color: white; -fx-border-color: #d0d0d0; "
                + "-fx-border-radius: 5; -fx-background-radius: 5; -fx-padding: 7 10 7 10; -fx-font-size: 13px;");
        return f;
    }

    private PasswordField styledPassword(String prompt) {
        PasswordField f = new PasswordField();
        f.setPromptText(prompt);
        f.setStyle(FONT_FAMILY+"-fx-background-color: white; -fx-border-color: #d0d0d0; "
                + "-fx-border-radius: 5; -fx-background-radius: 5; -fx-padding: 7 10 7 10; -fx-font-size: 13px;");
        return f;
    }

    private DatePicker styledDatePicker(String prompt) {
        DatePicker dp = new DatePicker();
        dp.setPromptText(prompt);
        dp.setPrefWidth(150);
        dp.setStyle(FONT_FAMILY+"-fx-font-size: 13px;");
        dp.setEditable(false);
        return dp;
    }

    /**
     * Pre-ticked check box, used for the three scope options.
     */
    private CheckBox checkedBox(String label) {
        CheckBox cb = new CheckBox(label);
        cb.setSelected(true);
        styleCheckBox(cb);
        return cb;
    }

    private void styleCheckBox(CheckBox cb) {
        cb.setStyle(FONT_FAMILY+"-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-cursor: hand;");
    }

    private Button buildButton(String text, boolean primary) {
        Button btn = new Button(text);
        // A 140px minimum keeps both footer buttons at least that wide, and -1 is
        // Region.USE_COMPUTED_SIZE, so longer labels such as "Authenticating…" still fit.
        btn.setMinWidth(140);
        btn.setPrefWidth(-1);
        if (primary) {
            btn.setStyle(FONT_FAMILY+"-fx-background-color: " + PRIMARY_BTN + "; -fx-text-fill: white; -fx-font-weight: bold; -fx-font-size: 13px; -fx-background-radius: 20; -fx-padding: 8 24 8 24; -fx-cursor: hand;");
        } else {
            btn.setStyle(FONT_FAMILY+"-fx-background-color: " + HIGHLIGHT_BG + "; -fx-border-color: " + HIGHLIGHT_BORDER + "; -fx-border-radius: 20; -fx-background-radius: 20; -fx-text-fill: " + PRIMARY_BTN + "; -fx-font-weight: bold; -fx-font-size: 13px; -fx-padding: 8 24 8 24; -fx-cursor: hand;");
        }
        return btn;
    }

    // --- Styled Confirmation Dialog ---
    /**
     * Returns true if user clicks "Yes, Continue", false if user clicks "No, Keep Connection".
     */
    public static boolean showConfirmation(Window owner, String title, String header, String message) {
        // Static, so it can be used without a dialog instance, and it carries its own palette.
        // result starts false, so the X, the No button and any other close return false; only
        // "Yes, Continue" sets true before closing.
        boolean[] result = {false};
        double[] xOffset = {0};
        double[] yOffset = {0};

        String BRAND_BLUE = "#1c4586";
        String PRIMARY_BTN = "#2f80ed";
        String CARD_BG = "#f8f9fa";
        String CARD_BORDER = "#e3e8ee";
        String HIGHLIGHT_BG = "#f4f8ff";
        String HIGHLIGHT_BORDER = "#bbd4f5";
        String TEXT_DARK = "#2d3436";
        String TEXT_MUTE = "#636e72";
        String WARNING_RED = "#e53935";
        String WARNING_RED_DARK = "#c62828";
        String FONT = "-fx-font-family: 'Segoe UI', Helvetica, Arial, sans-serif;";

        // Same borderless modal setup as the main dialog, owned by the window passed in, which is
        // the migration stage when called from its listeners.
        Stage stage = new Stage();
        stage.initOwner(owner);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setTitle(title);
        stage.setResizable(false);

        // --- Header (matches Office365MigrationDialog.buildHeader style) ---
        Label titleLbl = new Label(title);
        titleLbl.setStyle(FONT + "-fx-font-size: 17px; -fx-font-weight: bold; -fx-text-fill: " + BRAND_BLUE + ";");
        Label subLbl = new Label(header);
        subLbl.setStyle(FONT + "-fx-font-size: 12px; -fx-text-fill: " + TEXT_MUTE + ";");
        VBox titleBox = new VBox(4, titleLbl, subLbl);
        HBox.setHgrow(titleBox, Priority.ALWAYS);

        Button closeX = new Button("X");
        String xNormal = "-fx-background-color: transparent; -fx-text-fill: #999;"
                       + "-fx-font-weight: bold; -fx-cursor: hand;";
        String xHover  = "-fx-background-color: #ffe6e6; -fx-text-fill: red;"
                       + "-fx-font-weight: bold; -fx-cursor: hand; -fx-background-radius: 50%;";
        closeX.setStyle(xNormal);
        closeX.setOnMouseEntered(e -> closeX.setStyle(xHover));
        closeX.setOnMouseExited(e  -> closeX.setStyle(xNormal));
        closeX.setOnAction(e -> { result[0] = false; stage.close(); });

        HBox headerRow = new HBox(titleBox, closeX);
        headerRow.setAlignment(Pos.TOP_CENTER);
        headerRow.setPadding(new Insets(22, 20, 18, 24));
        headerRow.setStyle("-fx-background-color: white;"
                         + "-fx-border-color: " + CARD_BORDER + ";"
                         + "-fx-border-width: 0 0 1 0;");

        // Locomotion
        headerRow.setOnMousePressed(ev -> { xOffset[0] = ev.getSceneX(); yOffset[0] = ev.getSceneY(); });
        // The header and the root carry drag handlers. A press in the header bubbles up to root as
        // well, and both record the same scene point.
        headerRow.setOnMouseDragged(ev -> {
            stage.setX(ev.getScreenX() - xOffset[0]);
            stage.setY(ev.getScreenY() - yOffset[0]);
        });

        // --- Message Body (CARD_BG warning card) ---
        Label sectionLabel = new Label("⚠  WARNING");
        sectionLabel.setStyle(FONT + "-fx-font-size: 11px; -fx-font-weight: bold;"
                             + "-fx-text-fill: " + WARNING_RED + "; -fx-letter-spacing: 0.5;");

        Label msgLbl = new Label(message);
        msgLbl.setWrapText(true);
        // Wrapping at 390px keeps long messages inside the fixed 550px scene.
        msgLbl.setMaxWidth(390);
        msgLbl.setStyle(FONT + "-fx-font-size: 13px; -fx-text-fill: " + TEXT_DARK + "; -fx-line-spacing: 2;");

        VBox warningCard = new VBox(12, sectionLabel, msgLbl);
        warningCard.setPadding(new Insets(15, 20, 15, 20));
        warningCard.setStyle("-fx-background-color: " + CARD_BG + ";"
                           + "-fx-background-radius: 8;"
                           + "-fx-border-color: " + CARD_BORDER + ";"
                           + "-fx-border-radius: 8;"
                           + "-fx-border-width: 1;");

        VBox bodySection = new VBox(warningCard);
        bodySection.setPadding(new Insets(20, 24, 0, 24));
        bodySection.setStyle("-fx-background-color: white;");

        // --- Divider (matches buildDivider style) ---
        Region divider = new Region();
        divider.setPrefHeight(1);
        VBox.setMargin(divider, new Insets(18, 0, 0, 0));
        divider.setStyle("-fx-background-color: transparent;");

        // --- "No, Keep Connection" — HIGHLIGHT style ---
        Button noBtn = new Button("No, Keep Connection");
        String noNormal = FONT + "-fx-background-color: " + HIGHLIGHT_BG + ";"
                        + "-fx-border-color: " + HIGHLIGHT_BORDER + ";"
                        + "-fx-border-radius: 20; -fx-background-radius: 20;"
                        + "-fx-text-fill: " + PRIMARY_BTN + ";"
                        + "-fx-font-weight: bold; -fx-font-size: 13px;"
                        + "-fx-padding: 8 22 8 22; -fx-cursor: hand;";
        String noHover  = FONT + "-fx-background-color: #ddeeff;"
                        + "-fx-border-color: #7ab3f0;"
                        + "-fx-border-radius: 20; -fx-background-radius: 20;"
                        + "-fx-text-fill: " + PRIMARY_BTN + ";"
                        + "-fx-font-weight: bold; -fx-font-size: 13px;"
                        + "-fx-padding: 8 22 8 22; -fx-cursor: hand;";
        noBtn.setStyle(noNormal);
        noBtn.setMinWidth(160);
        noBtn.setOnMouseEntered(e -> noBtn.setStyle(noHover));
        noBtn.setOnMouseExited(e  -> noBtn.setStyle(noNormal));
        noBtn.setOnAction(e -> { result[0] = false; stage.close(); });

        // --- "Yes, Continue" — RED warning button ---
        Button yesBtn = new Button("Yes, Continue");
        String yesNormal = FONT + "-fx-background-color: " + WARNING_RED + ";"
                         + "-fx-text-fill: white;"
                         + "-fx-font-weight: bold; -fx-font-size: 13px;"
                         + "-fx-background-radius: 20;"
                         + "-fx-padding: 8 24 8 24; -fx-cursor: hand;";
        String yesHover  = FONT + "-fx-background-color: " + WARNING_RED_DARK + ";"
                         + "-fx-text-fill: white;"
                         + "-fx-font-weight: bold; -fx-font-size: 13px;"
                         + "-fx-background-radius: 20;"
                         + "-fx-padding: 8 24 8 24; -fx-cursor: hand;";
        yesBtn.setStyle(yesNormal);
        yesBtn.setMinWidth(130);
        yesBtn.setOnMouseEntered(e -> yesBtn.setStyle(yesHover));
        yesBtn.setOnMouseExited(e  -> yesBtn.setStyle(yesNormal));
        yesBtn.setOnAction(e -> { result[0] = true; stage.close(); });

        HBox btnRow = new HBox(14, noBtn, yesBtn);
        btnRow.setAlignment(Pos.CENTER_RIGHT);
        btnRow.setPadding(new Insets(12, 24, 24, 24));
        btnRow.setStyle("-fx-background-color: white;");

        // --- Root (12px rounded, CARD_BORDER border) ---
        VBox content = new VBox(0, headerRow, bodySection, divider, btnRow);
        content.setStyle("-fx-background-color: white;");

        // root wraps all four sections so the rounded border and shadow surround them as one card.
        VBox root = new VBox(content);
        root.setStyle("-fx-background-color: white;"
                    + "-fx-background-radius: 12;"
                    + "-fx-border-radius: 12;"
                    + "-fx-border-color: " + CARD_BORDER + ";"
                    + "-fx-border-width: 1;"
                    + "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 15, 0, 0, 4);");

        root.setOnMousePressed(ev -> { xOffset[0] = ev.getSceneX(); yOffset[0] = ev.getSceneY(); });
        root.setOnMouseDragged(ev -> {
            stage.setX(ev.getScreenX() - xOffset[0]);
            stage.setY(ev.getScreenY() - yOffset[0]);
        });

        StackPane wrapper = new StackPane(root);
        wrapper.setPadding(new Insets(20));
        wrapper.setStyle("-fx-background-color: transparent;");

        // A fixed 550 by 400 scene, including the 20px shadow padding; the stage is not resizable.
        Scene scene = new Scene(wrapper, 550, 400);
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);
        stage.showAndWait();

        return result[0];
    }

    /**
     * All field errors share one title and header, so only the message differs.
     */
    private void showValidationError(Stage owner, String message) {
    	StyledMessageDialog.showSimpleWarning(owner, "Invalid Configuration", "Validation Error", message);
    }
}
