package com.jalnotor.spaceDetectore;

import com.jalnotor.save.StyledMessageDialog;

import java.io.File;

import javafx.application.Platform;

public class DiskSpaceUtils {

    /**
     * Checks if the destination drive has enough space for the given expected size.
     * If not, shows a "Not Enough Disk Space" alert.
     *
     * @param destinationPath Path where file will be saved.
     * @param expectedSizeBytes The expected size of the file in bytes.
     * @return true if there is enough space, false otherwise.
     */
    public static boolean hasEnoughSpace(String destinationPath, long expectedSizeBytes) {
        File destDir = new File(destinationPath);
        
        // If the path doesn't exist yet, walk up to the closest existing parent.
        while (!destDir.exists() && destDir.getParentFile() != null) {
            // Usable space reads 0 for a path that does not exist. When no ancestor exists, any
            // positive size fails.
            destDir = destDir.getParentFile();
        }

        long usableSpaceBytes = destDir.getUsableSpace();

        // A size equal to the free space passes, and zero or negative sizes always pass.
        if (expectedSizeBytes > usableSpaceBytes) {
            showInsufficientSpaceAlert(usableSpaceBytes, expectedSizeBytes);
            return false;
        }

        return true;
    }

    private static void showInsufficientSpaceAlert(long availableBytes, long requiredBytes) {
        // Uses binary gigabytes, so 1,610,612,736 bytes shows as 1.50.
        double availableGB = availableBytes / (1024.0 * 1024.0 * 1024.0);
        double requiredGB = requiredBytes / (1024.0 * 1024.0 * 1024.0);

        String title = "Not Enough Disk Space";
        String heading = "Insufficient space on the selected drive.";
        String message = String.format("There is not enough space on your disk to save the file.\n\nRequired Space: %.2f GB\nAvailable Space: %.2f GB\n\nPlease select a different destination or free up some space.", 
                requiredGB, availableGB);

        // Posted to the FX thread so callers on any thread can use it. The method returns false
        // before the dialog appears.
        Platform.runLater(() -> StyledMessageDialog.showInfo(null, title, heading, message));
    }
}
