/*
 * Shows calendar entries picked out of a collection of email models as a sortable event table, a
 * seven-day board and a two-tab detail preview, all kept in step around one shared week start.
 * setCalendarItems filters and sorts the input, moves the board to the first item's week and
 * selects that item. Selecting a row, clicking a board chip or pressing the week buttons each
 * refresh the preview, the board or both through the same helpers. Dates come from text fields
 * parsed against several fixed patterns, and unparseable values fall back to the current time. The
 * host is told of a selection or a body request through the two callbacks given to the
 * constructor.
 */
package com.jalnotor.ui;

import com.quaderix.model.EmailModel;

import java.awt.Desktop;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public class CalendarViewManager {

    /**
     * Hidden until a preview has a body or a placeholder body, so it takes no layout space while
     * it is not managed.
     */
    private final Hyperlink openBodyLink = new Hyperlink();

/**
 * The item shown in the preview; the body link hands this to the open-body callback, and it is
 * null when nothing is selected.
 */
private EmailModel currentPreviewModel;

    private final BorderPane root = new BorderPane();
    private final TableView<EmailModel> eventTable = new TableView<>();
    /**
     * Backs the event table and is the only source the week board reads, so it must be refilled
     * before rendering.
     */
    private final ObservableList<EmailModel> calendarItems = FXCollections.observableArrayList();

    private final GridPane weekGrid = new GridPane();
    private final Label weekRangeLabel = new Label("Week");
    private final TextArea simplePreview = new TextArea();
    private final TextArea advancedPreview = new TextArea();

    /**
     * Optional; every call site checks it for null before use.
     */
    private final Consumer<EmailModel> onEventSelected;

    /**
     * Always moved with previousOrSame(MONDAY), so it is always a Monday and the board's seven
     * cards run Monday to Sunday.
     */
    private LocalDate weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));

    /**
     * Tried in this order by tryParse, and the first success wins; the last pattern matches the
     * text form of java.util.Date.toString, such as a weekday, month, day, time, zone and year.
     */
    private final List<DateTimeFormatter> dateTimeFormatters = Arrays.asList(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
    );

    private final Consumer<EmailModel> onOpenBodyRequested;

/**
 * The callbacks are assigned before buildUi runs, because the handlers built there read them;
 * either may be null.
 */
