package com.valredex.pst.activation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Handles local storage and calculation of license expiry dates
 * based on the license type.
 */
public class LicenseExpiryManager {

    private static final String EXPIRY_FILE_NAME = "activation_date.lic";
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
    
    public static boolean justExpired = false;

    /**
     * Finds the proper persistent local data path for the license tracking file.
     */
    private static File getExpiryFile() {
        // Get our base application directory dynamically
        String appName = LicenseManager.getBaseToolTitle();
        String folderPath;

        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
        	folderPath = System.getenv("APPDATA") + File.separator + appName;
        } else {
        	folderPath = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + appName;
        }

        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, EXPIRY_FILE_NAME);
    }

    /**
     * Helper to return the user-friendly name for the license.
     */
    public static String getLicenseName(int licenseType) {
        switch (licenseType) {
            case 1:  return "Single License";
            case 2:  return "Admin License";
            case 3:  return "Technical License";
            case 4:  return "Enterprise License";
            default: return "Demo Version";
        }
    }

    /**
     * Calculates the expiry date and time based on the license type.
     */
    private static LocalDateTime getExpiryTime(LocalDateTime activationDate, int configLicenceCode) {
        switch (configLicenceCode) {
            case 1:
                return activationDate.plusYears(1);  // Single License
            case 2:
                return activationDate.plusYears(3);  // Admin License
            case 3:
                return activationDate.plusYears(5);  // Technical License
            case 4:
                return activationDate.plusYears(7);  // Enterprise License
            case 0:
            default:
                return activationDate; // Expire immediately for demo versions
        }
    }

    /**
     * Captures and stores the current system date and time locally as the activation date.
     */
    public static void recordActivationDate() {
        File file = getExpiryFile();
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            String nowStr = LocalDateTime.now().format(DATE_FORMATTER);
            out.println(nowStr);
        } catch (IOException e) {
            System.err.println("Failed to write activation timestamp: " + e.getMessage());
        }
    }

    /**
     * Checks if the active license has reached its end date and time.
     * @param licenseType The current license type.
     * @return true if expired or invalid, false if still active.
     */
    public static boolean isLicenseExpired(int licenseType) {
        if (licenseType < 1 || licenseType > 4) {
            return true; // Unknown type is considered expired/invalid
        }

        File file = getExpiryFile();
        if (!file.exists()) {
            return true; 
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String dateTimeStr = br.readLine();
            if (dateTimeStr == null || dateTimeStr.trim().isEmpty()) {
                return true; 
            }

            LocalDateTime recordedDateTime = LocalDateTime.parse(dateTimeStr.trim(), DATE_FORMATTER);
            LocalDateTime actualExpiryTime = getExpiryTime(recordedDateTime, licenseType);

            // Return true if current system time is strictly AFTER the calculated expiry time
            return LocalDateTime.now().isAfter(actualExpiryTime);

        } catch (Exception e) {
            System.err.println("Failed to parse activation timestamp: " + e.getMessage());
            return true;
        }
    }

    /**
     * Calculates the remaining days for valid active licenses.
     */
    public static long getDaysRemaining(int licenseType) {
        if (licenseType < 1 || licenseType > 4) {
            return 0;
        }

        File file = getExpiryFile();
        if (!file.exists()) {
            return 0;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String dateTimeStr = br.readLine();
            if (dateTimeStr == null || dateTimeStr.trim().isEmpty()) {
                return 0;
            }

            LocalDateTime recordedDateTime = LocalDateTime.parse(dateTimeStr.trim(), DATE_FORMATTER);
            LocalDateTime actualExpiryTime = getExpiryTime(recordedDateTime, licenseType);

            long daysBetween = ChronoUnit.DAYS.between(LocalDateTime.now(), actualExpiryTime);
            return Math.max(0, daysBetween);

        } catch (Exception e) {
            System.err.println("Failed to calculate remaining days: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Clears the saved activation record.
     */
    public static void clearActivationDate() {
        File file = getExpiryFile();
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Prints the license status to standard output.
     */
    public static void printLicenseStatus(int licenseType) {
        System.out.println("\n==================================================");
        switch (licenseType) {
            case 1:
                System.out.println("[INFO] Single License Active: Expiry after 1 year.");
                break;
            case 2:
                System.out.println("[INFO] Admin License Active: Expiry after 3 years.");
                break;
            case 3:
                System.out.println("[INFO] Technical License Active: Expiry after 5 years.");
                break;
            case 4:
                System.out.println("[INFO] Enterprise License Active: Expiry after 7 years.");
                break;
            default:
                System.out.println("[INFO] Demo Mode Active: Operating with limitations.");
                break;
        }
        System.out.println("==================================================\n");
    }
}
