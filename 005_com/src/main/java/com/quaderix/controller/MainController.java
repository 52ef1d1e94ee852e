package com.quaderix.controller;

import com.jalnotor.ListProfile.OutlookProfileFeatureLauncher;
import com.jalnotor.ui.DragDropHelper;
import com.jalnotor.ui.EmailLoadInteractionGuard;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;
import com.quaderix.util.FileChooserUtil;
import com.valredex.pst.activation.AboutDialog;
import com.valredex.pst.activation.ActivationTabsController;
import com.valredex.pst.activation.AllData;
import com.valredex.pst.activation.LicenseManager;
import com.valredex.pst.activation.StartingFrameController;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import com.jalnotor.ui.ExpandableTextField;

/**
 * Controller of /fxml/main-view.fxml: the toolbar and menus, the folder pane, the item lists and
 * the preview of the main window.
 */
public class MainController {

    /** Thrown by an export's stop check to end the file that is being exported. */
    public static class CurrentFileStopException extends RuntimeException {
        public CurrentFileStopException(String message) {
            super(message);
        }
    }

    @FXML private BorderPane rootPane;
    @FXML private VBox leftMailPane;
    @FXML private TreeView<String> pstTreeView;
    @FXML private StackPane itemPane;
    @FXML private TableView<EmailModel> emailTable;
    @FXML private TableColumn<EmailModel, String> fromColumn;
    @FXML private TableColumn<EmailModel, String> subjectColumn;
    @FXML private TableColumn<EmailModel, String> dateColumn;
    @FXML private TableView<ContactModel> contactTable;
    @FXML private TableColumn<ContactModel, String> contactNameColumn;
    @FXML private TableColumn<ContactModel, String> contactEmailColumn;
    @FXML private TableColumn<ContactModel, String> contactCompanyColumn;
    @FXML private StackPane calendarPane;
    @FXML private ExpandableTextField previewFrom;
    @FXML private ExpandableTextField previewTo;
    @FXML private ExpandableTextField previewCc;
    @FXML private ExpandableTextField previewSubject;
    @FXML private ExpandableTextField previewDate;
    @FXML private TextArea previewBody;
    @FXML private ListView<String> attachmentList;
    @FXML private Label statusLabel;
    @FXML private Button stopButton;

    private DragDropHelper dragDropHelper;
    private EmailLoadInteractionGuard loadGuard;
    private volatile boolean loading;

    @FXML
    private void initialize() {
        fromColumn.setCellValueFactory(new PropertyValueFactory<>("from"));
        subjectColumn.setCellValueFactory(new PropertyValueFactory<>("subject"));
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
        contactNameColumn.setCellValueFactory(new PropertyValueFactory<>("displayName"));
        contactEmailColumn.setCellValueFactory(new PropertyValueFactory<>("email1Address"));
        contactCompanyColumn.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        loadGuard = new EmailLoadInteractionGuard(() -> loading, this::getStage);
        LicenseManager.startActiveLicenseMonitor();
    }

    private Stage getStage() {
        return rootPane.getScene() == null ? null : (Stage) rootPane.getScene().getWindow();
    }

    /**
     * Runs once the main window is showing: hooks up drag and drop and the close guard (both
     * need the stage), tells about an expired licence, then offers the Outlook data files.
     */
    public void showOutlookStartupListProfileDialog() {
        Stage stage = getStage();
        if (dragDropHelper == null) {
            dragDropHelper = new DragDropHelper(stage, this::openFiles);
            dragDropHelper.attachFolderPaneDrop(leftMailPane);
            loadGuard.installWindowCloseGuard(stage);
        }
        if (LicenseManager.justExpired) {
            LicenseManager.justExpired = false;
            LicenseManager.showLicenseExpiredPopup();
        }
        OutlookProfileFeatureLauncher.show(stage, this::openFiles);
    }

    /**
     * Main's close handler calls this once the user has confirmed. Nothing is kept open here yet,
     * so the event passes on and Main exits.
     */
    public void handleWindowCloseRequest(WindowEvent event) {
    }

    private void openFiles(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        statusLabel.setText(files.size() + " file(s) selected");
    }

    @FXML
    private void handleAddFile(ActionEvent event) {
        openFiles(FileChooserUtil.choosePstFiles(getStage()));
    }

    @FXML
    private void handleFolderList(ActionEvent event) {
        leftMailPane.setVisible(!leftMailPane.isVisible());
        leftMailPane.setManaged(leftMailPane.isVisible());
    }

    @FXML
    private void handleSave(ActionEvent event) {
    }

    @FXML
    private void handleOffice365(ActionEvent event) {
    }

    @FXML
    private void handleRemove(ActionEvent event) {
    }

    @FXML
    private void handleSaveScan(ActionEvent event) {
    }

    @FXML
    private void handleLoadScan(ActionEvent event) {
    }

    @FXML
    private void handleStop(ActionEvent event) {
    }

    @FXML
    private void handleLogReport(ActionEvent event) {
    }

    @FXML
    private void handleOpenLogFolder(ActionEvent event) {
    }

    @FXML
    private void handleExit(ActionEvent event) {
        Stage stage = getStage();
        stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    @FXML
    private void handleAbout(ActionEvent event) {
        new AboutDialog(getStage(), LicenseManager.getCurrentEdition(), LicenseManager.getLicensedUserName()).showAndWait();
    }

    @FXML
    private void handleActivate(ActionEvent event) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/ActivationTabs.fxml"));
            AnchorPane root = loader.load();
            ActivationTabsController controller = loader.getController();
            controller.setOriginalStage(getStage());
            Stage activationStage = new Stage();
            activationStage.setTitle("Activation");
            activationStage.setScene(new Scene(root, 672, 300));
            activationStage.setResizable(false);
            activationStage.initOwner(getStage());
            activationStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void handleDeactivate(ActionEvent event) {
        LicenseManager.deactivateApplication(getStage());
    }

    @FXML
    private void handleBuy(ActionEvent event) {
        StartingFrameController.openBrowser(AllData.buyurl);
    }

    @FXML
    private void handleHelp(ActionEvent event) {
        StartingFrameController.openBrowser(AllData.helpurl);
    }

    @FXML
    private void handleLiveChat(ActionEvent event) {
        StartingFrameController.openBrowser(AllData.helpuri);
    }
}
