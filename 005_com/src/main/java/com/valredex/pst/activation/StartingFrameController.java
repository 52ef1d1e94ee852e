/*
 * Decides at startup whether the application opens licensed, goes to activation, or runs as a
 * demo. The static block fixes two license files in a per-user folder, and initialize checks them
 * in order through checkLicenseFiles. The online file's two Base64 lines are sent to a license
 * server, and the offline file's key is compared with a hash computed on this machine. A valid
 * license sets shared static state in AllData, ActivationTabsController and this class, then opens
 * Main. Otherwise the styled buttons let the user buy, open live chat, open the activation window
 * or continue as a demo.
 */
package com.valredex.pst.activation;

import com.jalnotor.recovery.Main;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

public class StartingFrameController implements Initializable {
    @FXML
    private Button Buy_btn;
    
    @FXML
    private Button btnNewButton;
    
    @FXML
    private Button btnContinueDemo;
    
    @FXML
    private Button btnActivate;

    @FXML
    private TextFlow textFlow;

    @FXML
    private Label linkLabel;

    /**
     * Set to true only by handleDemoButtonAction; the license paths in checkLicenseFiles never
     * touch it.
     */
    public static boolean demo = false;
    /**
     * Assigned once in the static block and read by checkLicenseFiles, which may delete the file
     * when its content is rejected.
     */
    private static File licFileon;
    private static File licFileonoff;

    /**
     * Query parameters are appended straight after this prefix, so it must already end with the
     * separator that starts or continues a query string.
     */
    private static final String TOOL_URI=AllData.ToolUri;
    private static String messageboxtitle = AllData.messageboxtitle;
    String Salesemailid = "";
    /**
     * Starts as true and is cleared only when an online or offline license is accepted; choosing
     * the demo sets it back to true.
     */
    public static Boolean isDemo=true;
    
