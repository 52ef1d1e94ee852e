/*
 * Builds a modal JavaFX form that gathers every save setting and returns it as a
 * PstSaveFilterCriteria. The private constructor creates the controls, seeds them from a default
 * criteria object, lays them out as a top grid plus four tabs, and wires OK to a result converter;
 * show is the only way in. When the user presses OK, toCriteria reads each control into a new
 * criteria object, and toDate turns picked days into Date values. Cancelling or closing the window
 * yields an empty Optional. The controls are per-instance fields, so each shown dialog has its own
 * state.
 */
package com.jalnotor.save;

import com.valredex.pst.activation.AllData;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/**
 * The Save dialog: the output format, the destination folder and the filters and options of
 * {@link PstSaveFilterCriteria}. It returns the filled criteria, or nothing when cancelled.
 */
public final class PstSaveDialog {

    /**
     * The dialog's result type is the criteria object itself; the controls below are read only by
     * toCriteria, through the result converter set in the constructor.
     */
    private final Dialog<PstSaveFilterCriteria> dialog = new Dialog<>();
    private final ComboBox<PstSaveFilterCriteria.SaveFormat> format = new ComboBox<>();
    private final TextField destination = new TextField();
    private final TextField from = new TextField();
    private final TextField to = new TextField();
    private final TextField subject = new TextField();
    private final TextField folder = new TextField();
    private final TextField contactName = new TextField();
    private final TextField contactEmail = new TextField();
    private final RadioButton andMode = new RadioButton("All rules (AND)");
    private final RadioButton orMode = new RadioButton("Any rule (OR)");
    private final DatePicker fromDate = new DatePicker();
    private final DatePicker toDate = new DatePicker();
    private final CheckBox emails = new CheckBox("E-mails");
    private final CheckBox calendar = new CheckBox("Calendar");
    private final CheckBox tasks = new CheckBox("Tasks");
    private final CheckBox notes = new CheckBox("Notes");
    private final CheckBox contacts = new CheckBox("Contacts");
    private final ComboBox<PstSaveFilterCriteria.DeletedMode> deletedMode = new ComboBox<>();
    private final ComboBox<PstSaveFilterCriteria.AttachmentMode> attachmentMode = new ComboBox<>();
    private final ComboBox<PstSaveFilterCriteria.PdfExportMode> pdfMode = new ComboBox<>();
    private final CheckBox removeDuplicates = new CheckBox("Remove duplicates");
    private final CheckBox duplicatesToFolder = new CheckBox("Save duplicates to a separate folder");
    private final CheckBox byTo = new CheckBox("To");
    private final CheckBox byFrom = new CheckBox("From");
    private final CheckBox bySubject = new CheckBox("Subject");
    private final CheckBox byCc = new CheckBox("Cc");
    private final CheckBox byBcc = new CheckBox("Bcc");
    private final CheckBox byBody = new CheckBox("Body");
    private final CheckBox split = new CheckBox("Split the PST file, MB per part:");
    /**
     * Allows 1 to 51200 MB per part and starts at 2048 MB; toCriteria converts the chosen value to
     * bytes through PstSplitOptions.
     */
    private final Spinner<Integer> splitSize = new Spinner<>(1, 51200, 2048);
    private final CheckBox customFolder = new CheckBox("Custom output folder name:");
    private final TextField customFolderName = new TextField();