public CalendarViewManager(
        Consumer<EmailModel> onEventSelected,
        Consumer<EmailModel> onOpenBodyRequested
) {
    this.onEventSelected = onEventSelected;
    this.onOpenBodyRequested = onOpenBodyRequested;
    buildUi();
}

    /**
     * Returns the same root pane each time, built once in the constructor.
     */
    public Node getView() {
        return root;
    }
    /**
     * Builds a left-aligned title strip; styling comes only from the two CSS classes.
     */
    private HBox createSectionHeader(String title) {
    Label label = new Label(title);
    label.getStyleClass().add("panel-header-dark-label");

    HBox box = new HBox(label);
    box.setAlignment(Pos.CENTER_LEFT);
    box.getStyleClass().add("panel-header-light");
    return box;
}

    /**
     * Replaces the whole list: a null collection, null entries and models that fail isCalendarItem
     * are dropped, so passing null empties the view.
     */
    public void setCalendarItems(Collection<EmailModel> items) {
        calendarItems.clear();

        if (items != null) {
            for (EmailModel model : items) {
                if (model != null && isCalendarItem(model)) {
                    calendarItems.add(model);
                }
            }
        }

        // Entries with no parsable date sort as the current time, so they land among today's
        // items.
        calendarItems.sort(Comparator.comparing(this::resolveStartDateTimeSafe));

        if (!calendarItems.isEmpty()) {
            // The list is sorted, so index 0 holds the earliest start; for example, a first item
            // on a Thursday sets weekStart to the Monday three days before it.
            LocalDate firstDate = resolveStartDateTimeSafe(calendarItems.get(0)).toLocalDate();
            weekStart = firstDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        } else {
            weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        }

        // The same observable list is set each time, so later clears and adds show in the table
        // without another setItems.
        eventTable.setItems(calendarItems);
        updateWeekRangeLabel();
        renderWeekBoard();

        if (!calendarItems.isEmpty()) {
            // Selecting row 0 can fire the selection listener, which also updates the preview and
            // calls onEventSelected; the explicit updatePreview below still covers the case where
            // the selection does not change.
            eventTable.getSelectionModel().select(0);
            updatePreview(calendarItems.get(0));
        } else {
            updatePreview(null);
        }
    }

   /**
    * Builds the toolbar, the table and board split and the preview card, then renders the board
    * once so the view is filled before any items are set.
    */
   private void buildUi() {
    root.getStyleClass().add("calendar-root");

    Button prevWeekBtn = new Button("‹");
    Button todayBtn = new Button("Today");
    Button nextWeekBtn = new Button("›");

    prevWeekBtn.getStyleClass().add("mini-header-button");
    todayBtn.getStyleClass().add("mini-header-button");
    nextWeekBtn.getStyleClass().add("mini-header-button");

    // Each week button changes only weekStart and redraws; the table selection and preview stay as
    // they are.
    prevWeekBtn.setOnAction(e -> {
        weekStart = weekStart.minusWeeks(1);
        updateWeekRangeLabel();
        renderWeekBoard();
    });

    todayBtn.setOnAction(e -> {
        weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        updateWeekRangeLabel();
        renderWeekBoard();
    });

    nextWeekBtn.setOnAction(e -> {
        weekStart = weekStart.plusWeeks(1);
        updateWeekRangeLabel();
        renderWeekBoard();
    });

    weekRangeLabel.getStyleClass().add("calendar-week-range-label");

    HBox toolbar = new HBox(8, prevWeekBtn, todayBtn, nextWeekBtn, weekRangeLabel);
    toolbar.setAlignment(Pos.CENTER_LEFT);
    toolbar.getStyleClass().add("calendar-toolbar-card");

    // The table columns and listeners must exist before the table is put into the left pane.
    buildEventTable();
    eventTable.getStyleClass().addAll("email-table-modern", "calendar-event-table");

    VBox leftPane = new VBox(createSectionHeader("Calendar Items"), eventTable);
    leftPane.getStyleClass().add("calendar-panel-card");
    VBox.setVgrow(eventTable, Priority.ALWAYS);

    // Sets the grid's fixed column and row constraints; renderWeekBoard only swaps children, so
    // this must run before the first render.
    buildWeekGrid();
    ScrollPane weekScroll = new ScrollPane(weekGrid);
    weekScroll.setFitToWidth(true);
    weekScroll.setFitToHeight(true);
    weekScroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
    weekScroll.getStyleClass().add("calendar-week-scroll");

    VBox rightPane = new VBox(createSectionHeader("Week View"), weekScroll);
    rightPane.getStyleClass().add("calendar-panel-card");
    VBox.setVgrow(weekScroll, Priority.ALWAYS);

    SplitPane centerSplit = new SplitPane(leftPane, rightPane);
    // Divider positions are fractions of the split width: the table gets 46 percent and the board
    // the rest.
    centerSplit.setDividerPositions(0.46);
    centerSplit.getStyleClass().add("calendar-center-split");

    simplePreview.setEditable(false);
    simplePreview.setWrapText(true);
    simplePreview.getStyleClass().add("calendar-preview-textarea");
    simplePreview.setStyle("-fx-font-size: 13px;");

    advancedPreview.setEditable(false);
    advancedPreview.setWrapText(true);
    advancedPreview.getStyleClass().addAll("calendar-preview-textarea", "calendar-preview-textarea-mono");
    advancedPreview.setStyle("-fx-font-size: 13px;");

    Tab simpleTab = new Tab("Simple View", simplePreview);
    simpleTab.setClosable(false);

    Tab advancedTab = new Tab("Advanced Properties", advancedPreview);
    advancedTab.setClosable(false);

 // This style applies to the tab header, so the advanced tab's label is larger than the simple
 // tab's.
 advancedTab.setStyle("-fx-font-size: 16px;");

    TabPane previewTabs = new TabPane(simpleTab, advancedTab);
previewTabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
previewTabs.setMinHeight(100);
VBox.setVgrow(previewTabs, Priority.ALWAYS);
previewTabs.getStyleClass().add("calendar-preview-tabs");

openBodyLink.setVisible(false);
openBodyLink.setManaged(false);
openBodyLink.setText("Click here to load full body in browser");
openBodyLink.getStyleClass().add("calendar-open-body-link");
// The handler reads the model at click time, so it always acts on whatever updatePreview last
// stored.
openBodyLink.setOnAction(e -> {
    if (onOpenBodyRequested != null && currentPreviewModel != null) {
        onOpenBodyRequested.accept(currentPreviewModel);
    }
});

HBox bodyActionBar = new HBox(openBodyLink);
bodyActionBar.setAlignment(Pos.CENTER_LEFT);
bodyActionBar.getStyleClass().add("calendar-open-body-bar");

VBox previewCard = new VBox(
        createSectionHeader("Calendar Details"),
        previewTabs,
        bodyActionBar
);
previewCard.getStyleClass().add("calendar-preview-card");
previewCard.setMaxHeight(Double.MAX_VALUE);

    SplitPane verticalSplitPane = new SplitPane(centerSplit, previewCard);
    verticalSplitPane.setOrientation(Orientation.VERTICAL);
    // The upper table and board area takes 65 percent of the height, and the preview card takes
    // the rest.
    verticalSplitPane.setDividerPositions(0.65);

    VBox centerBox = new VBox(verticalSplitPane);
    centerBox.setPadding(new Insets(8));
    VBox.setVgrow(verticalSplitPane, Priority.ALWAYS);

    root.setTop(toolbar);
    root.setCenter(centerBox);

    // Renders with the Monday of the current week and an empty list, so the board shows seven
    // empty day cards.
    updateWeekRangeLabel();
    renderWeekBoard();
}

    /**
     * Defines four read-only text columns computed from each model, and wires selection and row
     * clicks to the preview.
     */
    private void buildEventTable() {
        TableColumn<EmailModel, String> iconCol = new TableColumn<>("");
        iconCol.setPrefWidth(42);
        // Every row shows the same fixed glyph; the column holds no model data.
        iconCol.setCellValueFactory(data -> new ReadOnlyStringWrapper("📅"));

        TableColumn<EmailModel, String> fromCol = new TableColumn<>("From");
        fromCol.setPrefWidth(170);
        fromCol.setCellValueFactory(data -> new ReadOnlyStringWrapper(resolveDisplayFrom(data.getValue())));

        TableColumn<EmailModel, String> subjectCol = new TableColumn<>("Subject");
        subjectCol.setPrefWidth(240);
        subjectCol.setCellValueFactory(data -> new ReadOnlyStringWrapper(safe(data.getValue().getSubject())));

        TableColumn<EmailModel, String> dateCol = new TableColumn<>("Date/Time");
        dateCol.setPrefWidth(150);
        // Shows the resolved start, so an item with no parsable start or date shows the current
        // time.
        dateCol.setCellValueFactory(data -> new ReadOnlyStringWrapper(formatDateTime(resolveStartDateTimeSafe(data.getValue()))));

        eventTable.getColumns().setAll(iconCol, fromCol, subjectCol, dateCol);
        eventTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        eventTable.setPlaceholder(new Label("No calendar items found"));

        // Fires only when the selected item changes; it updates the preview, jumps the board to
        // the item's week if it differs, then notifies the host.
        eventTable.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal != null) {
                updatePreview(newVal);

                LocalDate eventDate = resolveStartDateTimeSafe(newVal).toLocalDate();
                LocalDate eventWeek = eventDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                // Redraws only when the week really changes, so selecting another item in the
                // shown week keeps the board as it is.
                if (!eventWeek.equals(weekStart)) {
                    weekStart = eventWeek;
                    updateWeekRangeLabel();
                    renderWeekBoard();
                }

                if (onEventSelected != null) {
                    onEventSelected.accept(newVal);
                }
            }
        });

        // Reclicking a row that is already selected fires no selection change, so the row click
        // refreshes the preview itself; empty filler rows are ignored.
        eventTable.setRowFactory(tv -> {
            TableRow<EmailModel> row = new TableRow<>();
            row.setOnMouseClicked(e -> {
                if (!row.isEmpty()) {
                    EmailModel model = row.getItem();
                    updatePreview(model);
                }
            });
            return row;
        });
    }

    /**
     * Clears children and constraints first so the method can be rerun without stacking
     * constraints.
     */
    private void buildWeekGrid() {
        weekGrid.getChildren().clear();
        weekGrid.getColumnConstraints().clear();
        weekGrid.getRowConstraints().clear();

        weekGrid.setHgap(10);
        weekGrid.setVgap(10);
        weekGrid.setPadding(new Insets(6));
        weekGrid.getStyleClass().add("calendar-week-grid");

        // Two equal columns, each 50 percent of the grid width.
        ColumnConstraints c1 = new ColumnConstraints();
        c1.setPercentWidth(50);
        c1.setHgrow(Priority.ALWAYS);

        ColumnConstraints c2 = new ColumnConstraints();
        c2.setPercentWidth(50);
        c2.setHgrow(Priority.ALWAYS);

        weekGrid.getColumnConstraints().addAll(c1, c2);

        // Four rows of 25 percent each; three rows would leave the fourth day of the right column
        // with no row.
        for (int i = 0; i < 4; i++) {
            RowConstraints rc = new RowConstraints();
            rc.setVgrow(Priority.ALWAYS);
            rc.setFillHeight(true);
            rc.setPercentHeight(25);
            weekGrid.getRowConstraints().add(rc);
        }
    }

    /**
     * Fills the one grid slot that has no day, so the left column keeps its shape.
     */
    private void addEmptyCell(int col, int row) {
        Pane blank = new Pane();
        blank.getStyleClass().add("calendar-day-empty");
        weekGrid.add(blank, col, row);
    }

    /**
     * Builds one day card with its day number, upper-case weekday name and a scrollable list of
     * that day's chips, and places it at the given grid slot.
     */
    private void addDayCard(LocalDate date, int col, int row, Map<LocalDate, List<EmailModel>> byDay) {
        VBox card = new VBox();
        card.getStyleClass().add("calendar-day-card");

        Label dateLabel = new Label(String.valueOf(date.getDayOfMonth()));
        dateLabel.getStyleClass().add("calendar-day-number");

        Label dayLabel = new Label(date.getDayOfWeek().name());
        dayLabel.getStyleClass().add("calendar-day-name");

        HBox header = new HBox(12, dateLabel, dayLabel);
        header.setAlignment(Pos.CENTER_LEFT);
        header.getStyleClass().add("calendar-day-header");

        VBox eventBucket = new VBox(6);
        eventBucket.getStyleClass().add("calendar-event-bucket");
        eventBucket.setFillWidth(true);

        // Days with no events get the shared empty list; sorting an empty list changes nothing.
        List<EmailModel> items = byDay.getOrDefault(date, Collections.emptyList());
        items.sort(Comparator.comparing(this::resolveStartDateTimeSafe));

        for (EmailModel model : items) {
            eventBucket.getChildren().add(createEventChip(model));
        }

        ScrollPane innerScroll = new ScrollPane(eventBucket);
        innerScroll.setFitToWidth(true);
        innerScroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        innerScroll.getStyleClass().add("calendar-day-scroll");
        VBox.setVgrow(innerScroll, Priority.ALWAYS);

        card.getChildren().addAll(header, innerScroll);
        weekGrid.add(card, col, row);
    }

    /**
     * Shows the start time, end time and subject, colored by a hash of subject and sender, so
     * items with the same subject and sender always share a color.
     */
    private Node createEventChip(EmailModel model) {
        String start = formatTime(resolveStartDateTimeSafe(model));
        String end = formatTime(resolveEndDateTimeSafe(model));
        String title = safe(model.getSubject());

        // For an 09:00 start with no end it shows 09:00am  10:00am followed by the subject, since
        // the end falls back to one hour after the start.
        Label chip = new Label(start + "  " + end + "   " + title);
        chip.setMaxWidth(Double.MAX_VALUE);
        chip.getStyleClass().add("calendar-chip");
        chip.setStyle("-fx-background-color: " + colorFor(model) + ";");

        chip.setOnMouseClicked(e -> {
            // The check is made before select, because select changes the answer.
            boolean alreadySelected = eventTable.getSelectionModel().getSelectedItem() == model;
            eventTable.getSelectionModel().select(model);
            eventTable.scrollTo(model);
            updatePreview(model);

            // When the chip's item was not yet selected, select fires the table listener, which
            // already calls onEventSelected; only a reselect needs this direct call, so the host
            // is notified once either way.
            if (alreadySelected && onEventSelected != null) {
                onEventSelected.accept(model);
            }
        });

        return chip;
    }

    /**
     * Groups the items whose start date falls from weekStart to weekStart plus six days, both ends
     * inclusive, then lays the week out as Monday to Wednesday in the left column and Thursday to
     * Sunday in the right.
     */
    private void renderWeekBoard() {
        // Only children are cleared; the row and column constraints from buildWeekGrid are kept.
        weekGrid.getChildren().clear();

        Map<LocalDate, List<EmailModel>> byDay = new HashMap<>();
        for (EmailModel item : calendarItems) {
            LocalDate date = resolveStartDateTimeSafe(item).toLocalDate();
            if (!date.isBefore(weekStart) && !date.isAfter(weekStart.plusDays(6))) {
                byDay.computeIfAbsent(date, k -> new ArrayList<>()).add(item);
            }
        }

        addDayCard(weekStart.plusDays(0), 0, 0, byDay);
        addDayCard(weekStart.plusDays(1), 0, 1, byDay);
        addDayCard(weekStart.plusDays(2), 0, 2, byDay);
        // The left column has three days, so its fourth row gets a blank pane.
        addEmptyCell(0, 3);

        addDayCard(weekStart.plusDays(3), 1, 0, byDay);
        addDayCard(weekStart.plusDays(4), 1, 1, byDay);
        addDayCard(weekStart.plusDays(5), 1, 2, byDay);
        addDayCard(weekStart.plusDays(6), 1, 3, byDay);
    }

    private void updateWeekRangeLabel() {
        LocalDate end = weekStart.plusDays(6);
        // The count is every calendar item loaded, not just those in the shown week.
        weekRangeLabel.setText("Week: " + weekStart + "  to  " + end + "   (" + calendarItems.size() + " items)");
    }