    static {

        // Only Windows is detected here; every other OS, Linux included, gets the
        // user.home/Library/Application Support/<title> path.
        String os = System.getProperty("os.name").toLowerCase();
        String baseDir;
        if (os.contains("windows")) {
            baseDir = System.getenv("APPDATA") + File.separator + AllData.messageboxtitle;
        } else {
            baseDir = System.getProperty("user.home") + File.separator + "Library"+ File.separator + "Application Support" + File.separator + AllData.messageboxtitle;
        }

        File directory = new File(baseDir);
        if (!directory.exists()) {
            // Creating the folder up front lets later code that writes license files into it rely
            // on the directory existing.
            directory.mkdirs();
        }

        licFileon = new File(baseDir + File.separator + "licenseOnline.lic");
        licFileonoff = new File(baseDir + File.separator + "license.lic");
        System.out.println("Checking licenseOnline.lic at: " + licFileon.getAbsolutePath());
        System.out.println("Checking license.lic at: " + licFileonoff.getAbsolutePath());
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
      try {
        // The license check runs before any widget is set up, so a valid license can open Main and
        // queue this window to close. An IOException only arises from the whitespace checks; it is
        // printed and the starting window is still built.
        checkLicenseFiles();
    } catch (IOException e) {
        e.printStackTrace();
    }

    Text text1 = new Text("Thanks for making " + AllData.messageboxtitle + " your first choice. As you are using the evaluation version with certain restrictions, we advise you to purchase the complete solution that offers full fledged solution.");
    textFlow.getChildren().addAll(text1);
    textFlow.setMaxWidth(500); 
    textFlow.setLineSpacing(3); 

    // This Image constructor takes a URL string, and a path with a leading slash is resolved
    // against the classpath root.
    Image imageLink = new Image("/images/txt-act.png");
    ImageView imageViewLink = new ImageView(imageLink);
    linkLabel.setGraphic(imageViewLink);
    
    Image image = new Image(getClass().getResourceAsStream("/images/buy.png"));
    ImageView imageView = new ImageView(image);
    imageView.setFitWidth(35);
    imageView.setFitHeight(35);
    Buy_btn.setGraphic(imageView);
    Buy_btn.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");
    // Hovering reverses the gradient and leaving restores it; the other three buttons follow the
    // same pattern.
    Buy_btn.setOnMouseEntered(e -> {
        Buy_btn.setStyle("-fx-background-color: linear-gradient(to right, #5C84F3, #008AC6); -fx-text-fill: white; -fx-background-radius: 5px;");
    });

    Buy_btn.setOnMouseExited(e -> {
        Buy_btn.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");
    });

    Image image1 = new Image(getClass().getResourceAsStream("/images/livechat.png"));
    ImageView imageView1 = new ImageView(image1);
    imageView1.setFitWidth(35);
    imageView1.setFitHeight(35);
    btnNewButton.setGraphic(imageView1);
    btnNewButton.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");

    btnNewButton.setOnMouseEntered(e -> {
        btnNewButton.setStyle("-fx-background-color: linear-gradient(to right, #5C84F3, #008AC6); -fx-text-fill: white; -fx-background-radius: 5px;");
    });

    btnNewButton.setOnMouseExited(e -> {
        btnNewButton.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");
    });
    
    Image image2 = new Image(getClass().getResourceAsStream("/images/tryDemo.png"));
    ImageView imageView2 = new ImageView(image2);
    imageView2.setFitWidth(35);
    imageView2.setFitHeight(35);
    btnContinueDemo.setGraphic(imageView2);
    btnContinueDemo.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");

    btnContinueDemo.setOnMouseEntered(e -> {
        btnContinueDemo.setStyle("-fx-background-color: linear-gradient(to right, #5C84F3, #008AC6); -fx-text-fill: white; -fx-background-radius: 5px;");
    });

    btnContinueDemo.setOnMouseExited(e -> {
        btnContinueDemo.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");
    });
    
    Image image3 = new Image(getClass().getResourceAsStream("/images/activate.png"));
    ImageView imageView3 = new ImageView(image3);
    imageView3.setFitWidth(35);
    imageView3.setFitHeight(35);
    btnActivate.setGraphic(imageView3);
    btnActivate.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");

    btnActivate.setOnMouseEntered(e -> {
        btnActivate.setStyle("-fx-background-color: linear-gradient(to right, #5C84F3, #008AC6); -fx-text-fill: white; -fx-background-radius: 5px;");
    });

    btnActivate.setOnMouseExited(e -> {
        btnActivate.setStyle("-fx-background-color: linear-gradient(to right, #008AC6, #5C84F3); -fx-text-fill: white; -fx-background-radius: 5px;");
    });
}
   
/**
 * The online file is checked first, and an accepted online license returns before the offline file
 * is read. Reordering the two blocks would change which license wins when both files exist.
 * Rejected online files are deleted so the next start does not send them to the server again.
 */
private void checkLicenseFiles() throws IOException {
    
    if (licFileon.exists()) {
        // Deleting an empty or blank file makes the next start behave as if no online license
        // existed.
        if (licFileon.length() == 0 || isFileOnlyWhitespace(licFileon)) {
            licFileon.delete();
        } 
        
        else {
            try {
                String orderId = "";
                String activationKey = "";

                try (BufferedReader br = new BufferedReader(new FileReader(licFileon))) {
                    String line;
                    int lineCount = 0;

                    // Only the first two non-blank lines are used, the first as the order id and
                    // the second as the activation key. Blank lines are skipped without being
                    // counted.
                    while ((line = br.readLine()) != null && lineCount < 2) {
                        line = line.trim();
                        if (line.isEmpty()) continue;

                        // Any character outside the standard Base64 alphabet throws here, and the
                        // outer catch then deletes the file.
                        if (!line.matches("^[A-Za-z0-9+/=]+$")) {
                            throw new IllegalArgumentException("Invalid Base64 string in license file");
                        }

                        if (lineCount == 0) {
                            // Decoded bytes become text in the platform's default charset.
                            orderId = new String(Base64.getDecoder().decode(line));
                        } else if (lineCount == 1) {
                            activationKey = new String(Base64.getDecoder().decode(line));
                        }
                        lineCount++;
                    }
                }

                // A file with fewer than two non-blank lines leaves at least one value empty, so
                // it is deleted without contacting the server.
                if (orderId.isEmpty() || activationKey.isEmpty()) {
                    licFileon.delete();
                } else {

                URL url = new URL(TOOL_URI + "order_no=" + orderId + "&activation_key=" + activationKey + "&type=3");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setRequestMethod("GET");

                // A non-200 status is only logged: the file is kept and control falls through to
                // the offline check.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String response = in.readLine();
                        if (response != null) {

                        // Only the first response line is read, split on commas, and its first
                        // field is the result code. For example "19,2" takes case 19 with version
                        // 2, which becomes the license type everywhere. A malformed number or a
                        // missing second field throws and the outer catch deletes the file.
                        String[] parts = response.split(",");
                        int urlresponse = Integer.parseInt(parts[0]);

                        switch (urlresponse) {
                            case 19: {
                                int version = Integer.parseInt(parts[1]);
                                AllData.Lictype = version;
                                StartingFrameController.isDemo=false;
                                ActivationTabsController.intlic = version;
                                ActivationTabsController.urlresponse = version;
                                // Both calls are queued with Platform.runLater, so Main starts and
                                // this window closes only after initialize has returned.
                                launchMain(version);
                                closeCurrentStage();
                                // Online activation succeeded, the offline license is not checked
                                return;
                            }
                            // Codes 20 and 13 delete the online file; any other code keeps it and
                            // continues to the offline check.
                            case 20:
                            case 13: {
                                licFileon.delete();
                                break;
                            }

                        }
                        }
                    }
                } else {
                    System.err.println("License server responded with: " + responseCode);

                }
                }
            } catch (Exception e) {
                // Any failure in the online path, from file I/O, Base64, the network or parsing,
                // ends with the online file deleted.
                licFileon.delete();
            }
        }
    }
        
    // Reached when the online file is absent or rejected, or when the server gave no accepted
    // result.
    if (licFileonoff.exists()){
        if (licFileonoff.length() == 0 || isFileOnlyWhitespace(licFileonoff)) {
            licFileonoff.delete();
        } 
            
        else {
            try {
                String fileKey = null;
                try{
                    // Only the first line is taken as the stored key.
                    FileReader fr = new FileReader(licFileonoff);
                    BufferedReader br = new BufferedReader(fr);
                    fileKey = br.readLine();
                    fr.close();
                }
                catch (Exception ex) {
                        // The alert is queued on the FX thread and the check stops here, leaving
                        // the starting window in use.
                        showAlert(Alert.AlertType.ERROR, "Error reading offline license file: " + ex.getMessage(), messageboxtitle, "/images/information-2.png");
                        return;
                }
                
                if(fileKey == null || fileKey.trim().isEmpty()){
                    Stage stage = new Stage();
                    stage.setResizable(false);
                    stage.centerOnScreen();
                    stage.show();
                    return;
                }

                // The product code comes from the message box title, and the first branch that
                // matches wins. A title matching none leaves an empty code, so only the serial
                // number and the order value feed the hash. The same mapping is repeated in
                // getProductCode.
                String product = "";
                if (AllData.messageboxtitle.contains("Cigati")) {
                    product = "3";
                } 
                else if (AllData.messageboxtitle.contains("Valredex")) {
                    product = "1";
                } 
                else if (AllData.messageboxtitle.contains("Macsonik")) {
                    product = "4";
                } 
                else if (AllData.messageboxtitle.contains("DRS")) {
                    product = "5";
                }
                else if (AllData.messageboxtitle.contains("SysInfo")) {
                    product = "2";
                }

                ActivationTabsController activationTabs = new ActivationTabsController();
                // The serial is the result of getSerialNumber for the first character of the home
                // directory, followed by the product code and AllData.orderTFvalue. On Windows
                // that first character is typically the drive letter, such as "C"; elsewhere it is
                // "/". Hash.getHash of this string must equal the stored key without its last
                // character.
                String strSerialNumber = activationTabs.getSerialNumber(System.getProperty("user.home").substring(0, 1)) + product + AllData.orderTFvalue;
                String hashKey = new Hash().getHash(strSerialNumber);
                // The last character of the stored key is the license type
                String licencetype = fileKey.substring(fileKey.length() - 1);
                // For a stored key "ABC1", licencetype is "1" and the compared key is "ABC". A
                // last character that is not a digit makes Integer.valueOf throw, which the outer
                // catch reports as an alert.
                fileKey = fileKey.substring(0, fileKey.length() - 1);
                int intlic = Integer.valueOf(licencetype);

                System.out.println("FileKey: " + fileKey);
                System.out.println("HashKey: " + hashKey);

                // On a match, the parsed type is copied into the same static fields the online
                // path sets, and Main opens at once on the current thread. On a mismatch, a new
                // stage is handed to ActivationTabsController through setOriginalStage and shown.
                if (hashKey.equals(fileKey)) {
                    AllData.Lictype = intlic;
                    StartingFrameController.isDemo=false;
                    ActivationTabsController.intlic = intlic;
                    ActivationTabsController.urlresponse = intlic;

                    // Unlike the online path, Main is started directly, and this starting window
                    // is not closed here.
                    Main mf = new Main();
                    Stage stage = new Stage();
                    mf.start(stage);
                    stage.centerOnScreen();
                    stage.show();
                } else {
                    ActivationTabsController af = new ActivationTabsController();
                    Stage deactivationStage = new Stage();
                    af.setOriginalStage(deactivationStage);
                    deactivationStage.centerOnScreen();
                    deactivationStage.show();
                }

            } catch (Exception e) {
                showAlert(Alert.AlertType.ERROR, "Error processing offline license: " + e.getMessage(), messageboxtitle, "/images/information-2.png");
            }
        }
    }
}