    private PstSaveDialog(Window owner) {
        // A fresh criteria object supplies the starting values of the format, mode and
        // duplicate-match controls, so those defaults come from the criteria class; the item-kind
        // boxes and AND mode are set here directly, and the remaining checkboxes start unchecked.
        PstSaveFilterCriteria defaults = new PstSaveFilterCriteria();
        dialog.setTitle(AllData.messageboxtitle);
        dialog.setHeaderText("Save the checked items");
        if (owner != null) {
            dialog.initOwner(owner);
        }
        // Each enum combo lists every constant of its type in the order values() returns them,
        // then preselects the default.
        format.getItems().setAll(PstSaveFilterCriteria.SaveFormat.values());
        format.setValue(defaults.getSaveFormat());
        deletedMode.getItems().setAll(PstSaveFilterCriteria.DeletedMode.values());
        deletedMode.setValue(defaults.getDeletedMode());
        attachmentMode.getItems().setAll(PstSaveFilterCriteria.AttachmentMode.values());
        attachmentMode.setValue(defaults.getAttachmentMode());
        pdfMode.getItems().setAll(PstSaveFilterCriteria.PdfExportMode.values());
        pdfMode.setValue(defaults.getPdfExportMode());
        // Sharing one ToggleGroup makes AND and OR mutually exclusive; with AND preselected,
        // toCriteria only needs to read orMode.
        ToggleGroup mode = new ToggleGroup();
        andMode.setToggleGroup(mode);
        orMode.setToggleGroup(mode);
        andMode.setSelected(true);
        // All five item kinds start included.
        for (CheckBox kind : new CheckBox[]{emails, calendar, tasks, notes, contacts}) {
            kind.setSelected(true);
        }
        byTo.setSelected(defaults.isDuplicateByTo());
        byFrom.setSelected(defaults.isDuplicateByFrom());
        bySubject.setSelected(defaults.isDuplicateBySubject());
        byCc.setSelected(defaults.isDuplicateByCc());
        byBcc.setSelected(defaults.isDuplicateByBcc());
        byBody.setSelected(defaults.isDuplicateByBody());
        // Lets the user type a size instead of only stepping with the arrows.
        splitSize.setEditable(true);

        Button browse = new Button("Browse...");
        // The chooser is owned by the dialog's own window so it stays above it; cancelling the
        // chooser returns null and leaves the current text unchanged.
        browse.setOnAction(e -> {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Destination folder");
            File dir = chooser.showDialog(dialog.getDialogPane().getScene().getWindow());
            if (dir != null) {
                destination.setText(dir.getAbsolutePath());
            }
        });
        // Widens the field to about 32 characters so long paths stay readable.
        destination.setPrefColumnCount(32);
        GridPane top = grid();
        top.addRow(0, new Label("Save as"), format);
        top.addRow(1, new Label("Destination"), new HBox(6, destination, browse));

        GridPane filters = grid();
        filters.addRow(0, new Label("From contains"), from);
        filters.addRow(1, new Label("To contains"), to);
        filters.addRow(2, new Label("Subject contains"), subject);
        filters.addRow(3, new Label("Folder contains"), folder);
        filters.addRow(4, new Label("Contact name"), contactName);
        filters.addRow(5, new Label("Contact e-mail"), contactEmail);
        filters.addRow(6, new Label("Combine"), new HBox(12, andMode, orMode));
        filters.addRow(7, new Label("Date from"), fromDate);
        filters.addRow(8, new Label("Date to"), toDate);

        GridPane items = grid();
        items.addRow(0, new Label("Item kinds"), new HBox(10, emails, calendar, tasks, notes, contacts));
        items.addRow(1, new Label("Deleted items"), deletedMode);
        items.addRow(2, new Label("Attachments"), attachmentMode);
        items.addRow(3, new Label("PDF"), pdfMode);

        VBox duplicates = new VBox(8, removeDuplicates, duplicatesToFolder,
                new HBox(10, new Label("Match by"), byTo, byFrom, bySubject, byCc, byBcc, byBody));
        duplicates.setPadding(new Insets(10));

        VBox output = new VBox(8, new HBox(8, split, splitSize), new HBox(8, customFolder, customFolderName));
        output.setPadding(new Insets(10));

        // Closing is disabled so none of the four tabs, and none of the controls toCriteria reads,
        // can be removed from the dialog.
        TabPane tabs = new TabPane(new Tab("Filters", filters), new Tab("Items", items),
                new Tab("Duplicates", duplicates), new Tab("Output", output));
        tabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        // Format and destination sit above the tabs, so they stay visible whichever tab is open.
        dialog.getDialogPane().setContent(new VBox(8, top, tabs));
        dialog.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
        Node ok = dialog.getDialogPane().lookupButton(ButtonType.OK);
        // Keeps OK disabled for as long as the destination text is empty, whether it is typed or
        // filled in by Browse.
        ok.disableProperty().bind(destination.textProperty().isEmpty());
        // OK builds the criteria from the controls; any other button yields null, which
        // showAndWait turns into an empty Optional.
        dialog.setResultConverter(button -> button == ButtonType.OK ? toCriteria() : null);
    }

