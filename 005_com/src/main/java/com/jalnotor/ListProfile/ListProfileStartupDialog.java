/*
 * Shows a borderless modal prompt that asks whether to list Outlook profiles automatically or
 * choose files by hand, and reports which button was pressed. The constructor builds the stage, a
 * blue custom title bar and the message area, and wires drag support. showDialog then blocks until
 * the window closes and returns the choice. Each action button stores its choice in selectedChoice
 * before closing, while the × button only closes, so in that case the result is null.
 */
package com.jalnotor.ListProfile;

import com.valredex.pst.activation.AllData;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class ListProfileStartupDialog {

    /**
     * The two answers the prompt can give; a null result from showDialog means neither button was
     * pressed.
     */
    public enum Choice {
        LIST_PROFILES,
        CHOOSE_MANUALLY
    }

    /**
     * The Stage is created in the field initializer, so constructing this class requires the
     * JavaFX application thread.
     */
    private final Stage dialog = new Stage();
    /**
     * Written only by the two action buttons and read after showAndWait returns.
     */
    private Choice selectedChoice;

    public ListProfileStartupDialog(Stage owner) {
        dialog.initOwner(owner);
        dialog.initModality(Modality.APPLICATION_MODAL);
        // UNDECORATED removes the system title bar and border. buildTitleBar therefore supplies
        // the close button and enableDrag supplies window moving.
        dialog.initStyle(StageStyle.UNDECORATED);
        dialog.setResizable(false);

        BorderPane root = new BorderPane();
        root.setStyle(
                "-fx-background-color: white;" +
                "-fx-border-color: #2f5ea7;" +
                "-fx-border-width: 1;"
        );

        HBox titleBar = buildTitleBar("List Configured Profiles");

        VBox content = buildContent();

        root.setTop(titleBar);
        root.setCenter(content);

        Scene scene = new Scene(root, 500, 175);
        dialog.setScene(scene);

        enableDrag(titleBar);
    }

    /**
     * Blocks until the dialog closes, then returns the choice stored by the button that closed it.
     */
    public Choice showDialog() {
        dialog.showAndWait();
        return selectedChoice;
    }

    private HBox buildTitleBar(String title) {
        Label titleLabel = new Label(title);
        titleLabel.setStyle(
                "-fx-text-fill: white;" +
                "-fx-font-size: 13px;"
        );

        Region spacer = new Region();
        // The spacer takes all spare width, which pushes the close button to the right edge.
        HBox.setHgrow(spacer, Priority.ALWAYS);

        Button closeButton = new Button("×");
        closeButton.setFocusTraversable(false);
        closeButton.setStyle(
                "-fx-background-color: transparent;" +
                "-fx-text-fill: white;" +
                "-fx-font-size: 14px;" +
                "-fx-cursor: hand;"
        );
        closeButton.setOnAction(e -> dialog.close());

        HBox titleBar = new HBox(titleLabel, spacer, closeButton);
        titleBar.setAlignment(Pos.CENTER_LEFT);
        titleBar.setPadding(new Insets(8, 10, 8, 10));
        titleBar.setStyle("-fx-background-color: #2f5ea7;");

        return titleBar;
    }

    private VBox buildContent() {

        StackPane iconPane = buildInfoIcon();

        Label text1 = new Label(
     "The app will identify and list all the available Outlook profiles. This process\n"
                +     "will take up to few minutes to list profiles and can't be stopped in-between."
        );

        String fileTypes;
        if (AllData.isPstEnabled() && AllData.isOstEnabled()) {
            fileTypes = "PST or OST";
        } else if (AllData.isPstEnabled()) {
            fileTypes = "PST";
        } else {
            fileTypes = "OST";
        } 
        text1.setStyle("-fx-font-size: 11px;-fx-text-fill: #333333;");
        Label text2 = new Label("Do you want to list the profiles automatically?");
        text2.setStyle("-fx-font-size: 11px;-fx-text-fill: #333333;");

        VBox textBox = new VBox(10, text1, text2);
        textBox.setAlignment(Pos.CENTER_LEFT);

        HBox messageRow = new HBox(14, iconPane, textBox);
        messageRow.setAlignment(Pos.CENTER_LEFT);

        Button listProfilesButton = new Button("Load Outlook Files");
        listProfilesButton.setPrefWidth(120);
        listProfilesButton.setPrefHeight(20);
        listProfilesButton.setFocusTraversable(false);
        listProfilesButton.setStyle(buttonStyle(false));
        // The hover look comes from replacing the whole inline style on mouse enter and exit,
        // using buttonStyle.
        listProfilesButton.setOnMouseEntered(e -> listProfilesButton.setStyle(buttonStyle(true)));
        listProfilesButton.setOnMouseExited(e -> listProfilesButton.setStyle(buttonStyle(false)));
        // The choice is stored before close so it is already set when showAndWait returns in
        // showDialog.
        listProfilesButton.setOnAction(e -> {
            selectedChoice = Choice.LIST_PROFILES;
            dialog.close();
        });

        Button manualButton = new Button("Choose Manually");
        manualButton.setPrefWidth(130);
        manualButton.setMinWidth(120);
        manualButton.setPrefHeight(24);
        manualButton.setFocusTraversable(false);
        manualButton.setStyle(buttonStyle(false));
        manualButton.setOnMouseEntered(e -> manualButton.setStyle(buttonStyle(true)));
        manualButton.setOnMouseExited(e -> manualButton.setStyle(buttonStyle(false)));
        manualButton.setOnAction(e -> {
            selectedChoice = Choice.CHOOSE_MANUALLY;
            dialog.close();
        });

        HBox buttonBar = new HBox(10, listProfilesButton, manualButton);
        buttonBar.setAlignment(Pos.CENTER_RIGHT);

        VBox content = new VBox(18, messageRow, buttonBar);
        content.setPadding(new Insets(14, 16, 14, 16));

        return content;
    }

    private StackPane buildInfoIcon() {
        // A 24-pixel radius gives a 48-pixel circle plus its 2-pixel stroke. It fits inside the
        // fixed 56-pixel pane, and the StackPane centres the letter over it.
        Circle circle = new Circle(24);
        circle.setFill(Color.WHITE);
        circle.setStroke(Color.web("#7c7c7c"));
        circle.setStrokeWidth(2);

        Label iconText = new Label("i");
        iconText.setStyle(
                "-fx-font-size: 32px;" +
                "-fx-text-fill: #4da3ff;" +
                "-fx-font-weight: bold;"
        );

        StackPane pane = new StackPane(circle, iconText);
        pane.setMinSize(56, 56);
        pane.setPrefSize(56, 56);
        return pane;
    }

    /**
     * Builds the full inline style for both action buttons; hover changes only the background and
     * border colours.
     */
    private String buttonStyle(boolean hover) {
        return
                "-fx-background-color: " + (hover ? "#f0f5ff" : "#f7f7f7") + ";" +
                "-fx-border-color: " + (hover ? "#5b86d8" : "#b3b3b3") + ";" +
                "-fx-border-width: 1;" +
                "-fx-background-radius: 0;" +
                "-fx-border-radius: 0;" +
                "-fx-text-fill: #222222;" +
                "-fx-font-size: 12px;" +
                "-fx-cursor: hand;";
    }

    /**
     * Single-element arrays let the lambdas update the offsets while remaining effectively final
     * captures. On press, the point inside the window is recorded; on drag, the window is placed
     * so that point stays under the cursor. Example: press at scene (40, 10) and drag to screen
     * (500, 300), and the window moves to (460, 290).
     */
    private void enableDrag(HBox titleBar) {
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