/**
 * Fills both preview tabs for the given model, or shows a no-selection message and hides the body
 * link for null.
 */
private void updatePreview(EmailModel model) {
    currentPreviewModel = model;

    if (model == null) {
        simplePreview.setText("No calendar item selected.");
        advancedPreview.setText("No calendar item selected.");
        openBodyLink.setVisible(false);
        openBodyLink.setManaged(false);
        return;
    }

    String rawBody = safe(model.getBody());
    boolean placeholderBody = isCalendarBodyPlaceholder(rawBody);
    String cleanBody = stripHtml(rawBody);

    StringBuilder simple = new StringBuilder();

    simple.append("Start: ").append(safe(model.getCalendarStart())).append("\n");
    simple.append("End: ").append(safe(model.getCalendarEnd())).append("\n");
    simple.append("Location: ").append(safe(model.getCalendarLocation())).append("\n\n");
    if (placeholderBody) {
        openBodyLink.setText("Click here to load full body in browser");
        openBodyLink.setVisible(true);
        openBodyLink.setManaged(true);
        openBodyLink.setStyle("-fx-font-size: 13px;-fx-text-fill: #0078d4;");
    } else if (!cleanBody.isEmpty()) {
        simple.append("Body available.");
        openBodyLink.setText("Click here to open full body in browser");
        openBodyLink.setVisible(true);
        openBodyLink.setManaged(true);
    } else {
        simple.append("No body available.");
        openBodyLink.setVisible(false);
        openBodyLink.setManaged(false);
    }

    StringBuilder advanced = new StringBuilder();
    advanced.append("Message Class: ").append(safe(model.getMessageClass())).append("\n");
    advanced.append("From: ").append(resolveDisplayFrom(model)).append("\n");
    advanced.append("Raw From: ").append(safe(model.getFrom())).append("\n");
    advanced.append("To: ").append(safe(model.getTo())).append("\n");
    advanced.append("Subject: ").append(safe(model.getSubject())).append("\n");
    advanced.append("Date: ").append(safe(model.getDate())).append("\n");
    advanced.append("Calendar Start: ").append(safe(model.getCalendarStart())).append("\n");
    advanced.append("Calendar End: ").append(safe(model.getCalendarEnd())).append("\n");
    advanced.append("Calendar Location: ").append(safe(model.getCalendarLocation())).append("\n");
    advanced.append("Folder: ").append(safe(model.getFolder())).append("\n");

    simplePreview.setText(simple.toString());
    advancedPreview.setText(advanced.toString());
}

 /**
  * An empty body counts as a placeholder too, so a missing body takes the load-link path in
  * updatePreview; the phrase match ignores case.
  */
 private boolean isCalendarBodyPlaceholder(String body) {
    String text = safe(body).toLowerCase(Locale.ENGLISH);

    return text.isEmpty()
            || text.contains("body not preloaded")
            || text.contains("expand body to view")
            || text.contains("description of the calendar item");
}

    /**
     * Works on a background thread, so writing the file and starting the browser do not block the
     * JavaFX thread; the thread touches no UI nodes.
     */
    private void openCalendarBodyInBrowser(EmailModel model) {
    if (model == null) {
        return;
    }

    new Thread(() -> {
        try {
            String body = safe(model.getBody());
            if (body.isEmpty()) {
                return;
            }

            String html;
            // A body that starts with an html or body tag, ignoring case and surrounding spaces,
            // is written as-is; any other body is escaped and wrapped in a pre-wrap page so line
            // breaks stay visible.
            if (body.trim().toLowerCase().startsWith("<html")
                    || body.trim().toLowerCase().startsWith("<body")) {
                html = body;
            } else {
                html = "<html><body style='font-family:Segoe UI;padding:18px;white-space:pre-wrap;'>"
                        + escapeHtml(body)
                        + "</body></html>";
            }

            // The temp file is removed when the JVM exits, not when the browser closes.
            File tempFile = File.createTempFile("calendar_body_", ".html");
            tempFile.deleteOnExit();

            try (FileWriter writer = new FileWriter(tempFile, StandardCharsets.UTF_8)) {
                writer.write(html);
            }

            String osName = System.getProperty("os.name").toLowerCase();

            // On Unix-like systems, judged by the os.name text, the file is handed to xdg-open;
            // elsewhere the Desktop BROWSE action is used if supported.
            if (osName.contains("nix") || osName.contains("nux") || osName.contains("aix")) {
                Runtime.getRuntime().exec(new String[]{"xdg-open", tempFile.getAbsolutePath()});
            } else {
                if (Desktop.isDesktopSupported()
                        && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(tempFile.toURI());
                } else {
                    System.out.println("Desktop browsing is not supported on this OS.");
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }).start();
}
/**
 * Replaces the ampersand first so the entities added next are not escaped again; for example, a<b
 * becomes a&lt;b.
 */
private String escapeHtml(String text) {
    if (text == null) {
        return "";
    }
    return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;");
}

    /**
     * Treats a model as a calendar item if any one of these case-insensitive substring tests
     * passes on message class, folder, subject or tag-stripped body.
     */
    private boolean isCalendarItem(EmailModel model) {
        String cls = safe(model.getMessageClass()).toLowerCase();
        String folder = safe(model.getFolder()).toLowerCase();
        String subject = safe(model.getSubject()).toLowerCase();
        String body = stripHtml(safe(model.getBody())).toLowerCase();

        return cls.contains("appointment")
                || cls.contains("meeting")
                || cls.contains("schedule")
                || cls.contains("calendar")
                || folder.contains("calendar")
                || subject.contains("meeting")
                || subject.contains("appointment")
                || body.contains("meeting organizer");
    }

    /**
     * Tries the calendar start, then the message date, and uses the current time if neither
     * parses, so it never returns null.
     */
    private LocalDateTime resolveStartDateTimeSafe(EmailModel model) {
        String[] candidates = {
                safe(model.getCalendarStart()),
                safe(model.getDate())
        };

        for (String candidate : candidates) {
            LocalDateTime dt = tryParse(candidate);
            if (dt != null) {
                return dt;
            }
        }

        return LocalDateTime.now();
    }

    /**
     * Uses the calendar end if it parses; otherwise the end is the resolved start plus one hour.
     */
    private LocalDateTime resolveEndDateTimeSafe(EmailModel model) {
        LocalDateTime end = tryParse(safe(model.getCalendarEnd()));
        if (end != null) {
            return end;
        }
        return resolveStartDateTimeSafe(model).plusHours(1);
    }

    /**
     * Returns null for null, blank or unparseable text, so callers can try their next candidate.
     */
    private LocalDateTime tryParse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        String v = value.trim();

        for (DateTimeFormatter formatter : dateTimeFormatters) {
            try {
                // Handle ZonedDateTime first
            if (formatter.toString().contains("z")) {
                ZonedDateTime zdt = ZonedDateTime.parse(v, formatter);
                return zdt.toLocalDateTime();
            }
            } catch (Exception ignored) {
            }
            try {
                return LocalDateTime.parse(v, formatter);
            } catch (DateTimeParseException ignored) {
            }
        }

        // A bare ISO date with no time becomes midnight of that day.
        try {
            return LocalDate.parse(v).atStartOfDay();
        } catch (Exception ignored) {
        }

        return null;
    }

    private String formatDateTime(LocalDateTime dt) {
        return dt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    private String formatTime(LocalDateTime dt) {
        // Twelve-hour time with the am or pm marker lowercased; 14:05 gives 02:05pm.
        return dt.format(DateTimeFormatter.ofPattern("hh:mma", Locale.ENGLISH)).toLowerCase();
    }

    private String colorFor(EmailModel model) {
        String[] colors = {
                "#0b8f3a", "#db4d21", "#2f5fb3", "#a67c00",
                "#00838f", "#6d4cbb"
        };
        // Taking the absolute value of the remainder again keeps the index in the range 0 to 5
        // even when the hash stays negative; a hash of 13 gives index 1.
        int hash = Math.abs((safe(model.getSubject()) + resolveDisplayFrom(model)).hashCode());
        return colors[Math.abs(hash % colors.length)];
    }

 /**
  * Prefers the sender email as the raw identifier and falls back to the sender name;
  * CalendarFromResolver decides the final text.
  */
 private String resolveDisplayFrom(EmailModel model) {
    if (model == null) {
        return "Unknown";
    }

    String fromName = safe(model.getFromName());
    String fromEmail = safe(model.getFromEmail());
    String rawIdentifier = !fromEmail.isEmpty() ? fromEmail : fromName;

    return CalendarFromResolver.resolveFrom(
            fromName,
            null,
            rawIdentifier,
            safe(model.getFolder())
    );
}

    /**
     * Rejects blank values and text shaped like a directory path with /O=, /OU= or /CN=, an email
     * address or a long hex or hex-and-hyphen id, so only plain names count as usable.
     */
    private boolean isUsefulFriendlyName(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }

        String v = value.trim();

        if (v.startsWith("/O=") || v.contains("/OU=") || v.contains("/CN=")) {
            return false;
        }
        if (v.contains("@")) {
            return false;
        }
        if (isHexLikeId(v)) {
            return false;
        }
        // Sixteen or more hex digits or hyphens, such as a GUID-shaped value, are rejected.
        if (v.matches("^[A-Fa-f0-9\\-]{16,}$")) {
            return false;
        }
        // Twenty or more hex digits followed by a hyphen and a non-space tail, ignoring case, are
        // rejected.
        if (v.matches("(?i)^[0-9a-f]{20,}-[^\\s]+$")) {
            return false;
        }

        return true;
    }

    /**
     * Finds the last /CN= ignoring case and returns the trimmed rest; /O=X/OU=Y/CN=A/CN=B gives B,
     * and a value ending in /CN= gives an empty string.
     */
    private String extractCnFromLegacyDn(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }

        String upper = value.toUpperCase(Locale.ENGLISH);
        int idx = upper.lastIndexOf("/CN=");
        // The upper-case copy has the same length here, so its index is used to cut the original
        // text.
        if (idx >= 0 && idx + 4 < value.length()) {
            return value.substring(idx + 4).trim();
        }

        return "";
    }

    /**
     * Only a string made wholly of 16 or more hex digits counts as hex-like, once trimmed.
     */
    private boolean isHexLikeId(String value) {
        if (value == null) {
            return false;
        }

        String v = value.trim();
        return v.matches("^[A-Fa-f0-9]{16,}$");
    }

   /**
    * Walks the path segments from the end, skipping blank and generic folder names, and returns
    * the first one left, cut before any @; Projects/Inbox gives Projects.
    */
   private String extractLastUsefulFolderPart(String folder) {
    if (folder == null || folder.trim().isEmpty()) {
        return "";
    }

    String f = folder.trim();
    f = f.replace("\\", "/");

    String[] parts = f.split("/");

    // If every segment is skipped, the loop ends and the whole trimmed path with forward slashes
    // is returned, so Inbox/Calendar comes back unchanged.
    for (int i = parts.length - 1; i >= 0; i--) {
        String part = parts[i].trim();

        if (part.isEmpty()) {
            continue;
        }

        String lower = part.toLowerCase(Locale.ENGLISH);

        if (lower.equals("calendar")
                || lower.equals("mail")
                || lower.equals("inbox")
                || lower.equals("archive")
                || lower.equals("drafts")
                || lower.equals("contacts")) {
            continue;
        }

        if (part.contains("@")) {
            part = part.substring(0, part.indexOf('@')).trim();
        }

        if (!part.isEmpty()) {
            return part;
        }
    }

    return f;
}

    /**
     * Removes double quotes, collapses runs of whitespace to one space and, for all-upper-case
     * text longer than one character, keeps only the first letter upper; ALPHA  TEAM becomes Alpha
     * team.
     */
    private String cleanupDisplayName(String value) {
    if (value == null) {
        return "";
    }

    String v = value.trim()
            .replace("\"", "")
            .replaceAll("\\s{2,}", " ");

    if (v.isEmpty()) {
        return "";
    }

    if (v.equals(v.toUpperCase(Locale.ENGLISH)) && v.length() > 1) {
        v = v.substring(0, 1).toUpperCase(Locale.ENGLISH)
                + v.substring(1).toLowerCase(Locale.ENGLISH);
    }

    return v;
}

    /**
     * Replaces each tag, across lines and ignoring case, with a space, decodes only the nbsp and
     * amp entities, then collapses whitespace; <p>A&amp;B</p> becomes A&B.
     */
    private String stripHtml(String html) {
        if (html == null) {
            return "";
        }

        return html
                .replaceAll("(?is)<[^>]*>", " ")
                .replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replaceAll("\\s{2,}", " ")
                .trim();
    }

    /**
     * Maps null to an empty string and trims other text, so callers can call string methods on any
     * getter result.
     */
    private String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
