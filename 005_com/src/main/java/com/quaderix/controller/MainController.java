package com.quaderix.controller;

import com.aspose.email.FolderInfo;
import com.aspose.email.PersonalStorage;
import com.jalnotor.Dialoge.DemoLimitDialog;
import com.jalnotor.ListProfile.OutlookProfileFeatureLauncher;
import com.jalnotor.PstToCsv.PstCsvExportService;
import com.jalnotor.Scan.SavedContactFolderState;
import com.jalnotor.Scan.SavedFolderState;
import com.jalnotor.Scan.ScanNodeData;
import com.jalnotor.Scan.ScanSessionData;
import com.jalnotor.Scan.TreeNodeMeta;
import com.jalnotor.builder.RecoveredFolderNode;
import com.jalnotor.builder.RecoveredMailboxIndex;
import com.jalnotor.engine.RecoveryContext;
import com.jalnotor.engine.RecoveryPipeline;
import com.jalnotor.engine.RecoveryPipelineResult;
import com.jalnotor.export.office365.Office365GraphClient;
import com.jalnotor.export.office365.Office365MigrationConfig;
import com.jalnotor.export.office365.Office365MigrationDialog;
import com.jalnotor.export.office365.Office365MigrationResult;
import com.jalnotor.export.office365.Office365MigrationService;
import com.jalnotor.export.office365.UserSelectionDialog;
import com.jalnotor.log.LogReportManager;
import com.jalnotor.save.ExportItemKind;
import com.jalnotor.save.PstDirectSourceCollector;
import com.jalnotor.save.PstExportEntry;
import com.jalnotor.save.PstFormatExportService;
import com.jalnotor.save.PstSaveDialog;
import com.jalnotor.save.PstSaveFilterCriteria;
import com.jalnotor.save.StyledMessageDialog;
import com.jalnotor.ui.CalendarViewManager;
import com.jalnotor.ui.DragDropHelper;
import com.jalnotor.ui.EmailLoadInteractionGuard;
import com.jalnotor.ui.PstLoaderOverlay;
import com.jalnotor.ui.StellarTreeCell;
import com.pff.PSTFile;
import com.pff.PSTFolder;
import com.quaderix.model.ContactModel;
import com.quaderix.model.EmailModel;
import com.quaderix.util.FileChooserUtil;
import com.quaderix.util.FileWriteUtil;
import com.quaderix.util.PstCheckedRootRemovalHelper;
import com.quaderix.util.PstCheckedTreeHelper;
import com.valredex.pst.activation.AboutDialog;
import com.valredex.pst.activation.ActivationTabsController;
import com.valredex.pst.activation.AllData;
import com.valredex.pst.activation.LicenseManager;
import com.valredex.pst.activation.StartingFrameController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javafx.application.Platform;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;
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
    @FXML private VBox itemPane;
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
    @FXML private javafx.scene.control.ToolBar toolBar;

    private DragDropHelper dragDropHelper;
    private EmailLoadInteractionGuard loadGuard;
    private volatile boolean loading;
    private volatile boolean stopRequested;
    private TreeItem<String> pendingFolder;

    /** The open data files: their tree nodes, mounts and recovery contexts, keyed by path. */
    private final Map<TreeItem<String>, String> pstNodeMap = new HashMap<>();
    private final Map<String, PersonalStorage> asposePstMap = new HashMap<>();
    private final Map<String, PSTFile> pstFileMap = new HashMap<>();
    private final Map<String, RecoveryContext> contextMap = new LinkedHashMap<>();
    /** Folders of recovered (unmountable) files hold their items here, not in a mounted store. */
    private final Map<TreeItem<String>, List<EmailModel>> recoveredItems = new HashMap<>();
    /** Folders of a loaded scan hold the items that were saved with it. */
    private final Map<TreeItem<String>, List<PstExportEntry>> savedScanItems = new HashMap<>();
    private final CheckBoxTreeItem<String> masterRoot = new CheckBoxTreeItem<>("Loaded Outlook data file");
    private PstDirectSourceCollector collector;
    private CalendarViewManager calendarViewManager;

    @FXML
    private void initialize() {
        fromColumn.setCellValueFactory(new PropertyValueFactory<>("from"));
        subjectColumn.setCellValueFactory(new PropertyValueFactory<>("subject"));
        dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
        contactNameColumn.setCellValueFactory(new PropertyValueFactory<>("displayName"));
        contactEmailColumn.setCellValueFactory(new PropertyValueFactory<>("email1Address"));
        contactCompanyColumn.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        loadGuard = new EmailLoadInteractionGuard(() -> loading, this::getStage);
        collector = new PstDirectSourceCollector(pstNodeMap, asposePstMap, pstFileMap, masterRoot);
        masterRoot.setExpanded(true);
        pstTreeView.setRoot(masterRoot);
        pstTreeView.setCellFactory(tv -> new StellarTreeCell<>());
        pstTreeView.getSelectionModel().selectedItemProperty().addListener((obs, old, item) -> showFolder(item));
        emailTable.getSelectionModel().selectedItemProperty().addListener((obs, old, model) -> showPreview(model));
        contactTable.getSelectionModel().selectedItemProperty().addListener((obs, old, contact) -> showContactPreview(contact));
        calendarViewManager = new CalendarViewManager(this::showPreview, this::showPreview);
        calendarPane.getChildren().setAll(calendarViewManager.getView());
        itemPane.getChildren().forEach(view -> view.managedProperty().bind(view.visibleProperty()));
        loadGuard.registerBlockedNode(leftMailPane);
        toolBar.getItems().stream().filter(node -> node != stopButton).forEach(loadGuard::registerBlockedNode);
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
     * Main's close handler calls this once the user has confirmed: the open data files are
     * closed, and the event passes on so that Main exits.
     */
    public void handleWindowCloseRequest(WindowEvent event) {
        stopRequested = true;
        for (RecoveryContext context : contextMap.values()) {
            context.closeAllHandles();
        }
        contextMap.clear();
    }

    /**
     * Opens Outlook data files one after another in the background: each goes through the
     * recovery pipeline (mount, or repair and recover) under the loader overlay, whose Skip drops
     * the current file and Stop drops the rest.
     */
    private void openFiles(List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        List<File> accepted = new ArrayList<>();
        List<String> refused = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean allowed = (name.endsWith(".pst") && AllData.isPstEnabled()) || (name.endsWith(".ost") && AllData.isOstEnabled());
            if (!allowed) {
                refused.add(file.getName());
            } else if (!contextMap.containsKey(file.getAbsolutePath())) {
                accepted.add(file);
            }
        }
        if (!refused.isEmpty()) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Unsupported file",
                    "These files cannot be opened in this edition:\n" + String.join("\n", refused));
        }
        if (accepted.isEmpty()) {
            return;
        }
        boolean[] skip = new boolean[1];
        boolean[] stopAll = new boolean[1];
        PstLoaderOverlay overlay = new PstLoaderOverlay(getStage(), () -> skip[0] = true, () -> stopAll[0] = true);
        if (accepted.size() == 1) {
            overlay.show(accepted.get(0).getName(), "Opening...");
        } else {
            overlay.showBatch(accepted.get(0).getName(), 1, accepted.size(), "Opening...");
        }
        Thread worker = new Thread(() -> {
            for (int i = 0; i < accepted.size() && !stopAll[0]; i++) {
                File file = accepted.get(i);
                skip[0] = false;
                overlay.nextFile(file.getName(), i + 1, accepted.size());
                CompletableFuture<RecoveryPipelineResult> run = CompletableFuture.supplyAsync(() ->
                        new RecoveryPipeline().runWithProgress(file, false, (message, progress) -> overlay.update(progress, message)));
                RecoveryPipelineResult result = awaitUnlessSkipped(run, skip, stopAll);
                if (result == null) {
                    // Skipped or failed: a run that still finishes later closes what it opened.
                    run.thenAccept(late -> late.getContext().closeAllHandles());
                    continue;
                }
                Platform.runLater(() -> addLoadedFile(file, result));
            }
            overlay.complete();
            Platform.runLater(() -> {
                if (dragDropHelper != null) {
                    dragDropHelper.setDropLabelFaded(!pstNodeMap.isEmpty());
                }
            });
        }, "Pst-Open-Worker");
        worker.setDaemon(true);
        worker.start();
    }

    private static RecoveryPipelineResult awaitUnlessSkipped(CompletableFuture<RecoveryPipelineResult> run,
                                                             boolean[] skip, boolean[] stopAll) {
        while (!skip[0] && !stopAll[0]) {
            try {
                return run.get(200, TimeUnit.MILLISECONDS);
            } catch (TimeoutException stillRunning) {
            } catch (Exception failed) {
                System.err.println("[MainController] Could not open the file: " + failed.getMessage());
                return null;
            }
        }
        return null;
    }

    /** Adds one opened file to the folder tree: its mounted folders, or its recovered ones. */
    void addLoadedFile(File file, RecoveryPipelineResult result) {
        String path = file.getAbsolutePath();
        RecoveryContext context = result.getContext();
        CheckBoxTreeItem<String> pstNode = new CheckBoxTreeItem<>(file.getName());
        pstNode.setExpanded(true);
        if (context.hasAsposeMount()) {
            asposePstMap.put(path, context.getAsposeInstance());
            for (FolderInfo folder : context.getAsposeInstance().getRootFolder().getSubFolders()) {
                pstNode.getChildren().add(folderItem(folder));
            }
        } else if (context.hasLibpstMount()) {
            pstFileMap.put(path, context.getLibpstInstance());
            try {
                for (PSTFolder folder : context.getLibpstRootFolder().getSubFolders()) {
                    pstNode.getChildren().add(folderItem(folder));
                }
            } catch (Exception e) {
                System.err.println("[MainController] Could not read the folders: " + e.getMessage());
            }
        } else if (result.getMailboxIndex() != null) {
            RecoveredMailboxIndex index = result.getMailboxIndex();
            pstNode.setValue(file.getName() + " (Recovered)");
            for (String folderId : index.getTopLevelFolderIds()) {
                pstNode.getChildren().add(recoveredItem(index, folderId));
            }
        } else {
            context.closeAllHandles();
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Nothing recovered",
                    file.getName() + " could not be opened or recovered.");
            return;
        }
        contextMap.put(path, context);
        pstNodeMap.put(pstNode, path);
        UserSelectionDialog.registerPstPath(pstNode, path);
        masterRoot.getChildren().add(pstNode);
        attachSelectionSync(pstNode);
        statusLabel.setText(file.getName() + " loaded (" + context.getMountedEngine() + ")");
        pstTreeView.getSelectionModel().select(pstNode);
    }

    private CheckBoxTreeItem<String> folderItem(Object folder) {
        String name;
        List<Object> children = new ArrayList<>();
        if (folder instanceof FolderInfo) {
            name = ((FolderInfo) folder).getDisplayName();
            for (FolderInfo child : ((FolderInfo) folder).getSubFolders()) {
                children.add(child);
            }
        } else {
            name = ((PSTFolder) folder).getDisplayName();
            try {
                children.addAll(((PSTFolder) folder).getSubFolders());
            } catch (Exception e) {
                System.err.println("[MainController] Could not read the subfolders of " + name + ": " + e.getMessage());
            }
        }
        CheckBoxTreeItem<String> item = new CheckBoxTreeItem<>(name, folderIcon(folder));
        for (Object child : children) {
            item.getChildren().add(folderItem(child));
        }
        return item;
    }

    private CheckBoxTreeItem<String> recoveredItem(RecoveredMailboxIndex index, String folderId) {
        RecoveredFolderNode node = index.getFolder(folderId);
        CheckBoxTreeItem<String> item = new CheckBoxTreeItem<>(node.getDisplayName() + " (" + node.getItemCount() + ")", folderIcon(node));
        recoveredItems.put(item, index.getFolderItems(folderId));
        for (String childId : node.getChildFolderIds()) {
            item.getChildren().add(recoveredItem(index, childId));
        }
        return item;
    }

    /** The folder object rides on the tree item's graphic, where PstDirectSourceCollector reads it. */
    private static Rectangle folderIcon(Object folder) {
        Rectangle icon = new Rectangle(12, 10, Color.web("#e0b84c"));
        icon.setUserData(folder);
        return icon;
    }

    private void attachSelectionSync(TreeItem<String> item) {
        PstCheckedTreeHelper.attachSelectionSync(pstTreeView, (CheckBoxTreeItem<String>) item);
        for (TreeItem<String> child : item.getChildren()) {
            attachSelectionSync(child);
        }
    }

    /**
     * Lists the items of the selected folder in the background: e-mails in the table, contacts in
     * the contact table, calendar items in the week view, up to the visible-item limit.
     */
    private void showFolder(TreeItem<String> item) {
        if (loading) {
            // The listing under way stops; the newest selection is listed when it has ended.
            pendingFolder = item;
            stopRequested = true;
            return;
        }
        if (item == null || item == masterRoot) {
            return;
        }
        List<EmailModel> recovered = recoveredItems.get(item);
        setLoading(true);
        Thread worker = new Thread(() -> {
            List<PstExportEntry> entries = new ArrayList<>();
            try {
                if (recovered != null) {
                    for (EmailModel model : recovered) {
                        entries.add(PstExportEntry.fromEmail(model, model.getFolder()));
                    }
                } else if (savedScanItems.containsKey(item)) {
                    entries.addAll(savedScanItems.get(item));
                } else if (!pstNodeMap.containsKey(item)) {
                    String folderPath = collector.buildFullExportPathFromTree(item);
                    collector.collectStreaming(item, null, entry -> {
                        if (stopRequested) {
                            throw new CancellationException("Stopped by the user");
                        }
                        if (entry.getFolderPath().equalsIgnoreCase(folderPath) && entries.size() < AllData.UI_VISIBILITY_LIMIT) {
                            entries.add(entry);
                        }
                    });
                }
            } catch (Throwable stopped) {
                System.err.println("[MainController] Folder listing ended: " + stopped.getMessage());
            }
            Platform.runLater(() -> {
                showEntries(entries);
                setLoading(false);
                TreeItem<String> next = pendingFolder;
                pendingFolder = null;
                if (next != null && next != item) {
                    showFolder(next);
                }
            });
        }, "Folder-List-Worker");
        worker.setDaemon(true);
        worker.start();
    }

    private void showEntries(List<PstExportEntry> entries) {
        List<EmailModel> emails = new ArrayList<>();
        List<EmailModel> calendar = new ArrayList<>();
        List<ContactModel> contacts = new ArrayList<>();
        for (PstExportEntry entry : entries) {
            if (entry.getKind() == ExportItemKind.CONTACT) {
                contacts.add(entry.getContactModel());
            } else if (entry.getKind() == ExportItemKind.CALENDAR) {
                calendar.add(entry.getEmailModel());
            } else {
                emails.add(entry.getEmailModel());
            }
        }
        emailTable.getItems().setAll(emails);
        emailTable.getItems().addAll(calendar);
        contactTable.getItems().setAll(contacts);
        calendarViewManager.setCalendarItems(calendar);
        boolean showCalendar = !calendar.isEmpty() && calendar.size() >= emails.size() + contacts.size();
        // Every item stays in sight: the e-mail table (which also lists the calendar items) shows
        // beside the contacts or the calendar whenever it holds an item they do not.
        calendarPane.setVisible(showCalendar);
        contactTable.setVisible(!contacts.isEmpty());
        emailTable.setVisible(!emails.isEmpty() || !showCalendar && (!calendar.isEmpty() || contacts.isEmpty()));
        if (!showCalendar) {
            showPreview(null);
        }
        statusLabel.setText(entries.size() + " item(s)");
    }

    private void showPreview(EmailModel model) {
        previewFrom.setText(model == null ? "" : model.getFrom());
        previewTo.setText(model == null ? "" : model.getTo());
        previewCc.setText(model == null ? "" : model.getCc());
        previewSubject.setText(model == null ? "" : model.getSubject());
        previewDate.setText(model == null ? "" : model.getDate());
        String body = model == null ? "" : model.getBody();
        if (body.trim().startsWith("<")) {
            body = body.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n")
                    .replaceAll("<[^>]+>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }
        previewBody.setText(body.trim());
        attachmentList.getItems().setAll(model == null ? List.of() : model.getAttachmentNames());
    }

    private void showContactPreview(ContactModel contact) {
        showPreview(null);
        if (contact != null) {
            previewFrom.setText(contact.getDisplayName() + " <" + contact.getEmail1Address() + ">");
            previewSubject.setText(contact.getCompanyName());
            previewBody.setText(contact.getNotesText());
        }
    }

    private void setLoading(boolean active) {
        loading = active;
        stopRequested = false;
        stopButton.setDisable(!active);
        loadGuard.setActive(active);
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

    /**
     * Saves the checked folders (or the selected one) of one data file in the format and with the
     * filters chosen in the Save dialog, in the background, with progress and Stop.
     */
    @FXML
    private void handleSave(ActionEvent event) {
        PstCheckedTreeHelper.ResolveResult target = PstCheckedTreeHelper.resolveSaveTarget(pstTreeView, pstNodeMap);
        if (target.getType() == PstCheckedTreeHelper.ResolveType.MULTIPLE_ROOTS) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Save", "Check the folders of one Outlook data file at a time.");
            return;
        }
        TreeItem<String> selected = target.getTarget();
        TreeItem<String> pstNode = selected;
        while (pstNode != null && !pstNodeMap.containsKey(pstNode)) {
            pstNode = pstNode.getParent();
        }
        if (pstNode == null) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Save", "Select or check an Outlook data file or folder first.");
            return;
        }
        Optional<PstSaveFilterCriteria> chosen = PstSaveDialog.show(getStage());
        if (chosen.isEmpty()) {
            return;
        }
        PstSaveFilterCriteria criteria = chosen.get();
        if (StartingFrameController.isDemo || StartingFrameController.demo) {
            DemoLimitDialog.show(getStage(), AllData.messageboxtitle);
        }
        String pstPath = pstNodeMap.get(pstNode);
        List<TreeItem<String>> checked = new ArrayList<>();
        collectCheckedBranchRoots(pstNode, checked);
        List<TreeItem<String>> starts = checked.isEmpty() ? List.of(selected) : checked;
        List<String> folderPaths = new ArrayList<>();
        for (TreeItem<String> start : starts) {
            folderPaths.add(collector.buildFullExportPathFromTree(start));
        }
        Consumer<Consumer<PstExportEntry>> provider;
        int estimatedTotal = 0;
        if (asposePstMap.containsKey(pstPath) || pstFileMap.containsKey(pstPath)) {
            estimatedTotal = collector.countCheckedNodes(starts);
            provider = sink -> {
                try {
                    collector.collectCheckedNodesStreaming(starts, null, sink);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            };
        } else {
            List<PstExportEntry> entries = new ArrayList<>();
            for (TreeItem<String> start : starts) {
                addTreeEntries(start, entries);
            }
            estimatedTotal = entries.size();
            provider = sink -> entries.forEach(sink);
        }
        runExport(criteria, provider, estimatedTotal, folderPaths, pstPath);
    }

    private void runExport(PstSaveFilterCriteria criteria, Consumer<Consumer<PstExportEntry>> provider, int estimatedTotal,
                           List<String> folderPaths, String pstPath) {
        boolean[] stop = new boolean[1];
        PstLoaderOverlay overlay = new PstLoaderOverlay(getStage(), () -> stop[0] = true);
        String format = criteria.getSaveFormat().name();
        overlay.show(new File(pstPath).getName(), "Saving as " + format + "...");
        File destination = new File(criteria.getDestinationPath());
        Runnable stopCheck = () -> {
            if (stop[0]) {
                throw new CurrentFileStopException("Stopped by the user");
            }
        };
        PstCsvExportService.ProgressListener progress = (done, total, message) ->
                overlay.update(total <= 0 ? 0 : (double) done / total, done + " / " + total + "  " + message);
        Thread worker = new Thread(() -> {
            try {
                FileWriteUtil.ensureWritableDirectory(destination);
                int saved;
                String where;
                if (criteria.getSaveFormat() == PstSaveFilterCriteria.SaveFormat.CSV) {
                    File csv = new File(destination, new File(pstPath).getName().replaceAll("\\.[^.]*$", "") + ".csv");
                    saved = new PstCsvExportService().exportStreaming(getStage(), csv, provider, estimatedTotal, folderPaths,
                            criteria, pstPath, "", stopCheck, null, progress);
                    where = csv.getAbsolutePath();
                } else {
                    PstFormatExportService service = new PstFormatExportService();
                    saved = service.exportStreaming(getStage(), destination, provider, estimatedTotal, folderPaths,
                            criteria, pstPath, "", stopCheck, null, progress);
                    where = String.valueOf(service.getLastOutputFile() != null ? service.getLastOutputFile() : service.getLastOutputDirectory());
                }
                overlay.complete();
                Platform.runLater(() -> {
                    statusLabel.setText(saved + " item(s) saved as " + format + " to " + where);
                    StyledMessageDialog.showSuccess(getStage(), AllData.messageboxtitle, "Saving completed",
                            saved + " item(s) saved as " + format + " to\n" + where, null);
                });
            } catch (Exception e) {
                overlay.hide();
                LogReportManager.getInstance().error("SAVE", "Saving as " + format + " ended", e);
                Platform.runLater(() -> StyledMessageDialog.showSimpleWarning(getStage(), AllData.messageboxtitle,
                        "Saving ended", String.valueOf(e.getMessage())));
            }
        }, "Pst-Save-Worker");
        worker.setDaemon(true);
        worker.start();
    }

    /** The checked items whose parent is not checked: the roots of the checked branches. */
    private static void collectCheckedBranchRoots(TreeItem<String> item, List<TreeItem<String>> roots) {
        if (item instanceof CheckBoxTreeItem && ((CheckBoxTreeItem<String>) item).isSelected()) {
            roots.add(item);
            return;
        }
        for (TreeItem<String> child : item.getChildren()) {
            collectCheckedBranchRoots(child, roots);
        }
    }

    /** The items that recovered folders and folders of a loaded scan hold, under item. */
    private void addTreeEntries(TreeItem<String> item, List<PstExportEntry> entries) {
        if (recoveredItems.containsKey(item)) {
            for (EmailModel model : recoveredItems.get(item)) {
                entries.add(PstExportEntry.fromEmail(model, collector.buildFullExportPathFromTree(item)));
            }
        }
        entries.addAll(savedScanItems.getOrDefault(item, List.of()));
        for (TreeItem<String> child : item.getChildren()) {
            addTreeEntries(child, entries);
        }
    }

    @FXML
    private void handleOffice365(ActionEvent event) {
        List<TreeItem<String>> sources = new ArrayList<>();
        collectCheckedBranchRoots(masterRoot, sources);
        TreeItem<String> selected = pstTreeView.getSelectionModel().getSelectedItem();
        if (sources.isEmpty() && selected != null && selected != masterRoot) {
            sources.add(selected);
        }
        List<String> pstPaths = new ArrayList<>();
        for (TreeItem<String> source : sources) {
            String path = office365PstPath(source);
            if (path != null && !pstPaths.contains(path)) {
                pstPaths.add(path);
            }
        }
        if (pstPaths.isEmpty()) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Office 365", "Select or check an Outlook data file or folder first.");
            return;
        }
        Office365MigrationDialog dialog = new Office365MigrationDialog();
        Optional<Office365MigrationConfig> chosen = dialog.show(getStage(), pstPaths);
        Office365MigrationService service = dialog.getPreAuthenticatedService();
        if (chosen.isEmpty() || service == null) {
            return;
        }
        Office365MigrationConfig config = chosen.get();
        UserSelectionDialog userDialog = new UserSelectionDialog();
        Optional<List<UserSelectionDialog.Mapping>> mappings;
        if (config.isUseDeviceCode()) {
            // Single user: the signed-in mailbox is the target of every included source.
            Optional<List<TreeItem<String>>> included = userDialog.showPstSelectionDialog(sources);
            if (included.isEmpty()) {
                return;
            }
            mappings = userDialog.showSingleUserMappingDialog(included.get(), config.getTargetUserUpn());
        } else {
            // Admin or client secret: pick mailboxes of the tenant, then map each source to them.
            List<Office365GraphClient.GraphUser> users;
            try {
                users = service.fetchAllUsers();
            } catch (Exception e) {
                StyledMessageDialog.showSimpleWarning(getStage(), AllData.messageboxtitle, "Office 365",
                        "The mailboxes of the tenant could not be listed:\n" + e.getMessage());
                return;
            }
            Optional<List<String>> picked = userDialog.showUserList(users);
            if (picked.isEmpty()) {
                return;
            }
            users.removeIf(user -> !picked.get().contains(user.upn));
            mappings = userDialog.showMappingDialog(sources, users);
        }
        if (mappings.isPresent()) {
            runOffice365Migration(service, config, mappings.get(), dialog.getCustomFolderName());
        }
    }

    private String office365PstPath(TreeItem<String> item) {
        while (item != null && !pstNodeMap.containsKey(item)) {
            item = item.getParent();
        }
        return item == null ? null : pstNodeMap.get(item);
    }

    /**
     * Migrates each mapped source to each of its target mailboxes, one after another, under the
     * loader overlay, whose Stop ends the migration before the next item.
     */
    private void runOffice365Migration(Office365MigrationService service, Office365MigrationConfig config,
                                       List<UserSelectionDialog.Mapping> mappings, String customFolderName) {
        int jobs = 0;
        for (UserSelectionDialog.Mapping mapping : mappings) {
            jobs += mapping.targetMailboxes.size();
        }
        int jobCount = jobs;
        boolean[] stop = new boolean[1];
        PstLoaderOverlay overlay = new PstLoaderOverlay(getStage(), () -> stop[0] = true);
        overlay.showBatch(mappings.get(0).pst.getValue(), 1, jobCount, "Migrating to Office 365...");
        Runnable stopCheck = () -> {
            if (stop[0]) {
                throw new CancellationException("Stopped by the user");
            }
        };
        service.setMailboxFullListener(() -> {
            CompletableFuture<Boolean> retry = new CompletableFuture<>();
            Platform.runLater(() -> retry.complete(Office365MigrationDialog.showConfirmation(getStage(), "Mailbox Full",
                    "The mailbox " + config.getTargetUserUpn() + " is full",
                    "Free up space in the mailbox, then continue to retry, or keep the connection to stop here.")));
            return retry.join();
        });
        Thread worker = new Thread(() -> {
            StringBuilder summary = new StringBuilder();
            String ending = "Migration completed";
            int job = 0;
            try {
                for (UserSelectionDialog.Mapping mapping : mappings) {
                    TreeItem<String> source = mapping.pst;
                    String pstPath = office365PstPath(source);
                    for (String upn : mapping.targetMailboxes) {
                        job++;
                        overlay.nextFile(source.getValue() + " \u2192 " + upn, job, jobCount);
                        config.setTargetUserUpn(upn);
                        service.resetSession();
                        service.setSourcePstPath(pstPath);
                        service.setPstFileName(new File(pstPath).getName());
                        int[] sourceTotal = new int[1];
                        Office365MigrationResult result = service.migrate(
                                sink -> streamOffice365Source(source, pstPath, sourceTotal, sink), 0, stopCheck, null,
                                (done, total, message) -> {
                                    int all = Math.max(total, sourceTotal[0]);
                                    overlay.update((double) done / all, done + " / " + all + "  " + message);
                                },
                                customFolderName);
                        summary.append(result.buildSummary(upn)).append('\n');
                        stopCheck.run();
                    }
                }
                overlay.complete();
            } catch (CancellationException stopped) {
                overlay.hide();
                ending = "Migration stopped";
            } catch (Exception e) {
                overlay.hide();
                LogReportManager.getInstance().error("OFFICE365", "Migration to Office 365 ended", e);
                ending = "Migration ended";
                summary.append(e.getMessage());
            }
            String heading = ending;
            String text = summary.length() == 0 ? ending + "." : summary.toString().trim();
            Platform.runLater(() -> {
                statusLabel.setText(heading);
                StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, heading, text);
            });
        }, "O365-Migration-Worker");
        worker.setDaemon(true);
        worker.start();
    }

    /** The items of one source: streamed from the mounted store, or those the tree holds. */
    private void streamOffice365Source(TreeItem<String> source, String pstPath, int[] total, Consumer<PstExportEntry> sink) throws Exception {
        if (asposePstMap.containsKey(pstPath) || pstFileMap.containsKey(pstPath)) {
            collector.collectStreaming(source, (done, all, name) -> total[0] = all, sink);
        } else {
            List<PstExportEntry> entries = new ArrayList<>();
            addTreeEntries(source, entries);
            total[0] = entries.size();
            entries.forEach(sink);
        }
    }

    @FXML
    private void handleRemove(ActionEvent event) {
        int removed = PstCheckedRootRemovalHelper.removeCheckedRootPstItems(pstTreeView, pstNodeMap, item -> {
            String path = pstNodeMap.remove(item);
            asposePstMap.remove(path);
            pstFileMap.remove(path);
            RecoveryContext context = contextMap.remove(path);
            if (context != null) {
                context.closeAllHandles();
            }
        });
        if (removed == 0) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Remove Files", "Check the files to remove first.");
            return;
        }
        showEntries(List.of());
        if (dragDropHelper != null) {
            dragDropHelper.setDropLabelFaded(!pstNodeMap.isEmpty());
        }
    }

    /**
     * Saves the folder tree of every open file with the items of each folder, so that the scan
     * can be browsed again later without opening or recovering the files again.
     */
    @FXML
    private void handleSaveScan(ActionEvent event) {
        if (pstNodeMap.isEmpty()) {
            StyledMessageDialog.showInfo(getStage(), AllData.messageboxtitle, "Save Scan", "Open an Outlook data file first.");
            return;
        }
        File target = scanChooser("Save Scan").showSaveDialog(getStage());
        if (target != null) {
            saveScan(target);
        }
    }

    /** Writes the scan in the background; returns the thread that writes it. */
    Thread saveScan(File target) {
        ScanSessionData session = new ScanSessionData();
        session.setScanName(target.getName());
        session.setSavedTime(System.currentTimeMillis());
        Map<String, TreeItem<String>> mountedNodes = new LinkedHashMap<>();
        for (TreeItem<String> pstNode : masterRoot.getChildren()) {
            String pstPath = pstNodeMap.get(pstNode);
            if (pstPath == null) {
                continue;
            }
            session.getLoadedPstPaths().add(pstPath);
            session.getRootNodes().add(scanNode(pstNode, pstPath, "PST"));
            if (asposePstMap.containsKey(pstPath) || pstFileMap.containsKey(pstPath)) {
                mountedNodes.put(pstPath, pstNode);
            }
            addSavedFolders(session, pstNode, pstPath);
        }
        statusLabel.setText("Saving scan...");
        Thread worker = new Thread(() -> {
            try {
                for (Map.Entry<String, TreeItem<String>> mounted : mountedNodes.entrySet()) {
                    // Listed from each top folder, so the folder paths match the tree's, as for showFolder.
                    List<PstExportEntry> entries = new ArrayList<>();
                    for (TreeItem<String> top : new ArrayList<>(mounted.getValue().getChildren())) {
                        collector.collectStreaming(top, null, entries::add);
                    }
                    addSavedFolders(session, mounted.getKey(), entries);
                }
                try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
                    out.writeObject(session);
                }
                LogReportManager.getInstance().info("SCAN", "Scan saved: " + target.getAbsolutePath());
                Platform.runLater(() -> statusLabel.setText("Scan saved to " + target.getName()));
            } catch (Exception e) {
                LogReportManager.getInstance().error("SCAN", "Scan could not be saved", e);
                Platform.runLater(() -> StyledMessageDialog.showSimpleWarning(getStage(), AllData.messageboxtitle,
                        "Save Scan", "The scan could not be saved: " + e.getMessage()));
            }
        }, "Scan-Save-Worker");
        worker.setDaemon(true);
        worker.start();
        return worker;
    }

    private ScanNodeData scanNode(TreeItem<String> item, String pstPath, String nodeType) {
        ScanNodeData node = new ScanNodeData(item.getValue(), nodeType, pstPath, "",
                "PST".equals(nodeType) ? "" : collector.buildFullExportPathFromTree(item));
        for (TreeItem<String> child : item.getChildren()) {
            node.getChildren().add(scanNode(child, pstPath, "FOLDER"));
        }
        return node;
    }

    /** The items of recovered folders and of folders of a loaded scan, as the tree holds them. */
    private void addSavedFolders(ScanSessionData session, TreeItem<String> pstNode, String pstPath) {
        List<PstExportEntry> entries = new ArrayList<>();
        addTreeEntries(pstNode, entries);
        addSavedFolders(session, pstPath, entries);
    }

    private static void addSavedFolders(ScanSessionData session, String pstPath, List<PstExportEntry> entries) {
        Map<String, List<EmailModel>> emails = new LinkedHashMap<>();
        Map<String, List<ContactModel>> contacts = new LinkedHashMap<>();
        for (PstExportEntry entry : entries) {
            if (entry.getKind() == ExportItemKind.CONTACT) {
                contacts.computeIfAbsent(entry.getFolderPath(), k -> new ArrayList<>()).add(entry.getContactModel());
            } else {
                emails.computeIfAbsent(entry.getFolderPath(), k -> new ArrayList<>()).add(entry.getEmailModel());
            }
        }
        emails.forEach((folder, items) -> session.getSavedFolders().add(new SavedFolderState(pstPath, folder, items)));
        contacts.forEach((folder, items) -> session.getSavedContactFolders().add(new SavedContactFolderState(pstPath, folder, items)));
    }

    /** Shows a saved scan: its folder trees with the items saved for each folder. */
    @FXML
    private void handleLoadScan(ActionEvent event) {
        File source = scanChooser("Load Scan").showOpenDialog(getStage());
        if (source != null) {
            loadScan(source);
        }
    }

    void loadScan(File source) {
        ScanSessionData session;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(source)))) {
            session = (ScanSessionData) in.readObject();
        } catch (Exception e) {
            StyledMessageDialog.showSimpleWarning(getStage(), AllData.messageboxtitle, "Load Scan",
                    "The scan could not be read: " + e.getMessage());
            return;
        }
        Map<String, List<PstExportEntry>> saved = new HashMap<>();
        for (SavedFolderState folder : session.getSavedFolders()) {
            for (EmailModel model : folder.getItems()) {
                PstExportEntry entry = PstExportEntry.fromEmail(model, folder.getFolderPath());
                saved.computeIfAbsent(folder.getPstPath() + "|" + folder.getFolderPath(), k -> new ArrayList<>()).add(entry);
            }
        }
        for (SavedContactFolderState folder : session.getSavedContactFolders()) {
            for (ContactModel model : folder.getContacts()) {
                PstExportEntry entry = PstExportEntry.fromContact(model, folder.getFolderPath());
                saved.computeIfAbsent(folder.getPstPath() + "|" + folder.getFolderPath(), k -> new ArrayList<>()).add(entry);
            }
        }
        for (ScanNodeData root : session.getRootNodes()) {
            if (contextMap.containsKey(root.getPstPath()) || pstNodeMap.containsValue(root.getPstPath())) {
                continue;
            }
            TreeItem<String> pstNode = scanTreeItem(root, saved);
            pstNode.setExpanded(true);
            pstNodeMap.put(pstNode, root.getPstPath());
            UserSelectionDialog.registerPstPath(pstNode, root.getPstPath());
            masterRoot.getChildren().add(pstNode);
            attachSelectionSync(pstNode);
        }
        statusLabel.setText("Scan " + session.getScanName() + " loaded");
    }

    private TreeItem<String> scanTreeItem(ScanNodeData node, Map<String, List<PstExportEntry>> saved) {
        CheckBoxTreeItem<String> item = new CheckBoxTreeItem<>(node.getText(),
                folderIcon(new TreeNodeMeta(node.getNodeType(), node.getPstPath(), node.getNodePath())));
        savedScanItems.put(item, saved.getOrDefault(node.getPstPath() + "|" + node.getNodePath(), new ArrayList<>()));
        for (ScanNodeData child : node.getChildren()) {
            item.getChildren().add(scanTreeItem(child, saved));
        }
        return item;
    }

    private static FileChooser scanChooser(String title) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(title);
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Saved scan (*.scan)", "*.scan"));
        return chooser;
    }

    @FXML
    private void handleStop(ActionEvent event) {
        stopRequested = true;
    }

    @FXML
    private void handleLogReport(ActionEvent event) {
        try {
            File report = LogReportManager.getInstance().createHtmlReport();
            LogReportManager.getInstance().openFile(report);
            statusLabel.setText("Log report: " + report.getAbsolutePath());
        } catch (Exception e) {
            StyledMessageDialog.showSimpleWarning(getStage(), AllData.messageboxtitle, "Log Report",
                    "The log report could not be created: " + e.getMessage());
        }
    }

    @FXML
    private void handleOpenLogFolder(ActionEvent event) {
        LogReportManager.getInstance().openLogFolder();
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