/**
 * An empty file returns true because the loop never runs; the first line with any non-whitespace
 * character returns false.
 */
private boolean isFileOnlyWhitespace(File file) throws IOException {
    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
        String line;
        while ((line = br.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                return false;
            }
        }
    }
    return true;
}

/**
 * Gives the same title-to-code mapping used inline in checkLicenseFiles, with the same first-match
 * order and an empty string when nothing matches.
 */
static String getProductCode() {
    if (AllData.messageboxtitle.contains("Cigati")) return "3";
    else if (AllData.messageboxtitle.contains("Valredex")) return "1";
    else if (AllData.messageboxtitle.contains("Macsonik")) return "4";
    else if (AllData.messageboxtitle.contains("DRS")) return "5";
    else if (AllData.messageboxtitle.contains("SysInfo")) return "2";
    return "";
}


/**
 * The start of Main is queued on the FX thread; any exception from start is printed and not passed
 * back to the caller.
 */
private void launchMain(int version) {
        Platform.runLater(() -> {
            try {
                Main Main1 = new Main();
                Main1.start(new Stage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Finds the window through btnNewButton's scene at the time the queued task runs, so the
     * button must be in a shown scene by then.
     */
    private void closeCurrentStage() {
        Platform.runLater(() -> {
            Stage stage = (Stage) btnNewButton.getScene().getWindow();
            stage.close();
        });
    }

    /**
     * Wrapping the alert in runLater lets it be requested from any thread. A null path or a
     * missing resource leaves the alert's default graphic.
     */
    private void showAlert(Alert.AlertType alertType, String content, String title, String imagePath) {
        Platform.runLater(() -> {
            Alert alert = new Alert(alertType);
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.setContentText(content);

            if (imagePath != null) {
                InputStream imageStream = getClass().getResourceAsStream(imagePath);
                if (imageStream != null) {
                    Image image = new Image(imageStream);
                    ImageView imageView = new ImageView(image);
                    imageView.setFitHeight(50);
                    imageView.setFitWidth(50);
                    alert.setGraphic(imageView);
                }
            }

            alert.showAndWait();
        });
    }

    
    /**
     * Loads the activation view from FXML and gives its controller the starting window through
     * setOriginalStage. The new stage is shown as an owned window of the starting window. On Linux
     * the root and scene are fixed at 672 by 300; on other systems the scene takes the FXML's own
     * size.
     */
    @FXML
    public void handleActivateButtonAction(ActionEvent event) {
        try {
            Stage currentStage = (Stage) ((javafx.scene.Node) event.getSource()).getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/ActivationTabs.fxml"));
            AnchorPane root = loader.load();
            ActivationTabsController controller = loader.getController();
            controller.setOriginalStage(currentStage);
            Stage activationStage = new Stage();
            activationStage.setTitle("Activation");
             
            String osName = System.getProperty("os.name").toLowerCase();
            boolean isLinux = osName.contains("linux") || osName.contains("nix") || osName.contains("nux");
            boolean isWayland = isLinux && (System.getenv("WAYLAND_DISPLAY") != null || "wayland".equalsIgnoreCase(System.getenv("XDG_SESSION_TYPE")));

            if (isLinux) {
                root.setMinSize(672, 300);
                root.setPrefSize(672, 300);
                root.setMaxSize(672, 300);
                activationStage.setScene(new Scene(root, 672, 300));
                activationStage.setResizable(false);
            } 
            else {
                activationStage.setScene(new Scene(root));
                activationStage.setResizable(false);
            }

            activationStage.getIcons().add(new Image(getClass().getResourceAsStream("/images/48x48.png")));
            activationStage.initOwner(currentStage);
            activationStage.show();

            // On Linux, once the stage is shown, it is sized to its scene and then, a pulse later,
            // its minimum and maximum are locked to the width and height it actually reached. This
            // stops the window manager from resizing it. Under Wayland one extra runLater level
            // delays this by a further pass before sizing.
            if (isLinux) {
                if (isWayland) {
                    Platform.runLater(() -> {
                        Platform.runLater(() -> {
                        activationStage.sizeToScene();
                        Platform.runLater(() -> {
                        double w = activationStage.getWidth();
                        double h = activationStage.getHeight();
                        activationStage.setMinWidth(w);
                        activationStage.setMaxWidth(w);
                        activationStage.setMinHeight(h);
                        activationStage.setMaxHeight(h);
                        activationStage.centerOnScreen();
                        });
                    });
                    });
                } else {
                    Platform.runLater(() -> {
                    activationStage.sizeToScene();
                    Platform.runLater(() -> {
                    double w = activationStage.getWidth();
                    double h = activationStage.getHeight();
                    activationStage.setMinWidth(w);
                    activationStage.setMaxWidth(w);
                    activationStage.setMinHeight(h);
                    activationStage.setMaxHeight(h);
                    activationStage.centerOnScreen();
                     });
                  });
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Failed to load ActivationTabs stage: " + e.getMessage());
        }
    }
    
    @FXML
    private void handleBuyButtonAction(ActionEvent event) {
         openBrowser(AllData.buyurl);
    }

    @FXML
    private void handleLiveChatButtonAction(ActionEvent event) {
            openBrowser(AllData.helpuri);
    }
    
    /**
     * Shows a custom dialog whose only button is Continue; only that result starts the demo.
     */
    @FXML
    public void handleDemoButtonAction(ActionEvent event) {

        ButtonType continueButtonType = new ButtonType("Continue", ButtonBar.ButtonData.OK_DONE);

        Alert alert = new Alert(Alert.AlertType.NONE);
        alert.setTitle(AllData.messageboxtitle);
        alert.setHeaderText(null);
        alert.getButtonTypes().setAll(continueButtonType);

        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.setPrefWidth(560);
        dialogPane.setPrefHeight(200);
        dialogPane.setMinHeight(Region.USE_PREF_SIZE);

        dialogPane.setStyle(
            "-fx-background-color: #ffffff;" +
            "-fx-border-color: #d0d0d0;" +
            "-fx-border-width: 1;" +
            "-fx-font-family: 'Segoe UI';"
        );

        ImageView iconView = new ImageView();
        try {
            iconView.setImage(new Image(getClass().getResourceAsStream("/images/48x48.png")));
        } catch (Exception ignored) {}
        iconView.setFitWidth(52);
        iconView.setFitHeight(52);
        iconView.setPreserveRatio(true);

        // The message array must hold at least five entries, because indices 0 through 4 are read.
        String[] parts = AllData.getDemoConditionMessageParts();
        // Parts 0 and 2 are set in bold blue at 15px, parts 1 and 3 in regular 13px text, and part
        // 4 in a boxed label with a left accent border.
        Text highlightTitle = new Text(parts[0]);
        highlightTitle.setStyle(
            "-fx-font-size: 15px;" +
            "-fx-fill: #2b579a;" +
            "-fx-font-weight: bold;" +
            "-fx-font-family: 'Segoe UI';"
        );
        Text part1 = new Text(parts[1]);
        part1.setStyle(
            "-fx-font-size: 13px; -fx-fill: #1a1a1a; -fx-font-family: 'Segoe UI';"
        );
        Text highlightMails = new Text(parts[2]);
        highlightMails.setStyle(
            "-fx-font-size: 15px;" +
            "-fx-fill: #2b579a;" +
            "-fx-font-weight: bold;" +
            "-fx-font-family: 'Segoe UI';"
        );
        Text part2 = new Text(parts[3]);
        part2.setStyle("-fx-font-size: 13px; -fx-fill: #1a1a1a; -fx-font-family: 'Segoe UI';");

        TextFlow messageFlow = new TextFlow(highlightTitle, part1, highlightMails, part2);
        messageFlow.setLineSpacing(3);
        messageFlow.setPrefWidth(430);

        Label purchaseLabel = new Label(parts[4]);
        purchaseLabel.setWrapText(true);
        purchaseLabel.setStyle(
            "-fx-font-size: 12px;" +
            "-fx-text-fill: #555555;" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-padding: 6 10 6 10;" +
            "-fx-background-color: #f4f8ff;" +
            "-fx-border-color: #2f80ed;" +
            "-fx-border-width: 0 0 0 3;" +
            "-fx-background-radius: 2;" +
            "-fx-border-radius: 2;"
        );
        purchaseLabel.setPrefWidth(430);

        VBox textBox = new VBox(6, messageFlow, purchaseLabel);
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.setPrefWidth(430);

        HBox contentBox = new HBox(18);
        contentBox.setAlignment(Pos.CENTER_LEFT);
        contentBox.setPadding(new Insets(18, 14, 14, 18));
        contentBox.getChildren().addAll(iconView, textBox);

        HBox topBar = new HBox();
        topBar.setPrefHeight(4);
        topBar.setStyle("-fx-background-color: #2f80ed; -fx-background-radius: 0;");

        VBox wrapper = new VBox(topBar, contentBox);
        dialogPane.setContent(wrapper);
        dialogPane.setGraphic(null);

        try {
            // The dialog's window is used only to set its icon and stop resizing; any failure is
            // ignored and the dialog still shows.
            Stage alertStage = (Stage) dialogPane.getScene().getWindow();
            alertStage.getIcons().add(new Image(getClass().getResourceAsStream("/images/48x48.png")));
            alertStage.setResizable(false);
        } catch (Exception ignored) {}

        // Returns the button node created for the single Continue type, which is restyled and
        // given the same hover pattern as the main buttons.
        Button continueButton = (Button) dialogPane.lookupButton(continueButtonType);
        continueButton.setPrefHeight(32);
        continueButton.setPrefWidth(100);
        continueButton.setStyle(
            "-fx-background-color: #f5f5f5;" +
            "-fx-border-color: #c0c0c0;" +
            "-fx-border-width: 1;" +
            "-fx-border-radius: 5;" +
            "-fx-background-radius: 5;" +
            "-fx-text-fill: #333333;" +
            "-fx-font-size: 12px;" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-cursor: hand;"
        );
        continueButton.setOnMouseEntered(e -> continueButton.setStyle(
            "-fx-background-color: #e8e8e8;" +
            "-fx-border-color: #aaaaaa;" +
            "-fx-border-width: 1;" +
            "-fx-border-radius: 5;" +
            "-fx-background-radius: 5;" +
            "-fx-text-fill: #333333;" +
            "-fx-font-size: 12px;" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-cursor: hand;"
        ));
        continueButton.setOnMouseExited(e -> continueButton.setStyle(
            "-fx-background-color: #f5f5f5;" +
            "-fx-border-color: #c0c0c0;" +
            "-fx-border-width: 1;" +
            "-fx-border-radius: 5;" +
            "-fx-background-radius: 5;" +
            "-fx-text-fill: #333333;" +
            "-fx-font-size: 12px;" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-cursor: hand;"
        ));

        Optional<ButtonType> result = alert.showAndWait();

        // Main starts and this window closes before the demo flags and license type 0 are set.
        // Code that runs inside Main.start therefore still sees the earlier values of these
        // fields.
        if (result.isPresent() && result.get() == continueButtonType) {
            try {
                Main Main1 = new Main();
                Main1.start(new Stage());

                Stage currentStage = (Stage) btnContinueDemo.getScene().getWindow();
                currentStage.close();

                StartingFrameController.demo = true;
                StartingFrameController.isDemo=true;                
                AllData.Lictype = 0;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null or blank URLs are ignored. Opening happens on a new thread, so the FX thread does not
     * wait for the browser.
     */
    public static void openBrowser(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }

        new Thread(() -> {
            try {
                String osName = System.getProperty("os.name").toLowerCase();

                // OS names containing "nix", "nux" or "aix" use xdg-open; every other system goes
                // through java.awt.Desktop when browsing is supported.
                if (osName.contains("nix") || osName.contains("nux") || osName.contains("aix")) {
                    Runtime.getRuntime().exec(new String[]{"xdg-open", url});
                    return;
                }

                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    // A malformed URL makes the URL or URI conversion throw; like any other
                    // failure here, it is only printed.
                    Desktop.getDesktop().browse(new URL(url).toURI());
                } else {
                    System.out.println("Desktop browsing is not supported on this OS.");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
