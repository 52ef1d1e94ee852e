/*
 * Finds the Outlook data files (PST, OST and, on macOS, .olk15 bundles) set up for the current
 * user and returns each as a profile entry with a health status. scanConfiguredProfiles picks a
 * platform by os.name. On Windows it confirms Outlook is installed by querying the registry
 * through reg.exe, then reads store paths from the default profile's subkeys, where they are
 * stored as hex-encoded UTF-16LE. On macOS it reads the Outlook preferences through the defaults
 * command and falls back to a Spotlight search. Both branches pass paths to addEntry, which
 * resolves them, removes duplicates and attaches a status. The PST and OST flags in AllData decide
 * which extensions are gathered.
 */
package com.jalnotor.ListProfile;

import com.valredex.pst.activation.AllData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Keeps no scan state between calls, so one instance can be reused; each call runs its external
 * commands and disk checks again. A scan can block its caller on a modal dialog for up to 10
 * seconds.
 */
public class OutlookProfileScanner {

    /**
     * Ordered newest first, which matters in two places: detectDefaultProfileName returns the
     * first version with a DefaultProfile, and readPstStoresFromRegistry stops at the first
     * version that yields any path.
     */
    private static final List<String> OFFICE_VERSIONS = Arrays.asList(
            "16.0", "15.0", "14.0", "13.0"
    );

    private final OutlookDataFileFinder fileFinder = new OutlookDataFileFinder();

    // =========================================================
    // ── MAC OUTLOOK SUPPORT ──────────────────────────────────
    // Outlook for Mac keeps profile data under:
    //   ~/Library/Group Containers/UBF8T346G9.Office/Outlook/
    //       Outlook 15 Profiles/<ProfileName>/Data/*.olk15
    // =========================================================