    /** Shows the dialog and waits; call on the JavaFX thread. */
    public static Optional<PstSaveFilterCriteria> show(Window owner) {
        // Each call builds a new dialog, so nothing entered in one session carries into the next;
        // showAndWait blocks until the user closes it.
        return new PstSaveDialog(owner).dialog.showAndWait();
    }

    /**
     * Builds a new criteria on each call and copies every control into it, without checking
     * whether the values fit together. The destination is trimmed, the filter texts are passed as
     * typed, and the custom folder name is copied even when its checkbox is off.
     */
    private PstSaveFilterCriteria toCriteria() {
        PstSaveFilterCriteria criteria = new PstSaveFilterCriteria();
        criteria.setSaveFormat(format.getValue());
        criteria.setDestinationPath(destination.getText().trim());
        criteria.getFromRule().setText(from.getText());
        criteria.getToRule().setText(to.getText());
        criteria.getSubjectRule().setText(subject.getText());
        criteria.getFolderRule().setText(folder.getText());
        criteria.getContactNameRule().setText(contactName.getText());
        criteria.getContactEmailRule().setText(contactEmail.getText());
        // OR is on only when its radio button is selected, so the preselected AND gives false.
        criteria.setTextFilterOrMode(orMode.isSelected());
        // Each picked day becomes midnight at the start of that day in the system time zone, for
        // both ends of the range; an empty picker gives null.
        criteria.setDateRangeRule(new PstDateRangeRule(toDate(fromDate.getValue()), toDate(toDate.getValue())));
        criteria.setIncludeEmails(emails.isSelected());
        criteria.setIncludeCalendar(calendar.isSelected());
        criteria.setIncludeTasks(tasks.isSelected());
        criteria.setIncludeNotes(notes.isSelected());
        criteria.setIncludeContacts(contacts.isSelected());
        criteria.setDeletedMode(deletedMode.getValue());
        criteria.setAttachmentMode(attachmentMode.getValue());
        criteria.setPdfExportMode(pdfMode.getValue());
        criteria.setRemoveDuplicates(removeDuplicates.isSelected());
        criteria.setSaveDuplicatesToSeparateFolder(duplicatesToFolder.isSelected());
        criteria.setDuplicateByTo(byTo.isSelected());
        criteria.setDuplicateByFrom(byFrom.isSelected());
        criteria.setDuplicateBySubject(bySubject.isSelected());
        criteria.setDuplicateByCc(byCc.isSelected());
        criteria.setDuplicateByBcc(byBcc.isSelected());
        criteria.setDuplicateByBody(byBody.isSelected());
        criteria.getSplitOptions().setSplitEnabled(split.isSelected());
        // Example: the default 2048 in the spinner is passed with Unit.MB and stored as the
        // matching byte count.
        criteria.getSplitOptions().setMaxPartSizeBytes(PstSplitOptions.toBytes(splitSize.getValue(), PstSplitOptions.Unit.MB));
        criteria.setUseCustomOutputFolderName(customFolder.isSelected());
        criteria.setCustomOutputFolderName(customFolderName.getText());
        return criteria;
    }

    /**
     * Returns null for a null day instead of failing, so an empty date picker passes through as
     * null.
     */
    private static Date toDate(LocalDate day) {
        return day == null ? null : Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Gives the three form grids the same gaps and padding.
     */
    private static GridPane grid() {
        GridPane grid = new GridPane();
        grid.setHgap(8);
        grid.setVgap(6);
        grid.setPadding(new Insets(10));
        return grid;
    }
}
