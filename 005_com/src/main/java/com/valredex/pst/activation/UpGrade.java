/*
 * Runs online licence activation for a JavaFX tool against the server at AllData.ToolUri, and also
 * shows a small upgrade window whose button only runs a timed progress display. getResponseFromUrl
 * sends the order number and activation key as a type=1 request and hands the numeric reply to
 * handleResponse. handleResponse, on the JavaFX thread, either shows a message or, for codes 1 to
 * 4, runs handleLicenseActivation. That step checks the stored licence with a type=3 request and,
 * unless it matches, deactivates the old licence with a type=2 request, writes the new credentials
 * and opens Main. The shared state is licFile, which is fixed when the class loads and holds three
 * Base64 lines: order number, activation key and response code.
 */
package com.valredex.pst.activation;

import com.jalnotor.recovery.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class UpGrade extends Application {

    private ProgressBar progressBar;
    private Label statusLabel;
	/**
	 * Holds the last line of the most recent type=1 reply and is parsed as the response code; it
	 * is kept between calls.
	 */
	private String response;
	private boolean checkActivation;
	/**
	 * Shared by all instances and set once in the static block, so a later change to
	 * AllData.messageboxtitle does not move it.
	 */
	private static final File licFile;
	/**
	 * Supplies the buttons re-enabled after each reply and the window closed after activation; it
	 * is null unless setActivationController was called, which getInstance never does.
	 */
	private ActivationTabsController activationController;

	static {
	    // The folder is named after AllData.messageboxtitle as it stands when the class loads:
	    // under APPDATA on any OS whose name contains "windows", otherwise under the home folder's
	    // Library/Application Support.
	    String baseDir;
	    if (System.getProperty("os.name").toLowerCase().contains("windows")) {
	        baseDir = System.getenv("APPDATA") + File.separator + AllData.messageboxtitle;
	    } else {
	        baseDir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + AllData.messageboxtitle;
	    }

	    File directory = new File(baseDir);

	    // Create the directory if it doesn't exist
	    if (!directory.exists()) {
	        // The folder must exist before writedatainfile opens the file, since FileWriter does
	        // not create missing parent folders.
	        directory.mkdirs();
	    }

	    licFile = new File(baseDir + File.separator + "licenseOnline.lic");
	    System.out.println("licFile initialized to: " + licFile.getAbsolutePath());
	}


    /**
     * Builds the upgrade window: a status label, a progress bar starting at 0 and a button that
     * runs startUpgrade; none of it touches licence state.
     */
    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle("Upgrade Application");

        // UI Components
        statusLabel = new Label("Click to start upgrade");
        progressBar = new ProgressBar(0);

        Button startButton = new Button("Start Upgrade");
        startButton.setOnAction(e -> startUpgrade());

        VBox layout = new VBox(10);
        layout.setPadding(new Insets(20));
        layout.getChildren().addAll(statusLabel, progressBar, startButton);

        Scene scene = new Scene(layout, 300, 200);
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    /**
     * Simulates the upgrade process.
     */
    private void startUpgrade() {
        // The bar jumps to 0.5 at once on the JavaFX thread; the worker below only waits three
        // seconds and then fills it.
        statusLabel.setText("Upgrading...");
        progressBar.setProgress(0.5); // Simulate progress

        // Simulate upgrade task in background
        new Thread(() -> {
            try {
                // Sleeping on a separate thread keeps the window responsive, and the update that
                // follows is posted with Platform.runLater because controls may only be changed on
                // the JavaFX Application Thread.
                Thread.sleep(3000); // Simulate processing time

                // Update UI when complete
                Platform.runLater(() -> {
                    progressBar.setProgress(1.0);
                    statusLabel.setText("Upgrade Completed");
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Must be set before replies arrive, or enableButtons only logs an error and the activation
     * window is not closed after a successful activation.
     */
    public void setActivationController(ActivationTabsController controller) {
        this.activationController = controller;
    }

    // Encodes a query parameter value; null is sent as the text "null"
    private static String encodeParam(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    
    /**
     * Makes a blocking type=1 request; every outcome reaches the user through Platform.runLater,
     * either here or in handleResponse, so the controls are only changed on the JavaFX thread.
     */
    public void getResponseFromUrl(String order_id, String activationKey) {
        try {
            // Construct the URL
            URL url = new URL(AllData.ToolUri + "order_no=" + encodeParam(order_id) + "&activation_key=" + encodeParam(activationKey) + "&type=1");
            System.out.println("Request URL: " + url.toString());

            // Open connection
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setRequestMethod("GET");
            System.out.println("Use caches: " + conn.getUseCaches());

            // Get the response message
            String responsemessage = conn.getResponseMessage();
            // The body is read only when the status message equals OK, ignoring case; any other
            // status shows a server message and re-enables the buttons.
            if (responsemessage.equalsIgnoreCase("ok")) {
                // Read response
                InputStream inputStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // Each line overwrites the field, so only the last line of the body counts; a
                    // body of "1" yields code 1.
                    response = inputLine; // Store the response
                    System.out.println(inputLine); // Print for debugging
                }
                in.close();

                // Parse the response to integer
                int urlresponse = Integer.parseInt(response);

                handleResponse(urlresponse, order_id, activationKey);
            } else {
                // Run the following code on the JavaFX Application Thread
                Platform.runLater(() -> {
                    showAlert(Alert.AlertType.INFORMATION, "Unable To Fetch Response From the Server", AllData.messageboxtitle, "/images/information-2.png");
                    enableButtons();
                });
            }
        } catch (IOException e) {
            // Run the following code on the JavaFX Application Thread
            Platform.runLater(() -> {
                // Any IOException, from building the URL through reading the body, ends here with
                // the buttons re-enabled.
                showAlert(Alert.AlertType.INFORMATION, "Not ready. Please check your Connection", AllData.messageboxtitle, "/images/information-2.png");
                enableButtons();
            });
        }
    }

    /**
     * Every branch runs on the JavaFX thread, so showAlert and the button updates may change
     * controls. Codes 10 to 13 and 17 also rewrite licFile with three empty values, which
     * deactivateOnlineLic later skips because both fields decode as empty. Codes 14 to 16 and 18
     * to 21 leave the file as it is.
     */
    private void handleResponse(int urlresponse, String order_id, String activationKey) {
        Platform.runLater(() -> {
            switch (urlresponse) {
                case 1:
                case 2:
                case 3:
                case 4:
                    handleLicenseActivation(urlresponse, order_id, activationKey);
                    break;

                case 10:
                    showAlert(Alert.AlertType.INFORMATION, "Order No. can not be Empty!", AllData.messageboxtitle, "/images/48x48.png");
                    writedatainfile(licFile, "", "", "");
                    enableButtons();
                    break;

                case 11:
                    showAlert(Alert.AlertType.INFORMATION, "Activation Key can not be Empty!", AllData.messageboxtitle, "/images/48x48.png");
                    writedatainfile(licFile, "", "", "");
                    enableButtons();
                    break;

                case 12:
                    showAlert(Alert.AlertType.INFORMATION, "Type can not be Empty!", AllData.messageboxtitle, "/images/48x48.png");
                    writedatainfile(licFile, "", "", "");
                    enableButtons();
                    break;

                case 13:
                    showAlert(Alert.AlertType.INFORMATION, "Please Enter valid Order No. and Activation key", AllData.messageboxtitle, "/images/48x48.png");
                    writedatainfile(licFile, "", "", "");
                    enableButtons();
                    break;

                case 14:
                    showAlert(Alert.AlertType.INFORMATION, "You can not activate remaining License Please contact Sales", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 15:
                    showAlert(Alert.AlertType.INFORMATION, "Sorry, you have consumed all licenses!", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 16:
                    showAlert(Alert.AlertType.INFORMATION, "Error in Activation", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 17:
                    showAlert(Alert.AlertType.INFORMATION, "Software Deactivate Successfully", AllData.messageboxtitle, "/images/48x48.png");
                    writedatainfile(licFile, "", "", "");
                    enableButtons();
                    break;

                case 18:
                    showAlert(Alert.AlertType.INFORMATION, "Software Not Deactivate Due to some Error", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 19:
                    showAlert(Alert.AlertType.INFORMATION, "Software Currently Active", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 20:
                    showAlert(Alert.AlertType.INFORMATION, "Software Deactive", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                case 21:
                    showAlert(Alert.AlertType.INFORMATION, "Please Request Valid Type", AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;

                // Any code not listed, including 0 and 5 to 9, is reported as unknown.
                default:
                    showAlert(Alert.AlertType.WARNING, "Unknown response code: " + urlresponse, AllData.messageboxtitle, "/images/48x48.png");
                    enableButtons();
                    break;
            }
        });
    }

    /**
     * Reached only from handleResponse inside Platform.runLater, so its network requests and
     * alerts run on the JavaFX thread.
     */
    private void handleLicenseActivation(int urlresponse, String order_id, String activationKey) {
        String licenseType = getLicenseType(urlresponse);
        // Any earlier licence suffix is stripped first and then the new one is appended;
        // "Tool(Admin License)" with code 1 becomes "Tool(Single License)".
        AllData.messageboxtitle = getResetToolName(AllData.messageboxtitle) + licenseType;
		checkActivation = true;

		if(checkActivation) {
            int existingResponse = getUrlResponseFromExistingFile();
            System.out.println("Existing response: " + existingResponse + ", New response: " + urlresponse);

            // getUrlResponseFromExistingFile returns 0 for a missing file or a failed check, and 0
            // never equals codes 1 to 4, so those cases take the activation branch.
            if (existingResponse == urlresponse && licFile.exists()) {
                showAlert(Alert.AlertType.INFORMATION, AllData.messageboxtitle + " You are using current license key!", AllData.messageboxtitle, "/images/information-2.png");
            } else {
                // Deactivation must come before writing, because deactivateOnlineLic reads the
                // credentials still in licFile; writing first would send the new ones for
                // deactivation instead of the old.
                deactivateOnlineLic(AllData.ToolUri, AllData.messageboxtitle, activationKey, order_id);
                checkActivation = false;
                // If the type=2 reply was 17 the file was deleted above, and this recreates it
                // with the new order number, key and code.
                writedatainfile(licFile, order_id, activationKey, String.valueOf(urlresponse));
                LicenseExpiryManager.recordActivationDate();
                showAlert(Alert.AlertType.INFORMATION, AllData.messageboxtitle + " Activated Successfully", AllData.messageboxtitle, "/images/check.png");

                // Main starts in a new Stage after the current handler finishes; the activation
                // window is closed only when a controller was supplied.
                Platform.runLater(() -> {
                    try {
                        Main mainApp = new Main(); 
                        mainApp.start(new Stage());
                        if (activationController != null) {
                            Stage currentStage = (Stage) activationController.onlineActivate.getScene().getWindow();
                            currentStage.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Maps codes 1 to 4 to the suffix appended to the title; other codes give an empty suffix,
     * although handleLicenseActivation only receives 1 to 4.
     */
    private String getLicenseType(int urlresponse) {
        switch (urlresponse) {
            case 1: return "(Single License)";
            case 2: return "(Admin License)";
            case 3: return "(Technical License)";
            case 4: return "(Enterprise License)";
            default: return "";
        }
    }

    
    /**
     * Blocks the caller in showAndWait until the dialog is closed, so it must run on the JavaFX
     * Application Thread. A missing image resource is only logged to stderr, and the dialog keeps
     * its default graphic.
     */
    private void showAlert(Alert.AlertType alertType, String content, String title, String imagePath) {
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
            } else {
                System.err.println("Image resource not found: " + imagePath);
            }
        }

        alert.showAndWait();
    }

    /**
     * Hands control back to the activation window after a reply; it changes controls, so it must
     * run on the JavaFX thread.
     */
    private void enableButtons() {
        if (activationController != null) {
            activationController.onlineActivate.setDisable(false);
            activationController.backButtonOnline.setDisable(false);
        } else {
            System.err.println("ActivationTabsController reference is null in UpGrade.");
        }
    }


    /**
     * Get reset tool name.
     *
     * @param strName - active tool name
     * @return - reset tool name
     */
    public String getResetToolName(String strName) {
        // replaceAll reads its first argument as a regular expression, so the parentheses form a
        // group and only the words are removed, which leaves "()"; the second replaceAll removes
        // that pair. Example: "Tool(Single License)" becomes "Tool()" and then "Tool".
        if (strName.contains("(Single License)")) {
            strName = strName.replaceAll("(Single License)", "").replaceAll("\\(\\)", ""); // Remove specific license type
        }
        if (strName.contains("(Admin License)")) {
            strName = strName.replaceAll("(Admin License)", "").replaceAll("\\(\\)", "");
        }
        if (strName.contains("(Technical License)")) {
            strName = strName.replaceAll("(Technical License)", "").replaceAll("\\(\\)", "");
        }
        if (strName.contains("(Enterprise License)")) {
            strName = strName.replaceAll("(Enterprise License)", "").replaceAll("\\(\\)", "");
        }
        System.out.println("Reset tool name: " + strName);
        return strName;
    }
    
    /**
     * Reads the first two Base64 lines of licFile as order number and activation key and checks
     * them with a type=3 request. Returns 0 when the file is missing, has fewer than two lines,
     * the status is not OK, or any exception occurs.
     */
    public int getUrlResponseFromExistingFile() {
        int urlresponse = 0;
        if (licFile.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(licFile))) {
                String orderIdLine = br.readLine();
                String activationKeyLine = br.readLine();

                if (orderIdLine != null && activationKeyLine != null) {
                    String orderId = new String(Base64.getDecoder().decode(orderIdLine));
                    String activationKey = new String(Base64.getDecoder().decode(activationKeyLine));

                    // Send request
                    URL url = new URL(AllData.ToolUri + "order_no=" + encodeParam(orderId) + "&activation_key=" + encodeParam(activationKey) + "&type=3");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    conn.setDefaultUseCaches(false);
                    conn.setRequestMethod("GET");
                    System.out.println("Use caches: " + conn.getUseCaches());

                    String responsemessage = conn.getResponseMessage();
                    if (responsemessage.equalsIgnoreCase("ok")) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        String response = "";
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response = inputLine;
                        }
                        in.close();
                        // Only the last reply line is used, and its second comma-separated field
                        // is the code; a reply with no comma throws here and the method returns 0.
                        String[] parts = response.split(",");
                        urlresponse = Integer.parseInt(parts[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urlresponse;
    }

    /**
     * Lines one and two of licFile replace the orderId and activationKey arguments; if the file
     * has fewer lines the passed values are kept, and a third line is read but ignored.
     */
    public void deactivateOnlineLic(String ToolUri, String messageboxtitle, String activationKey, String orderId) {
        // The licence folder was fixed when the class loaded; the title may carry a licence suffix by now.
        File licFileon = licFile;

        if (licFileon.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(licFileon))) {
                int count = 1;
                String key;

                while ((key = br.readLine()) != null) {
                    if (count == 1) {
                        orderId = new String(Base64.getDecoder().decode(key));
                    } else if (count == 2) {
                        activationKey = new String(Base64.getDecoder().decode(key));
                    }
                    count++;
                }

                // Empty values, as left by a cleared file, skip the request and show no message.
                if (!orderId.isEmpty() && !activationKey.isEmpty()) {
                    URL url = new URL(ToolUri + "order_no=" + encodeParam(orderId) + "&activation_key=" + encodeParam(activationKey) + "&type=2");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    conn.setDefaultUseCaches(false);
                    conn.setRequestMethod("GET");

                    String responsemessage = conn.getResponseMessage();
                    if (responsemessage.equalsIgnoreCase("ok")) {
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                        String response = "";
                        String inputLine;

                        while ((inputLine = in.readLine()) != null) {
                            response = inputLine;
                        }
                        in.close();

                        // Only codes 17 and 18 produce an alert; any other code leaves the file in
                        // place with no message.
                        int urlresponse = Integer.parseInt(response);
                        if (urlresponse == 18) {
                            showAlert(Alert.AlertType.INFORMATION, "Software Not Deactivate Due to some Error", messageboxtitle, "/images/check.png");
                        } else if (urlresponse == 17) {
                            File file = licFile;
                            // Removing licFile here lets handleLicenseActivation recreate it with
                            // the new credentials.
                            recursiveDelete(file);
                            showAlert(Alert.AlertType.INFORMATION, messageboxtitle + " Deactivated Successfully", messageboxtitle, "/images/check.png");
                        }
                    } else {
                        showAlert(Alert.AlertType.INFORMATION, "Unable To Fetch Response From the Server", messageboxtitle, "/images/information-2.png");
                    }
                }
            } catch (IOException e) {
                showAlert(Alert.AlertType.INFORMATION, "Not ready. Please check your Connection", messageboxtitle, "/images/information-2.png");
            }
        }
    }

    /**
     * Deletes depth-first, removing children before their folder because a folder can only be
     * deleted when empty; a path that does not exist returns at once.
     */
    public void recursiveDelete(File file) {
        // Check if the file or folder exists
        if (!file.exists()) {
            return;
        }

        // If it's a directory, recursively delete its contents
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                recursiveDelete(subFile);
            }
        }

        // Delete the file or directory
        file.delete();
        System.out.println("Deleted file/folder: " + file.getAbsolutePath());
    }
    
    /**
     * Truncates the file, then writes order number, activation key and type as three Base64 lines
     * in the order the readers expect, with no newline after the last. Empty strings encode as
     * empty text, so a cleared file holds just two newline characters.
     */
    public void writedatainfile(File licFile, String orderId, String activationId, String type) {  
        try {           
            try (PrintWriter clear = new PrintWriter(licFile)) {          
                clear.print("");            
            }
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(licFile, true))) {
                String basicBase64Format = Base64.getEncoder().encodeToString(orderId.getBytes());
                bufferedWriter.write(basicBase64Format); 
                bufferedWriter.newLine();
                basicBase64Format = Base64.getEncoder().encodeToString(activationId.getBytes());
                bufferedWriter.write(basicBase64Format); 
                bufferedWriter.newLine();
                basicBase64Format = Base64.getEncoder().encodeToString(type.getBytes());
                bufferedWriter.write(basicBase64Format); 
            }
        } catch (IOException e) {
            // The error alert is posted with Platform.runLater because callers may be on any
            // thread.
            Platform.runLater(() -> showAlert(Alert.AlertType.ERROR, "Failed to write data to license file: " + e.getMessage(), "File Write Error", "/images/information-2.png"));
        }
    }
    
    /**
     * Returns a new instance on each call with no controller set; only the static licFile is
     * shared with other instances.
     */
    public static UpGrade getInstance() {
        return new UpGrade();
    }

    /**
     * Launching shows the upgrade window from start, and that window's button reaches only
     * startUpgrade, not the activation methods.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