    private static boolean isMac() {
        // Case-insensitive substring test on os.name, so a value such as "Mac OS X" selects the
        // macOS branch, while an absent property becomes "" and selects Windows.
        return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).contains("mac");
    }

    // ── Small helper: run a block on the FX thread and wait up to 10s ──
    private static void showDialogOnFxThread(Runnable r) {
        // Runs r on the JavaFX application thread and blocks the calling thread until r finishes.
        // Because the dialogs use showAndWait, r finishes only when the user closes the dialog, so
        // the calling scan waits for that too.
        try {
            CountDownLatch done = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    r.run();
                } finally {
                    // Counting down in finally releases the waiting thread even when the dialog
                    // code throws.
                    done.countDown();
                }
            });
            // The boolean from await is ignored, so after 10 seconds the scan goes on and returns
            // even if the dialog is still open. On interruption the flag is restored so callers
            // further up can still see it.
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    public List<OutlookProfileEntry> scanConfiguredProfiles() {
        // Both branches return a new mutable list, which is empty when nothing usable is found or
        // Outlook is not detected.
        return isMac() ? scanConfiguredProfilesMac() : scanConfiguredProfilesWindows();
    }

    private List<OutlookProfileEntry> scanConfiguredProfilesMac() {
        // When no installation is detected, the user is told and the preferences and Spotlight are
        // never consulted.
        if (!isOutlookInstalledMac()) {
            showDialogOnFxThread(this::showOutlookNotInstalledDialog);
            return new ArrayList<>();
        }

        Map<String, OutlookProfileEntry> unique = new LinkedHashMap<>();
        // One name is applied to every entry this scan produces, whichever profile folder a file
        // actually belongs to.
        String defaultProfileName = detectDefaultProfileNameMac();

        List<String> preferenceStores = readPstPathsFromMacPreferences();
        for (String path : preferenceStores) {
            // fromComStore is false, so each macOS path gets a single health check with no
            // retries.
            addEntry(unique, defaultProfileName, path, false);
        }

        // Spotlight is only consulted when the preferences listed nothing
        if (unique.isEmpty() && (AllData.isPstEnabled() || AllData.isOstEnabled())) {
            List<String> spotlightResults = scanMacSpotlightForPstOstOnly();
            for (String path : spotlightResults) {
                addEntry(unique, defaultProfileName, path, false);
            }
        }

        if (unique.isEmpty()) {
            System.out.println("No automated profiles found. Standing by for manual file selection.");
        }

        // The LinkedHashMap keeps insertion order, so preference entries come before Spotlight
        // entries, in discovery order.
        return new ArrayList<>(unique.values());
    }

    /**
     * Lists the .olk15 bundles directly inside profileFolder/Data; it does not descend into
     * subfolders. A missing or unreadable Data folder gives an empty list.
     */
    private List<String> findOlk15Bundles(File profileFolder) {
        List<String> result = new ArrayList<>();
        File dataDir = new File(profileFolder, "Data");
        if (dataDir.exists() && dataDir.isDirectory()) {
            File[] items = dataDir.listFiles();
            if (items != null) {
                for (File item : items) {
                    // Bundles are matched only as directories. The lower-casing here uses the
                    // default locale, unlike the Locale.ENGLISH calls elsewhere in this class.
                    if (item.isDirectory() && item.getName().toLowerCase().endsWith(".olk15")) {
                        result.add(item.getAbsolutePath());
                        System.out.println("Found live data store (.olk15): " + item.getAbsolutePath());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gathers data files from the profile's Data folder to four levels (depth 0 to 3) and then
     * from the profile folder itself to three levels.
     */
    private List<String> findImportedPstFiles(File profileFolder) {
        List<String> result = new ArrayList<>();
        File dataDir = new File(profileFolder, "Data");
        if (dataDir.exists()) {
            scanDirForDataFiles(dataDir, result, 0, 3);
        }
        // This pass walks into Data again, but addIfAbsent drops anything the first pass already
        // recorded, so each path appears once.
        scanDirForDataFiles(profileFolder, result, 0, 2);
        return result;
    }

    /**
     * Searches only the Data folder, to a deeper limit of 5, so depths 0 through 5 are listed; the
     * profile folder's other children are not searched.
     */
    private List<String> scanProfileStores(File profileFolder) {
        List<String> result = new ArrayList<>();

        File dataDir = new File(profileFolder, "Data");
        if (dataDir.exists()) {
            scanDirForDataFiles(dataDir, result, 0, 5);
        }


        return result;
    }

    /**
     * Pairs a profile's folder name with its directory; the name is the folder name exactly as it
     * is on disk.
     */
    private static class MacProfile {
        String name;
        File folder;

        MacProfile(String name, File folder) {
            this.name = name;
            this.folder = folder;
        }
    }

    /**
     * Treats every subdirectory of either known profile root as a profile. A name present under
     * both roots yields two MacProfile objects with different folders.
     */
    private List<MacProfile> getMacProfiles() {
        List<MacProfile> profiles = new ArrayList<>();
        String home = System.getProperty("user.home", "");

        String[] roots = {
                home + "/Library/Group Containers/UBF8T346G9.Office/Outlook/Outlook 15 Profiles",
                home + "/Library/Containers/com.microsoft.Outlook/Data/Library/Application Support/Microsoft/Outlook/Outlook 15 Profiles"
        };

        for (String rootPath : roots) {
            File root = new File(rootPath);
            if (!root.exists() || !root.isDirectory()) continue;

            File[] dirs = root.listFiles(File::isDirectory);
            if (dirs == null) continue;

            for (File dir : dirs) {
                profiles.add(new MacProfile(dir.getName(), dir));
            }
        }
        return profiles;
    }

    // ── Is Outlook for Mac installed? ───────────────────────────────────────

    private boolean isOutlookInstalledMac() {

        // Detection runs from the cheapest check to the most expensive and stops at the first
        // positive, so later methods run only when earlier ones fail.
        String home = System.getProperty("user.home", "");

        // ── Method 1: check common .app bundle paths ───────────────────────
        String[] macOutlookPaths = {
                "/Applications/Microsoft Outlook.app",
                home + "/Applications/Microsoft Outlook.app",
                "/Applications/Microsoft Office 2011/Microsoft Outlook.app",
                "/Applications/Microsoft Office 2016/Microsoft Outlook.app",
                "/Applications/Microsoft Office 2019/Microsoft Outlook.app",
                "/Applications/Microsoft Office 2021/Microsoft Outlook.app"
        };
        for (String path : macOutlookPaths) {
            if (new File(path).exists()) {
                System.out.println("Mac Outlook detected at: " + path);
                return true;
            }
        }

        // ── Method 2: use "find" ───────────────────────────────────────────
        try {
            // Any non-blank output line counts as a hit, since find prints only the directories
            // whose name matches. If the command cannot start, runCommand returns no lines and the
            // method moves on.
            List<String> findOut = runCommand(Arrays.asList(
                    "find", "/Applications", "-maxdepth", "3",
                    "-name", "Microsoft Outlook.app", "-type", "d"
            ));
            for (String line : findOut) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    System.out.println("Mac Outlook detected via find: " + trimmed);
                    return true;
                }
            }
        } catch (Exception ex) {
            System.out.println("find command failed: " + ex.getMessage());
        }

        // ── Method 3: Spotlight by bundle identifier ───────────────────────
        try {
            // Matches the bundle identifier, so an app that was renamed or moved outside
            // /Applications is still found, provided Spotlight has indexed it.
            List<String> spotlight = runCommand(Arrays.asList(
                    "mdfind", "kMDItemCFBundleIdentifier == 'com.microsoft.Outlook'"
            ));
            for (String line : spotlight) {
                if (!line.trim().isEmpty()) {
                    System.out.println("Mac Outlook detected via Spotlight (bundle ID): " + line.trim());
                    return true;
                }
            }
        } catch (Exception ex) {
            System.out.println("mdfind (bundle ID) failed: " + ex.getMessage());
        }

        // ── Method 4: Spotlight by app name ───────────────────────────────
        try {
            List<String> spotlightByName = runCommand(Arrays.asList(
                    "mdfind", "-name", "Microsoft Outlook.app"
            ));
            for (String line : spotlightByName) {
                String trimmed = line.trim();
                // Unlike the bundle-ID query, each result line must also contain the bundle name,
                // so paths that merely share part of the name are ignored.
                if (!trimmed.isEmpty() && trimmed.toLowerCase(Locale.ENGLISH).contains("microsoft outlook.app")) {
                    System.out.println("Mac Outlook detected via Spotlight (name): " + trimmed);
                    return true;
                }
            }
        } catch (Exception ex) {
            System.out.println("mdfind (name) failed: " + ex.getMessage());
        }

        // ── Method 5: check if Outlook profile data exists ────────────────
        // If an Outlook profile data folder exists, Outlook has been used
        if (hasOutlookProfileDataMac(home)) {
            System.out.println("Mac Outlook detected via existing profile data directories.");
            return true;
        }

        return false;
    }

    /**
     * True as soon as any one of the three folders exists; whether the folder is empty is not
     * checked.
     */
    private boolean hasOutlookProfileDataMac(String home) {
        String[] dataDirs = {
                home + "/Library/Group Containers/UBF8T346G9.Office/Outlook/Outlook 15 Profiles",
                home + "/Library/Containers/com.microsoft.Outlook/Data/Library/Application Support/Microsoft/Outlook",
                home + "/Library/Application Support/Microsoft/Outlook"
        };
        for (String dir : dataDirs) {
            if (new File(dir).exists()) {
                System.out.println("Mac Outlook profile data found at: " + dir);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first profile folder found under the two known roots, trying them in order, and
     * returns "Main Profile" when neither holds a folder.
     */
    private String detectDefaultProfileNameMac() {
        String home = System.getProperty("user.home", "");
        String[] profileDirs = {
                home + "/Library/Group Containers/UBF8T346G9.Office/Outlook/Outlook 15 Profiles",
                home + "/Library/Containers/com.microsoft.Outlook/Data/Library/Application Support/Microsoft/Outlook/Outlook 15 Profiles"
        };

        for (String profilesDir : profileDirs) {
            File dir = new File(profilesDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] profiles = dir.listFiles(File::isDirectory);
                if (profiles != null && profiles.length > 0) {
                    // File.listFiles makes no promise about order, so with several profiles the
                    // chosen name can be any of them.
                    return profiles[0].getName();
                }
            }
        }
        return "Main Profile";
    }

    /**
     * Builds a path list from the preferences and falls back to Spotlight only when the
     * preferences yield nothing. Unlike the profile scan, this Spotlight pass also collects .olk15
     * bundles.
     */
    private List<String> scanMacOutlookDataFiles() {
        List<String> result = new ArrayList<>();

        // Step 1: Read default stores from Outlook preferences
        for (String p : readPstPathsFromMacPreferences()) {
            addIfAbsent(result, p);
        }

        // Step 2: Spotlight — only when Step 1 found nothing
        if (result.isEmpty()) {
            for (String p : scanMacSpotlightForDataFiles()) {
                addIfAbsent(result, p);
            }
        }

        System.out.println("Mac Outlook data file scan complete: " + result.size() + " file(s) found.");
        return result;
    }

    /**
     * Spotlight search limited to .pst and .ost files, each gated by its flag; .olk15 bundles are
     * left out, which is the difference from scanMacSpotlightForDataFiles.
     */
    private List<String> scanMacSpotlightForPstOstOnly() {
        List<String> result = new ArrayList<>();
        try {
            if (AllData.isPstEnabled()) {
                for (String line : runCommand(Arrays.asList("mdfind", "-name", "*.pst"))) {
                    String path = line.trim();
                    // The isFile check drops directories and stale index entries for files that no
                    // longer exist.
                    if (!path.isEmpty() && new File(path).isFile()) {
                        System.out.println("Mac Spotlight (PST supplement): " + path);
                        addIfAbsent(result, path);
                    }
                }
            }
            if (AllData.isOstEnabled()) {
                for (String line : runCommand(Arrays.asList("mdfind", "-name", "*.ost"))) {
                    String path = line.trim();
                    if (!path.isEmpty() && new File(path).isFile()) {
                        System.out.println("Mac Spotlight (OST supplement): " + path);
                        addIfAbsent(result, path);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Mac Spotlight PST/OST supplement scan failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Scrapes PST and OST paths from the text printed by `defaults read` for the Outlook domain.
     * It keeps only paths that exist now, drops repeats ignoring case, and returns an empty list
     * if the command gives no usable output.
     */
    private List<String> readPstPathsFromMacPreferences() {
        List<String> result = new ArrayList<>();
        try {
            List<String> output = runCommand(Arrays.asList("defaults", "read", "com.microsoft.Outlook"));
            // A match starts at "/" or "~" and runs, without crossing a quote or newline, to a
            // .pst or .ost ending. For example, the line `"/Users/a/Mail/Archive.pst";` yields
            // /Users/a/Mail/Archive.pst.
            Pattern pathPattern = Pattern.compile(
                    "([/~][^\"'\\n]+\\.(?:pst|ost))", Pattern.CASE_INSENSITIVE
            );
            String home = System.getProperty("user.home", "");
            for (String line : output) {
                Matcher m = pathPattern.matcher(line);
                while (m.find()) {
                    String path = m.group(1).trim();
                    if (path.startsWith("~")) {
                        // Expands a leading tilde by hand, since java.io.File does not;
                        // "~/Mail/x.ost" becomes user.home + "/Mail/x.ost".
                        path = home + path.substring(1);
                    }
                    if (new File(path).exists()) {
                        System.out.println("Mac prefs: PST/OST found -> " + path);
                        addIfAbsent(result, path);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Mac Outlook prefs read failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Spotlight search for data files: PST and OST results are gated by their flags, while .olk15
     * bundles are always searched for.
     */
    private List<String> scanMacSpotlightForDataFiles() {
        List<String> result = new ArrayList<>();
        try {
            // Scan PSTs only when PST is enabled, OSTs only when OST is enabled
            if (AllData.isPstEnabled()) {
                for (String line : runCommand(Arrays.asList("mdfind", "-name", "*.pst"))) {
                    String path = line.trim();
                    if (!path.isEmpty() && new File(path).isFile()) {
                        System.out.println("Mac Spotlight: PST found -> " + path);
                        addIfAbsent(result, path);
                    }
                }
            }

            if (AllData.isOstEnabled()) {
                for (String line : runCommand(Arrays.asList("mdfind", "-name", "*.ost"))) {
                    String path = line.trim();
                    if (!path.isEmpty() && new File(path).isFile()) {
                        System.out.println("Mac Spotlight: OST found -> " + path);
                        addIfAbsent(result, path);
                    }
                }
            }

            // Always scan for .olk15 bundles regardless of PST/OST toggle
            for (String line : runCommand(Arrays.asList("mdfind", "-name", "*.olk15"))) {
                String path = line.trim();
                // The test is exists() rather than isFile(), because .olk15 bundles are
                // directories.
                if (!path.isEmpty() && new File(path).exists()) {
                    System.out.println("Mac Spotlight: OLK15 found -> " + path);
                    addIfAbsent(result, path);
                }
            }
        } catch (Exception e) {
            System.out.println("Mac Spotlight search failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Recursive walk that records matching files into result. The call at depth d lists its
     * directory only while d <= maxDepth, so maxDepth 2 lists the start folder, its children and
     * its grandchildren, and stops there.
     */
    private void scanDirForDataFiles(File dir, List<String> result,
                                     int depth, int maxDepth) {
        if (depth > maxDepth) return;
        File[] entries = dir.listFiles();
        if (entries == null) return;
        for (File f : entries) {
            String nameLower = f.getName().toLowerCase(Locale.ENGLISH);
            // The .olk15 test comes before the directory branch, so a bundle is recorded as a
            // whole and never entered; .olk15 entries are kept whatever the PST and OST flags say.
            if (nameLower.endsWith(".olk15") && f.exists()) {
                addIfAbsent(result, f.getAbsolutePath());
                System.out.println("Mac Outlook: found .olk15 bundle -> " + f.getAbsolutePath());
            } else if (f.isFile()) {
                // Only add .pst if PST is enabled, only add .ost if OST is enabled
                boolean wantPst = AllData.isPstEnabled() && nameLower.endsWith(".pst");
                boolean wantOst = AllData.isOstEnabled() && nameLower.endsWith(".ost");
                if (wantPst || wantOst) {
                    addIfAbsent(result, f.getAbsolutePath());
                    System.out.println("Mac Outlook: found -> " + f.getAbsolutePath());
                }
            } else if (f.isDirectory()) {
                // An unreadable folder makes listFiles return null, which ends that branch
                // silently at the check above.
                scanDirForDataFiles(f, result, depth + 1, maxDepth);
            }
        }
    }

    /**
     * Collects data files from the two profile roots, the Outlook Application Support folder (to
     * depth 5) and the Office 2011 identities folder (to depth 4). It appends everything to the
     * caller's list.
     */
    private void scanMacOutlookProfileDatabases(List<String> result) {
        String home = System.getProperty("user.home", "");

        scanOutlookProfileRoot(
                new File(home + "/Library/Group Containers/UBF8T346G9.Office/Outlook/Outlook 15 Profiles"),
                result
        );

        scanOutlookProfileRoot(
                new File(home + "/Library/Containers/com.microsoft.Outlook/Data/Library/Application Support/Microsoft/Outlook/Outlook 15 Profiles"),
                result
        );

        File appSupportDir = new File(home + "/Library/Application Support/Microsoft/Outlook");
        if (appSupportDir.exists() && appSupportDir.isDirectory()) {
            scanDirForDataFiles(appSupportDir, result, 0, 5);
        }

        File office2011Dir = new File(home + "/Documents/Microsoft User Data/Office 2011 Identities");
        if (office2011Dir.exists() && office2011Dir.isDirectory()) {
            scanDirForDataFiles(office2011Dir, result, 0, 4);
        }
    }

    /**
     * For each profile folder under root, it records the .olk15 items directly in Data, then walks
     * Data to depth 3 and the profile folder to depth 2. The overlapping walks rely on addIfAbsent
     * to keep each path once.
     */
    private void scanOutlookProfileRoot(File root, List<String> result) {
        if (!root.exists() || !root.isDirectory()) return;
        File[] profiles = root.listFiles(File::isDirectory);
        if (profiles == null) return;

        for (File profile : profiles) {
            File dataDir = new File(profile, "Data");
            if (dataDir.exists() && dataDir.isDirectory()) {
                File[] olk15Items = dataDir.listFiles(
                        f -> f.exists() && f.getName().toLowerCase(Locale.ENGLISH).endsWith(".olk15")
                );
                if (olk15Items != null) {
                    for (File olk15 : olk15Items) {
                        addIfAbsent(result, olk15.getAbsolutePath());
                        System.out.println("Mac Outlook: profile .olk15 -> " + olk15.getAbsolutePath());
                    }
                }
                scanDirForDataFiles(dataDir, result, 0, 3);
            }
            scanDirForDataFiles(profile, result, 0, 2);
        }
    }

    /**
     * Windows flow: check the installation, take store paths from the registry, keep those that
     * exist on disk, and add each as an entry with the retrying health check. Either missing case
     * shows a dialog and still returns a list.
     */
    private List<OutlookProfileEntry> scanConfiguredProfilesWindows() {
        if (!isOutlookInstalled()) {
            showDialogOnFxThread(this::showOutlookNotInstalledDialog);
            return new ArrayList<>();
        }

        Map<String, OutlookProfileEntry> unique = new LinkedHashMap<>();
        String defaultProfileName = detectDefaultProfileName();

        List<String> storePaths = readPstStoresFromRegistry();

        if (!storePaths.isEmpty()) {
            List<String> validPaths = new ArrayList<>();
            List<String> missingPaths = new ArrayList<>();

            for (String path : storePaths) {
                // Registry values may carry quotes, a BOM or zero-width spaces; cleaning them
                // first keeps File from looking for a name that does not exist.
                String cleanedPath = cleanPath(path);

                if (cleanedPath.isEmpty()) continue;

                File file = new File(cleanedPath);
                // Paths that exist but are directories count as missing. Missing paths are only
                // logged and never become entries.
                if (file.exists() && file.isFile()) {
                    validPaths.add(cleanedPath);
                } else {
                    missingPaths.add(cleanedPath);
                }
            }

            for (String missingPath : missingPaths) {
                System.out.println("OUTLOOK PROFILE PST MISSING -> " + missingPath);
            }

            for (String path : validPaths) {
                // fromComStore true sends these paths through checkConfiguredStoreStatus, which
                // retries the health check.
                addEntry(unique, defaultProfileName, path, true);
            }

        } else {
            System.out.println("No configured PST/OST file found from Outlook profile registry.");
            // This dialog appears only when the registry gave no path at all; paths that were
            // found but are all missing produce no dialog.
            showDialogOnFxThread(this::showNoPstConfiguredDialog);
        }

        return new ArrayList<>(unique.values());
    }

    /**
     * Builds and shows a borderless modal dialog telling the user that no configured PST or OST
     * was found. It must run on the JavaFX thread, and it blocks until closed.
     */
    private void showNoPstConfiguredDialog() {
        Stage dialog = new Stage();
        // The TRANSPARENT style removes the native frame. The custom title bar, the rounded root
        // style and the transparent scene fill set below together draw the window.
        dialog.initStyle(StageStyle.TRANSPARENT);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setResizable(false);

        // ── Title bar (matches other dialogs) ────────────────────
        Label windowTitle = new Label(AllData.messageboxtitle);
        windowTitle.setStyle("-fx-font-size:13px; -fx-text-fill:white; -fx-font-weight:bold;");
        // Letting the title label grow pushes the close button to the far right of the title bar.
        HBox.setHgrow(windowTitle, Priority.ALWAYS);
        windowTitle.setMaxWidth(Double.MAX_VALUE);

        Button titleCloseBtn = new Button("×");
        titleCloseBtn.setPrefSize(40, 32);
        titleCloseBtn.setMinSize(40, 32);
        titleCloseBtn.setMaxSize(40, 32);
        titleCloseBtn.setFocusTraversable(false);
        titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;");
        // The hover handlers swap in complete style strings, so any change to the close button's
        // look must be made in all three strings.
        titleCloseBtn.setOnMouseEntered(e -> titleCloseBtn.setStyle("-fx-background-color:#c42b1c;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnMouseExited(e -> titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnAction(e -> dialog.close());

        BorderPane titleBar = new BorderPane();
        titleBar.setPrefHeight(32);
        titleBar.setMinHeight(32);
        titleBar.setMaxHeight(32);
        titleBar.setPadding(new Insets(0, 0, 0, 12));
        titleBar.setLeft(windowTitle);
        titleBar.setRight(titleCloseBtn);
        titleBar.setStyle("-fx-background-color:#0078d7;-fx-border-color:white;-fx-border-width:0 0 1 0;");
        BorderPane.setAlignment(windowTitle, Pos.CENTER_LEFT);

        // ── Message ───────────────────────────────────────────────
        Label titleLabel = new Label(
                "No PST/OST file found in Outlook or Outlook is not installed."
        );
        titleLabel.setStyle("-fx-font-size:16px;-fx-font-weight:bold;-fx-text-fill:white;");
        titleLabel.setWrapText(true);

        HBox headingBox = new HBox(10, titleLabel);
        headingBox.setAlignment(Pos.CENTER_LEFT);

        // ── OK button ─────────────────────────────────────────────
        Button okBtn = new Button("OK");
        okBtn.setPrefSize(80, 34);
        // Making OK the default button lets Enter close the dialog.
        okBtn.setDefaultButton(true);
        okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;");
        okBtn.setOnMouseEntered(e -> okBtn.setStyle("-fx-background-color:#005fa3;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnMouseExited(e -> okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnAction(e -> dialog.close());

        HBox btnBox = new HBox(okBtn);
        btnBox.setAlignment(Pos.CENTER_RIGHT);

        VBox content = new VBox(14, headingBox, btnBox);
        content.setPadding(new Insets(22));
        content.setPrefWidth(420);
        content.setStyle("-fx-background-color:#1e1e2e;");

        BorderPane root = new BorderPane();
        root.setTop(titleBar);
        root.setCenter(content);
        root.setStyle("-fx-background-color:#1e1e2e;-fx-background-radius:10;-fx-border-color:#0078d7;-fx-border-radius:10;-fx-border-width:2;-fx-effect:dropshadow(gaussian,rgba(0,0,0,0.35),18,0,0,4);");

        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);
        dialog.setScene(scene);
        dialog.centerOnScreen();
        // showAndWait holds the JavaFX callback until the window closes, and that is what keeps
        // the scanning thread's latch from counting down early.
        dialog.showAndWait();
    }

    /**
     * Same layout and behaviour as showNoPstConfiguredDialog, with different wording and a 17px
     * message; a style change needs to be made in both.
     */
    private void showOutlookNotInstalledDialog() {
        Stage dialog = new Stage();
        dialog.initStyle(StageStyle.TRANSPARENT);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setResizable(false);

        // ── Title bar (matches other dialogs) ────────────────────
        Label windowTitle = new Label(AllData.messageboxtitle);
        windowTitle.setStyle("-fx-font-size:13px; -fx-text-fill:white; -fx-font-weight:bold;");
        HBox.setHgrow(windowTitle, Priority.ALWAYS);
        windowTitle.setMaxWidth(Double.MAX_VALUE);

        Button titleCloseBtn = new Button("×");
        titleCloseBtn.setPrefSize(40, 32);
        titleCloseBtn.setMinSize(40, 32);
        titleCloseBtn.setMaxSize(40, 32);
        titleCloseBtn.setFocusTraversable(false);
        titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;");
        titleCloseBtn.setOnMouseEntered(e -> titleCloseBtn.setStyle("-fx-background-color:#c42b1c;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnMouseExited(e -> titleCloseBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:18px;-fx-font-weight:bold;-fx-background-radius:0;-fx-padding:0;"));
        titleCloseBtn.setOnAction(e -> dialog.close());

        BorderPane titleBar = new BorderPane();
        titleBar.setPrefHeight(32);
        titleBar.setMinHeight(32);
        titleBar.setMaxHeight(32);
        titleBar.setPadding(new Insets(0, 0, 0, 12));
        titleBar.setLeft(windowTitle);
        titleBar.setRight(titleCloseBtn);
        titleBar.setStyle("-fx-background-color:#0078d7;-fx-border-color:white;-fx-border-width:0 0 1 0;");
        BorderPane.setAlignment(windowTitle, Pos.CENTER_LEFT);

        // ── Message ───────────────────────────────────────────────
        Label titleLabel = new Label(
                "No Outlook data files (PST/OST) were found on this system or Outlook not installed"
        );
        titleLabel.setStyle("-fx-font-size:17px;-fx-font-weight:bold;-fx-text-fill:white;");
        titleLabel.setWrapText(true);

        HBox headingBox = new HBox(10, titleLabel);
        headingBox.setAlignment(Pos.CENTER_LEFT);

        // ── OK button ─────────────────────────────────────────────
        Button okBtn = new Button("OK");
        okBtn.setPrefSize(80, 34);
        okBtn.setDefaultButton(true);
        okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;");
        okBtn.setOnMouseEntered(e -> okBtn.setStyle("-fx-background-color:#005fa3;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnMouseExited(e -> okBtn.setStyle("-fx-background-color:#0078d7;-fx-text-fill:white;-fx-font-size:13px;-fx-font-weight:bold;-fx-background-radius:6;-fx-padding:7 14 7 14;"));
        okBtn.setOnAction(e -> dialog.close());

        HBox btnBox = new HBox(okBtn);
        btnBox.setAlignment(Pos.CENTER_RIGHT);

        VBox content = new VBox(14, headingBox, btnBox);
        content.setPadding(new Insets(22));
        content.setPrefWidth(420);
        content.setStyle("-fx-background-color:#1e1e2e;");

        BorderPane root = new BorderPane();
        root.setTop(titleBar);
        root.setCenter(content);
        root.setStyle("-fx-background-color:#1e1e2e;-fx-background-radius:10;-fx-border-color:#0078d7;-fx-border-radius:10;-fx-border-width:2;-fx-effect:dropshadow(gaussian,rgba(0,0,0,0.35),18,0,0,4);");

        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);
        dialog.setScene(scene);
        dialog.centerOnScreen();
        dialog.showAndWait();
    }

    /**
     * On macOS this delegates to the Mac checks. On Windows it tries four registry sources in
     * order, App Paths, InstallRoot, uninstall entries and ClickToRun, and returns true at the
     * first that confirms Outlook.
     */
    public boolean isOutlookInstalled() {
        if (isMac()) return isOutlookInstalledMac();

        // ── Method 1: App Paths ───────────────────────────────────────────
        String[] appPathKeys = {
                "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE",
                "HKLM\\SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE",
                "HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE"
        };
        for (String key : appPathKeys) {
            // /ve queries the key's default value, which for an App Paths key holds the executable
            // path.
            List<String> output = runCommand(Arrays.asList("reg", "query", key, "/ve"));
            for (String line : output) {
                String trimmed = line.trim();
                if (trimmed.toLowerCase(Locale.ENGLISH).contains("reg_sz")) {
                    // Splitting on runs of two or more spaces keeps single spaces inside a path.
                    // "(Default)    REG_SZ    C:\Program Files\App\OUTLOOK.EXE" splits into three
                    // parts, and the last is the path.
                    String[] parts = trimmed.split("\\s{2,}");
                    if (parts.length >= 3) {
                        String exePath = parts[parts.length - 1].trim().replace("\"", "");
                        // A registry entry counts only if the executable it names is still on
                        // disk, so leftover keys from an uninstall do not count.
                        if (new File(exePath).exists()) return true;
                    }
                }
            }
        }

        // ── Method 2: Office InstallRoot ──────────────────────────────────
        for (String version : OFFICE_VERSIONS) {
            String[] hives = {
                    "HKLM\\SOFTWARE\\Microsoft\\Office\\" + version + "\\Outlook\\InstallRoot",
                    "HKLM\\SOFTWARE\\WOW6432Node\\Microsoft\\Office\\" + version + "\\Outlook\\InstallRoot"
            };
            for (String hive : hives) {
                // queryRegistryValue returns "" rather than null when the value is missing, so it
                // is the isEmpty check that skips missing values.
                String installPath = queryRegistryValue(hive, "Path");
                if (installPath != null && !installPath.trim().isEmpty()) {
                    File outlookExe = new File(installPath.trim(), "OUTLOOK.EXE");
                    if (outlookExe.exists()) return true;
                }
            }
        }

        // ── Method 3: Uninstall keys ──────────────────────────────────────
        String[] uninstallHives = {
                "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
                "HKLM\\SOFTWARE\\WOW6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall",
                "HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall"
        };
        for (String hive : uninstallHives) {
            // /s /f "Microsoft Outlook" /k searches key names recursively. Each matching key comes
            // back as a full path line starting with the hive name, and the other lines are
            // ignored.
            List<String> output = runCommand(Arrays.asList("reg", "query", hive, "/s", "/f", "Microsoft Outlook", "/k"));
            for (String line : output) {
                String lower = line.trim().toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("hkey_local_machine") || lower.startsWith("hkey_current_user")) {
                    if (lower.contains("outlook")) {
                        // The matched line is the full key path, so it is passed straight back to
                        // reg as the key whose DisplayName is read.
                        String displayName = queryRegistryValue(line.trim(), "DisplayName");
                        if (displayName != null && displayName.toLowerCase(Locale.ENGLISH).contains("outlook")) {
                            return true;
                        }
                    }
                }
            }
        }

        // ── Method 4: ClickToRun ──────────────────────────────────────────
        String ctrProducts = queryRegistryValue(
                "HKLM\\SOFTWARE\\Microsoft\\Office\\ClickToRun\\Configuration",
                "ProductReleaseIds"
        );
        // A ClickToRun install lists its products in one comma-separated value; any product id
        // containing "outlook" counts.
        if (ctrProducts != null && ctrProducts.toLowerCase(Locale.ENGLISH).contains("outlook")) {
            return true;
        }

        return false;
    }

    /**
     * Resolves filePath, skips it if it cannot be resolved or is already present, and otherwise
     * stores a new entry keyed by its normalized path. The entry records the resolved absolute
     * path, not the raw string that was passed in.
     */
    private void addEntry(
            Map<String, OutlookProfileEntry> unique,
            String profileName,
            String filePath,
            boolean fromComStore
    ) {
        File file = resolveLikeFinder(filePath);
        if (file == null) return;

        String key = toKey(file);
        // The first path that reaches a key wins, so an earlier source keeps its entry when a
        // later source finds the same file.
        if (unique.containsKey(key)) return;

        // Registry-configured stores go through the retrying check, and every other path gets one
        // direct check.
        OutlookPstHealthStatus status = fromComStore
                ? checkConfiguredStoreStatus(file)
                : AsposePstHealthChecker.check(file);

        System.out.println("SCANNER -> " + file.getAbsolutePath()
                + " = " + status + " / " + status.getDisplayText());

        unique.put(key, new OutlookProfileEntry(
                profileName,
                file.getAbsolutePath(),
                status
        ));
    }

    /**
     * Returns CORRUPTED at once for files that fail the basic usability test. Otherwise it runs
     * the health check up to three times, returning the first HEALTHY result or the last result
     * seen.
     */
    private OutlookPstHealthStatus checkConfiguredStoreStatus(File file) {
        if (!isUsablePstFile(file)) {
            return OutlookPstHealthStatus.CORRUPTED;
        }

        OutlookPstHealthStatus status = null;
        // A sleep follows every non-healthy attempt, the last one included, so three failures cost
        // about 3 × 700 = 2100 ms before the last status is returned. An interrupt stops the
        // retries early.
        for (int i = 0; i < 3; i++) {
            status = AsposePstHealthChecker.check(file);

            if (status == OutlookPstHealthStatus.HEALTHY) {
                return status;
            }

            try {
                Thread.sleep(700);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        return status;
    }

    /**
     * An .olk15 must be a readable directory. Anything else must be a readable, non-empty regular
     * file ending in .pst or .ost, so a zero-byte file counts as unusable.
     */
    private boolean isUsablePstFile(File file) {
        if (file == null || !file.exists()) return false;

        String name = file.getName();
        if (name == null) return false;
        String lower = name.toLowerCase(Locale.ENGLISH);

        if (lower.endsWith(".olk15")) {
            return file.isDirectory() && file.canRead();
        }

        if (!file.isFile() || !file.canRead() || file.length() <= 0) {
            return false;
        }

        return lower.endsWith(".pst") || lower.endsWith(".ost");
    }

    /**
     * Turns a raw path string into a File only if it exists, names a .pst, .ost or .olk15 after
     * symlinks are resolved, and, for the two file types, is a readable regular file. Any failure
     * returns null, so addEntry skips it.
     */
    private File resolveLikeFinder(String filePath) {
        if (filePath == null) return null;

        try {
            String cleaned = cleanPath(filePath);

            if (cleaned.isEmpty()) return null;

            Path rawPath = Paths.get(cleaned);

            if (!Files.exists(rawPath)) return null;

            Path resolvedPath;

            try {
                // toRealPath resolves symlinks and fixes the letter case of the path; if it fails,
                // the absolute normalized path is used instead.
                resolvedPath = rawPath.toRealPath();
            } catch (Exception ex) {
                // Fall back when the real path cannot be resolved.
                resolvedPath = rawPath.toAbsolutePath().normalize();
            }

            String name = resolvedPath.getFileName() == null
                    ? ""
                    : resolvedPath.getFileName().toString().toLowerCase(Locale.ENGLISH);

            // The extension is checked on the resolved name, so a link named a.pst that points to
            // a file with another extension is rejected.
            if (!name.endsWith(".pst")
                    && !name.endsWith(".ost")
                    && !name.endsWith(".olk15")) {
                return null;
            }

            File file = resolvedPath.toFile();

            // A bundle is accepted whether it is a directory or a file; only its existence is
            // checked.
            if (name.endsWith(".olk15")) {
                if (!file.exists()) {
                    return null;
                }

                return file;
            }

            // Reading the attributes of the resolved path confirms that the file itself, not a
            // link, is a regular file.
            BasicFileAttributes attrs =
                    Files.readAttributes(resolvedPath, BasicFileAttributes.class);

            if (!attrs.isRegularFile()) {
                return null;
            }

            if (!file.exists() || !file.isFile() || !file.canRead()) {
                return null;
            }

            return file;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" for null. Otherwise it trims, removes one pair of surrounding double quotes, and
     * deletes BOM and zero-width space characters; for example ` "C:\Mail\a.pst" ` becomes
     * C:\Mail\a.pst.
     */
    private String cleanPath(String value) {
        if (value == null) return "";

        String path = value.trim();

        // The length guard stops a lone quote character, which both starts and ends with a quote,
        // from calling substring(1, 0) and throwing.
        if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1) {
            path = path.substring(1, path.length() - 1).trim();
        }

        // Strip BOM and zero-width space characters.
        path = path.replace("\uFEFF", "");
        path = path.replace("\u200B", "");

        return path.trim();
    }

    private String toKey(File file) {
        try {
            // Lower-casing the canonical path makes C:\Mail\A.PST and c:\mail\a.pst one key, which
            // suits case-insensitive file systems.
            return file.getCanonicalPath().toLowerCase(Locale.ENGLISH);
        } catch (Exception ex) {
            return file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
        }
    }

    /**
     * For each Office version, newest first, it finds the default profile and reads every subkey
     * of that profile for PST and OST paths, dropping repeats that differ only in case. It stops
     * after the first version that yields any path, and returns an empty list when none does.
     */
    private List<String> readPstStoresFromRegistry() {

        List<String> result = new ArrayList<>();

        for (String version : OFFICE_VERSIONS) {

            // Versions without a DefaultProfile value are skipped, since the profile key path
            // cannot be built without a name.
            String profileName = detectDefaultProfileForVersion(version);

            if (profileName == null || profileName.isEmpty()) {
                continue;
            }

            String profileRoot =
                    "HKCU\\Software\\Microsoft\\Office\\" +
                            version + "\\Outlook\\Profiles\\" +
                            profileName;

            // Each subkey is read as a possible store. Subkeys without the value, or whose decoded
            // path has the wrong extension, give null and add nothing.
            List<String> subkeyNames = listSubkeys(profileRoot);

            System.out.println(
                    "REGISTRY SCAN [" + version +
                            "] profile=" + profileName +
                            " subkeys=" + subkeyNames.size()
            );

            for (String subkey : subkeyNames) {

                String fullSubkey =
                        profileRoot + "\\" + subkey;

                // Only read PST paths when PST is enabled
                if (AllData.isPstEnabled()) {
                    String pstPath =
                            readDataFilePathFromSubkey(fullSubkey, "001f6700", ".pst");

                    if (pstPath != null && !pstPath.isEmpty()) {
                        System.out.println(
                                "REGISTRY PST FOUND [" + version + "] -> " + pstPath
                        );
                        addIfAbsent(result, pstPath);
                    }
                } else {
                    System.out.println(
                            "PST scan skipped — license does not support PST for [" + version + "]"
                    );
                }

                // Only read OST paths when OST is enabled
                if (AllData.isOstEnabled()) {

                    // OST path value
                    String ostPath =
                            readDataFilePathFromSubkey(fullSubkey, "001f6610", ".ost");

                    if (ostPath != null && !ostPath.isEmpty()) {
                        System.out.println(
                                "REGISTRY OST FOUND [" + version + "] -> " + ostPath
                        );
                        addIfAbsent(result, ostPath);
                    }

                    // OST path stored under 001f6700
                    String fallbackOst =
                            readDataFilePathFromSubkey(fullSubkey, "001f6700", ".ost");

                    if (fallbackOst != null && !fallbackOst.isEmpty()) {
                        System.out.println(
                                "REGISTRY OST (fallback 001f6700) FOUND [" + version + "] -> " + fallbackOst
                        );
                        addIfAbsent(result, fallbackOst);
                    }
                } else {
                    System.out.println(
                            "OST scan skipped — license does not support OST for [" + version + "]"
                    );
                }
            }

            // Breaking here means older versions are read only when every newer version gave
            // nothing.
            if (!result.isEmpty()) {
                break;
            }
        }

        System.out.println(
                "OUTLOOK PROFILE DATA FILE COUNT -> "
                        + result.size()
        );

        return result;
    }

    /**
     * Linear scan that ignores case, so repeated adds cost O(n) each; it suits the short lists
     * built here.
     */
    private void addIfAbsent(List<String> list, String path) {
        for (String existing : list) {
            if (existing.equalsIgnoreCase(path)) return;
        }
        list.add(path);
    }

    /**
     * Reads one REG_BINARY value and decodes it from UTF-16LE hex. It returns the first decoded
     * path ending in expectedExtension, or null when the value is missing, undecodable or has
     * another extension.
     */
    private String readDataFilePathFromSubkey(String registryKey, String valueName, String expectedExtension) {
        List<String> output = runCommand(Arrays.asList("reg", "query", registryKey, "/v", valueName));

        for (String line : output) {
            String trimmed = line.trim();
            // reg query prints the key name and value lines together; only the line that begins
            // with the value name holds data.
            if (!trimmed.toLowerCase(Locale.ENGLISH).startsWith(valueName.toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            // A line such as "001f6700    REG_BINARY    43003A00..." splits on whitespace into
            // name, type and hex, so parts[2] is the whole hex string.
            String[] parts = trimmed.split("\\s+");
            if (parts.length < 3) {
                continue;
            }
            String hex = parts[2].trim();
            if (hex.isEmpty()) {
                continue;
            }
            try {
                byte[] bytes = hexToBytes(hex);
                // The hex is decoded as UTF-16LE and NUL characters are dropped;
                // "43003A005C000000" becomes "C:\" after the trailing NUL pair is removed.
                String path = new String(bytes, StandardCharsets.UTF_16LE).replace("\0", "").trim();
                if (path.isEmpty() || !path.toLowerCase(Locale.ENGLISH).endsWith(expectedExtension)) {
                    continue;
                }
                return path;
            } catch (Exception ex) {
                System.out.println("REGISTRY HEX PARSE ERROR [" + valueName + "]: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Lists the names of the direct subkeys of registryKey by parsing `reg query` output. It keeps
     * only lines that are HKCU key paths other than the key itself, and returns an empty list if
     * nothing matches.
     */
    private List<String> listSubkeys(String registryKey) {
        List<String> names = new ArrayList<>();
        List<String> output = runCommand(Arrays.asList("reg", "query", registryKey));
        // reg prints key paths with the full hive name, so the HKCU short form is expanded before
        // comparing with each output line.
        String keyLower = registryKey.toLowerCase(Locale.ENGLISH)
                .replace("hkcu\\", "hkey_current_user\\");

        for (String line : output) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;

            String trimmedLower = trimmed.toLowerCase(Locale.ENGLISH);

            // Skip same key line
            if (trimmedLower.equals(keyLower)) continue;

            if (!trimmedLower.startsWith("hkey_current_user\\") && !trimmedLower.startsWith("hkcu\\")) continue;

            // The last path segment is the subkey name;
            // "HKEY_CURRENT_USER\...\Profiles\Outlook\abc" gives "abc".
            String[] parts = trimmed.replace("\\", "/").split("/");
            if (parts.length > 0) names.add(parts[parts.length - 1]);
        }
        return names;
    }

    /**
     * Does what readDataFilePathFromSubkey does with the value name fixed to 001f6700 and the
     * extension fixed to .pst.
     */
    private String readPstPathFromSubkey(String registryKey) {
        List<String> output = runCommand(Arrays.asList("reg", "query", registryKey, "/v", "001f6700"));
        for (String line : output) {
            String trimmed = line.trim();
            if (!trimmed.toLowerCase(Locale.ENGLISH).startsWith("001f6700")) continue;

            String[] parts = trimmed.split("\\s+");
            if (parts.length < 3) continue;

            String hex = parts[2].trim();
            if (hex.isEmpty()) continue;

            try {
                byte[] bytes = hexToBytes(hex);
                String path = new String(bytes, StandardCharsets.UTF_16LE)
                        .replace("\0", "")
                        .trim();
                if (!path.isEmpty() && path.toLowerCase(Locale.ENGLISH).endsWith(".pst")) return path;
            } catch (Exception ex) {
                System.out.println("REGISTRY HEX PARSE ERROR: " + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns the DefaultProfile for one Office version, trimmed, or null when it is missing or
     * blank.
     */
    private String detectDefaultProfileForVersion(String version) {
        String key = "HKCU\\Software\\Microsoft\\Office\\" + version + "\\Outlook";
        String value = queryRegistryValue(key, "DefaultProfile");
        if (value != null && !value.trim().isEmpty()) {
            return value.trim();
        }
        return null;
    }

    /**
     * Converts pairs of hex digits to bytes after removing whitespace; "4300" becomes {0x43,
     * 0x00}. An odd length throws StringIndexOutOfBoundsException on the final character, and a
     * non-hex digit gives -1 from Character.digit and so a wrong byte, not an exception.
     */
    private byte[] hexToBytes(String hex) {
        hex = hex.replaceAll("\\s+", "");
        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Writes the script to a temporary UTF-8 .ps1 file and runs it with PowerShell without loading
     * the user profile, returning the output lines. Any failure gives an empty list, and the
     * temporary file is deleted on every path.
     */
    private List<String> runPowerShellScriptFile(String script, int timeoutSeconds) {
        Path tempScript = null;

        try {
            tempScript = Files.createTempFile("outlook_profile_scan_", ".ps1");
            Files.write(tempScript, script.getBytes(StandardCharsets.UTF_8));

            return runCommandWithTimeout(
                    Arrays.asList(
                            "powershell.exe",
                            "-NoProfile",
                            "-ExecutionPolicy",
                            "Bypass",
                            "-File",
                            tempScript.toString()
                    ),
                    timeoutSeconds
            );
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (tempScript != null) {
                try {
                    // Deleting in finally removes the script after success, failure or timeout; a
                    // failed delete is ignored.
                    Files.deleteIfExists(tempScript);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Starts the command with stderr merged into stdout and waits up to timeoutSeconds. It then
     * reads all output as UTF-8 and returns whatever lines were collected, or a partial or empty
     * list if an exception occurs.
     */
    private List<String> runCommandWithTimeout(List<String> command, int timeoutSeconds) {
        List<String> lines = new ArrayList<>();
        Process process = null;

        try {
            process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .start();

            boolean finished = process.waitFor(timeoutSeconds, TimeUnit.SECONDS);

            if (!finished) {
                // On timeout the process is killed and given 3 more seconds to exit, so output
                // written before the kill can still be read below.
                process.destroyForcibly();
                process.waitFor(3, TimeUnit.SECONDS);
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {

                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return lines;
    }

    /**
     * PowerShell single-quoted strings escape a quote by doubling it, so O'Neil becomes O''Neil
     * before it is placed inside '...'. Null gives "".
     */
    private String escapePowerShellSingleQuotedString(String value) {
        if (value == null) return "";
        return value.replace("'", "''");
    }

    /**
     * Tries the DefaultProfile of each Office version in order, then the Windows Messaging
     * Subsystem profile key, and finally falls back to the name "Outlook".
     */
    private String detectDefaultProfileName() {
        for (String version : OFFICE_VERSIONS) {
            String key = "HKCU\\Software\\Microsoft\\Office\\" + version + "\\Outlook";
            String value = queryRegistryValue(key, "DefaultProfile");
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }

        String alt = queryRegistryValue(
                "HKCU\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Windows Messaging Subsystem\\Profiles",
                "DefaultProfile"
        );
        if (alt != null && !alt.trim().isEmpty()) {
            return alt.trim();
        }
        return "Outlook";
    }

    /**
     * Runs `reg query key /v valueName` and returns the data text that follows the REG_ type
     * column. For example "    Path    REG_SZ    C:\Program Files\Office" returns "C:\Program
     * Files\Office". A missing value, or a failed command, gives "".
     */
    private String queryRegistryValue(String key, String valueName) {
        List<String> output = runCommand(Arrays.asList("reg", "query", key, "/v", valueName));
        // The value name is quoted so that regex characters in it are matched literally.
        Pattern pattern = Pattern.compile(
                "\\s+" + Pattern.quote(valueName) + "\\s+REG_\\S+\\s+(.+)$"
        );
        for (String line : output) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                return matcher.group(1).trim();
            }
        }
        return "";
    }

    /**
     * Runs a command with stderr merged into stdout and returns every output line. Failures are
     * printed and give whatever lines were read, possibly none, so callers treat no output as "not
     * found".
     */
    private List<String> runCommand(List<String> command) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Reads with the platform default charset, unlike runCommandWithTimeout, which forces
            // UTF-8.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            // Output is read to end of stream before the wait, so the 15-second limit applies only
            // after the process has closed its output.
            boolean finished = process.waitFor(15, TimeUnit.SECONDS);
            if (!finished) {
                process.destroyForcibly();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lines;
    }
}
